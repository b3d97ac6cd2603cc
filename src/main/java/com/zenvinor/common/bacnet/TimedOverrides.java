/*
 * Stores one integer per identifier string in a shared map. The map is created on first use and
 * reached through static methods.
 */
package com.zenvinor.common.bacnet;

import java.util.HashMap;

public class TimedOverrides
{
    private static TO instance=null;
    /**
     * GetValue returns this for identifiers never set, and a stored value of -2 reads the same
     * way.
     */
    public static final int NOT_FOUND = -2;

    public static int GetValue(String identifier)
    { return TO.getInstance().getValue(identifier); }

    public static void SetValue(String identifier, int value)
    { TO.getInstance().setValue(identifier, value); }

    public static void Clear()
    { TO.getInstance().clear(); }

    private static class TO
    {
        private final HashMap<String, Integer> values = new HashMap<String, Integer>();

        protected static TO getInstance()
        {
            if(instance == null) instance = new TO();
            return instance;
        }

        private int getValue(String identifier)
        {
            Integer value = this.values.get(identifier);

            if(value == null)
                return NOT_FOUND;
            else
                return value;
        }

        /**
         * Setting an identifier again replaces its previous value.
         */
        private void setValue(String identifier, int value)
        { this.values.put(identifier, value); }

        /**
         * Removes every stored value, so all identifiers then read as NOT_FOUND.
         */
        private void clear() { this.values.clear(); }
    }
}
