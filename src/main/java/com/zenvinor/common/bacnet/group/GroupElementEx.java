/*
 * Holds one group entry that references a BACnet object property on a device. Instances are built
 * by decoding a hex byte list, by copying a DeviceObjectPropertyReference, or from an explicit
 * type, property, instance and device. The property identifier is split across property_0_7,
 * property_8_14 and property_15, and GetPropertyID joins them back. Every constructor runs init,
 * directly or through this(), before any field is touched. The objectID type picks the analog,
 * multistate or binary handling used for display text and unit checks.
 */
package com.zenvinor.common.bacnet.group;

import com.zenvinor.common.bacnet.BACnetObjectType;
import com.zenvinor.common.bacnet.StateText;
import com.zenvinor.common.bacnet.data.BACnetComplex;
import com.zenvinor.common.bacnet.data.BACnetProprietary;
import com.zenvinor.common.bacnet.data.ObjectID;
import com.zenvinor.common.base.Bit;
import com.zenvinor.common.base.BitArray;
import com.zenvinor.common.base.Decode;
import com.zenvinor.common.base.Mnemonic;
import com.zenvinor.common.base.Unit;
import com.zenvinor.common.rcp.group.GroupElement;

import java.util.ArrayList;

public class GroupElementEx extends GroupElement {
	/**
	 * Low 8 bits of the property identifier; bits 8 to 14 and bit 15 live in property_8_14 and
	 * property_15.
	 */
	protected BitArray	     property_0_7;
	protected BitArray 	     service;
	protected BitArray       device;
	protected ObjectID		objectID;
	protected short reliablePoint;
	protected Bit enabled;
	protected Bit property_15;
	protected BitArray frequency;
	protected BitArray status;
	protected Bit powerup;
			
	protected Byte[] unused;
	protected BitArray property_8_14;
	protected Bit network;

	/**
	 * Bit widths of the packed fields; the decoding constructor relies on them summing to whole
	 * bytes (1+7, 8+2+22, 1+1+2+3+1).
	 */
	private final int UNUSED_BYTE_SIZE = 7;
	private final int PROPERTY_8_14_SIZE = 7;
	private final int PROPERTY_0_7_SIZE = 8;
	private final int SERVICE_SIZE = 2;
	private final int DEVICE_SIZE = 22;
	private final int FREQUENCY_SIZE = 3;
	private final int STATUS_SIZE = 2;

	/**
	 * Masks that split a property identifier, e.g. 0x155 gives 0x55 for bits 0 to 7 and 1 for bits
	 * 8 to 14 after the shift by 8.
	 */
	private final int PROPERTY_0_7_MASK			= 0xFF;
	private final int PROPERTY_8_14_MASK		= 0x7F00;
	private final int PROPERTY_15_MASK		= 0x8000;
	
	public GroupElementEx()
	{
		init();
	}
	
	public GroupElementEx(ArrayList<String> hex, String ProjectID, 
				BACnetComplex.DeviceObjectPropertyReference dopr) {
	
		super(hex, ProjectID);
		init();
		setDOPR(ProjectID, dopr);
	}
	
	public GroupElementEx(ArrayList<String> hex, String ProjectID, boolean readGroupFromHex)
	{
		super(hex, ProjectID);
		
		init();

		// Decoding starts at byte 20 and jumps the 7 unused bytes to byte 27, which are skipped
		// and not stored in unused.
		int count = 20;

		//skip the unused bytes
		count += UNUSED_BYTE_SIZE;
		
		// The first character of byte 27 is the network flag and the next 7 fill property_8_14, so
		// the binary string must be 8 characters long.
		String byteBits = Decode.hexToBinary(hex.get(count++));
		int size = 0;
		
		network.set(byteBits.substring(size, ++size));
		/**
		 *    Property_8_14
	     *   BitArray of size 7 made up from bit 8 to 14 inclusive of 
	     *   our Quasi reference property ID value.
		 * DECODE FOR 8 TO 14
		*/
		property_8_14.setData(byteBits.substring(size,
				size += property_8_14.getSize()));

		count++;
		// Bytes 28 to 31 are joined with byte 31 first, giving one 32-character string split as 8
		// property bits, 2 service bits and 22 device bits.
		byteBits = Decode.hexToBinary(hex.get(count+3)) + Decode.hexToBinary(hex.get(count+2))
				 + Decode.hexToBinary(hex.get(count+1)) + Decode.hexToBinary(hex.get(count));
		
		size = 0; //reset
		count += 4;
		
		//DECODE FOR 0-7
		property_0_7.setData(
				byteBits.substring(size, 
						size += property_0_7.getSize()));
		
		//DECODE FOR SERVICE in byteBits
		service.setData(
				byteBits.substring(size,
						size += service.getSize()));
		
		/* Device Instance
		   Device Instance is 22 bits that represent a bacnet instance 
		   on the network.  If it is unset, it is taken from the Mnemonic.
		 */
		device.setData(byteBits.substring(size, 
				size += device.getSize()));
		
			// An all-ones 22-bit device (2^22 − 1 = 4,194,303) is replaced by the project
			// mnemonic's main value only when readGroupFromHex is true; otherwise it stays as
			// decoded.
			if (device.getInt() == ObjectID.CURRENT_DEVICE_INSTANCE) {//4,194,303
				if (readGroupFromHex)
				{
				device.setInt(new Mnemonic(ProjectID).main);   //If in Mnemonics, set it
				}
			}
		
		/** OBJECT ID -- 32-bits
		 * assembled from four bytes, least significant byte first
		 */
		int objectInt = Integer.valueOf(hex.get(count++), 16);
		// Bytes 32 to 35 form the object ID least significant first, e.g. 01 00 00 02 gives
		// 0x02000001.
		objectInt += Integer.valueOf(hex.get(count++), 16) << 8;
		objectInt += Integer.valueOf(hex.get(count++), 16) << 16;
		objectInt += Integer.valueOf(hex.get(count++), 16) << 24;
		objectID = new ObjectID(objectInt);
		
		// reliablePoint starts at 0, so these adds assign bytes 36 and 37 low byte first, e.g. 34
		// 12 gives 0x1234 = 4660; a high byte of 0x80 or more makes the short negative.
		reliablePoint += Integer.valueOf(hex.get(count++), 16);
		reliablePoint += (short) (Integer.valueOf(hex.get(count++), 16) << 8);

		// Byte 38 packs property_15, powerup, 2 status bits, 3 frequency bits and enabled, in that
		// order from the first character.
		byteBits = Decode.hexToBinary(hex.get(count));
		
		int idx = 0;
		property_15.set(byteBits.substring(idx, ++idx));
		powerup.set(byteBits.substring(idx, ++idx));
		status.setData(byteBits.substring(idx, idx += status.getSize()));
		frequency.setData(byteBits.substring(idx, idx = idx + frequency.getSize()));
		enabled.set(byteBits.substring(idx, ++idx));
	}
	
