/*
 * Turns the unit codes and raw values of RCP and BACnet points into analog unit strings and state
 * labels, and turns a chosen label back into the value to write. The static methods on Unit
 * forward to one lazily created Unit. Its AppUnits object owns mutable lookup tables: analog unit
 * strings, a flat table of binary state labels, and multistate label lists kept separately for RCP
 * points and for BACnet value and output points. SetCustomUnits overwrites the custom slots of
 * those tables in place. ClearCustomUnits swaps in a fresh AppUnits, which puts every table back
 * to its literal defaults. BACnet analog unit codes, including SSC and enhanced codes, are
 * resolved through the BACnetAnalogUnits enum, whose constant names match the analog unit strings.
 */
package com.zenvinor.common.base;

import com.zenvinor.common.bacnet.StateText;
import com.zenvinor.common.rcp.group.GroupElement;
import com.zenvinor.common.rcp.group.PointInfo;
import com.zenvinor.common.sysfile.Descriptors;
import com.zenvinor.myControl.android.Logger;
import com.zenvinor.myControl.myControlApp;

public class Unit 
{
	 /**
	  * RCP multistate unit codes start here; subtracting this value gives the row in
	  * multistateUnits. For example, code 64 is Auto/Manual and code 66 is Low/High/Auto.
	  */
	 private static final int FIRST_MULTISTATE = 64;
	
	 /**
	  * Width of each pair in the binary state table. It is used both to turn a BACnet binary unit
	  * code into a table offset (code × 2) and to round an RCP binary value down to the start of
	  * its pair.
	  */
	 public static final int NUM_STATES_BINARY = 2;
    /**
     * Row width of CustomUnits.multistate; UpdateStates may store a shorter list when trailing
     * entries are empty.
     */
    public static final int NUM_STATES_MULTISTATE = 8;
	 private static final int NUM_STATES_COI = 3;
	 /**
	  * Position of the three Close/Open/Idle labels in the binary state table; RCP binary values
	  * at or above it are treated as that three-state group rather than as a pair.
	  */
	 public static final int CLOSE_OPEN_IDLE_IDX = 38;
	  
	 /**
	  * RCP units code marking a Clean/Dirty binary point. Its value is 0.0 for Clean and anything
	  * else for Dirty, unlike other RCP binaries, whose value indexes the state table directly.
	  */
	 public static final int RCP_CLEANDIRTY_RANGE = 100;
	 /**
	  * Clean and Dirty are the last two entries of the binary state table; the float values below
	  * are what a Clean/Dirty point's present value is compared against.
	  */
	 private static final int RCP_CLEAN_INDEX = 41;
	 private static final float RCP_CLEAN_VALUE = 0.f;
	 private static final int RCP_DIRTY_INDEX = 42;
	 private static final float RCP_DIRTY_VALUE = 1.f;
	 
	// Analog units
	
   public static final String EMPTY = "unit_analog_empty";
	 /**
	  * Each analog unit string equals the name of the matching BACnetAnalogUnits constant, so the
	  * RCP path (these strings) and the BACnet path (the enum's toString) yield the same text for
	  * the same unit.
	  */
	 public static final String CELSIUS = "unit_analog_celsius";
	 public static final String FAHRENHEIT = "unit_analog_fahrenheit";
	 public static final String FPM = "unit_analog_fpm";
	 public static final String PA = "unit_analog_pa";
   public static final String KPA = "unit_analog_kpa";
	 public static final String PSI = "unit_analog_psi";
	 public static final String WC = "unit_analog_wc";
	 public static final String WATTS = "unit_analog_watts";
	 public static final String KW = "unit_analog_kw";
	 public static final String KWH = "unit_analog_kwh";
	 public static final String VOLTS = "unit_analog_volts";
	 public static final String KV = "unit_analog_kv";
	 public static final String AMPS = "unit_analog_amps";
	 public static final String MA = "unit_analog_ma";
	 public static final String CFM = "unit_analog_cfm";
	 public static final String CFH = "unit_analog_cfh";
	 public static final String SEC = "unit_analog_sec";
	 public static final String MIN = "unit_analog_min";
	 public static final String HOURS = "unit_analog_hours";
	 public static final String DAYS = "unit_analog_days";
	 public static final String TIME = "unit_analog_time";
   public static final String OHMS = "unit_analog_ohms";
   public static final String PERCENT = "unit_analog_percent";
	 public static final String HZ = "unit_analog_hz";
	 public static final String MM = "unit_analog_mm";
   public static final String PPM = "unit_analog_ppm";
	 public static final String CM = "unit_analog_cm";
	 public static final String PMIN = "unit_analog_pmin";
   public static final String PERCENTOPEN = "unit_analog_percentopen";
	 public static final String KMH = "unit_analog_kmh";
	 public static final String MPH = "unit_analog_mph";
	 public static final String CF = "unit_analog_cf";
	 public static final String GPH = "unit_analog_gph";
	 public static final String GPM = "unit_analog_gpm";
	 public static final String GAL = "unit_analog_gal";
	 public static final String L = "unit_analog_l";
	 public static final String LS = "unit_analog_ls";
	 public static final String CMH = "unit_analog_cmh";
	 public static final String GJ = "unit_analog_gj";
	 public static final String BTU = "unit_analog_btu";
	 public static final String COUNT = "unit_analog_count";
   public static final String LUX = "unit_analog_lux";
   public static final String WM2 = "unit_analog_wm2";

	public static final String PERCENT_RH = "unit_analog_percentrh";
	public static final String INCH = "unit_analog_inch";
	
	// Custom Bacnet units, not included in the standard bacnet units.
	public static final int ENHANCED_GLOBAL_TIME = 1026;
	/**
	 * getString remaps the enhanced WC, CFM, CFH and GPH codes to their standard BACnet codes;
	 * TIME, COUNT, PERC_OPEN, GJ and the custom codes are looked up in the enum as they stand.
	 */
	public static final int ENHANCED_GLOBAL_WC = 1024;
	public static final int ENHANCED_GLOBAL_COUNT = 1036;
	public static final int ENHANCED_GLOBAL_CFM = 1025;
	public static final int ENHANCED_GLOBAL_CFH = 1038;
	public static final int ENHANCED_GLOBAL_PERC_OPEN = 1037;
	
