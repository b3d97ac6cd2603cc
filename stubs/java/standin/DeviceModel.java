/*
 * Plain stand-in for a controller device, used by the tests and by the start command; it is not
 * the device. This file: the model of the one device it plays (users, points, groups), read from
 * a plain-text file whose format stubs/device-model.txt explains in its comments.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The device's data. Values and manual flags change at run time; everything else is fixed. */
public final class DeviceModel {

    /** RCP point type codes, the 4-bit type field of a point name (app: common/rcp/EnumPointTypes). */
    public static final int TYPE_OUT = 1, TYPE_IN = 2, TYPE_VAR = 3, TYPE_GRP = 11;

    private static final Pattern MNEMONIC = Pattern.compile("(\\d+)(VAR|OUT|IN|GRP)(\\d+)");

    public enum Kind { ANALOG, BINARY, MULTISTATE, GROUP }

    public static final class User {
        public final String name, password, groupRedirect;
        public final int roleMask;

        User(String name, String password, String groupRedirect, int roleMask) {
            this.name = name;
            this.password = password;
            this.groupRedirect = groupRedirect;
            this.roleMask = roleMask;
        }
    }

    /** A point of the device. Each group also has one, of kind GROUP, for link members. */
    public static final class Point {
        public final String mnemonic, name;
        public final int panel, type, index;
        public final Kind kind;
        /** The RCP units byte: analog unit code, 64.. for multistate, 0 for binary and groups. */
        public final int units;
        public final boolean endUser;
        /** For reading only: the app takes RCP state texts from units and value (common/base/Unit.java). */
        public final List<String> states;
        private float value;
        private boolean manual;

        Point(String mnemonic, int panel, int type, int index, String name, Kind kind, int units,
              boolean endUser, List<String> states, float value, boolean manual) {
            this.mnemonic = mnemonic;
            this.panel = panel;
            this.type = type;
            this.index = index;
            this.name = name;
            this.kind = kind;
            this.units = units;
            this.endUser = endUser;
            this.states = states;
            this.value = value;
            this.manual = manual;
        }
    }

    /** One entry of a group: a point, or (point == null) the help link keyword. */
    public static final class Member {
        public final Point point;
        public final String url;
        public final int txtX, txtY, gfxX, gfxY, hiLimit, loLimit;

        Member(Point point, String url, int[] text, int[] gfx, int[] limits) {
            this.point = point;
            this.url = url;
            this.txtX = text[0];
            this.txtY = text[1];
            this.gfxX = gfx[0];
            this.gfxY = gfx[1];
            this.hiLimit = limits[0];
            this.loLimit = limits[1];
        }
    }

    public static final class Group {
        public final String mnemonic, name, picture;
        public final int panel, instance;
        final List<Member> members = new ArrayList<>();

        Group(String mnemonic, int panel, int instance, String name, String picture) {
            this.mnemonic = mnemonic;
            this.panel = panel;
            this.instance = instance;
            this.name = name;
            this.picture = picture;
        }

        public List<Member> members() {
            return Collections.unmodifiableList(members);
        }
    }

    private int panel = -1;
    private String deviceName = "", modelName = "";
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Point> points = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<Integer, Integer> decimals = new TreeMap<>();
    private final BacnetModel bacnet = new BacnetModel();

    private DeviceModel() {
    }

    // ---- test-facing access: a member is found by group mnemonic and point name ----

    public synchronized float value(String group, String member) {
        return find(group, member).value;
    }

    public synchronized void setValue(String group, String member, float value) {
        find(group, member).value = value;
    }

    public synchronized boolean manual(String group, String member) {
        return find(group, member).manual;
    }

    public synchronized void setManual(String group, String member, boolean manual) {
        find(group, member).manual = manual;
    }

    private Point find(String group, String member) {
        Group g = groups.get(group.toUpperCase(Locale.ROOT));
        if (g == null)
            throw new IllegalArgumentException("no group " + group);
        for (Member m : g.members)
            if (m.point != null && m.point.name.equals(member))
                return m.point;
        throw new IllegalArgumentException("no member '" + member + "' in " + group);
    }

    // ---- access for the endpoints ----

    public int panel() {
        return panel;
    }

    /** The BACnet device of the "bacnet ..." lines (number 0 when there are none). */
    public BacnetModel bacnet() {
        return bacnet;
    }

    public String deviceName() {
        return deviceName;
    }

    public String modelName() {
        return modelName;
    }

    public List<User> users() {
        return new ArrayList<>(users.values());
    }

    public List<Group> groups() {
        return new ArrayList<>(groups.values());
    }

