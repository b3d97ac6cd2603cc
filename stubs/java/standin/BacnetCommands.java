/*
 * Plain stand-in for a controller device, used by the tests and by the start command; it is not
 * the device. This file: /BAC/query, i.e. ReadPropertyMultiple (service 14) and
 * WritePropertyMultiple (service 16) on the BACnet device of the model, with a small encoder and
 * decoder of the service parameters in the layouts the app's common/bacnet classes build and read
 * (services/ReadPropertyMultiple, WritePropertyMultiple, BACnetResult, BACnetSequence,
 * BACnetProprietary).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Body {@code type=0&service=<n>[&device=<n>]&ASDU=<base64>&cnt=<n>}; the reply is pure base64: a
 * complex ACK (parameters only), a Simple-ACK {@code 20 00 <service>} or an Error PDU
 * {@code 50 00 <service> 91 <class> 91 <code>}. Without a device the request goes to this device.
 */
final class BacnetCommands implements Endpoint {

    private static final int RPM = 14, WPM = 16, WILDCARD = 4194303;
    // Property ids (app: common/bacnet/BACnetProperty).
    private static final int ACTIVE_TEXT = 4, INACTIVE_TEXT = 46, OBJECT_LIST = 76, OBJECT_NAME = 77,
            OUT_OF_SERVICE = 81, PRESENT_VALUE = 85, PRIORITY_ARRAY = 87, STATE_TEXT = 110,
            TIMED_OVERRIDE = 1026, ADVANCED_FEATURES = 1036, GEL_DATA = 1062, GROUP_GRAPHIC = 1063,
            CUSTOM_UNITS = 1085, MEMBERS_RESULT = 1114, ENHANCED_GROUP = 1116, VISION_TYPE = 1193,
            DISPLAY_NAME = 1195, RENDERING_INFO = 1197;
    // Error classes and codes (app: BACnetErrors).
    private static final int OBJECT = 1, PROPERTY = 2, SERVICES = 5, UNKNOWN_OBJECT = 31,
            UNKNOWN_PROPERTY = 32, INVALID_DATATYPE = 9, INVALID_ARRAY_INDEX = 42, OTHER = 0;
    private static final int RECORD_FLAG_FORMAT = 0x08, RECORD_FLAG_ANALOG = 0x02, RECORD_FLAG_MANUAL = 0x01;

    private final DeviceModel model;
    private final BacnetModel bacnet;

    BacnetCommands(DeviceModel model) {
        this.model = model;
        this.bacnet = model.bacnet();
    }

    @Override
    public Reply handle(Request r) {
        Integer service = r.intParam("service"), device = r.intParam("device");
        byte[] asdu;
        try {
            asdu = Base64.getDecoder().decode(r.param("ASDU") == null ? "" : r.param("ASDU"));
        } catch (IllegalArgumentException e) {
            return Reply.NOT_FOUND;
        }
        if (!"POST".equals(r.method) || !"0".equals(r.param("type")) || service == null)
            return Reply.NOT_FOUND;
        // Only this device answers; objects of any other device are unknown objects.
        boolean here = bacnet.device() != 0 && (device == null || device == bacnet.device());
        try {
            byte[] reply;
            if (service == RPM)
                reply = read(new In(asdu), here);
            else if (service == WPM)
                reply = write(new In(asdu), here);
            else
                return Reply.NOT_FOUND;
            return Reply.text(Base64.getEncoder().encodeToString(reply));
        } catch (RuntimeException e) {      // not the parameters the app builds
            return Reply.NOT_FOUND;
        }
    }

    // ---- ReadPropertyMultiple: 0C oid 1E {09|0A prop [19 idx]}... 1F, repeated ----

    private byte[] read(In in, boolean here) {
        Out ack = new Out();
        int[] firstError = null;
        boolean anyValue = false;
        while (in.more()) {
            int oid = in.context(0);
            int type = oid >>> 22, instance = oid & 0x3FFFFF;
            if (type == BacnetModel.DEV && instance == WILDCARD && here)
                instance = bacnet.device();
            ack.oid(0, type, instance);
            ack.open(1);
            in.open(1);
            while (!in.close(1)) {
                int prop = in.context(0);
                Integer index = in.peekContext(1) ? in.context(1) : null;
                ack.unsigned(2, prop);
                if (index != null)
                    ack.unsigned(3, index);
                Out value = new Out();
                int[] error;
                synchronized (bacnet) {
                    error = here ? property(type, instance, prop, index, value) : new int[] {OBJECT, UNKNOWN_OBJECT};
                }
                if (error == null) {
                    ack.open(4).raw(value).close(4);
                    anyValue = true;
                } else {
                    ack.open(5).appEnum(error[0]).appEnum(error[1]).close(5);
                    firstError = firstError == null ? error : firstError;
                }
            }
            ack.close(1);
        }
        if (!anyValue)
            return errorPdu(RPM, firstError != null ? firstError : new int[] {SERVICES, OTHER});
        return ack.bytes();
    }