	public static final int ENHANCED_GLOBAL_GPH = 1039;
	public static final int ENHANCED_GLOBAL_GJ = 1040;
	

	/**
	 * Codes 1028–1035 resolve to the Cust1–Cust8 enum constants, which GetBACnetAnalogUnit then
	 * replaces with the custom analog label at the matching position in analog.
	 */
	public static final int ENHANCED_GLOBAL_CUSTOM_1 = 1028;
	public static final int ENHANCED_GLOBAL_CUSTOM_2= 1029;
	public static final int ENHANCED_GLOBAL_CUSTOM_3 = 1030;
	public static final int ENHANCED_GLOBAL_CUSTOM_4 = 1031;
	public static final int ENHANCED_GLOBAL_CUSTOM_5 = 1032;
	public static final int ENHANCED_GLOBAL_CUSTOM_6 = 1033;
	public static final int ENHANCED_GLOBAL_CUSTOM_7 = 1034;
	public static final int ENHANCED_GLOBAL_CUSTOM_8 = 1035;

	/**
	 * Size of each CustomUnits array. SetCustomUnits indexes the eight-entry customAnalogIndex and
	 * customDigitalIndex tables by row position, so no supplied array may have more than eight
	 * rows.
	 */
	public static final int MAX_CUSTOM_UNITS = 8;

	/**
	 * SSC codes are folded by getString onto BACnet or enhanced codes before lookup, e.g. 251 → 84
	 * → "unit_analog_cfm"; 242–249 go to the custom codes 1028–1035.
	 */
	public static final int SSC_CFM = 251;		// SSC override CFM
	public static final int SSC_WC = 252;
	public static final int SSC_FPM = 250;		// SSC override FPM
	public static final int SSC_TIME = 254;

	public static final int SSC_CUSTOM_1 = 242;
	public static final int SSC_CUSTOM_2 = 243;
	public static final int SSC_CUSTOM_3 = 244;
	public static final int SSC_CUSTOM_4 = 245;
	public static final int SSC_CUSTOM_5 = 246;
	public static final int SSC_CUSTOM_6 = 247;
	public static final int SSC_CUSTOM_7 = 248;
	public static final int SSC_CUSTOM_8 = 249;

	// BACnet engineering units

	public static final int MAX_ANALOG_UNIT = 53;
	/**
	 * Standard BACnet engineering unit numbers; they are the values carried by the
	 * BACnetAnalogUnits constants and are matched in FromValue.
	 */
	public static final int BACNET_MA = 2;
	public static final int BACNET_AMPS = 3;
	public static final int BACNET_OHMS = 4;
	public static final int BACNET_VOLTS = 5;
	public static final int BACNET_KV = 6;
	public static final int BACNET_KWH = 19;
	public static final int BACNET_BTU = 20;
	public static final int BACNET_HZ = 27;
	public static final int BACNET_PERCENT_RH = 29;
	public static final int BACNET_MM = 30;
	public static final int BACNET_INCH = 32;
	public static final int BACNET_WM2 = 35;
	public static final int BACNET_LUX = 37;
	public static final int BACNET_FAHRENHEIT = 64;
	public static final int BACNET_CELSIUS = 62;
	public static final int BACNET_WATTS = 47;
	public static final int BACNET_KW = 48;
	public static final int BACNET_PA = 53;
	public static final int BACNET_KPA = 54;
	public static final int BACNET_PSI = 56;
	public static final int BACNET_WC = 58;
	public static final int BACNET_SEC = 73;
	public static final int BACNET_MIN = 72;
	public static final int BACNET_HOURS = 71;
	public static final int BACNET_DAYS = 70;
	public static final int BACNET_CM = 118;

	public static final int BACNET_MPH 	= 78;
	public static final int BACNET_KMH 	= 75;
	public static final int BACNET_FPM 	= 77;
	public static final int BACNET_LS 	= 87;
	

	public static final int BACNET_PMIN = 100;

	public static final int BACNET_CFM 	= 84;
	public static final int BACNET_GAL  = 81;
	public static final int BACNET_GPM 	= 86;
	public static final int BACNET_CFH 	= 191;
	public static final int BACNET_GPH 	= 192;
	public static final int BACNET_CMH 	= 135;
	public static final int BACNET_L 	= 82;
	public static final int BACNET_CF  	= 79;
	
	public static final int BACNET_EMPTY  = 95;
	public static final int BACNET_PERCENT = 98;
	public static final int BACNET_PPM 		= 96;
 
	/**
	 * BACnet binary unit codes handled apart from the flat pair table: 19 reads Auto/Manual from
	 * the first RCP multistate row, and 21 reads Clean/Dirty from the end of the binary table.
	 * Codes below 19 index pairs directly.
	 */
	private static final int BACnet_CLEAN_DIRTY_UNITS = 21;
	private static final int BACnet_AUTO_MANUAL_UNITS = 19;

	/**
	 * Created on first use by getInstance. ClearCustomUnits replaces appUnits wholesale, so every
	 * lookup reads it through getInstance() to reach the current tables.
	 */
	private static Unit instance;
	private AppUnits appUnits = new AppUnits();

	private Unit()
	{
	}

	public static String GetAnalogUnit(GroupElement element)
	{
		return getInstance().appUnits.GetAnalogUnit(element);
	}
	
	public static String GetAnalogUnit(int index)
	{
		return getInstance().appUnits.GetAnalogUnit(index);
	}
	
	public static String GetDigitalState(PointInfo ptInfo)
	{
		return getInstance().appUnits.GetDigitalState(ptInfo);
	}
	
	public static String GetBACnetDigitalState(GroupElement element)
	{
		return getInstance().appUnits.GetBACnetDigitalState(element);
	}
	
