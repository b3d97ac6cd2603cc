/*
 * Sends one BACnet service to the server as a POST and turns the encoded reply back into a result.
 * setupQuery puts the service, its ASDU and an optional device into query parameters. The JSON
 * handler pulls the asdu field out of the reply and passes it to the string handler, which decodes
 * it with BACnetResult and fills the WebResult. After the request finishes, the service is reset.
 */
package com.zenvinor.common.bacnet;

import android.util.Pair;

import com.zenvinor.common.RCApp;
import com.zenvinor.common.bacnet.services.Service;
import com.zenvinor.common.base.WebRequest;
import com.zenvinor.myControl.android.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BACnetRequest extends WebRequest 
{
    protected Service         service;
    /**
     * When this is null, no device parameter is sent.
     */
    protected Integer         device;

    public BACnetRequest(RCApp theApp_, Service service_, Integer device_)
    {
        super(theApp_);
        service      = service_;
        device       = device_;
    }

    @Override
    protected Enum<Protocols> getProtocol() { return Protocols.BAC; }

    @Override
    protected Enum<Method> getMethod() { return Method.POST; }

    @Override
    protected void setupQuery() 
    {
        queryParams.add(new Pair<String, String>("type", "0"));                             // Request key for BACnet.
        queryParams.add(new Pair<String, String>("service", service.getService().toString()));
        if(device != null)
            queryParams.add(new Pair<String, String>("device", device.toString()));
        String asdu = service.getASDU();
        queryParams.add(new Pair<String, String>("ASDU", asdu));
        // cnt is the length of the ASDU string as sent, in characters.
        queryParams.add(new Pair<String, String>("cnt", Integer.toString(asdu.length())));
    }

    // When finished clean up the service.
    @Override
    protected void onPostExecute(String response)
    {
        super.onPostExecute(response);
        this.service.reset();
    }

    @Override
    protected void handleResponse(String responseStr, WebResult webResult) 
    {
    	BACnetResult res = null;
    	try
    	{
    		// Bad Base64 input makes decoding throw IllegalArgumentException, which leaves res
    		// null and the request failed.
    		res = BACnetResult.Decode(responseStr, this.service);
    	}
    	catch(IllegalArgumentException e)
    	{
    		
    	}
        webResult.bSuccess = false;
        //WARNING: Cannot simply check BACnetResult::getACK() because getACK can
        //  be null on success, which would result in .bSuccess = false
        if(res != null)
        {
            // Both ACK kinds count as success. A simple ACK carries no ACK object, so result is
            // left unchanged in that case.
            webResult.bSuccess = (res.getType() != BACnetResult.ResultType.ERROR ? true : false);
        
	        if (webResult.bSuccess)
	        {
                if (res.getACK() != null)
	    	        webResult.result = res.getACK().getResult();
	        }
	        else
	            Logger.Debug(res.getError());
        }
    }

    @Override
    protected void handleResponse(JSONObject responseJSON, WebResult webResult)
    {
        String asdu = null;
        try
        {
            // getString throws when the key is missing, which leaves asdu null and fails the
            // request.
            asdu = responseJSON.getString("asdu");
        }
        catch(JSONException e) {}
        if(asdu == null || asdu.isEmpty())
        {
            webResult.bSuccess = false;
            return;
        }
        this.handleResponse(asdu, webResult);
    }

    /**
     * Completion is decided by the service, not by this request.
     */
    @Override
    protected boolean RequestCompleted() { return this.service.isCompleted(); }

    /**
     * The copy shares this service instance, so the reset after either request clears the state
     * both of them use.
     */
    @Override
    public WebRequest copy() { return new BACnetRequest(this.theApp, this.service, this.device); }

    @Override
    public String Log()
    {
        StringBuffer strBuffer = new StringBuffer(super.Log());
        strBuffer.append("\nBACnetRequest::\n");
        strBuffer.append(" device:").append(this.device).append("\n");
        strBuffer.append(" service:").append(this.service.getService()).append("\n");
        strBuffer.append(" asdu:").append(this.service.getASDU());
        return strBuffer.toString();
    }
}
