/*
 * Decodes base64 point records received from a panel into Java fields. ReliablePoint pads the
 * text, turns it into bytes and passes them to the subclass's decode. GroupPoint reads a fixed
 * 44-byte layout: a name of up to 32 bytes, a picture file name of up to 8 bytes, then four
 * single-byte values.
 */
package com.zenvinor.common.rcp;

import android.util.Base64;

import com.zenvinor.common.base.Macro;

public class ReliablePoints
{
	public static abstract class ReliablePoint {
		
		public void Decode(String base64str) {
			// Padding is restored before decoding, since the decoder expects padded input.
			base64str = Macro.B64_PADDING(base64str);
			byte[] data = Base64.decode(base64str, Base64.NO_CLOSE);
			decode(data);
		}
		
		
		protected abstract void decode(byte[] data);
	}
	
	public static class GroupPoint extends ReliablePoint
	{
		private static final int NAME_SIZE = 32;
		private static final int PICTURE_NAME_SIZE = 8;
		private static final int TOTAL_SIZE = 44;
		
		public String pointName;
		public String pictureFileName;
		public int nodeType, nodeSubType, groupStyle, mode;
		
		@Override
		protected void decode(byte[] data) {

			// Input that is too short is ignored, and the fields keep their earlier values (null
			// strings and zeros on a new object).
			if(data == null || data.length < TOTAL_SIZE) {
				return;
			}
			
			StringBuffer sb = new StringBuffer();
			int bytePos = 0, nameCount = 0;
			// The name ends at the first zero byte or after 32 bytes, whichever comes first.
			while(data[bytePos] != 0 && bytePos < NAME_SIZE) {
				sb.append(Macro.BYTE_TO_CHAR(data[bytePos++]));
			}
	
			pointName = sb.toString();
			sb.setLength(0);
			
			// The picture name always starts at byte 32, whatever the length of the name.
			bytePos = NAME_SIZE;
			while(data[bytePos] != 0 && nameCount < PICTURE_NAME_SIZE) {
				sb.append(Macro.BYTE_TO_CHAR(data[bytePos++]));
				nameCount++;
			}
			
			pictureFileName = sb.toString();
			
			// Bytes 40 to 43 are read as unsigned values from 0 to 255.
			nodeType = Macro.UNSIGNED_BYTE(data[NAME_SIZE+PICTURE_NAME_SIZE]);
			nodeSubType = Macro.UNSIGNED_BYTE(data[NAME_SIZE+PICTURE_NAME_SIZE+1]);
			groupStyle = Macro.UNSIGNED_BYTE(data[NAME_SIZE+PICTURE_NAME_SIZE+2]);
			mode = Macro.UNSIGNED_BYTE(data[NAME_SIZE+PICTURE_NAME_SIZE+3]);
			
		}
	}
}