	public static String[] GetDigitalStates(PointInfo ptInfo)
	{
		return getInstance().appUnits.GetDigitalStates(ptInfo);
	}
	
	public static String[] GetBACnetDigitalStates(GroupElement element)
	{
		return getInstance().appUnits.GetBACnetDigitalStates(element);
	}
	
	/**
	 * The meaning of the result depends on the point kind; see the AppUnits method of the same
	 * name.
	 */
	public static int GetDigitalStateIndex(String state, PointInfo ptInfo)
	{
		return getInstance().appUnits.GetDigitalStateIndex(state, ptInfo);
	}
	
	/**
	 * Only non-empty entries are written, so repeated calls merge into the current tables;
	 * ClearCustomUnits is the only way back to the defaults.
	 */
	public static void SetCustomUnits(CustomUnits customUnits)
	{
		getInstance().appUnits.SetCustomUnits(customUnits);
	}
	
	/**
	 * Besides restoring default labels, this drops the stored temperature unit and clears
	 * StateText.
	 */
	public static void ClearCustomUnits()
	{
		getInstance().appUnits.ClearCustomUnits();
	}
	
	public static String GetTemperatureUnit(PointInfo ptInfo)
	{
		return getInstance().appUnits.GetTemperatureUnit(ptInfo);
	}
	
	public static void SetTemperatureUnit(String str)
	{
		getInstance().appUnits.setTemperatureUnit(str);
	}

	private static Unit getInstance()
	{
		if (instance == null)
		{
			instance = new Unit();
		}
		return instance;
	}

	/**
	 * Caller-filled set of custom labels. It holds eight analog labels, eight Lo/Hi pairs of
	 * binary labels and eight lists of up to eight multistate labels, and row i feeds custom slot
	 * i of every table. Null or empty entries leave the current label in place.
	 */
	public static class CustomUnits implements Logger.Logable
	{
		public String[] analog;
		public String[][] binary;
		public String[][] multistate;
		
		public CustomUnits()
		{
			analog = new String[MAX_CUSTOM_UNITS];

			binary = new String[MAX_CUSTOM_UNITS][NUM_STATES_BINARY];
			multistate = new String[MAX_CUSTOM_UNITS][NUM_STATES_MULTISTATE];
		}

		/**
		 * Lists each row with its index. Every binary and multistate label is followed by a comma,
		 * including the last one, and null entries print as "null" through StringBuffer.append.
		 */
		@Override
		public String Log() 
		{
			StringBuffer buff = new StringBuffer();
			buff.append("CustomUnits::\n");

			int index = 0;

			index = 0;
			for (String str : analog)
			{
				buff.append(" analog");
				buff.append(index++);
				buff.append(":");
				buff.append(str);
				buff.append("\n");
			}
			index = 0;
			for (String[] strArray : binary)
			{
				buff.append(" binary");
				buff.append(index++);
				buff.append(":");
				for (String str : strArray)
				{
					buff.append(str);
					buff.append(",");
				}
				buff.append("\n");
			}
			index = 0;
			for (String[] strArray : multistate)
			{
				buff.append(" multistate");
				buff.append(index++);
				buff.append(":");
				for (String str : strArray)
				{
					buff.append(str);
					buff.append(",");
				}
				buff.append("\n");
			}
			return buff.toString();
		}
	}
	
	/**
	 * A non-static inner class, so ClearCustomUnits can assign Unit.this.appUnits. All tables are
	 * instance fields built from literals, so a new AppUnits restores every default label.
	 */
	private class AppUnits
	{
		/**
		 * First indices of the custom multistate units
		 */
		private static final int FIRST_CUSTOM_BN_MS_INDEX = 7;
		private static final int FIRST_CUSTOM_MS_INDEX = FIRST_CUSTOM_BN_MS_INDEX + 1;
		
		/**
		 * Indexed by RCP unit code for analog inputs. Codes 25–29 map to table numbers 1–5 and
		 * codes 33–47 to table numbers 6–20, which GetRCPAnalogUnit uses to build a descriptor
		 * key. A value of -1, or a code of 49 or more, means the code is used directly as an index
		 * into analog.
		 */
		protected final int[] tableIndex = {-1, -1, -1, -1, -1, -1, -1 , -1,
											     -1, -1, -1, -1, -1, -1, -1 , -1,
											    -1, -1, -1, -1, -1, -1, -1 , -1,
											    -1, 1, 2, 3, 4, 5, -1 , -1,
											    -1, 6, 7, 8, 9, 10, 11 , 12,
											    13, 14, 15, 16, 17, 18, 19 , 20,
											    -1};
												
		/**
		 * Positions in analog of the eight custom labels (Cust1–Cust5 at 25–29, Cust6–Cust8 at
		 * 32–34). SetCustomUnits writes these slots and GetBACnetAnalogUnit reads them.
		 */
		private final int[] customAnalogIndex = { 25, 26, 27, 28, 29, 32, 33, 34};
		/**
		 * Positions 16–31 of digitalStates, holding the Lo/Hi labels of the eight custom binary
		 * units; row i belongs to custom unit i.
		 */
		private final int[][] customDigitalIndex = { {16, 17}, {18, 19}, {20, 21}, {22, 23},
			     							    		{24, 25}, {26, 27}, {28, 29}, {30, 31} };
		/**
		 * The position in this array is the RCP analog unit index, with valid indexes 0–54. The
		 * custom slots hold "CustN" placeholders until SetCustomUnits replaces them, and PPM
		 * appears at both 43 and 48.
		 */
		private final String[] analog = { EMPTY, CELSIUS, FAHRENHEIT, FPM, PA, KPA, PSI, WC, WATTS, KW, KWH,
				 VOLTS, KV, AMPS, MA, CFM, SEC, MIN, HOURS, DAYS, TIME, OHMS, PERCENT, PERCENT_RH, PMIN,
				"Cust1", "Cust2", "Cust3", "Cust4", "Cust5", COUNT, PERCENTOPEN, "Cust6", "Cust7", "Cust8",
				 CFH, GPM, GPH, GAL, CF, BTU, CMH, LS, PPM, CM, INCH, HZ, MM, PPM, L, KMH, GJ, LUX, WM2, MPH};

