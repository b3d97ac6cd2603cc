package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Point list: the Timed choice of the auto/manual/timed editor, offered for a view member with a Timed Override. */
@RunWith(RobolectricTestRunner.class)
public class TimedOverrideTest extends WithStandIn {
    @Before
    public void touchMode() throws Exception {
        Login.touchMode();
    }

    @Test
    public void timedPicksAHoldTimeThatTheDeviceTakesAsManualWithItsOverride() throws Exception {
        Activity list = Login.land(device, "btimed", "btimed1");
        // The values of the group must have loaded before the editor means anything, so the test
        // first waits for Lab Setpoint to read 70.0; the 20 is the wait's limit for Screens.await.
        Screens.await(() -> "70.0".equals(BacnetGroupTest.rows(list).get("Lab Setpoint")), 20);
        ExpandableListView view = list.findViewById(R.id.point_list);
        view.expandGroup(0);
        Screens.idle();
        // With a null convertView the adapter builds a fresh child view, so the test holds its own
        // copy of row 0's editor.
        View editor = view.getExpandableListAdapter().getChildView(0, 0, true, null, view);
        EditText field = editor.findViewById(R.id.auto_man_timed_text);

        field.performClick();
        View timed = ShadowDialog.getLatestDialog().findViewById(R.id.timed_text);
        assertEquals(View.VISIBLE, timed.getVisibility());
        timed.performClick();
        AlertDialog hold = ShadowAlertDialog.getLatestAlertDialog();
        // From the view's default of 1:00 one hour up; minutes wrap from 0 to 59 and borrow an hour.
        hold.findViewById(R.id.hourPicker).findViewById(R.id.plus).performClick();
        hold.findViewById(R.id.minPicker).findViewById(R.id.minus).performClick();
        hold.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("1:59", field.getText().toString());
        editor.findViewById(R.id.btn_save).performClick();

        // The hold time 1:59 reaches the device in minutes: 1 × 60 + 59 = 119.
        Screens.await(() -> device.model().bacnet().override("AV30") == 119, 20);
        assertTrue(device.model().bacnet().manual("AV30"));
        Screens.await(() -> "70.0*".equals(BacnetGroupTest.rows(list).get("Lab Setpoint")), 20);

        // Opened again, the row reads the override back from the device as a timed one.
        view.expandGroup(0);
        Screens.idle();
        // Fetched again because the first editor was built before the save and still holds 1:59.
        editor = view.getExpandableListAdapter().getChildView(0, 0, true, null, view);
        assertEquals(list.getString(R.string.btn_timed_override),
                ((EditText) editor.findViewById(R.id.auto_man_timed_text)).getText().toString());
    }
}
