/*
 * Describes several proprietary BACnet constructed values as ordered lists of context-tagged
 * fields and turns each decoded list into a plain Java holder. Each Seq class fills its objects
 * list in setObjects with one SequencedType per field, tagged by its Context ordinal.
 * ConstructObject then reads the decoded fields back through FindObject and passes them to the
 * matching holder constructor. Nested sequences such as SeqPoint, SeqDimensions and
 * SeqAccessResult are fields of outer sequences, and the outer array types hold one sequence per
 * element. Holders turn absent fields into defaults, mostly -1, so a missing value can be told
 * from a received one.
 */
package com.zenvinor.common.bacnet.data;

import com.zenvinor.common.bacnet.BACnetErrors;
import com.zenvinor.common.bacnet.BACnetProperty;
import com.zenvinor.common.base.Exceptions;
import com.zenvinor.common.base.Unit;
import com.zenvinor.myControl.android.Logger;

import java.util.ArrayList;

/**
 * Serves only as a namespace for the nested sequence, holder and array types; it has no state or
 * members of its own.
 */
public class BACnetProprietary {
    /**
     * Decodes a display animation: an enumerated type at tag 0, an unsigned frame delay at tag 1
     * and an array of strings at tag 2, built into a DisplayAnimation.
     */
    static class SeqDisplayAnimation extends BACnetSequence.SequenceComplex<DisplayAnimation>{
    	/**
    	 * Each constant's ordinal is the context tag of its field, so TYPE is 0, FRAME_DELAY 1 and
    	 * FILENAMES 2; reordering the constants changes the tags expected in the data.
    	 */
    	protected enum Context {
            TYPE,
            FRAME_DELAY,
            FILENAMES,
        }

        @Override
        protected void setObjects() {
            // Clearing first means a repeated call rebuilds the field list instead of appending a
            // second set of fields.
            objects.clear();
            // Field 0
            objects.add(new BACnetSequence.SequencedType(Context.TYPE.ordinal(),
                    (new BACnetNumber(BACnetTag.TagType.ENUMERATED))));
            // Field 1
            objects.add(new BACnetSequence.SequencedType(Context.FRAME_DELAY.ordinal(),
                    (new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER))));
            // Field 2
            objects.add(new BACnetSequence.SequencedType(Context.FILENAMES.ordinal(),
                    (new BACnetArray<BACnetString>(BACnetString.class))));

        }

