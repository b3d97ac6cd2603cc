/*
 * Represents a BACnet object identifier: a 32-bit value with the object type in the top 10 bits
 * and the instance in the low 22. It can be built from parts, a mnemonic or string, or a raw
 * integer. decode reads four big-endian bytes and splits them with fromRawID, and encode packs
 * them back after a four-byte tag header. equals compares type and instance.
 */
package com.zenvinor.common.bacnet.data;

import com.zenvinor.common.bacnet.BACnetObjectType;
import com.zenvinor.common.bacnet.data.BACnetTag.TagType;
import com.zenvinor.common.base.Exceptions.DecodeException;
import com.zenvinor.common.base.Exceptions.DecodeException.Code;
import com.zenvinor.common.base.Macro;
import com.zenvinor.common.base.Mnemonic;
import com.zenvinor.myControl.android.Logger;

import java.util.ArrayList;

public class ObjectID extends BACnetType {
	/**
	 * Equals the instance mask, the largest instance that fits in 22 bits.
	 */
	public static final int CURRENT_DEVICE_INSTANCE = 4194303;

	private final int APPTAG_OBJECTID_SIZE = 4;

	private static final int OID_INSTANCE_MASK = 0x3FFFFF; //(1 << 22) -1 lowest 22 bits
	private static final int OID_TYPE_MASK = 0xFFC00000; //(1023 << 22) highest 10 bits

	public Integer instance = 0; // cannot be -1 to start, range 0-4194303
	public BACnetObjectType objType; // Enumeration constant 

	public ObjectID() {
		objType = BACnetObjectType.INVALID;
		type = TagType.BACNET_OBJECT_IDENTIFIER;
	}

	public ObjectID(BACnetObjectType btype, Integer instanceIn) {
		instance = instanceIn;
		objType = btype;
		type = TagType.BACNET_OBJECT_IDENTIFIER;
	}

	public ObjectID(Mnemonic key) {
		instance = key.instance;
		objType = BACnetObjectType.valueOf(key.type);
		type = TagType.BACNET_OBJECT_IDENTIFIER;
	}
	
	public ObjectID(Integer iID) {
		this();
		
		fromRawID(iID);
	}

	public ObjectID(String oidString) {
		this(new Mnemonic(oidString));	
	}

	private void fromRawID(int iID) {
		// Shifting by the type mask's trailing zeros, which is 22, brings the type down to the low
		// bits. For example, raw 0x02000005 gives type value 8 and instance 5.
		objType = BACnetObjectType.FromValue((iID & OID_TYPE_MASK) >>> Integer.numberOfTrailingZeros(OID_TYPE_MASK)); 
		instance = iID & OID_INSTANCE_MASK;
	}
	
	@Override
	protected ArrayList<String> encode(BACnetTag tag) {
		// Forces the header length to four so getTag emits the header for exactly the four value
		// bytes.
		tag.setLength(APPTAG_OBJECTID_SIZE);
		ArrayList<String> value = new ArrayList<String>(tag.getTag());
		Integer objId = 0;
		objId += objType.getValue() << 22;
		objId += instance;
		// The value is written most significant byte first as unpadded hex strings, so byte 0x05
		// becomes "5".
		value.add(Integer.toString((objId & 0xff000000) >>> 24, 16));
		value.add(Integer.toString((objId & 0x00ff0000) >> 16, 16));
		value.add(Integer.toString((objId & 0x0000ff00) >> 8, 16));
		value.add(Integer.toString(objId & 0x000000ff, 16));

		return value;
	}

	@Override 
	public boolean equals(Object obj) {
		if (obj != this) {
			if ((obj == null) || !(obj instanceof ObjectID)) {
				return false;
			}
			ObjectID other = (ObjectID) obj;
			if (!other.instance.equals(instance) || !other.objType.equals(objType)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected int decode(byte[] in, int start, BACnetTag tag)
			throws DecodeException {
		// Content must be exactly four bytes and present in the buffer; context tags of any number
		// are accepted.
		if (tag.GetLength() != APPTAG_OBJECTID_SIZE || APPTAG_OBJECTID_SIZE > in.length - start) {
			throw new DecodeException(Logger.GetLocation(), DecodeException.Code.UNEXPECTED_SIZE);
		} else if (tag.isClass() || tag.getType().equals(BACnetTag.TagType.BACNET_OBJECT_IDENTIFIER)) {
			int raw = 0;
			// The first byte is shifted by 24 and the last by 0, building the raw value big-endian
			// while start advances past the content.
			for (int i = APPTAG_OBJECTID_SIZE - 1; i >= 0 ; --i, ++start) {
				raw |= (Macro.UNSIGNED_BYTE(in[start]) << (8 * i));
			}
			fromRawID(raw);
		} else {
			throw new DecodeException(Logger.GetLocation(), Code.TAG_TYPE_MISMATCH);
		}

		return start;
	}	
}
