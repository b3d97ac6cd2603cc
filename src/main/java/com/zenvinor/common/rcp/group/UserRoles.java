/*
 * Checks a user's permissions against a role bitmask sent as a decimal string. Each RoleMask
 * constant's ordinal is its bit position. CanModify first checks that the user holds the role that
 * owns the point, then checks the modify permission for the point's type.
 */
package com.zenvinor.common.rcp.group;

import com.zenvinor.myControl.android.Logger;

public class UserRoles
{
	public static final int OPERATOR = 0;
	public static final int END_USER = 1;
	
	/**
	 * Ordinals are bit positions, so reordering the constants changes which bit each permission
	 * reads.
	 */
	public enum RoleMask {
		ROLE_END_USER,
		ROLE_OPERATOR,
		UNUSED1,
		UNUSED2,
		UNUSED3,
		UNUSED4,
		UNUSED5,
		UNUSED6,
		UNUSED7,
		UNUSED8,
		SHOW_LOGOUT,
		SHOW_HELP,
		MODIFY_BACNET_ADVANCED,
		MODIFY_ARRAY,
		MODIFY_ANNUAL_SCHEDULE,
		MODIFY_SPECIAL_EVENTS,
		MODIFY_WEEKLY_SCHEDULE,
		MODIFY_LOOPS,
		MODIFY_VARIABLES,
		MODIFY_OUTPUTS,
		CUSTOM_HELP,
		SHOW_STATUS,
		SHOW_TREE,
		ALARM_DISABLE,
		MODIFY_DATETIME,
		AUTO_LOGOUT,
		REASON_REQUIRED,
		MODIFY_AUTOMANUAL,
		ALARM_ADMIN,
		ALARM_ACK,
		VIEW_AUDIT,
		MODIFY_INPUTS
	}

	/**
	 * For example, role "524290" (2^19 + 2) grants ROLE_OPERATOR and MODIFY_OUTPUTS. A string that
	 * is not a number counts as 0 and grants nothing. MODIFY_INPUTS is bit 31, the int sign bit,
	 * so it can only be set by a negative number.
	 */
	public static boolean CheckPermission(String role, RoleMask value)
	{
		int data = 0;
		try {
			data = Integer.parseInt(role);
		} catch(NumberFormatException nfe) {
			Logger.Debug("Fail");
		}
		
		// zero means the bit for this mask isn't set
		return ((data & 1<<value.ordinal()) != 0);
	}

	public static boolean CanModify(GroupElement gel, String role)
	{
		
		// The point's role bit is 0 for operator points and 1 for end-user points. Each needs the
		// matching role bit in the mask.
		int pointOwner = gel.getPtInfo().getbRole().getBit();
		
		boolean AllowedOwner = true;
		if(pointOwner == UserRoles.OPERATOR) {
			AllowedOwner = CheckPermission(role, RoleMask.ROLE_OPERATOR);
		} else if(pointOwner == UserRoles.END_USER) {
			AllowedOwner = CheckPermission(role, RoleMask.ROLE_END_USER);
		}
		
		if(!AllowedOwner) {
			return false;
		}
		
		boolean AllowedMod = false;
		GroupElement.PointType ptType = gel.GetPointType();
		// Point types without a case here, including anything not listed, are never modifiable.
		switch(ptType) {
		case INPUT:
			AllowedMod = CheckPermission(role, UserRoles.RoleMask.MODIFY_INPUTS);
			break;
		case OUTPUT:
			AllowedMod = CheckPermission(role, UserRoles.RoleMask.MODIFY_OUTPUTS);
			break;
		case VARIABLE:
			AllowedMod = CheckPermission(role, UserRoles.RoleMask.MODIFY_VARIABLES);
			break;
		case LOOP:
			AllowedMod = CheckPermission(role, UserRoles.RoleMask.MODIFY_LOOPS);
			break;
		case SCHEDULE:
			AllowedMod = CheckPermission(role, UserRoles.RoleMask.MODIFY_WEEKLY_SCHEDULE);
			break;
		case CALENDAR:
			AllowedMod = CheckPermission(role, UserRoles.RoleMask.MODIFY_ANNUAL_SCHEDULE);
			break;
		case ARRAY:
			AllowedMod = CheckPermission(role, UserRoles.RoleMask.MODIFY_ARRAY);
			break;
		default:
			break;			
		};

		return AllowedOwner && AllowedMod;
	}
}
