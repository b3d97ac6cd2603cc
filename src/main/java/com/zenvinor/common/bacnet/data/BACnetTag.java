/*
 * Encodes and decodes BACnet tag headers. The first byte packs the tag number in the high nibble,
 * a class bit (set for context tags, clear for application tags) and a length/value/type field in
 * the low three bits. Extension bytes follow for tag numbers of 15 or more and for lengths of 5 or
 * more. Decode reads a header and returns the index of its content, and encode builds the reverse.
 * GetLength turns the stored field into the number of content bytes to skip. GetClosingIndex uses
 * Decode and GetLength to walk past nested content to the close tag matching an open tag.
 */
package com.zenvinor.common.bacnet.data;

import com.zenvinor.common.base.Exceptions.DecodeException;
import com.zenvinor.common.base.Exceptions.DecodeException.Code;
import com.zenvinor.common.base.Macro;
import com.zenvinor.myControl.android.Logger;

import java.util.ArrayList;

public class BACnetTag {
    /**
     * Each constant's ordinal is its application tag number. The application constructor stores
     * ordinal() and getType indexes values() by the decoded number, so reordering constants
     * changes what goes on the wire.
     */
    public enum TagType {
        NULL,
        BOOLEAN,
        UNSIGNED_INTEGER,
        SIGNED_INTEGER, REAL, DOUBLE,
            OCTET_STRING, CHARACTER_STRING,
            BIT_STRING, ENUMERATED,
            DATE, TIME,
            BACNET_OBJECT_IDENTIFIER,
            RESERVED_1, RESERVED_2, RESERVED_3,
            ARRAY, CONSTRUCTED, INVALID
    }

    public enum TagOC {OPEN, CLOSE};

    private final int TAGNUM_MASK = 0xf0; // binary 1111 0000
    private final int CLASS_MASK = 0x8; // binary 1000
    private final int TAGLVT_MASK = 0x7; // binary 0111
    private final int TAG_MAIN = 0;
    /**
     * Seven bytes is the most encode writes: one header byte, one tag-number byte, and a length
     * marker plus four length bytes.
     */
    private final int MAX_TAG_SIZE = 7; // because it's binary 1000 0111 -> extended to binary 1111 1111 -> 7 bytes
    private static final int TAG_OPEN = 0x6;  // binary 0110
    private static final int TAG_CLOSE = 0x7; // binary 0111
    private final int EX_THREASHOLD_TAGNUM = 15; // (2^4 - 1) to find out if extended TAGNUM
    private final int EX_THREASHOLD_TAGLEN1 = TAGLVT_MASK - 2; // 5 marks an extended LVT
    private final int EX_THREASHOLD_TAGLEN2 = 254; // indicates 2 Byte
    /**
     * Extended lengths below 254 take one byte. Otherwise a marker of 254 is followed by two
     * length bytes, or a marker of 255 by four.
     */
    private final int EX_THREASHOLD_TAGLEN3 = 65536; // > 2 Byte
    private final int EX_INDICATE_LEN2 = 254;
    private final int EX_INDICATE_LEN4 = 255;

    private int tagNumber;
    private int tagLVT;
    /**
     * bClass true means a context tag.
     */
    private boolean bClass;
    /**
     * Set by the open/close constructor and by Decode when the low bits are 6 or 7; nothing clears
     * it, so a reused instance keeps it.
     */
    private boolean bOpenClose;

    public BACnetTag()
    {

    }

    public BACnetTag(Integer iTagNumber, TagOC oc)
    {
        tagNumber = iTagNumber;
        bClass = true;
        bOpenClose = true;

        if (oc.equals(TagOC.OPEN))
            tagLVT = TAG_OPEN;
        else
            tagLVT = TAG_CLOSE;
    }

    /**
     * Builds a context tag whose tagLVT is a byte count; encode extends the header as that count
     * requires.
     */
    public BACnetTag(Integer iTagNumber, Integer iTagLVT)
    {
        this();
        tagNumber = iTagNumber;
        tagLVT = iTagLVT;
        bClass = true;
    }

    public BACnetTag(TagType t, Integer iTagLVT)
    {
        this();
        tagNumber = t.ordinal();
        tagLVT = iTagLVT;
        bClass = false;
    }

    public static BACnetTag Context(Integer tagnum, Integer len) {
        return new BACnetTag(tagnum, len);
    }

    public static BACnetTag Application(TagType type, Integer len) {
        return new BACnetTag(type, len);
    }