    /** Encodes the property's value into out, or returns {class, code} of the error. */
    private int[] property(int type, int instance, int prop, Integer index, Out out) {
        if (type == BacnetModel.DEV) {
            if (instance != bacnet.device())
                return new int[] {OBJECT, UNKNOWN_OBJECT};
            switch (prop) {
                case OBJECT_NAME:
                    out.appString(bacnet.deviceName());
                    return null;
                // Object_List always comes whole here, even when an array index is asked for,
                // whereas a BACnet device gives the entry count for index 0 and a single entry for
                // any other index. State_Text below is answered the same way.
                case OBJECT_LIST:
                    out.appOid(BacnetModel.DEV, bacnet.device());
                    for (BacnetModel.Obj o : bacnet.objects())
                        out.appOid(o.type, o.instance);
                    for (BacnetModel.Group g : bacnet.groups())
                        out.appOid(g.type, g.instance);
                    return null;
                case CUSTOM_UNITS:                       // no custom units: an empty list
                    return null;
                case ADVANCED_FEATURES:                  // no advanced feature, quiet login (bit 26) clear
                    out.appBits(32);
                    return null;
                default:
                    return new int[] {PROPERTY, UNKNOWN_PROPERTY};
            }
        }
        if (type == BacnetModel.GRP || type == BacnetModel.VIEW) {
            BacnetModel.Group g = bacnet.group(type, instance);
            if (g == null)
                return new int[] {OBJECT, UNKNOWN_OBJECT};
            return type == BacnetModel.GRP ? grp(g, prop, out) : view(g, prop, out);
        }
        BacnetModel.Obj o = bacnet.object(type, instance);
        if (o == null)
            return new int[] {OBJECT, UNKNOWN_OBJECT};
        switch (prop) {
            case OBJECT_NAME:
                out.appString(o.name);
                return null;
            case PRESENT_VALUE:
                presentValue(o, bacnet.valueOf(o), out);
                return null;
            case OUT_OF_SERVICE:
                out.appBool(bacnet.outOfServiceOf(o));
                return null;
            case PRIORITY_ARRAY:        // only the manual command at 8 is held; 0 is the size
                if (o.input())
                    return new int[] {PROPERTY, UNKNOWN_PROPERTY};
                if (index != null && (index < 0 || index > 16))
                    return new int[] {PROPERTY, INVALID_ARRAY_INDEX};
                if (index != null && index == 0)
                    out.appUnsigned(16);
                for (int p = 1; p <= 16; p++)
                    if (index == null || index == p) {
                        if (p == 8 && bacnet.manualOf(o))
                            presentValue(o, bacnet.valueOf(o), out);
                        else
                            out.appNull();
                    }
                return null;
            case ACTIVE_TEXT:
            case INACTIVE_TEXT:
                if (!o.binary() || o.states.size() < 2)
                    return new int[] {PROPERTY, UNKNOWN_PROPERTY};
                out.appString(o.states.get(prop == ACTIVE_TEXT ? 1 : 0));
                return null;
            case STATE_TEXT:
                if (o.analog() || o.binary() || o.states.isEmpty())
                    return new int[] {PROPERTY, UNKNOWN_PROPERTY};
                for (String s : o.states)
                    out.appString(s);
                return null;
            case TIMED_OVERRIDE:
                if (bacnet.overrideOf(o) < 0)
                    return new int[] {PROPERTY, UNKNOWN_PROPERTY};
                out.appUnsigned(bacnet.overrideOf(o));
                return null;
            default:
                return new int[] {PROPERTY, UNKNOWN_PROPERTY};
        }
    }

    private int[] grp(BacnetModel.Group g, int prop, Out out) {
        switch (prop) {
            case OBJECT_NAME:
                out.appString(g.name);
                return null;
            case GROUP_GRAPHIC:
                out.appString(g.picture);
                return null;
            case ENHANCED_GROUP:
                out.appUnsigned(0);
                return null;
            case GEL_DATA:
                // Per member: [0] index (10-byte slots), [1] the 20-byte record, [2] the
                // reference to the member's Present_Value (app: BACnetProprietary.SeqReliableGroupElement).
                List<BacnetModel.Member> members = g.members();
                for (int k = 0; k < members.size(); k++) {
                    BacnetModel.Member m = members.get(k);
                    out.unsigned(0, 2 * k);
                    out.octets(1, record(m));
                    out.open(2).oid(0, m.obj.type, m.obj.instance).unsigned(1, PRESENT_VALUE).close(2);
                }
                return null;
            default:
                return new int[] {PROPERTY, UNKNOWN_PROPERTY};
        }
    }

