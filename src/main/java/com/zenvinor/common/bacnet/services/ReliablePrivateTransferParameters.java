/*
 * Packs a reliable command into the parameters of a private transfer and reads the reply back as
 * character-string bytes.
 */
package com.zenvinor.common.bacnet.services;

import com.zenvinor.common.bacnet.data.BACnetNumber;
import com.zenvinor.common.bacnet.data.BACnetString;
import com.zenvinor.common.bacnet.data.BACnetTag;
import com.zenvinor.common.bacnet.data.BACnetType;
import com.zenvinor.common.base.Exceptions;
import com.zenvinor.common.rcp.ReliableCommands;
import com.zenvinor.myControl.android.Logger;

import java.util.ArrayList;

public class ReliablePrivateTransferParameters extends PrivateTransferServiceParameters {

    private final ReliableCommands.ReliableCommand command;

    public ReliablePrivateTransferParameters(ReliableCommands.ReliableCommand reliableCommand) {
        command = reliableCommand;
    }

    @Override
    public byte[] decode(byte[] serviceParams, int decodeStartPoint) {
        // A decode error is logged and thrown on as an IllegalArgumentException, which
        // BACnetRequest takes as a malformed reply, so the request fails.
        BACnetString string = new BACnetString(BACnetTag.TagType.CHARACTER_STRING);
        try {
            string.decode(serviceParams,decodeStartPoint);
        } catch (Exceptions.DecodeException de) {
           Logger.Error(de.getMessage());
           throw new IllegalArgumentException(de);
        }
        // The string's bytes are returned as they are; PrivateTransfer Base64-encodes them.
        return string.getData();
    }

    @Override
    public ArrayList<String> encode() {
        ArrayList<String> encoded = new ArrayList<>();
        // Command, source and main destination fill the top, middle and low bytes of one unsigned
        // value. For example, 1, 2 and 3 give (1<<16)|(2<<8)|3 = 0x010203. A field above 255 would
        // overlap its neighbour's bits.
        int bacnetData1 = (Integer.valueOf(command.getCmd()) << 16) | ((Integer.valueOf(command.getSrc()) << 8) | Integer.valueOf( command.getMainDest()));
        encoded.addAll(new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER, bacnetData1).encode(BACnetType.NO_CONTEXT));
        // Sub-destination, XH and XL are packed the same way into the second unsigned value.
        int bacnetData2 = (Integer.valueOf(command.getSubDest()) << 16) | ((Integer.valueOf(command.getXH()) << 8) | Integer.valueOf(command.getXL()));
        encoded.addAll(new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER, bacnetData2).encode(BACnetType.NO_CONTEXT));
        return encoded;
    }
}
