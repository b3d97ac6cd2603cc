package com.zenvinor.common.bacnet.services;

import com.zenvinor.common.bacnet.BACnetProperty;
import com.zenvinor.common.bacnet.data.BACnetSequence;
import com.zenvinor.common.bacnet.data.BACnetType;
import com.zenvinor.common.bacnet.data.ObjectID;

import java.util.ArrayList;

/**
 * Groups property writes by object, so each object appears once in the write access specification.
 */
public class WritePropertyMultiple extends Service {

    ArrayList<BACnetProperty.ObjectProperties> opList;

    /***
     * Default constructor - Used when building request
     */
    public WritePropertyMultiple() {
        opList = new ArrayList<>();
    }

    /***
     * Add an object and property value to list
     * @param object Object to add
     * @param property Property of object
     * @param propertyArrayIdx Index into property array to write, or null for none
     * @param propertyPriority Priority index of property to write with, or null for none
     * @param propertyValue Property value
     */
    public void Add(ObjectID object, BACnetProperty.BACnetPropertyEnum property, Integer propertyArrayIdx, Integer propertyPriority, BACnetType propertyValue) {
        // An equal ObjectID reuses its entry. Each call appends another value, and nothing here
        // filters duplicate properties.
        BACnetProperty.ObjectProperties obp = findObject(object);
        if(obp == null) {
            obp = new BACnetProperty.ObjectProperties(object);
            opList.add(obp);
        }
        obp.AddProperty(new BACnetProperty.Property(property,propertyArrayIdx,propertyPriority,propertyValue));
    }

    /***
     * Locate a specific object in the operation list
     * @param object Object to find
     * @return ObjectProperties if exists, null otherwise
     */
    private BACnetProperty.ObjectProperties findObject(ObjectID object) {
        BACnetProperty.ObjectProperties objectProperties = null;
        // The loop does not stop at a match, so the last equal entry wins. Add keeps at most one
        // entry per object.
        for(BACnetProperty.ObjectProperties obp : opList) {
            if(object.equals(obp.object)) {
                objectProperties = obp;
            }
        }
        return objectProperties;
    }

    @Override
    public ServiceChoice getService() {
        return ServiceChoice.WRITE_PROPERTY_MULTIPLE;
    }

    @Override
    public BACnetSequence.Sequence getSequence() {
        // Produces one entry per object, in the order first added, with the values in Add order.
        // An empty list gives an empty specification.
        BACnetSequence.SWriteAccessSpecification specification = new BACnetSequence.SWriteAccessSpecification();
        for(BACnetProperty.ObjectProperties obp : opList) {
            BACnetSequence.SBACnetPropertyValue values = new BACnetSequence.SBACnetPropertyValue();
            for (BACnetProperty.Property prop : obp.properties) {
                values.Add(prop.property, prop.propertyArrayIdx, prop.propertyPriority, prop.propertyValue);
            }
            specification.Add(obp.object, values);
        }

        return specification;
    }

    @Override
    public ArrayList<BACnetType> getParams() {
        // Returning null makes Service.getASDU encode getSequence instead.
        return null;
    }
}
