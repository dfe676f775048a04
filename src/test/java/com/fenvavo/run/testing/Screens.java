/*
 * Starts screens the way Android would resolve them, runs the main looper, and gives views,
 * drawings and text dumps of windows. start turns an intent into a class, explicit or resolved
 * through the manifest, builds it to its resumed state and idles the looper. next reads the
 * application's queue of requested activities, discards permission prompts via peekNextScreen, and
 * starts the first remaining request. waitFor alternates looper idling with real-time sleeps, so
 * results posted back by background threads can arrive. capture, savePng and tree only inspect a
 * laid-out window.
 */
package com.fenvavo.run.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Helpers shared by tests and the command-line launcher: start screens the way Android does, wait, look. */
public final class Screens {
    /**
     * Static helpers only; no instances.
     */
    private Screens() {}

    /** The Activity declared with MAIN/LAUNCHER in AndroidManifest.xml. */
    public static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher entry is required; none or several fail the assertion.
        assertEquals("launcher activities in manifest", 1, found.size());
        // asSubclass throws ClassCastException if the manifest names a class that is not an
        // Activity.
        return Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
    }

    public static Activity startLauncher() throws ClassNotFoundException {
        // The class is set explicitly, so start takes the component branch and skips manifest
        // resolution.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), launcherActivity()));
    }

    /** Starts the Activity the intent resolves to (explicit class, or through the manifest's filters). */
    public static Activity start(Intent intent) {
        Context ctx = RuntimeEnvironment.getApplication();
        // An explicit component wins; otherwise the manifest's filters resolve it, and no match
        // throws NullPointerException with the intent in the message.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : java.util.Objects.requireNonNull(ctx.getPackageManager().resolveActivity(intent, 0), "no activity for " + intent).activityInfo.name;
        try {
            // setup runs create, start, postCreate, resume and makes the window visible; the idle
            // then runs work the screen posted while starting.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // Wrapped so callers need not declare the checked exception.
            throw new AssertionError(e);
        }
    }

    /** The next screen the app asked for, skipping the system's permission prompts (answered by the tests themselves). */
    public static Intent peekNextScreen() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent = app.peekNextStartedActivity();
        // Permission requests are consumed from the queue, not only skipped, so a later next never
        // sees them.
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            app.getNextStartedActivity();
            intent = app.peekNextStartedActivity();
        }
        return intent;
    }

    /** The next Activity that the app asked to start, started; fails if none was asked for. */
    public static Activity next() {
        // Called only to drop permission requests; the returned intent is then taken off the queue
        // below.
        peekNextScreen();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return start(intent);
    }

    public static void idle() {
        // Runs the tasks due now without moving the looper clock; idleFor also advances that
        // clock, running tasks due within the span.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background work such as HTTP calls posts back to it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The 10-second deadline is wall-clock time, since background threads run in real time and
        // the 10 ms sleep gives them a turn.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        // One more idle runs work posted along with the change that made the condition true.
        idle();
    }

    /** Draws the window's decor view into a bitmap. */
    public static Bitmap capture(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view must be laid out; a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File savePng(Bitmap bitmap, File file) throws IOException {
        // getAbsoluteFile gives a bare relative name a parent directory; the mkdirs result is
        // ignored, so a failure shows only when the stream opens.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A false return from compress becomes an IOException; try-with-resources closes the
            // stream in either case.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("compress failed");
        }
        return file;
    }

    public static String tree(Activity activity) {
        StringBuilder out = new StringBuilder();
        dump(activity.getWindow().getDecorView(), "", out);
        return out.toString();
    }

    private static void dump(View v, String indent, StringBuilder out) {
        // GONE views and their whole subtrees are left out; INVISIBLE ones are still listed.
        if (v.getVisibility() == View.GONE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            // Ids without a resource entry make the lookup throw Resources.NotFoundException, a
            // RuntimeException, so the raw number is printed with # instead of @.
            try { id = " @" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { id = " #" + v.getId(); }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        out.append(indent).append(v.getClass().getSimpleName()).append(id).append(text)
           .append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level indents two more spaces, giving lines such as "  TextView @title \"...\"
            // [360x48]".
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", out);
        }
    }

    /** The view with the given id in the activity, typed. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, int id) {
        View v = activity.findViewById(id);
        // The message names the id's resource entry; a wrong T is not caught here and fails at the
        // caller with ClassCastException.
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), v);
        return (T) v;
    }
}
