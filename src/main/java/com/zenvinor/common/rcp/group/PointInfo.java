/*
 * Holds the 8-byte description of one point: a two-byte point name, a float value, a byte of flags
 * and a units byte. It can be filled from a list of hex byte strings or from separate values, and
 * getRawData packs it back into the same 8-byte layout. The flag byte carries auto/manual,
 * digital/analog, role, format, name/label, two security bits and decommissioned. The is* methods
 * classify the point from the analog flag and the units code.
 */
package com.zenvinor.common.rcp.group;

import com.zenvinor.common.base.Bit;
import com.zenvinor.common.base.BitArray;
import com.zenvinor.common.base.Decode;
import com.zenvinor.common.rcp.PointName;

import java.util.ArrayList;

public final class PointInfo {
	
	private final int POINT_INFO_LEN = 8;
	private final int SECURITY_LEN = 2;
	
	private PointName pointName;			// Point name (Bytes1and2)
	private Float fValue;      				// Point value (Bytes 3 - 6)
	private Bit bAutoManual;      			// Point mode (Byte 7 Bit 0)
	private Bit bDigitalAnalog;				// Digital = False & analog = True
	private Bit bRole;          			// Operator= False  End user = True
	private Bit bFormat;          			// Extended = False, Old = True
	private Bit bNameLabel;          		// Name = False, Label = True
	private BitArray bSecurity;       		// 2 bits indicating Security Level
  	private Bit bDecommissioned;			// Bit 7 of the high byte
	private Integer units;         		// Point units (Byte 8)
	
	/**
	 * Expects at least 8 hex byte strings, one byte per entry, starting at the record's first
	 * byte.
	 */
	public PointInfo (ArrayList<String> data, String nodeAddress) {
		
		// Creates every Bit and the PointName first, so the calls below fill objects that already
		// exist.
		this();
				
		pointName.fromHex(data, nodeAddress);
		
		// The float is stored least significant byte first, so entries 5 to 2 are joined in
		// reverse. For example, "00","00","80","3F" gives "3F800000", which is 1.0f.
		String valueHex = data.get(5) + data.get(4) + data.get(3) + data.get(2);

		// Parsed as a long because values such as "BF800000" (-1.0f) do not fit in a signed int.
		// The cast then keeps the raw 32 bits.
		long longBits = Long.parseLong(valueHex, 16);
		fValue = Float.intBitsToFloat((int) longBits);
		
		String byteStr = Decode.hexToBinary(data.get(6));

		int loc = 0;
		// Fields are taken from the start of the binary string in this order: decommissioned, two
		// security characters, name/label, format, role, digital/analog, auto/manual. This is the
		// reverse of the bit order that getRawData packs them in.
		bDecommissioned.set(byteStr.substring(loc++,loc));
		
		bSecurity.setData(byteStr.substring(loc, loc + bSecurity.getSize()));
		loc += bSecurity.getSize();
		
		bNameLabel.set(byteStr.substring(loc,++loc));
		bFormat.set(byteStr.substring(loc,++loc));
		bRole.set( byteStr.substring(loc,++loc));
		bDigitalAnalog.set(byteStr.substring(loc,++loc));
		bAutoManual.set(byteStr.substring(loc,++loc));
		
		units = Integer.valueOf(data.get(7), 16);
	}
	
	public PointInfo() {
		pointName = new PointName();
		
		fValue = 0.0f;
		
		bAutoManual = new Bit();      			
		bDigitalAnalog = new Bit();				
		bRole = new Bit();          			
		bFormat = new Bit();
		bNameLabel = new Bit();          		
		bSecurity = new BitArray(SECURITY_LEN);	
	    bDecommissioned = new Bit();
	    
		units = 0;
	}
	
