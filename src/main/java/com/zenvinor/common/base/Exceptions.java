/*
 * Defines the checked exception raised when decoding fails. It carries a failure code and a
 * location text, and formats both for the app's logger.
 */
package com.zenvinor.common.base;

import com.zenvinor.myControl.android.Logger;

public class Exceptions
{
	public static class DecodeException extends Exception implements Logger.Logable
	{
		private static final long	serialVersionUID	= -8737706836768808214L;

		public static enum Code
		{
			UNEXPECTED_SIZE,
			MISSING_CONTEXT,
			TAG_TYPE_MISMATCH,
			TAG_OC_MISMATCH,
			UNKNOWN;
		};

		public Code		code;
		public String	location;

		public DecodeException(String location, Code code)
		{
			this.location = location;
			this.code = code;
		}

		@Override
		public String Log()
		{
			// Yields three lines: the header, then the code's name, then the location, with no
			// newline after the last.
			StringBuffer buff = new StringBuffer();
			buff.append("DecodeException::\n");
			buff.append("code:").append(code).append("\n");
			buff.append("location:").append(location);
			return buff.toString();
		}
	}
}
