/*
 * Opens the app under Robolectric with two treadmills handed to it, prints each shown screen's
 * view tree and saves the screen as a PNG. A server is started once before the single test and
 * stopped after it. The launch test shows the launcher screen, runs two seconds of looper time,
 * then shows the screen it moved on to. The qualifiers render every screenshot as Chinese (China)
 * on a 360 by 640 dp xhdpi screen.
 */
package com.fenvavo.run.launch;

import android.app.Activity;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.Treadmills;
import java.io.File;
import ksserver.KsServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import treadmill.KsTreadmill;
import treadmill.StandInTreadmill;

/** Not a test (surefire does not pick it up by name): run by RunLauncher.main. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class LaunchScreen {
    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("stand-in server: " + KsServer.start());
    }

    @AfterClass
    public static void stopServer() {
        KsServer.stop();
    }

    @Test
    public void launch() throws Exception {
        // Screenshots go to the launcher.dir system property, which RunLauncher sets from its
        // argument, and otherwise to target/screenshots.
        File dir = new File(System.getProperty("launcher.dir", "target/screenshots"));
        Treadmills.handToApp(new StandInTreadmill("ZYBLE-A1", "AA:BB:CC:00:00:01", 346, 17, 5),
                new KsTreadmill("FenvaVo-T1", "AA:BB:CC:00:00:04", 346, 17, 5));
        Activity splash = Screens.startLauncher();
        show(splash, dir);
        Screens.idleFor(2000); // the splash's logo fade-in, then it moves on
        show(Screens.next(), dir);
    }

    private static void show(Activity activity, File dir) throws Exception {
        System.out.println("Screen " + activity.getClass().getName() + " (application "
                + activity.getApplication().getClass().getName() + ")\n" + Screens.tree(activity));
        // Each file is named after the activity's simple class name, so capturing the same screen
        // twice overwrites the first file.
        File png = Screens.savePng(Screens.capture(activity),
                new File(dir, activity.getClass().getSimpleName() + ".png"));
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
