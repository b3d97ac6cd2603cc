/*
 * Fetches the custom unit definitions with a GET command and decodes them. Only a JSON reply is
 * accepted. Its errStatus becomes the status, and when that is OK and the data field is not empty,
 * the Base64 data is decoded into a ReliableCustomUnits result.
 */
package com.zenvinor.common.bacnet;

import android.util.Base64;
import android.util.Pair;

import com.zenvinor.common.RCApp;
import com.zenvinor.common.bacnet.data.BACnetProprietary;
import com.zenvinor.common.base.Macro;
import com.zenvinor.common.base.RCStatus;
import com.zenvinor.common.base.WebRequest;
import com.zenvinor.myControl.android.Logger;

import org.json.JSONException;
import org.json.JSONObject;

//Get the definitions of custom units.
public class CustomUnitsRequest extends WebRequest
{
    public CustomUnitsRequest(RCApp theApp_) { super(theApp_); }

    @Override
    protected Enum<Protocols> getProtocol() { return Protocols.CMD; }

    @Override
    protected Enum<Method> getMethod() { return Method.GET; }

    @Override
    protected void setupQuery()
    {
        queryParams.add(new Pair<String, String>("cmd", "11"));
    }

    @Override
    protected void handleResponse(String response, WebResult result)
    {
        // A plain text reply is never valid here, so it always fails with an unknown status.
        result.bSuccess = false;
        result.rc_status = RCStatus.RCS_UNKNOWN;
    }

    @Override
    protected void handleResponse(JSONObject response, WebResult result)
    {
        try
        {
            result.rc_status = RCStatus.fromValueWebView(response.getInt("errStatus"));
            // With a non-OK status or empty data, this method never sets bSuccess.
            if (result.rc_status.equals(RCStatus.RCS_OK) && !response.getString("data").isEmpty())
            {
                BACnetProprietary.ReliableCustomUnits units = new BACnetProprietary.ReliableCustomUnits();
                byte[] buff = Base64.decode(Macro.B64_PADDING(response.getString("data")), Base64.NO_CLOSE);
                // If the data decodes to no bytes, the units object is still returned empty and
                // the request counts as a success.
                if (buff != null && buff.length > 0)
                {
                    units.Decode(buff);
                }
                result.result = units;
                result.bSuccess = true;
            }
        }
        catch (JSONException e)
        {
            // A missing errStatus or data key ends here after logging, and any status already set
            // remains.
            Logger.Error(e.getMessage());
        }
    }
}
