/*
 * Captures a point's state for the audit trail when constructed and renders it as a URL-encoded
 * JSON record. The constructor reads the group element once: its display name, a readable word for
 * the point kind, whether it is in manual, its current value and the caller's note.
 * writeAuditEntryWV encodes the whole JSON object. writeAuditEntryMPW first strips the outer
 * braces, so only the key-value list is encoded.
 */
package com.zenvinor.common.rcp;

import com.zenvinor.common.bacnet.group.GroupElementEx;
import com.zenvinor.common.base.AutoManual;
import com.zenvinor.common.base.LocaleUtil;
import com.zenvinor.common.base.Unit;
import com.zenvinor.common.rcp.group.GroupElement;
import com.zenvinor.myControl.android.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditTrailEntry
{
	private final String pointName, action, details, reason;
	private String autoManual = "";
	
	public AuditTrailEntry(final GroupElement grpEl, final String note)
	{
		this.pointName = grpEl.GetDisplayName();
		if(grpEl.IsBACnet())
		{
			// The cast throws ClassCastException unless the element is a GroupElementEx.
			final GroupElementEx grpExEl = (GroupElementEx) grpEl;
			switch (grpExEl.getObjectID().objType)
			{
			case AI:
				this.action = "analog input";
				break;
			case AV:
				this.action = "analog value";
				break;
			case AO:
				this.action = "analog output";
				break;
			case BI:
				this.action = "binary input";
				break;
			case BO:
				this.action = "binary output";
				break;
			case BLO:
				this.action = "binary lighting output";
				break;
			case BV:
				this.action = "binary value";
				break;
			case MI:
				this.action = "multistate input";
				break;
			case MO:
				this.action = "multistate output";
				break;
			case MV:
				this.action = "multistate value";
				break;
			default:
				// Unmapped kinds fall back to the enum constant's name, so the record still has an
				// action.
				this.action = grpExEl.getObjectID().objType.name();
				Logger.Debug("AuditTrailEntry:: Unsupported BACnet point type -> " + this.action);
			}
		}
		else
		{
			switch (grpEl.getPtInfo().getPointName().getPtType())
			{
			case VAR_A:
			case VAR_MAIN_B:
			case VAR_SUB_B:
			case VAR_SUB_C:
			case VAR_SUB_D:
				this.action = "variable";
				break;
			case OUT:
				this.action = "output";
				break;
			case IN:
				this.action = "input";
				break;
			default:
				this.action = grpEl.getPtInfo().getPointName().getPtType().name();
				Logger.Debug("AuditTrailEntry:: Unsupported reliable point type -> " + this.action);
			}
		}
		
		//auto-manual
		if(AutoManual.isManual(grpEl))
		{
			this.autoManual = "Manual";
		}
		else
		{
			this.autoManual = "Auto";
		}
		
		//details
		if( grpEl.IsAnalog() )
		{
			// Temperature points report the raw float; other analog points parse the display text
			// and print it again with Float.toString, e.g. 21.5.
			if( ( Unit.GetAnalogUnit(grpEl).equals("unit_analog_fahrenheit") ) ||
				( Unit.GetAnalogUnit(grpEl).equals("unit_analog_celsius") ) )
			{
				this.details = Float.toString(grpEl.getPtInfo().getfValue());
			}
			else
			{
				this.details = Float.toString(LocaleUtil.parseFloat(grpEl.GetDisplayValue()));
			}
		}
		else
		{
			this.details = grpEl.GetDisplayValue();
		}
		
		this.reason = note;
	}
	
	public String writeAuditEntryMPW()
	{
		final String entry = writeAuditEntry();
		// Drops the first and last characters, the braces of the JSON text; even an empty object
		// "{}" leaves an empty string rather than failing.
		return encodeEntry(entry.substring(1, entry.length()-1));
	}
	
	public String writeAuditEntryWV()
	{
		final String entry = writeAuditEntry();
		return encodeEntry(entry);
	}
	
	private String writeAuditEntry()
	{
		final JSONObject jsonObj = new JSONObject();
		
		try
		{
			jsonObj.put("pointName", this.pointName);
			jsonObj.put("action", "Changed " + this.action);
			// Example: an analog input at 21.5 in auto gives action "Changed analog input" and
			// details "Point changed to 21.5 Auto".
			jsonObj.put("details", "Point changed to " + this.details + " " + this.autoManual);
			jsonObj.put("reason", this.reason);
		}
		catch (JSONException e)
		{
			Logger.Debug("AuditTrailEntry::  failed to create JSON audit entry for " + this.pointName);
		}
		
		return jsonObj.toString();
	}
	
	private String encodeEntry(final String jsonStr)
	{
		try
		{
			// On UnsupportedEncodingException the unencoded JSON text is returned instead.
			return URLEncoder.encode(jsonStr, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			Logger.Debug("AuditTrailEntry::  failed to encode audit entry for " + this.pointName);
		}
		
		return jsonStr;
	}
}
