package com.fenvavo.run.testing;

import ksserver.KsServer;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Base of the app's tests: the stand-in server runs on 127.0.0.1 before the Application is created. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class ServerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        KsServer.start();
    }
}
