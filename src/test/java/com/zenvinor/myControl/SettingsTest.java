/*
 * Drives the settings screen opened from the login screen's options menu and checks the saved
 * preferences, their effects across the app, and the return to the login screen. A lifecycle
 * callback keeps settings pointing at the newest PreferenceActivity, so clickRow acts on the live
 * screen after a change recreates it. The second test runs under a German device configuration and
 * checks the language preference on a first open. endSession runs Login.endSession after each
 * test.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** Settings: each choice is saved and takes effect, and Back returns to the screen that opened it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The settings screen now showing: a theme, language or keep-on change recreates it. */
    private PreferenceActivity settings;

    /** Clicks the row of the settings list (0 is the category header). */
    void clickRow(int row) {
        ListView list = settings.getListView();
        // performItemClick with a null view still reaches the list's click listener, which opens
        // the row's choice dialog or flips its checkbox.
        list.performItemClick(null, row, row);
        Screens.idle();
    }

    static void pick(int index) {
        // The latest dialog is the choice list a row opened; index is 0-based, so for theme
        // pick(2) is the entry stored as "2".
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getListView().performItemClick(null, index, index);
        Screens.idle();
    }

    static boolean hintShownOnAlternateUrlFocus(Activity login) {
        // The dialog from before the focus is kept so that an alert already showing is not counted
        // as the hint.
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.txt_altern_system_url).requestFocus();
        Screens.idle();
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        // Counts only a new alert whose message is msg_alternate_url.
        boolean shown = after != before && ((TextView) after.findViewById(android.R.id.message)).getText()
                .toString().equals(login.getString(R.string.msg_alternate_url));
        // Whichever alert is latest is dismissed, so the next call starts with nothing showing.
        if (after != null)
            after.dismiss();
        return shown;
    }

    /**
     * Empty callbacks, so a test overrides only onActivityCreated, which stays abstract here.
     */
    abstract static class ActivityLifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {
        public void onActivityStarted(Activity a) { }
        public void onActivityResumed(Activity a) { }
        public void onActivityPaused(Activity a) { }
        public void onActivityStopped(Activity a) { }
        public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        public void onActivityDestroyed(Activity a) { }
    }

    @After
    public void endSession() throws Exception {
        Login.endSession();
    }

    @Test
    public void eachSettingIsSavedTakesEffectAndBackReturnsToTheCaller() throws Exception {
        Activity login = Screens.startLauncher();
        // The hint shows before the settings change, so the same check after the return compares
        // like with like.
        assertTrue(hintShownOnAlternateUrlFocus(login));
        login.findViewById(R.id.om_item_settings).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        // The extra names the calling screen, which Back uses to choose where to return.
        assertEquals("LoginActivity", open.getStringExtra("calling-activity"));
        // Registered before Screens.start, so the first settings screen is caught as well as each
        // one recreated after a change.
        myControlApp.instance.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityCreated(Activity a, Bundle state) {
                if (a instanceof PreferenceActivity)
                    settings = (PreferenceActivity) a;
            }
        });
        Screens.start(open);

        clickRow(1);               // theme: Black
        pick(2);
        clickRow(2);               // language: fr_FR
        pick(2);
        clickRow(3);               // temperature unit: Fahrenheit
        pick(1);
        clickRow(4);               // keep screen on
        clickRow(5);               // reset the tutorials
        // Resetting the tutorials asks first; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // The theme is stored as its choice index text, here "2" for Black.
        assertEquals("2", prefs.getString("theme", null));
        assertEquals("fr_FR", prefs.getString("language", null));
        assertEquals("Fahrenheit", prefs.getString("temperatureUnit", null));
        assertTrue(prefs.getBoolean("keep_alive", false));
        // The language choice also sets the default locale of the whole process.
        assertEquals(Locale.FRANCE, Locale.getDefault());
        // The unit choice maps "Fahrenheit" to the app's unit name.
        assertEquals("unit_analog_fahrenheit", myControlApp.instance.getTempUnit());

        settings.onBackPressed();
        // Back starts LoginActivity anew and finishes settings, instead of only finishing it.
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        Activity again = Screens.start(back);
        // Under the Black theme the login screen shows the white logo.
        assertEquals(R.drawable.rc_logo_white, shadowOf(((ImageView) again.findViewById(R.id.reliable_controls_logo))
                .getDrawable()).getCreatedFromResId());
        // The keep-on setting shows as FLAG_KEEP_SCREEN_ON on the new login window.
        assertTrue((again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(hintShownOnAlternateUrlFocus(again));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aFirstOpenOnADeviceInAListedLanguageKeepsThatLanguage() throws Exception {
        Activity login = Screens.startLauncher();
        login.findViewById(R.id.om_item_settings).performClick();
        // Under the de-rDE qualifier the settings screen is opened straight from the login menu,
        // with no choice made.
        settings = (PreferenceActivity) Screens.start(shadowOf(login).getNextStartedActivity());

        // With no language saved yet, the preference takes the device's de_DE and shows its entry
        // label.
        assertEquals("de_DE", PreferenceManager.getDefaultSharedPreferences(settings).getString("language", null));
        assertEquals("Deutsch", ((ListPreference) settings.findPreference("language")).getEntry());
    }
}
