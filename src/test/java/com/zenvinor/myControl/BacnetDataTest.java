/*
 * Decodes and encodes BACnet data values directly, with no app or device involved. It covers a
 * signed integer, the proprietary group-member rendering info, character strings in two character
 * sets, and object ids. Each test builds its input with the bytes helper and then checks either
 * the decoded fields or the encoded strings.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;

import com.zenvinor.common.bacnet.BACnetObjectType;
import com.zenvinor.common.bacnet.data.BACnetNumber;
import com.zenvinor.common.bacnet.data.BACnetProprietary;
import com.zenvinor.common.bacnet.data.BACnetString;
import com.zenvinor.common.bacnet.data.BACnetTag;
import com.zenvinor.common.bacnet.data.BACnetType;
import com.zenvinor.common.bacnet.data.ObjectID;

import org.junit.Test;

import java.util.Arrays;

/** BACnet data (common/bacnet/data) read and written as a device does, called directly. */
public class BacnetDataTest {

    /**
     * Lets the tests write byte values above 0x7F as plain ints. The cast keeps only the low eight
     * bits, so 0xFF becomes the byte -1.
     */
    private static byte[] bytes(int... b) {
        byte[] x = new byte[b.length];
        for (int i = 0; i < b.length; i++)
            x[i] = (byte) b[i];
        return x;
    }

    /** A signed integer is two's complement in as few bytes as keep its sign. */
    @Test
    public void signedIntegerKeepsItsSign() {
        BACnetNumber n = new BACnetNumber();
        // Decoding starts at offset 0. The expected -2 shows that the value bytes are read as
        // two's complement, not as unsigned.
        n.Decode(bytes(0x32, 0xFF, 0xFE), 0);
        assertEquals(-2, n.getValue());
        // 200 is above 127, so a single byte c8 would read back as negative. The encoder therefore
        // adds a leading zero byte, and the result is the tag "32" followed by "0" and "c8" as
        // lowercase hex strings.
        assertEquals(Arrays.asList("32", "0", "c8"),
                new BACnetNumber(BACnetTag.TagType.SIGNED_INTEGER, 200).encode(BACnetType.NO_CONTEXT));
    }

    /** Rendering info: REAL limits and dimensions are floats, display-name-units a bit string. */
    @Test
    public void renderingInfoReadsRealsAndBitString() {
        BACnetProprietary.GroupMembersRenderingInfo info = new BACnetProprietary.GroupMembersRenderingInfo();
        info.Decode(bytes(
                0x0E, 0x0C, 0x3F, 0xC0, 0, 0, 0x1C, 0x40, 0x10, 0, 0,     // [0] dimensions: 1.5, 2.25,
                0x2C, 0x41, 0x28, 0, 0, 0x3C, 0x40, 0x80, 0, 0, 0x0F,     //     10.5, 4
                0x2E, 0x5C, 0x3F, 0xC0, 0, 0, 0x7C, 0xBF, 0, 0, 0,        // [2] point: high 1.5, low -0.5,
                0xDA, 0x06, 0xC0, 0x2F));                                 //     [13] bits 11
        // Only the first element of the decoded array is checked. The zero deltas below demand
        // that each float field comes out exactly.
        BACnetProprietary.GroupMemberRenderingInfo member = info.GetArray().get(0).ConstructObject();
        assertEquals(1.5, member.point.onHighLimit, 0);
        assertEquals(-0.5, member.point.offLowLimit, 0);
        // displayNameUnits comes from the bit string as an int, not a float, so it is compared
        // with no delta.
        assertEquals(3, member.point.displayNameUnits);
        assertEquals(1.5, member.dimensions.topLeftX, 0);
        assertEquals(2.25, member.dimensions.topLeftY, 0);
        assertEquals(10.5, member.dimensions.width, 0);
        assertEquals(4, member.dimensions.height, 0);
    }

    /** A character string is read in its character set: UTF-8 (0) and UCS-2 (4). */
    @Test
    public void characterStringReadsItsCharacterSet() throws Exception {
        BACnetString utf8 = new BACnetString();
        utf8.decode(bytes(0x74, 0, 0xC2, 0xB0, 0x43), 0);
        assertEquals("\u00B0C", utf8.getString());
        BACnetString ucs2 = new BACnetString();
        ucs2.decode(bytes(0x75, 5, 4, 0x20, 0xAC, 0, 0x31), 0);
        assertEquals("\u20AC1", ucs2.getString());
    }

    /** An object id made from a mnemonic encodes as the same application tag as one from its parts. */
    @Test
    public void objectIdFromMnemonicEncodes() {
        // Both ids are encoded without a context tag. Equal lists therefore show that the mnemonic
        // yields the same type and instance as the explicit AV and 3.
        assertEquals(new ObjectID(BACnetObjectType.AV, 3).encode(BACnetType.NO_CONTEXT),
                new ObjectID("1001AV3").encode(BACnetType.NO_CONTEXT));
    }
}
