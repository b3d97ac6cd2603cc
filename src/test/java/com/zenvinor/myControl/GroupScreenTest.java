/*
 * Checks two features of a group screen: the location name, and page navigation to the groups it
 * links to. The location name is set through a dialog and kept across screens. chooseLocation and
 * swipe act on the views as a user would. Each ends with Screens.idle, so the dialog or the
 * started screen has been handled before the next assertion.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A group screen: its location name and its page dots and swipes to the linked groups. */
@RunWith(RobolectricTestRunner.class)
public class GroupScreenTest extends WithStandIn {
    /** Taps the location text, picks default or custom with the given name, and presses OK. */
    static void chooseLocation(TextView location, boolean custom, String name) {
        // The click opens the location dialog, and idle runs the looper so the dialog exists
        // before it is looked up.
        location.performClick();
        Screens.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(custom ? R.id.eld_custom_radio : R.id.eld_default_radio).performClick();
        // A null name leaves the custom-name field as it was, which the default choice relies on.
        if (name != null)
            ((EditText) dialog.findViewById(R.id.eld_custom_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the OK handler run, so the new location text or a refusal dialog is in place
        // on return.
        Screens.idle();
    }

    @Test
    public void locationKeepsTheGroupNameOrACustomOneAndRefusesAnEmptyOne() throws Exception {
        Activity list = Login.land(device, "list", "list1");
        TextView location = list.findViewById(R.id.list_location);
        Screens.await(() -> location.getText().toString().equals("Lobby Points"), 20);

        chooseLocation(location, true, "");
        // An empty custom name is refused with a message dialog, and the old location text stays.
        assertEquals(list.getString(R.string.msg_custom_location), ((TextView) ShadowAlertDialog
                .getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("Lobby Points", location.getText().toString());

        chooseLocation(location, true, "Front Desk");
        assertEquals("Front Desk", location.getText().toString());
        // A newly started PointListActivity shows the custom name too, so it outlives the screen
        // that set it.
        Activity next = Screens.start(new Intent(list, PointListActivity.class));
        TextView nextLocation = next.findViewById(R.id.list_location);
        assertEquals("Front Desk", nextLocation.getText().toString());

        // Choosing default brings back the group name, but the custom name is kept and refilled
        // the next time the dialog opens.
        chooseLocation(nextLocation, false, null);
        assertEquals("Lobby Points", nextLocation.getText().toString());
        nextLocation.performClick();
        Screens.idle();
        assertEquals("Front Desk", ((EditText) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.eld_custom_name)).getText().toString());
    }

    static void swipe(View view, float fromX, float toX) {
        // Both events share the down time t. The up event comes 100 ms later at toX, so 300 to 10
        // is a quick leftward move of 290 pixels.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
        Screens.idle();
    }

    @Test
    public void dotsAndSwipesOpenTheLinkedGroups() throws Exception {
        Activity list = Login.land(device, "list", "list1");
        ViewGroup dots = list.findViewById(R.id.page_navigator_container);
        // Allows up to 30 seconds for the four dots, one per page.
        Screens.await(() -> dots.getVisibility() == View.VISIBLE && dots.getChildCount() == 4, 30);

        // A right-to-left swipe on the point list goes to the next page.
        swipe(list.findViewById(R.id.point_list), 300, 10);
        Activity stat = Login.next(list, 5);
        assertEquals("1GRP2", ((StatActivity) stat).getGroupMnemonic());

        ViewGroup statDots = stat.findViewById(R.id.page_navigator_container);
        assertEquals(4, statDots.getChildCount());
        // Dot index 3 is the fourth page, expected to be 1GRP4.
        statDots.getChildAt(3).performClick();
        Activity space = Login.next(stat, 5);
        assertEquals("1GRP4", ((SpaceViewActivity) space).getGroupMnemonic());
    }
}
