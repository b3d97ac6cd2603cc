/*
 * Application object that holds app-wide state through a static singleton set in the constructor:
 * the loader, the active activity, user attributes, advanced feature bits, templates and the login
 * attempt count. onCreate loads fonts and then the saved settings. Loading maps the stored theme
 * index to a style and the stored temperature preference string to an internal unit id.
 * getTempPreferenceString and loadTemperatureUnit convert between internal unit ids and the
 * tempUnitKey array, so each must stay the inverse of the other.
 */
package com.zenvinor.myControl;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvinor.common.RCApp;
import com.zenvinor.common.bacnet.data.BitString;
import com.zenvinor.common.bacnet.device.AdvancedFeatures;
import com.zenvinor.common.rcp.AttributesObject;
import com.zenvinor.common.ui.AppFonts;
import com.zenvinor.myControl.template.AppTemplates;
import com.zenvinor.myControl.template.TemplatesParser;

import java.util.Locale;

public class myControlApp extends RCApp
{
    /**
     * Assigned in the constructor, so it is set before onCreate and before any activity runs.
     */
    public static myControlApp instance;

    public static final boolean _DEBUG = true;

    private AttributesObject userAttributes;

    public BitString mpwAdvFeatures;

    public AppTemplates appTemplates;

    public Loader loader;

    private ActivityEx activeActivity;
    public LoadingScreen loadScreen;

    private final int NUM_THEMES = 5;
    /**
     * Indexed by the saved "theme" preference, so its length must match NUM_THEMES.
     */
    private static final int[] themes_array =
            {
                R.style.AppBaseTheme_Normal, R.style.AppBaseTheme_HighContrast,
                R.style.AppBaseTheme_Black,  R.style.AppBaseTheme_BlueSky,
                R.style.AppBaseTheme_Green
            };

    public static final String DEFAULT_UNIT = "Default";
    public static final int DEFAULT_HOLD_TIME = 120;
    public int loginAttempts = 0;

    private static final int MAX_LOGIN_ATTEMPTS = 2;


    /**
     * With no instance it returns DEFAULT_UNIT whatever is passed. With a stored "Default" unit it
     * returns the caller's default, and otherwise the stored unit; for example, a stored
     * "unit_analog_celsius" wins over any argument.
     */
    public static String GetTemperatureUnitSetting(String defaultUnit)
    {
        String unit = defaultUnit;
        if (instance != null) {
            if (!instance.tempUnit.equals(myControlApp.DEFAULT_UNIT)) {
                unit = instance.tempUnit;
            }
        } else {
            unit = myControlApp.DEFAULT_UNIT;
        }

        return unit;
    }

    public myControlApp()
    {
        instance = this;

        // The loader is built in the constructor, so it exists before onCreate.
        loader = new Loader(instance);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        loadScreen = new LoadingScreen();

        // Load all of the fonts into memory.
        AppFonts.LoadFonts(this.getAssets());

        loadSettings();
    }

    public void setUserAttributes(AttributesObject attributes)
    {
        userAttributes = attributes;
    }

    /**
     * @param attributeKey
     * @return The attribute value if found, null if the value does not exist
     */
    public String getUserAttribute(String attributeKey)
    {
        String attributeValue = null;
        if (userAttributes != null) {
            attributeValue = userAttributes.getAttribute(attributeKey);
        }

        return attributeValue;
    }

    public void setAdvancedFeatures(BitString advFeat)
    {
        mpwAdvFeatures = advFeat;
    }

    /**
     *  This checks if the current RCM supports the indicated feature.
     *  @param afe the feature to check
     */
    public boolean GetAdvancedFeatureSupport(AdvancedFeatures.AdvancedFeaturesEnum afe)
    {
        boolean supports = false;
        // Reports false until setAdvancedFeatures has supplied a bit string.
        if (mpwAdvFeatures != null)
        {
            supports = AdvancedFeatures.CheckFeature(mpwAdvFeatures, afe);
        }

        return supports;
    }

