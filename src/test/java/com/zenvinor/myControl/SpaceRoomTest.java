/*
 * Drives the room user's space view and checks that each centre's control writes its point on the
 * device model and shows the new value. Every test starts from landInRoom, which logs in and waits
 * for the first centre. The helpers land, open and text are shared with SpaceViewTest, and
 * awaitValue polls device.model() for group G. A test must open its centre by wheel index and
 * field key before looking up views, since the views it finds belong to that centre.
 */
package com.zenvinor.myControl;

import static com.zenvinor.myControl.SpaceViewTest.land;
import static com.zenvinor.myControl.SpaceViewTest.open;
import static com.zenvinor.myControl.SpaceViewTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The space view of 1GRP16 (stand-in), whose wheel holds, in this order: the temperature with its
 * one setpoint, occupancy, humidity, CO2.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class SpaceRoomTest extends WithStandIn {
    /**
     * Group whose points awaitValue reads; every point name in these tests belongs to it.
     */
    private static final String G = "1GRP16";
    private SpaceViewActivity space;

    @Before
    public void landInRoom() throws Exception {
        space = land(device, "room", "room1");
    }

    /**
     * Compares with ==, so the expected value must be the exact float the write produces, such as
     * 70.5f.
     */
    private void awaitValue(String point, float value) {
        Screens.await(() -> device.model().value(G, point) == value, 20);
    }

    @Test
    public void aRaisedTemperatureSetpointIsWrittenAndShown() {
        View centre = open(space, 0, "space_temp");
        centre.findViewById(R.id.setpoint_up_bttn).performClick();  // the first tap shows the setpoint
        centre.findViewById(R.id.setpoint_up_bttn).performClick();
        awaitValue("Lab Setpoint", 70.5f);
        // The whole and decimal parts sit in separate text views, so they are joined before
        // comparing.
        assertEquals("70.5", text(centre, R.id.setpoint_tv) + text(centre, R.id.setpoint_decimal_tv));
    }

    @Test
    public void aLoweredHumiditySetpointIsWrittenAndShown() {
        View centre = open(space, 2, "humidity");
        centre.findViewById(R.id.setpoint_down_bttn).performClick();
        centre.findViewById(R.id.setpoint_down_bttn).performClick();
        awaitValue("Lab Humidity Setpoint", 44);
        assertEquals("44", text(centre, R.id.setpoint_tv));
    }

    @Test
    public void aCo2SetpointLoweredBelowAThousandIsWrittenWithItsUnitBesideIt() {
        View centre = open(space, 3, "carbon_dioxide");
        centre.findViewById(R.id.setpoint_down_bttn).performClick();
        centre.findViewById(R.id.setpoint_down_bttn).performClick();
        awaitValue("Lab CO2 Setpoint", 999);
        assertEquals("999", text(centre, R.id.setpoint_tv));
        // The unit beside the number and the unit below it are exclusive; this checks the layout
        // chosen for a three-digit value.
        assertEquals(View.VISIBLE, centre.findViewById(R.id.setpoint_unit_tv).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.space_spt_unit_below).getVisibility());
    }

    @Test
    public void tappingTheOccupancyButtonWritesOccupiedAndShowsIt() {
        View button = open(space, 1, "occupied_mode").findViewById(R.id.space_occupancy_button);
        // The button is tapped through raw down and up events at its centre rather than through
        // performClick.
        SpaceViewTest.touch(button, MotionEvent.ACTION_DOWN, button.getWidth() / 2f, button.getHeight() / 2f);
        SpaceViewTest.touch(button, MotionEvent.ACTION_UP, button.getWidth() / 2f, button.getHeight() / 2f);
        awaitValue("Lab Occupancy", 35);                            // Unoccupied/Occupied: 34/35
        // The button's tag records the drawable it shows, which is how the test reads its state.
        assertEquals(R.drawable.space_occ_in, button.getTag());
    }

    @Test
    public void theLastCentreChosenReopensWithTheScreen() throws Exception {
        open(space, 3, "carbon_dioxide");
        Instrumentation system = InstrumentationRegistry.getInstrumentation();   // the user leaves the screen
        // Pause, stop and destroy run in the platform's order, so whatever the activity keeps on
        // leaving is kept as it would be on a device.
        system.callActivityOnPause(space);
        system.callActivityOnStop(space);
        system.callActivityOnDestroy(space);
        // A new activity started from the same intent must reopen on the CO2 centre, index 3,
        // which was chosen before leaving.
        space = (SpaceViewActivity) Screens.start(space.getIntent());
        Screens.await(() -> SpaceViewTest.centre(space) != null
                && SpaceViewTest.centre(space) instanceof CarbonDioxideCenter, 20);
    }
}
