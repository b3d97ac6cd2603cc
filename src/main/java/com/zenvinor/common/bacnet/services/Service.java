package com.zenvinor.common.bacnet.services;

import android.util.Base64;

import com.zenvinor.common.bacnet.data.BACnetSequence;
import com.zenvinor.common.bacnet.data.BACnetType;

import java.util.ArrayList;

public abstract class Service {

    /**
     * toString returns the ordinal, so the order of declaration is the service number. The
     * REMOVED_ entries keep positions 13, 24 and 25 occupied, e.g. READ_PROPERTY_MULTIPLE gives
     * "14".
     */
    public enum ServiceChoice {
        ACK_ALARM, CONF_COV_NOTIFICATION, CONF_EVT_NOTIFICATION, GET_ALARM_SUMMARY, GET_ENROLLMENT_SUMMARY,
        SUBSCRIBE_COV, ATOMIC_READ_FILE, ATOMIC_WRITE_FILE, ADD_LIST_ELEMENT, REMOVE_LIST_ELEMENT, CREATE_OBJECT,
        DELETE_OBJECT, READ_PROPERTY, REMOVED_13, READ_PROPERTY_MULTIPLE, WRITE_PROPERTY, WRITE_PROPERTY_MULTIPLE,
        DEVICE_COM_CONTROL, CONF_PVT_TRANSFER, CONF_TEXT_MESSAGE, REINITIALIZE_DEVICE, VT_OPEN, VT_CLOSE,
        VT_DATA, REMOVED_24, REMOVED_25, READ_RANGE, LIFE_SAFETY_OP, SUBSCRIBE_COV_PROP, GET_EVT_INFORMATION;

        @Override
        public String toString() {
            return Integer.toString(ordinal());
        }
    }

    /**
     * Retrieve the service enum for this request
     * @return ServiceChoice enum
     */
    public abstract ServiceChoice getService();

    /***
     * Used for services that use a Sequence request body
     * @return Sequence of request body if one exists
     */
    public abstract BACnetSequence.Sequence getSequence();

    /***
     * Used for services that use regular types... (but can actually use sequence also)
     * @return List of parameters of the request
     */
    public abstract ArrayList<BACnetType> getParams();

    /***
     * Clears state gathered over segmented responses; does nothing by default.
     */
    public void reset() {
        // nothing
    }

    /**
     * getParams takes precedence. getSequence is used only when getParams returns null, and then
     * it must not return null.
     */
    public String getASDU() {
        ArrayList<String> asdu = new ArrayList<>();
        ArrayList<BACnetType> params = getParams();
        if(params != null) {
            for (int p = 0; p < params.size(); p++) {
                // Each parameter is encoded with its position in the list, so reordering the list
                // changes the encoding.
                asdu.addAll(params.get(p).encode(p));
            }
        } else {
            BACnetSequence.Sequence sequence = getSequence();
            asdu.addAll(sequence.encode(BACnetType.NO_CONTEXT));
        }

        byte [] dataBytes = new byte[asdu.size()];
        // Each entry is one byte in hex text, and only its low 8 bits are kept.
        for(int i = 0; i < dataBytes.length; i++) {
            dataBytes[i] = Integer.valueOf(asdu.get(i),16).byteValue();
        }
        return Base64.encodeToString(dataBytes,Base64.NO_WRAP | Base64.NO_CLOSE);
    }

    /**
     * Single-response services are complete at once. Services that collect segmented responses
     * override this.
     */
    public boolean isCompleted() {
        return true;
    }
}