		@Override
		public DisplayAnimation ConstructObject() {
			// The holder constructor accepts null for any field and substitutes a default, so
			// fields not supplied here do not fail construction.
			return new DisplayAnimation((BACnetNumber) FindObject(Context.TYPE),
                    (BACnetNumber) FindObject(Context.FRAME_DELAY),
                    (BACnetArray<BACnetString>) FindObject(Context.FILENAMES));
		}

    }
    
    /**
     * Result of SeqDisplayAnimation, with the numbers unwrapped to ints and the file names copied
     * out as Java strings.
     */
    public static class DisplayAnimation {
    	public int type;
    	public int frameDelay;
    	public ArrayList<String> fileNames;
    	
    	DisplayAnimation(BACnetNumber type,
    			BACnetNumber frameDelay,
    			BACnetArray<BACnetString> fileNames){
    		
    		// -1 marks a field that was not present; a received value is stored as the raw
    		// getValue int.
    		this.type = type != null ? type.getValue() : -1;
    		this.frameDelay = frameDelay != null ? frameDelay.getValue() : -1;
    		
    		// When the array field is absent, fileNames stays null rather than becoming an empty
    		// list, so readers must check for null; an empty received array yields an empty list.
    		if(fileNames != null){
    			this.fileNames = new ArrayList<String>();
    			for(BACnetString fileName : fileNames.GetArray())
    				this.fileNames.add(fileName.getString());
    		}
    	}
    	
    }
    
    /**
     * Decodes an unsigned decimal point count at tag 0 and an enumerated range at tag 1 into a
     * DecimalRange.
     */
    static class SeqDecimalPointRange extends BACnetSequence.SequenceComplex<DecimalRange>{
        protected enum Context {
            DECIMAL_POINTS,
            RANGE
        }

        @Override
        protected void setObjects() {
            objects.clear();
            // Field 0
            objects.add(new BACnetSequence.SequencedType(Context.DECIMAL_POINTS.ordinal(),
                    (new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER))));
            // Field 1
            objects.add(new BACnetSequence.SequencedType(Context.RANGE.ordinal(),
                    (new BACnetNumber(BACnetTag.TagType.ENUMERATED))));
        }

		@Override
		public DecimalRange ConstructObject() {
			return new DecimalRange((BACnetNumber) FindObject(Context.DECIMAL_POINTS),
                    (BACnetNumber) FindObject(Context.RANGE));
		}

    }
    
    public static class DecimalRange {
    	public int decimalPoints;
    	public int range;
    	
    	DecimalRange(BACnetNumber decimalPoints,
    			BACnetNumber range){
    		
    		// Either number that is absent is stored as -1.
    		this.decimalPoints = decimalPoints != null ? decimalPoints.getValue() : -1;
    		this.range = range != null ? range.getValue() : -1;
    	}
    }
    
    /**
     * Describes how one point is rendered, using fifteen fields tagged 0 to 14 in Context order;
     * DOPR, DECIMAL_RANGE and DISPLAY_ANIMATION are themselves nested sequences.
     */
    static class SeqPoint extends BACnetSequence.SequenceComplex<RenderingInfoPoint>{
        /**
         * Each ordinal is the context tag of its field, so a new field must be appended at the
         * end, not inserted, or every later tag shifts.
         */
        protected enum Context {
            TEXT,
            DOPR,
            DECIMAL_RANGE,
            SECURITY,
            NORMAL_COLOUR,
            ON_H_LIMIT,
            ON_H_COLOUR,
            OFF_L_LIMIT,
            OFF_L_COLOUR,
            INCREMENT,
            MINIMUM_VALUE,
            MAXIMUM_VALUE,
            EDIT_IN_GROUP,
            DISPLAY_NAME_VALUE,
            DISPLAY_ANIMATION
        }

        /**
         * ON_H_LIMIT, OFF_L_LIMIT, INCREMENT, MINIMUM_VALUE and MAXIMUM_VALUE are declared REAL;
         * RenderingInfoPoint later reinterprets their int values as float bits.
         */
        @Override
        protected void setObjects() {
            objects.clear();
            // Field 0
            objects.add(new BACnetSequence.SequencedType(Context.TEXT.ordinal(),
                    (new BACnetString())));
            // Field 1
            objects.add(new BACnetSequence.SequencedType(Context.DOPR.ordinal(), new BACnetComplex.SeqDeviceObjectPropertyReference()));

            // Field 2
            objects.add(new BACnetSequence.SequencedType(Context.DECIMAL_RANGE.ordinal(), new SeqDecimalPointRange()));

            // Field 3
            objects.add(new BACnetSequence.SequencedType(Context.SECURITY.ordinal(), new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER)));
            // Field 4
            objects.add(new BACnetSequence.SequencedType(Context.NORMAL_COLOUR.ordinal(), new BACnetNumber(BACnetTag.TagType.ENUMERATED)));
            // Field 5
            objects.add(new BACnetSequence.SequencedType(Context.ON_H_LIMIT.ordinal(), new BACnetNumber(BACnetTag.TagType.REAL)));
            // Field 6
            objects.add(new BACnetSequence.SequencedType(Context.ON_H_COLOUR.ordinal(), new BACnetNumber(BACnetTag.TagType.ENUMERATED)));
            // Field 7
            objects.add(new BACnetSequence.SequencedType(Context.OFF_L_LIMIT.ordinal(), new BACnetNumber(BACnetTag.TagType.REAL)));
            // Field 8
            objects.add(new BACnetSequence.SequencedType(Context.OFF_L_COLOUR.ordinal(), new BACnetNumber(BACnetTag.TagType.ENUMERATED)));
            // Field 9
            objects.add(new BACnetSequence.SequencedType(Context.INCREMENT.ordinal(), new BACnetNumber(BACnetTag.TagType.REAL)));
            // Field 10
            objects.add(new BACnetSequence.SequencedType(Context.MINIMUM_VALUE.ordinal(), new BACnetNumber(BACnetTag.TagType.REAL)));
            // Field 11
            objects.add(new BACnetSequence.SequencedType(Context.MAXIMUM_VALUE.ordinal(), new BACnetNumber(BACnetTag.TagType.REAL)));
            // Field 12
            objects.add(new BACnetSequence.SequencedType(Context.EDIT_IN_GROUP.ordinal(), new BACnetNumber(BACnetTag.TagType.ENUMERATED)));
            // Field 13
            objects.add(new BACnetSequence.SequencedType(Context.DISPLAY_NAME_VALUE.ordinal(), new BitString()));
            // Field 14
            objects.add(new BACnetSequence.SequencedType(Context.DISPLAY_ANIMATION.ordinal(), new SeqDisplayAnimation()));
            
        }

		@Override
		public RenderingInfoPoint ConstructObject() {
			// The casts expect FindObject to return the built holder for each nested sequence
			// (DecimalRange, DisplayAnimation, DeviceObjectPropertyReference), not the sequence
			// object placed in the list; any other type would throw ClassCastException here.
			return new RenderingInfoPoint((BACnetString) FindObject(Context.TEXT),
                    (BACnetComplex.DeviceObjectPropertyReference) FindObject(Context.DOPR),
                    (DecimalRange) FindObject(Context.DECIMAL_RANGE),
                    (BACnetNumber) FindObject(Context.SECURITY),
                    (BACnetNumber) FindObject(Context.NORMAL_COLOUR),
                    (BACnetNumber) FindObject(Context.ON_H_LIMIT),
                    (BACnetNumber) FindObject(Context.ON_H_COLOUR),
                    (BACnetNumber) FindObject(Context.OFF_L_LIMIT),
                    (BACnetNumber) FindObject(Context.OFF_L_COLOUR),
                    (BACnetNumber) FindObject(Context.INCREMENT),
                    (BACnetNumber) FindObject(Context.MINIMUM_VALUE),
                    (BACnetNumber) FindObject(Context.MAXIMUM_VALUE),
                    (BACnetNumber) FindObject(Context.EDIT_IN_GROUP),
                    (BitString) FindObject(Context.DISPLAY_NAME_VALUE),
                    (DisplayAnimation) FindObject(Context.DISPLAY_ANIMATION));
		}
    }
    
    /**
     * Unwrapped rendering data for one point. The two limits are held as double and increment and
     * bounds as float, though all five come from 32-bit REAL values.
     */
    public static class RenderingInfoPoint {
    	public String displayNameText;
    	public BACnetComplex.DeviceObjectPropertyReference dopr;
    	public DecimalRange decimalRange;
    	public int security;
    	public int normalColour;
    	public double onHighLimit;
    	public int onHighColour;
    	public double offLowLimit;
    	public int offLowColour;
    	public float increment;
    	public float minimumValue;
    	public float maximumValue;
    	public int editInGroup;
    	public int displayNameUnits;
    	public DisplayAnimation displayAnimation;
    	
    	RenderingInfoPoint(BACnetString displayNameText,
    			BACnetComplex.DeviceObjectPropertyReference dopr,
    			DecimalRange decimalRange,
    			BACnetNumber security,
    			BACnetNumber normalColour,
    			BACnetNumber onHighLimit,
    			BACnetNumber onHighColour,
    			BACnetNumber offLowLimit,
    			BACnetNumber offLowColour, 
    			BACnetNumber increment,
    			BACnetNumber minimumValue,
    			BACnetNumber maximumValue,
    			BACnetNumber editInGroup,
    			BitString displayNameUnits,
    			DisplayAnimation displayAnimation){
    		
    		// Absent text becomes an empty string rather than null; absent dopr and decimalRange
    		// stay null.
    		this.displayNameText = displayNameText != null ? displayNameText.getString() : "";
    		this.dopr = dopr;
    		this.decimalRange = decimalRange;
    		this.security = security != null ? security.getValue() : -1;
    		this.normalColour = normalColour != null ? normalColour.getValue() : -1;
    		// REAL fields arrive as the raw 32-bit pattern from getValue, so Float.intBitsToFloat
    		// turns bits 0x42C80000 into 100.0; an absent limit becomes -1.
    		this.onHighLimit = onHighLimit != null ? Float.intBitsToFloat(onHighLimit.getValue()) : -1;
    		this.onHighColour = onHighColour != null ? onHighColour.getValue() : -1;
    		this.offLowLimit = offLowLimit != null ? Float.intBitsToFloat(offLowLimit.getValue()) : -1;
    		this.offLowColour = offLowColour != null ? offLowColour.getValue() : -1;
    		this.increment = increment != null ? Float.intBitsToFloat(increment.getValue()) : -1;
    		// Absent bounds fall back to Float.MIN_VALUE and Float.MAX_VALUE instead of -1, so a
    		// missing minimum reads as the smallest positive float and a missing maximum as the
    		// largest float.
    		this.minimumValue = minimumValue != null ? Float.intBitsToFloat(minimumValue.getValue()) : Float.MIN_VALUE;
    		this.maximumValue = maximumValue != null ? Float.intBitsToFloat(maximumValue.getValue()) : Float.MAX_VALUE;
    		this.editInGroup = editInGroup != null ? editInGroup.getValue() : -1;
    		// The display-name bit string is packed into a single int by getInt; the field is -1
    		// when the bit string is absent.
    		this.displayNameUnits = displayNameUnits != null ? displayNameUnits.getInt() : -1;
    		this.displayAnimation = displayAnimation;
    	}
    }
    
    /**
     * Decodes a keyword: a string at tag 0 and a device object property reference at tag 1 under
     * LINK, which KeyWord stores as dopr.
     */
    static class SeqKeyWord extends BACnetSequence.SequenceComplex<KeyWord>{
        protected enum Context {
            TEXT,
            LINK
        }

        @Override
        protected void setObjects() {
            objects.clear();
            // Field 0
            objects.add(new BACnetSequence.SequencedType(Context.TEXT.ordinal(),
                    (new BACnetString())));
            // Field 1
            objects.add(new BACnetSequence.SequencedType(Context.LINK.ordinal(), new BACnetComplex.SeqDeviceObjectPropertyReference()));
            
        }

		@Override
		public KeyWord ConstructObject() {
			return new KeyWord((BACnetString) FindObject(Context.TEXT),
                    (BACnetComplex.DeviceObjectPropertyReference) FindObject(Context.LINK));
		}
    }
    
    public static class KeyWord {
    	public String text;
    	public BACnetComplex.DeviceObjectPropertyReference dopr;
    	
    	KeyWord(BACnetString text,
    			BACnetComplex.DeviceObjectPropertyReference dopr){
    		
    		// Absent text becomes an empty string; an absent reference stays null.
    		this.text = text != null ? text.getString() : "";
    		this.dopr = dopr;
    	}
    }
    
    /**
     * Decodes a rectangle as four REAL fields tagged 0 to 3: top-left x, top-left y, width and
     * height.
     */
    static class SeqDimensions extends BACnetSequence.SequenceComplex<Dimensions>{
        protected enum Context {
            TOP_LEFT_X,
            TOP_LEFT_Y,
            WIDTH,
            HEIGHT
        }

        @Override
        protected void setObjects() {
            objects.clear();
            // Field 0
            objects.add(new BACnetSequence.SequencedType(Context.TOP_LEFT_X.ordinal(),
                    (new BACnetNumber(BACnetTag.TagType.REAL))));
            // Field 1
            objects.add(new BACnetSequence.SequencedType(Context.TOP_LEFT_Y.ordinal(),
                    (new BACnetNumber(BACnetTag.TagType.REAL))));
            // Field 2
            objects.add(new BACnetSequence.SequencedType(Context.WIDTH.ordinal(),
                    (new BACnetNumber(BACnetTag.TagType.REAL))));
            // Field 3
            objects.add(new BACnetSequence.SequencedType(Context.HEIGHT.ordinal(),
                    (new BACnetNumber(BACnetTag.TagType.REAL))));
        }

		@Override
		public Dimensions ConstructObject() {
			return new Dimensions((BACnetNumber) FindObject(Context.TOP_LEFT_X),
                    (BACnetNumber) FindObject(Context.TOP_LEFT_Y),
                    (BACnetNumber) FindObject(Context.WIDTH),
                    (BACnetNumber) FindObject(Context.HEIGHT));
		}
    }
    
    public static class Dimensions {
    	public double topLeftX;
    	public double topLeftY;
    	public double width;
    	public double height;
    	
    	Dimensions(BACnetNumber topLeftX,
    			BACnetNumber topLeftY, 
    			BACnetNumber width, 
    			BACnetNumber height){
    		
    		// Each absent coordinate or size becomes -1. The REAL bits are read back as floats.
    		this.topLeftX = topLeftX != null ? Float.intBitsToFloat(topLeftX.getValue()) : -1;
    		this.topLeftY = topLeftY != null ? Float.intBitsToFloat(topLeftY.getValue()) : -1;
    		this.width = width != null ? Float.intBitsToFloat(width.getValue()) : -1;
    		this.height = height != null ? Float.intBitsToFloat(height.getValue()) : -1;
    	}
    }
    
    /**
     * Element type of GroupMembersRenderingInfo, with DIMENSIONS, KEYWORD and POINT at tags 0, 1
     * and 2; each is a nested sequence whose holder ConstructObject passes on.
     */
    public static class SeqGroupMembersRenderingInfo extends BACnetSequence.Sequence2 {
        protected enum Context {
            DIMENSIONS,
            KEYWORD,
            POINT
        }

        SeqGroupMembersRenderingInfo() {}

        @Override
        protected void setObjects() {
            objects.clear();
            objects.add(new BACnetSequence.SequencedType(Context.DIMENSIONS.ordinal(), new SeqDimensions()));
            objects.add(new BACnetSequence.SequencedType(Context.KEYWORD.ordinal(), new SeqKeyWord()));
            objects.add(new BACnetSequence.SequencedType(Context.POINT.ordinal(), new SeqPoint()));
        }

		@Override
		public GroupMemberRenderingInfo ConstructObject() {
			// GroupMemberRenderingInfo stores the three holders unchanged, including any that are
			// null, so readers must check each one before use.
			return new GroupMemberRenderingInfo((Dimensions) FindObject(Context.DIMENSIONS),
	                (KeyWord) FindObject(Context.KEYWORD),
	                (RenderingInfoPoint) FindObject(Context.POINT));
		}
    }
    
    public static class GroupMemberRenderingInfo {   	
    	public Dimensions dimensions;
    	public KeyWord keyword;
    	public RenderingInfoPoint point;
    	
    	GroupMemberRenderingInfo(Dimensions dimensions,
    			KeyWord keyword,
    			RenderingInfoPoint point) {
    		
    		this.dimensions = dimensions;
    		this.keyword = keyword;
    		this.point = point;
    	}
    }
    
    /**
     * Array of rendering info sequences. Decode is overridden so that a DecodeException is logged
     * through Logger.Error instead of reaching the caller, and Decode returns normally even when
     * decoding fails.
     */
    public static class GroupMembersRenderingInfo extends BACnetArray<SeqGroupMembersRenderingInfo>{

    	public GroupMembersRenderingInfo(){
    		super(SeqGroupMembersRenderingInfo.class);
    	}
    	
		@Override
		public void Decode(byte[] data) {
			 try {
				 decode(data);
			} catch (Exceptions.DecodeException e) {
				Logger.Error(e);
			}
		}
    	
    }
    
    /**
     * Decodes five unsigned numbers, tagged 0 to 4 in Context order, into an RCPElement.
     */
    static class SeqRCPElement extends BACnetSequence.Sequence2 {
        protected enum Context {
            POINT_NAME,
            MSB_PANEL,
            ARRAY_OFFSET,
            MAIN_PANEL,
            SUB_NET
        }

        @Override
        protected void setObjects() {
            objects.clear();
            objects.add(new BACnetSequence.SequencedType(Context.POINT_NAME.ordinal(), new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER)));
            objects.add(new BACnetSequence.SequencedType(Context.MSB_PANEL.ordinal(), new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER)));
            objects.add(new BACnetSequence.SequencedType(Context.ARRAY_OFFSET.ordinal(), new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER)));
            objects.add(new BACnetSequence.SequencedType(Context.MAIN_PANEL.ordinal(), new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER)));
            objects.add(new BACnetSequence.SequencedType(Context.SUB_NET.ordinal(), new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER)));
        }

        @Override
        public RCPElement ConstructObject() {
            return new RCPElement((BACnetNumber) FindObject(Context.POINT_NAME),
                    (BACnetNumber) FindObject(Context.MSB_PANEL),
                    (BACnetNumber) FindObject(Context.ARRAY_OFFSET),
                    (BACnetNumber) FindObject(Context.MAIN_PANEL),
                    (BACnetNumber) FindObject(Context.SUB_NET));
        }
    }
    
    public static class RCPElement {
    	public int pointName;
        public int msbPanel;
        public int arrayOffset;
        public int mainPanel;
        public int subNet;
    	
    	RCPElement(BACnetNumber pointName,
    			BACnetNumber msbPanel, 
    			BACnetNumber arrayOffset,
    			BACnetNumber mainPanel,
    			BACnetNumber subNet){
    		
    		// Each absent number is stored as -1.
    		this.pointName = pointName != null ? pointName.getValue() : -1;
    		this.msbPanel = msbPanel != null ? msbPanel.getValue() : -1;
    		this.arrayOffset = arrayOffset != null ? arrayOffset.getValue() : -1;
    		this.mainPanel = mainPanel != null ? mainPanel.getValue() : -1;
    		this.subNet = subNet != null ? subNet.getValue() : -1;
    	}
    }
    
    /**
     * Decodes an access result of nine fields. The property value at tag 0 is decoded further by
     * decodePropertyValue; tags 1 to 8 hold enumerations, a status bit string, booleans and an
     * unsigned timed override.
     */
    static class SeqAccessResult extends BACnetSequence.SequenceComplex<AccessResultValues>{
        protected enum Context {
            PROPERTY_VALUE,
            GEL_RCP_UNIT,
            BAC_UNITS,
            STATUS,
            MANUAL,
            DECOMMISSIONED,
            TIMED_OVERRIDE,
            SECURITY,
            ANALOG
        }

        @Override
        protected void setObjects() {
            objects.clear();
            // Field 0
            objects.add(new BACnetSequence.SequencedType(Context.PROPERTY_VALUE.ordinal(),
                    (new BACnetProperty.BACnetPropertyValue())));
            // Field 1
            objects.add(new BACnetSequence.SequencedType(Context.GEL_RCP_UNIT.ordinal(),
                    (new BACnetNumber(BACnetTag.TagType.ENUMERATED))));
            // Field 2
            objects.add(new BACnetSequence.SequencedType(Context.BAC_UNITS.ordinal(),
                    (new BACnetNumber(BACnetTag.TagType.ENUMERATED))));
            // Field 3
            objects.add(new BACnetSequence.SequencedType(Context.STATUS.ordinal(), new BitString()));
            // Field 4
            objects.add(new BACnetSequence.SequencedType(Context.MANUAL.ordinal(), new BACnetNumber(BACnetTag.TagType.BOOLEAN)));
            // Field 5
            objects.add(new BACnetSequence.SequencedType(Context.DECOMMISSIONED.ordinal(), new BACnetNumber(BACnetTag.TagType.BOOLEAN)));
            // Field 6
            objects.add(new BACnetSequence.SequencedType(Context.TIMED_OVERRIDE.ordinal(), new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER)));
            // Field 7
            objects.add(new BACnetSequence.SequencedType(Context.SECURITY.ordinal(), new BACnetNumber(BACnetTag.TagType.ENUMERATED)));
            // Field 8
            objects.add(new BACnetSequence.SequencedType(Context.ANALOG.ordinal(), new BACnetNumber(BACnetTag.TagType.BOOLEAN)));
        }

        /**
         * Reads the property value by list position rather than through FindObject. This holds
         * only while PROPERTY_VALUE is added first in setObjects, so that its index equals its
         * ordinal 0. decodePrimitive then turns the BACnetPropertyValue into a primitive
         * BACnetType.
         */
        private BACnetType decodePropertyValue(){
        	return BACnetProperty.decodePrimitive(((BACnetProperty.BACnetPropertyValue) this.objects.get(Context.PROPERTY_VALUE.ordinal()).object));
        }
        
		@Override
		public AccessResultValues ConstructObject() {
			
			return new AccessResultValues(decodePropertyValue(),
                    (BACnetNumber) FindObject(Context.GEL_RCP_UNIT),
                    (BACnetNumber) FindObject(Context.BAC_UNITS),
                    (BitString) FindObject(Context.STATUS),
                    (BACnetNumber) FindObject(Context.MANUAL),
                    (BACnetNumber) FindObject(Context.DECOMMISSIONED),
                    (BACnetNumber) FindObject(Context.TIMED_OVERRIDE),
                    (BACnetNumber) FindObject(Context.SECURITY),
                    (BACnetNumber) FindObject(Context.ANALOG));
			
		}

    }
    
    /**
     * Fields start at defaults: 0f for the value, -1 for numbers and an empty string for status.
     * The constructor overwrites only those whose argument is non-null.
     */
    public static class AccessResultValues {   
    	public float propertyValue = 0f;
        public int gelRcpUnit = -1;
        public int bacUnits = -1;
        public String status = "";
        public int manual = -1;
        public int decommissioned = -1;
        public int timedOverride = -1;
        public int security = -1;
        public int analog = -1;
    	
    	AccessResultValues(BACnetType propertyValue,
    			BACnetNumber gelRcpUnit,
    			BACnetNumber bacUnits,
    			BitString status,
    			BACnetNumber manual,
    			BACnetNumber decommissioned,
    			BACnetNumber timedOverride,
    			BACnetNumber security,
    			BACnetNumber analog){
    		
    		// Only a numeric property value is kept. A REAL number holds float bits and is
    		// reinterpreted, so bits 0x3F800000 give 1.0f. Other numeric tags are widened from int
    		// to float, so 42 gives 42.0f. Any other BACnetType leaves 0f.
    		if(propertyValue != null && propertyValue instanceof BACnetNumber){
    			if(propertyValue.type == BACnetTag.TagType.REAL)
    				this.propertyValue = Float.intBitsToFloat(((BACnetNumber)propertyValue).getValue());
    			else
    				this.propertyValue = ((BACnetNumber)propertyValue).getValue();
    		}
    		
    		if(gelRcpUnit != null)
    			this.gelRcpUnit = gelRcpUnit.getValue();
    		
    		if(bacUnits != null)
    			this.bacUnits = bacUnits.getValue();
    		
    		// The bit string is kept in its toString form.
    		if(status != null)
    			this.status = status.toString();
    		
    		// BOOLEAN fields are stored as their getValue int; -1 means the field was not
    		// received.
    		if(manual != null)
    			this.manual = manual.getValue();
    		
    		if(decommissioned != null)
    			this.decommissioned = decommissioned.getValue();
    		
    		if(timedOverride != null)
    			this.timedOverride = timedOverride.getValue();
    		
    		if(security != null)
    			this.security = security.getValue();
    		
    		if(analog != null)
    			this.analog = analog.getValue();
    	}
    }
    
    /**
     * Element type of GroupMembersEnhancedResults, holding a property reference, an RCPElement, an
     * access result and a BACnetError at tags 0 to 3. ConstructObject passes all four through, so
     * which ones are null depends on what was decoded.
     */
    public static class SeqGroupMembersEnhancedResult extends BACnetSequence.Sequence2 {
        protected enum Context {
            DOPR,
            RCP_ELEMENT,
            ACCESS_RESULT,
            ERROR
        }

        SeqGroupMembersEnhancedResult() {}

        @Override
        protected void setObjects() {
            objects.clear();
            objects.add(new BACnetSequence.SequencedType(Context.DOPR.ordinal(), new BACnetComplex.SeqDeviceObjectPropertyReference()));
            objects.add(new BACnetSequence.SequencedType(Context.RCP_ELEMENT.ordinal(), new SeqRCPElement()));
            objects.add(new BACnetSequence.SequencedType(Context.ACCESS_RESULT.ordinal(), new SeqAccessResult()));
            objects.add(new BACnetSequence.SequencedType(Context.ERROR.ordinal(), new BACnetErrors.BACnetError()));
        }

		@Override
		public GroupMembersEnhancedResult ConstructObject() {
			return new GroupMembersEnhancedResult((BACnetComplex.DeviceObjectPropertyReference) FindObject(Context.DOPR),
                    (RCPElement) FindObject(Context.RCP_ELEMENT),
                    (AccessResultValues) FindObject(Context.ACCESS_RESULT),
                    (BACnetErrors.BACnetError) FindObject(Context.ERROR));
		}
    }
    
    public static class GroupMembersEnhancedResult {
    	public BACnetComplex.DeviceObjectPropertyReference dopr;
    	public RCPElement rcpElement;
    	public AccessResultValues accessResult;
    	public BACnetErrors.BACnetError error;
    	
    	GroupMembersEnhancedResult(BACnetComplex.DeviceObjectPropertyReference dopr,
    			RCPElement rcpElement,
    			AccessResultValues accessResult,
    			BACnetErrors.BACnetError error) {
    		
    		this.dopr = dopr;
    		this.rcpElement = rcpElement;
    		this.accessResult = accessResult;
    		this.error = error;
    	}
    }
    
    /**
     * As in GroupMembersRenderingInfo, Decode logs a DecodeException through Logger.Error instead
     * of passing it on.
     */
    public static class GroupMembersEnhancedResults extends BACnetArray<SeqGroupMembersEnhancedResult> {

    	public GroupMembersEnhancedResults(){
    		super(SeqGroupMembersEnhancedResult.class);
    	}
    	
		@Override
		public void Decode(byte[] data) {
			 try {
				 decode(data);
			} catch (Exceptions.DecodeException e) {
				Logger.Error(e);
			}
		}
    }
    
    /**
     * Decodes an index, raw octet-string data and a property reference, tagged 0 to 2, into a
     * ReliableGroupElement.
     */
    public static class SeqReliableGroupElement extends BACnetSequence.Sequence2<ReliableGroupElement>{
        protected enum Context {
            INDEX,
            DATA,
            DOPR
        }

        @Override
        protected void setObjects() {
            objects.clear();
            objects.add(new BACnetSequence.SequencedType(Context.INDEX.ordinal(), new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER)));
            objects.add(new BACnetSequence.SequencedType(Context.DATA.ordinal(), new BACnetString(BACnetTag.TagType.OCTET_STRING)));
            objects.add(new BACnetSequence.SequencedType(Context.DOPR.ordinal(), new BACnetComplex.SeqDeviceObjectPropertyReference()));
        }

		@Override
		public ReliableGroupElement ConstructObject() {
			return new ReliableGroupElement((BACnetNumber) FindObject(Context.INDEX),
                    (BACnetString) FindObject(Context.DATA),
                    (BACnetComplex.DeviceObjectPropertyReference) FindObject(Context.DOPR));
		}
    }
    
    /**
     * Unlike the other holders, this one keeps the decoded BACnet objects themselves instead of
     * unwrapping them, so absent fields are null and there is no -1 default.
     */
    public static class ReliableGroupElement{
    	public BACnetNumber index;
    	public BACnetString data;
    	public BACnetComplex.DeviceObjectPropertyReference dopr;
    	 	
    	ReliableGroupElement(BACnetNumber index,
    			BACnetString data, 
    			BACnetComplex.DeviceObjectPropertyReference dopr){
    		
    		this.index = index;
    		this.data = data;
    		this.dopr = dopr;
    	}
    }
    
    /**
     * Keeps the inherited Decode, so it lacks the DecodeException logging of the other two group
     * array types.
     */
    public static class ReliableGroupElements extends BACnetArray<SeqReliableGroupElement>{

    	public ReliableGroupElements(){
    		super(SeqReliableGroupElement.class);
    	}
    }
    
    /**
     * Decodes one custom unit: an analog unit string at tag 0 and arrays of binary and multistate
     * state strings at tags 1 and 2.
     */
    static class SeqReliableCustomUnit extends BACnetSequence.Sequence2<ReliableCustomUnit> {

        protected enum Context {
            ANALOG,
            BINARY,
            MULTISTATE
        }

        @Override
        protected void setObjects() {
            objects.clear();
            // The tags are written as the literals 0, 1 and 2. They equal the ordinals of ANALOG,
            // BINARY and MULTISTATE, which ConstructObject passes to FindObject, so both must
            // change together.
            objects.add(new BACnetSequence.SequencedType(0, new BACnetString()));
            objects.add(new BACnetSequence.SequencedType(1, new BACnetArray<BACnetString>(BACnetString.class)));
            objects.add(new BACnetSequence.SequencedType(2, new BACnetArray<BACnetString>(BACnetString.class)));
        }

        @Override
        public ReliableCustomUnit ConstructObject() {
            // Starts from an empty holder whose state arrays are already allocated, so an absent
            // field or a missing entry just leaves a null.
            ReliableCustomUnit result = new ReliableCustomUnit();

            BACnetString analog = (BACnetString)FindObject(Context.ANALOG);
            if (analog != null) {
                result.analog = analog.getString();
            }
            
            BACnetArray binary = (BACnetArray)FindObject(Context.BINARY);
            if (binary != null) {
                ArrayList l = binary.GetArray();
                int size = l.size();
                // Copies at most Unit.NUM_STATES_BINARY names. If the received array has one more
                // string than that limit, the last string is dropped; a shorter array leaves the
                // remaining slots null. A null element is skipped.
                for(int i = 0; i < Unit.NUM_STATES_BINARY && i < size; i++) {
                    BACnetString s =  (BACnetString)l.get(i);
                    if (s != null) {
                        result.binary[i] = s.getString();
                    }
                }
            }
            
            BACnetArray multistate = (BACnetArray)FindObject(Context.MULTISTATE);
            if (multistate != null) {
                ArrayList l = multistate.GetArray();
                int size = l.size();
                // The same bounded copy as for binary states, limited by
                // Unit.NUM_STATES_MULTISTATE.
                for(int i = 0; i < Unit.NUM_STATES_MULTISTATE && i < size; i++) {
                    BACnetString s = (BACnetString)l.get(i);
                    if (s != null) {
                        result.multistate[i] = s.getString();
                    }
                }
            }
            return result;
        }
    }

    /**
     * Intermediate holder built by SeqReliableCustomUnit and read only by
     * ReliableCustomUnits.Decode, which copies its strings into Unit.CustomUnits.
     */
    private static class ReliableCustomUnit {
        public String analog;
        /**
         * The arrays are sized by the Unit state limits when the holder is created, matching the
         * loop bounds in ConstructObject.
         */
        public String binary[] = new String[Unit.NUM_STATES_BINARY];
        public String multistate[] = new String[Unit.NUM_STATES_MULTISTATE];

        ReliableCustomUnit() {}
    }

    /**
     * Array of custom units whose Decode also fills a Unit.CustomUnits table, one row per decoded
     * element; GetUnits returns that table.
     */
    public static class ReliableCustomUnits extends BACnetArray<SeqReliableCustomUnit> {
        /**
         * Created once per array and reused, so each Decode writes into the same object, which
         * GetUnits hands out by reference.
         */
        private final Unit.CustomUnits units;

        public ReliableCustomUnits() {
            super(SeqReliableCustomUnit.class);
            units = new Unit.CustomUnits();
        }

        public Unit.CustomUnits GetUnits() { return units; }

        @Override
        public void Decode(byte[] data) {
            // The base Decode must run first so that GetArray holds the newly decoded elements
            // before they are copied.
            super.Decode(data);

            // At most MAX_CUSTOM_UNITS elements are copied and later ones are ignored. Rows past
            // the last decoded element are not cleared, so values from an earlier, longer Decode
            // stay in place.
            int max = Unit.MAX_CUSTOM_UNITS;
            int index = 0;
            for(SeqReliableCustomUnit item : GetArray()) {
                if (index >= max) break;
                // ConstructObject builds a new holder from each decoded element.
                ReliableCustomUnit unit = item.ConstructObject();
                units.analog[index] = unit.analog;
                int i = 0;
                // Copies every slot, nulls included, so a state name missing from this element
                // overwrites any older value at the same position.
                for (String s : unit.binary) {
                    units.binary[index][i] = s;
                    i++;
                }
                i = 0;
                for (String s : unit.multistate) {
                    units.multistate[index][i] = s;
                    i++;
                }

                // The row number advances once per copied element, so row n holds the n-th element
                // of the array.
                index++;
            }
        }
    }
}
