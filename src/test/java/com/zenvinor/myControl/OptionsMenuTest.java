/*
 * Checks the options menu panel on the login screen and on a group screen by opening it, reading
 * which of four items show as a string of 0s and 1s, then clicking items and checking what they
 * did. On the login screen, opened through onOptionsItemSelected, only settings and help show, and
 * help opens an alert with the name, version and login info text. On a group screen reached by
 * logging in against device and opened with the Menu key, all four show. There, help starts a view
 * intent for a help page, and the cf item stores Celsius and rebinds the rows.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The options menu on the login screen and on a group screen, and what each item does. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest extends WithStandIn {
    /**
     * Builds one character per id in the order given: "1" for VISIBLE, "0" for INVISIBLE or GONE
     * alike. With ITEMS, "1010" means settings and help show while logout and cf do not.
     */
    static String shown(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids)
            s.append(a.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0");
        return s.toString();
    }

    /**
     * The order fixes what each position of a shown() string means: settings first, then logout,
     * help and cf.
     */
    static final int[] ITEMS = {R.id.om_item_settings, R.id.om_item_logout, R.id.om_item_help, R.id.om_item_cf};

    @Test
    public void loginMenuHasSettingsAndInfoAndInfoTellsTheVersion() throws Exception {
        Activity login = Screens.startLauncher();
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        // Lets the panel's show run on the main looper before its visibility is read.
        Screens.idle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.options_menu).getVisibility());
        assertEquals("1010", shown(login, ITEMS));

        login.findViewById(R.id.om_item_help).performClick();
        Screens.idle();
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("myControl\u00ae 1.11\n\n" + login.getString(R.string.msg_login_info),
                message.getText().toString());
    }

    @Test
    public void groupMenuOpensHelpAndSwitchesTheTemperatureUnit() throws Exception {
        Activity list = Login.land(device, "list", "list1");
        list.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, list.findViewById(R.id.options_menu).getVisibility());
        // The panel shows at once, but the four items are polled for up to 20 s rather than
        // asserted right away.
        Screens.await(() -> shown(list, ITEMS).equals("1111"), 20);

        list.findViewById(R.id.om_item_help).performClick();
        Intent help = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://127.0.0.1/help/lobby.html", help.getDataString());

        ExpandableListView points = list.findViewById(R.id.point_list);
        // The unit switch is tried only once the list has rows, so that row 0 exists for the check
        // below.
        Screens.await(() -> points.getExpandableListAdapter().getGroupCount() > 0, 20);
        list.findViewById(R.id.om_item_cf).performClick();
        Screens.idle();
        assertEquals("Celsius", PreferenceManager.getDefaultSharedPreferences(list).getString("temperatureUnit", null));
        // getGroupView with a null convertView binds a fresh row from the adapter's current data,
        // so it shows the value as the adapter now formats it.
        View row = points.getExpandableListAdapter().getGroupView(0, false, null, points);
        assertEquals("22.5", ((TextView) row.findViewById(R.id.status)).getText().toString());
    }
}
