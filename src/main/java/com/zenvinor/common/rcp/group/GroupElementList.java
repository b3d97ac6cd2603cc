/*
 * Turns group element data into a list of GroupElement objects. The hex-list decoder takes records
 * off the front of a list of hex byte strings, and their size depends on the record's format bits:
 * 10, 20 or 40 entries. The base64 overload converts its text to that list first. The BACnet
 * overload builds one element per wrapped record and takes the index from the record itself.
 */
package com.zenvinor.common.rcp.group;

import com.zenvinor.common.bacnet.data.BACnetProprietary;
import com.zenvinor.common.bacnet.group.GroupElementEx;
import com.zenvinor.common.base.Decode;
import com.zenvinor.myControl.android.Logger;

import java.util.ArrayList;

public class GroupElementList {

	/**
	 * Consumes the list: when it returns, the caller's list is empty. groupElementIndex counts in
	 * 10-entry units, so records of 20, 40 and 20 entries get the indices 0, 2 and 6. Deleted
	 * elements are skipped, but the index still advances past them.
	 */
	private static ArrayList<GroupElement> decode(ArrayList<String> data, String nodeAddress, boolean bGroup)
	{
		ArrayList<GroupElement> gelList = new ArrayList<GroupElement>();
		
		Integer len = 0;
		int index = 0;

		while(!data.isEmpty())
		{
			GroupElement gel;
			
			// Parsed only to classify the record. It needs at least 8 entries at the front of the
			// list.
			PointInfo ptInfo = new PointInfo(data, nodeAddress);
			
			// A record whose format bit equals false takes up 10 entries and adds no element.
			if(ptInfo.getbFormat().equals(false)) {
				len = 10;
			} else if(ptInfo.getPointName().isValid()) {
				len = 20;
				gel = new GroupElement(data, nodeAddress);
				gel.groupElementIndex = index;
				if(!gel.IsDeleted()) gelList.add(gel);
			} else {
				len = 40;
				// Elements with no point type are dropped along with deleted ones.
				GroupElementEx gelEx = new GroupElementEx(data, nodeAddress,  bGroup);
				gelEx.groupElementIndex = index;
				if(!gelEx.IsDeleted() && (gelEx.GetPointType() != null)) gelList.add(gelEx);
			}
			index = index + (len/10);
			
			// Throws IndexOutOfBoundsException if fewer than len entries remain, which ends
			// decoding with an exception.
			for(int i=0; i < len; i++)
				data.remove(0);
		}
		return gelList;
	}
	
	public static ArrayList<GroupElement> Decode(ArrayList<String> data, String nodeAddress, boolean bGroup)
	{
		return decode(data, nodeAddress, bGroup);
	}
	
	public static ArrayList<GroupElement> Decode(String data, String nodeAddress, boolean bGroup)
	{
		return decode(Decode.base64ToHexArray(data), nodeAddress, bGroup);
	}

	public static ArrayList<GroupElement> Decode(BACnetProprietary.ReliableGroupElements gels, String nodeAddress)
	{
		ArrayList<GroupElement> gelList = new ArrayList<GroupElement>();
		
		for(BACnetProprietary.SeqReliableGroupElement r : gels.GetArray())
		{
			BACnetProprietary.ReliableGroupElement e = r.ConstructObject();
			ArrayList<String> hexData = Decode.bytesToHexArray(e.data.getData());
			
			// A size other than 20 is only logged, and the element is still built from that data.
			if(hexData.size() != 20)
				Logger.Warning("GroupElementList::Decode -> Unexpected gel size.");
			
			GroupElement gel;
			// A non-null dopr value selects the extended element type and is passed to it. Unlike
			// the hex path, deleted elements are kept here.
			if(e.dopr == null) { 
				gel = new GroupElement(hexData, nodeAddress);
			} else {
				gel = new GroupElementEx(hexData, nodeAddress, e.dopr);
			}
			
			gel.groupElementIndex = e.index.getValue();
			
			gelList.add(gel);
		}
		
		return gelList;
	}

}
