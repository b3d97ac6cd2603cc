/*
 * Turns raw property bytes into typed values and groups properties by object. A reply's bytes are
 * held in a BACnetPropertyValue, and Decode then picks a decoder from the property ID. A few IDs
 * get dedicated structured types. Every other ID falls to decodePrimitive, which reads the leading
 * tag to choose a number, a string or a bit string. Property pairs an ID and an optional array
 * index with a value, priority or error, and ObjectProperties collects Property entries for one
 * ObjectID.
 */
package com.zenvinor.common.bacnet;

import com.zenvinor.common.bacnet.data.BACnetArray;
import com.zenvinor.common.bacnet.data.BACnetNumber;
import com.zenvinor.common.bacnet.data.BACnetProprietary;
import com.zenvinor.common.bacnet.data.BACnetString;
import com.zenvinor.common.bacnet.data.BACnetTag;
import com.zenvinor.common.bacnet.data.BACnetType;
import com.zenvinor.common.bacnet.data.BitString;
import com.zenvinor.common.bacnet.data.ObjectID;
import com.zenvinor.common.base.Exceptions;

import java.util.ArrayList;
import java.util.Arrays;

public class BACnetProperty 
{
	public enum BACnetPropertyEnum
	{
		PROPID_ACTIVE_TEXT(4),
		PROPID_INACTIVE_TEXT(46),
		PROPID_OBJECT_LIST(76),
		PROPID_OBJECT_NAME(77),
		PROPID_OUT_OF_SERVICE(81),
		PROPID_PRESENT_VALUE(85),
		PROPID_PRIORITY_ARRAY(87),
		PROPID_STATE_TEXT(110),
		PROPID_PP_TIMED_OVERRIDE_MINUTES(1026),
		PROPID_PP_ADVANCED_FEATURES(1036),
		PROPID_PP_GEL_DATA(1062),
		PROPID_PP_GLOBAL_GROUP_GRAPHIC(1063),
		PROPID_PP_CUSTOM_UNITS(1085),
		PROPID_PP_GROUP_MEMBERS_ENHANCED_RESULT(1114),
		PROPID_PP_ENHANCED_GROUP(1116),
		PROPID_PP_VISION_GROUP_TYPE(1193),
		PROPID_PP_DISPLAY_NAME(1195),
		PROPID_PP_GROUP_MEMBERS_RENDERING_INFO(1197);
		
        /**
         * -1 marks a constant built without a number, and the static block below replaces it.
         */
        private int value = -1;
        
        private BACnetPropertyEnum()
        { }

        private BACnetPropertyEnum(int value)
        { this.value = value; }

        public int getValue() 
        { return value; }
        
        /**
         * Runs once after the constants exist. A constant still at -1 gets one more than the
         * previous constant's number, or 0 if it comes first, and each numbered constant resets
         * the counter. Every constant here has a number, so the values stay as written.
         */
        static 
        {
            int next = 0;
            for (BACnetPropertyEnum e : BACnetPropertyEnum.values()) 
            {
                if (e.value == -1)
                	e.value = next++;
                else
                    next = e.value + 1;
            }
        }
        
        /**
         * Searches all constants in order, and an ID that matches none, such as 5, returns null,
         * so callers must check the result before using it.
         */
        public static BACnetPropertyEnum FromValue(int v)
        {
        	for (BACnetPropertyEnum e : BACnetPropertyEnum.values()) 
	        {
	            if(e.getValue() == v) return e;            
	        }
	        return null; // not found
        }
	}
	
	public static class Property
	{
		public BACnetPropertyEnum property;
		public Integer propertyArrayIdx;
		public Integer propertyPriority;
		public BACnetType propertyValue;
		public BACnetErrors.BACnetError propertyError;
		public Property(BACnetPropertyEnum prop, Integer propArrayIdx)
		{
			this.property = prop;
			this.propertyArrayIdx = propArrayIdx;
		}
		public Property(BACnetPropertyEnum prop, Integer propArrayIdx, Integer propPriority, BACnetType propValue)
		{
			this(prop, propArrayIdx);
			this.propertyValue = propValue;
			this.propertyPriority = propPriority;
		}
	}
	
	/**
	 * Holds the undecoded bytes of one property value so that Decode can parse them later against
	 * the property ID.
	 */
	public static class BACnetPropertyValue extends BACnetType
	{
		private byte[] data;
		
		public byte[] getData() { return data; }
		
		@Override
		protected void decode(byte[] data_)
		{ data = data_; }

