/*
 * Decodes BACnet error PDUs and maps numeric error values to enums. BACnetErrorPDU reads the
 * invoke ID and service choice from fixed offsets, then hands the rest to BACnetError. BACnetError
 * reads two enumerated values: an error class, then a code whose meaning depends on that class.
 * ErrorClass, ErrorCode and AbortCode assign their numbers in static blocks that keep counting
 * after any explicit value, while RejectCode uses plain ordinal position. Every FromValue returns
 * null when no constant matches.
 */
package com.zenvinor.common.bacnet;

import com.zenvinor.common.bacnet.data.BACnetNumber;
import com.zenvinor.common.bacnet.data.BACnetTag;
import com.zenvinor.common.bacnet.data.BACnetType;
import com.zenvinor.common.bacnet.services.Service;
import com.zenvinor.common.base.Exceptions;
import com.zenvinor.common.base.Macro;
import com.zenvinor.myControl.android.Logger;

import java.util.ArrayList;

public class BACnetErrors {


    public static class BACnetErrorPDU implements Logger.Logable {
        private Service.ServiceChoice service;
        private Integer invokeID;
        private BACnetError error;

        public BACnetErrorPDU(byte[] msg ) {
            decode(msg);
        }

        public BACnetError getError() {
            return error;
        }

        public Service.ServiceChoice getService() {
            return service;
        }

        public Integer getInvokeID() {
            return invokeID;
        }

        private void decode(byte[] msg)
        {
            // Byte 0 is not read. Byte 1 is the invoke ID and byte 2 the service choice, both read
            // unsigned so that 128-255 stay positive. A message shorter than 3 bytes throws
            // ArrayIndexOutOfBoundsException.
            invokeID = Macro.UNSIGNED_BYTE(msg[1]);
            int i = Macro.UNSIGNED_BYTE(msg[2]);
            // The service choice is matched by ordinal position. A number at or past the enum's
            // size leaves service null instead of throwing.
            if (i < Service.ServiceChoice.values().length)
                service = Service.ServiceChoice.values()[i];

            error = new BACnetError();
            // The error body starts right after the three header bytes.
            error.Decode(msg,3);
        }

        @Override
        public String Log() {
            //Build log string
            StringBuffer sb = new StringBuffer();
            sb.append("BACnetErrorPDU::\n");
            sb.append(error.Log());
            return sb.toString();
        }
    }

    public static class BACnetError extends BACnetType implements Logger.Logable {

        /**
         * At most one of eCode, rCode and aCode is set per decode, chosen by eClass; the others
         * stay null.
         */
        ErrorClass eClass = null;
        ErrorCode eCode = null;
        RejectCode rCode = null;
        AbortCode aCode = null;

        public int Decode(byte[] data, int startPos)
        {
            BACnetNumber tmp;

            tmp = new BACnetNumber();
            // Each BACnetNumber.Decode returns the position after what it read, and that position
            // feeds the next read.
            startPos = tmp.Decode(data, startPos);
            // If the first value is not enumerated, eClass stays null, and the second value is
            // then read but ignored.
            if(tmp.getType() == BACnetTag.TagType.ENUMERATED) {
                eClass = ErrorClass.FromValue(tmp.getValue());
            }

            tmp = new BACnetNumber();
            startPos = tmp.Decode(data, startPos);

            // SUCCESS and COMPLEX still consume the second value but record no code.
            if(eClass != null && tmp.getType() == BACnetTag.TagType.ENUMERATED) {
                switch (eClass){
                    case DEVICE:
                    case OBJECT:
                    case PROPERTY:
                    case RESOURCES:
                    case SECURITY:
                    case SERVICES:
                    case VT:
                    case COMMUNICATION:
                        eCode = ErrorCode.FromValue(tmp.getValue());
                        break;
                    case REJECT:
                        rCode = RejectCode.FromValue(tmp.getValue());
                        break;
                    case ABORT:
                        aCode = AbortCode.FromValue(tmp.getValue());
                        break;
                    case SUCCESS:
                        break;
                    case COMPLEX:
                        break;
                }
            }
            // Returns the position after both values so a caller can continue parsing from there.
            return startPos;
        }

        @Override
        public String Log() {
            //Build log string
            StringBuffer sb = new StringBuffer();
            sb.append("BACnetError::\n");
            sb.append(" ErrorClass:");
            sb.append(eClass);
            sb.append("\n");
            sb.append(" ErrorCode:");
            sb.append(eCode);
            sb.append("\n");
            sb.append(" RejectCode:");
            sb.append(rCode);
            sb.append("\n");
            sb.append(" AbortCode:");
            sb.append(aCode);
            return sb.toString();
        }