	/**
	 * A flag is set only when its argument is exactly 1. Role, format and name/label stay at their
	 * defaults.
	 */
	public PointInfo(float val_, int units_, int autoManual_, int decommissioned_, int security_, int digitalAnalog_)
	{
		this();
		
		fValue = val_;
		units = units_;
		
		bAutoManual.set(autoManual_ == 1);
		bDecommissioned.set(decommissioned_ == 1);
		bSecurity.setInt(security_);
		bDigitalAnalog.set(digitalAnalog_ == 1);
	}

	
	/**
	 * Produces the same 8-byte layout that the hex constructor reads, with the name bytes built by
	 * PointName under the given validate flag.
	 */
	public byte[] getRawData(boolean validate)
	{
		
		byte[] data = new byte[POINT_INFO_LEN];
		
		byte[] name = pointName.getRawData(validate);
	    
	    data[0] = name[0];
	    data[1] = name[1];
	    
	    // Float value, least significant byte first
	    int iFloat = Float.floatToIntBits(fValue);
	    data[2] = (byte)(iFloat & 0xFF); 
	    data[3] =  (byte)((iFloat & 0xFF00) >> 8);
	    data[4] =  (byte)((iFloat & 0xFF0000) >> 16);
	    data[5] =  (byte)((iFloat & 0xFF000000) >> 24);
	    
	    int offset = 0;
	    // Bits 0 to 4 are auto/manual, digital/analog, role, format and name/label. Bits 5 and 6
	    // are security, and bit 7 is decommissioned.
	    data[6] = (byte) (
	    		(bAutoManual.getBit() << offset++) +
	    		(bDigitalAnalog.getBit() << offset++) +	
	    		(bRole.getBit() << offset++) +
	    		(bFormat.getBit() << offset++) +
	    		(bNameLabel.getBit() << offset++) +
	    		(bSecurity.getInt() << offset) +
	    		(bDecommissioned.getBit() << (offset + bSecurity.getSize()))
	    		);
	    
	    // Only the low 8 bits of units are stored.
	    data[7] = (byte)(units & 0xFF);
		
		return data;
	}

	public PointName getPointName() {
		return pointName;
	}

	public void setPointName(PointName pointName) {
		this.pointName = pointName;
	}

	public Float getfValue() {
		return fValue;
	}

	public void setfValue(Float fValue) {
		this.fValue = fValue;
	}

	public Bit getbAutoManual() {
		return bAutoManual;
	}

	public void setbAutoManual(Bit bAutoManual) {
		this.bAutoManual = bAutoManual;
	}

	public Bit getbDigitalAnalog() {
		return bDigitalAnalog;
	}

	public void setbDigitalAnalog(Bit bDigitalAnalog) {
		this.bDigitalAnalog = bDigitalAnalog;
	}

	public Bit getbRole() {
		return bRole;
	}

	public void setbRole(Bit bRole) {
		this.bRole = bRole;
	}

	public Bit getbFormat() {
		return bFormat;
	}

	public void setbFormat(Bit bFormat) {
		this.bFormat = bFormat;
	}

	public Bit getbNameLabel() {
		return bNameLabel;
	}

	public void setbNameLabel(Bit bNameLabel) {
		this.bNameLabel = bNameLabel;
	}

	public BitArray getbSecurity() {
		return bSecurity;
	}

	public void setbSecurity(BitArray bSecurity) {
		this.bSecurity = bSecurity;
	}

	public Bit getbDecommissioned() {
		return bDecommissioned;
	}

	public void setbDecommissioned(Bit bDecommissioned) {
		this.bDecommissioned = bDecommissioned;
	}

	public Integer getUnits() {
		return units;
	}

	public void setUnits(Integer units) {
		this.units = units;
	}

	/**
	 * Compares every field, using each field type's own equals.
	 */
	@Override
	public boolean equals (Object obj) {
		
		PointInfo ptInfo = (PointInfo) obj;
		return (this.pointName.equals(ptInfo.pointName)) &&
				(this.fValue.equals(ptInfo.fValue)) &&
				(this.bAutoManual.equals(ptInfo.bAutoManual)) &&
				(this.bDigitalAnalog.equals(ptInfo.bDigitalAnalog)) &&
				(this.bRole.equals(ptInfo.bRole)) &&
				(this.bFormat.equals(ptInfo.bFormat)) &&
				(this.bNameLabel.equals(ptInfo.bNameLabel)) &&
				(this.bSecurity.equals(ptInfo.bSecurity)) &&
				(this.bDecommissioned.equals(ptInfo.bDecommissioned)) &&
				(this.units.equals(ptInfo.units)); 
	}
	
	public boolean isAnalog()
	{
		// Units codes up to 53 count as analog and higher codes as multistate when the analog flag
		// is set. Units 100 with the flag set satisfies both isMultistate and isBinary.
		return bDigitalAnalog.getBool() && units <= 53;
	}
	
	public boolean isMultistate()
	{
		return bDigitalAnalog.getBool() && units > 53;
	}
	
	public boolean isBinary()
	{
		return (!bDigitalAnalog.getBool() || units.equals(100));
	}

	
}