    private int[] view(BacnetModel.Group g, int prop, Out out) {
        switch (prop) {
            case OBJECT_NAME:
            case DISPLAY_NAME:
                out.appString(g.name);
                return null;
            case VISION_TYPE:
                out.appUnsigned(g.viewType);
                return null;
            case TIMED_OVERRIDE:
                out.appUnsigned(g.override);
                return null;
            case MEMBERS_RESULT:
                // Per member: [0] reference (no device: this device), [2] access result
                // (app: BACnetProprietary.SeqGroupMembersEnhancedResult, SeqAccessResult).
                for (BacnetModel.Member m : g.members()) {
                    BacnetModel.Obj o = m.obj;
                    out.open(0).oid(0, o.type, o.instance).unsigned(1, PRESENT_VALUE).close(0);
                    out.open(2).open(0);
                    presentValue(o, bacnet.valueOf(o), out);
                    out.close(0);
                    if (o.analog())
                        out.unsigned(2, bacnetUnits(o.units));     // engineering units
                    else
                        out.unsigned(1, o.units);                  // the state table
                    out.bool(4, bacnet.manualOf(o)).bool(5, false);
                    if (bacnet.overrideOf(o) >= 0)
                        out.unsigned(6, bacnet.overrideOf(o));
                    out.unsigned(7, 0).bool(8, !o.binary()).close(2);
                }
                return null;
            case RENDERING_INFO:
                // Per member: [2] point: [0] text, [2] decimals and range, [9] increment,
                // [10] minimum, [11] maximum, [12] edit in group (app: BACnetProprietary.SeqPoint).
                for (BacnetModel.Member m : g.members()) {
                    BacnetModel.Obj o = m.obj;
                    out.open(2).string(0, o.name);
                    out.open(2).unsigned(0, model.decimals().getOrDefault(o.units, 1))
                            .unsigned(1, o.analog() ? 0 : o.units).close(2);
                    out.real(9, o.increment).real(10, o.min).real(11, o.max).unsigned(12, m.edit);
                    out.close(2);
                }
                return null;
            default:
                return new int[] {PROPERTY, UNKNOWN_PROPERTY};
        }
    }

    private static void presentValue(BacnetModel.Obj o, float value, Out out) {
        if (o.analog())
            out.appReal(value);
        else if (o.binary())
            out.appEnum((int) value);
        else
            out.appUnsigned((int) value);
    }

    /** The member's 20-byte record (app: GroupElement), as RcpCommands builds it. */
    private byte[] record(BacnetModel.Member m) {
        BacnetModel.Obj o = m.obj;
        byte[] b = new byte[20];
        // A point name that is not 0: a name of 0 with the digital and auto bits would be a keyword.
        put16(b, 0, (3 << 7) | ((o.instance - 1) & 0x7F));
        int bits = Float.floatToIntBits(bacnet.valueOf(o));
        for (int i = 0; i < 4; i++)
            b[2 + i] = (byte) (bits >> (8 * i));
        b[6] = (byte) (RECORD_FLAG_FORMAT | (o.binary() ? 0 : RECORD_FLAG_ANALOG)
                | (bacnet.manualOf(o) ? RECORD_FLAG_MANUAL : 0));
        b[7] = (byte) (o.analog() ? o.units : 0);
        b[8] = (byte) m.txtY;
        b[9] = (byte) m.txtX;
        put16(b, 16, (m.gfxY << 2) | 1);
        put16(b, 18, (m.gfxX << 6) | 2);
        return b;
    }

    /** The BACnet engineering unit of an RCP analog unit code (app: common/base/Unit.java). */
    private static int bacnetUnits(int rcp) {
        switch (rcp) {
            case 1: return 62;      // deg C
            case 2: return 64;      // deg F
            case 15: return 84;     // cfm
            case 20: return 1026;   // time
            case 22: return 98;     // %
            case 23: return 29;     // %RH
            case 43: return 96;     // ppm
            case 52: return 37;     // lux
            default: return 95;     // no units
        }
    }

