package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zenvinor.common.base.RCStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Leaving a group screen: by the menu's Logout, by Back, and by the connection timeout. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends WithStandIn {
    static Intent awaitStarted(Activity from, long seconds) {
        Intent[] next = new Intent[1];
        Screens.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, seconds);
        return next[0];
    }

    @Test
    public void logoutByMenuAndByBackReturnToTheLoginScreen() throws Exception {
        Activity list = Login.land(device, "list", "list1");
        list.findViewById(R.id.om_item_logout).performClick();
        Intent toLogin = awaitStarted(list, 5);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        Screens.await(() -> device.logouts() == 1, 10);

        LoginActivity login = (LoginActivity) Screens.start(toLogin);
        login.findViewById(R.id.login_button).performClick();
        Activity again = Login.next(login, 20);
        again.onBackPressed();
        assertEquals(LoginActivity.class.getName(), awaitStarted(again, 5).getComponent().getClassName());
        Screens.await(() -> device.logouts() == 2, 10);
    }

    @Test
    public void timeoutReturnsToTheLoginScreenWithTheReason() throws Exception {
        Activity list = Login.land(device, "list", "list1");
        device.stop();
        // SessionManager reports a timeout at the first failed refresh 30 s (FAIL_THRESHOLD, on the
        // wall clock) after the last success; the loader refreshes every 12 s.
        Intent toLogin = awaitStarted(list, 90);
        assertEquals(RCStatus.RCS_TIMEOUT.ordinal(), toLogin.getIntExtra("reason", -1));
        Activity login = Screens.start(toLogin);
        assertTrue(login instanceof LoginActivity);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.err_fmt_connection_fail, "list"), message.getText().toString());
    }
}