	public GroupElementEx(
			BACnetObjectType type, 
			int property_Identifier, 
			int instance, int device)
	{
		this();
		this.objectID = new ObjectID(type, instance);
		this.device.setInt(device);
		this.setProperty(property_Identifier);
		// setProperty leaves bit 15 alone, so it is set here from the same identifier.
		this.property_15.set((property_Identifier & PROPERTY_15_MASK) != 0);
	}
	
	public GroupElementEx(String ProjectID, 
			BACnetComplex.DeviceObjectPropertyReference dopr,
			BACnetProprietary.AccessResultValues arv)
	{
		this();
		
		SetEnhanced(true);
		
		// dopr and its object must be non-null here; the reference and access results are copied
		// only for a valid object type with results present, otherwise only the enhanced flag is
		// set.
		if(
			dopr.getObject().objType 
				!= BACnetObjectType.INVALID &&
			arv != null)
			{
	        	// Set the reference DOPR into the element.
	        	this.setDOPR(ProjectID, dopr);
	            
	            // Set the validations received from the controller.
	            this.SetAccessResult(arv);
			}
	}

	private void setDOPR(String ProjectID,
			BACnetComplex.DeviceObjectPropertyReference dopr) 
	{
		
		// A null reference leaves all fields at their init values.
		if(dopr != null)
		{
			if (dopr.getObject() != null) {
				this.objectID = dopr.getObject();
			}
			
			// A reference with a device marks the element external; without one the device comes
			// from the project mnemonic and the element is marked internal.
			if (    
					dopr.getDevice() != null) {
				
				this.device.setInt(dopr.getDevice().instance);
				
				this.SetInternal(false);
			}else{
						
				this.device.setInt(new Mnemonic(ProjectID).main);
				
				this.SetInternal(true);
			}
			
			if (dopr.getProperty() != null) {
				int id = dopr.getProperty().getValue();
				
				this.property_0_7.setInt((id & PROPERTY_0_7_MASK));
				this.property_8_14.setInt((id & PROPERTY_8_14_MASK) >> 8);
				this.property_15.set((id & PROPERTY_15_MASK) != 0);
			}
		}
	}
	
	/**
	 * Stores only bits 0 to 14; callers needing bit 15 must set property_15 themselves.
	 */
	public void setProperty(int property_Identifier)
	{
		this.property_0_7.setInt((property_Identifier & PROPERTY_0_7_MASK));
		this.property_8_14.setInt((property_Identifier & PROPERTY_8_14_MASK) >> 8);
	}

	/**
	 * Creates every field at its fixed bit width; setters can later swap in arrays of any size,
	 * which the decoder and GetPropertyID do not check.
	 */
	private void init() {
		unused = new Byte[UNUSED_BYTE_SIZE];		
		property_8_14 = new BitArray(PROPERTY_8_14_SIZE);
		network = new Bit();
		groupElementIndex = 0;
		property_0_7 = new BitArray(PROPERTY_0_7_SIZE);
		service = new BitArray(SERVICE_SIZE);
		device = new BitArray(DEVICE_SIZE);
		objectID = new ObjectID(0);
		enabled = new Bit();
		frequency = new BitArray(FREQUENCY_SIZE);
		status = new BitArray(STATUS_SIZE);
		powerup = new Bit();
		property_15 = new Bit();
	}
	
