/*
 * Tests the login path from the Connect press to the first screen, and the failures that keep the
 * user on the login screen. touchMode runs before each test. Each test types a new system into the
 * login form through Login.connect. It then either follows the started Activity with Login.next or
 * waits for the error dialog with awaitError. The device's login list shows whether a login
 * reached it.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends WithStandIn {
    @Before
    public void touchMode() throws Exception {
        Login.touchMode();
    }

    @Test
    public void connectLandsOnThePointListWithTheDevicesPoints() throws Exception {
        // connect returns right after the Login press, so the loading dialog still shows its
        // authenticating message when it is read here.
        LoginActivity login = Login.connect(device.baseUrl(), "list", "list1");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingScreen.LoadDialog && loading.isShowing());
        assertEquals(login.getString(R.string.msg_authenticating),
                ((TextView) loading.findViewById(R.id.load_message)).getText().toString());
        Activity landing = Login.next(login, 20);

        assertTrue(landing instanceof PointListActivity);
        ExpandableListView list = landing.findViewById(R.id.point_list);
        Screens.await(() -> list.getExpandableListAdapter().getGroupCount() > 0, 20);
        android.view.View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("Zone Temp", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("72.5", ((TextView) row.findViewById(R.id.status)).getText().toString());
        // Exactly one login reached the device for the whole landing.
        assertEquals(1, device.logins().size());
    }

    @Test
    public void groupsLinkedBeforeTheLandingScreenStartsAreItsPagesNotScreensOfTheirOwn() throws Exception {
        LoginActivity login = Login.connect(device.baseUrl(), "list", "list1");
        // As on a device, where a screen takes its time to start: the landing group and the
        // groups that it links to validate before it does.
        Screens.await(() -> myControlApp.instance.appTemplates.GetCount() == 4, 20);
        Activity landing = Login.next(login, 20);

        assertTrue(landing instanceof PointListActivity);
        // One page dot for each of the four templates counted above.
        assertEquals(4, ((ViewGroup) landing.findViewById(R.id.page_navigator_container)).getChildCount());
        // The group load that came before the screen is shown at once, not at the next refresh.
        ExpandableListView list = landing.findViewById(R.id.point_list);
        // The one-second limit is well under the loader's refresh interval, so the rows can only
        // come from the load that was already done.
        Screens.await(() -> list.getExpandableListAdapter().getGroupCount() > 0, 1);
        assertFalse(myControlApp.instance.loadScreen.loadDialog.bActive);
    }

    @Test
    public void wrongPasswordShowsTheLoginFailureAndTheLoginScreenStays() throws Exception {
        LoginActivity login = Login.connect(device.baseUrl(), "list", "wrong");

        // The expected text joins the formatted failure with code 410 and the login-failure hint,
        // separated by a blank line.
        String message = login.getString(R.string.err_fmt_auth_fail_rc, "410") + "\n\n"
                + login.getString(R.string.err_rcstatus_login_fail);
        assertEquals(message, awaitError());
        assertFalse(myControlApp.instance.loadScreen.loadDialog.isShowing());
        // No Activity was started and the login screen is not finishing, so the user stays on the
        // form.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // An empty login list shows that the device did not accept this login.
        assertTrue(device.logins().isEmpty());
    }

    @Test
    public void nothingListeningShowsTheConnectionFailure() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system. Closing the socket at once leaves
        // nothing listening there, so the app's connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        LoginActivity login = Login.connect("http://127.0.0.1:" + port, "list", "list1");

        assertEquals(login.getString(R.string.err_fmt_connection_fail, "list"), awaitError());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Waits for the error dialog and returns its message. */
    static String awaitError() {
        // Waits up to 30 seconds for any alert dialog, then takes the latest one as the error.
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The message is read through the shadow, which holds the text the dialog was given.
        return shadowOf(alert).getMessage().toString();
    }
}
