/*
 * Tests the login screen's saved systems and the login that starts by itself when a system is
 * selected. save, edit, click and answer drive the screen as a user would, letting the looper run
 * 100 ms after each tap; systems, spinner and text read the screen back. The start-up tests write
 * a saved system through ConfigurationHelper before the launcher starts. landing collects the
 * Activities the app starts to find where a start-up login leads.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Jobs 2 and 3: the saved systems of the login screen, and the login at start. */
@RunWith(RobolectricTestRunner.class)
public class SavedSystemsTest extends WithStandIn {
    @Before
    public void touchMode() throws Exception {
        Login.touchMode();
    }

    @Test
    public void savedSystemsOutliveARestart() throws Exception {
        LoginActivity login = (LoginActivity) Screens.startLauncher();
        save(login, "Plant", device.baseUrl(), "list", "list1");
        click(login, R.id.add_config_button);
        // A second save under an existing name is stored as "Plant (1)", as the restart check
        // below shows.
        save(login, "Plant", device.baseUrl(), "stat", "stat1");

        // A new launcher start reads the saved systems back and selects the last one saved, with
        // its user and password filled in.
        LoginActivity restarted = (LoginActivity) Screens.startLauncher();
        assertEquals(List.of("Plant", "Plant (1)"), systems(restarted));
        assertEquals("Plant (1)", spinner(restarted).getSelectedItem());
        assertEquals("stat", text(restarted, R.id.txt_username));
        assertEquals("stat1", text(restarted, R.id.txt_password));
    }

    @Test
    public void editUpdatesOrSavesAsNewCancelRestoresAndDeleteAsksFirst() throws Exception {
        LoginActivity login = (LoginActivity) Screens.startLauncher();
        save(login, "Plant", device.baseUrl(), "list", "list1");

        edit(login, "stat", "stat1");
        // Update rewrites the selected entry, so the list still holds one name, now with the new
        // user.
        answer(DialogInterface.BUTTON_POSITIVE); // Update
        assertEquals(List.of("Plant"), systems(login));
        assertEquals("stat", text(login, R.id.txt_username));

        edit(login, "dual", "dual1");
        // Save as new keeps "Plant" and adds "Plant (1)", which becomes the selection with the new
        // password.
        answer(DialogInterface.BUTTON_NEGATIVE); // Save as new
        assertEquals(List.of("Plant", "Plant (1)"), systems(login));
        assertEquals("Plant (1)", spinner(login).getSelectedItem());
        assertEquals("dual1", text(login, R.id.txt_password));

        click(login, R.id.edit_config_button);
        Login.type(login, R.id.txt_username, "space");
        // Cancel drops the typed "space" and puts back the saved user, and the spinner shows
        // again.
        click(login, R.id.cancel_button);
        assertEquals("dual", text(login, R.id.txt_username));
        assertEquals(View.VISIBLE, spinner(login).getVisibility());

        click(login, R.id.delete_config_button);
        // Cancel on the delete question removes nothing; only the second try, answered Delete,
        // does.
        answer(DialogInterface.BUTTON_NEGATIVE); // Cancel
        assertEquals(List.of("Plant", "Plant (1)"), systems(login));
        click(login, R.id.delete_config_button);
        answer(DialogInterface.BUTTON_POSITIVE); // Delete
        assertEquals(List.of("Plant"), systems(login));
        assertEquals("Plant", spinner(login).getSelectedItem());
        // A new ConfigurationHelper reads storage, so this shows the delete reached the saved list
        // and not only the spinner.
        assertEquals(List.of("Plant"), new ConfigurationHelper(login).GetConfigurationList());
    }

    @Test
    public void startingWithASavedSelectionLogsInByItself() throws Exception {
        ConfigurationHelper helper = new ConfigurationHelper(RuntimeEnvironment.getApplication());
        helper.AddConfiguration("Plant", device.baseUrl(), "", "list", "list1");
        helper.SetSelectedConfig("Plant");

        Screens.startLauncher();
        // The selected system logs in during start-up, and the landing screen is the point list.
        assertTrue(landing(20) instanceof PointListActivity);
        // One login, as user list, means the start-up logged in once.
        assertEquals(List.of("list"), device.logins());
    }

    @Test
    public void aSavedSelectionsLoginRunsOnThroughTheFirstResumeAndAFailedOneIsNotRestartedLater() throws Exception {
        ConfigurationHelper helper = new ConfigurationHelper(RuntimeEnvironment.getApplication());
        helper.AddConfiguration("Plant", device.baseUrl(), "", "list", "wrong");
        helper.SetSelectedConfig("Plant");

        // Created, started and resumed as on a device: onCreate's login is under way at the resume.
        Thread.currentThread().setName("main");
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage("com.zenvinor.myControl")).setup();
        // While the wrong password's login is still under way, the screen stays and nothing has
        // been started.
        assertFalse(screen.get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Waits for the failed login's error before leaving and coming back.
        ConnectTest.awaitError();
        screen.pause().stop().restart().start().resume(); // the user leaves the app and comes back
        // Coming back neither closes the screen nor starts one, so the resume did not run the
        // failed login again.
        assertFalse(screen.get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void save(LoginActivity login, String name, String url, String user, String password) {
        Login.type(login, R.id.txt_config_name, name);
        Login.type(login, R.id.txt_system_url, url);
        Login.type(login, R.id.txt_username, user);
        Login.type(login, R.id.txt_password, password);
        click(login, R.id.save_config_button);
    }

    private static void edit(LoginActivity login, String user, String password) {
        click(login, R.id.edit_config_button);
        Login.type(login, R.id.txt_username, user);
        Login.type(login, R.id.txt_password, password);
        click(login, R.id.save_config_button);
    }

    /** Taps a view and lets the screen lay out and draw, as between a user's taps. */
    private static void click(LoginActivity login, int id) {
        login.findViewById(id).performClick();
        // 100 ms of looper time lets the screen react to the tap before the next one.
        Screens.idleFor(100);
    }

    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The answer is given only to a dialog still showing; a closed one fails here.
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        Screens.idleFor(100);
    }

    /**
     * The screen a login from LoginActivity.onCreate lands on: the Activity the app starts other
     * than a LoginActivity. Robolectric hands out started Activities last first.
     */
    static Activity landing(long seconds) throws Exception {
        LinkedList<Intent> started = new LinkedList<>();
        // Each poll drains all started intents; addFirst puts each drained batch back in start
        // order, e.g. popped C, B, A become A, B, C.
        Screens.await(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                started.addFirst(i);
            // Login screens are dropped every poll, so the wait ends only when another screen has
            // been started.
            started.removeIf(i -> i.getComponent().getClassName().equals(LoginActivity.class.getName()));
            return !started.isEmpty();
        }, seconds);
        // The earliest remaining screen is started through Screens.start, so it runs its own setup
        // and landing work.
        return Screens.start(started.getFirst());
    }

    private static Spinner spinner(LoginActivity login) {
        return login.findViewById(R.id.configuration_spinner);
    }

    /**
     * Reads the spinner's adapter items in order, so duplicates and their " (1)" names show as
     * they are.
     */
    private static List<Object> systems(LoginActivity login) {
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < spinner(login).getCount(); i++)
            names.add(spinner(login).getItemAtPosition(i));
        return names;
    }

    private static String text(LoginActivity login, int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }
}
