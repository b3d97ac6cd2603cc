/*
 * Decodes a device-object-property reference and hands it out as a plain value object.
 * SeqDeviceObjectPropertyReference declares four context-tagged members, and the inherited
 * SequenceComplex decode reads them between an opening and a closing tag. ConstructObject then
 * gathers the decoded members into a DeviceObjectPropertyReference.
 */
package com.zenvinor.common.bacnet.data;

public class BACnetComplex
{
    // ****************************************************************************************************
    // ********** Device-Object-Property-Reference ********************************************************
    // ****************************************************************************************************
    public static class SeqDeviceObjectPropertyReference extends BACnetSequence.SequenceComplex<BACnetComplex.DeviceObjectPropertyReference>
    {
        /**
         * Ordinals are the context tag numbers: OBJECT 0, PROPERTY 1, INDEX 2, DEVICE 3.
         */
        protected enum Context {
            OBJECT,
            PROPERTY,
            INDEX,
            DEVICE,
        }

        @Override
        public DeviceObjectPropertyReference ConstructObject() {
            // Members missing from the data were set to null while decoding, so the matching
            // fields of the new reference can be null.
            return new DeviceObjectPropertyReference (
                    (ObjectID) FindObject(Context.OBJECT),
                    (BACnetNumber) FindObject(Context.PROPERTY),
                    (BACnetNumber) FindObject(Context.INDEX),
                    (ObjectID) FindObject(Context.DEVICE));
        }

        @Override
        protected void setObjects() {
            // Clearing first gives each decode fresh templates instead of values left from an
            // earlier decode.
            objects.clear();
            objects.add(new BACnetSequence.SequencedType(Context.OBJECT.ordinal(), new ObjectID()));
            // A context tag carries no data type, so these preset types tell BACnetNumber how to
            // read the bytes: the property as enumerated and the index as unsigned.
            objects.add(new BACnetSequence.SequencedType(Context.PROPERTY.ordinal(), new BACnetNumber(BACnetTag.TagType.ENUMERATED)));
            objects.add(new BACnetSequence.SequencedType(Context.INDEX.ordinal(), new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER)));
            objects.add(new BACnetSequence.SequencedType(Context.DEVICE.ordinal(), new ObjectID()));
        }
    }

    /**
     * Read-only holder; its constructor is package-private, so only code in this package can
     * create one, normally through ConstructObject.
     */
    public static class DeviceObjectPropertyReference
    {
        ObjectID object;
        BACnetNumber property;
        BACnetNumber index;
        ObjectID device;

        DeviceObjectPropertyReference(ObjectID object, BACnetNumber property, BACnetNumber index, ObjectID device) {
            this.object = object;
            this.property = property;
            this.index = index;
            this.device = device;
        }

        public ObjectID getObject() {
            return object;
        }

        public BACnetNumber getProperty() {
            return property;
        }

        public BACnetNumber getIndex() {
            return index;
        }

        public ObjectID getDevice() {
            return device;
        }
    }
}
