/*
 * Holds the fields of a single property-write request. The constructor creates empty placeholders
 * and setValues fills them. getParams lists them in a fixed order, and Service.getASDU encodes
 * each with its position as its context tag: object 0, property 1, array index 2, value 3,
 * priority 4.
 */
package com.zenvinor.common.bacnet.services;

import com.zenvinor.common.bacnet.BACnetProperty;
import com.zenvinor.common.bacnet.data.AnyPrimitive;
import com.zenvinor.common.bacnet.data.BACnetNumber;
import com.zenvinor.common.bacnet.data.BACnetSequence;
import com.zenvinor.common.bacnet.data.BACnetTag;
import com.zenvinor.common.bacnet.data.BACnetType;
import com.zenvinor.common.bacnet.data.ObjectID;

import java.util.ArrayList;

public class WriteProperty extends Service {


    protected ObjectID objectID;
    protected BACnetNumber propertyID;
    protected BACnetNumber propertyArrayIdx;
    protected AnyPrimitive value;
    protected BACnetNumber priority;

    /***
     * Sets the values for the write property service
     * @param object Device object
     * @param property Property Id
     * @param propertyArrayIndex Array index or null to ignore
     * @param prioritySpot Priority spot or null to ignore
     * @param propertyValue Property value
     */
    public void setValues(ObjectID object, BACnetProperty.BACnetPropertyEnum property, Integer propertyArrayIndex, Integer prioritySpot, BACnetType propertyValue) {
        objectID = object;
        propertyID.setValue(property.getValue());
        // The value is wrapped in a new AnyPrimitive on every call.
        value = new AnyPrimitive(propertyValue);
        // A null array index or priority leaves the current value, which is either the
        // constructor's empty number or one set by an earlier call.
        if(propertyArrayIndex != null) {
            propertyArrayIdx.setValue(propertyArrayIndex);
        }
        if(prioritySpot != null) {
            priority.setValue(prioritySpot);
        }
    }

    /**
     * The placeholders keep getParams free of nulls before setValues is called.
     */
    public WriteProperty() {
        objectID = new ObjectID();
        propertyID = new BACnetNumber(BACnetTag.TagType.ENUMERATED);
        priority = new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER);
        propertyArrayIdx = new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER);
        value = new AnyPrimitive();
    }

    @Override
    public ServiceChoice getService() {
        return ServiceChoice.WRITE_PROPERTY;
    }

    @Override
    public ArrayList<BACnetType> getParams() {
        ArrayList<BACnetType> sList = new ArrayList<>();
        // Order matters: reordering this list changes the context tags the values are encoded
        // with.
        sList.add(objectID);
        sList.add(propertyID);
        sList.add(propertyArrayIdx);
        sList.add(value);
        sList.add(priority);

        return sList;
    }

    @Override
    public BACnetSequence.Sequence getSequence() {
        return null;
    }
}
