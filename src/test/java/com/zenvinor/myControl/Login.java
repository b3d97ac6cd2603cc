/*
 * Drives the app's login as a user does and keeps tests apart. connect and land go through the
 * launcher's login form. next follows the Activity a screen started and starts it as Android
 * would. touchMode and endSession make the Robolectric host behave like a device; endSession runs
 * between tests.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenvinor.common.session.SessionManager;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import standin.DeviceStandIn;

/** Test helper: logs in to the device stand-in through the login screen, as a user does. */
public final class Login {
    private Login() {
    }

    /** Starts the stand-in of stubs/ on a free port. */
    public static DeviceStandIn standIn() throws Exception {
        // Port 0 asks the system for a free port, and no model file is given.
        DeviceStandIn device = new DeviceStandIn(0, null);
        device.start();
        return device;
    }

    /** Starts the app, enters a new system, saves it and presses Connect. */
    public static LoginActivity connect(String url, String user, String password) throws Exception {
        LoginActivity login = (LoginActivity) Screens.startLauncher();
        type(login, R.id.txt_config_name, "Stand-in");
        type(login, R.id.txt_system_url, url);
        type(login, R.id.txt_username, user);
        type(login, R.id.txt_password, password);
        login.findViewById(R.id.save_config_button).performClick();
        login.findViewById(R.id.login_button).performClick();
        // Returns at once after the click, without waiting for the login's outcome.
        return login;
    }

    /** Connects as the user and returns the landing screen once it has started. */
    public static Activity land(DeviceStandIn device, String user, String password) throws Exception {
        // Allows 20 seconds for the login and the first screen to start.
        return next(connect(device.baseUrl(), user, password), 20);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Waits for the Activity that the given one starts and starts it as Android would. Fails when
     * a second group screen was started: a login or a page change starts one only.
     */
    public static Activity next(Activity from, long seconds) throws Exception {
        // peek leaves the intent in place, so the loop below still reads it with
        // getNextStartedActivity.
        Screens.await(() -> shadowOf(from).peekNextStartedActivity() != null, seconds);
        // Robolectric hands the started Activities back newest first: on a device the one started
        // last lies on top, the screen a user sees.
        Intent last = shadowOf(from).getNextStartedActivity();
        // Counts the started Activities whose class is a TemplateActivityEx. The loop drains the
        // queue, so later calls see only what is started afterwards.
        int groupScreens = 0;
        for (Intent next = last; next != null; next = shadowOf(from).getNextStartedActivity())
            if (TemplateActivityEx.class.isAssignableFrom(Class.forName(next.getComponent().getClassName())))
                groupScreens++;
        assertTrue("more than one group screen was started", groupScreens <= 1);
        // Only the last intent is started, the screen that would lie on top; the earlier ones are
        // dropped.
        return Screens.start(last);
    }

    /**
     * Host fix: a user's device is in touch mode, where a view that loses focus (a field hidden or
     * disabled on Save) leaves no focus behind; Robolectric's window is not, so focus moves on to
     * the alternate URL field and pops up its one-time tutorial.
     */
    public static void touchMode() {
        // Must take effect before the login screen starts, which is why ConnectTest and LinkTest
        // call it in @Before.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Host fix: Robolectric keeps the app's statics (the SessionManager with its timers, the tables
     * of points read as unknown, auto/manual and timed overrides) from one test to the next in one
     * class loader, where a device starts each app process afresh. Clears them as a logout does,
     * waits for the logout and the requests under way, then drops the SessionManager, so the next
     * test's app builds a new one.
     */
    public static void endSession() throws Exception {
        // With a screen open, its clearResources does the logout; with none open, the
        // SessionManager is closed directly.
        ActivityEx active = myControlApp.instance.getActiveActivity();
        if (active != null)
            active.clearResources();
        else
            SessionManager.Close();
        // The trailing true lets the wait end after 10 seconds without failing the test.
        Screens.await(() -> SessionManager.GetState().equals("INITIALIZED"), 10, true);
        // A request still under way (a failed login's second session request) would otherwise
        // answer into the next test's SessionManager, under a handle that it uses too.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Each poll runs the looper first, so work the tasks posted back is handled before the
        // executor is checked again.
        Screens.await(() -> {
            Screens.idle();
            return requests.getActiveCount() == 0 && requests.getQueue().isEmpty();
        }, 10, true);
        // The field is private, hence reflection. It is reset only after both waits, so no request
        // is left in flight against the dropped instance.
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