    public static BACnetTag Open(Integer tagnum) {
        return new BACnetTag(tagnum, TagOC.OPEN);
    }

    public static BACnetTag Close(Integer tagnum) {
        return new BACnetTag(tagnum, TagOC.CLOSE);
    }

    protected byte[] encode()
    {
        byte[] ab = new byte[MAX_TAG_SIZE];
        int index = 0;

        // Tag number 3 becomes 0x30 in the first byte, while tag number 20 becomes 0xF0 followed
        // by a byte 0x14.
        if (tagNumber < EX_THREASHOLD_TAGNUM)
        {
            ab[index] |= ((byte)(tagNumber << 4) & TAGNUM_MASK);
            index = 1;
        }
        else
        {
            ab[index] |= TAGNUM_MASK;
            ab[index + 1] = (byte)(tagNumber & 0xff);
            index = 2;
        }

        // Open/close codes always fit the low bits and skip extension. For example, context tag 3
        // with length 300 encodes as 0x3D, 0xFE, 0x01, 0x2C.
        if (tagLVT < EX_THREASHOLD_TAGLEN1 || bOpenClose)
        {
            ab[0] |= ((byte)(tagLVT & TAGLVT_MASK));
        }
        else
        {
            ab[0] |= EX_THREASHOLD_TAGLEN1;

            if (tagLVT < EX_THREASHOLD_TAGLEN2) // Indicate (1 Byte)
            {
                ab[index] = (byte)(tagLVT & 0xff);
                index += 1;
            }
            else if (tagLVT < EX_THREASHOLD_TAGLEN3) // <= 65535, Indicate (2 Byte)
            {
                ab[index] = (byte) EX_INDICATE_LEN2;
                ab[index + 1] = (byte)((tagLVT & 0xff00) >> 8);
                ab[index + 2] = (byte)(tagLVT & 0xff);
                index += 3;
            }
            else // Indicate (1 + 4 Byte)
            {
                ab[index] = (byte) EX_INDICATE_LEN4;
                ab[index + 1] = (byte)((tagLVT & 0xff000000) >> 24);
                ab[index + 2] = (byte)((tagLVT & 0xff0000) >> 16);
                ab[index + 3] = (byte)((tagLVT & 0xff00) >> 8);
                ab[index + 4] = (byte)(tagLVT & 0xff);
                index += 5;
            }
        }

        // The class bit is set last, so the OR steps above cannot disturb it.
        if (bClass)
            ab[0] |= CLASS_MASK;
        else
            ab[0] &= (byte)~CLASS_MASK;

        // Trims the fixed buffer to the index bytes actually written.
        byte[] ret = new byte[index];
        for (int i = 0; i < index; i++) {
            ret[i] = ab[i];
        }

        return ret;
    }

	/**
	 * Starts just past an open tag and decodes each tag, skipping its content. A nested open tag
	 * is skipped whole by recursion, and ++i then steps past that nested close byte. The return
	 * value is one less than the index after the matching close tag; for a one-byte close tag that
	 * is the close tag's own position. For example, bytes 0x3E 0x21 0x05 0x3F with start 1 return
	 * 3. A close tag with a different number throws TAG_OC_MISMATCH, and a buffer that ends first
	 * returns its length.
	 */
	public static int GetClosingIndex(byte[] in, int start, BACnetTag openTag) throws DecodeException {
		int i = start;		
		while (i < in.length) {
			BACnetTag tag = new BACnetTag();
			i = tag.Decode(in, i);
			if (tag.isClass()) {
				if (tag.isOpen()) {  // found nested open skip closing
					i = GetClosingIndex(in, i, tag);
					++i;
					continue;
				} else if (tag.isClose()) {
					if (tag.getTagNumber() != openTag.getTagNumber()) {
						throw new DecodeException(Logger.GetLocation(), Code.TAG_OC_MISMATCH);
					} else {
						return i - 1;  // return ending location. has the file pointer at the next TAG already so we decrement and return
					}
				}
			}

			int len = tag.GetLength();
			if (len < 0 || len > in.length - i) {
				throw new DecodeException(Logger.GetLocation(), Code.UNEXPECTED_SIZE);
			}
			i += len;
		}
		
		return i;
	}
	
