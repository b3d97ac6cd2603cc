/*
 * Keeps one process-wide JSON job description and answers questions about its controllers: BACnet
 * device numbers, tunneled module numbers, and whether a model is a SMART-Space controller or
 * MACH-Pro. The public static methods forward to a lazily created shared instance. Until SetData
 * succeeds, lookups return their defaults (-1 or false), and Clear returns them to that state.
 * Entries are found under "panel #" plus a panel number, or under a device key built from a device
 * instance. JSON lookup failures are logged rather than thrown.
 */
package com.zenvinor.common.base;

import com.zenvinor.common.bacnet.BACnetObjectType;
import com.zenvinor.myControl.android.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JobData 
{
    public static void Clear()
    {
        getInstance().clear();
    }

    public static boolean HasLoaded()
    {
        return getInstance().hasLoaded();
    }

    public static void SetData(Object data)
    {
        getInstance().setData(data);
    }

    public static int GetBACnetDeviceNumber(Mnemonic pid)
    {
        return getInstance().getBACnetDeviceNumber(pid);
    }

    public static int GetTunneledDeviceNumber(int tunnelDevInstance, int moduleNum)
    {
        return getInstance().getTunneledDeviceNumber(tunnelDevInstance, moduleNum);
    }

    public static boolean IsSSC(String pid)
    {
        return JobData.IsSSC(new Mnemonic(pid));
    }

    private static boolean IsSSC(Mnemonic pid)
    {
        return getInstance().isSSC(pid);
    }

    public static boolean SupportsTimedOverride(Mnemonic pid)
    {
        return getInstance().supportsTimedOverride(pid);
    }



    private JSONObject jsonData;

    private static final String JOB_DATA = "jobData";
    private static final String CONTROLLER = "Controller";
    private static final String MACH_PRO = "MACH-Pro";
    private static final String SMART_SPACE = "SMART-Space";
    private static final String MODEL_NAME = "ModelName";
    private static final String BACNET_DEVICE_NUM = "BACnetDeviceNum";
    private static final String PANEL_NUM = "panel #";

    // Model names of MACH-Pro V8 controllers
    private static final String V8_REGEX = "^MACH-Pro(Web)?((Com)|(Sys))(-V8)";

    private void clear()
    {
        jsonData = null;
    }

    private static JobData instance;
    private static JobData getInstance()
    {
        // Created on the first call; every static method works on this one instance and its data.
        if (instance == null)
            instance = new JobData();
        return instance;
    }

    private boolean hasLoaded()
    {
        return jsonData != null;
    }

    private void setData(Object data)
    {
        try
        {
            // A JSONObject must wrap the job data under "jobData", while a string is parsed as the
            // job data itself. On a JSON error the previous data stays in place.
            if (data instanceof JSONObject)
            {
                jsonData = ((JSONObject) data).getJSONObject(JOB_DATA);
            }
            else
            {
                jsonData = new JSONObject((String) data);
            }
        }
        catch (JSONException e)
        {
            Logger.Error(e.getMessage());
        }
    }

    private int getBACnetDeviceNumber(Mnemonic pid)
    {
        // -1 is returned when nothing is loaded, the panel entry is absent or it lacks
        // BACnetDeviceNum; e.g. main number 3 reads "panel #3".
        int num = -1;

        if(hasLoaded())
        {
            try
            {
                JSONObject controller = (JSONObject) jsonData.get(PANEL_NUM + pid.main);
                num = controller.getInt(BACNET_DEVICE_NUM);
            }
            catch (JSONException e)
            {
                Logger.Error(e.getMessage());
            }
        }

        return num;
    }

    private int getTunneledDeviceNumber(int tunnelDevInstance, int moduleNum)
    {
        int num = -1;

        if(hasLoaded())
        {
            try
            {
                String controllerKey = createDeviceMnemonic(tunnelDevInstance);
                JSONObject controller = (JSONObject) jsonData.get(controllerKey);

                if(controller != null)
                {
                    //Only a MACH-Pro V8 gives the module's own device number
                    String model = controller.getString(MODEL_NAME);

                    // matches() needs the whole model to fit: MACH-Pro, optional Web, Com or Sys,
                    // then -V8. So "MACH-ProWebCom-V8" matches, while "MACH-ProCom" leaves -1.
                    if(model.matches(V8_REGEX))
                    {
                        // The module's number comes from its own panel entry, keyed by the module
                        // number rather than the tunnel device.
                        String moduleKey = PANEL_NUM + moduleNum;
                        controller = (JSONObject) jsonData.get(moduleKey);
                        num = controller.getInt(BACNET_DEVICE_NUM);
                    }
                }
            }
            catch (JSONException e)
            {
                Logger.Error(e.getMessage());
            }
        }
        return num;
    }

    private boolean isSSC(Mnemonic pid)
    {
        boolean result = false;

        if(hasLoaded())
        {
            try
            {
                String deviceRef = createDeviceMnemonic(pid.main);
                JSONObject controller = jsonData.getJSONObject(deviceRef);

                String model = controller.getString(MODEL_NAME);

                // The model must start with SMART-Space and contain Controller anywhere after.
                if(model.indexOf(SMART_SPACE) == 0 && model.contains(CONTROLLER))
                {
                    result = true;
                }
            }
            catch (JSONException e)
            {
                Logger.Error(e.getMessage());
            }
        }

        return result;
    }

    private boolean supportsTimedOverride(Mnemonic pid)
    {
        // The two checks locate the controller differently: isSSC uses only the device key from
        // the main number, while isMachPro can fall back through the panel entry.
        return isMachPro(pid) || isSSC(pid);
    }

    private boolean isMachPro(Mnemonic pid)
    {
        boolean result = false;

        if(hasLoaded())
        {
            try
            {
                JSONObject device = getDevice(pid);
                if(device != null)
                {
                    String model = device.getString(MODEL_NAME);
                    // A contains test, not a prefix test, so any model naming MACH-Pro qualifies.
                    result = model.contains(MACH_PRO);
                }
            }
            catch (JSONException e)
            {
                Logger.Error(e.getMessage());
            }
        }

        return result;
    }

    private JSONObject getDevice(Mnemonic pid) throws JSONException
    {
        JSONObject device = null;
        String deviceKey = createDeviceMnemonic(pid.main);

        // Without a device key for the main number, the panel's BACnetDeviceNum supplies the
        // instance; e.g. panel 3 with device number 3001 is then looked up under the key built
        // from 3001. A missing panel entry throws, which isMachPro logs.
        if(!jsonData.has(deviceKey))
        {
            String panelKey = PANEL_NUM + pid.main;
            JSONObject panelDevice = (JSONObject) jsonData.get(panelKey);
            int instance = panelDevice.getInt(BACNET_DEVICE_NUM);
            deviceKey = createDeviceMnemonic(instance);
        }

        // Null when neither key exists, which isMachPro treats as not MACH-Pro.
        if(jsonData.has(deviceKey))
        {
            device = jsonData.getJSONObject(deviceKey);
        }

        return device;
    }

    /**
     * The instance is written on both sides of DEV's type text, e.g. instance 12 gives "12", that
     * text, then "12".
     */
    private String createDeviceMnemonic(int instance)
    {
        String prefix = Integer.toString(instance);
        return prefix + BACnetObjectType.DEV.toString() + instance;
    }
}
