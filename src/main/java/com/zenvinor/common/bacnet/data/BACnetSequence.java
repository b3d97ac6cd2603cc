/*
 * Models BACnet constructed data as ordered lists of context-tagged members, with typed sequences
 * built on that list. A SequencedType pairs a tag number with a BACnetType, and encoding lets each
 * member write itself under its tag, optionally inside an opening and closing tag. Decoding calls
 * setObjects first, then offers the buffer to each member in list order; a member whose tag is
 * missing becomes null and passes the offset on. Result sequences read members back by Context
 * enum, whose ordinal is the tag number, while request sequences are filled through Add before
 * encoding.
 */
package com.zenvinor.common.bacnet.data;

import com.zenvinor.common.bacnet.BACnetErrors;
import com.zenvinor.common.bacnet.BACnetProperty;
import com.zenvinor.common.base.Exceptions;
import com.zenvinor.myControl.android.Logger;

import java.util.ArrayList;

public class BACnetSequence {
    //**************************************************************************
    //         SReliableCustomUnit
    //**************************************************************************
    public static class SReliableCustomUnit extends Sequence {
        /**
         * Ordinals 0 to 2 match the literal tag numbers used in setObjects, so Find(Context.X)
         * reaches the member added with that tag.
         */
        protected enum Context {
            ANALOG,
            BINARY,
            MULTISTATE,
        }

        /**
         * A non-static inner class, so each instance needs an enclosing SReliableCustomUnit; the
         * array sizes cap how many binary (2) and multistate (8) strings are kept.
         */
        public class Element {
            public String analog;
            public String [] binary = new String[2];
            public String [] multistate = new String[8];
            Element() { }
        }

        /**
         * Reads the members that decode created through setObjects, so it is meant to run after
         * decode. Absent members leave their fields null, and entries past the caps are dropped: a
         * 10-entry multistate array keeps entries 0 to 7.
         */
        public Element GetElement()
        {
            Element retVal = new Element();
            BACnetString analog =  (BACnetString)Find(Context.ANALOG).object;
            if (analog != null)
                retVal.analog = analog.getString();

            int i, size;
            BACnetArray<BACnetString> binary = (BACnetArray<BACnetString>) Find(Context.BINARY).object;
            if (binary != null)
            {
                ArrayList<BACnetString> enums = binary.GetArray();
                size = enums.size();
                for (i=0; i < 2 && i < size; i++) {
                    BACnetString element = enums.get(i);
                    if (element != null)
                        retVal.binary[i] = element.getString();
                }
            }

            BACnetArray<BACnetString> multistate =  (BACnetArray<BACnetString>) Find(Context.MULTISTATE).object;
            if (multistate != null) {
                ArrayList<BACnetString> enums = multistate.GetArray();
                size = enums.size();
                for (i = 0; i < 8 && i < size; i++) {
                    BACnetString element = enums.get(i);
                    if (element != null)
                        retVal.multistate[i] = element.getString();
                }
            }

            return retVal;
        }

        @Override
        protected void setObjects() {
            // Clearing first means a second decode starts from new empty members instead of adding
            // to the old ones.
            objects.clear();
            objects.add(new SequencedType(0,new BACnetString()));
            // Both string lists decode through BACnetArray, which needs the element class to
            // create each entry.
            objects.add(new SequencedType(1,new BACnetArray<BACnetString>(BACnetString.class)));
            objects.add(new SequencedType(2,new BACnetArray<BACnetString>(BACnetString.class)));
        }
    }

    //**************************************************************************
    //         SWriteAccessSpecification
    //**************************************************************************
    public static class SWriteAccessSpecification extends Sequence {
        protected enum Context {
            OBJECT,
            PROPERTY_LIST,
        }

        /**
         * Each call appends another pair under tags 0 and 1, so encode writes the pairs in the
         * order they were added.
         */
        public void Add(ObjectID identifier, SBACnetPropertyValue propertyValues) {
            objects.add(new SequencedType(Context.OBJECT.ordinal(), identifier));
            objects.add(new SequencedType(Context.PROPERTY_LIST.ordinal(), propertyValues));
        }
    }

