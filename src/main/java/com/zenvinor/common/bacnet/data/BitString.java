/*
 * Decodes a BACnet bit string. The first content byte gives the count of unused trailing bits, and
 * the remaining bytes become binary text in byte order. That text is trimmed by the count and
 * stored in a BitArray, which Get and getInt read.
 */
package com.zenvinor.common.bacnet.data;

import com.zenvinor.common.bacnet.data.BACnetTag.TagType;
import com.zenvinor.common.base.BitArray;
import com.zenvinor.common.base.Decode;
import com.zenvinor.common.base.Exceptions.DecodeException;
import com.zenvinor.common.base.Exceptions.DecodeException.Code;
import com.zenvinor.common.base.Macro;
import com.zenvinor.myControl.android.Logger;

import java.util.ArrayList;

public class BitString extends BACnetType {
	private final int MIN_BITSTRING_SIZE = 2;
	private BitArray bits;
	private int numUnusedBits;
	
	public BitString() {
		type = TagType.BIT_STRING;
	}

	public boolean Get(int bit) {
		boolean b = false;
		// Bits past the decoded size, or any bit before a decode, read as false.
		if ((bits != null) && (bits.getSize() > bit)) {
			b = bits.getData()[bit].getBool();
		}
		return b;
	}

	/** The bits as an unsigned number, the first bit highest; 0 before a decode. */
	public int getInt() {
		return bits != null ? bits.getInt() : 0;
	}

	@Override
	protected ArrayList<String> encode(BACnetTag tag) {
		return null;
	}

	@Override
	protected int decode(byte[] in, int start, BACnetTag tag)
			throws DecodeException {
		int len = tag.GetLength();
		// Needs at least the unused-bits byte plus one data byte, all within the buffer.
		if (len < MIN_BITSTRING_SIZE || len > in.length - start) {
			throw new DecodeException(Logger.GetLocation(), Code.UNEXPECTED_SIZE);
		}
		// Context tags of any number are accepted; application tags must be BIT_STRING.
		if (tag.isClass() || tag.getType().equals(TagType.BIT_STRING)) {
			numUnusedBits = Macro.UNSIGNED_BYTE(in[start++]);
			// The unused count may not exceed the data bits: tag length 3 means two data bytes, so
			// at most 16.
			if (numUnusedBits > 8 * (len - 1)) {
				throw new DecodeException(Logger.GetLocation(), Code.UNEXPECTED_SIZE);
			}
			String binary = "";
			for (int i = 0; i < len - 1; start++, ++i) {
				binary += Decode.byteToBinary(in[start]);
			}
			// Drops the unused count from the end of the text, leaving start past the content.
			binary = binary.substring(0, binary.length() - numUnusedBits);			
			bits = new BitArray(binary.length());
			bits.setData(binary);
		} else {
			throw new DecodeException(Logger.GetLocation(), Code.TAG_TYPE_MISMATCH);
		}
		
		return start;
	}

}
