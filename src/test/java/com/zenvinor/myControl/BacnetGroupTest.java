package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.DeviceStandIn;

/** BACnet groups (GRP) and views (VIEW) of the stand-in's BACnet device 1001, through the app. */
@RunWith(RobolectricTestRunner.class)
public class BacnetGroupTest {
    private DeviceStandIn device;

    @Before
    public void startDevice() throws Exception {
        device = Login.standIn();
    }

    @After
    public void stopDevice() {
        device.stop();
    }

    /** Title -> value text (with "*" when the row shows manual) of the point list's rows. */
    static Map<String, String> rows(Activity list) {
        ExpandableListView view = list.findViewById(R.id.point_list);
        ExpandablePointsListAdapter adapter = (ExpandablePointsListAdapter) view.getExpandableListAdapter();
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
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
        Screens.await(() -> "Medium".equals(rows(landing).get("Plant Mode"))
                && "Start*".equals(rows(landing).get("Pump Command")), 20);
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
}