		/**
		 * Copies the tag's length in bytes starting at pos and returns the position just past
		 * them. For example, pos 10 and length 4 copy bytes 10 to 13 and return 14.
		 */
		@Override
        protected int decode(byte[] buffer, int pos, BACnetTag tag) throws Exceptions.DecodeException 
        { 
           int npos = pos + tag.GetLength();
           data = Arrays.copyOfRange(buffer, pos, npos);
           return npos;
        }
		
		@Override
        protected ArrayList<String> encode(BACnetTag tag) {
            return null;
        }
	}
	
	/**
	 * The decoder is chosen from propID, not from the bytes, so the caller must pass the ID the
	 * data was read for.
	 */
	public static BACnetType Decode(BACnetPropertyValue pv, BACnetPropertyEnum propID)
			throws Exceptions.DecodeException
	{
		BACnetType res = null;
		
		switch(propID)
		{
			case PROPID_PP_CUSTOM_UNITS:
				BACnetProprietary.ReliableCustomUnits u = new BACnetProprietary.ReliableCustomUnits();
				res = u;
				// Empty or absent data yields an empty, undecoded units object instead of calling
				// its decoder. The two group-member cases below use the same guard, but the group
				// elements, state text and object list cases decode whatever data is present.
				if(pv.getData() != null && pv.getData().length > 0)
				{
					u.Decode(pv.getData());
				}
				break;
			case PROPID_PP_GEL_DATA:
				BACnetProprietary.ReliableGroupElements ge = new BACnetProprietary.ReliableGroupElements();
				res = ge;
				ge.Decode(pv.getData());
				break;
			case PROPID_STATE_TEXT:
				// State text is read as an array of strings, and the object list below as an array
				// of object IDs.
				BACnetArray<BACnetString> arr = new BACnetArray<BACnetString>(BACnetString.class);
				res = arr;
				arr.Decode(pv.getData());
				break;
			case PROPID_OBJECT_LIST:
				BACnetArray<ObjectID> objList = new BACnetArray<ObjectID>(ObjectID.class);
				res = objList;
				objList.Decode(pv.getData());
				break;
			case PROPID_PP_GROUP_MEMBERS_ENHANCED_RESULT:
				BACnetProprietary.GroupMembersEnhancedResults ger = new BACnetProprietary.GroupMembersEnhancedResults();
				res = ger;
				if(pv.getData() != null && pv.getData().length > 0)
				{
					ger.Decode(pv.getData());
				}
				break;
			case PROPID_PP_GROUP_MEMBERS_RENDERING_INFO:
				BACnetProprietary.GroupMembersRenderingInfo pgmri = new BACnetProprietary.GroupMembersRenderingInfo();
				res = pgmri;
				if(pv.getData() != null && pv.getData().length > 0)
                {
					pgmri.Decode(pv.getData());
                }
				break;
			default:
				// Any ID not listed, including present value and object name, is decoded by its
				// leading tag.
				res = decodePrimitive(pv);
				break;
		}
		
		return res;
	}
	
	/**
	 * Reads the tag at offset 0 and hands the whole buffer, tag included, to the chosen type's
	 * decoder. Tag types not listed return null.
	 */
	public static BACnetType decodePrimitive(BACnetPropertyValue pv)
	{
		BACnetType bres = null;
		BACnetTag tag = new BACnetTag();
		tag.Decode(pv.getData(), 0);
		
		switch(tag.getType())
		{
		// Numeric-like kinds, including boolean and null, all share BACnetNumber.
		case BOOLEAN:
		case DOUBLE:
		case REAL:
		case UNSIGNED_INTEGER:
		case SIGNED_INTEGER:
		case ENUMERATED:
		case NULL:
			BACnetNumber n = new BACnetNumber();
			bres = n;
			n.Decode(pv.getData());
			break;
			
		case CHARACTER_STRING:
		case OCTET_STRING:
			BACnetString str = new BACnetString();
			bres = str;
			str.Decode(pv.getData());
			break;
			
		case BIT_STRING:
			BitString bs = new BitString();
			bres = bs;
			bs.Decode(pv.getData());
			break;
			
		default:
			break;
		}
		
		return bres;
	}
	
	public static class ObjectProperties
	{
		public ObjectID object;
		public ArrayList<Property> properties;
		public ObjectProperties(ObjectID object)
		{
			this.object = object;
			properties = new ArrayList<Property>();
		}
		
		/**
		 * contains relies on equals, which Property does not override, so only the same instance
		 * is skipped. Two separate Property objects with equal fields are both added.
		 */
		public void AddProperty(Property prop)
		{
			if(!properties.contains(prop))
			{
				properties.add(prop);
			}
		}
	}
}
