/*
 * Checks the ways out of a group screen: the menu's Logout, Back, and a lost connection.
 * awaitStarted takes the next intent a screen starts without starting it, so a test can check its
 * class or extras first. The device's logout count shows that each way also logged out on the
 * device. The last test checks that a second device has its group probed once after a logout.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zenvinor.common.base.RCStatus;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.DeviceStandIn;

/** Leaving a group screen: by the menu's Logout, by Back, and by the connection timeout. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends WithStandIn {
    static Intent awaitStarted(Activity from, long seconds) {
        // A one-element array lets the lambda keep the intent it took, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent as it returns it, so the one found is stored
        // in the same step.
        Screens.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, seconds);
        return next[0];
    }

    @Test
    public void logoutByMenuAndByBackReturnToTheLoginScreen() throws Exception {
        Activity list = Login.land(device, "list", "list1");
        list.findViewById(R.id.om_item_logout).performClick();
        Intent toLogin = awaitStarted(list, 5);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The device counts logouts, so this waits until the logout request has actually arrived.
        Screens.await(() -> device.logouts() == 1, 10);

        LoginActivity login = (LoginActivity) Screens.start(toLogin);
        // The form still holds the last system and user, so pressing Login alone logs in again.
        login.findViewById(R.id.login_button).performClick();
        Activity again = Login.next(login, 20);
        again.onBackPressed();
        assertEquals(LoginActivity.class.getName(), awaitStarted(again, 5).getComponent().getClassName());
        // Back is the second way out and must make the second logout.
        Screens.await(() -> device.logouts() == 2, 10);
    }

    @Test
    public void timeoutReturnsToTheLoginScreenWithTheReason() throws Exception {
        Activity list = Login.land(device, "list", "list1");
        // With the device stopped, every refresh fails from here on.
        device.stop();
        // SessionManager reports a timeout at the first failed refresh 30 s (FAIL_THRESHOLD, on the
        // wall clock) after the last success; the loader refreshes every 12 s.
        Intent toLogin = awaitStarted(list, 90);
        // The reason extra carries the RCStatus ordinal, and -1 is returned if the extra is
        // absent.
        assertEquals(RCStatus.RCS_TIMEOUT.ordinal(), toLogin.getIntExtra("reason", -1));
        Activity login = Screens.start(toLogin);
        assertTrue(login instanceof LoginActivity);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.err_fmt_connection_fail, "list"), message.getText().toString());
    }

    @Test
    public void afterALogoutAnotherDeviceHasItsGroupProbedOnce() throws Exception {
        Activity list = Login.land(device, "list", "list1");
        // An always-false condition with true as the third argument simply waits the full 5
        // seconds without failing.
        Screens.await(() -> false, 5, true);    // the device object's reply: the device number
        list.findViewById(R.id.om_item_logout).performClick();
        LoginActivity login = (LoginActivity) Screens.start(awaitStarted(list, 5));
        Screens.await(() -> device.logouts() == 1, 10);

        // Another controller, without a BACnet device: no device number comes from it, so its
        // group, once probed, is not loaded again.
        Path model = Files.createTempFile("second-device", ".txt");
        // The model defines device 2 with one user whose home page is 2GRP1, one analog point, and
        // a group that shows that point.
        Files.writeString(model, "device 2 name=Second model=Second\n"
                + "user list list1 redirect=2GRP1 rolemask=-67108865\n"
                + "point 2VAR1 \"Hall Temp\" analog units=2 value=70\n"
                + "group 2GRP1 Hall picture=LSTV-V01\n"
                + "member 2VAR1 text=1,1 gfx=30,30\n");
        DeviceStandIn second = new DeviceStandIn(0, model);
        // The file is deleted before start is called, so the second device must not need it after
        // construction.
        Files.delete(model);
        second.start();
        try {
            // Only the URL changes; user list and its password are still in the form.
            Login.type(login, R.id.txt_system_url, second.baseUrl());
            login.findViewById(R.id.login_button).performClick();
            Login.next(login, 20);
            Screens.await(() -> false, 5, true);
            // Counts the requests added for INDIVIDUAL_POINT with destination 2. Exactly one means
            // the group was probed once and not loaded again.
            assertEquals(1, ShadowLog.getLogsForTag("myControl App").stream()
                    .filter(log -> log.msg.startsWith("SessionManager::Evt addRequest()")
                            && log.msg.contains("INDIVIDUAL_POINT\nmainDest:2\n")).count());
        } finally {
            // Stopped in finally, so the second device is shut down even when an assertion fails.
            second.stop();
        }
    }
}
