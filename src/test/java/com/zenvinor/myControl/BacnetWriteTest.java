/*
 * Drives writes from the UI and checks both sides: the row text on screen and the state held in
 * the device's BACnet model. edit opens a point-list row's editor and makes the same clicks a user
 * does. The hold-time test uses the stat screen's bar and its picker dialog. Each step waits for
 * the screen to show the new state before it reads the model.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenvinor.myControl.android.NumberPickerEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.BacnetModel;

/** Writes to BACnet members (WritePropertyMultiple) from the point list and the hold time bar. */
@RunWith(RobolectricTestRunner.class)
public class BacnetWriteTest extends WithStandIn {
    /**
     * The device's BACnet model, read after each write to see what reached the device.
     */
    private BacnetModel bacnet;

    @Before
    public void readBacnet() throws Exception {
        // Taken before each test, so every test reads the model of its own device.
        bacnet = device.model().bacnet();
    }

    /** Opens the row's editor, picks Auto or Manual, types the value (analog) and saves. */
    private static void edit(Activity list, String title, int autoOrManual, String value) {
        ExpandableListView view = list.findViewById(R.id.point_list);
        // The row index is found by title, in the adapter's group order, which is the order rows
        // returns.
        int row = new ArrayList<>(BacnetGroupTest.rows(list).keySet()).indexOf(title);
        view.expandGroup(row);
        // Lets the expansion settle on the looper before the editor row is built.
        Screens.idle();
        // Child 0 of the expanded row is its editor, built here through the adapter so that the
        // clicks below act on it.
        View editor = view.getExpandableListAdapter().getChildView(row, 0, true, null, view);
        editor.findViewById(R.id.auto_man_timed_text).performClick();
        // The Auto/Manual text opens a dialog, and autoOrManual is the id of the option clicked in
        // it: R.id.auto_text or R.id.manual_text.
        ShadowDialog.getLatestDialog().findViewById(autoOrManual).performClick();
        // A null value leaves the input untouched. This is how an Auto write, or a Manual write
        // with no typed value, is made.
        if (value != null)
            ((EditText) editor.findViewById(R.id.edit_value_input)).setText(value);
        editor.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void valueAtManualPriorityThenBackToAutoAndAnInputOutOfService() throws Exception {
        Activity list = Login.land(device, "bgrp", "bgrp1");
        Screens.await(() -> "68.0".equals(BacnetGroupTest.rows(list).get("Plant Setpoint")), 20);

        edit(list, "Plant Setpoint", R.id.manual_text, "72.0");
        Screens.await(() -> "72.0*".equals(BacnetGroupTest.rows(list).get("Plant Setpoint")), 20);
        // 72 is written at manual priority, so the model reports both the new value and the manual
        // flag.
        assertEquals(72f, bacnet.value("AV1"), 0f);
        assertTrue(bacnet.manual("AV1"));

        edit(list, "Plant Setpoint", R.id.auto_text, null);
        Screens.await(() -> "72.0".equals(BacnetGroupTest.rows(list).get("Plant Setpoint")), 20);
        assertFalse(bacnet.manual("AV1"));
        // Returning to Auto clears the manual flag but leaves the present value at 72.
        assertEquals(72f, bacnet.value("AV1"), 0f);

        // An analog input has no priority array, so Manual on Supply Temp puts it out of service
        // rather than writing a value.
        edit(list, "Supply Temp", R.id.manual_text, null);
        Screens.await(() -> "55.5*".equals(BacnetGroupTest.rows(list).get("Supply Temp")), 20);
        assertTrue(bacnet.outOfService("AI1"));
    }

    @Test
    public void holdTimeBarSetsTheOverrideOfEachHeldPointOrSetsThemAllToAuto() throws Exception {
        Activity stat = Login.land(device, "bstat", "bstat1");
        View bar = stat.findViewById(R.id.stav_hold_time_controls);
        TextView remaining = bar.findViewById(R.id.hold_time_display);
        // Held: the heat setpoint (90 min) and the occupancy (45 min); the bar shows the longest.
        Screens.await(() -> bar.getVisibility() == View.VISIBLE && "1:30".equals(remaining.getText().toString()), 20);

        bar.findViewById(R.id.hold_time_button).performClick();
        // Each field update sets the open dialog's pickers back to the held time, and the OK click
        // is handled on the looper: updates already waiting there run first, so not after the pick.
        Screens.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPickerEx) dialog.findViewById(R.id.hourPicker)).setValue(2);
        ((NumberPickerEx) dialog.findViewById(R.id.minPicker)).setValue(15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 2 h 15 min is 135 minutes, and both held points are expected to get exactly that.
        Screens.await(() -> bacnet.override("AV13") == 135 && bacnet.override("BV11") == 135, 20);
        assertEquals(0, bacnet.override("AV14"));         // not held: left alone
        // The bar's remaining time is expected to restart from the picked 2:15.
        Screens.await(() -> "2:15".equals(remaining.getText().toString()), 20);

        bar.findViewById(R.id.hold_time_button).performClick();
        // The negative button sets every held point back to Auto. After that no point is held and
        // the bar is hidden.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.await(() -> !bacnet.manual("AV13") && !bacnet.manual("BV11"), 20);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
