/*
 * Builds the request body of a file-read service and gathers the file data from its segmented
 * replies. getASDU encodes the object, then startPosition and count between access tags, and
 * Base64-encodes the bytes. Each reply is passed to Decode, which appends its data bytes as
 * two-digit hex strings to dataArray and moves startPosition on. Callers repeat the request and
 * decode while isCompleted is false, then read the gathered bytes with getEncodedData or getData.
 */
package com.zenvinor.common.bacnet.services;

import android.util.Base64;

import com.zenvinor.common.bacnet.data.BACnetNumber;
import com.zenvinor.common.bacnet.data.BACnetSequence;
import com.zenvinor.common.bacnet.data.BACnetString;
import com.zenvinor.common.bacnet.data.BACnetTag;
import com.zenvinor.common.bacnet.data.BACnetType;
import com.zenvinor.common.bacnet.data.ObjectID;
import com.zenvinor.common.base.Exceptions;
import com.zenvinor.common.base.Macro;
import com.zenvinor.myControl.android.Logger;

import java.util.ArrayList;

public class AtomicReadFile extends Service {

    public final static int SSC_GEL_FILE_LENGTH = 1200;
    public final static int SSC_GROUP_FILE_LENGTH = 471;
    protected Integer service = 6;
    protected Integer type = 0;
    protected Integer device;
    ArrayList<String> dataArray;
    private final ObjectID object;
    private final BACnetNumber startPosition;
    private final BACnetNumber count;
    private final static int RECORD_ACCESS_OPEN_TAG = 30, STREAM_ACCESS_OPEN_TAG = 14;
    private final static int RECORD_ACCESS_CLOSE_TAG = 31, STREAM_ACCESS_CLOSE_TAG = 15;
    private final static int DECODE_LAST_FILE_PACKET_TAG = 17, DECODE_MIDDLE_FILE_PACKET_TAG = 16;

    /**
     * Starts true and is cleared only when a reply marks a middle segment, so a new instance
     * counts as complete before any reply is decoded.
     */
    boolean endFile = true;


    /**
            * AtomicReadFile request container
     * @param deviceId Device ID
    */
    public AtomicReadFile(Integer deviceId, ObjectID objectID, BACnetNumber startIndex, BACnetNumber countIndex) {
        device = deviceId;
        object = objectID;
        startPosition = startIndex;
        count = countIndex;
        dataArray = new ArrayList<>();
    }

    @Override
    public Service.ServiceChoice getService() {
        return ServiceChoice.ATOMIC_READ_FILE;
    }

    @Override
    public String getASDU() {
        ArrayList<String> data = object.encode(BACnetType.NO_CONTEXT);
        // With type 0, as set above, the stream-access tags 14 and 15 are written;
        // Integer.toString(14, 16) gives "e", which is parsed back to byte 14 below.
        data.add(Integer.toString((type == 1 ? RECORD_ACCESS_OPEN_TAG : STREAM_ACCESS_OPEN_TAG),16));
        data.addAll(startPosition.encode(BACnetType.NO_CONTEXT));
        data.addAll(count.encode(BACnetType.NO_CONTEXT));
        data.add(Integer.toString((type == 1 ? RECORD_ACCESS_CLOSE_TAG : STREAM_ACCESS_CLOSE_TAG),16));

        // Each hex string becomes one byte; byteValue wraps values above 127, so "ff" yields -1,
        // which has the same bit pattern.
        byte [] dataBytes = new byte[data.size()];
        for(int i = 0; i < dataBytes.length; i++) {
            dataBytes[i] = Integer.valueOf(data.get(i),16).byteValue();
        }
        return Base64.encodeToString(dataBytes,Base64.NO_WRAP | Base64.NO_CLOSE);
    }

    @Override
    public ArrayList<BACnetType> getParams() {
        return null;
    }

    @Override
    public BACnetSequence.Sequence getSequence() {
        return null;
    }

    public void Decode(byte [] atomicReadFileResponse) {
        try {
            // The first reply byte tells whether more segments follow. Any other value throws, is
            // caught below and only logged, and leaves endFile true, so the read counts as
            // finished.
            switch (atomicReadFileResponse[0]) {
                case DECODE_LAST_FILE_PACKET_TAG: {
                    endFile = true;
                    break;
                }
                case DECODE_MIDDLE_FILE_PACKET_TAG: {
                    endFile = false;
                    break;
                }
                default: {
                    endFile = true; // unknown ending of data segment...
                    throw new Exceptions.DecodeException(Logger.GetLocation(), Exceptions.DecodeException.Code.UNKNOWN);
                }
            }
            if(atomicReadFileResponse[1] == STREAM_ACCESS_OPEN_TAG) {
                // startPosition.Decode reads the position field starting at byte 2 and returns the
                // index after it, which is where the data string starts.
                int currentIndex = startPosition.Decode(atomicReadFileResponse, 2);
                BACnetString dataString = new BACnetString(BACnetTag.TagType.CHARACTER_STRING);
                dataString.decode(atomicReadFileResponse, currentIndex);
                for(int c = 0; c < dataString.getData().length; c++) {
                    // Padding keeps every entry two digits long: byte 10 gives "a", which is
                    // stored as "0a".
                    String hexValue = Integer.toString(Macro.UNSIGNED_BYTE(dataString.getData()[c]),16);
                    if(hexValue.length() == 1) {
                        hexValue = "0" + hexValue;
                    }
                    dataArray.add(hexValue);
                }
                // A final segment sets the start back to 0. Otherwise the next request starts at
                // the number of bytes gathered so far, e.g. 960 after two 480-byte segments when
                // reading began at 0.
                if(endFile) {
                    startPosition.setValue(0);
                } else {
                    startPosition.setValue(dataArray.size());
                }
            } else if(atomicReadFileResponse[1] == RECORD_ACCESS_OPEN_TAG) {
                Logger.Warning("decoding AtomicReadFile record access is not implemented");
            }
        } catch (Exceptions.DecodeException de) {
            Logger.Error(de.Log());
        }
    }

    @Override
    public boolean isCompleted() {
        return endFile;
    }

    @Override
    public void reset() {
        // Only the gathered data is cleared; startPosition and endFile keep their values.
        dataArray.clear();
    }

    public String getEncodedData() {
        byte [] bytes = new byte[dataArray.size()];
        for(int i = 0; i < dataArray.size(); i++) {
            bytes[i] = Integer.valueOf(dataArray.get(i),16).byteValue();
        }
        return Base64.encodeToString(bytes,Base64.NO_WRAP | Base64.NO_CLOSE);
    }

    public ArrayList<String> getData() {
        return dataArray;
    }
}