    public List<Point> points() {
        return new ArrayList<>(points.values());
    }

    /** Decimal places by analog unit code, for the units the model names. */
    public Map<Integer, Integer> decimals() {
        return Collections.unmodifiableMap(decimals);
    }

    public Group group(int panel, int instance) {
        for (Group g : groups.values())
            if (g.panel == panel && g.instance == instance)
                return g;
        return null;
    }

    public Point point(int panel, int type, int index) {
        for (Point p : points.values())
            if (p.panel == panel && p.type == type && p.index == index)
                return p;
        return null;
    }

    public synchronized float valueOf(Point p) {
        return p.value;
    }

    public synchronized boolean manualOf(Point p) {
        return p.manual;
    }

    synchronized void write(Point p, float value, boolean manual) {
        p.value = value;
        p.manual = manual;
    }

    // ---- the file ----

    public static DeviceModel load(Path file) throws IOException {
        DeviceModel model = new DeviceModel();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        Group current = null;
        List<String[]> pending = new ArrayList<>(); // where, group, member/help, target, text, gfx, limits
        for (int n = 1; n <= lines.size(); n++) {
            String where = file.getFileName() + ":" + n + ": ";
            List<String> words = new ArrayList<>();
            Map<String, String> keys = new LinkedHashMap<>();
            split(lines.get(n - 1), words, keys);
            if (words.isEmpty())
                continue;
            try {
                switch (words.get(0)) {
                    case "device":
                        need(words, 2);
                        model.panel = Integer.parseInt(words.get(1));
                        model.deviceName = keys.getOrDefault("name", "");
                        model.modelName = keys.getOrDefault("model", "");
                        break;
                    case "user":
                        need(words, 3);
                        User u = new User(words.get(1), words.get(2),
                                required(keys, "redirect"), Integer.parseInt(required(keys, "rolemask")));
                        model.users.put(u.name, u);
                        break;
                    case "decimals":
                        for (Map.Entry<String, String> e : keys.entrySet())
                            model.decimals.put(Integer.valueOf(e.getKey()), Integer.valueOf(e.getValue()));
                        break;
                    case "point":
                        need(words, 4);
                        model.addPoint(words, keys);
                        break;
                    case "group":
                        need(words, 3);
                        current = model.addGroup(words.get(1), words.get(2), required(keys, "picture"));
                        break;
                    case "member":
                    case "help":
                        need(words, 2);
                        if (current == null)
                            throw new IllegalArgumentException("member before any group");
                        pending.add(new String[] {where, current.mnemonic, words.get(0), words.get(1),
                                required(keys, "text"), required(keys, "gfx"), keys.getOrDefault("limits", "0,0")});
                        break;
                    case "bacnet":
                        model.bacnet.line(words.subList(1, words.size()), keys);
                        break;
                    default:
                        throw new IllegalArgumentException("unknown line '" + words.get(0) + "'");
                }
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(where + e.getMessage(), e);
            }
        }
        // Members are resolved last, so a link may name a group defined further down.
        for (String[] m : pending) {
            try {
                Point p = null;
                String url = null;
                if (m[2].equals("help")) {
                    url = m[3];
                } else {
                    p = model.points.get(m[3].toUpperCase(Locale.ROOT));
                    if (p == null)
                        throw new IllegalArgumentException("no point or group " + m[3]);
                }
                int[] text = pair(m[4], 0, 255), gfx = pair(m[5], 0, 1023), limits = pair(m[6], 0, 65535);
                if (text[1] == 0)
                    throw new IllegalArgumentException("text y 0 marks a deleted member");
                model.groups.get(m[1]).members.add(new Member(p, url, text, gfx, limits));
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(m[0] + e.getMessage(), e);
            }
        }
        if (model.panel < 1 || model.panel > 31)
            throw new IllegalArgumentException(file + ": a 'device <panel 1-31>' line is required");
        return model;
    }

    private void addPoint(List<String> words, Map<String, String> keys) {
        int[] id = mnemonic(words.get(1));
        if (id[1] == TYPE_GRP)
            throw new IllegalArgumentException("groups are defined by 'group' lines");
        Kind kind = Kind.valueOf(words.get(3).toUpperCase(Locale.ROOT));
        if (kind == Kind.GROUP)
            throw new IllegalArgumentException("kind is analog, binary or multistate");
        int units = Integer.parseInt(keys.getOrDefault("units", "0"));
        if (kind == Kind.ANALOG && (units < 0 || units > 53))
            throw new IllegalArgumentException("analog units are 0-53");
        if (kind == Kind.MULTISTATE && (units < 54 || units > 255))
            throw new IllegalArgumentException("multistate units are 54-255");
        List<String> states = keys.containsKey("states")
                ? List.of(keys.get("states").split("/")) : List.of();
        String mnemonic = words.get(1).toUpperCase(Locale.ROOT);
        if (points.containsKey(mnemonic))
            throw new IllegalArgumentException("point " + mnemonic + " defined twice");
        points.put(mnemonic, new Point(mnemonic, id[0], id[1], id[2], words.get(2), kind, units,
                words.contains("enduser"), states, Float.parseFloat(required(keys, "value")),
                words.contains("manual")));
    }

