/*
 * Plain stand-in for a controller device, used by the tests and by the start command; it is not
 * the device. This file: the BACnet device of the model (the "bacnet ..." lines of
 * stubs/device-model.txt): its objects, GRP groups and VIEW objects, with the values that change
 * at run time.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Empty (number 0) until a "bacnet device" line names the device. */
public final class BacnetModel {

    /** BACnet object type numbers the app knows (app: common/bacnet/BACnetObjectType). */
    static final int AI = 0, AO = 1, AV = 2, BI = 3, BO = 4, BV = 5, DEV = 8, MI = 13, MO = 14,
            MV = 19, GRP = 26, VIEW = 153;
    private static final Map<String, Integer> TYPES = Map.ofEntries(Map.entry("AI", AI),
            Map.entry("AO", AO), Map.entry("AV", AV), Map.entry("BI", BI), Map.entry("BO", BO),
            Map.entry("BV", BV), Map.entry("MI", MI), Map.entry("MO", MO), Map.entry("MV", MV),
            Map.entry("GRP", GRP), Map.entry("VIEW", VIEW));
    private static final Pattern ID = Pattern.compile("([A-Z]+)(\\d+)");

    /** A point object: analog, binary or multistate input, output or value. */
    public static final class Obj {
        public final int type, instance;
        public final String name;
        /** Analog: the app's RCP unit code; binary/multistate: the app's state table index. */
        public final int units;
        public final List<String> states;
        public final float min, max, increment;
        /** Minutes of timed override (property 1026), or -1 when the object has none. */
        private int override;
        private float value;
        /** A command at the manual priority 8 (outputs, values) or Out_Of_Service (inputs). */
        private boolean manual;
        private boolean outOfService;

        Obj(int type, int instance, String name, Map<String, String> keys) {
            this.type = type;
            this.instance = instance;
            this.name = name;
            this.units = Integer.parseInt(keys.getOrDefault("units", "0"));
            this.states = keys.containsKey("states") ? List.of(keys.get("states").split("/")) : List.of();
            this.value = Float.parseFloat(keys.getOrDefault("value", "0"));
            this.override = Integer.parseInt(keys.getOrDefault("override", "-1"));
            String[] range = keys.getOrDefault("range", analog() ? "0,100" : binary() ? "0,1"
                    : "1," + Math.max(1, states.size())).split(",");
            this.min = Float.parseFloat(range[0]);
            this.max = Float.parseFloat(range[1]);
            this.increment = analog() ? 0.5f : 1f;
        }

        public boolean analog() {
            return type == AI || type == AO || type == AV;
        }

        public boolean binary() {
            return type == BI || type == BO || type == BV;
        }

        public boolean input() {
            return type == AI || type == BI || type == MI;
        }
    }

    public static final class Member {
        public final Obj obj;
        public final int txtX, txtY, gfxX, gfxY;
        /** VIEW members: 0 no change, 1 auto, 2 timed override (app: VisionGroupInterface). */
        public final int edit;

        Member(Obj obj, int[] text, int[] gfx, int edit) {
            this.obj = obj;
            this.txtX = text[0];
            this.txtY = text[1];
            this.gfxX = gfx[0];
            this.gfxY = gfx[1];
            this.edit = edit;
        }
    }

    /** A GRP group (picture = template file name) or a VIEW (viewType 1 STAV, 2 SPCV, 3 LSTV). */
    public static final class Group {
        public final int type, instance;
        public final String name, picture;
        public final int viewType, override;
        final List<Member> members = new ArrayList<>();

        Group(int type, int instance, String name, Map<String, String> keys) {
            this.type = type;
            this.instance = instance;
            this.name = name;
            this.picture = keys.getOrDefault("picture", "");
            this.viewType = Integer.parseInt(keys.getOrDefault("type", "0"));
            this.override = Integer.parseInt(keys.getOrDefault("override", "0"));
        }

        public List<Member> members() {
            return List.copyOf(members);
        }
    }

    private int device;
    private String deviceName = "";
    private final Map<String, Obj> objects = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private Group current;

    /** The BACnet device number, 0 when the model has none. */
    public int device() {
        return device;
    }

    public String deviceName() {
        return deviceName;
    }

    public List<Obj> objects() {
        return new ArrayList<>(objects.values());
    }

    public List<Group> groups() {
        return new ArrayList<>(groups.values());
    }

    /** The object, GRP or VIEW of that type and instance, or null. */
    public Obj object(int type, int instance) {
        return objects.get(key(type, instance));
    }

    public Group group(int type, int instance) {
        return groups.get(key(type, instance));
    }

    /** The object names by type and instance for descriptors.json: "AV":{"1":"<name>"},... */
    String descriptors() {
        Map<String, List<String>> byType = new LinkedHashMap<>();
        for (Obj o : objects.values())
            byType.computeIfAbsent(typeName(o.type), k -> new ArrayList<>())
                    .add(JobFiles.q(Integer.toString(o.instance)) + ":" + JobFiles.q(o.name));
        List<String> sections = new ArrayList<>();
        byType.forEach((t, names) -> sections.add(JobFiles.q(t) + ":{" + String.join(",", names) + "}"));
        return String.join(",", sections);
    }

    static String typeName(int type) {
        for (Map.Entry<String, Integer> e : TYPES.entrySet())
            if (e.getValue() == type)
                return e.getKey();
        return "";
    }

