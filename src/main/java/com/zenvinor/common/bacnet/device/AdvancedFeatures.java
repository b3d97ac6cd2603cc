/*
 * Tests whether a device's supported-features BitString has the bit for one feature set; each
 * constant's declaration position is the bit index it checks, so inserting or reordering constants
 * shifts the bit read for every constant after it.
 */
package com.zenvinor.common.bacnet.device;

import com.zenvinor.common.bacnet.data.BitString;

public class AdvancedFeatures {
	
	public static enum AdvancedFeaturesEnum
	{
		PROPERTY_BRANGE,		 //0
		SCH_OVERRIDE,			 //1
		CHAR_NAMES32,			 //2
		NEW_AUTO_MAN,			 //3
		MIN_ON_OFF,		         //4
		BRTL,				     //5
		BRTL_CONFIG,			 //6
		SOFT_INPUT, 			 //7
		NEW_CUSTOMS,			 //8
		CAL_EXEC_ONCE,			 //9
		GLOBAL_GROUPS,	         //10
		BAC_CURRENT_ALARMS,      //11
		MEM_USAGE,               //12
		BACNET_BACSET,			  //13
		BACSET_CLIENT,            //14
		MASTER_PASS,              //15
		COV_PROPRIETARY,          //16
		BAC_MAN_PT_RPT,          //17
		BAC_ARRAY_SUPP,			 //18	
		SEG_WINDOW_SUPP,         //19
		UNITS_RANGE,             //20
		ENHANCED_GROUPS,         //21
		BAC_ARRAY_UNITS,         //22
		BACSET_SVC_SUPP,         //23
		SSC_REVD,                //24
		BACNET_PASSWORDS,        //25
		MPW_QUIET_LOGIN         //26
	};
	public static boolean CheckFeature(BitString supported, AdvancedFeaturesEnum flag)
	{
		// The ordinal is the bit index, so SOFT_INPUT (ordinal 7) reads bit 7.
		return supported.Get(flag.ordinal());
	}

}
