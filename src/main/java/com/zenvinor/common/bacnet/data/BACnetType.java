/*
 * Base for decodable BACnet values. decode(in, start) reads one tag and either hands its content
 * to the subclass's decode(in, start, tag) or, for an open tag, cuts out the bytes up to the
 * matching close tag and decodes them as one inner tagged value. encode wraps the value in an
 * application or context tag of length zero, which the subclass then fills.
 */
package com.zenvinor.common.bacnet.data;

import com.zenvinor.common.bacnet.data.BACnetTag.TagType;
import com.zenvinor.common.base.Exceptions.DecodeException;
import com.zenvinor.common.base.Exceptions.DecodeException.Code;
import com.zenvinor.myControl.android.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class BACnetType {

	public static final int NO_CONTEXT = -1;
	public TagType type;

	public ArrayList<String> encode(int context)
	{
		BACnetTag tag = null;

		if (context == NO_CONTEXT)
		{
			tag = BACnetTag.Application(type, 0);
		}
		else
		{
			tag = BACnetTag.Context(context, 0);
		}

		return encode(tag);
	}

	/**
	 * Expects the array to hold exactly one value. Leftover bytes and decode errors are only
	 * logged, so fields may be left partly set.
	 */
	public void Decode(byte[] value)
	{
		try
		{
			int toEnd = decode(value, 0);

			if (toEnd != value.length)
			{
				throw new DecodeException(Logger.GetLocation(), Code.TAG_OC_MISMATCH);
			}
		}
		catch (DecodeException e)
		{
			Logger.Error(e);
		}
	}

	public int decode(byte[] in, int start) throws DecodeException {
		int ret = 0;
		BACnetTag tag = new BACnetTag();
		ret = tag.Decode(in, start);

		if (tag.isOpen()) {
			// The inner value spans from just after the open tag up to endLoc, exclusive, and ret
			// moves one past the close tag.
			int endLoc = BACnetTag.GetClosingIndex(in, ret, tag);
			decode(Arrays.copyOfRange(in, ret, endLoc));
			ret = endLoc + 1;
		} else {
			ret = decode(in, ret, tag);
		}

		return ret;
	}

	protected void decode(byte[] value) throws DecodeException
	{
		int offset = 0;
		BACnetTag tag = new BACnetTag();

		offset = tag.Decode(value, offset);
		offset = decode(value, offset, tag);

		//this should be at the end
		if (offset != value.length)
		{
			Logger.Error("BACnetType::decode -> Unmatched Length");
		}
	}

	protected abstract int decode(byte[] value, int start, BACnetTag tag) throws DecodeException;

	protected abstract ArrayList<String> encode(BACnetTag tag);


}
