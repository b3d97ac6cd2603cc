/*
 * Drives the point list's edit panel for each kind of point and checks what device then holds.
 * Each test calls open to land and settle, tap to expand a row by name, fills the panel (typed
 * value, time picker, state list, auto/manual dialog or reason) and presses Save. It then polls
 * device.model() and device.audits() for the write, and the row's status text for the refreshed
 * display. The list field is set by open and read by every helper, so open must come first in each
 * test. Two tests check refusals: a user without change rights, and a missing reason.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Point list: tap a point's row, change it in the edit panel, Save; the device takes it. */
@RunWith(RobolectricTestRunner.class)
public class PointEditTest extends WithStandIn {
    /**
     * The screen from the latest open(); it is null before that, and tap, row, status and message
     * all read it.
     */
    private Activity list;

    @Test
    public void analogPointTakesATypedNumber() throws Exception {
        open("list", "list1");
        tap("Zone Temp");
        ((EditText) list.findViewById(R.id.edit_value_input)).setText("74.0");
        list.findViewById(R.id.btn_save).performClick();

        // Device checks poll because the write completes off the main thread; the status text gets
        // 30 s since the row changes only once the list reloads the point.
        Screens.await(() -> device.model().value("1GRP1", "Zone Temp") == 74.0f, 10);
        Screens.await(() -> device.audits().size() == 1, 10);
        // The audit entry itself is the failure message, so a mismatch prints the whole entry.
        assertTrue(device.audits().get(0), device.audits().get(0).contains("\"pointName\":\"Zone Temp\""));
        Screens.await(() -> "74.0".equals(status("Zone Temp")), 30);
    }

    @Test
    public void timePointTakesThePickedHour() throws Exception {
        open("list", "list1");
        tap("Occupied Time");
        EditText input = list.findViewById(R.id.edit_value_input);
        // One ACTION_UP at (0, 0) on the input is the touch that brings up the picker dialog
        // fetched next.
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // One press of plus on the hour picker makes the value 02:30:00, as the assertion below
        // shows.
        picker.findViewById(R.id.hourPicker).findViewById(R.id.plus).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("02:30:00", input.getText().toString());
        list.findViewById(R.id.btn_save).performClick();

        // 250 is 02:30:00 as hundredths of an hour: 2.5 h × 100.
        Screens.await(() -> device.model().value("1GRP1", "Occupied Time") == 250f, 10);
        Screens.await(() -> "02:30:00".equals(status("Occupied Time")), 30);
    }

    @Test
    public void binaryPointTakesAStateText() throws Exception {
        open("list", "list1");
        tap("Exhaust Fan");
        pickState("Off");
        list.findViewById(R.id.btn_save).performClick();

        // The device holds the state text "Off" as the number 0.
        Screens.await(() -> device.model().value("1GRP1", "Exhaust Fan") == 0f, 10);
        Screens.await(() -> "Off".equals(status("Exhaust Fan")), 30);
    }

    @Test
    public void multistatePointTakesAStateText() throws Exception {
        open("list", "list1");
        tap("Fan Speed");
        pickState("High");
        list.findViewById(R.id.btn_save).performClick();

        // The state text "High" reaches the device as 3.
        Screens.await(() -> device.model().value("1GRP1", "Fan Speed") == 3f, 10);
        Screens.await(() -> "High".equals(status("Fan Speed")), 30);
    }

    @Test
    public void manualPointGoesBackToAuto() throws Exception {
        open("list", "list1");
        tap("Damper Position");
        // This text opens a dialog whose auto_text choice takes the point out of manual before
        // Save.
        list.findViewById(R.id.auto_man_timed_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.auto_text).performClick();
        list.findViewById(R.id.btn_save).performClick();

        Screens.await(() -> !device.model().manual("1GRP1", "Damper Position"), 10);
        // Leaving manual keeps the value at 35; only the manual flag changes.
        assertEquals(35f, device.model().value("1GRP1", "Damper Position"), 0f);
        // The hand icon going GONE is how the row shows the point is no longer manual.
        Screens.await(() -> row("Damper Position", R.id.handIcon).getVisibility() == View.GONE, 30);
    }

