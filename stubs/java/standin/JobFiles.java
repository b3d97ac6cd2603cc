/*
 * Plain stand-in for a controller device, used by the tests and by the start command; it is not
 * the device. This file: the /job/*.json files the app loads after a group landing, each built
 * from the model when it is asked for (MPW form: bare JSON).
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** job.json, descriptors.json, decimalpts.json and hyperlink.json; any other file gets 404. */
final class JobFiles implements Endpoint {

    /** Entries of the app's analog unit table (common/base/Unit.java), codes 0-54. */
    private static final int ANALOG_UNITS = 55;
    private static final int DEFAULT_DECIMALS = 1;

    private final DeviceModel model;

    JobFiles(DeviceModel model) {
        this.model = model;
    }

    @Override
    public Reply handle(Request r) {
        if (!"GET".equals(r.method))
            return Reply.NOT_FOUND;
        switch (r.path) {
            case "/job/job.json":
                return Reply.json(job());
            case "/job/descriptors.json":
                return Reply.json(descriptors());
            case "/job/decimalpts.json":
                return Reply.json(decimals());
            case "/job/hyperlink.json":
                return Reply.json(hyperlinks());
            default:
                return Reply.NOT_FOUND;
        }
    }

    /**
     * The device entry "<n>DEV<n>" with its name and model name (app: common/base/JobData). There
     * are no "panel #<n>" entries, so the app addresses the RCP members over RCP, not BACnet.
     */
    private String job() {
        int n = model.panel();
        return "{" + q(n + "DEV" + n) + ":{" + q("Name") + ":" + q(model.deviceName()) + ","
                + q("ModelName") + ":" + q(model.modelName()) + "}}";
    }

    /** {"RCP":{"<panel>":{"name":..,"VAR":{"<n>":{"name":..}},..}}}: the key "1VAR5" names 1VAR5. */
    private String descriptors() {
        Map<String, List<String>> sections = new LinkedHashMap<>();
        for (DeviceModel.Point p : model.points()) {
            String section = p.mnemonic.replaceAll("^\\d+|\\d+$", "");
            sections.computeIfAbsent(section, k -> new ArrayList<>())
                    .add(q(Integer.toString(p.index + 1)) + ":{" + q("name") + ":" + q(p.name) + "}");
        }
        StringBuilder b = new StringBuilder("{\"RCP\":{" + q(Integer.toString(model.panel())) + ":{");
        b.append(q("name")).append(':').append(q(model.deviceName()));
        for (Map.Entry<String, List<String>> e : sections.entrySet())
            b.append(',').append(q(e.getKey())).append(":{").append(String.join(",", e.getValue())).append('}');
        b.append("}}");
        if (model.bacnet().device() != 0)      // "BACnet":{"<device>":{"AV":{"1":"<name>"}}} names 1001AV1
            b.append(',').append(q("BACnet")).append(":{").append(q(Integer.toString(model.bacnet().device())))
                    .append(":{").append(model.bacnet().descriptors()).append("}}");
        return b.append('}').toString();
    }

    /** {"decimalPoints":["1",..]}: entry i is the decimal places of analog unit code i. */
    private String decimals() {
        List<String> list = new ArrayList<>();
        for (int unit = 0; unit < ANALOG_UNITS; unit++)
            list.add(q(Integer.toString(model.decimals().getOrDefault(unit, DEFAULT_DECIMALS))));
        return "{\"decimalPoints\":[" + String.join(",", list) + "]}";
    }

    /**
     * {"<group>":{"<index>":"<url>"}} for the help link members. The index counts 10-byte slots
     * (app: GroupElementList), so member k of a group has index 2k.
     */
    private String hyperlinks() {
        List<String> groups = new ArrayList<>();
        for (DeviceModel.Group g : model.groups()) {
            List<String> links = new ArrayList<>();
            List<DeviceModel.Member> members = g.members();
            for (int k = 0; k < members.size(); k++)
                if (members.get(k).url != null)
                    links.add(q(Integer.toString(2 * k)) + ":" + q(members.get(k).url));
            if (!links.isEmpty())
                groups.add(q(g.mnemonic) + ":{" + String.join(",", links) + "}");
        }
        return "{" + String.join(",", groups) + "}";
    }

    /** A JSON string literal. */
    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                b.append('\\').append(c);
            else if (c < 0x20)
                b.append(String.format("\\u%04x", (int) c));
            else
                b.append(c);
        }
        return b.append('"').toString();
    }
}
