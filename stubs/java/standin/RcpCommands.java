/*
 * Plain stand-in for a controller device, used by the tests and by the start command; it is not
 * the device. This file: /RCP/query, the group probe (cmd=20), the member list (cmd=19) and the
 * member write (cmd=125), with the byte layouts the app's common/rcp classes decode and encode.
 */
package standin;

import java.util.Base64;
import java.util.List;

/** RCP replies are pure base64, without a status. Anything this device does not have gets 404. */
final class RcpCommands implements Endpoint {

    private static final int CMD_GROUP_DATA = 19, CMD_POINT = 20, CMD_WRITE_ELEMENT = 125;
    private static final int RECORD = 20, UPDATE = 12, NAME = 32, PICTURE = 8, PROBE = 44;

    // Flag byte of a record (app: PointInfo): b3 marks the 20-byte format, b2 the end-user role,
    // b1 analog (multistate too), b0 manual.
    private static final int F_FORMAT = 0x08, F_END_USER = 0x04, F_ANALOG = 0x02, F_MANUAL = 0x01;
    /** The units byte of a help link keyword (app: GroupElement.HYPERLINK_BYTE_UNIT_INT). */
    private static final int HYPERLINK_UNITS = 85;

    private final DeviceModel model;

    RcpCommands(DeviceModel model) {
        this.model = model;
    }

    @Override
    public Reply handle(Request r) {
        Integer cmd = r.intParam("cmd"), xh = r.intParam("xh"), xl = r.intParam("xl");
        Integer dest = r.intParam("dest"), subd = r.intParam("subd");
        // Only the main panel itself: no sub panels behind it.
        if (cmd == null || xh == null || xl == null || dest == null || dest != model.panel()
                || (subd != null && subd != 0))
            return Reply.NOT_FOUND;
        switch (cmd) {
            case CMD_POINT:
                return probe(xl | (xh << 8));
            case CMD_GROUP_DATA:
                return memberList(xh, xl);
            case CMD_WRITE_ELEMENT:
                return write(r);
            default:
                return Reply.NOT_FOUND;
        }
    }

    /** cmd=20 on a group's point name: the group's name and picture (app: ReliablePoints.GroupPoint). */
    private Reply probe(int pointName) {
        int panel = pointName >> 11, type = (pointName >> 7) & 0x0F, index = pointName & 0x7F;
        DeviceModel.Group g = type == DeviceModel.TYPE_GRP && panel == model.panel()
                ? model.group(panel, index + 1) : null;
        if (g == null)
            return Reply.NOT_FOUND;
        byte[] b = new byte[PROBE]; // the last four bytes (node type, sub type, style, mode) stay 0
        putText(b, 0, g.name, NAME);
        putText(b, NAME, g.picture, PICTURE);
        return Reply.text(Base64.getEncoder().encodeToString(b));
    }

    /** cmd=19, xl = group instance - 1: one 20-byte record per member (app: GroupElementList). */
    private Reply memberList(int xh, int xl) {
        DeviceModel.Group g = xh == 0 ? model.group(model.panel(), xl + 1) : null;
        if (g == null)
            return Reply.NOT_FOUND;
        List<DeviceModel.Member> members = g.members();
        byte[] b = new byte[members.size() * RECORD];
        synchronized (model) {
            for (int i = 0; i < members.size(); i++)
                record(members.get(i), b, i * RECORD);
        }
        return Reply.text(Base64.getEncoder().encodeToString(b));
    }

    /**
     * cmd=125: data holds the first 12 bytes of a record (app: GroupElement.GetEncodedUpdateString).
     * The point named in it takes the value and the manual flag. The reply is those 12 bytes as
     * the device now has them.
     */
    private Reply write(Request r) {
        byte[] d;
        try {
            d = Base64.getDecoder().decode(r.param("data") == null ? "" : r.param("data"));
        } catch (IllegalArgumentException e) {
            return Reply.NOT_FOUND;
        }
        if (!"POST".equals(r.method) || d.length != UPDATE)
            return Reply.NOT_FOUND;
        int name = u8(d[0]) | (u8(d[1]) << 8);
        DeviceModel.Point p = model.point(name >> 11, (name >> 7) & 0x0F, name & 0x7F);
        if (p == null || p.kind == DeviceModel.Kind.GROUP)
            return Reply.NOT_FOUND;
        float value = Float.intBitsToFloat(u8(d[2]) | u8(d[3]) << 8 | u8(d[4]) << 16 | u8(d[5]) << 24);
        byte[] reply = d.clone();
        synchronized (model) {
            model.write(p, value, (d[6] & F_MANUAL) != 0);
            pointInfo(p, model.valueOf(p), model.manualOf(p), reply, 0);
        }
        return Reply.text(Base64.getEncoder().encodeToString(reply));
    }

    /** One member as 20 bytes, the layout GroupElement's constructor reads (little-endian words). */
    private void record(DeviceModel.Member m, byte[] b, int at) {
        if (m.point == null) {
            // Help link keyword: point name 0, digital, "auto/manual" bit set, units 85.
            b[at + 6] = (byte) (F_FORMAT | F_MANUAL);
            b[at + 7] = (byte) HYPERLINK_UNITS;
        } else {
            pointInfo(m.point, model.valueOf(m.point), model.manualOf(m.point), b, at);
        }
        b[at + 8] = (byte) m.txtY;                 // 0 would mark the member deleted
        b[at + 9] = (byte) m.txtX;
        // bytes 10-11: font size, colour, animation index and msbpanel all 0
        put16(b, at + 12, m.hiLimit);
        put16(b, at + 14, m.loLimit);
        boolean shown = m.point != null;
        put16(b, at + 16, (m.gfxY << 2) | (shown ? 1 : 0));         // onHighColour 0, doBox 0, showUnits
        put16(b, at + 18, (m.gfxX << 6) | (shown ? 2 : 0));         // offLowColour 0, display, animUnits 0
    }

    /** The first 8 bytes of a record: point name, value (float), flags, units. */
    private static void pointInfo(DeviceModel.Point p, float value, boolean manual, byte[] b, int at) {
        put16(b, at, (p.panel << 11) | (p.type << 7) | p.index);
        int bits = Float.floatToIntBits(value);
        for (int i = 0; i < 4; i++)
            b[at + 2 + i] = (byte) (bits >> (8 * i));
        int flags = F_FORMAT | (p.endUser ? F_END_USER : 0) | (manual ? F_MANUAL : 0);
        if (p.kind == DeviceModel.Kind.ANALOG || p.kind == DeviceModel.Kind.MULTISTATE)
            flags |= F_ANALOG;
        b[at + 6] = (byte) flags;
        b[at + 7] = (byte) p.units;
    }

    private static void putText(byte[] b, int at, String text, int size) {
        byte[] t = text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        System.arraycopy(t, 0, b, at, Math.min(t.length, size)); // NUL padded
    }

    private static void put16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static int u8(byte b) {
        return b & 0xFF;
    }
}
