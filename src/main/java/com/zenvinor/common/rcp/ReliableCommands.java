/*
 * Builds the command records that are sent to panels as query parameters. Each factory method
 * creates a ReliableCommand from a Mnemonic and fills in the point address or payload for one kind
 * of request. The numeric command code is the CommandEnum ordinal, plus 100 for writes.
 * IndividualPointCmd and WriteGroupElementCmd also rewrite the caller's Mnemonic to retarget it
 * between a main panel and a sub panel. ReliableRequest reads the fields back as strings through
 * the getters.
 */
package com.zenvinor.common.rcp;

import com.zenvinor.common.base.Macro;
import com.zenvinor.common.base.Mnemonic;
import com.zenvinor.common.rcp.group.GroupElement;
import com.zenvinor.myControl.android.Logger;

public class ReliableCommands {

	/**
	 * Added to a CommandEnum ordinal to mark a write, so a write of GROUP_ELEMENT (ordinal 25) is
	 * sent as 125.
	 */
	private static final int RCP_WRITE_COMMAND_OFFSET = 100;
	private static final int RCP_COMMAND_SUBNET_A = 1; 
	private static final int RCP_COMMAND_SUBNET_B = 2; 
	
	/**
	 * Holds one request's wire fields as ints. Fields the factories leave unset stay 0, and data
	 * stays null.
	 */
	public static class ReliableCommand implements Logger.Logable
	{
		int cmd; //Command, see CommandEnum
		int mainDest; //Main node address
		int subDest; //Sub node address
		int subType; //Subnet type (A or B)
		int cnt; // Data count
		String data;
		int xh; //high byte of x
		int xl; //low byte of x
		int src;
		
	    /**
	     * subType stays 0 when the mnemonic has no sub node. Otherwise it is 1 for subnet A and 2
	     * for subnet B. The destination is copied from the mnemonic as it is at this moment.
	     */
	    private ReliableCommand (Mnemonic mnemonic, CommandEnum command, CommandType type)
	    {
	        this.cmd = command.ordinal();
	        if(type.equals(CommandType.WRITE)) {
	        	this.cmd += RCP_WRITE_COMMAND_OFFSET;
	        }

	        this.mainDest = mnemonic.main;
	        this.subDest = mnemonic.sub;
	        if(mnemonic.sub != 0) {
	            this.subType = mnemonic.subA ? RCP_COMMAND_SUBNET_A : RCP_COMMAND_SUBNET_B;
	        }
	    }
	    
	    public boolean isWrite() {
	    	return cmd > RCP_WRITE_COMMAND_OFFSET;
	    }
	    
	    public String getCmd() {
	    	return Integer.toString(cmd);
	    }
	    public String getSrc() {
	    	return Integer.toString(src);
	    }
	
	    public String getXH() {
	    	return Integer.toString(xh);
	    }
	    public String getXL() {
	    	return Integer.toString(xl);
	    }
	
	    public String getMainDest() {
	    	return Integer.toString(mainDest);
	    }
	    public String getSubDest() {
	    	return Integer.toString(subDest);
	    }

	    public String getSubType() {
	    	return Integer.toString(subType);
	    }

	    public String getCnt() {
	    	return Integer.toString(cnt);
	    }

	    public String getData() {
	    	return data;
	    }
	    
		@Override
		public String Log() {
			StringBuffer sb = new StringBuffer();
			String prefix = "Request ->";
			
			int localCmd = cmd;
			if(cmd >= RCP_WRITE_COMMAND_OFFSET) {
				localCmd = cmd-RCP_WRITE_COMMAND_OFFSET;
				prefix = "Send ->";
			}
			String exString = prefix+CommandEnum.values()[localCmd];
			
			return sb.append("ReliableCommand::\n").
					append("cmd:").append(exString).append("\n"). 
					append("mainDest:").append(mainDest).append("\n"). 
					append("subDest:").append(subDest).append("\n"). 
					append("subType:").append(subType).append("\n"). 
					append("xh:").append(xh).append("\n"). 
					append("xl:").append(xl).append("\n"). 
					append("cnt:").append(cnt).append("\n"). 
					append("data:").append(data).append("\n"). 
					toString();
		}
	}	    
	
