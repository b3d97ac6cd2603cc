/*
 * Runs the settings screen for theme, language, temperature unit, keep-screen-on and a tutorial
 * reset, built from R.xml.preferences and backed by the default SharedPreferences. onCreate reads
 * the stored values, selects them in the controls, writes their summaries and registers this
 * activity as the change listener for the theme, language, unit and keep-awake controls.
 * onPreferenceChange applies a change, has myControlApp.instance reload its settings and recreates
 * the screen after a theme, language or keep-awake change so the change shows at once. Back
 * navigation starts the activity named in the launching intent and finishes this one.
 */
package com.zenvinor.myControl;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.zenvinor.myControl.android.EditTextPref;
import com.zenvinor.myControl.android.ListPref;
import com.zenvinor.myControl.android.LocaleFormatter;

import java.util.Locale;

public class PreferencesActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	public static final String keepAlivePrefKey = "keep_alive";
	public static final String languagePrefKey = "language";
	public static final String themePrefKey = "theme";
	public static final String resetPrefKey = "reset_tutorials";
	public static final String tempUnitKey = "temperatureUnit";
	/**
	 * Key inside the separate tutorialStatus preferences file, not the default one; the tutorial
	 * reset sets it to true.
	 */
	public static final String alternateURLKey = "alternateURL";
	public static final String tutorialStatusKey = "tutorialStatus";

	ListPref themePref;
	ListPref langPref;
	Locale localeLanguageCode;
	String[] languages;
	ListPref tempUnitPref;
	CheckBoxPreference keepAlivePref;

	Preference resetTurorialMessages;

	SharedPreferences pref;

	/**
	 * Values as read from storage during onCreate; they are not refreshed when the user changes a
	 * setting.
	 */
	String savedTheme = null;
	String savedLanguage = null;
	String savedTempUnit = null;
	Boolean savedKeepAlive = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Applied before super.onCreate so the window and the preference views are built with the
		// theme chosen in the app settings.
		setTheme(myControlApp.instance.themeId);

		super.onCreate(savedInstanceState);

		// The language is read before the preferences are added, which store the XML default
		// (en_US) when none is stored yet; so null still means the user never chose one.
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		savedLanguage = pref.getString(languagePrefKey, null);

		addPreferencesFromResource(R.xml.preferences);

		themePref = (ListPref) findPreference(themePrefKey);
		langPref = (ListPref) findPreference(languagePrefKey);
		tempUnitPref = (ListPref) findPreference(tempUnitKey);
		keepAlivePref = (CheckBoxPreference) findPreference(keepAlivePrefKey);
		resetTurorialMessages = findPreference(resetPrefKey);

		localeLanguageCode = getResources().getConfiguration().locale;

		// Its entries are compared with Locale.toString() forms such as en_US to find the device
		// language.
		languages = getResources().getStringArray(R.array.languagesKey);

		savedTheme = pref.getString(themePrefKey, null);

		// "Default" marks a unit the user never chose; the summary logic below treats it like an
		// unset value.
		savedTempUnit = pref.getString(tempUnitKey, "Default");
		savedKeepAlive = pref.getBoolean(keepAlivePrefKey, false);

		themePref.setValue(savedTheme);

		// When no language is stored, this picks the entry equal to the device locale and stops.
		// Every pass that does not match selects index 4, so a device locale missing from the
		// array leaves index 4 selected. With a stored language the loop's choice is replaced just
		// below.
		for (int i = 0; i < languages.length; i++) {
			if (localeLanguageCode.toString().equals(languages[i])
					&& savedLanguage == null) {
				langPref.setValueIndex(i);
				break;
			} else
				langPref.setValueIndex(4);
		}

		// findIndexOfValue maps the stored language back to its position in the list.
		if (savedLanguage == null)
			loadDeviceLanguageDefault();
		else
			langPref.setValueIndex(langPref.findIndexOfValue(savedLanguage));

		// Shows the chosen unit's label only for a real stored unit; an unset or "Default" unit
		// shows the generic msg_language_unit text instead.
		if (savedTempUnit != null && tempUnitPref.getEntry() != null
				&& !savedTempUnit.equals("Default"))
			tempUnitPref.setSummary(tempUnitPref.getEntry().toString());
		else
			tempUnitPref.setSummary(getString(R.string.msg_language_unit));

		themePref.setSummary(themePref.getEntry());
		langPref.setSummary(langPref.getEntry().toString());
		keepAlivePref.setChecked(savedKeepAlive);
		// The window follows the stored keep-awake state on every creation, including the recreate
		// after a toggle.
		if (keepAlivePref.isChecked())
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		

		themePref.setOnPreferenceChangeListener(this);
		langPref.setOnPreferenceChangeListener(this);
		tempUnitPref.setOnPreferenceChangeListener(this);
		keepAlivePref.setOnPreferenceChangeListener(this);

		// The reset asks for confirmation first. Cancel only closes the dialog, and tapping
		// outside it also closes it.
		resetTurorialMessages
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								PreferencesActivity.this);
						builder.setMessage(
								getResources().getString(
										R.string.msg_reset_tutorial_message))
								.setCancelable(true)
								.setNegativeButton(
										getResources().getString(
												R.string.btn_cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int i) {
												dialog.dismiss();
											}
										})
								.setPositiveButton(
										getResources().getString(
												R.string.btn_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int i) {
												// Written to the tutorialStatus file and committed
												// synchronously, then the app-wide flag is raised so
												// the alternate URL dialog is shown again.
												SharedPreferences preferences = getSharedPreferences(
														tutorialStatusKey,
														MODE_PRIVATE);
												SharedPreferences.Editor editor = preferences
														.edit();
												editor.putBoolean(
														alternateURLKey, true);
												editor.commit();
												dialog.dismiss();
												myControlApp.instance.showAlternateURLDialog = true;
											}
										});

						final AlertDialog alert = builder.create();
						alert.setCanceledOnTouchOutside(true);
						alert.show();
						// Returning false tells the framework this listener did not consume the
						// click.
						return false;
					}

				});
	}

	/**
	 * Requires a "calling-activity" extra holding a simple class name in this package. For
	 * example, "SpaceViewActivity" becomes com.zenvinor.myControl.SpaceViewActivity, which is
	 * started before this screen finishes.
	 */
	@Override
	public void onBackPressed() {
		Intent callingActivity = getIntent();
		String activityName = callingActivity.getStringExtra("calling-activity");

		Intent i = new Intent();
		i.setComponent(new ComponentName(getApplicationContext(),
				"com.zenvinor.myControl." + activityName));
		startActivity(i);
		finish();
	}

	/**
	 * Re-reads the stored language, falling back to an empty string, then selects the entry
	 * matching the device locale under the same savedLanguage == null condition as the loop in
	 * onCreate.
	 */
	public void loadDeviceLanguageDefault() {
		savedLanguage = PreferenceManager.getDefaultSharedPreferences(
				this).getString(languagePrefKey, "");
		for (int i = 0; i < languages.length; i++) {
			if (localeLanguageCode.toString().equals(languages[i])
					&& savedLanguage == null)
				langPref.setValueIndex(i);
		}
	}

	/**
	 * Returning true accepts the new value. Apart from keepAlivePref, every control that uses this
	 * listener is a ListPref, so the summary cast below holds for all of them.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference instanceof ListPref) {
			ListPref ctlPref = (ListPref) preference;
			// The value is set on the control by its index, looked up from the new value's string
			// form.
			ctlPref.setValueIndex(ctlPref.findIndexOfValue(newValue.toString()));
		} else if (preference instanceof EditTextPref) {
			EditTextPref ctlPref = (EditTextPref) preference;
			ctlPref.setText(newValue.toString());
		} else if (preference instanceof CheckBoxPreference) {
			// The only checkbox that uses this listener is keepAlivePref, so its new state is
			// committed here, before loadSettings runs below.
			pref.edit().putBoolean(keepAlivePrefKey, (Boolean) newValue).commit();
		}

		// Update the summary text to reflect the new value
		if (preference != keepAlivePref)
			preference.setSummary(((ListPref) preference).getEntry());

		// The app singleton reloads its settings, and setTheme takes the possibly new themeId. The
		// recreate calls below make it visible.
		myControlApp.instance.loadSettings();
		setTheme(myControlApp.instance.themeId);

		// recreate the activity if the theme value changed
		if (preference == themePref)
			restart();

		// Recreating re-runs onCreate, which sets or clears FLAG_KEEP_SCREEN_ON from the committed
		// value.
		if (preference == keepAlivePref) {
			myControlApp.instance.keepAlive = (Boolean) newValue;
			restart();
		}

		// Changes both the JVM default locale and the application resources' configuration, so
		// strings loaded after the recreate use the chosen language.
		if (preference == langPref) {
			Locale locale = LocaleFormatter.CreateLocale(langPref.getValue());
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config,
					null);
			// refresh the views so language changes are reflected
			restart();
		}

		return true;
	}

	/**
	 * recreate re-runs onCreate, which re-applies the theme and reads every stored setting again.
	 */
	private void restart() {
		recreate();
	}

}
