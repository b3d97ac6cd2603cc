package com.zenvinor.common.base;

public enum RCStatus
{

	RCS_TIMEOUT(101),
	RCS_OK(200),
	RCS_LOGIN(210),
	RCS_LOGOUT,
	RCS_LOGGED_OUT_ALL,
	RCS_ATTRIBUTES(240),
	RCS_SESSION,
	RCS_USER_LIST,
	RCS_ENCRYPED_USER,
	RCS_SYSTEM_NAME,

	RCS_WV_LOGIN_FAIL(401),
	RCS_LOGIN_FAIL(410),

	RCS_MISSING_SESSION,
	RCS_UNKNOWN_COMMAND(440),
	RCS_MISSING_PARAMETER,
	RCS_SSL_EXCEPTION(460),
	RCS_UNKNOWN_ERROR(500),
	RCS_USER_FORBIDDEN(502),
	RCS_USER_LOCKED_OUT(507),
	RCS_PASSWORD_RESET,

	RCS_SESSION_NOT_FOUND(510),
	RCS_SESSION_MAX,
	RCS_SESSION_INUSE,
	RCS_RESOURCE_UNAVAILABLE(540),
	RCS_FILE_WRITE_FAILED,
	RCS_DEBUG_COMMAND_FAILED,
	RCS_AUDIT_TRAIL_ENTRY_FAILED,
	RCS_UNKNOWN(999),

	RCS_WV_INPROGRESS(1510);

	private int value;
	private int unknownValue;

	// Entries without an explicit value follow the previous entry's value
	static
	{
		int current = 0;
		for (RCStatus s : RCStatus.values())
		{
			// Values follow declaration order. RCS_LOGIN is 210, so RCS_LOGOUT is 211, and
			// RCS_SESSION becomes 241 after RCS_ATTRIBUTES.
			if (s.value == -1)
				s.value = current++;
			else
				current = s.value + 1;
		}
	}

	RCStatus()
	{
		this.value = -1;
	}

	RCStatus(int value)
	{
		this.value = value;
	}

	/**
	 * Get the RCStatus from a numeric status string
	 * @return the matching RCStatus, or null if there is none
	 */
	public static RCStatus parseString(String input)
	{
		int value = Integer.parseInt(input);
		RCStatus ret = null;
		// With no break, the last entry with a matching value wins. Non-numeric input throws
		// NumberFormatException.
		for (RCStatus s : RCStatus.values())
		{
			if (s.value == value)
			{
				ret = s;
			}
		}
		return ret;
	}

	public static RCStatus fromValue(int value)
	{
		RCStatus ret = RCS_UNKNOWN;
		for (RCStatus s : RCStatus.values())
		{
			if (s.value == value)
			{
				ret = s;
			}
		}
		// unknownValue is stored on the shared RCS_UNKNOWN constant, so only a lookup that finds
		// no status overwrites it for every holder.
		if (ret == RCS_UNKNOWN)
		{
			ret.unknownValue = value;
		}
		return ret;
	}

	public static RCStatus fromValueWebView(int value)
	{
		RCStatus ret = RCS_UNKNOWN;

		// Web view codes are tried with 1000 added first, so 510 maps to RCS_WV_INPROGRESS rather
		// than RCS_SESSION_NOT_FOUND. Without a match the plain value is used.
		value += 1000;

		for (RCStatus s : RCStatus.values())
		{
			if (s.value == value)
			{
				ret = s;
			}
		}

		if (ret.equals(RCS_UNKNOWN))
			ret = RCStatus.fromValue(value - 1000);
		return ret;
	}

	public int unknownValue()
	{
		return unknownValue;
	}

	public String toString()
	{
		return Integer.toString(value);
	}

	public int getValue()
	{
		return value;
	}
}