    /**
     * True for the primitive application types and ARRAY; false for null, the reserved types,
     * CONSTRUCTED and INVALID.
     */
    public static boolean IsBaseType(TagType tt)
    {
        boolean bRet = false;
        if (tt != null)
        {
            switch(tt)
            {
                case NULL:
                case BOOLEAN:
                case UNSIGNED_INTEGER:
                case SIGNED_INTEGER:
                case REAL:
                case DOUBLE:
                case OCTET_STRING:
                case CHARACTER_STRING:
                case BIT_STRING:
                case ENUMERATED:
                case DATE:
                case TIME:
                case BACNET_OBJECT_IDENTIFIER:
                case ARRAY:
                    bRet = true;
                    break;
                default:
                    break;
            }
        }
        return bRet;
    }


    /**
     * Returns the index of the first content byte. For example, bytes 0x75 0xFE 0x01 0x2C decode
     * to application tag 7 with length 300 and return start + 4.
     */
    public int Decode(byte[] value, int start)
    {
        int index = start;
        byte bb = value[index++];
        tagNumber = (bb & TAGNUM_MASK) >> 4;

        if (tagNumber == EX_THREASHOLD_TAGNUM)
        {
            tagNumber = Macro.UNSIGNED_BYTE(value[index++]);
        }

        tagLVT = bb & TAGLVT_MASK;

        if (tagLVT == EX_THREASHOLD_TAGLEN1)
        {
            tagLVT = Macro.UNSIGNED_BYTE(value[index++]); // Extended LVT

            if (tagLVT == EX_INDICATE_LEN2)
            {
                tagLVT = 0;
                tagLVT |= (Macro.UNSIGNED_BYTE(value[index++]) << 8);
                tagLVT |= Macro.UNSIGNED_BYTE(value[index++]);
            }
            else if (tagLVT == EX_INDICATE_LEN4)
            {
                // A four-byte length with its top bit set comes out negative, which the size
                // checks in GetClosingIndex and the value decoders reject.
                tagLVT = 0;
                tagLVT |= (Macro.UNSIGNED_BYTE(value[index++]) << 24);
                tagLVT |= (Macro.UNSIGNED_BYTE(value[index++]) << 16);
                tagLVT |= (Macro.UNSIGNED_BYTE(value[index++]) << 8);
                tagLVT |= Macro.UNSIGNED_BYTE(value[index++]);
            }

        }
        else
        {
            // Low bits of 6 or 7 mark open/close. The flag is set for application tags too, but
            // GetLength and GetClosingIndex act on it only for context tags.
            if (tagLVT == TAG_OPEN || tagLVT == TAG_CLOSE)
            {
                bOpenClose = true;
            }
        }

        if ((bb & CLASS_MASK) != 0)
            bClass = true;
        else
            bClass = false;

        return index;
    }

    public byte[] Encode()
    {
        return encode();
    }

    /**
     * Each encoded header byte becomes a lowercase hex string without padding, so 0x0C gives "c".
     */
    public ArrayList<String> getTag()
    {
        ArrayList<String> ret = new ArrayList<String>();
        byte[] ps = encode();

        for (byte pc : ps)
        {
            ret.add(Integer.toString(pc, 16));
        }

        return ret;
    }

    /**
     * Overwrites the raw field, so on an open/close tag this replaces the open or close code.
     */
    public void setLength(int len) {
        tagLVT = len;
    }

    public int getLVT() {
        return tagLVT;
    }

    /**
     * Gives 0 for context open/close tags and for application BOOLEAN, whose value sits in the low
     * bits. Otherwise it gives the stored length.
     */
    public int GetLength() {
        int l = tagLVT;

        if (bClass && (bOpenClose)) {
            l = 0;
        } else if (!bClass && (tagNumber < TagType.values().length)) {
            if (getType().equals(BACnetTag.TagType.BOOLEAN)) {
                l = 0;
            }
        }

        return l;
    }

    /**
     * Context tags, and numbers at or past INVALID's ordinal, give INVALID; reserved numbers map
     * to the RESERVED constants.
     */
    public TagType getType() {
        TagType tt = TagType.INVALID;

        if (!bClass && (tagNumber < TagType.INVALID.ordinal())) {
            tt = TagType.values()[tagNumber];
        }

        return tt;
    }

    public int getTagNumber() {
        return tagNumber;
    }

    public boolean isClass() {
        return bClass;
    }

    public boolean isOpen() {
        return (bOpenClose && (tagLVT == TAG_OPEN));
    }

    public boolean isClose() {
        return (bOpenClose && (tagLVT == TAG_CLOSE));
    }
}
