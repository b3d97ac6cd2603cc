package com.zenvinor.common.base;

import java.util.Arrays;

public final class BitArray
{
	protected Bit[] 	data = null;
	protected int 			size = 0;

	public BitArray(int size)
	{
		this.size = size;
		data = new Bit[size];
	}

	@Override
	public boolean equals(Object other)
	{
		BitArray that = (BitArray)other;
		return Arrays.equals(this.data, that.data);
	}

	/**
	 * This function returns the internal data array of Bit type instead of int as returned by getInt.
	 * @return
	 */
	public Bit[] getData()
	{
		return data;
	}
	/**
	 * This function fills the internal data array from the String passed in, recreating it
	 * when its size differs from the length of the String.
	 * @param s
	 */
	public void setData(String s)
	{
		if(size != s.length())
			data = new Bit[size = s.length()];
		
		for(int i = 0; i < size; ++i)
		{
			data[i] = new Bit();
			data[i].set(s.substring(i, i + 1));
		}
	}

	/**
	 * return integer value of this bit array
	 * @return
	 */
	public int getInt()
	{
		int val = 0;
		for (int i = 0; i < size; ++i)
		{
			if (data[i] != null)
				val += data[i].getBit() << size - i - 1;
		}


		return val;
	}

	/**
	 * interpret the input value as binary format into bit array
	 * @param value
	 */
	public void setInt(int value)
	{
		String binary = Integer.toBinaryString(value);
		while(binary.length() < size) binary = "0"+binary;
		setData(binary);
	}

	public int getSize()
	{
		return size;
	}
}