    // ---- run-time state; tests find an object by its id, e.g. "AV1" ----

    public synchronized float value(String id) {
        return byId(id).value;
    }

    public synchronized boolean manual(String id) {
        return byId(id).manual;
    }

    public synchronized boolean outOfService(String id) {
        return byId(id).outOfService;
    }

    public synchronized int override(String id) {
        return byId(id).override;
    }

    synchronized float valueOf(Obj o) {
        return o.value;
    }

    synchronized boolean manualOf(Obj o) {
        return o.input() ? o.outOfService : o.manual;
    }

    synchronized boolean outOfServiceOf(Obj o) {
        return o.outOfService;
    }

    synchronized int overrideOf(Obj o) {
        return o.override;
    }

    /** Present_Value at a priority: 8 sets the manual command, another priority the auto value. */
    synchronized void writeValue(Obj o, Float value, int priority) {
        if (value == null) {                    // relinquish: the auto value stays as it was
            // In BACnet, relinquishing priority 8 makes Present_Value fall back to the next
            // non-null priority or to Relinquish_Default. This stub has no priority array, so it
            // only clears the manual flag and keeps the last written value.
            if (priority == 8)
                o.manual = false;
        } else if (priority == 8) {
            // Inputs take this write whatever Out_Of_Service says, although the Present_Value of a
            // BACnet input can be written only while Out_Of_Service is true.
            o.value = value;
            o.manual = !o.input();
        } else if (!o.manual || o.input()) {
            // While the manual flag is set, writes at every other priority are dropped here. That
            // includes priorities 1 to 7, which in BACnet outrank priority 8 and would take over
            // Present_Value.
            o.value = value;
        }
    }

    synchronized void writeOutOfService(Obj o, boolean oos) {
        o.outOfService = oos;
    }

    synchronized void writeOverride(Obj o, int minutes) {
        o.override = minutes;
    }

    private Obj byId(String id) {
        int[] t = id(id);
        Obj o = object(t[0], t[1]);
        if (o == null)
            throw new IllegalArgumentException("no object " + id);
        return o;
    }

    // ---- the file: "bacnet <line>" ----

    /**
     *   bacnet device <number above 127> name=<text>
     *   bacnet object <AI|AO|AV|BI|BO|BV|MI|MO|MV><n> <name> value=<v> [units=<u>]
     *          [states=<a>/<b>/..] [override=<minutes>] [range=<min>,<max>] [manual]
     *   bacnet group GRP<n> <name> picture=<e.g. LSTV-V01>
     *   bacnet view VIEW<n> <name> type=<1 STAV|2 SPCV|3 LSTV> override=<default minutes>
     *   bacnet member <object id> [text=<x>,<y> gfx=<x>,<y>] [edit=<0|1|2>]
     */
    void line(List<String> words, Map<String, String> keys) {
        if (words.isEmpty())
            throw new IllegalArgumentException("'bacnet' needs a kind");
        String kind = words.get(0);
        if (kind.equals("device")) {
            device = Integer.parseInt(words.get(1));
            // BACnet allows device instances from 0 to 4194302, with 4194303 kept as the wildcard.
            // This stub also refuses 0 to 127.
            if (device <= 127 || device >= 4194303)
                throw new IllegalArgumentException("a BACnet device number is 128-4194302");
            deviceName = keys.getOrDefault("name", "");
            return;
        }
        if (device == 0)
            throw new IllegalArgumentException("'bacnet device' must come first");
        int[] id = id(words.get(1));
        switch (kind) {
            case "object":
                if (id[0] == GRP || id[0] == VIEW)
                    throw new IllegalArgumentException("groups and views have their own lines");
                Obj o = new Obj(id[0], id[1], words.get(2), keys);
                o.manual = words.contains("manual");
                objects.put(key(id[0], id[1]), o);
                break;
            case "group":
            case "view":
                if (id[0] != (kind.equals("group") ? GRP : VIEW))
                    throw new IllegalArgumentException("a " + kind + " is " + kind.toUpperCase(Locale.ROOT) + "<n>");
                current = new Group(id[0], id[1], words.get(2), keys);
                groups.put(key(id[0], id[1]), current);
                break;
            case "member":
                Obj m = object(id[0], id[1]);
                if (current == null || m == null)
                    throw new IllegalArgumentException("a member names an object above, after a group or view");
                current.members.add(new Member(m, pair(keys.getOrDefault("text", "1," + (current.members.size() + 1))),
                        pair(keys.getOrDefault("gfx", "0,0")), Integer.parseInt(keys.getOrDefault("edit", "1"))));
                break;
            default:
                throw new IllegalArgumentException("unknown 'bacnet " + kind + "'");
        }
    }

    private static int[] id(String text) {
        Matcher m = ID.matcher(text.toUpperCase(Locale.ROOT));
        Integer type = m.matches() ? TYPES.get(m.group(1)) : null;
        if (type == null)
            throw new IllegalArgumentException("bad object id " + text);
        return new int[] {type, Integer.parseInt(m.group(2))};
    }

    private static int[] pair(String text) {
        String[] p = text.split(",");
        return new int[] {Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim())};
    }

    private static String key(int type, int instance) {
        return type + ":" + instance;
    }
}
