package com.zenvinor.myControl.android;

import android.content.res.Resources;

import java.util.Locale;

public class UnitTranslator {

    public static String TranslateDigitalUnit(Resources resources, String unit, String packageName) {
        //digital units are things like off/on/close/open/start/stop; the unit is
        //turned into a lower case string and prefixed with "unit_" to get
        //the name of the string resource

        String desiredResourceName = "unit_" + unit.toLowerCase(Locale.ROOT);
        // getResource returns the name it was given when no resource exists. For example, "ON"
        // looks up "unit_on", and a miss falls back to "ON".
        String translated = getResource(resources, desiredResourceName, packageName);

        //if we didnt find a translation, we will use the original string instead
        return (!translated.equals(desiredResourceName) ? translated : unit);
    }

    public static String TranslateAnalogUnit(Resources resources, String unit, String packageName) {
        //analog units are looked up directly by their name in the string
        //resources. If there is no translation, the unit is used as provided.

        return getResource(resources, unit, packageName);
    }

    private static String getResource(Resources resources, String resName, String packageName) {
        // getIdentifier returns 0 when no string resource has that name.
        int stringID = resources.getIdentifier(resName, "string", packageName);
        return stringID != 0 ? resources.getString(stringID) : resName;
    }
}
