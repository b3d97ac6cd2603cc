/*
 * Builds a private-transfer request and unpacks its reply, leaving the vendor-specific part to a
 * PrivateTransferServiceParameters. getASDU writes the vendor id as context 0 and the service
 * number as context 1. It then writes tag 0x2E, the encoded parameters, tag 0x60 and closing tag
 * 0x2F, and Base64-encodes the bytes. Decode needs getASDU to have run first, since vendor is
 * created only there.
 */
package com.zenvinor.common.bacnet.services;

import android.util.Base64;

import com.zenvinor.common.bacnet.data.BACnetNumber;
import com.zenvinor.common.bacnet.data.BACnetSequence;
import com.zenvinor.common.bacnet.data.BACnetTag;
import com.zenvinor.common.bacnet.data.BACnetType;

import java.util.ArrayList;

public class PrivateTransfer extends Service {

    private static final int vendorID = 0x23;
    private final int serviceNumber = 1;
    private static final int SERVICE_PARAMS_OPENING_TAG = 0x2E;
    private static final int SERVICE_PARAMS_CLOSING_TAG = 0x2F;
    private static final int SERVICE_PARAMS_DATA_TAG = 0x60;
    BACnetNumber vendor;
    BACnetNumber service;
    PrivateTransferServiceParameters serviceParameters;


    /**
     * Create a private transfer service with the given vendor service parameters
     */
    public PrivateTransfer(PrivateTransferServiceParameters params) {
        serviceParameters = params;
    }

    @Override
    public ServiceChoice getService() {
        return ServiceChoice.CONF_PVT_TRANSFER;
    }

    @Override
    public String getASDU() {
        vendor = new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER, vendorID);
        service = new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER, serviceNumber);

        ArrayList<String> data = vendor.encode(0);
        data.addAll(service.encode(1));
        data.add(Integer.toString(SERVICE_PARAMS_OPENING_TAG, 16));
        data.addAll(serviceParameters.encode());
        data.add(Integer.toString(SERVICE_PARAMS_DATA_TAG, 16));
        data.add(Integer.toString(SERVICE_PARAMS_CLOSING_TAG, 16));

        byte [] dataBytes = new byte[data.size()];
        for(int i = 0; i < dataBytes.length; i++) {
            dataBytes[i] = Integer.valueOf(data.get(i),16).byteValue();
        }
        return Base64.encodeToString(dataBytes,Base64.NO_WRAP | Base64.NO_CLOSE);

    }

    public String Decode(byte [] serviceParams) {
        int currentIndex = vendor.Decode(serviceParams, 0);
        // The added 1 steps over one byte after the service number before the next field is read.
        currentIndex = new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER,0).Decode(serviceParams, currentIndex) + 1; // service
        // The two following numbers are read only to advance the index; their values are not kept.
        currentIndex = new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER,0).Decode(serviceParams, currentIndex);
        currentIndex = new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER,0).Decode(serviceParams, currentIndex);
        // The parameter decoder returns raw bytes from currentIndex on, and these are passed back
        // Base64-encoded without line breaks.
        byte [] vendorServiceParams = serviceParameters.decode(serviceParams, currentIndex);
        return Base64.encodeToString(vendorServiceParams,Base64.NO_WRAP | Base64.NO_CLOSE);
    }

    @Override
    public ArrayList<BACnetType> getParams() {
        return null;
    }

    @Override
    public BACnetSequence.Sequence getSequence() {
        return null;
    }


}
