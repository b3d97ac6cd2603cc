package com.zenvinor.common.base;

public abstract class Macro
{
	/**
	 * Makes sure Base 64 string is padded correctly.
	 * @param in
	 * @return padded string
	 */
	public static String B64_PADDING(String in)
	{
		// Appends '=' until the length is a multiple of 4, so "abcdef" becomes "abcdef==".
		while(in.length() % 4 != 0)
		{
			in += "=";
		}
		
		return in;
	}
	
	/**
	 * Converts a byte to a char without sign extension
	 * @param b
	 * @return
	 */
	public static char BYTE_TO_CHAR(byte b)
	{
		// Masking turns -1 into 255 rather than 65535.
		return (char)(b & 0xff);
	}
	
	/**
	 * Converts a byte to an int without sign extension
	 * @param b
	 * @return
	 */
	public static int UNSIGNED_BYTE(byte b)
	{
		return b & 0xff;
	}
	
}