    // ---- WritePropertyMultiple: 0C oid 1E {09 prop [19 idx] 2E val 2F [39 prio]}... 1F ----

    private byte[] write(In in, boolean here) {
        List<Object[]> writes = new ArrayList<>();     // object, property, value, priority
        while (in.more()) {
            int oid = in.context(0);
            BacnetModel.Obj o = here ? bacnet.object(oid >>> 22, oid & 0x3FFFFF) : null;
            if (o == null)
                return errorPdu(WPM, new int[] {OBJECT, UNKNOWN_OBJECT});
            in.open(1);
            while (!in.close(1)) {
                int prop = in.context(0);
                // The array index of a write is read and dropped, so the whole property is
                // written; on a BACnet device the index picks one array element.
                if (in.peekContext(1))
                    in.context(1);
                in.open(2);
                Object value = in.appValue();
                in.close(2);
                int priority = in.peekContext(3) ? in.context(3) : 16;
                boolean fits;
                switch (prop) {
                    case PRESENT_VALUE:
                        fits = value == null || value instanceof Number;
                        break;
                    case OUT_OF_SERVICE:
                        fits = value instanceof Boolean;
                        break;
                    case TIMED_OVERRIDE:
                        if (bacnet.overrideOf(o) < 0)
                            return errorPdu(WPM, new int[] {PROPERTY, UNKNOWN_PROPERTY});
                        fits = value instanceof Integer;
                        break;
                    default:
                        return errorPdu(WPM, new int[] {PROPERTY, UNKNOWN_PROPERTY});
                }
                if (!fits)
                    return errorPdu(WPM, new int[] {PROPERTY, INVALID_DATATYPE});
                writes.add(new Object[] {o, prop, value, priority});
            }
        }
        // Every write is checked before any is applied, so one bad write leaves all properties
        // unchanged. A BACnet device instead writes in order and keeps the writes made before the
        // one that fails.
        synchronized (bacnet) {
            for (Object[] w : writes) {
                BacnetModel.Obj o = (BacnetModel.Obj) w[0];
                int prop = (Integer) w[1];
                if (prop == PRESENT_VALUE)
                    bacnet.writeValue(o, w[2] == null ? null : ((Number) w[2]).floatValue(), (Integer) w[3]);
                else if (prop == OUT_OF_SERVICE)
                    bacnet.writeOutOfService(o, (Boolean) w[2]);
                else
                    bacnet.writeOverride(o, (Integer) w[2]);
            }
        }
        // The second byte, the invoke ID in BACnet, is always 0 here; a device echoes the invoke
        // ID of the request.
        return new byte[] {0x20, 0, WPM};
    }

    /**
     * This also serves WritePropertyMultiple, so that error carries only class and code; the
     * BACnet WritePropertyMultiple-Error also names the first failed write. The invoke ID byte is
     * 0, as in the Simple-ACK.
     */
    private static byte[] errorPdu(int service, int[] error) {
        return new Out().raw(0x50, 0, service).appEnum(error[0]).appEnum(error[1]).bytes();
    }

    private static void put16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    // ---- tags ----

    /** Reads the request's tags; anything unexpected throws, and the request gets 404. */
    private static final class In {
        private final byte[] d;
        private int pos;

        In(byte[] d) {
            this.d = d;
        }

        boolean more() {
            return pos < d.length;
        }

        /** {number, context?1:0, lvt, header length} of the tag at pos. */
        private int[] tag() {
            int at = pos, b = d[at++] & 0xFF, num = b >> 4, lvt = b & 7;
            if (num == 15)
                num = d[at++] & 0xFF;
            boolean ctx = (b & 8) != 0;
            if (lvt == 5) {
                lvt = d[at++] & 0xFF;
                // Only the 254 escape to a two-byte length is read. BACnet's 255 escape to a
                // four-byte length is not, so a 255 is taken as the length itself.
                if (lvt == 254) {
                    lvt = ((d[at] & 0xFF) << 8) | (d[at + 1] & 0xFF);
                    at += 2;
                }
            }
            return new int[] {num, ctx ? 1 : 0, b & 7, at - pos, lvt};
        }

        boolean peekContext(int num) {
            if (!more())
                return false;
            int[] t = tag();
            return t[1] == 1 && t[0] == num && t[2] != 6 && t[2] != 7;
        }

        /** A context tagged unsigned, enumerated or object id. */
        int context(int num) {
            int[] t = tag();
            if (t[1] != 1 || t[0] != num || t[2] == 6 || t[2] == 7)
                throw new IllegalArgumentException("expected context tag " + num);
            pos += t[3];
            return number(t[4]);
        }

