package com.zenvinor.myControl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import standin.DeviceStandIn;

/** Test helper: logs in to the device stand-in through the login screen, as a user does. */
public final class Login {
    private Login() {
    }

    /** Starts the stand-in of stubs/ on a free port. */
    public static DeviceStandIn standIn() throws Exception {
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
        return login;
    }

    /** Connects as the user and returns the landing screen once it has started. */
    public static Activity land(DeviceStandIn device, String user, String password) throws Exception {
        return next(connect(device.baseUrl(), user, password), 20);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the Activity that the given one starts and starts it as Android would. */
    public static Activity next(Activity from, long seconds) throws Exception {
        Intent[] next = new Intent[1];
        Screens.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, seconds);
        return Screens.start(next[0]);
    }
}