	/**
	 * Encodes the point address as a two-byte PointName and sends byte 0 as xl and byte 1 as xh.
	 * With main 3, sub 0 and instance 5, the panel is 3 and the index is 4.
	 */
	public static ReliableCommand IndividualPointCmd(CommandType type, Mnemonic mnemonic) {
		// Built before the mnemonic is rewritten below, so mainDest and subDest keep the values
		// the caller passed in.
		ReliableCommand cmd = new ReliableCommand(mnemonic, CommandEnum.INDIVIDUAL_POINT, type);
	
		PointName ptName = new PointName();
		// For a sub-node address, the caller's mnemonic is changed in place: the old sub value
		// becomes main and also the point index, and sub is cleared.
		if(mnemonic.sub != 0) {
			mnemonic.main = mnemonic.sub;
			mnemonic.sub = 0;
			ptName.setPanel(mnemonic.instance-1);
			
			ptName.setType(EnumPointTypes.valueOf(mnemonic.type).getPointType());
			ptName.setIndex(mnemonic.main);
		} else {
			ptName.setPanel(mnemonic.main);
			ptName.setType(EnumPointTypes.valueOf(mnemonic.type).getPointType());
			ptName.setIndex(mnemonic.instance-1);
		}
		
		cmd.xl = Macro.UNSIGNED_BYTE(ptName.getRawData()[0]); 
		cmd.xh =  Macro.UNSIGNED_BYTE(ptName.getRawData()[1]);
		
		return cmd;
	}
	
	/**
	 * Chooses the panel that must receive the write and encodes the element's update string as the
	 * payload. The argument to GetEncodedUpdateString is true only when the target panel is
	 * switched.
	 */
	public static ReliableCommand WriteGroupElementCmd(GroupElement gel, Mnemonic mnemonic) {
	
		String data = "";
		
		// Switch between sub panels and panels as needed for the write
		if(mnemonic.sub == 0 && gel.getPtInfo().getPointName().getSubPanel() != 0) {
			// Contacting the panel that controls this net, but need to contact the
			// sub panel to actually write
			mnemonic.sub = gel.getPtInfo().getPointName().getSubPanel();
			if(gel.getPtInfo().getPointName().getNet() == PointName.Network.SUB_NET_A) {
				mnemonic.subA = true;
			}

			data = gel.GetEncodedUpdateString(true);
			
		} else if(mnemonic.sub != 0 && gel.getPtInfo().getPointName().getSubPanel() == 0) {
			// Contacting a sub panel but the point is on the main panel. Switch to that panel
			mnemonic.sub = 0;
			mnemonic.subA = false;
			mnemonic.main = gel.getPtInfo().getPointName().getPanel();

			data = gel.GetEncodedUpdateString(true);
		} else {
			data = gel.GetEncodedUpdateString(false);
		}
		
		// Built after the retargeting so that the destination and subnet type reflect the panel
		// chosen above.
		ReliableCommand cmd = new ReliableCommand(mnemonic, CommandEnum.GROUP_ELEMENT, CommandType.WRITE);
		
		cmd.data = data;
		// A nonzero count is what makes ReliableRequest add the data parameter.
		cmd.cnt = cmd.data.length();

		return cmd;
	}
	
	public static ReliableCommand ReadControlGroupData(Mnemonic mnemonic) {
		ReliableCommand cmd = new ReliableCommand(mnemonic, CommandEnum.CONTROL_GROUP_DATA, CommandType.READ);
		
		// Instances are 1-based here and sent 0-based, while xh stays 0.
		cmd.xl = mnemonic.instance-1;
		
		return cmd;
	}
	
	
	public enum CommandType { READ, WRITE }; 
	
	/**
	 * The ordinal of each constant is its command code on the wire, so inserting or reordering
	 * constants changes every code after that point.
	 */
	public enum CommandEnum { INVALID, OUTPUTS, INPUTS, VARIABLES, CONTROLLERS, WEEKLY_SCHEDULES, 
		ANNUAL_SCHEDULES, PROGRAMS, TABLES, RUNTIME_LOGS, TREND_LOGS, CONTROL_GROUPS, SYSTEM_STATUS, CURRENT_ALARMS, PASSWORDS,
		SYSTEM_NAME_INIT, PROGRAM_CODE, WEEKLY_SCHEDULE_TIMES, WEEKLY_SCHEDULE_DATES,
		CONTROL_GROUP_DATA, INDIVIDUAL_POINT, TIME, TREND_SAMPLES, RUNTIME_TIMES,
		OEM_DATA, GROUP_ELEMENT, LOCAL_CONFIGURATION, CUSTOM_UNITS, CLEAR_CONTROLLER,
		DAYLIGHT_SAVINGS_TIME, IAM_LAST_CONTROLLER, TAKE_TOKEN, TAKE_TOKEN_OPERATOR, RECEIVE_DATA_GOOD,
		RECEIVE_DATA_BAD, STATUS_POINT, IVE_GOT_TOKEN, WANT_POINTS, PANEL_CONFIGURATION,RETURN_TOKEN, 
		MONITOR_SETUP, CLEAR_PROGRAM_TRACE, VERSION, MASTER_PASSWORD, NETWORK_POINTS,SYSTEM_NAME,USERS_LOG,
		DESCRIPTORS, ARRAYS, ARRAY_DATA, EXTRA_COMMAND};
	}
