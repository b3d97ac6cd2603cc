/*
 * Logs in as users whose home pages are BACnet groups or views of device 1001, then checks which
 * screen opens and what it shows. rows reads the point list through its adapter, and field reads a
 * named field of a template screen. Each test first waits with Screens.await until one or two
 * chosen values appear, then asserts the rest. The expected texts come from the model of the
 * device that WithStandIn provides.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.LinkedHashMap;
import java.util.Map;

/** BACnet groups (GRP) and views (VIEW) of the stand-in's BACnet device 1001, through the app. */
@RunWith(RobolectricTestRunner.class)
public class BacnetGroupTest extends WithStandIn {
    /** Title -> value text (with "*" when the row shows manual) of the point list's rows. */
    static Map<String, String> rows(Activity list) {
        // Rows are built through the adapter, not from the list's laid-out children, so every
        // group counts even if it is off screen.
        ExpandableListView view = list.findViewById(R.id.point_list);
        ExpandablePointsListAdapter adapter = (ExpandablePointsListAdapter) view.getExpandableListAdapter();
        // A LinkedHashMap keeps the adapter's row order, which the toString comparison in
        // listViewLandingOpensThePointList depends on.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // A null convertView asks the adapter for a new row view for each group, so no text is
            // carried over from a recycled row.
            android.view.View row = adapter.getGroupView(i, false, null, view);
            rows.put(((TextView) row.findViewById(R.id.title)).getText().toString(),
                    ((TextView) row.findViewById(R.id.status)).getText().toString()
                            + (((ExpandablePointsListAdapter.ListItem) adapter.getGroup(i)).bManual ? "*" : ""));
        }
        return rows;
    }

    @Test
    public void grpLandingShowsEachKindOfMemberWithItsStateTextAndManualFlag() throws Exception {
        Activity landing = Login.land(device, "bgrp", "bgrp1");

        assertTrue(landing instanceof PointListActivity);
        // The wait ends only when Plant Mode reads Medium and Pump Command shows Start with the
        // manual mark, for up to 20 seconds.
        Screens.await(() -> "Medium".equals(rows(landing).get("Plant Mode"))
                && "Start*".equals(rows(landing).get("Pump Command")), 20);
        // Map.equals compares entries only, so this insertion order documents the row order but is
        // not checked here.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("Supply Temp", "55.5");
        expected.put("Valve Output", "40");
        expected.put("Plant Setpoint", "68.0");
        expected.put("Filter Alarm", "Normal");
        expected.put("Pump Command", "Start*");
        expected.put("Plant Enable", "Enabled");
        expected.put("Boiler Stage", "Low");
        expected.put("Damper Mode", "Close");
        expected.put("Plant Mode", "Medium");
        assertEquals(expected, rows(landing));
    }

    private static String field(Activity screen, String field) {
        // Returns null while the screen has no value for the field, which lets the await
        // conditions compare against a string directly.
        com.zenvinor.common.rcp.group.GroupElement ge = ((TemplateActivityEx) screen).getFieldValue(field);
        return ge == null ? null : ge.GetDisplayValue();
    }

    @Test
    public void statViewLandingOpensTheThermostatWithMembersInOrder() throws Exception {
        Activity stat = Login.land(device, "bstat", "bstat1");
        assertTrue(stat instanceof StatActivity);
        // Only ctrl_fan is waited for; the other fields are asserted right after, without waiting.
        Screens.await(() -> "Auto".equals(field(stat, "ctrl_fan")), 20);
        assertEquals("71.0", field(stat, "stat_temp"));
        assertEquals("69.0", field(stat, "stat_setpoint"));
        assertEquals("Heat", field(stat, "stat_system"));
        assertEquals("Occupied", field(stat, "ctrl_occ"));
        assertEquals("Office View", ((TemplateActivityEx) stat).getGroupName());
    }

    @Test
    public void spaceViewLandingOpensTheSpaceScreen() throws Exception {
        Activity space = Login.land(device, "bspace", "bspace1");
        assertTrue(space instanceof SpaceViewActivity);
        Screens.await(() -> "70.5".equals(field(space, "space_temp")), 20);
        assertEquals("540", field(space, "carbon_dioxide"));
    }

    @Test
    public void listViewLandingOpensThePointList() throws Exception {
        Activity list = Login.land(device, "blist", "blist1");
        assertTrue(list instanceof PointListActivity);
        Screens.await(() -> rows(list).size() == 4, 20);
        // Comparing toString checks the row order as well as the contents, unlike the map
        // comparison in the group test.
        assertEquals("{Supply Temp=55.5, Plant Setpoint=68.0, Pump Command=Start*, Plant Mode=Medium}",
                rows(list).toString());
    }

    @Test
    public void mpstatLandsOnTheDevicesFirstViewWithAPageForEachView() throws Exception {
        Activity first = Login.land(device, "bmp", "bmp1");

        assertTrue(first instanceof StatActivity);
        // Four templates means every view of the device has been added, and their positions follow
        // the device's view numbering.
        Screens.await(() -> myControlApp.instance.appTemplates.GetCount() == 4, 20);
        assertEquals("1001VIEW1", myControlApp.instance.appTemplates.GroupMnemonicByPosition(0));
        assertEquals("1001VIEW3", myControlApp.instance.appTemplates.GroupMnemonicByPosition(2));
        // The first view is probed once: probed again, its template is made anew and stands empty
        // under the open screen until the next refresh.
        assertEquals(1, ShadowLog.getLogsForTag("myControl App").stream()
                .filter(log -> log.msg.startsWith("AppTemplates::Add(1001VIEW1,")).count());
        // Waiting last for stat_temp shows that the first screen still receives its values after
        // the other views were added.
        Screens.await(() -> "71.0".equals(field(first, "stat_temp")), 20);
    }

    @Test
    public void aBacnetGroupTheDeviceLacksEndsTheLoginAsAnInvalidHomePage() throws Exception {
        // connect returns as soon as Login is pressed, so the outcome is read from the Activity
        // the login screen starts next.
        LoginActivity login = Login.connect(device.baseUrl(), "bnone", "bnone1");

        Activity again = Login.next(login, 20);
        // A failed home page starts a new login screen instead of a group screen, and the reason
        // text travels in the intent's message extra.
        assertTrue(again instanceof LoginActivity);
        assertEquals("The home page of user bnone cannot be shown in this app.",
                again.getIntent().getStringExtra("message"));
    }

    @Test
    public void aSpaceViewLightsKnobStandsAtTheMarkNearestItsValue() throws Exception {
        SpaceViewActivity space = SpaceViewTest.land(device, "bspace", "bspace1");
        // Page 2 of the space screen opens the light_mode control, and the x position of its
        // slider knob is what gets checked.
        View knob = SpaceViewTest.open(space, 2, "light_mode").findViewById(R.id.slider_knob);
        // Studio Lights 18 in 5..95: the marks are 5, 10, 20 ... 90, 95.
        LightsCenter lights = (LightsCenter) SpaceViewTest.centre(space);
        // 18 lies 2 from mark 20 and 8 from mark 10, so the knob's x is expected to be the
        // position stateValues gives for 20.
        assertEquals(lights.stateValues.get(20), ((AbsoluteLayout.LayoutParams) knob.getLayoutParams()).x);
    }
}
