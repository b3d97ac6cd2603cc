/*
 * Checks the thermostat screen for each kind of user. land logs a user in with the user's name
 * plus 1 as password, and shown waits until the setpoint fragment displays a reading. The tests
 * then press controls, poll the device model for the written value, and compare screen texts and
 * the drawable tags of controls. stepSetpoint presses twice because the first press only reveals
 * the setpoint. Snapshots follow Screens.idleFor so the picture shows the settled screen.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The thermostat screen (StatActivity and its setpoint fragments) against the device stand-in:
 * stat lands on STAV-V01 (1GRP2; its next page 1GRP3), single on STAV-V02 with one setpoint
 * (1GRP25), dual on STAV-V02 with heat and cool setpoints (1GRP3), statview on 1GRP2 without
 * change rights. PNGs of each kind go to target/stat-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class StatScreenTest extends WithStandIn {
    @Test
    public void version001ShowsV01AndTheUpButtonWritesTheSetpoint() throws Exception {
        StatActivity stat = land("stat");
        // The controls class follows the device's version, V01 for this user.
        assertEquals(StatViewControlsV01.class, stat.setpointControls.getClass());
        // The reading is split over a number view and a unit view, joined here.
        assertEquals("71.0°F", text(stat, R.id.display_tv) + text(stat, R.id.display_unit_tv));
        assertEquals("45.3°F 41%RH 620ppm", text(stat, R.id.stav_ambient_left) + " "
                + text(stat, R.id.stav_ambient_mid) + " " + text(stat, R.id.stav_ambient_right));
        assertEquals("55.2°F 30%", text(stat, R.id.stav_status_left) + " " + text(stat, R.id.stav_status_right));
        assertEquals(View.VISIBLE, stat.findViewById(R.id.status_fan).getVisibility());
        Screens.snapshot(stat, "stat-v01");

        stepSetpoint(stat, R.id.setpoint_up_bttn);
        // Lets the shown change settle before the picture is taken.
        Screens.idleFor(300);
        Screens.snapshot(stat, "stat-v01-setpoint");
        // 70 plus one half-degree step gives 70.5; the write reaches the model later, so it is
        // polled.
        Screens.await(() -> device.model().value("1GRP2", "Office Setpoint") == 70.5f, 20);
        assertEquals("70.5°F", text(stat, R.id.setpoint_tv) + text(stat, R.id.setpoint_unit_tv));
    }

    @Test
    public void version002ShowsV02AndTheDownButtonWritesTheSetpoint() throws Exception {
        StatActivity stat = land("single");
        assertEquals(StatViewControlsV02.class, stat.setpointControls.getClass());
        assertEquals("71.0°F", text(stat, R.id.display_tv) + text(stat, R.id.display_decimal_tv)
                + text(stat, R.id.display_unit_tv));
        Screens.snapshot(stat, "stat-v02");

        stepSetpoint(stat, R.id.setpoint_down_bttn);
        Screens.idleFor(300);
        Screens.snapshot(stat, "stat-v02-setpoint");
        // Polled on 1GRP25, the group of the single user.
        Screens.await(() -> device.model().value("1GRP25", "Office Setpoint") == 69.5f, 20);
        assertEquals("69.5°F", setpoint(stat));
    }

    @Test
    public void switchingToHeatAndCoolSetpointsShowsV02DualAndEachButtonPairWritesItsOwn() throws Exception {
        StatActivity first = land("stat");
        ViewGroup pages = first.findViewById(R.id.page_navigator_container);
        // The page navigator fills in after landing; child 1 is the second page, 1GRP3.
        Screens.await(() -> pages.getChildCount() > 1, 20);
        pages.getChildAt(1).performClick();
        // Login.next waits for the activity the click opens, which must again be a thermostat.
        StatActivity stat = shown(Login.next(first, 20));
        assertEquals("Conference Thermostat", text(stat, R.id.stav_location));
        assertEquals(StatViewControlsV02Dual.class, stat.setpointControls.getClass());
        assertEquals("72.0°F", text(stat, R.id.display_tv) + text(stat, R.id.display_decimal_tv)
                + text(stat, R.id.display_unit_tv));
        Screens.snapshot(stat, "stat-dual");

        stepSetpoint(stat, R.id.setpoint_up_bttn);
        // The shown heat setpoint changes at once, before any write.
        assertEquals("68.5°F", setpoint(stat));
        // Turning to the cool side writes the heat edit at once.
        stepSetpoint(stat, R.id.setpoint_cool_down);
        // No wait here: the heat value must already be on the model once the cool press returns.
        assertEquals(68.5f, device.model().value("1GRP3", "Conference Heat Setpoint"), 0f);
        Screens.idleFor(300);
        Screens.snapshot(stat, "stat-dual-cool-setpoint");
        Screens.await(() -> device.model().value("1GRP3", "Conference Cool Setpoint") == 73.5f, 20);
        assertEquals("73.5°F", setpoint(stat));
    }

    @Test
    public void theFanFlyoutOffersTheModesAndWritesThePickedOne() throws Exception {
        StatActivity stat = land("stat");
        stat.findViewById(R.id.stav_ctrl_fan).performClick();
        View flyout = stat.findViewById(R.id.stav_control_container);
        assertEquals(View.VISIBLE, flyout.getVisibility());
        // Off, Low, High and Auto (units 70), the current one (Auto) pressed.
        assertEquals(View.VISIBLE, stat.findViewById(R.id.stav_flyout_4).getVisibility());
        assertEquals(View.GONE, stat.findViewById(R.id.stav_flyout_5).getVisibility());
        assertTrue(stat.findViewById(R.id.stav_flyout_4).isPressed());
        Screens.idle();
        Screens.snapshot(stat, "stat-v01-fan-flyout");

        // Entry 2 is Low, which the model holds as 1: the model counts states from 0 while the
        // flyout entries count from 1.
        stat.findViewById(R.id.stav_flyout_2).performClick();
        Screens.await(() -> device.model().value("1GRP2", "Office Fan Mode") == 1f, 20);
        // Picking a mode closes the flyout.
        assertEquals(View.INVISIBLE, flyout.getVisibility());
        assertEquals(R.drawable.blink_fan_low, stat.findViewById(R.id.stav_ctrl_fan).getTag());
    }

    @Test
    public void theSystemFlyoutWritesThePickedMode() throws Exception {
        StatActivity stat = land("dual");
        stat.findViewById(R.id.stav_ctrl_sys).performClick();
        // Cool, Heat, Auto and Off (units 69): Heat is the second.
        stat.findViewById(R.id.stav_flyout_2).performClick();
        // Heat, entry 2, is also written as 1.
        Screens.await(() -> device.model().value("1GRP3", "Conference System Mode") == 1f, 20);
        assertEquals(R.drawable.ic_heat_cont, stat.findViewById(R.id.stav_ctrl_sys).getTag());
    }

    @Test
    public void theOccupancyButtonTogglesAndWrites() throws Exception {
        StatActivity stat = land("single");
        stat.findViewById(R.id.stav_ctrl_occ).performClick();
        // 34 is the Unoccupied text of the Unoccupied/Occupied pair.
        Screens.await(() -> device.model().value("1GRP25", "Office Occupancy") == 34f, 20);
        assertEquals(R.drawable.ic_unoccupied_cont, stat.findViewById(R.id.stav_ctrl_occ).getTag());
    }

    @Test
    public void withoutChangeRightsTheControlsSaySoAndWriteNothing() throws Exception {
        StatActivity stat = land("statview");
        // Without rights, the press raises the no-permissions dialog instead of changing the
        // setpoint.
        stepSetpoint(stat, R.id.setpoint_up_bttn);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(stat.getString(R.string.err_no_permissions), shadowOf(message).getMessage().toString());
        message.dismiss();
        // Opening a flyout is refused too: the flyout stays invisible and a message shows again.
        stat.findViewById(R.id.stav_ctrl_fan).performClick();
        assertEquals(View.INVISIBLE, stat.findViewById(R.id.stav_control_container).getVisibility());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Waits for the controls to return to IDLE and drains the main looper, so any write in
        // flight would have reached the model before the checks.
        Screens.await(() -> stat.setpointControls.isInState(SetpointControls.States.IDLE), 20);
        Screens.idle();
        assertEquals(70f, device.model().value("1GRP2", "Office Setpoint"), 0f);
        // No audit entry means nothing was written at all, not just the setpoint.
        assertEquals(0, device.audits().size());
    }

    @Test
    public void aReadingJustBelowAWholeNumberOrJustBelowZeroShowsRoundedWithItsSign() throws Exception {
        StatActivity stat = land("single");
        // 21.97 must round as a whole to 22.0, not keep the 21 and round only the decimals.
        stat.setpointControls.setDisplayTextView(21.97f);          // a reading with two decimals
        assertEquals("22.0", text(stat, R.id.display_tv) + text(stat, R.id.display_decimal_tv));
        // A model value of -0.3 must keep its sign on screen even though its whole part is 0.
        device.model().setValue("1GRP25", "Office Temp", -0.3f);
        Screens.await(() -> "-0.3".equals(text(stat, R.id.display_tv) + text(stat, R.id.display_decimal_tv)), 20);
    }

    private StatActivity land(String user) throws Exception {
        // Each user's password is its name followed by 1, e.g. stat1.
        return shown(Login.land(device, user, user + "1"));
    }

    /** The thermostat once its setpoint fragment shows the room temperature. */
    private static StatActivity shown(Activity activity) {
        // The assert gives a readable failure before the cast below.
        assertTrue(activity instanceof StatActivity);
        StatActivity stat = (StatActivity) activity;
        Screens.await(() -> stat.setpointControls != null && stat.setpointControls.getView() != null
                && !"--".equals(text(stat, R.id.display_tv)), 20);
        // Waits out one more unit of settle time; the true flag keeps the never-true condition
        // from failing.
        Screens.await(() -> false, 1, true);
        return stat;
    }

    /** The first press shows the setpoint, the second steps it; the write follows the fade cycles. */
    private static void stepSetpoint(Activity a, int button) {
        a.findViewById(button).performClick();
        // The pause lets the first press finish showing the setpoint, so the second press meets a
        // shown setpoint and steps it.
        Screens.idleFor(600);
        a.findViewById(button).performClick();
    }

    private static String setpoint(Activity a) {
        // Whole, decimal and unit views joined, e.g. 69.5°F.
        return text(a, R.id.setpoint_tv) + text(a, R.id.setpoint_decimal_tv) + text(a, R.id.setpoint_unit_tv);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
