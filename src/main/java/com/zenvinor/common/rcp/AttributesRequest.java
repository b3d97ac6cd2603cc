/*
 * Builds a GET command request with cmd=6 and turns its reply into an AttributesObject in
 * result.result. A text reply counts only when its first space-separated token is "240" and it
 * holds the "Attributes:" marker. A JSON reply counts when its statusCode maps to RCS_ATTRIBUTES.
 */
package com.zenvinor.common.rcp;

import android.util.Pair;

import com.zenvinor.common.RCApp;
import com.zenvinor.common.base.RCStatus;
import com.zenvinor.common.base.WebRequest;
import com.zenvinor.myControl.android.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributesRequest extends WebRequest
{
	public AttributesRequest(RCApp theApp)
    {
        super(theApp);
    }

    @Override
    protected void setupQuery()
    {
    	this.queryParams.add(new Pair<String, String>("cmd", "6"));
    }

    @Override
    protected Enum<Protocols> getProtocol()
    {
        return Protocols.CMD;
    }

    @Override
    protected Enum<Method> getMethod()
    {
        return Method.GET;
    }

    @Override
    protected void handleResponse(String value, WebResult result)
    {
    	// Starts as failure, so a null reply, another status or a missing marker all end
    	// unsuccessful.
    	result.bSuccess = false;
    	
        if (value != null)
        {
        	String[] statusArr = value.split(" ");
        	
        	// Example: "240 Attributes: HELPURL=x,ROLEMASK=3" splits into three tokens; the marker
        	// is token 1, so token 2 is parsed.
        	if (statusArr[0].equals("240"))
        	{
        		int i;
        		
        		for (i = 0 ; i < statusArr.length ; i++)
        		{
        			if (statusArr[i].equals("Attributes:"))
        			{
        				result.bSuccess = true;
        				// The attribute list must be the single space-free token after
        				// "Attributes:"; if the marker appears twice, the last one wins. A marker
        				// with nothing after it is an empty list.
        				result.result = new AttributesObject((i + 1 < statusArr.length) ? statusArr[i+1] : "");
        			}
        		}
        	}
        }
    }
    
    @Override
    protected void handleResponse(final JSONObject json, WebResult result)
    {
    	result.bSuccess = false;
    	
        if (json != null)
        {
            try
            {
                // A missing or non-integer statusCode throws JSONException, which is logged and
                // leaves bSuccess false.
                if (RCStatus.fromValue(json.getInt("statusCode")).equals(RCStatus.RCS_ATTRIBUTES))
                {
                	// The whole object is parsed, so statusCode is stored too, as STATUSCODE.
                	result.result = new AttributesObject(json);
                	result.bSuccess = true;
                }
            } catch (JSONException e) {
                Logger.Error(e.getMessage());
            }
        }
    }

	@Override
	public WebRequest copy()
	{
		return new AttributesRequest(this.theApp);
	}
}