    //**************************************************************************
    //             SReadAccessResult
    //**************************************************************************
    public static class SReadAccessResult extends Sequence {
        /**
         * Tag 0 holds the object identifier and tag 1 holds the list of per-property results.
         */
        private enum Context {
            OBJECTID,
            RESULTS_LIST,
        }

        @Override
        protected void setObjects() {
            objects.clear();
            objects.add(new SequencedType(Context.OBJECTID.ordinal(), new ObjectID()));
            objects.add(new SequencedType(Context.RESULTS_LIST.ordinal(), new BACnetArray<SBACnetPropertyResult>(SBACnetPropertyResult.class)));
        }

        /**
         * Builds the property set from the decoded identifier and adds one Property per entry of
         * the results list; if the list was absent, the set stays empty.
         */
        public BACnetProperty.ObjectProperties GetResult() {
            BACnetProperty.ObjectProperties properties = new BACnetProperty.ObjectProperties((ObjectID)Find(Context.OBJECTID).object);
            BACnetArray<SBACnetPropertyResult> reads = (BACnetArray<SBACnetPropertyResult>)Find(Context.RESULTS_LIST).object;

            if (reads != null)
            {
                for (SBACnetPropertyResult prop : reads.GetArray())
                    properties.AddProperty(prop.GetResult());
            }

            return properties;
        }
    }

    //**************************************************************************
    //        SBACnetPropertyResult
    //**************************************************************************
    public static class SBACnetPropertyResult extends Sequence {
        /**
         * The two placeholders push the real members to ordinals 2 to 5, which are their context
         * tags: ID 2, INDEX 3, VALUE 4, ERROR 5.
         */
        protected enum Context {
            UNUSED0,        // placeholders so that ID maps to context tag 2
            UNUSED1,
            ID,
            INDEX,
            VALUE,
            ERROR,
        }

        @Override
        protected void setObjects() {
            objects.clear();
            objects.add(new SequencedType(Context.ID.ordinal(), new BACnetNumber(BACnetTag.TagType.ENUMERATED)));
            objects.add(new SequencedType(Context.INDEX.ordinal(), new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER)));
            objects.add(new SequencedType(Context.VALUE.ordinal(), new BACnetProperty.BACnetPropertyValue()));
            objects.add(new SequencedType(Context.ERROR.ordinal(), new BACnetErrors.BACnetError()));
        }