		/**
		 * Each binary item contains two digitalStates that are its respective
		 * values. The array's order needs to match the bacnet units 'binary'
		 * units from the standard.
		 */
		private final String[] digitalStates = { "Off", "On",
												 "Close", "Open",
												 "Stop", "Start",
												 "Disabled", "Enabled",
												 "Normal","Alarm",
												 "Normal", "High",
												 "Normal", "Low",
												 "No", "Yes",
												 "Lo Custom1", "Hi Custom1", "Lo Custom2", "Hi Custom2",
												 "Lo Custom3", "Hi Custom3", "Lo Custom4", "Hi Custom4",
												 "Lo Custom5", "Hi Custom5", "Lo Custom6", "Hi Custom6",
												 "Lo Custom7", "Hi Custom7", "Lo Custom8", "Hi Custom8",
												"Cool", "Heat", "Unoccupied", "Occupied", "Low", "High",
												 "Close", "Open", "Idle",
												 "Clean", "Dirty" };

		/**
		 * States of the RCP multistate units, indexed from FIRST_MULTISTATE.
		 */
		private final MSUnit[] multistateUnits = {
				new MSUnit(new String[]{ "Auto", "Manual" }), // 64
				new MSUnit(new String[]{ "Off", "Low", "High" }), // 1
				new MSUnit(new String[]{ "Low", "High", "Auto" }), // 2
				new MSUnit(new String[]{ "Off", "On", "Auto" }), // 3
				new MSUnit(new String[]{ "Cool", "Heat", "Auto" }), // 4
				new MSUnit(new String[]{ "Cool", "Heat", "Auto", "Off" }), // 5
				new MSUnit(new String[]{ "Off", "Low", "High", "Auto" }), // 6
				new MSUnit(new String[]{ "Off", "Low", "Medium", "High" }),
				new MSUnit(new String[]{ "State1", "State2", "State3", "State4", "State5", "State6", "State7", "State8"}),
				new MSUnit(new String[]{ "State1", "State2", "State3", "State4", "State5", "State6", "State7", "State8"}),
				new MSUnit(new String[]{ "State1", "State2", "State3", "State4", "State5", "State6", "State7", "State8"}),
				new MSUnit(new String[]{ "State1", "State2", "State3", "State4", "State5", "State6", "State7", "State8"}),
				new MSUnit(new String[]{ "State1", "State2", "State3", "State4", "State5", "State6", "State7", "State8"}),
				new MSUnit(new String[]{ "State1", "State2", "State3", "State4", "State5", "State6", "State7", "State8"}),
				new MSUnit(new String[]{ "State1", "State2", "State3", "State4", "State5", "State6", "State7", "State8"}),
				new MSUnit(new String[]{ "State1", "State2", "State3", "State4", "State5", "State6", "State7", "State8"})
	};
	
		/**
		 *  StateText  bacnet states defined for possible multistate-value units.
		 */
		private final MSUnit[] bacnetMultistateValueUnits = {
				new MSUnit(new String[]{ "Off", "Low", "High" }),
				new MSUnit(new String[]{ "Low", "High", "Auto" }),
				new MSUnit(new String[]{ "Off", "On", "Auto" }),
				new MSUnit(new String[]{ "Cool", "Heat", "Auto" }),
				new MSUnit(new String[]{ "Cool", "Heat", "Auto", "Off" }),
				new MSUnit(new String[]{ "Off", "Low", "High", "Auto" }),
				new MSUnit(new String[]{ "Off", "Low", "Medium", "High" }),
				new MSUnit(new String[]{ "State1", "State2", "State3", "State4", "State5", "State6", "State7", "State8"}),
				new MSUnit(new String[]{ "State1", "State2", "State3", "State4", "State5", "State6", "State7", "State8"}),
				new MSUnit(new String[]{ "State1", "State2", "State3", "State4", "State5", "State6", "State7", "State8"}),
				new MSUnit(new String[]{ "State1", "State2", "State3", "State4", "State5", "State6", "State7", "State8"}),
				new MSUnit(new String[]{ "State1", "State2", "State3", "State4", "State5", "State6", "State7", "State8"}),
				new MSUnit(new String[]{ "State1", "State2", "State3", "State4", "State5", "State6", "State7", "State8"}),
				new MSUnit(new String[]{ "State1", "State2", "State3", "State4", "State5", "State6", "State7", "State8"}),
				new MSUnit(new String[]{ "State1", "State2", "State3", "State4", "State5", "State6", "State7", "State8"}),
				new MSUnit(new String[]{ "Off", "Low", "High" }),
				new MSUnit(new String[]{ "Occupied", "Bypass", "Standby", "Unoccupied", "NSB", "NSF", "OSH", "" }),
				new MSUnit(new String[]{ "Ventilation", "Cool", "Reheat", "Heat", "Initialize" }),
	};
		
		/**
		 *  StateText  bacnet states defined for possible multistate-output units.
		 */
		private final MSUnit[] bacnetMultistateOutputUnits = {
			new MSUnit(new String[]{"Close", "Open", "Idle"}),
	};
		
		/**
		 * The BACnet resolution is used only for an enhanced BACnet element that is internal or is
		 * shown while a group view or SSC group is active. Every other element takes the RCP path,
		 * which treats GetUnitIndex as an RCP code.
		 */
		private String GetAnalogUnit(GroupElement element)
		{
			if (element.IsEnhanced() &&
					(element.IsInternal() ||
					myControlApp.instance.loader.IsActiveGroupView() ||
					myControlApp.instance.loader.IsActiveGroupSSC()) &&
					element.IsBACnet() == true)
			{
				return GetBACnetAnalogUnit(element);
			}
			else
			{
				return GetRCPAnalogUnit(element);
			}
		}