        public ErrorCode getErrorCode() {
            return eCode;
        }

        @Override
        protected void decode(byte[] bytes) {
            // Starts at offset 0 and discards the end position.
            this.Decode(bytes, 0);
        }

        @Override
        protected int decode(byte[] data, int startPos, BACnetTag tag) throws Exceptions.DecodeException {
            return startPos;
        }

        @Override
        protected ArrayList<String> encode(BACnetTag tag) {
            return null;
        }
    }

    /**
     * Numbered by the static block: DEVICE through COMMUNICATION get 0-7, SUCCESS is 64, then
     * REJECT is 65, ABORT 66 and COMPLEX 67.
     */
    public enum ErrorClass{
        DEVICE,
        OBJECT,
        PROPERTY,
        RESOURCES,
        SECURITY,
        SERVICES,
        VT,
        COMMUNICATION,
        SUCCESS(64),
        REJECT,
        ABORT,
        COMPLEX;

        /**
         * -1 marks a constant with no explicit number; the static block replaces it.
         */
        private int value = -1;

        ErrorClass(){
        }

        ErrorClass(int value){
            this.value = value;
        }

        public static ErrorClass FromValue(int value)
        {
            // Linear scan over all constants. Numbers in a gap, such as 8 through 63, return null.
            for(ErrorClass e :values())
            {
                if(e.getValue() == value)
                    return e;
            }
            return null;
        }

        public int getValue(){
            return this.value;
        }

        static {
            // Walks the constants in declaration order. A constant without a number takes the
            // running counter. A numbered constant resets the counter to its value plus one. Enum
            // constants are built before this block runs, so the explicit values are already in
            // place.
            int temp = 0;
            for(ErrorClass e: values()) {
                if (e.getValue() == -1)
                    e.value = (temp++);
                else
                    temp = (e.getValue() + 1);
            }
        }
    }

    /**
     * With the shared numbering, OTHER is 0 and the following constants count up to
     * VALUE_NOT_INITIALIZED at 72. NO_ERROR is 256, and NO_RESPONSE through FAILED_TO_BIND are
     * 257-260.
     */
    public enum ErrorCode{
        OTHER,
        AUTHENTICATION_FAILED,
        CONFIGURATION_IN_PROGRESS,
        DEVICE_BUSY,
        DYNAMIC_CREATION_NOT_SUPPORTED,
        FILE_ACCESS_DENIED,
        INCOMPATABLE_SECURITY_LEVELS,
        INCONSISTENT_PARAMETERS,
        INCONSISTENT_SELECTION_CRITERION,
        INVALID_DATATYPE,
        INVALID_FILE_ACCESS_METHOD,
        INVALID_FILE_START_POSITION,
        INVALID_OPERATOR_NAME,
        INVALID_PARAMETER_DATA_TYPE,
        INVALID_TIME_STAMP,
        KEY_GENERATION_ERROR,
        MISSING_REQUIRED_PARAMETER,
        NO_OBJECTS_OF_SPECIFIED_TYPE,
        NO_SPACE_FOR_OBJECT,
        NO_SPACE_TO_ADD_LIST_ELEMENT,
        NO_SPACE_TO_WRITE_PROPERTY,
        NO_VT_SESSIONS_AVAILABLE,
        PROPERTY_IS_NOT_A_LIST,
        OBJECT_DELETION_NOT_PERMITTED,
        OBJECT_IDENTIFIER_ALREADY_EXISTS,
        OPERATIONAL_PROBLEM,
        PASSWORD_FAILURE,
        READ_ACCESS_DENIED,
        SECURITY_NOT_SUPPORTED,
        SERVICE_REQUEST_DENIED,
        TIMEOUT,
        UNKNOWN_OBJECT,
        UNKNOWN_PROPERTY,
        /**
         * This constant takes value 33, so UNKNOWN_VT_CLASS and the constants after it keep their
         * numbers starting from 34.
         */
        _____REMOVE_____,
        UNKNOWN_VT_CLASS,
        UNKNOWN_VT_SESSION,
        UNSUPPORTED_OBJECT_TYPE,
        VALUE_OUT_OF_RANGE,
        VT_SESSION_ALREADY_CLOSED,
        VT_SESSION_TERMINATION_FAILURE,
        WRITE_ACCESS_DENIED,
        CHARACTER_SET_NOT_SUPPORTED,
        INVALID_ARRAY_INDEX,
        COV_SUBSCRIPTION_FAILED,
        NOT_COV_PROPERTY,
        OPTIONAL_FUNCTIONALITY_NOT_SUPPORTED,
        INVALID_CONFIGURATION_DATA,
        DATATYPE_NOT_SUPPORTED,
        DUPLICATE_NAME,
        DUPLICATE_OBJECT_ID,
        PROPERTY_IS_NOT_AN_ARRAY,
        ABORT_BUFFER_OVERFLOW,
        ABORT_INVALID_APDU_IN_THIS_STATE,
        ABORT_PREEMPTED_BY_HIGHER_PRIORITY_TASK,
        ABORT_SEGMENTATION_NOT_SUPPORTED,
        ABORT_PROPRIETARY,
        ABORT_OTHER,
        INVALID_TAG,
        NETWORK_DOWN,
        REJECT_BUFFER_OVERFLOW,
        REJECT_INCONSISTENT_PARAMETERS,
        REJECT_INVALID_PARAMETER_DATA_TYPE,
        REJECT_INVALID_TAG,
        REJECT_MISSING_REQUIRED_PARAMETER,
        REJECT_PARAMETER_OUT_OF_RANGE,
        REJECT_TOO_MANY_ARGUMENTS,
        REJECT_UNDEFINED_ENUMERATION,
        REJECT_UNRECOGNIZED_SERVICE,
        REJECT_PROPRIETARY,
        REJECT_OTHER,
        UNKNOWN_DEVICE,
        UNKNOWN_ROUTE,
        VALUE_NOT_INITIALIZED,
        NO_ERROR(256),
        NO_RESPONSE,
        STALE_VALUE,
        COMM_PENDING,
        FAILED_TO_BIND,

