/*
 * Mutable one-bit flag, read as a boolean or as 0/1, set from a boolean or a string.
 */
package com.zenvinor.common.base;

public final class Bit
{
	private boolean value;

	public Bit(boolean b)
	{
		value = false;
		set(b);
	}

	public Bit()
	{
		this(false);
	}

	public boolean getBool()
	{
		return value;
	}

	public int getBit()
	{
		return value ? 1 : 0;
	}

	public void set(boolean b)
	{
		value = b;
	}

	public void set(String s)
	{
		// Only the exact string "1" sets true; any other text, such as "true", clears the bit.
		value = s.equals("1");
	}

	@Override
	public boolean equals(Object b)
	{
		return ((Bit)b).value == value;
	}

	public boolean equals(boolean b)
	{
		return b == value;
	}
}