        /**
         * Maps the decoded identifier through BACnetPropertyEnum.FromValue, decodes the raw value
         * by that identifier through BACnetProperty.Decode, and attaches any decoded error as it
         * is.
         */
        public BACnetProperty.Property GetResult() {
            // prepare return object
            BACnetProperty.BACnetPropertyEnum propertyId = BACnetProperty.BACnetPropertyEnum.FromValue(((BACnetNumber) Find(Context.ID).object).getValue());
            // Stays null when no index was present, because decode sets an absent member's object
            // to null.
            Integer index = null;
            // second entry in objects is the INDEX element
            if (objects.get(1).object != null)
                index = ((BACnetNumber) Find(Context.INDEX).object).getValue();
            BACnetProperty.Property property = new BACnetProperty.Property(propertyId,index);

            // store the retrieved value.
            BACnetProperty.BACnetPropertyValue valueOf = (BACnetProperty.BACnetPropertyValue)Find(Context.VALUE).object;
            // Value decoding is skipped when there was no value member or it carried no bytes; a
            // decode failure is logged, and propertyValue is not assigned here.
            if (valueOf != null && valueOf.getData().length > 0) {
                try {
                    property.propertyValue = BACnetProperty.Decode(valueOf, propertyId);
                }
                catch (Exceptions.DecodeException e) {
                    Logger.Error(e);
                }
            }

            // store the errors, if any.
            property.propertyError = (BACnetErrors.BACnetError) Find(Context.ERROR).object;

            return property;
        }
    }

    //**************************************************************************
    //           SReadAccessSpecification
    //**************************************************************************
    public static class SReadAccessSpecification extends Sequence {
        protected enum Context {
            OBJECT,
            PROPERTY_LIST,
        }

        public SReadAccessSpecification() {}
        /**
         * Convenience form that adds one object/reference pair at construction.
         */
        public SReadAccessSpecification(ObjectID id, SBACnetPropertyReference propertyIdentifiers) {
            this();
            Add(id, propertyIdentifiers);
        }

        public void Add(ObjectID identifier, SBACnetPropertyReference refProperties) {
            objects.add(new SequencedType(Context.OBJECT.ordinal(), identifier));
            objects.add(new SequencedType(Context.PROPERTY_LIST.ordinal(), refProperties));
        }
    }

    //**************************************************************************
    //        SBACnetPropertyValue
    //**************************************************************************
    public static class SBACnetPropertyValue extends Sequence {
        protected enum Context {
            ID,
            INDEX,
            VALUE,
            PRIORITY
        }

        public SBACnetPropertyValue() {}
        public SBACnetPropertyValue(BACnetProperty.BACnetPropertyEnum id, Integer index, Integer priority, BACnetType values) {
            this();
            Add(id, index, priority, values);
        }

        public void Add(BACnetProperty.BACnetPropertyEnum id, Integer index, Integer priority, BACnetType object) {
            // The property identifier is written as an enumerated number under tag 0.
            BACnetNumber propertyId = new BACnetNumber(BACnetTag.TagType.ENUMERATED, id.getValue());
            // AnyPrimitive encodes the value between an opening and a closing tag 2 with no tag of
            // its own inside, and it writes nothing when object is null.
            AnyPrimitive values = new AnyPrimitive(object);
            BACnetNumber i_index = new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER);
            // A null index leaves the number's value null, and BACnetNumber.encode(BACnetTag)
            // writes neither tag nor bytes for an integer with no value, so the optional member is
            // left out; priority works the same way.
            if (index != null)
                i_index.setValue(index);
            BACnetNumber i_priority = new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER);
            if (priority != null)
                i_priority.setValue(priority);

            // Members are added in tag order 0 to 3, which is the order encode writes them.
            objects.add(new SequencedType(Context.ID.ordinal(), propertyId));
            objects.add(new SequencedType(Context.INDEX.ordinal(), i_index));
            objects.add(new SequencedType(Context.VALUE.ordinal(), values));
            objects.add(new SequencedType(Context.PRIORITY.ordinal(), i_priority));
        }
    }


    //**************************************************************************
    //        SBACnetPropertyReference
    //**************************************************************************
    public static class SBACnetPropertyReference extends Sequence {
        protected enum Context {
            ID,
            INDEX,
        }

        public SBACnetPropertyReference() {}
        public SBACnetPropertyReference (BACnetProperty.BACnetPropertyEnum propertyId, Integer index) {
            Add (propertyId, index);
        }

        public void Add(BACnetProperty.BACnetPropertyEnum id, Integer index) {
            BACnetNumber propertyId = new BACnetNumber(BACnetTag.TagType.ENUMERATED, id.getValue());

            BACnetNumber i_index = new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER);
            // As in SBACnetPropertyValue, a null index leaves the value unset, so no index gets
            // encoded.
            if (index != null)
                i_index.setValue(index);
            objects.add(new SequencedType(Context.ID.ordinal(),propertyId));
            objects.add(new SequencedType(Context.INDEX.ordinal(),i_index));
        }
    }

    //*************************************************************
    public static class SequencedType {
        /**
         * Context tag number that this member is encoded under and is expected to carry when
         * decoding.
         */
        int sequence;
        /**
         * Holds the template before decoding and the decoded value after it, or null when the
         * member was absent.
         */
        BACnetType object;

        public SequencedType(int i_sequence, BACnetType i_object) {
            sequence = i_sequence;
            object = i_object;
        }

        public ArrayList<String> encode() {
            // The member writes itself with the sequence number as its context tag.
            return object.encode(sequence);
        }

        public int Decode(byte[] data, int offset) throws Exceptions.DecodeException {

            // Running out of data before this member also marks it as absent.
            if (offset < data.length) {
                BACnetTag tag = new BACnetTag();
                // The returned offset is discarded, so the tag is only inspected and the member's
                // own decode still starts at the tag.
                tag.Decode(data, offset);
                // An application tag, a closing tag or a different context number means this
                // member is absent: if tag 3 is expected and tag 4 is found, object becomes null
                // and the same offset goes to the next member.
                if (!tag.isClass() || tag.isClose() || tag.getTagNumber() != sequence)
                    object = null;
                else
                    offset = object.decode(data, offset);
            }
            else
                object = null;
            return offset;
        }
    }

    //*************************************************************
    public static abstract class Sequence2<T> extends BACnetType
    {
        /**
         * Members in encoding order; FindObject looks them up by sequence number.
         */
        protected ArrayList<SequencedType> objects;

        Sequence2() {
            type = BACnetTag.TagType.CONSTRUCTED;
            objects = new ArrayList<SequencedType>();
        }

        /**
         * Looks up the member whose tag equals the enum's ordinal, and one must exist. An absent
         * or untyped member gives null, and a base type gives the decoded object itself. A nested
         * constructed sequence gives what its ConstructObject builds, and any other type gives
         * null.
         */
        protected Object FindObject(Enum<?> e)
        {
            Object retVal = null;
            int index = e.ordinal();
            SequencedType found = null;
            for (SequencedType xType : objects)
                if (xType.sequence == index) {
                    found = xType;
                    break;
                }

            if (found.object == null || found.object.type == null) // Nothing
                retVal = null;
            else if (BACnetTag.IsBaseType(found.object.type))
                retVal = found.object;
            else if (found.object.type.equals(BACnetTag.TagType.CONSTRUCTED))
                retVal = ((Sequence2)found.object).ConstructObject(); // allow for other complex objects

            return retVal;
        }

        /**
         * Encode the objects, between an opening and a closing tag unless context is -1.
         * @param context tag number for opening and closing tags.
         * @return array list of strings, each containing an encoded byte as a Hex value.
         */
        public ArrayList<String>  encode (int context)
        {
            ArrayList<String> data = new ArrayList<String>();

            // With NO_CONTEXT only the members are written, without enclosing tags.
            if (context != NO_CONTEXT)
                data.addAll(BACnetTag.Open(context).getTag());

            for (int i=0; i < objects.size(); i++)
                data.addAll(objects.get(i).encode());

            if (context != NO_CONTEXT)
                data.addAll(BACnetTag.Close(context).getTag());

            return data;
        }

        protected void setObjects() {}

        /**
         * Decode all sequenced objects; the whole buffer must be consumed.
         * @param data encoded data.
         * @throws com.zenvinor.common.base.Exceptions.DecodeException
         */
        protected void decode (byte[] data)  throws Exceptions.DecodeException
        {
            // setObjects resets the member templates before any member reads data.
            setObjects();
            int offset=0;
            for (SequencedType xType : objects)
                offset = xType.Decode(data, offset);

            // Any bytes left after the last member raise UNEXPECTED_SIZE.
            if (offset != data.length)
                throw new Exceptions.DecodeException(Logger.GetLocation(), Exceptions.DecodeException.Code.UNEXPECTED_SIZE);
        }

        /**
         * Decode all sequenced objects starting at the given offset.
         * @param data encoded data.
         * @param offset position to start decoding from.
         * @return offset after the decoded objects.
         * @throws com.zenvinor.common.base.Exceptions.DecodeException
         */
        public int decode(byte[] data, int offset) throws Exceptions.DecodeException
        {
            // Unlike decode(byte[]), this leaves trailing bytes to the caller and returns where
            // the sequence ended.
            setObjects();
            for (SequencedType xType : objects)
                offset = xType.Decode(data, offset);
            return offset;

        }

        /**
         * Subclasses build their result type from the decoded members; FindObject also calls this
         * for nested sequences.
         */
        protected abstract T ConstructObject();

        @Override
        protected ArrayList<String> encode(BACnetTag tag) {
            return null;
        }

        @Override
        protected int decode(byte[] data, int offset, BACnetTag tag) throws Exceptions.DecodeException {
            return offset;
        }
    }

    //*************************************************************
    public static abstract class SequenceComplex<T> extends Sequence2<T>
    {
        /**
         * The opening tag is taken before the members and the closing tag after them; any other
         * tag in either place throws TAG_TYPE_MISMATCH.
         */
        public int decode(byte[] data, int offset) throws Exceptions.DecodeException
        {
            setObjects();
            BACnetTag tag = new BACnetTag();
            offset = tag.Decode(data, offset);
            if (!tag.isOpen())
                throw new Exceptions.DecodeException(Logger.GetLocation(), Exceptions.DecodeException.Code.TAG_TYPE_MISMATCH);

            for (SequencedType xType : objects)
                offset = xType.Decode(data, offset);

            offset = tag.Decode(data, offset);
            if (!tag.isClose())
                throw new Exceptions.DecodeException(Logger.GetLocation(), Exceptions.DecodeException.Code.TAG_TYPE_MISMATCH);
            return offset;
        }
    }

    //**************************************************************************
    //             Sequence
    //**************************************************************************
    public static abstract class Sequence extends BACnetType
    {
        protected int                   id;
        protected ArrayList<SequencedType> objects;

        public Sequence() {
            type = BACnetTag.TagType.INVALID;
            objects = new ArrayList<SequencedType>();
        }

        /**
         * Returns the holder whose tag equals the enum's ordinal, or null if none; its object is
         * null when that member was absent.
         */
        protected SequencedType Find(Enum<?> e)
        {
            SequencedType retValue = null;
            int index = e.ordinal();
            for (SequencedType type : objects) {
                if (type.sequence == index) {
                    retValue = type;
                    break;
                }
            }
            return retValue;
        }

        /**
         * Encode the objects, between an opening and a closing tag unless context is -1.
         * @param context tag number for opening and closing tags.
         * @return array list of strings, each containing an encoded byte as a Hex value.
         */
        public ArrayList<String>  encode (int context)
        {
            ArrayList<String> data = new ArrayList<String>();

            if (context != NO_CONTEXT)
                data.addAll(BACnetTag.Open(context).getTag());

            for (int i=0; i < objects.size(); i++)
                data.addAll(objects.get(i).encode());

            if (context != NO_CONTEXT)
                data.addAll(BACnetTag.Close(context).getTag());

            return data;
        }

        protected void setObjects() {}

        /**
         * Decode all sequenced objects starting at the given offset.
         * @param data encoded data.
         * @param offset position to start decoding from.
         * @return offset after the decoded objects.
         * @throws com.zenvinor.common.base.Exceptions.DecodeException
         */
        public int decode(byte[] data, int offset) throws Exceptions.DecodeException
        {
            // Subclasses that override setObjects get new empty members here, while those filled
            // through Add keep theirs.
            setObjects();
            for (SequencedType xType : objects)
                offset = xType.Decode(data, offset);

            return offset;
        }

        @Override
        protected ArrayList<String>  encode (BACnetTag tag)
        {
            // Sequences write their bytes through encode(int); this tag-based form returns null.
            return null;
        }

        @Override
        protected int decode(byte[] data, int offset, BACnetTag tag) throws Exceptions.DecodeException {
            // Returns the offset unchanged, because members are decoded by decode(byte[], int).
            return offset;
        }
    }
}
