/*
 * Keeps one shared map from an object identifier to its auto or manual state. The map is created
 * on first use and reached only through the static methods.
 */
package com.zenvinor.common.bacnet;

import com.zenvinor.common.bacnet.data.ObjectID;

import java.util.HashMap;

public class RemoteAutoManual
{
    private static RAM instance=null;
    public enum AutoManualState { UNKNOWN, AUTO, MANUAL }

    public static AutoManualState GetState(String identifier)
    { return RAM.getInstance().getState(identifier); }

    public static void SetState(int device, ObjectID obj, AutoManualState state)
    { RAM.getInstance().setState(device, obj, state); }

    public static void Clear()
    { RAM.getInstance().clear(); }

    private static class RAM
    {
        private final HashMap<String, AutoManualState> states = new HashMap<String, AutoManualState>();

        protected static RAM getInstance()
        {
            if(instance == null) instance = new RAM();
            return instance;
        }

        protected AutoManualState getState(String identifier)
        {
            AutoManualState state = this.states.get(identifier);
            // Objects never set read as UNKNOWN rather than null.
            return (state == null ? AutoManualState.UNKNOWN : state);
        }

        protected void setState(int device, ObjectID obj, AutoManualState state)
        {
            // The key joins device number, type name and instance with no separator. For example,
            // device 5, type name T and instance 7 give "5T7", and GetState callers must build the
            // same string.
            String identifier = device + obj.objType.name() + obj.instance.toString();
            this.states.put(identifier, state);
        }

        protected void clear() { this.states.clear(); }
    }
}