		/**
		 * Any index outside 0–54, including a negative one, yields EMPTY rather than an empty
		 * string.
		 */
		private String GetAnalogUnit(int index)
		{
			String ret = "";
			if ((index >= 0) && (index < analog.length))
			{
				ret = analog[index];
			}
			else
			{
				ret = EMPTY;
			}
			return ret;
		}

		/**
		 * Returns "" for points whose digital/analog bit is not 1, and for indexes past the end of
		 * analog. Example: an analog input with unit code 26 maps through tableIndex to 2, and the
		 * key becomes "#table_unit_" plus the panel string plus "_2". A descriptor of "7" then
		 * gives analog[7], WC, and an empty descriptor gives index 0, EMPTY.
		 */
		private String GetRCPAnalogUnit(GroupElement element)
		{
			int index = 0;
			String unit = "";

			PointInfo ptInfo = element.getPtInfo();
			int unitType = element.GetUnitIndex();
			// Only inputs consult the descriptor table; outputs and values use their unit code
			// directly.
			if ((ptInfo.getbDigitalAnalog().getBit() == 1) && element.GetPointType().equals(GroupElement.PointType.INPUT))
			{
				if (unitType < tableIndex.length)
				{
					index = tableIndex[unitType];

					if (index != -1)
					{
						String tableStr = "#table_unit_";
						tableStr += element.GetPanelString();
						tableStr += "_";
						tableStr += index;
						String unitIndex = Descriptors.Get(tableStr);
						if (!unitIndex.isEmpty())
						{
							// A non-numeric descriptor makes Integer.parseInt throw
							// NumberFormatException, which is not caught here.
							index = Integer.parseInt(unitIndex);
						}
						else
						{
							index = 0;
						}
					}
					else
					{
						index = unitType;
					}
				}
				else
				{
					index = unitType;
				}
			}
			else
			{
				index = unitType;
			}

			// The bit is checked again because points outside the table branch also reach here,
			// and non-analog points must return "".
			if ((ptInfo.getbDigitalAnalog().getBit() == 1) && (index < analog.length))
			{
				unit = analog[index];
			}

			return unit;
		}

		/**
		 * Example: index 1030 passes through getString to "Cust3" and becomes analog[27], which is
		 * the custom label or still "Cust3". Index 250 gives "unit_analog_fpm", and an unknown
		 * index gives "unit_analog_empty".
		 */
		private String GetBACnetAnalogUnit(GroupElement element)
		{
			int index = element.GetUnitIndex();
			String unit = (BACnetAnalogUnits.getString(index));
			if (unit.startsWith("Cust"))
			{
				if (unit.equals("Cust1"))
				{
					unit = analog[ customAnalogIndex[0]];
				}
				else
				{
					if (unit.equals("Cust2"))
					{
						unit = analog[ customAnalogIndex[1]];
					}
					else
					{
						if (unit.equals("Cust3"))
						{
							unit = analog[ customAnalogIndex[2]];
						}
						else
						{
							if (unit.equals("Cust4"))
							{
								unit = analog[ customAnalogIndex[3]];
							}
							else
							{
								if (unit.equals("Cust5"))
								{
									unit = analog[ customAnalogIndex[4]];
								}
								else
								{
									if (unit.equals("Cust6"))
									{
										unit = analog[ customAnalogIndex[5]];
									}
									else
									{
										if (unit.equals("Cust7"))
										{
											unit = analog[ customAnalogIndex[6]];
										}
										else
										{
											if (unit.equals("Cust8"))
											{
												unit = analog[ customAnalogIndex[7]];
											}
										}
									}
								}
							}
						}
					}
				}
			}
			return unit;
		}

		/**
		 * For RCP binaries the value is an absolute index into digitalStates: 0–15 are fixed
		 * pairs, 16–31 custom pairs, 32–37 Cool/Heat, Unoccupied/Occupied and Low/High, 38–40
		 * Close/Open/Idle, and 41–42 Clean/Dirty. For example, value 3 gives "Open". Points that
		 * are neither binary nor multistate yield "".
		 */
		private String GetDigitalState(PointInfo ptInfo)
		{
			String unit = "";
			if (ptInfo.isBinary())
			{
				if (ptInfo.getUnits() == RCP_CLEANDIRTY_RANGE)
				{
					if (ptInfo.getfValue().equals(RCP_CLEAN_VALUE))
						unit = digitalStates[RCP_CLEAN_INDEX];
					else
						unit = digitalStates[RCP_DIRTY_INDEX];
				}
				else
					unit = digitalStates[ptInfo.getfValue().intValue()];
			}
			else if (ptInfo.isMultistate())
			{
				// The value wraps modulo the row length. Example: units 66 with value 4 selects
				// row 2 {Low, High, Auto}, and 4 % 3 = 1 gives "High". Unit codes outside 64–79
				// yield "".
				int unitIdx = ptInfo.getUnits() - FIRST_MULTISTATE;
				if ((unitIdx >= 0) && (unitIdx < multistateUnits.length))
				{
					int stateIdx = (ptInfo.getfValue().intValue() % multistateUnits[unitIdx].GetLength());
					unit = multistateUnits[unitIdx].GetState(stateIdx);
				}
			}
			return unit;
		}

