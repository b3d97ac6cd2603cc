package com.zenvinor.common.base;

import android.util.Base64;

import java.math.BigInteger;
import java.util.ArrayList;

public class Decode
{
	/**
	 * Converts a Base64 String to an Array of String containing the Hex Value of each byte of the Base64 String
	 * @param input
	 * @return
	 */
	public static ArrayList<String> base64ToHexArray(String input)
	{
		return bytesToHexArray(Base64.decode(input, Base64.NO_CLOSE));
	}

	/**
	 * Converts a byte array to a String array containing the Hex value of each byte. 
	 * @param input
	 * @return
	 */
	public static ArrayList<String> bytesToHexArray(byte[] input)
	{
		ArrayList<String> hex = new ArrayList<String>();
		
		for(int iCnt = 0; iCnt < input.length; iCnt++)
		{
			// A negative byte is sign-extended, so -1 gives "ffffffff" and only the last two
			// digits are kept.
			String data = Integer.toHexString(input[iCnt]);
			
			if(data.length() > 2)
			{
				data = data.substring(data.length() - 2);
			}
			
			// Single-digit values such as "a" are padded to "0a".
			if(Integer.parseInt(data, 16) < 16)
			{
				data = "0" + data;
			}
			hex.add(data);
		}
		return hex;
	}

	/**
	 * Takes in hex and returns corresponding binary as String
	 * @param input
	 * @return
	 */
	public static String hexToBinary(String input)
	{
		// Eight zeros are prefixed and then the last eight characters kept, so "5" gives
		// "00000101". Bits above the eighth are dropped.
		String bin = "00000000" + new BigInteger(input, 16).toString(2);
		
		bin = bin.substring(bin.length() - 8);
		
		return bin;
	}

	/**
	 * Takes byte and returns binary equivalent
	 * @param input
	 * @return
	 */
	public static String byteToBinary(byte input)
	{
		// The unsigned conversion makes -1 become 255, which prints as "11111111" rather than a
		// sign-extended 32-bit string.
		StringBuffer zerodPad = new StringBuffer(Integer.toBinaryString(Macro.UNSIGNED_BYTE(input)));
		
		while(zerodPad.length() < 8)
			zerodPad.insert(0, "0");
		
		return zerodPad.toString();
	}

	/**
	 * Converts the binary versions of float to its real float value
	 * @param input
	 * @return
	 */
	public static String binaryToFloat(String input)
	{
		// Spaces are removed before the base-2 parse, and only the low 32 bits are used as float
		// bits. For example, "0011 1111 1000 0000 0000 0000 0000 0000" gives "1.0".
		Long i = Long.parseLong(input.replaceAll(" ", ""),2);
		Float f = Float.intBitsToFloat(i.intValue());
		return f.toString();
	}


	/** Converts the temperature from Celsius to Fahrenheit
	*/
	public static Float celsiusToFahrenheit(Float degreesCelsius){
		return (((degreesCelsius * 9)/5) + 32);
		
	}

	/** Converts the temperature from Fahrenheit to Celsius
	*/
	public static Float fahrenheitToCelsius(Float degreesFahrenheit){
		// 5/9f is a float division, so 212 gives 100.
		return ((degreesFahrenheit - 32) * (5/9f));
		
	}


	/** Converts a temperature increment from Celsius to Fahrenheit
	*/
	public static Float celsiusToFahrenheitIncrement(Float degreesCelsiusIncrement){
		return ((degreesCelsiusIncrement * 9)/5);		
	}


	/** Converts a temperature increment from Fahrenheit to Celsius
	*/
	public static Float fahrenheitToCelsiusIncrement(Float degreesFahrenheitIncrement){
		return (degreesFahrenheitIncrement * (5/9f));		
	}	

}