        void open(int num) {
            int[] t = tag();
            if (t[1] != 1 || t[0] != num || t[2] != 6)
                throw new IllegalArgumentException("expected opening tag " + num);
            pos += t[3];
        }

        /** True (and consumed) when the closing tag of num is next. */
        boolean close(int num) {
            int[] t = tag();
            if (t[1] == 1 && t[0] == num && t[2] == 7) {
                pos += t[3];
                return true;
            }
            return false;
        }

        /** An application tagged value: null, Boolean, Integer (unsigned, enumerated) or Float. */
        Object appValue() {
            int[] t = tag();
            if (t[1] != 0)
                throw new IllegalArgumentException("expected an application tag");
            pos += t[3];
            switch (t[0]) {
                case 0: return null;
                case 1: return t[2] != 0;
                case 2:
                case 9: return number(t[4]);
                case 3: return number(t[4]) << (32 - 8 * t[4]) >> (32 - 8 * t[4]);
                case 4: return Float.intBitsToFloat(number(4));
                default: throw new IllegalArgumentException("unexpected type " + t[0]);
            }
        }

        private int number(int length) {
            int v = 0;
            for (int i = 0; i < length; i++)
                v = (v << 8) | (d[pos++] & 0xFF);
            return v;
        }
    }

    private static final class Out {
        private final ByteArrayOutputStream b = new ByteArrayOutputStream();

        byte[] bytes() {
            return b.toByteArray();
        }

        Out raw(int... bytes) {
            for (int x : bytes)
                b.write(x);
            return this;
        }

        Out raw(Out other) {
            byte[] x = other.bytes();
            b.write(x, 0, x.length);
            return this;
        }

        private Out tag(int num, boolean ctx, int len) {
            int first = (ctx ? 8 : 0) | Math.min(len, 5);
            if (num < 15)
                b.write((num << 4) | first);
            else
                raw(0xF0 | first, num);
            if (len >= 5) {
                if (len < 254)
                    b.write(len);
                else
                    raw(254, len >> 8, len & 0xFF);
            }
            return this;
        }

        Out open(int num) {
            return raw((num << 4) | 0x0E);
        }

        Out close(int num) {
            return raw((num << 4) | 0x0F);
        }

        private static byte[] minimal(int v) {
            int n = (v & 0xFF000000) != 0 ? 4 : (v & 0xFF0000) != 0 ? 3 : (v & 0xFF00) != 0 ? 2 : 1;
            byte[] x = new byte[n];
            for (int i = 0; i < n; i++)
                x[i] = (byte) (v >> (8 * (n - 1 - i)));
            return x;
        }

        private Out data(int num, boolean ctx, byte[] x) {
            tag(num, ctx, x.length);
            b.write(x, 0, x.length);
            return this;
        }

        private static byte[] string(String s) {
            byte[] t = s.getBytes(StandardCharsets.UTF_8), x = new byte[t.length + 1];
            System.arraycopy(t, 0, x, 1, t.length);      // character set 0 (UTF-8) first
            return x;
        }

        private static byte[] real(float f) {
            return int32(Float.floatToIntBits(f));
        }

        private static byte[] int32(int v) {
            return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
        }

        Out unsigned(int num, int v) {
            return data(num, true, minimal(v));
        }

        Out bool(int num, boolean v) {
            return data(num, true, new byte[] {(byte) (v ? 1 : 0)});
        }

        Out real(int num, float f) {
            return data(num, true, real(f));
        }

        Out string(int num, String s) {
            return data(num, true, string(s));
        }

        Out octets(int num, byte[] x) {
            return data(num, true, x);
        }

        Out oid(int num, int type, int instance) {
            return data(num, true, int32((type << 22) | instance));
        }

        Out appNull() {
            return raw(0x00);
        }

        Out appBool(boolean v) {
            return raw(v ? 0x11 : 0x10);
        }

        Out appUnsigned(int v) {
            return data(2, false, minimal(v));
        }

        Out appEnum(int v) {
            return data(9, false, minimal(v));
        }

        Out appReal(float f) {
            return data(4, false, real(f));
        }

        Out appString(String s) {
            return data(7, false, string(s));
        }

        Out appOid(int type, int instance) {
            return data(12, false, int32((type << 22) | instance));
        }

        /** A bit string of that many bits, all clear. */
        Out appBits(int count) {
            byte[] x = new byte[1 + (count + 7) / 8];
            x[0] = (byte) (x.length * 8 - 8 - count);
            return data(8, false, x);
        }
    }
}
