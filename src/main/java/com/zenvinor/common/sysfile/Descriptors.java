/*
 * Flattens a descriptors JSON into two shared maps of descriptor text, one for the "RCP" section
 * and one for the "BACnet" section. parseNetwork walks blocks and their sections. It recurses into
 * subnet sections "A" and "B" with the block key plus the section letter as the address prefix. It
 * stores table-unit integers under "#table_unit_" keys and every other entry under address, block,
 * section and entry key joined together. Parsing never clears the maps; Clear does. Lookups return
 * "" when an id is absent.
 */
package com.zenvinor.common.sysfile;

import com.zenvinor.myControl.android.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Descriptors {

    private static final String LABEL = "label";
    private static final String NAME = "name";
    private static final String TYPE_TABLEUNIT = "tableUnit";
    private static final String TYPE_SUBNETA = "A";
    private static final String TYPE_SUBNETB = "B";

    private static final String NETWORK_RCP = "RCP";
    private static final String NETWORK_BACNET = "BACnet";

    private static Descriptors instance;
    private final HashMap<String, String> rcpMap;
    private final HashMap<String, String> bacnetMap;

    private Descriptors() {
        rcpMap = new HashMap<>();
        bacnetMap = new HashMap<>();
    }

    public static Descriptors getInstance() {
        if (instance == null) {
            instance = new Descriptors();
        }

        return instance;
    }

    public static String Get(String id) {
        return getInstance().getDesc(id);
    }

    public static String Get(String id, boolean isBacnet) {
        return getInstance().getDesc(id, isBacnet);
    }

    public static void Clear() {
        getInstance().clear();
    }

    public void parseJSON(Object data) {
        try {
            if (data instanceof String)
                parseJSON(new JSONObject((String) data));
            else
                parseJSON((JSONObject) data);
        } catch (JSONException e) {
            // Errors are only logged, so entries parsed before the error remain in the maps.
            Logger.Error(e.toString());
        }
    }

    public void parseJSON(JSONObject desc) {
        try {
            if (desc.has(NETWORK_RCP)) {
                // Top-level blocks have no address prefix, hence the empty string.
                parseNetwork((JSONObject) desc.get(NETWORK_RCP), "", false);
            }

            if (desc.has(NETWORK_BACNET)) {
                parseNetwork((JSONObject) desc.get(NETWORK_BACNET), "", true);
            }

        } catch (JSONException e) {
            Logger.Error(e.toString());
        }
    }

    void clear() {
        bacnetMap.clear();
        rcpMap.clear();
    }

    /**
     * When both networks hold the same id, the BACnet text wins.
     */
    String getDesc(String id) {
        String ret = bacnetMap.get(id);

        if (ret == null) {
            ret = rcpMap.get(id);

            if (ret == null) {
                ret = "";
            }
        }

        return ret;
    }

    String getDesc(String id, boolean isBacnet) {
        String ret = isBacnet ? bacnetMap.get(id) : rcpMap.get(id);

        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    private void parseNetwork(JSONObject json, String networkAddress, boolean isBacnet) throws JSONException {
        // Both networks share this parser and differ only in the target map and in the entry
        // format.
        HashMap<String, String> dMap = isBacnet ? bacnetMap : rcpMap;

        Iterator<String> blocks = json.keys();

        while (blocks.hasNext()) {
            String blockKey = blocks.next();
            JSONObject block = (JSONObject) json.get(blockKey);

            Iterator<String> sections = block.keys();

            while (sections.hasNext()) {
                String sectionKey = sections.next();

                if (sectionKey.equals(Descriptors.TYPE_SUBNETA) || sectionKey.equals(Descriptors.TYPE_SUBNETB)) {
                    JSONObject section = (JSONObject) block.get(sectionKey);
                    // For block "12" with section "A", the address becomes "12A"; block "3",
                    // section "in", entry "5" inside it is then stored as "12A3in5".
                    parseNetwork(section, blockKey + sectionKey, isBacnet);
                } else if (sectionKey.equals(Descriptors.TYPE_TABLEUNIT)) {
                    // Continuing the example, block "3" under address "12A" gives the prefix
                    // "#table_unit_12A3_", so entry "7" is stored as "#table_unit_12A3_7".
                    String keyBase = "#" + "table_unit_" + networkAddress + blockKey + "_";
                    JSONObject section = (JSONObject) block.get(sectionKey);
                    Iterator<String> keys = section.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            // Values are stored as decimal strings of the integer.
                            String val = Integer.toString(section.getInt(key));
                            dMap.put(keyBase + key, val);
                        } catch (JSONException e) {
                            // Entries that are not integers are skipped
                        }
                    }
                } else if (sectionKey.equals(Descriptors.NAME)) {
                    // A block's "name" entry is not a section map, so it is skipped.
                    continue;
                } else {
                    JSONObject section = (JSONObject) block.get(sectionKey);
                    Iterator<String> keys = section.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        String keyBase = networkAddress + blockKey + sectionKey + key;
                        String val;

                        if (isBacnet) {
                            // BACnet entries are plain strings.
                            val = section.getString(key);
                        } else {
                            // RCP entries are objects; "name" is preferred over "label", and an
                            // entry with neither is stored as "".
                            JSONObject entry = (JSONObject) section.get(key);

                            if (entry.has(Descriptors.NAME)) {
                                val = entry.getString(Descriptors.NAME);
                            } else if (entry.has(Descriptors.LABEL)) {
                                val = entry.getString(Descriptors.LABEL);
                            } else {
                                val = "";
                            }
                        }

                        // A key built twice keeps the value parsed last.
                        dMap.put(keyBase, val);
                    }
                }
            }
        }
    }
}
