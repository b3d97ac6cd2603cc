/*
 * Point type codes, each equal to its ordinal, which lets PointName map a 4-bit type field with
 * values()[type].
 */
package com.zenvinor.common.rcp;

public enum EnumPointTypes
{
	VAR_MAIN_B(0), OUT(1), IN(2), VAR_A(3), CON(4), WS(5), AS(6), PRG(7), RT(8),
	RT_A(9), TL(10), GRP(11), AY(12), VAR_SUB_B(13), VAR_SUB_C(14), VAR_SUB_D(15);

	private final int pointTypeCode;

	EnumPointTypes(int pointTypeCode)
	{
		this.pointTypeCode = pointTypeCode;
	}

	public int getPointType()
	{
		return pointTypeCode;
	}

	/**
	 * Text before the first underscore: VAR_SUB_B gives "VAR", RT_A gives "RT".
	 */
	public String mneStr()
	{
		String str = name();
		int idx = str.indexOf("_");
		if(idx != -1)
		{
			//string has underscore
			return str.substring(0, idx);
		}
		
		return str;
	}
}
