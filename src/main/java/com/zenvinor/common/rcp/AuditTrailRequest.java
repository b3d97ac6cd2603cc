/*
 * Sends one audit-trail record as a POST command request with cmd=4 and the record in the add
 * parameter; any reply, null or not, counts as success.
 */
package com.zenvinor.common.rcp;

import android.util.Pair;

import com.zenvinor.common.RCApp;
import com.zenvinor.common.base.WebRequest;

import org.json.JSONObject;

public class AuditTrailRequest extends WebRequest
{
	private final String entry;

	public AuditTrailRequest(RCApp theApp, final AuditTrailEntry auditEntry)
	{
		super(theApp);
		
		// WebView connections get the full encoded object, other connections the brace-stripped
		// form.
		if(this.theApp.connectionType == RCApp.ConnectionType.WEBVIEW)
		{
			this.entry = auditEntry.writeAuditEntryWV();
		}
		else
		{
			this.entry = auditEntry.writeAuditEntryMPW();
		}
	}
	
	/**
	 * Takes an already encoded record, which lets copy() repeat the request without reading the
	 * point again.
	 */
	public AuditTrailRequest(RCApp theApp, final String entry)
	{
		super(theApp);
		this.entry = entry;
	}

	@Override
	protected void setupQuery()
	{
		this.queryParams.add(new Pair<String, String>("cmd", "4"));
		this.queryParams.add(new Pair<String, String>("add", this.entry));
	}

	@Override
	protected Enum<Protocols> getProtocol()
	{
		return Protocols.CMD;
	}

	@Override
	protected Enum<Method> getMethod()
	{
		return Method.POST;
	}

	@Override
	protected void handleResponse(String value, WebResult result)
	{
		result.bSuccess = true;
	}
	
	@Override
	protected void handleResponse(final JSONObject json, WebResult result)
	{
		result.bSuccess = true;
	}
	
	@Override
	public WebRequest copy()
	{
		return new AuditTrailRequest(this.theApp, this.entry);
	}
}
