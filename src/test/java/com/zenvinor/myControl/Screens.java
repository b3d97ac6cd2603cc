/*
 * Static helpers that start Activities as Android would and run Robolectric's main looper while
 * the app's requests run on real threads. startLauncher takes the package's launch Intent and
 * hands it to start, which creates the Activity through full setup and then idles. await
 * alternates 20 ms of looper time with a 20 ms real sleep until a condition holds or a wall-clock
 * deadline passes. idle and idleFor move the looper clock by a bounded amount. snapshot draws a
 * window into a PNG file.
 */
package com.zenvinor.myControl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: starts screens the way Android does and waits for the app's background work. */
public final class Screens {
    /**
     * Holds only static helpers, so no instance is made.
     */
    private Screens() {
    }

    /** The launcher Activity that the manifest names, started after the manifest's Application. */
    public static Activity startLauncher() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zenvinor.myControl");
        return start(launch);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // SessionManager tells Android's main thread by its name, which Robolectric's differs from.
        Thread.currentThread().setName("main");
        // The class comes from the Intent's component name, so an Intent from
        // getNextStartedActivity can be started as is; an unknown class throws
        // ClassNotFoundException.
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible in order, and idle then runs
        // what those steps posted.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Runs the main looper, its clock going with real time, until the condition holds (the app's
     * requests run on other threads).
     */
    public static void await(BooleanSupplier condition, long seconds) {
        await(condition, seconds, false);
    }

    /** As await, or, when timeoutIsFine, just runs the main looper for that long. */
    public static void await(BooleanSupplier condition, long seconds, boolean timeoutIsFine) {
        // The deadline is in wall-clock time, e.g. 20 s gives 20,000 ms, and is checked only after
        // the condition fails, so a condition that holds at the deadline still passes.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // With timeoutIsFine, reaching the deadline ends the wait quietly; this is how
                // callers run the looper for a fixed time.
                if (timeoutIsFine)
                    return;
                throw new AssertionError("condition not met within " + seconds + " s");
            }
            // Each turn moves the looper 20 ms, then sleeps 20 ms so work on other threads can
            // post results to the main thread; looper time never runs ahead of real time.
            idleFor(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs what is due on the main looper and the frames of the next moment. Bounded in time: an
     * animation that keeps asking for frames (a list's smooth scroll) would keep Robolectric's
     * idle() going for ever, as its frames move the clock on.
     */
    public static void idle() {
        idleFor(50);
    }

    public static void idleFor(long millis) {
        // Runs tasks and frames due within the next millis of looper time, moving its clock by
        // exactly that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Draws the window of the activity into a PNG file, at the looper's time. Host fix: Robolectric
     * never sets the frame's drawing time, which a device sets on each frame, so a fade would be
     * drawn as at its start.
     */
    public static File snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // mAttachInfo is a private View field, reached by reflection, that holds the drawing time
        // used while drawing.
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        // The root must be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file goes under target, relative to the working directory, which must already exist.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
