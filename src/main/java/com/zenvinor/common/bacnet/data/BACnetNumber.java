package com.zenvinor.common.bacnet.data;

import com.zenvinor.common.base.Exceptions;
import com.zenvinor.common.base.Macro;
import com.zenvinor.myControl.android.Logger;

import java.util.ArrayList;

/**
 *      ASN.1       Description
 *      ~~~~~       ~~~~~~~~~~~
 *      NULL        Null.       A data value coded by the presence or absence of a primitive tag.
 *      Boolean     Boolean.    A data value coded by a single octet in which the value 00 hex represents
 *                              the logical value FALSE and any other value represents the logical TRUE value.
 *      Unsigned    Unsigned.   A data value coded by an non-negative integral number according
 *                              to the standard base 2 binary system.
 *      Integer     Signed.     A data value coded by zero, a positive integral number, or
 *                              a negative number according to the standard one’s complement notation or two’s complement notation.
 *      Real        Floating (32).  A 32-bit data value in the standard ANSI/IEEEStd 754
 *                                      (B= 2, p= 24, emin= –126, and emax= +127)
 *      Double      Floating (64).  A 64-bit data value in the standard ANSI/IEEEStd 754
 *                                      (B= 2, p= 53, emin= –1,022, and emax= +1,023)
 *      Octet String    Octet string.   An ordered sequence of zero or more octets.
 *      Character String Character string.  An ordered collection of zero or more characters.
 *      Bit String      Bit string.     An ordered collection of zero or more bits, each with the value 0 or 1.
 *      Enumerated      Enumerated.     A data value coded by non-negative integral number assigned
 *                                      to each item in an ordered list of alternatives.
 *      Date            Date.           A data value coded by a set of four integral numbers
 *                                      representing the year, the month, the day of month, and the day of week.
 *      Time            Time.           A data value coded by a set of four integral numbers
 *                                      representing the hour of day, the minute of hour, the second of minute, and the hundredth of second
 *      BACnetObjectIdentifier     BACnet Object identifier.
 */
//NOTE: NULL type is empty.
public class BACnetNumber extends BACnetType
{
    /**
     * Null until set or decoded; getValue unboxes it, so it must be called only after a value
     * exists.
     */
    private Integer value;

    private final int APPTAG_SIZE_BOOLEAN = 1;    // single bit false=0, true=1
    private final int APPTAG_MINSIZE_INTEGER=1;
    private final int APPTAG_SIZE_REAL = 4;       // bit=sign, 8=exponent 23=mantissa

    public BACnetNumber() {
        super ();
        value = null;
    }

    /**
     * Any type outside the numeric ones listed falls back to NULL.
     */
    public BACnetNumber(BACnetTag.TagType iType) {
        this ();
        switch (iType) {
            case NULL:
            case BOOLEAN:
            case UNSIGNED_INTEGER:
            case SIGNED_INTEGER:
            case REAL:
            case DOUBLE:
            case ENUMERATED:
                type = iType;
                break;
            default:
                type = BACnetTag.TagType.NULL;
        }
    }

    public BACnetNumber (BACnetTag.TagType iType, int iValue) {
        this (iType);
        value = iValue;
    }

