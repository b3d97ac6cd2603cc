/*
 * Holds a list of elements that all share one BACnetType subclass, and fills that list by decoding
 * the elements one after another from a byte buffer. The element class is given to the
 * constructor, and each element is created from it by reflection. Decode looks at the first tag:
 * data that starts with an opening tag goes through the inherited Decode, and bare data goes
 * straight to decode.
 */
package com.zenvinor.common.bacnet.data;

import com.zenvinor.common.base.Exceptions;
import com.zenvinor.myControl.android.Logger;

import java.util.ArrayList;

public class BACnetArray<T extends BACnetType> extends BACnetType
{
    private final ArrayList<T> elements;
    private final Class<T> clazz;

    public BACnetArray (Class<T> clazz) {
        this.clazz = clazz;
        elements = new ArrayList<T>();
        type = BACnetTag.TagType.ARRAY;
    }
    //----------------------------------------------------------
    // GET/SET
    //----------------------------------------------------------
    public void Add(T e) { elements.add(e); }
    public ArrayList<T> GetArray() { return elements; }

    @Override
    public void Decode(byte[] data)
    {
        try {
            BACnetTag tag = new BACnetTag();
            tag.Decode(data,0);
            if (tag.isOpen())
                super.Decode(data);
            else
                decode(data);
        }
        catch (Exceptions.DecodeException e) {
            Logger.Error(e);
        }
    }

    /**
     * If we did not have opening/closing tags, jump directly to this function.
     * This will decode an object to fill the array.
     * NOTE: All elements must be the same Class.
     * NOTE: You MUST know the class before hand.
     */
    @Override
    public void decode(byte[] data) throws Exceptions.DecodeException
    {
        int offset=0;

        // Reads elements back to back from offset 0 until the buffer is used up; each element's
        // decode returns the offset where the next element starts.
        while (offset < data.length) {
            T object = newObject();
            offset = object.decode(data, offset);
            elements.add(object);
            // Every element should take at least one byte, so having more elements than bytes
            // means the offset stopped advancing; this throws instead of looping forever.
            if (elements.size() > data.length)
                throw new Exceptions.DecodeException(Logger.GetLocation(), Exceptions.DecodeException.Code.UNKNOWN);
        }
    }

    private T newObject() {
        try {
            // Needs an accessible no-argument constructor on the element class; if creation fails,
            // the error is logged and null is returned.
            return clazz.newInstance();
        }
        catch (InstantiationException e) {
            Logger.Error(e.getMessage());
        }
        catch (IllegalAccessException e) {
            Logger.Error(e.getMessage());
        }
        return null;
    }

    @Override
    protected ArrayList<String> encode(BACnetTag tag) {
        return null;
    }

    @Override
    protected int decode(byte[] data, int offset, BACnetTag tag) throws Exceptions.DecodeException {
        return offset;
    }
}
