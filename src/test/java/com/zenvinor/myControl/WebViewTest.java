/*
 * Runs the app under Robolectric against a DeviceStandIn switched to WebView mode and started anew
 * for each test. The tests cover a failed login and its retry, refreshes and point writes that
 * each log in, logout back to the login screen, and a dead system URL that leaves the alternate
 * one to answer. Each test leaves through Login.endSession before the device stops. The helpers
 * read row statuses straight from the point list's adapter rather than from drawn views.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

import standin.DeviceStandIn;

/** The app against the stand-in as a WebView server (RSA login, route segment, JSON replies). */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private DeviceStandIn device;

    @Before
    public void startDevice() throws Exception {
        device = new DeviceStandIn(0, null).webView();
        device.start();
    }

    @After
    public void stopDevice() throws Exception {
        // Session first, then device, as in WithStandIn, so that the app's logout still finds the
        // device running.
        Login.endSession();
        device.stop();
    }

    @Test
    public void wrongPasswordFailsAndTheRightOneLandsOnTheGroupWithItsValues() throws Exception {
        // Name and password change under URL encoding: the login's cnt counts the encoded name.
        LoginActivity login = Login.connect(device.baseUrl(), "jörg", "grün & 2");
        String failure = login.getString(R.string.err_rcstatus_login_fail);
        // The null check comes first so that message() never reads a dialog that has not been
        // shown yet while the login is still under way.
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message().contains(failure), 20);
        // The full text is the 401 status message, a blank line, then the login failure message.
        assertEquals(login.getString(R.string.err_fmt_auth_fail_rc, "401") + "\n\n" + failure, message());
        // A refused login still ends in exactly one logout at the device, and no login is
        // recorded.
        Screens.await(() -> device.logouts() == 1, 10);
        assertTrue(device.logins().isEmpty());

        // Same screen, corrected password: the retry needs no new activity.
        Login.type(login, R.id.txt_password, "grün & 1");
        login.findViewById(R.id.login_button).performClick();
        Activity list = Login.next(login, 20);

        assertTrue(list instanceof PointListActivity);
        Screens.await(() -> rows(list).getGroupCount() > 5, 20);
        assertEquals("72.5", status(list, "Zone Temp"));
        assertEquals("On", status(list, "Exhaust Fan"));
    }

    @Test
    public void refreshAndPointChangeLogInAroundEachRequest() throws Exception {
        Activity list = land();
        int logins = device.logins().size();
        device.model().setValue("1GRP1", "Fan Speed", 3);
        // Value 3 of Fan Speed shows as the state text High. The status only changes through a
        // refresh, and the grown login count shows that the refresh logged in anew.
        Screens.await(() -> "High".equals(status(list, "Fan Speed")), 30);
        assertTrue(device.logins().size() > logins);

        ExpandableListView points = list.findViewById(R.id.point_list);
        // The group index becomes a flat list position, but getChildAt counts only visible
        // children, hence the subtraction of the first visible position.
        int flat = points.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(row(list, "Zone Temp")));
        points.performItemClick(points.getChildAt(flat - points.getFirstVisiblePosition()), flat, flat);
        Screens.idle();
        ((EditText) list.findViewById(R.id.edit_value_input)).setText("74.0");
        list.findViewById(R.id.btn_save).performClick();

        // An exact float comparison holds here because 74.0 is exact in float.
        Screens.await(() -> device.model().value("1GRP1", "Zone Temp") == 74.0f, 20);
        Screens.await(() -> device.audits().size() == 1, 20);
        // Exactly one audit record, and it is JSON naming the edited point; the record itself
        // serves as the failure message.
        assertTrue(device.audits().get(0), device.audits().get(0).startsWith("{\"pointName\":\"Zone Temp\""));
        Screens.await(() -> "74.0".equals(status(list, "Zone Temp")), 30);
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        Activity list = land();
        // The menu key-up comes first so that the logout item is there to click.
        list.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        list.findViewById(R.id.om_item_logout).performClick();
        Activity next = Login.next(list, 10);

        assertTrue(next instanceof LoginActivity);
        // Every login the app made is matched by a logout.
        Screens.await(() -> device.logouts() == device.logins().size(), 10);
    }

    private Activity land() throws Exception {
        Activity list = Login.land(device, "list", "list1");
        Screens.await(() -> rows(list).getGroupCount() > 5, 20);
        return list;
    }

    /**
     * Reads the text of the latest alert dialog; this throws NullPointerException if no dialog has
     * been shown, since Robolectric then gives null.
     */
    private static String message() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message))
                .getText().toString();
    }

    private static ExpandableListAdapter rows(Activity list) {
        return ((ExpandableListView) list.findViewById(R.id.point_list)).getExpandableListAdapter();
    }

    /**
     * Linear search of the groups by ListItem.name: the first match wins, and a missing name fails
     * the test.
     */
    private static int row(Activity list, String name) {
        for (int i = 0; i < rows(list).getGroupCount(); i++)
            if (name.equals(((ExpandablePointsListAdapter.ListItem) rows(list).getGroup(i)).name))
                return i;
        throw new AssertionError("no row " + name);
    }

    /**
     * Builds a fresh group view from the adapter (null convertView), so the status comes from the
     * adapter's current data, not from what is on screen.
     */
    private static String status(Activity list, String name) {
        ExpandableListView points = list.findViewById(R.id.point_list);
        android.view.View v = rows(list).getGroupView(row(list, name), false, null, points);
        return ((TextView) v.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void aSystemUrlThatNothingAnswersLeavesTheAlternateUrlToTellTheServerType() throws Exception {
        int port;
        // Port 0 binds a free port, and closing the socket at once leaves nothing listening there
        // when the app tries the system URL.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Login.touchMode();
        LoginActivity login = (LoginActivity) Screens.startLauncher();
        Login.type(login, R.id.txt_config_name, "Stand-in");
        Login.type(login, R.id.txt_system_url, "http://127.0.0.1:" + port);
        Login.type(login, R.id.txt_altern_system_url, device.baseUrl());
        Login.type(login, R.id.txt_username, "list");
        Login.type(login, R.id.txt_password, "list1");
        login.findViewById(R.id.save_config_button).performClick();
        login.findViewById(R.id.login_button).performClick();
        // The wait is longer (30) than for the other logins, leaving room for the system URL to
        // fail before the alternate one answers.
        Activity list = Login.next(login, 30);

        assertTrue(list instanceof PointListActivity);
        Screens.await(() -> rows(list).getGroupCount() > 5, 20);
        assertEquals("72.5", status(list, "Zone Temp"));
    }
}
