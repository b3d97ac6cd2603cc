package com.zenvinor.common.bacnet.data;

import com.zenvinor.common.base.Exceptions;

import java.util.ArrayList;

/**
 * Wraps one value so it is encoded between an opening and a closing context tag.
 */
public class AnyPrimitive extends BACnetType
{
    BACnetType object;

    public AnyPrimitive() {
        object = null;
    }

    public AnyPrimitive(BACnetType obj) {
        object = obj;
    }

    /**
     * Encode the object between an opening tag and a closing tag.
     * @param context tag number for opening and closing tags.
     * @return array list of strings, each containing an encoded byte as a Hex value.
     */
    public ArrayList<String>  encode (int context)
    {
        ArrayList<String> data = new ArrayList<String>();

        // With no wrapped value nothing is written, not even the opening and closing tags.
        if (object != null) {
            data.addAll(BACnetTag.Open(context).getTag());
            // -1 is the marker Sequence.encode also uses for no framing of its own, so the context
            // number appears only on the surrounding tag pair.
            data.addAll(object.encode(NO_CONTEXT));
            data.addAll(BACnetTag.Close(context).getTag());
        }

        return data;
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
