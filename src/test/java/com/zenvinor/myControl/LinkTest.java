package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 4: a mycontrol:// link opens the login screen on its system. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest extends WithStandIn {
    @Before
    public void saveSystems() throws Exception {
        Login.touchMode();
        // Both entries use this device's URL, so a link can only tell them apart by its user.
        ConfigurationHelper helper = new ConfigurationHelper(RuntimeEnvironment.getApplication());
        helper.AddConfiguration("Office", device.baseUrl(), "", "stat", "stat1");
        helper.AddConfiguration("Lobby", device.baseUrl(), "", "list", "list1");
        // Office is selected first, so if Lobby ends up chosen it was the link that chose it.
        helper.SetSelectedConfig("Office");
    }

    @Test
    public void linkOpensTheMatchingSavedSystemAndLogsIn() throws Exception {
        LoginActivity login = open("list");

        // The link names user list, which matches Lobby, so the spinner has moved away from the
        // selected Office.
        assertEquals("Lobby", ((Spinner) login.findViewById(R.id.configuration_spinner)).getSelectedItem());
        assertTrue(SavedSystemsTest.landing(20) instanceof PointListActivity);
        assertEquals(List.of("list"), device.logins());
    }

    @Test
    public void linkOpenedOnTheLoginFormBeforeAnyLoginLogsInToItsSavedSystem() throws Exception {
        new ConfigurationHelper(RuntimeEnvironment.getApplication()).SetSelectedConfig("");
        LoginActivity form = (LoginActivity) Screens.startLauncher(); // nothing selected: no login
        form.findViewById(R.id.cancel_button).performClick(); // back to the saved systems
        // The link arrives while the saved systems are shown and before any login has been made.
        open("list");

        assertTrue(SavedSystemsTest.landing(20) instanceof PointListActivity);
        assertEquals(List.of("list"), device.logins());
    }

    @Test
    public void linkToAnUnsavedUserOpensANewEntryWithItsUrlAndUser() throws Exception {
        // No saved entry has user dual, so the form opens for a new entry, filled from the link.
        LoginActivity login = open("dual");

        assertEquals(View.VISIBLE, login.findViewById(R.id.txt_config_name).getVisibility());
        assertEquals(device.baseUrl(), ((EditText) login.findViewById(R.id.txt_system_url)).getText().toString());
        assertEquals("dual", ((EditText) login.findViewById(R.id.txt_username)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.txt_password)).getText().toString());
        assertNull(myControlApp.instance.loadScreen.loadDialog); // no login tried
    }

    @Test
    public void linkWithTheUserOfTheLoginScreenButNoSystemOpensTheLoginScreen() throws Exception {
        new ConfigurationHelper(RuntimeEnvironment.getApplication()).SetSelectedConfig("");
        Login.connect(device.baseUrl(), "list", "wrong"); // the login screen stays, user "list"
        ConnectTest.awaitError();
        // This link has no systemurl, so it cannot pick a saved system, and it is expected to lead
        // to the login screen with no login.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("mycontrol://login?user=list"));
        // Setting the component the package manager resolves gives the intent the target the
        // system would pick for this scheme.
        view.setComponent(view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));

        assertTrue(Login.next(Screens.start(view), 5) instanceof LoginActivity);
        assertTrue(device.logins().isEmpty());
    }

    /** Opens the link as Android does: the Activity its scheme resolves to, then what that starts. */
    private LoginActivity open(String user) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mycontrol://login?systemurl=" + device.baseUrl() + "&user=" + user));
        view.setComponent(view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        Activity launcher = Screens.start(view);
        assertTrue(launcher instanceof URILauncher);
        // URILauncher must start the login screen within 5 seconds, and next also fails if a
        // second group screen was started.
        return (LoginActivity) Login.next(launcher, 5);
    }
}
