/*
 * Runs LaunchScreen through JUnitCore from a plain main method, printing failure traces and a
 * status line and exiting with 0 on success and 1 otherwise.
 */
package com.fenvavo.run.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** java -cp <test class path> com.fenvavo.run.launch.RunLauncher [png dir]: opens the app under Robolectric. */
public final class RunLauncher {
    public static void main(String[] args) {
        // Preinstrumented Robolectric jars are turned off unless the caller has set the property.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        if (args.length > 0) System.setProperty("launcher.dir", args[0]);
        Result result = JUnitCore.runClasses(LaunchScreen.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.out.println(result.wasSuccessful() ? "LAUNCH OK" : "LAUNCH FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