    // Initialize templates for this device.
    public void InitTemplates()
    {
        // Gather template parser
        TemplatesParser tp = new TemplatesParser();

        // Initialize all of the templates.
        this.appTemplates = new AppTemplates(instance, tp.Parse(this));
    }

    protected void loadSettings()
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The default language is using the phone's locale.
        Locale currentLocale = getResources().getConfiguration().locale;
        String[] languagesTitleList = getResources().getStringArray(R.array.languagesKey);
        String defaultLanguage = null;

        // Each non-matching entry sets "en_US" and a match breaks out of the loop, so the result
        // is the locale on a match and "en_US" otherwise. With an empty array it stays null.
        for (int num = 0; num < languagesTitleList.length; num++) {
            // If the phone's locale is included in the languages list, set it as the default.
            if (currentLocale.toString().equals(languagesTitleList[num])) {
                defaultLanguage = currentLocale.toString();
                break;
            } else {
                defaultLanguage = "en_US";
            }
        }

        // theme, language, keepAlive, tempUnit and themeId are inherited fields that are set here.
        theme = sharedPrefs.getString("theme", "0");
        language = sharedPrefs.getString("language", defaultLanguage);
        keepAlive = sharedPrefs.getBoolean("keep_alive", false);

        loadTemperatureUnit(sharedPrefs.getString("temperatureUnit", DEFAULT_UNIT));

        // Load the theme that was used last.
        loadTheme();
    }

    public String getTempUnit() {
        return tempUnit;
    }

    public void setTempPreference(String tempUnit) {
        this.tempUnit = tempUnit;

        // The persisted value is the array key rather than the internal id, so loadTemperatureUnit
        // can map it back on the next start.
        String tPref = getTempPreferenceString(tempUnit);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putString("temperatureUnit", tPref);
        prefsEditor.apply();
    }

    public String getTempPreferenceString(String unit) {
        String tPref = "";

        switch (unit)
        {
            case "unit_analog_celsius":
            {
                tPref = getResources().getStringArray(R.array.tempUnitKey)[0];
            } break;
            case "unit_analog_fahrenheit":
            {
                tPref = getResources().getStringArray(R.array.tempUnitKey)[1];
            } break;
            // "Default" and any unrecognized unit both map to index 2.
            case "Default":
            default:
            {
                tPref = getResources().getStringArray(R.array.tempUnitKey)[2];
            } break;
        }

        return tPref;
    }

    protected void loadTemperatureUnit(String unitPreference)
    {
        if (unitPreference.equals(getTempPreferenceString("unit_analog_celsius")))
        {
            tempUnit = "unit_analog_celsius";
        }
        else if (unitPreference.equals(getTempPreferenceString("unit_analog_fahrenheit")))
        {
            tempUnit = "unit_analog_fahrenheit";
        }
        else
        {
            // Any stored string that matches neither the Celsius nor the Fahrenheit key falls back
            // to "Default".
            tempUnit = "Default";
        }
    }

    protected void loadTheme()
    {
        int selectedTheme = 0;

        if (theme != null) {
            // For example, "3" selects the BlueSky style, while "7" is out of range and falls back
            // to index 0.
            int themeNum = Integer.parseInt(theme);
            if (themeNum < NUM_THEMES) {
                selectedTheme = themeNum;
            }
        }

        themeId = themes_array[selectedTheme];

    }

    public ActivityEx getActiveActivity() { return activeActivity; }

    public void setActiveActivity(ActivityEx activeActivity) { this.activeActivity = activeActivity; }

    public void loginAttempt() { loginAttempts++; }
    public void resetLoginAttempts() { loginAttempts = 0; }
    public boolean loginRetry() {
        boolean loginRetry = false;
        // MAX_LOGIN_ATTEMPTS is 2, so a retry is allowed with 0 or 1 recorded attempts. At 2
        // attempts it returns false and resets the count to 0. This method never increments the
        // count; loginAttempt does.
        if (loginAttempts < MAX_LOGIN_ATTEMPTS) {
            loginRetry = true;
        } else {
            loginAttempts = 0;
        }
        return loginRetry;
    }
}