		/**
		 * BACnet binary codes below 19 select pair code × 2, and a value of 0 or 1 selects the
		 * state within it: code 1 with value 1 reaches index 3, "Open". Codes 16–18 reach
		 * Cool/Heat, Unoccupied/Occupied and Low/High. Code 20 and codes above 21 yield "".
		 */
		private String GetBACnetDigitalState(GroupElement element)
		{
			String unit = "";
			if (element.IsBinary())
			{
				if (element.getPtInfo().getUnits() < BACnet_AUTO_MANUAL_UNITS)
				{
					unit = digitalStates[element.getPtInfo().getUnits()* NUM_STATES_BINARY +
					                      element.getPtInfo().getfValue().intValue()];
				}
				else if (element.getPtInfo().getUnits() == BACnet_AUTO_MANUAL_UNITS)
				{
					unit = multistateUnits[0].GetState(element.getPtInfo().getfValue().intValue());
				}
				else if (element.getPtInfo().getUnits() == BACnet_CLEAN_DIRTY_UNITS)
				{
					// The Float from getfValue is unboxed here, so this is a numeric comparison
					// with 0.0.
					if (element.getPtInfo().getfValue() == RCP_CLEAN_VALUE)
						unit = digitalStates[RCP_CLEAN_INDEX];
					else
						unit = digitalStates[RCP_DIRTY_INDEX];
				}
			}
			else if (element.IsMultistate())
			{
				// Unlike RCP, BACnet multistate units are used as a row index without any offset.
				int unitIdx = element.getPtInfo().getUnits();
				// Output units and value units have separate state tables
            int stateIdx = element.getPtInfo().getfValue().intValue() - 1; // the present value is 1-based
            
				// The output table has a single row (code 0, Close/Open/Idle). Value points use
				// the value table, whose custom rows are 7–14.
				if (element.GetPointType().equals(GroupElement.PointType.OUTPUT))
				{
	            if ((unitIdx >= 0) && (unitIdx < bacnetMultistateOutputUnits.length))
	            {
	            	unit = bacnetMultistateOutputUnits[unitIdx].GetState(stateIdx);
	            }					
				}
				else
				{
					if ((unitIdx >= 0) && (unitIdx < bacnetMultistateValueUnits.length))
					{
						unit = bacnetMultistateValueUnits[unitIdx].GetState(stateIdx);
					}
				}
			}

			return unit;
		}

		/**
		 * For a binary point, returns the group containing the current value: value 3 starts at 2
		 * and gives {Close, Open}, values of 38 or more give {Close, Open, Idle}, and Clean/Dirty
		 * points give {Clean, Dirty}. For a multistate point, returns the table row's own array,
		 * so a caller that edits it changes later lookups. Any other point kind, or an
		 * out-of-range unit, gives null.
		 */
		private String[] GetDigitalStates(PointInfo ptInfo)
		{
			String[] statesName = null;
			if (ptInfo.isBinary())
			{
				int stateIndex = 0, numStates = 0;
				if (ptInfo.getUnits() == RCP_CLEANDIRTY_RANGE)
				{
					stateIndex = RCP_CLEAN_INDEX;
					numStates = NUM_STATES_BINARY;
				}
				else
				{
					stateIndex = ptInfo.getfValue().intValue();
					if (stateIndex >= CLOSE_OPEN_IDLE_IDX)
					{
						stateIndex = CLOSE_OPEN_IDLE_IDX;
						numStates = NUM_STATES_COI;
					}
					else
					{
						stateIndex -= (stateIndex % NUM_STATES_BINARY);
						numStates = NUM_STATES_BINARY;
					}
				}
				
				statesName = new String[numStates];
				for (int i = 0; i < numStates; i++)
				{
					statesName[i] = digitalStates[stateIndex];
					stateIndex++;
				}
			}
			else if (ptInfo.isMultistate())
			{
				int index = ptInfo.getUnits().intValue() - FIRST_MULTISTATE;
				if ((index >= 0) && (index < multistateUnits.length))
				{
					statesName = multistateUnits[index].getStates();
				}
			}
			return statesName;
		}

		/**
		 * Binary pairs start at code × 2. When a pair would run past the end of the table (codes
		 * of 22 or more), the result falls back to Off/On. Code 19 replaces the new array with the
		 * Auto/Manual row itself. For multistate points, position i in the returned row
		 * corresponds to present value i+1, because GetBACnetDigitalState treats BACnet values as
		 * 1-based.
		 */
		private String[] GetBACnetDigitalStates(GroupElement element){
			String[] statesName = null;
			if (element.IsBinary()){
				int stateIndex = 0, numStates = 0;
				if (element.getPtInfo().getUnits() == BACnet_CLEAN_DIRTY_UNITS){
					stateIndex = RCP_CLEAN_INDEX;
				}
				else {
					if (element.getPtInfo().getUnits() * NUM_STATES_BINARY + NUM_STATES_BINARY > digitalStates.length){
						stateIndex = 0;
					}
					else{
						stateIndex = element.getPtInfo().getUnits()* NUM_STATES_BINARY;
					}
				}
				numStates = NUM_STATES_BINARY;
				statesName = new String[numStates];

				// Auto/Manual uses the first multistate unit.
				if (element.getPtInfo().getUnits() == BACnet_AUTO_MANUAL_UNITS){
					statesName = multistateUnits[0].getStates();
				}
				else {
					for (int i = 0; i < numStates; i++){
						statesName[i] = digitalStates[stateIndex];
						stateIndex++;
					}
				}
			}
			else if (element.IsMultistate()){
				int unitIdx = element.getPtInfo().getUnits();
				if (element.GetPointType().equals(GroupElement.PointType.OUTPUT))
				{
	            if ((unitIdx >= 0) && (unitIdx < bacnetMultistateOutputUnits.length))
	            {
	            	statesName = bacnetMultistateOutputUnits[unitIdx].getStates();
	            }					
				}
				else
				{
					if ((unitIdx >= 0) && (unitIdx < bacnetMultistateValueUnits.length))
					{
						statesName = bacnetMultistateValueUnits[unitIdx].getStates();
					}
				}


			}

			return statesName;
		}
		/**
		 * Maps a label back to the value to write for an RCP point. For Clean/Dirty points,
		 * "Clean" in any case gives 0 and any other label gives 1. For other binaries the search
		 * starts at the current pair so repeated labels resolve locally: value 11 with "Normal"
		 * starts at 10 and returns 10, not 8. The search runs on to the end of the table, so value
		 * 0 with "Open" returns 3. With no match, the current value is returned unchanged.
		 */
		private int GetDigitalStateIndex(String state, PointInfo ptInfo)
		{
			int retIdx = 0;
			if (ptInfo.isBinary())
			{
				if (ptInfo.getUnits() == RCP_CLEANDIRTY_RANGE)
				{
					if (state.equalsIgnoreCase(digitalStates[RCP_CLEAN_INDEX]))
						retIdx = 0;
					else
						retIdx = 1;
				}
				else
				{
					int stateIndex = 0;
					retIdx = ptInfo.getfValue().intValue();
					if (retIdx >= CLOSE_OPEN_IDLE_IDX)
					{
						stateIndex = CLOSE_OPEN_IDLE_IDX;
					}
					else
					{
						stateIndex = ptInfo.getfValue().intValue() - (ptInfo.getfValue().intValue() % NUM_STATES_BINARY);
					}
					retIdx = ptInfo.getfValue().intValue();
					for (int i = stateIndex; i < digitalStates.length; i++)
					{
						if (state.equalsIgnoreCase(digitalStates[i]))
						{
							retIdx = i;
							break;
						}
					}
				}
			}
			else
			{			
				// Non-binary points return the 0-based position of the label within their
				// multistate row, or -1 when the label or the unit row is not found.
				int unitIdx = ptInfo.getUnits() - FIRST_MULTISTATE;
				retIdx = -1;
				if ((unitIdx >= 0) && (unitIdx < multistateUnits.length))
				{
					String[] statesInMultiState = multistateUnits[unitIdx].getStates();
					for (int i = 0; i < statesInMultiState.length; i++)
					{
						if (state.equalsIgnoreCase(statesInMultiState[i]))
						{
							retIdx = i;
							break;
						}
					}
				}
			}
			return retIdx;
		}