    @Test
    public void reasonGoesWithTheChangeIntoTheAuditTrail() throws Exception {
        open("reason", "reason1");
        tap("Zone Temp");
        ((EditText) list.findViewById(R.id.edit_value_input)).setText("70.0");
        ((EditText) list.findViewById(R.id.edit_reason_input)).setText("Tenant request");
        list.findViewById(R.id.btn_save).performClick();

        Screens.await(() -> device.audits().size() == 1, 10);
        assertTrue(device.audits().get(0), device.audits().get(0).contains("Tenant request"));
        Screens.await(() -> device.model().value("1GRP1", "Zone Temp") == 70f, 10);
    }

    @Test
    public void userWithoutChangeRightsGetsNoEditPanel() throws Exception {
        open("viewer", "viewer1");
        tap("Zone Temp");

        // A refusal shows only the alert message, and the tapped row stays collapsed.
        assertEquals(list.getString(R.string.err_no_permissions), message());
        assertFalse(((ExpandableListView) list.findViewById(R.id.point_list)).isGroupExpanded(row("Zone Temp")));
    }

    @Test
    public void emptyReasonWhereOneIsRequiredSendsNothing() throws Exception {
        open("reason", "reason1");
        tap("Zone Temp");
        ((EditText) list.findViewById(R.id.edit_value_input)).setText("70.0");
        list.findViewById(R.id.btn_save).performClick();

        assertEquals(list.getString(R.string.msg_reason_required), message());
        // Runs the looper for 3 s with no condition to meet, so that any send has time to reach
        // device before the checks below.
        Screens.await(() -> false, 3, true);
        // 72.5 is Zone Temp's value before any change, so an unchanged value and an empty audit
        // list mean nothing was sent.
        assertEquals(72.5f, device.model().value("1GRP1", "Zone Temp"), 0f);
        assertTrue(device.audits().isEmpty());
    }

    private void open(String user, String password) throws Exception {
        list = Login.land(device, user, password);
        assertTrue(list.toString(), list instanceof PointListActivity);
        ExpandableListView points = list.findViewById(R.id.point_list);
        // More than five rows means the group's points are in.
        Screens.await(() -> points.getExpandableListAdapter().getGroupCount() > 5, 20);
        // As a user looks at the list before a tap: the loads that follow the landing (names,
        // decimals, state texts) rebind the rows, an opened one included.
        Screens.await(() -> false, 2, true);
    }

    /** Opens the state list of the edit panel and taps the named state. */
    private void pickState(String state) {
        // The state list opens in a dialog; every entry equal to state is clicked, and with no
        // match nothing is clicked at all.
        list.findViewById(R.id.state_value_input).performClick();
        ListView states = ShadowDialog.getLatestDialog().findViewById(R.id.state_list);
        for (int i = 0; i < states.getCount(); i++)
            if (state.equals(states.getItemAtPosition(i)))
                states.performItemClick(null, i, i);
        Screens.idle();
    }

    private String message() {
        // Reads the newest AlertDialog's message, so an alert must have been shown already.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps the row of the named point, as a finger on the list does. */
    private void tap(String name) {
        ExpandableListView points = list.findViewById(R.id.point_list);
        // The group index becomes a flat position, then a child index by subtracting the first
        // visible position, because getChildAt counts only laid-out rows. For example, group 7 at
        // flat position 7 with row 3 first on screen is child 4. A row off screen gives a null
        // view to the click.
        int flat = points.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(row(name)));
        points.performItemClick(points.getChildAt(flat - points.getFirstVisiblePosition()), flat, flat);
        Screens.idleFor(1000); // the list scrolls the opened row into view
    }

    /**
     * A linear search on ListItem.name; the first row with that name wins.
     */
    private int row(String name) {
        ExpandableListAdapter a = ((ExpandableListView) list.findViewById(R.id.point_list)).getExpandableListAdapter();
        for (int i = 0; i < a.getGroupCount(); i++)
            if (name.equals(((ExpandablePointsListAdapter.ListItem) a.getGroup(i)).name))
                return i;
        // A missing point fails the test here rather than returning a wrong index.
        throw new AssertionError("no row " + name);
    }

    private String status(String name) {
        // Reads the status of a freshly bound row, so it shows the adapter's current data even
        // before the list lays out again.
        return ((TextView) row(name, R.id.status)).getText().toString();
    }

    /** A view of the named point's row as the adapter binds it now. */
    private View row(String name, int id) {
        ExpandableListView points = list.findViewById(R.id.point_list);
        // Binds a new row with a null convertView each call, so the result is not a view on the
        // screen and changes to it show nowhere.
        return points.getExpandableListAdapter().getGroupView(row(name), false, null, points).findViewById(id);
    }
}