        /*
         RCC Related errors */
        START_RCC_SPECIFIC(1024),
        /**
         * Numbered 1025, one past START_RCC_SPECIFIC.
         */
        RCC_MISSING_REQUIRED_PARAMETER;

        private int value = -1;

        ErrorCode(){
        }

        ErrorCode(int value){
            this.value = value;
        }

        /**
         * Values in the gaps, such as 100 or 500, return null.
         */
        public static ErrorCode FromValue(int value)
        {
            for(ErrorCode e :values())
            {
                if(e.getValue() == value)
                    return e;
            }
            return null;
        }

        public int getValue(){
            return this.value;
        }

        static {
            // Same counting scheme as ErrorClass, giving the numbers listed on the enum.
            int temp = 0;
            for(ErrorCode e: values()) {
                if (e.getValue() == -1)
                    e.value = (temp++);
                else
                    temp = (e.getValue() + 1);
            }
        }
    }

    /**
     * Has no explicit numbers, so each code's value is its ordinal, 0 through 9.
     */
    public enum RejectCode{
        OTHER,
        BUFFER_OVERFLOW,
        INCONSISTENT_PARAMETERS,
        INVALID_PARAMETER_DATA_TYPE,
        INVALID_TAG,
        MISSING_REQUIRED_PARAMETER,
        PARAMETER_OUT_OF_RANGE,
        TOO_MANY_ARGUMENTS,
        UNDEFINED_ENUMERATION,
        UNRECOGNIZED_SERVICE;

        public static RejectCode FromValue(int value)
        {
            // Values 0-9 map by position, and 10 or more gives null.
            if(value < RejectCode.values().length)
                return RejectCode.values()[value];
            else
                return null;
        }
    }

    /**
     * With the static numbering, OTHER through SEGMENTATION_NOT_SUPPORTED are 0-4, TSM_TIMEOUT is
     * 64, and DEVICE_NOT_FOUND through MALFORMED_RESPONSE are 65-68.
     */
    public enum AbortCode{
        OTHER,
        BUFFER_OVERFLOW,
        INVALID_APDU_IN_THIS_STATE,
        PREEMPTED_BY_HIGHER_PRIORITY_TASK,
        SEGMENTATION_NOT_SUPPORTED,
        TSM_TIMEOUT(64),
        DEVICE_NOT_FOUND,
        APPLICATION_REQUESTED,
        NOT_CONNECTED,
        MALFORMED_RESPONSE;

        private int value = -1;

        AbortCode(){
        }

        AbortCode(int value){
            this.value = value;
        }

        /**
         * Values 5 through 63 fall in the gap and return null.
         */
        public static AbortCode FromValue(int value)
        {
            for(AbortCode e :values())
            {
                if(e.getValue() == value)
                    return e;
            }
            return null;
        }

        public int getValue(){
            return this.value;
        }

        static {
            // Same counting scheme as ErrorClass; TSM_TIMEOUT restarts the counter at 65.
            int temp = 0;
            for(AbortCode e: values()) {
                if (e.getValue() == -1)
                    e.value = (temp++);
                else
                    temp = (e.getValue() + 1);
            }
        }
    }

}
