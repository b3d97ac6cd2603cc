/*
 * Keeps one shared map of hyperlink strings keyed by mnemonic and entry key joined with "_". The
 * map is filled from a JSON object that maps each mnemonic to an object of entries. getHyperlink
 * builds the key from a mnemonic and an integer type, and returns null when no entry exists. Any
 * parse failure empties the map, including entries from earlier parses.
 */
package com.zenvinor.common.sysfile;

import com.zenvinor.myControl.android.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Hyperlink {

    private static Hyperlink instance;
    private final HashMap<String, String> hyperlinkMap;

    private Hyperlink() {
        hyperlinkMap = new HashMap<String, String>();
    }

    public static Hyperlink getInstance() {
        if (instance == null) {
            instance = new Hyperlink();
        }
        return instance;
    }

    public static String get(String mnemonic, int type) {
        return getInstance().getHyperlink(mnemonic, type);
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
            hyperlinkMap.clear();
        }
    }

    public void parseJSON(JSONObject jhyper) {
        try {
            Iterator<String> iter = jhyper.keys();

            while (iter.hasNext()) {
                String mnemonic = iter.next();
                // For {"m1":{"2":"x"}}, "m1_2" maps to "x", so get("m1", 2) returns "x".
                JSONObject hyperSections = (JSONObject) jhyper.get(mnemonic);
                Iterator<String> sections = hyperSections.keys();

                while (sections.hasNext()) {
                    String key = sections.next();
                    String value = hyperSections.getString(key);
                    // Existing keys are overwritten, and keys missing from the new data are kept.
                    hyperlinkMap.put(mnemonic + "_" + key, value);
                    Logger.Debug(mnemonic + "_" + key + ": " + value);
                }
            }
        } catch (JSONException e) {
            Logger.Error(e.toString());
            hyperlinkMap.clear();
        }
    }

    public String getHyperlink(String mnemonic, int type) {
        String key = mnemonic + "_" + String.valueOf(type);
        // Unlike Decimals, there is no default: a missing entry yields null.
        return hyperlinkMap.get(key);
    }
}
