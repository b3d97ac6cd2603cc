/*
 * A single Robolectric test that serves as a launcher. Without start.url it only pictures the
 * launcher screen. With it, the test serves the device on the URL's port, logs in, waits for the
 * loading dialog to finish and pictures the landing screen, stopping the device in every case.
 */
package com.zenvinor.myControl;

import android.app.Activity;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.DeviceStandIn;

/**
 * Run by Start (not by surefire): starts the launcher and writes target/start.png. Given a URL,
 * user and password (system properties start.url, start.user, start.password) it also starts the
 * device stand-in on the URL's port, logs in on the login screen and pictures the landing screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class StartRun {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("start.url");
        if (url == null) {
            show(Screens.startLauncher());
            return;
        }
        // The device listens on the URL's port so the login reaches it.
        DeviceStandIn device = new DeviceStandIn(Uri.parse(url).getPort(), null);
        device.start();
        try {
            Activity landing = Login.next(Login.connect(url, System.getProperty("start.user"),
                    System.getProperty("start.password")), 20);
            // The loading dialog goes once the group's points are on the screen; then its fades run.
            LoadingScreen loading = myControlApp.instance.loadScreen;
            Screens.await(() -> loading.loadDialog != null && !loading.loadDialog.bActive, 20);
            // The condition never holds, so this waits out the whole limit, with the true flag
            // keeping the timeout from failing, which gives the fades time to finish.
            Screens.await(() -> false, 2, true);
            show(landing);
        } finally {
            // Stopped in finally so the port is freed even when the login or a wait fails.
            device.stop();
        }
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> "
                + Screens.snapshot(activity, "start").getAbsolutePath());
    }
}