    //------------------------------------------------------------------------------------
    // Getter/Setter
    //------------------------------------------------------------------------------------
    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }
    public BACnetTag.TagType getType() { return type;}

    /**
     * Decode errors are printed and swallowed; in that case the returned offset points just past
     * the tag.
     */
    public int Decode(byte[] data, int offset) {

        BACnetTag tag = new BACnetTag();
        offset = tag.Decode(data, offset);

        try {
            offset = decode(data, offset, tag);
        }
        catch (Exceptions.DecodeException e) {
            e.printStackTrace();
        }

        return offset;
    }

    /**
     * Array list of string of output data (hex).
     * No offset owing to this being strictly one element.
     * @param tag tag associated with encoding method.
     * @return array list of strings, each containing an encoded byte as a Hex value.
     */
    @Override
    protected ArrayList<String> encode(BACnetTag tag)
    {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> temp = new ArrayList<String>();

        // at this point, we are to use the provided tag
        switch (type) {
            case NULL:
                // Absence of data is a null. The tag is all we need.
                data.addAll(tag.getTag());
                break;

            case BOOLEAN:
                // A context-tagged boolean always carries one data byte; an application-tagged one
                // holds the value in its length field (0 false, 1 true).
                if (tag.isClass()){
                    // If flagged as Class, 1 byte holding the value.
                    tag.setLength(APPTAG_SIZE_BOOLEAN);
                    data.addAll(tag.getTag());
                    data.addAll(getRawValue(APPTAG_SIZE_BOOLEAN));
                }
                else {
                    // Application tag, false=no value and true=tag len is 1.
                    if (value != 0)
                        tag.setLength(APPTAG_SIZE_BOOLEAN);
                    data.addAll(tag.getTag());
                }
                break;

            case UNSIGNED_INTEGER:
            case SIGNED_INTEGER:    // 2's complement, dropping unneeded bytes.
            case ENUMERATED:
                // Minimum size 1 keeps a zero value at one byte; for example 0x1234 gives
                // "12","34" with tag length 2.
                temp.addAll(getRawValue(APPTAG_MINSIZE_INTEGER));
                // A positive signed value whose first byte has the top bit set needs a leading
                // zero byte, or it reads back as negative: 200 gives "0","c8".
                if (type == BACnetTag.TagType.SIGNED_INTEGER && value != null && value >= 0
                        && Integer.parseInt(temp.get(0), 16) > 0x7F)
                    temp.add(0, "0");
                // A null value produces no bytes, so nothing is written, not even the tag; this is
                // how unset optional fields drop out of a sequence.
                if (temp.size() > 0) {
                    tag.setLength(temp.size());
                    data.addAll(tag.getTag());
                    data.addAll(temp);
                }
                break;

            case REAL:
                // REAL always writes all four bytes of the stored int bits.
                temp.addAll(getRawValue(APPTAG_SIZE_REAL));
                if (temp.size() > 0) {
                    tag.setLength(temp.size());
                    data.addAll(tag.getTag());
                    data.addAll(temp);
                }
                break;
        }

        return data;
    }

    /**
     * Discard as many (empty) MSB bytes as possible unless we are already at the min size.
     * @param minSize minimum number of bytes to return.
     * @return array list of strings containing hex values.
     */
    private ArrayList<String> getRawValue(int minSize)
    {
        ArrayList<String> data = new ArrayList<String>();

        // Converts the byte count into the lowest byte index that must still be written: 1 becomes
        // 0, 4 becomes 3.
        minSize = Math.max(0,minSize-1);
        if (value != null)
        {
            int i;
            // Scans from the most significant byte down to the first non-zero one, never below
            // minSize.
            for (i = 3; i >= minSize; --i) {
                if ((value & (0xFF << (i*8))) != 0)
                    break;
            }
            // If every byte was zero the loop ends below minSize, so this clamps back; value
            // 0x00012345 with minSize 1 gives "1","23","45".
            i = Math.max(minSize,i);
            while (i >= 0) {
                int flag = (0xFF << (i*8));
                // Hex strings are not zero-padded, so byte 0x05 is written as "5".
                data.add(Integer.toString((value & flag) >>> (i*8),16));
                i--;
            }
        }

        return data;
    }

    @Override
    protected int decode(byte[] data, int offset, BACnetTag tag) throws Exceptions.DecodeException
    {
        int length;

        // determine type to use
        if (!tag.isClass())
            type = tag.getType();
        else if (type == null) {
            // A context tag carries no data type; without a preset type this ends in the
            // TAG_TYPE_MISMATCH thrown below.
            Logger.Error("Must specify expected TagType - Use new BACnetNumber(TagType) instead.");
            type = BACnetTag.TagType.INVALID;
        }

        // extract data.
        switch (type) {
            case NULL:
            case BOOLEAN:
                if (tag.isClass() && type == BACnetTag.TagType.BOOLEAN) {
                    // A context-tagged boolean reads one data byte; the byte cast sign-extends,
                    // but any non-zero value still means true. A null has no data byte.
                    value = (int)data[offset];
                    offset ++;
                }
                else
                    value = tag.getLVT();
                break;

            case UNSIGNED_INTEGER:
            case SIGNED_INTEGER:
            case REAL:
            case ENUMERATED:
                // most significant byte first
                length = tag.GetLength();
                value = 0;
                // Big-endian: bytes 01 02 with length 2 give 0x0102. For REAL the IEEE bits are
                // kept in the int as they are. A signed integer shorter than four bytes is
                // sign-extended, so FF FE gives -2.
                for (int i = length-1; i >= 0; --i) {
                    value |= (Macro.UNSIGNED_BYTE(data[offset]) << (i*8));
                    offset++;
                }
                if (type == BACnetTag.TagType.SIGNED_INTEGER && length > 0 && length < 4)
                    value = (value << (32 - length*8)) >> (32 - length*8);
                break;

            case DOUBLE:
                // TODO: basically an integer/etc with conversion code...
                break;

            default:
                // Any other type is flagged INVALID and rejected by the check below.
                type = BACnetTag.TagType.INVALID;
        }

        if (type.equals(BACnetTag.TagType.INVALID)) {
            throw new Exceptions.DecodeException(Logger.GetLocation(), Exceptions.DecodeException.Code.TAG_TYPE_MISMATCH);
        }
        return offset;
    }

}
