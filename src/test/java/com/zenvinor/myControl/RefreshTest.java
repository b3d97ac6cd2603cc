package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the open screen follows the device every 12 s, and keep-alives hold the session. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest extends WithStandIn {
    @Before
    public void touchMode() throws Exception {
        Login.touchMode();
    }

    @Test
    public void aChangedValueShowsAtTheNextRefreshAndKeepAlivesReachTheDevice() throws Exception {
        ExpandableListView list = Login.land(device, "list", "list1").findViewById(R.id.point_list);
        Screens.await(() -> "72.5".equals(shownStatus(list)), 20);

        device.model().setValue("1GRP1", "Zone Temp", 75.5f);
        Screens.await(() -> "75.5".equals(shownStatus(list)), 15); // the app's timers run in real time
        Screens.await(() -> device.keepAlives() > 0, 40);
        assertEquals("75.5", shownStatus(list));
    }

    /** The status text of the first row on the screen. */
    private static String shownStatus(ExpandableListView list) {
        View row = list.getChildAt(0);
        return row == null ? null : ((TextView) row.findViewById(R.id.status)).getText().toString();
    }
}
