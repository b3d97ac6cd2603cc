/*
 * Keeps one shared map from "index_" plus an analog unit name to a decimal-point string. parseJSON
 * fills the map from the "decimalPoints" array, where position i belongs to Unit.GetAnalogUnit(i).
 * getDecimal looks up an element's unit, first switching between Celsius and Fahrenheit to match
 * the user's setting, and returns "1" when nothing was loaded.
 */
package com.zenvinor.common.sysfile;

import com.zenvinor.common.base.Unit;
import com.zenvinor.common.rcp.group.GroupElement;
import com.zenvinor.myControl.android.Logger;
import com.zenvinor.myControl.myControlApp;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Decimals {

    private static Decimals instance;
    private final HashMap<String, String> decimalMap;

    private Decimals() {
        decimalMap = new HashMap<String, String>();
    }

    public static Decimals getInstance() {
        if (instance == null) {
            instance = new Decimals();
        }

        return instance;
    }

    public static String get(GroupElement element) {
        return getInstance().getDecimal(element);
    }

    /**
     * A String is parsed into a JSONObject first; anything else is cast to JSONObject.
     */
    public void parseJSON(Object data) {
        try {
            if (data instanceof String)
                parseJSON(new JSONObject((String) data));
            else
                parseJSON((JSONObject) data);
        } catch (JSONException e) {
            Logger.Error(e.toString());
            decimalMap.clear();
        }
    }

    public void parseJSON(JSONObject jDecimal) {
        try {
            // Entries are put over existing ones without clearing first, so units beyond a shorter
            // new array keep their earlier values.
            JSONArray decimals = (JSONArray) jDecimal.get("decimalPoints");

            for (int i = 0; i < decimals.length(); i++) {
                String unit = Unit.GetAnalogUnit(i);
                String key = "index_" + unit;

                decimalMap.put(key, decimals.getString(i));
            }
        } catch (JSONException e) {
            Logger.Error(e.toString());
            // A failure partway through also drops entries already stored, so after a failed parse
            // the map is empty.
            decimalMap.clear();
        }
    }

    public String getDecimal(GroupElement element) {
        String unit = Unit.GetAnalogUnit(element);

        // Use the decimals of the temperature unit the user has chosen to display
        if (unit.equals("unit_analog_fahrenheit") && myControlApp.GetTemperatureUnitSetting(unit).equals("unit_analog_celsius")) {
            unit = "unit_analog_celsius";
        } else if (unit.equals("unit_analog_celsius") && myControlApp.GetTemperatureUnitSetting(unit).equals("unit_analog_fahrenheit")) {
            unit = "unit_analog_fahrenheit";
        }

        String key = "index_" + unit;
        String ret = decimalMap.get(key);

        // The fallback "1" is used for any unit missing from the last parsed array.
        return ret == null ? "1" : ret;
    }
}
