/*
 * Splits and parses decimal number text using the default locale's decimal separator, while still
 * accepting a period.
 */
package com.zenvinor.common.base;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

public class LocaleUtil
{
	public static String[] SplitFloatString(String s)
	{
		String[] array = s.split("\\.");
		// The period is tried first. Only when it gives fewer than two parts is the locale
		// separator used, e.g. "1,5" in a comma locale gives "1" and "5".
		if (array.length < 2)
			array = s.split(String.valueOf(((DecimalFormat)DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator()));

		return array;
	}

	public static float parseFloat(String value)
	{
		// Periods become the locale separator so "1.5" parses as 1.5 even in a comma locale; text
		// without a leading number yields 0.
		value = value.replace('.', LocaleUtil.getDecimalSeparator());

		NumberFormat nf = NumberFormat.getInstance();
		float result = 0.0f;

		try
		{
			result = nf.parse(value).floatValue();
		}
		catch(ParseException pe)
		{

		}

		return result;
	}

	public static char getDecimalSeparator()
	{
		DecimalFormat loDecimalFormat = (DecimalFormat)DecimalFormat.getInstance();
		DecimalFormatSymbols loSymbols = loDecimalFormat.getDecimalFormatSymbols();

		return loSymbols.getDecimalSeparator();
	}
}
