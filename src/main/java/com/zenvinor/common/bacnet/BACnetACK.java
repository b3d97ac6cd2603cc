/*
 * Turns the bytes of a BACnet acknowledgement into a result object, choosing the decoder by the
 * service the request was made with. Decode switches on the service choice. Each BaseACK subclass
 * fixes its service choice and fills result inside its constructor, so decoding happens at
 * construction. Any service other than the three handled yields null.
 */
package com.zenvinor.common.bacnet;

import com.zenvinor.common.bacnet.data.BACnetArray;
import com.zenvinor.common.bacnet.data.BACnetSequence;
import com.zenvinor.common.bacnet.services.AtomicReadFile;
import com.zenvinor.common.bacnet.services.PrivateTransfer;
import com.zenvinor.common.bacnet.services.Service;
import com.zenvinor.myControl.android.Logger;

import java.util.ArrayList;

public class BACnetACK {

    /**
     * Logs and returns null for an unhandled service, so callers must check the result. The whole
     * msg array is passed unchanged to each decoder.
     */
    public static BaseACK Decode(byte[] msg, Service service) {
        BaseACK ack = null;
        switch (service.getService()) {
            case READ_PROPERTY_MULTIPLE:
                ack = new ReadPropertyMultipleACK(msg);
                break;
            case ATOMIC_READ_FILE:
                ack = new AtomicReadFileAck(msg, service);
                break;
            case CONF_PVT_TRANSFER:
                ack = new ReliablePrivateTransferAck(msg, service);
                break;
            default:
                Logger.Error("Unknown Service ACK: " + service);
                break;

        }
        return ack;
    }

    public static abstract class BaseACK {
        private final Service.ServiceChoice service;
        protected Object result;

        /**
         * Being private, this constructor lets only the classes nested in BACnetACK extend
         * BaseACK.
         */
        private BaseACK(Service.ServiceChoice service) {
            this.service = service;
        }

        public Object getResult() {
            return result;
        }

        public Service.ServiceChoice getService() {
            return service;
        }
    }

    public static class AtomicReadFileAck extends BaseACK {

        protected AtomicReadFileAck(byte[] data, Service service) {
            super(Service.ServiceChoice.ATOMIC_READ_FILE);
            //Decode the byte data
            AtomicReadFile s = (AtomicReadFile) service;
            // The service object does the parsing itself: Decode fills it from data, and the
            // result is then read back from it. A service that is not an AtomicReadFile fails the
            // cast with ClassCastException.
            s.Decode(data);
            //Get the decoded data
            result = s.getEncodedData();
        }

    }

    public static class ReadPropertyMultipleACK extends BaseACK {

        protected ReadPropertyMultipleACK(byte[] msg) {
            super(Service.ServiceChoice.READ_PROPERTY_MULTIPLE);

            ArrayList<Object> data = new ArrayList<>();
            BACnetArray<BACnetSequence.SReadAccessResult> list = new BACnetArray<>(BACnetSequence.SReadAccessResult.class);

            // Parses msg as an array of read-access results, one per object that was read.
            list.Decode(msg);


            /* Collect the result of each access result */
            for (BACnetSequence.SReadAccessResult entry : list.GetArray()) {
                // result ends up as a list holding one GetResult value per access result, in
                // decoded order.
                data.add(entry.GetResult());
            }

            result = data;
        }
    }

    public static class ReliablePrivateTransferAck extends BaseACK {

        protected ReliablePrivateTransferAck(byte[] data, Service service) {
            super(Service.ServiceChoice.CONF_PVT_TRANSFER);
            //Decode the byte data
            PrivateTransfer s = (PrivateTransfer) service;
            // Unlike AtomicReadFileAck, the result here is the return value of
            // PrivateTransfer.Decode itself.
            result = s.Decode(data);
        }

    }

}
