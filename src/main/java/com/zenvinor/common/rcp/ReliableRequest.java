/*
 * Sends one ReliableCommand as an RCP web request and records the outcome in a WebResult.
 * setupQuery turns the command's fields into query parameters, and getMethod uses POST for writes
 * and GET for reads. Both response handlers only mark success and store the raw payload, leaving
 * decoding to the consumer.
 */
package com.zenvinor.common.rcp;

import android.util.Pair;

import com.zenvinor.common.RCApp;
import com.zenvinor.common.base.RCStatus;
import com.zenvinor.common.base.WebRequest;
import com.zenvinor.myControl.android.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ReliableRequest extends WebRequest
{
	ReliableCommands.ReliableCommand command;
	
	public ReliableRequest (RCApp theApp, ReliableCommands.ReliableCommand cmd)
	{
		super(theApp);
		this.command = cmd;
	}

	@Override
	protected void setupQuery() {
		queryParams.add(new Pair<String, String>("cmd", command.getCmd()));
		queryParams.add(new Pair<String, String>("xh", command.getXH()));
		queryParams.add(new Pair<String, String>("xl", command.getXL()));
		queryParams.add(new Pair<String, String>("dest", command.getMainDest()));
		queryParams.add(new Pair<String, String>("subd", command.getSubDest()));
		queryParams.add(new Pair<String, String>("src", command.getSrc()));
		queryParams.add(new Pair<String, String>("subt", command.getSubType()));
		queryParams.add(new Pair<String, String>("cnt", command.getCnt()));
		
		// The payload is sent only when the command carries a count, that is, for group element
		// writes.
		if(command.cnt != 0) queryParams.add(new Pair<String, String>("data", command.getData()));
	}

	@Override
	protected Enum<Protocols> getProtocol() {
		return Protocols.RCP;
	}

	@Override
	protected Enum<Method> getMethod() {
		return command.isWrite() ? Method.POST : Method.GET;
	}
	

	@Override
	protected void handleResponse(String response, WebResult result) {
		// Success needs both HTTP 200 and a body. Otherwise the result keeps whatever values it
		// already had.
		if(result.http_status == HttpURLConnection.HTTP_OK && response != null) {
			// can decode in consumer
			result.bSuccess = true;
			result.result = response;
		}
	}

	@Override
	protected void handleResponse(JSONObject response, WebResult result) {
		try {
			// Success is decided by the errStatus field, not the HTTP status. The data value is
			// stored without being decoded.
			if (response != null && RCStatus.fromValue(response.getInt("errStatus")).equals(RCStatus.RCS_OK)) {
				// can decode in consumer
				result.result = response.get("data");
				result.bSuccess = true;
			}
		} catch (JSONException exc) {
			Logger.Error(exc.getMessage());
		}
	}
	
	@Override
	public String Log() {
		StringBuffer sb = new StringBuffer();
		return sb.
				append("ReliableRequest::\n").
				append(command.Log()).append("\n"). 
				append(super.Log()).
				toString();
	}	
	
	@Override
	public WebRequest copy() {
		// The copy shares the same command object instead of duplicating it.
		return new ReliableRequest(theApp, command);
	}
	
}
