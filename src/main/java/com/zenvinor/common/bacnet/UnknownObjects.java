/*
 * Records which objects on which device have been flagged as unknown, using one lazily created,
 * process-wide map. SetValue builds the key from the device instance, the object type name and the
 * instance text. GetValue looks up a key string that the caller must build the same way, and
 * answers false when the key is absent. Clear removes every flag.
 */
package com.zenvinor.common.bacnet;

import com.zenvinor.common.bacnet.data.ObjectID;

import java.util.HashMap;

public class UnknownObjects
{
    public static boolean GetValue(String ObjectID)
    {
        return UnknownObj.getInstance().getValue(ObjectID);
    }
    public static void SetValue(int DeviceInstance, ObjectID object)
    {
        UnknownObj.getInstance().setValue(DeviceInstance, object);
    }
    public static void Clear()
    {
        UnknownObj.getInstance().clear();
    }

    // Singleton class
    private static UnknownObj instance;

    private static class UnknownObj
    {
        protected static UnknownObj getInstance()
        {
            if( instance == null )
            {
                instance = new UnknownObj();
            }
            return instance;
        }
        protected boolean getValue(String ObjectID)
        {
            // A key that was never set, or that was removed by clear, reads as false.
            Boolean bRet = values.get(ObjectID);
            if( bRet == null )
            {
                bRet = false;
            }
            return bRet;
        }

        protected void clear()
        {
            values.clear();
        }

        protected void setValue(int DeviceInstance, ObjectID object)
        {
            // For device 12, type AI and an instance whose text is "3", the key is "12AI3".
            String sKey = DeviceInstance + object.objType.name() + object.instance.toString();
            values.put(sKey, true);
        }

        private final HashMap<String, Boolean> values;
        private UnknownObj()
        {
            values = new HashMap<>();
        }
    }

}
