package com.zenvinor.common.base;

public class TimeFormatter
{
	public static String getFormatedTime(float sum)
	{
		// sum is in hundredths of an hour, so 150 is 1.5 hours and formats as "01:30:00".
		float totalHours = sum / 100;
		int hours = (int)totalHours; //get hours

		float seconds = (totalHours - hours) * 3600; //just the seconds
		int wholeSeconds = (int)seconds;
		// Rounding to a whole second before minutes are taken makes 1799.99 seconds give 30
		// minutes, not 29.
		if(seconds - wholeSeconds >= 0.5)
		{
			seconds = wholeSeconds + 1;
		}
		// A fraction that rounds up to a full hour, e.g. 199.99 (3599.64 seconds), carries into the
		// hours as "02:00:00".
		if(seconds >= 3600)
		{
			hours++;
			seconds = 0;
		}

		int minutes = (int)(seconds / 60); //minutes for sure

		seconds = seconds - (minutes * 60); //just seconds left

		double roundedSeconds = seconds + .5;

		String sresult = "";

		if(hours < 10)
		{
			sresult += String.format("%d", 0);
		}

		sresult += String.format("%d", hours);

		sresult += ":";

		if(minutes < 10)
		{
			sresult += String.format("%d", 0);
		}

		sresult += String.format("%d", minutes);

		sresult += ":";

		if(roundedSeconds < 10)
		{
			sresult += String.format("%d", 0);
		}

		sresult += String.format("%d", (int)roundedSeconds);

		return sresult;
	}

	public static String getFormatedTimeFromMinutes(float sum)
	{
		// sum is in minutes, e.g. 90 gives "01:30". Fractions of a minute are dropped.
		int hours = (int)(sum / 60); //get hours

		int minutes = (int)(sum % 60); //get minutes

		String sresult = "";

		if(hours < 10)
		{
			sresult += String.format("%d", 0);
		}

		sresult += String.format("%d", hours);

		sresult += ":";

		if(minutes < 10)
		{
			sresult += String.format("%d", 0);
		}

		sresult += String.format("%d", minutes);

		return sresult;
	}

	public static float getFloatValue(String input)
	{
		String[] parsed = input.split(":");

		//we are talking hours
		float finalResult = 0;

		// Input without exactly three fields yields 0.
		if(parsed.length == 3)
		{
			int hours = Integer.valueOf(parsed[0]);
			int minutes = Integer.valueOf(parsed[1]); //minutes for sure
			int seconds = Integer.valueOf(parsed[2]);
			seconds = (minutes * 60) + seconds; //total seconds past the hour
			// 36 seconds is one hundredth of an hour, so "01:30:00" gives 100 + 1800/36 = 150.
			float secondsInHundredths = (float)seconds / 36; //converting seconds to 1/100th of an hour
			int hoursInHundredths = Integer.valueOf(hours * 100); //whole number for our result
			finalResult = hoursInHundredths + secondsInHundredths ;
		}

		return finalResult;
	}

	public static float getFloatValueMinutes(String input)
	{
		String[] parsed = input.split(":");

		float finalResult = 0;

		if(parsed.length == 2)
		{
			int hours = Integer.valueOf(parsed[0]);
			int minutes = Integer.valueOf(parsed[1]);
			// "01:30" gives 90. Any other field count gives 0.
			finalResult = (float)(hours * 60) + minutes;
		}

		return finalResult;
	}
}
