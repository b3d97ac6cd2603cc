/*
 * Checks that a logged-in group screen follows device over time, using real-time waits because the
 * app's timers run on the wall clock. One test changes a value on device, waits for the first row
 * to show it, then waits for keep-alives to reach device. The other counts the app's logged starts
 * of a repeating read over 25 s to bound how often the group is read. Touch mode is set before
 * each test through Login.touchMode.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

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
        // 72.5 is the first row before the change, so the change below is the only way it can read
        // 75.5.
        Screens.await(() -> "72.5".equals(shownStatus(list)), 20);

        device.model().setValue("1GRP1", "Zone Temp", 75.5f);
        Screens.await(() -> "75.5".equals(shownStatus(list)), 15); // the app's timers run in real time
        Screens.await(() -> device.keepAlives() > 0, 40);
        // Rechecked after the keep-alive wait, so a later refresh did not put the old value back.
        assertEquals("75.5", shownStatus(list));
    }

    @Test
    public void theGroupReloadedAfterTheLoginIsReadOnceEachInterval() throws Exception {
        ExpandableListView list = Login.land(device, "list", "list1").findViewById(R.id.point_list);
        Screens.await(() -> "72.5".equals(shownStatus(list)), 20);
        // The group loads again once both the job file and the device number are in; its refresh
        // then takes the place of the first one.
        Screens.await(() -> false, 5, true);

        // The log count keeps growing from the start of the test, so only the difference from here
        // on is checked.
        long before = groupReads();
        // 25 s of looper running with no condition, as the window the reads are counted in.
        Screens.await(() -> false, 25, true);
        // One refresh every 12 s reads the group three times in 25 s at most.
        assertTrue(groupReads() - before + " reads", groupReads() - before <= 3);
    }

    /** How many runs of a repeating RCP read (the group refresh) the app has started. */
    private static long groupReads() {
        // Counts every log line under the app's tag whose message starts with the task-execute
        // prefix, so any other run of that task type counts too.
        return ShadowLog.getLogsForTag("myControl App").stream()
                .filter(log -> log.msg.startsWith("TaskExecute:: sender:ReliableRequest")).count();
    }

    /** The status text of the first row on the screen. */
    private static String shownStatus(ExpandableListView list) {
        // Before layout there is no child 0; null then lets await keep polling rather than throw.
        View row = list.getChildAt(0);
        return row == null ? null : ((TextView) row.findViewById(R.id.status)).getText().toString();
    }
}