		/**
		 * Analog and binary labels overwrite only their custom slots. A multistate row is trimmed
		 * by UpdateStates, so {"Lo", "Hi", null, …} makes the custom row {"Lo", "Hi"}, and a row
		 * whose entries are all null or empty leaves the stored row unchanged.
		 */
		private void SetCustomUnits(CustomUnits units)
		{
			int index;
			
			index = 0;
			for (String customVal : units.analog)
			{
				if (customVal != null && !customVal.isEmpty())
				{
					analog[customAnalogIndex[index]] = customVal;
				}
				index++;
			}
			
			index = 0;
			for (String[] customVal : units.binary)
			{
				if (customVal != null)
				{
					for (int i = 0; i < NUM_STATES_BINARY; i++)
					{
						if (customVal[i] != null && !customVal[i].isEmpty())
						{
							digitalStates[customDigitalIndex[index][i]] = customVal[i];
						}
					}
				}  
					index++;
			}
			
			index = 0;
			for (String[] customVal : units.multistate)
			{
				if (customVal != null)
				{
					// Custom multistate row i goes to RCP row 8+i (unit code 72+i) and to BACnet
					// value row 7+i; each MSUnit copies the labels into its own array.
					multistateUnits[index + FIRST_CUSTOM_MS_INDEX].UpdateStates(customVal);
					bacnetMultistateValueUnits[index + FIRST_CUSTOM_BN_MS_INDEX].UpdateStates(customVal);	// we also need to update the bacnet multistate value units
				}
				index++;
			}
		}
		
		/**
		 * The fresh AppUnits rebuilds every table from its literals, and its temperatureUnit is
		 * null, so GetTemperatureUnit returns null until SetTemperatureUnit is called again.
		 */
		private void ClearCustomUnits()
		{
			Unit.this.appUnits = new AppUnits();
			StateText.ClearStateText();
		}
		
		private String temperatureUnit;
		/**
		 * The point argument is not used; every point gets the one stored string.
		 */
		private String GetTemperatureUnit(PointInfo ptInfo)
		{
			return temperatureUnit;
		}
		
		private void setTemperatureUnit(String str)
		{
			temperatureUnit = str;
		}
		
		/**
		 * Holds one list of state labels; getStates hands out the array itself rather than a copy.
		 */
		private class MSUnit
		{
			private String[] states;

			MSUnit(String[] states)
			{
				this.states = states;
			}
			
			String[] getStates()
			{
				return this.states;
			}
			
			/**
			 * An index at or past the end yields "" instead of an exception.
			 */
			String GetState(int index)
			{
				if (index < states.length)
				{
					return states[index];
				}
				return "";
			}
			
			int GetLength()
			{
				return states.length;
			}
			
			/**
			 * Copies labels up to the last non-null, non-empty entry, keeping any empty entries
			 * before it, and allocates a new array only when the length changes. For example,
			 * {"A", "", "C", null} stores {"A", "", "C"}, while input that is all null or empty
			 * leaves the states untouched.
			 */
			void UpdateStates(String[] newStates)
			{
				int length = newStates.length - 1;
				int i;
				
				for (i = length; i >= 0; i--)
				{
					if (newStates[i] == null || newStates[i].isEmpty())
					{
						continue;
					}
					break;
				}
				// number of states up to the last non-empty one
				i++;
				
				if (i > 0)
				{
					if (this.states.length != i)
					{
						this.states = new String[i];
					}
					for (int j = 0; j < i; j++)
					{
						this.states[j] = newStates[j];
					}
				}
			}
		}
	}	
	
	/**
	 * Each constant pairs an analog unit name with a BACnet or enhanced code. toString yields the
	 * name, which matches the Unit string constants. No two constants share a value, so
	 * FromValue's first match is also the only one.
	 */
	public enum BACnetAnalogUnits
	{
	  unit_analog_ma (BACNET_MA), // 2,
	  unit_analog_amps (BACNET_AMPS), // 3,
	  unit_analog_ohms (BACNET_OHMS), // 4,
	  unit_analog_volts (BACNET_VOLTS), // 5,
	  unit_analog_kv (BACNET_KV), // 6,
	  unit_analog_kwh (BACNET_KWH), // 19,
	  unit_analog_btu (BACNET_BTU), // 20,
	  unit_analog_hz (BACNET_HZ), // 27,
	  unit_analog_percentrh (BACNET_PERCENT_RH), // 29,
	  unit_analog_mm (BACNET_MM), // 30,
	  unit_analog_inch (BACNET_INCH), // 32
	  unit_analog_wm2 (BACNET_WM2),	//	35,
	  unit_analog_lux (BACNET_LUX),	//	37,

