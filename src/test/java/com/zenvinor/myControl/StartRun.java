package com.zenvinor.myControl;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Run by Start (not by surefire): starts the launcher and writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class StartRun {

    @Test
    public void start() throws Exception {
        Activity activity = Screens.startLauncher();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> "
                + Screens.snapshot(activity, "start").getAbsolutePath());
    }
}
