/*
 * Builds a device and object reference from a mnemonic name. Only a name whose sub part is 0 and
 * whose type names a BACnetObjectType yields an ObjectID; otherwise the reference stays invalid
 * with device 0.
 */
package com.zenvinor.common.bacnet.data;

import com.zenvinor.common.bacnet.BACnetObjectType;
import com.zenvinor.common.base.Mnemonic;

public class DeviceObjectReference {
	private int device;
	private ObjectID oid;

	
	public DeviceObjectReference(String name) {
		Mnemonic m = new Mnemonic(name);
		if (m.sub == 0) {
			BACnetObjectType type = null;
			try {
				type = BACnetObjectType.valueOf(m.type);
			} catch (IllegalArgumentException ex) {
				//just leave null
			}
			if (type != null) {
				oid = new ObjectID(type, m.instance);
				device = m.main;
			}
		}
	}

	public boolean IsValid() {
		return (oid != null);
	}

	public int Instance() {
		return (oid != null) ? oid.instance : 0;
	}

	public int Device() {
		return device;
	}

	/**
	 * Throws NullPointerException on an invalid reference, unlike Instance, which gives 0.
	 */
	public BACnetObjectType Type() {
		return oid.objType;
	}

	public ObjectID ObjectID() {
		return oid;
	}
}
