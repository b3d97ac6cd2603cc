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

import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private DeviceStandIn device;

    @Before
    public void startDevice() throws Exception {
        device = Login.standIn();
    }

    @After
    public void stopDevice() {
        device.stop();
    }

    @Test
    public void connectLandsOnThePointListWithTheDevicesPoints() throws Exception {
        Activity landing = Login.land(device, "list", "list1");

        assertTrue(landing instanceof PointListActivity);
        ExpandableListView list = landing.findViewById(R.id.point_list);
        Screens.await(() -> list.getExpandableListAdapter().getGroupCount() > 0, 20);
        android.view.View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("Zone Temp", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("72.5", ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals(1, device.logins().size());
    }
}
