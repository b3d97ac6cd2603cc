/*
 * Holds a BACnet octet string or character string as raw bytes and turns them into Java text. The
 * BACnetType entry point reads the tag and passes the content to decode here. For a character
 * string, decode reads the first content byte as the character set and stores the remaining bytes
 * as data. getString then reads data according to that set.
 */
package com.zenvinor.common.bacnet.data;

import com.zenvinor.common.bacnet.data.BACnetTag.TagType;
import com.zenvinor.common.base.Exceptions.DecodeException;
import com.zenvinor.common.base.Exceptions.DecodeException.Code;
import com.zenvinor.common.base.Macro;
import com.zenvinor.myControl.android.Logger;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class BACnetString extends BACnetType {
	public enum CharacterSet {UTF8, IBM_MICROSOFT_DBCS, JIS_X_0208, UCS4, UCS2, ISO_88591};
	protected byte[] data;
	protected CharacterSet cs;

	public BACnetString() {
		type = TagType.CHARACTER_STRING;
	}
	
	/**
	 * Only OCTET_STRING and CHARACTER_STRING are kept. Any other type becomes INVALID, which
	 * decode rejects with TAG_TYPE_MISMATCH when a context tag leaves the type unchanged.
	 */
	public BACnetString(TagType t) {
		switch (t) {
		case OCTET_STRING:
		case CHARACTER_STRING:
			type = t;
			break;
		default:
			type = TagType.INVALID;
		}
	}

	public String getString() {
		// UTF-8 and UCS-2/UCS-4 (big-endian) are decoded as such; other sets, and octet strings,
		// give one char a byte.
		if (cs == CharacterSet.UTF8)
			return new String(data, StandardCharsets.UTF_8);
		if (cs == CharacterSet.UCS2)
			return new String(data, StandardCharsets.UTF_16BE);
		if (cs == CharacterSet.UCS4)
			return new String(data, Charset.forName("UTF-32BE"));
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < data.length; ++i) {
			s.append((char) Macro.UNSIGNED_BYTE(data[i]));
		}
		return s.toString();
	}
	
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] datain) {
		int i = 0;
		// Keeps bytes only up to the first zero byte. For example, {0x41, 0x42, 0, 0x43} keeps
		// {0x41, 0x42}, and an empty input gives an empty array.
		for (i = 0; i < datain.length && datain[i] != 0; ++i);
		data = Arrays.copyOfRange(datain, 0, i);
	}

	@Override
	protected ArrayList<String> encode(BACnetTag tag) {
		return null;
	}

	@Override
	protected int decode(byte[] in, int start, BACnetTag tag)
			throws DecodeException {
		int len = 0;
		// A context tag carries no type, so the type chosen at construction is kept, with
		// character string when none was set. An application tag replaces it with its own type.
		if (tag.isClass()) {
			if (type == null) {
				type = TagType.CHARACTER_STRING;
			}
		} else {
			type = tag.getType();
		}
		switch (type) {
		case CHARACTER_STRING: //1 byte unsigned for character set				
			// The tag length counts the character-set byte, so tag length 6 gives 5 data bytes
			// starting after it. A set number past the enum leaves cs unchanged, and getString
			// then gives one char per byte.
			len = tag.GetLength() - 1;
			start += 1;		
			int cst = Macro.UNSIGNED_BYTE(in[start - 1]);		
				if (cst < CharacterSet.values().length) {
					cs = CharacterSet.values()[cst];
				}
			break;
		case OCTET_STRING:
			len = tag.GetLength();
			break;
		default:
			throw new DecodeException(Logger.GetLocation(), Code.TAG_TYPE_MISMATCH);
		}
		// Rejects a negative length, which a character string tag of length zero produces, and
		// content that would run past the buffer.
		if (len < 0 || len > in.length - start) {
			throw new DecodeException(Logger.GetLocation(), Code.UNEXPECTED_SIZE);
		}
		start += len;
		data = Arrays.copyOfRange(in, start - len, start);

		return start;
	}
}
