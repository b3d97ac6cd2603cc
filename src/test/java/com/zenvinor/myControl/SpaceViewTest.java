/*
 * Tests the space view of group G and holds the helpers the other space tests share. land logs in
 * and waits for the first centre, open taps a wheel button and waits for that centre, touch sends
 * raw motion events, text reads a text view, and degrees reads a view's final rotation. Every
 * helper finds the current centre through centre, the fragment in center_view_holder. The tests
 * drive controls by clicks or gestures, then poll the device model for the written point and check
 * what the centre shows.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.DeviceStandIn;

/**
 * The space view of 1GRP4 (stand-in), whose wheel holds, in this order: heating and cooling
 * setpoints, heat/cool mode, lights, fan, blinds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class SpaceViewTest extends WithStandIn {
    /**
     * Group of the points that awaitValue and the setValue calls use.
     */
    private static final String G = "1GRP4";
    private SpaceViewActivity space;

    @Before
    public void landOnSpace() throws Exception {
        space = land(device, "space", "space1");
    }

    /** Logs in and waits for the first centre, which opens by itself once the points are placed. */
    static SpaceViewActivity land(DeviceStandIn device, String user, String password) throws Exception {
        // Login.land returns whatever activity the login leads to; the cast assumes this user
        // lands on the space view.
        SpaceViewActivity space = (SpaceViewActivity) Login.land(device, user, password);
        // A centre that is not yet laid out has zero size, so the gestures the tests send would
        // miss it.
        Screens.await(() -> centre(space) != null && centre(space).getView().isLaidOut(), 20);
        return space;
    }

    /**
     * Returns the fragment only once it has a view, so callers can use getView() without a null
     * check; null covers both no fragment and a fragment whose view is not yet created.
     */
    static Fragment centre(SpaceViewActivity space) {
        Fragment f = space.getSupportFragmentManager().findFragmentById(R.id.center_view_holder);
        return f == null || f.getView() == null ? null : f;
    }

    /** Taps the wheel's point and waits until its centre (by its field key) is laid out. */
    static View open(SpaceViewActivity space, int point, String field) {
        ((ViewGroup) space.findViewById(R.id.points)).getChildAt(point).performClick();
        // Matching the field key keeps the wait from ending on the previous centre, which is still
        // in the holder right after the click.
        Screens.await(() -> centre(space) != null
                && field.equals(centre(space).getArguments().getString(ControlsFragment.FIELD_KEY))
                && centre(space).getView().isLaidOut(), 10);
        // Lets further posted work run so the centre has settled before callers touch it.
        Screens.idleFor(500);
        return centre(space).getView();
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        // Dispatching straight to the view means x and y are read in the view's own coordinates;
        // the event is recycled once the view has handled it.
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    void awaitValue(String point, float value) {
        Screens.await(() -> device.model().value(G, point) == value, 20);
    }

    @Test
    public void landingShowsTheWheelWithAButtonPerPointTheAmbientTextsAndTheFirstCentre() throws Exception {
        ViewGroup points = space.findViewById(R.id.points);
        // Each button is shown by its fade-in, which stays on it (fill after): a view with an
        // animation is drawn and touched whatever its visibility.
        Screens.await(() -> points.getChildCount() == 6 && points.getChildAt(5).getAnimation() != null, 10);
        for (int i = 0; i < 6; i++)
            assertTrue(points.getChildAt(i).getAnimation().getFillAfter());
        // The first wheel button is selected because the first centre opens by itself on landing.
        assertTrue(points.getChildAt(0).isSelected());
        assertEquals("45.3°F", text(space.findViewById(R.id.space_ambient_layout), R.id.space_ambient_left));
        assertEquals("70", text(centre(space).getView(), R.id.display_tv));   // Studio Temp 70.5
        Screens.snapshot(space, "space-view");
    }

    @Test
    public void heatAndCoolSetpointsAreWrittenToTheirOwnPoints() throws Exception {
        View heat = open(space, 0, "space_sp_heating");
        heat.findViewById(R.id.setpoint_up_bttn).performClick();   // the first tap shows the setpoint
        heat.findViewById(R.id.setpoint_up_bttn).performClick();
        View cool = open(space, 1, "space_sp_cooling");            // leaving a centre writes its edit
        awaitValue("Studio Heat Setpoint", 69.5f);
        cool.findViewById(R.id.setpoint_down_bttn).performClick();
        cool.findViewById(R.id.setpoint_down_bttn).performClick();
        awaitValue("Studio Cool Setpoint", 74.5f);                 // written once the setpoint fades
        assertEquals("74.5", text(cool, R.id.setpoint_tv) + text(cool, R.id.setpoint_decimal_tv));
    }

    @Test
    public void heatOnTheTriStateCentreIsWrittenAndShown() throws Exception {
        View centre = open(space, 2, "space_sp_tristate");
        centre.findViewById(R.id.space_state_heat).performClick();
        awaitValue("Studio Heat/Cool", 1);                          // Cool/Heat/Auto
        assertEquals(R.drawable.ic_heating_active, centre.findViewById(R.id.space_state_heat).getTag());
    }

    @Test
    public void aFanSpeedIsWrittenAndTheKnobTurnsToIt() throws Exception {
        View centre = open(space, 4, "fan_mode");
        View high = centre.findViewById(R.id.fan_high);
        // The fan speeds appear after the centre opens, so the test waits until High is visible
        // before clicking it.
        Screens.await(() -> high.getVisibility() == View.VISIBLE, 10);
        high.performClick();
        awaitValue("Studio Fan Mode", 2);                           // Off/Low/High/Auto
        // High must leave the knob at 180 degrees, read from the end of its rotation, within one
        // degree.
        assertEquals(180, degrees(centre.findViewById(R.id.fan_knob_control)), 1);
    }

    @Test
    public void draggingTheLightsKnobToTheLeftWritesZeroAndShowsIt() throws Exception {
        View centre = open(space, 3, "light_mode");
        ImageView knob = centre.findViewById(R.id.slider_knob);
        float x = knob.getX();
        // Moving 2000 px left takes the finger far past the left end of the track, where the test
        // expects 0 to be written.
        touch(knob, MotionEvent.ACTION_DOWN, x, 0);
        touch(knob, MotionEvent.ACTION_MOVE, x - 2000, 0);
        touch(knob, MotionEvent.ACTION_UP, x - 2000, 0);
        awaitValue("Studio Lights", 0);
        assertEquals("0", text(centre, R.id.light_percent));
    }

    @Test
    public void slidingTheBlindsToTheTopWritesFullyUpAndShowsIt() throws Exception {
        View centre = open(space, 5, "blinds_mode");
        View area = centre.findViewById(R.id.touch_area);
        // Starting halfway down the touch area and moving to its top drags the blinds fully up,
        // which is written as 100.
        touch(area, MotionEvent.ACTION_DOWN, 5, area.getHeight() / 2f);
        touch(area, MotionEvent.ACTION_MOVE, 5, 0);
        touch(area, MotionEvent.ACTION_UP, 5, 0);
        awaitValue("Studio Blinds", 100);
        ImageView blinds = centre.findViewById(R.id.blinds_image);
        // The drawable is compared by the resource it was created from, read through Robolectric's
        // shadow.
        assertEquals(R.drawable.blinds_up, shadowOf(blinds.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCancelledDragOrATapOfTheFanKnobChangesNothingAndLaterValuesStillTurnIt() throws Exception {
        View knob = open(space, 4, "fan_mode").findViewById(R.id.fan_knob_control);
        int[] at = new int[2];
        knob.getLocationInWindow(at);
        // Window coordinates of the knob's centre; the same x and y serve every event of the
        // gesture.
        float x = at[0] + knob.getWidth() / 2f, y = at[1] + knob.getHeight() / 2f;
        touch(knob, MotionEvent.ACTION_DOWN, x, y);
        touch(knob, MotionEvent.ACTION_MOVE, x - 100, y);          // towards Off, at the left
        touch(knob, MotionEvent.ACTION_CANCEL, x - 100, y);        // a parent took the gesture
        device.model().setValue(G, "Studio Fan Mode", 2);          // High, at the next refresh
        // After the cancelled drag the knob must still follow the model: High turns it to 180.
        Screens.await(() -> Math.abs(degrees(knob) - 180) < 1, 20);
        touch(knob, MotionEvent.ACTION_DOWN, x, y);
        touch(knob, MotionEvent.ACTION_UP, x, y);
        assertEquals(180, degrees(knob), 1);
    }

    @Test
    public void aCancelledDragOfTheLightsKnobShowsTheValueAgainAndLaterValuesStillMoveIt() throws Exception {
        View centre = open(space, 3, "light_mode");
        ImageView knob = centre.findViewById(R.id.slider_knob);
        float x = knob.getX();
        touch(knob, MotionEvent.ACTION_DOWN, x, 0);
        touch(knob, MotionEvent.ACTION_MOVE, x - 2000, 0);
        touch(knob, MotionEvent.ACTION_CANCEL, x - 2000, 0);
        // After the cancel, the percent text shows the model's value, 80, not the position the
        // finger was dragged to.
        assertEquals("80", text(centre, R.id.light_percent));
        device.model().setValue(G, "Studio Lights", 30);
        Screens.await(() -> "30".equals(text(centre, R.id.light_percent)), 20);
    }

    /** The angle the view's finished rotation leaves it at. */
    static double degrees(View v) {
        // The animation is set to start at 0 and its transformation is taken at 60,000 ms, well
        // past its end, so the matrix holds the finished rotation.
        Transformation t = new Transformation();
        v.getAnimation().setStartTime(0);
        v.getAnimation().getTransformation(60_000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // A rotation matrix has MSCALE_X = cos θ and MSKEW_Y = sin θ, so atan2 gives θ; adding 360
        // and taking % 360 maps it into 0–360, e.g. -90 becomes 270 and 180 stays 180.
        return (Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])) + 360) % 360;
    }
}