    private Group addGroup(String mnemonicText, String name, String picture) {
        int[] id = mnemonic(mnemonicText);
        if (id[1] != TYPE_GRP)
            throw new IllegalArgumentException("a group mnemonic is <panel>GRP<n>");
        if (id[2] >= 64)
            throw new IllegalArgumentException("groups 1-64 only");
        if (picture.length() > 8)
            throw new IllegalArgumentException("the picture name has 8 characters at most");
        if (name.getBytes(StandardCharsets.ISO_8859_1).length > 32)
            throw new IllegalArgumentException("the group name has 32 characters at most");
        String mnemonic = mnemonicText.toUpperCase(Locale.ROOT);
        if (groups.containsKey(mnemonic))
            throw new IllegalArgumentException("group " + mnemonic + " defined twice");
        Group g = new Group(mnemonic, id[0], id[2] + 1, name, picture);
        groups.put(mnemonic, g);
        points.put(mnemonic, new Point(mnemonic, id[0], TYPE_GRP, id[2], name, Kind.GROUP, 0,
                false, List.of(), 0f, false));
        return g;
    }

    /** "1VAR5" -> {panel 1, type 3, index 4}; the panel must be this device's. */
    private int[] mnemonic(String text) {
        Matcher m = MNEMONIC.matcher(text.toUpperCase(Locale.ROOT));
        if (!m.matches())
            throw new IllegalArgumentException("bad mnemonic " + text);
        int p = Integer.parseInt(m.group(1)), n = Integer.parseInt(m.group(3));
        if (p != panel)
            throw new IllegalArgumentException(text + " is not on panel " + panel);
        if (n < 1 || n > 128)
            throw new IllegalArgumentException(text + ": instances are 1-128");
        int type;
        switch (m.group(2)) {
            case "OUT": type = TYPE_OUT; break;
            case "IN": type = TYPE_IN; break;
            case "GRP": type = TYPE_GRP; break;
            default: type = TYPE_VAR; break;
        }
        return new int[] {p, type, n - 1};
    }

    private static int[] pair(String text, int min, int max) {
        String[] parts = text.split(",");
        if (parts.length != 2)
            throw new IllegalArgumentException("expected x,y but got " + text);
        int[] r = {Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        for (int v : r)
            if (v < min || v > max)
                throw new IllegalArgumentException(text + " is outside " + min + "-" + max);
        return r;
    }

    private static void need(List<String> words, int count) {
        if (words.size() < count)
            throw new IllegalArgumentException("'" + words.get(0) + "' needs " + (count - 1) + " fields");
    }

    private static String required(Map<String, String> keys, String key) {
        String v = keys.get(key);
        if (v == null)
            throw new IllegalArgumentException("missing " + key + "=");
        return v;
    }

    /**
     * Splits a line into words and key=value pairs. Double quotes group blanks into one word or
     * value, and a token that starts with a quote is always a word; a '#' at the start of a token
     * starts a comment.
     */
    static void split(String line, List<String> words, Map<String, String> keys) {
        StringBuilder cur = new StringBuilder();
        boolean quoted = false, any = false, word = false;
        for (int i = 0; i <= line.length(); i++) {
            char c = i < line.length() ? line.charAt(i) : ' ';
            if (c == '"') {
                word |= !any;
                quoted = !quoted;
                any = true;
            } else if (quoted || !Character.isWhitespace(c)) {
                if (c == '#' && !any)
                    break;
                cur.append(c);
                any = true;
            } else if (any) {
                add(cur.toString(), word, words, keys);
                cur.setLength(0);
                any = word = false;
            }
        }
        if (quoted)
            throw new IllegalArgumentException("unclosed quote in: " + line);
        if (any)
            add(cur.toString(), word, words, keys);
    }

    private static void add(String token, boolean word, List<String> words, Map<String, String> keys) {
        int eq = token.indexOf('=');
        if (!word && eq > 0 && !words.isEmpty())
            keys.put(token.substring(0, eq), token.substring(eq + 1));
        else
            words.add(token);
    }
}