	  unit_analog_watts (BACNET_WATTS), //	47,
	  unit_analog_kw (BACNET_KW), //		48,

	// Pressure
	  unit_analog_pa (BACNET_PA), //	53,
	  unit_analog_kpa (BACNET_KPA), //	54,
	  unit_analog_psi (BACNET_PSI), //	56,
	  unit_analog_wc (BACNET_WC), //		58,

	// Temperatures
	  unit_analog_celsius (BACNET_CELSIUS), // 62,
	  unit_analog_fahrenheit (BACNET_FAHRENHEIT), // 64,

	// Time
	  unit_analog_days (BACNET_DAYS), //	70,
	  unit_analog_hours (BACNET_HOURS), //	71,
	  unit_analog_min (BACNET_MIN), // 72,
	  unit_analog_sec (BACNET_SEC), // 73,

	  unit_analog_kmh (BACNET_KMH), // 75,
	  unit_analog_fpm (BACNET_FPM), // 77,
	  unit_analog_cf (BACNET_CF), // 79,
	  unit_analog_gal (BACNET_GAL), // 81,
	  unit_analog_l	(BACNET_L),	//	82,
	  unit_analog_cfm (BACNET_CFM), //		84,
	  unit_analog_ls (BACNET_LS),	//	87,
	  unit_analog_gpm (BACNET_GPM),	//	86,
	  unit_analog_empty (BACNET_EMPTY),	//	95,
	  unit_analog_ppm (BACNET_PPM),	//	96,
	  unit_analog_percent (BACNET_PERCENT), //	98,
	  unit_analog_pmin (BACNET_PMIN),	//	100,

	  unit_analog_cm (BACNET_CM), //		118,
	  unit_analog_cmh (BACNET_CMH), //		135,

	  unit_analog_time (ENHANCED_GLOBAL_TIME),	//	1026,
	  Cust1 (ENHANCED_GLOBAL_CUSTOM_1),	//	1028,
	  Cust2 (ENHANCED_GLOBAL_CUSTOM_2),	//	1029,
	  Cust3 (ENHANCED_GLOBAL_CUSTOM_3),	//	1030,
	  Cust4 (ENHANCED_GLOBAL_CUSTOM_4),	//	1031,
	  Cust5 (ENHANCED_GLOBAL_CUSTOM_5),	//	1032,
	  Cust6 (ENHANCED_GLOBAL_CUSTOM_6),	//	1033,
	  Cust7 (ENHANCED_GLOBAL_CUSTOM_7),	//	1034,
	  Cust8 (ENHANCED_GLOBAL_CUSTOM_8),	//	1035,
	  unit_analog_count (ENHANCED_GLOBAL_COUNT),	//	1036,
	  unit_analog_percentopen (ENHANCED_GLOBAL_PERC_OPEN),	//	1037
	  unit_analog_cfh (BACNET_CFH),	//	191,
	  unit_analog_gph (BACNET_GPH),	//	192
	  unit_analog_gj (ENHANCED_GLOBAL_GJ),	//	1040
	  unit_analog_mph (BACNET_MPH);	//	78,

	  private final int value;

		private BACnetAnalogUnits(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
		
		/**
		 * A linear scan over values(); a code that no constant carries yields unit_analog_empty.
		 */
		public static BACnetAnalogUnits FromValue(int value)
		{
			BACnetAnalogUnits ret = BACnetAnalogUnits.unit_analog_empty;
		  
		  	for (BACnetAnalogUnits entry : BACnetAnalogUnits.values()) 
		    {
			    if (entry.getValue() == value) 
			    {
			    	ret = entry;
			        break;
			    }
			}
		  
		  	return ret;
		}
		
		/**
		 * Folds SSC and enhanced codes onto the codes the enum holds, then returns the constant's
		 * name. For example, 1025 becomes 84 and gives "unit_analog_cfm", 1026 passes through to
		 * "unit_analog_time", and 999 gives "unit_analog_empty".
		 */
		public static String getString(int analogIdx)
		{
			int analogType;
			switch (analogIdx)
			{
				case SSC_CFM:
					analogType = BACNET_CFM;
					break;
				case SSC_WC:
					analogType = BACNET_WC;
					break;
				case SSC_FPM:
					analogType = BACNET_FPM;
					break;
				case SSC_TIME:
					analogType = ENHANCED_GLOBAL_TIME;
					break;
				case SSC_CUSTOM_1:
					analogType = ENHANCED_GLOBAL_CUSTOM_1;
					break;
				case SSC_CUSTOM_2:
					analogType = ENHANCED_GLOBAL_CUSTOM_2;
					break;
				case SSC_CUSTOM_3:
					analogType = ENHANCED_GLOBAL_CUSTOM_3;
					break;
				case SSC_CUSTOM_4:
					analogType = ENHANCED_GLOBAL_CUSTOM_4;
					break;
				case SSC_CUSTOM_5:
					analogType = ENHANCED_GLOBAL_CUSTOM_5;
					break;
				case SSC_CUSTOM_6:
					analogType = ENHANCED_GLOBAL_CUSTOM_6;
					break;
				case SSC_CUSTOM_7:
					analogType = ENHANCED_GLOBAL_CUSTOM_7;
					break;
				case SSC_CUSTOM_8:
					analogType = ENHANCED_GLOBAL_CUSTOM_8;
					break;
				case ENHANCED_GLOBAL_CFM:
					analogType = BACNET_CFM;
					break;
				case ENHANCED_GLOBAL_CFH:
					analogType = BACNET_CFH;
					break;
				case ENHANCED_GLOBAL_GPH:
					analogType = BACNET_GPH;
					break;
				case ENHANCED_GLOBAL_WC:
					analogType = BACNET_WC;
					break;
				default:
					analogType = analogIdx;
					break;
			}

			BACnetAnalogUnits unit = FromValue(analogType);
			return unit.toString();
		}
	}
}
