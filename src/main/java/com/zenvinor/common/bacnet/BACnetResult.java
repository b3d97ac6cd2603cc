/*
 * Decodes a Base64 reply into one of three outcomes. The high four bits of the first byte select
 * one of them. They pick a simple acknowledgement, or an error whose details BACnetErrorPDU
 * parses. Any other value gives a complex acknowledgement decoded for the given service.
 */
package com.zenvinor.common.bacnet;

import android.util.Base64;

import com.zenvinor.common.bacnet.data.ObjectID;
import com.zenvinor.common.bacnet.services.Service;
import com.zenvinor.common.base.BitArray;
import com.zenvinor.common.base.Macro;
import com.zenvinor.myControl.android.Logger;

public class BACnetResult 
{
	public enum ResultType { SIMPLE_ACK, COMPLEX_ACK, ERROR };
	
	private static final byte SIMPLE_ACK_RESULT  = (byte)0x20;
	private static final byte ERROR_RESULT       = (byte)0x50;
	
	protected ResultType type;
	protected BACnetACK.BaseACK ack;
	protected BACnetErrors.BACnetError error;
    protected BitArray device;
    protected ObjectID objectID;
	
	private BACnetResult(ResultType type)
	{
		this.type = type;
		this.ack = null;
		this.error = null;
	}
	
	public ResultType getType()
	{ return this.type; }
	
	public BACnetACK.BaseACK getACK()
	{ return this.ack; }
	
	public BACnetErrors.BACnetError getError()
    { return this.error; }
	
	public static BACnetResult Decode(String b64, Service service)
	{
        Logger.Debug("BACnetResult::Decode\nb64:" + b64);
		// Padding is restored before decoding. An empty buffer leaves r null, so callers must
		// handle a null result.
		byte[] buf = Base64.decode(Macro.B64_PADDING(b64), Base64.NO_CLOSE);
		
		BACnetResult r = null;
		
		if(buf != null && buf.length > 0)
		{	
			// The mask keeps only the high nibble, so 0x23 and 0x20 both match SIMPLE_ACK_RESULT,
			// while 0x30 falls through to the complex case.
			if((buf[0] & 0xF0) == SIMPLE_ACK_RESULT)
			{
				r = new BACnetResult(ResultType.SIMPLE_ACK);
			}
			else if((buf[0] & 0xF0) == ERROR_RESULT)
			{
				r = new BACnetResult(ResultType.ERROR);
				BACnetErrors.BACnetErrorPDU errorPDU = new BACnetErrors.BACnetErrorPDU(buf);
				r.error = errorPDU.getError();
			}
			else 
			{
				r = new BACnetResult(ResultType.COMPLEX_ACK);
				r.ack = BACnetACK.Decode(buf, service);
			}
		}
		
		return r;
	}
}
