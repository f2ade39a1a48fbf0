package com.symevio.host;

import com.symevio.stubs.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app the way Android does, with Robolectric as the device: the API replacement on a free local port,
 * the launcher activity started, the main looper run until the front screen settles. Prints the front activity
 * and its visible texts and writes target/screen-phone.png (or screen-tv.png with -Dsymevio.tv=true).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class, shadows = BackShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static ApiServer server;

    @BeforeClass
    public static void serve() throws Exception {
        server = Host.serve();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        boolean tv = Boolean.getBoolean("symevio.tv");
        if (tv) {
            Host.television();
        }
        Host host = new Host();
        host.launch();
        System.out.println("API server: " + server.url());
        System.out.println("Front screen: " + host.describe());
        File png = new File("target", tv ? "screen-tv.png" : "screen-phone.png");
        host.screenshot(png);
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