	public Byte[] getUnused() {
		return unused;
	}

	public void setUnused(Byte[] unused) {
		this.unused = unused;
	}

	public BitArray getProperty_8_14() {
		return property_8_14;
	}

	public void setProperty_8_14(BitArray property_8_14) {
		this.property_8_14 = property_8_14;
	}

	public Bit getNetwork() {
		return network;
	}

	public void setNetwork(Bit network) {
		this.network = network;
	}

	public BitArray getProperty_0_7() {
		return property_0_7;
	}

	public void setProperty_0_7(BitArray property_0_7) {
		this.property_0_7 = property_0_7;
	}

	public BitArray getService() {
		return service;
	}

	public void setService(BitArray service) {
		this.service = service;
	}

	public BitArray getDevice() {
		return device;
	}

	public void setDevice(BitArray deviceInstance) {
		this.device = deviceInstance;
	}

	public ObjectID getObjectID() {
		return objectID;
	}

	public void setObjectID(ObjectID objectID) {
		this.objectID = objectID;
	}

	public short getReliablePoint() {
		return reliablePoint;
	}

	public void setReliablePoint(short reliablePoint) {
		this.reliablePoint = reliablePoint;
	}

	public Bit getEnabled() {
		return enabled;
	}

	public void setEnabled(Bit enabled) {
		this.enabled = enabled;
	}

	public BitArray getFrequency() {
		return frequency;
	}

	public void setFrequency(BitArray frequency) {
		this.frequency = frequency;
	}

	public BitArray getStatus() {
		return status;
	}

	public void setStatus(BitArray status) {
		this.status = status;
	}

	public Bit getPowerup() {
		return powerup;
	}

	public void setPowerup(Bit powerup) {
		this.powerup = powerup;
	}
	
	public Bit getProperty_15() {
		return property_15;
	}

	public void setProperty_15(Bit property_15) {
		this.property_15 = property_15;
	}

	@Override
	public Mnemonic GetBACnetMnemonic() {
		return new Mnemonic(this.GetMnemonic());
	}

	@Override 
	public String GetMnemonic() {
		// Builds device number, type name and instance with no separator, e.g. device 1000, AI,
		// instance 3 gives "1000AI3"; a null device or objectID gives an empty string.
		return (this.device == null || this.objectID == null ) ?
				"" : 
				(this.device.getInt() +
				this.objectID.objType.name() +
				this.objectID.instance.toString()); 
	}

	@Override
	public String GetPanelString() {
		return (this.device != null) ?
				Integer.toString(this.device.getInt()) :
					"";
	}

	@Override
	public Boolean IsBACnet() {
		return true;
	}
	
	public Integer GetPropertyID() {
		// Reverses the split done by setDOPR and setProperty, e.g. 0x55, 1 and 0 give 0x155 = 341.
		return 
				this.property_0_7.getInt() + 
				(this.property_8_14.getInt() << 8) + 
				(this.property_15.getBit() << 15);
	}
	
	@Override
	public PointType GetPointType() {
		return PointType.FromBACnet(this.objectID.objType);
	}

	@Override
	protected String getDisplayValue(int value) {
		// Only analog points format the raw value; other types ignore it and take their text from
		// StateText.
		return  (IsAnalog()) ? 
				super.getDisplayValue(value) : 
					StateText.GetDigitalState(this);
	}
	
	@Override
	public boolean IsAnalog()
	{
		boolean retValue = false;
		// objectID must be non-null; types outside the listed cases count as not analog, and the
		// same holds in IsMultistate and IsBinary.
		switch(this.objectID.objType)
		{
			case AV:
			case AI:
			case AO:
				retValue = true;
				break;
			default:
				break;
		}
		
		return retValue;
	}
	
	@Override
	public boolean IsMultistate()
	{
		boolean retValue = false;
		switch(this.objectID.objType)
		{
			case MV:
			case MI:
			case MO:
				retValue = true;
				break;
			default:
				break;
		}
		
		return retValue;
	}
	
	@Override
	public boolean IsBinary()
	{
		boolean retValue = false;
		switch(this.objectID.objType)
		{
			case BV:
			case BI:
			case BO:
			case BLO:
				retValue = true;
				break;
			default:
				break;
		}
		
		return retValue;
	}
	
	@Override
	protected boolean validUnits(BACnetProprietary.AccessResultValues arv)
	{
		boolean retval = super.validUnits(arv);
		// After the base check passes, a binary or multistate point with a unit value other than
		// -1 is accepted only if that value does not map to unit_analog_empty.
		if(retval)
		{
			//Special Case for Binary Points which report "no-units.
			if (arv.bacUnits != -1 && (IsBinary() || IsMultistate()))
			{
				retval = Unit.BACnetAnalogUnits.FromValue(arv.bacUnits) !=
						Unit.BACnetAnalogUnits.unit_analog_empty;
			}
		}

		return retval;
	}
}
