package com.zenvinor.common.bacnet.services;

import com.zenvinor.common.bacnet.BACnetProperty;
import com.zenvinor.common.bacnet.data.BACnetSequence;
import com.zenvinor.common.bacnet.data.BACnetType;
import com.zenvinor.common.bacnet.data.ObjectID;

import java.util.ArrayList;

/**
 * Groups the requested properties by object, so repeated Add calls for one object share one read
 * access specification.
 */
public class ReadPropertyMultiple extends Service {

    private final ArrayList<BACnetProperty.ObjectProperties> opList;

    /**
            * Read Property Multiple Request - Container
    */
    public ReadPropertyMultiple() {
        opList = new ArrayList<>();
    }

    @Override
    public ServiceChoice getService() {
        return ServiceChoice.READ_PROPERTY_MULTIPLE;
    }

    /***
     * add an object and property for a read or discover request
     * @param object Object to add
     * @param property Property to read from object
     * @param propertyArrayIdx Index to read from property array, can be null
     */
    public void Add(ObjectID object, BACnetProperty.BACnetPropertyEnum property, Integer propertyArrayIdx) {
        // An equal ObjectID reuses its existing entry. New objects keep the order in which they
        // were first added.
        BACnetProperty.ObjectProperties obp = findObject(object);
        if(obp == null) {
            obp = new BACnetProperty.ObjectProperties(object);
            opList.add(obp);
        }
        obp.AddProperty(new BACnetProperty.Property(property, propertyArrayIdx));
    }

    /***
     * Is this request anything?
     * @return True if at least one object was added
     */
    public boolean IsValid() {
        return opList.size() > 0;
    }

    /**
      Locate a specific object in the operation list
     */
    private BACnetProperty.ObjectProperties findObject(ObjectID object) {
        BACnetProperty.ObjectProperties objectProperties = null;
        // The loop does not stop at a match, so the last equal entry wins. Add never creates two
        // entries for one object, so at most one matches.
        for(BACnetProperty.ObjectProperties obp : opList) {
            if(object.equals(obp.object)) {
                objectProperties = obp;
            }
        }
        return objectProperties;
    }

    public int getOpListSize() {
        return opList.size();
    }

    @Override
    public BACnetSequence.Sequence getSequence() {
        // Produces one access specification per object, with its properties in the order they were
        // added. An empty list gives an empty sequence; IsValid tells callers whether anything was
        // added.
        BACnetSequence.SReadAccessSpecification rasSequence = new BACnetSequence.SReadAccessSpecification();

        for(BACnetProperty.ObjectProperties obp : opList) {
            BACnetSequence.SBACnetPropertyReference prop = new BACnetSequence.SBACnetPropertyReference();
            for(BACnetProperty.Property p : obp.properties) {
                prop.Add(p.property, p.propertyArrayIdx);
            }

            rasSequence.Add(obp.object, prop);

        }

        return rasSequence;
    }

    /**
     * Returning null makes Service.getASDU encode getSequence instead.
     */
    @Override
    public ArrayList<BACnetType> getParams() {
        return null;
    }
}
