package com.zenvinor.common.base;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encode
{

	/**
	 * Returns the md5 hash.
	 *
	 * @param s the string to hash.
	 * @return the hash or null if the MD5 algorithm is not supported by this device.
     */
	public static String md5Hash(String s)
	{
		String hashString = null;
		try
		{
			MessageDigest d = MessageDigest.getInstance("MD5");
			byte[] bytes = d.digest(s.getBytes());
			// BigInteger drops leading zero digits, so the hex is left-padded to the 32 characters
			// of a 128-bit digest.
			hashString = new BigInteger(1, bytes).toString(16);
			while (hashString.length() < 32)
			{
				hashString = "0"+hashString;
			}
		}
		catch(NoSuchAlgorithmException e)
		{
		}

		return hashString;
	}
}
