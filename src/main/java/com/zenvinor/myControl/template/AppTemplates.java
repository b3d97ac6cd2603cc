/*
 * Keeps an ordered map from group mnemonics to TemplatedGroup entries, each binding a Template's
 * named points to the GroupElements of one group. A caller registers the home group with AddHome
 * and other groups with Add, which looks up a Template in the array given to the constructor and
 * may re-sort the map. Update or UpdateCurrent then hands a group's element list to its
 * TemplatedGroup for matching. UpdateCurrent also records currentGroup, which GetPoint and
 * GetActiveHelpLink read. Elements are matched to points by graphic coordinates and TypeMask bits,
 * or for vision templates by position in the list.
 */
package com.zenvinor.myControl.template;

import com.zenvinor.common.bacnet.BACnetProperty;
import com.zenvinor.common.bacnet.group.GroupElementEx;
import com.zenvinor.common.base.Mnemonic;
import com.zenvinor.common.base.Unit;
import com.zenvinor.common.rcp.group.GroupElement;
import com.zenvinor.myControl.android.Logger;
import com.zenvinor.myControl.myControlApp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AppTemplates {

    private static final String VISION_GROUP_TEMPLATE_VERSION = "vision";
    /**
     * Orders keys for the TreeMap in Add by the main and then the instance field of a Mnemonic
     * built from each key. When s2 is the current first key of groupTemplateMap (the entry AddHome
     * puts in front), 1 is returned at once, so s1 sorts after it. Because it reads
     * groupTemplateMap, that map must be non-empty while a sort runs.
     */
    private final Comparator<String> comparator = new Comparator<String>() {
        public int compare(String s1, String s2) {
            Mnemonic o1 = new Mnemonic(s1);
            Mnemonic o2 = new Mnemonic(s2);

            int result = 1;

            // home always first
            if (!groupTemplateMap.entrySet().iterator().next().getKey().equals(s2)) {
                // Equal main and instance give 0, which a TreeMap treats as the same key; -1 comes
                // back when s1 has the smaller main, or the same main and a smaller instance, and
                // the preset 1 in every other case.
                if (o1.main == o2.main && o1.instance == o2.instance)
                    result = 0;
                else if (o1.main <= o2.main && (o1.main != o2.main || o1.instance <= o2.instance))
                    result = -1;
            }

            return result;
        }
    };
    private LinkedHashMap<String, TemplatedGroup> groupTemplateMap;
    private String currentGroup;

    /**
     * Each constant stands for one bit, 1 << ordinal, so INPUT is 1, OUTPUT 2 and ANALOG 512; a
     * template point's typemask is an OR of these bits.
     */
    public enum TypeMask
    {
        INPUT,
        OUTPUT,
        VALUE,
        ANNUAL_SCHED,
        WEEKLY_SCHED,
        LOOP,
        GROUP,
        PROGRAM,
        TREND_LOG,
        ANALOG,
        BINARY,
        MULTISTATE,
        TEXT,
        LINK;

        /**
         * All 32 bits set (-1 as an int); ValidateType accepts any element for this mask without
         * inspecting it.
         */
        static public int ANY_TYPE = 0xffffffff;

        /**
         * Builds a mask describing the element and accepts the element only when every bit of that
         * mask is also in bitMask. Example: a BACnet AI yields ANALOG|INPUT = 513; a bitMask of
         * 513 or 515 passes, while 1 fails because 513 & 1 is 1, not 513. An element whose type
         * maps to no bit gives 0 and is rejected.
         */
        public static boolean ValidateType(int bitMask, GroupElement ge) {
            boolean ret = false;

            if (bitMask != ANY_TYPE) {
                int elementMask = 0;
                boolean isPV = true;

                // Hyperlinks are tested first, so a link gets only the LINK bit whatever else it
                // is.
                if (ge.IsHyperlink()) {
                    elementMask |= LINK.BitMaskValue();
                } else
                if (ge.IsBACnet()) { // BACnet switch
                    // Each case either sets a kind bit (ANALOG, BINARY or MULTISTATE) plus INPUT,
                    // OUTPUT or VALUE, or sets a single bit such as GROUP or TREND_LOG.
                    GroupElementEx geB = (GroupElementEx)ge;

                    switch(geB.getObjectID().objType) {
                    case AI:
                        elementMask |= ANALOG.BitMaskValue();
                        elementMask |= INPUT.BitMaskValue();
                        break;
                    case AO:
                        elementMask |= ANALOG.BitMaskValue();
                        elementMask |= OUTPUT.BitMaskValue();
                        break;
                    case AV:
                        elementMask |= ANALOG.BitMaskValue();
                        elementMask |= VALUE.BitMaskValue();
                        break;
                    case BI:
                        elementMask |= BINARY.BitMaskValue();
                        elementMask |= INPUT.BitMaskValue();
                        break;
                    case BO:
                    case BLO:
                        elementMask |= BINARY.BitMaskValue();
                        elementMask |= OUTPUT.BitMaskValue();
                        break;
                    case BV:
                        elementMask |= BINARY.BitMaskValue();
                        elementMask |= VALUE.BitMaskValue();
                        break;
                    case AS:
                        elementMask |= ANNUAL_SCHED.BitMaskValue();
                        break;
                    case GRP:
                        elementMask |= GROUP.BitMaskValue();
                        break;
                    case LOOP:
                        elementMask |= LOOP.BitMaskValue();
                        break;
                    case MI:
                        elementMask |= MULTISTATE.BitMaskValue();
                        elementMask |= INPUT.BitMaskValue();
                        break;
                    case MO:
                        elementMask |= MULTISTATE.BitMaskValue();
                        elementMask |= OUTPUT.BitMaskValue();
                        break;
                    case PRG:
                        elementMask |= PROGRAM.BitMaskValue();
                        break;
                    case SCHED:
                        elementMask |= WEEKLY_SCHED.BitMaskValue();
                        break;
                    case MV:
                        elementMask |= MULTISTATE.BitMaskValue();
                        elementMask |= VALUE.BitMaskValue();
                        break;
                    case STL:
                    case TLM:
                        elementMask |= TREND_LOG.BitMaskValue();
                        break;
                    // Unlisted object types clear the mask, which makes the element fail the final
                    // check.
                    default:
                        elementMask = 0;
                    }

                    // extra check for present value property
                    isPV = (geB.GetPropertyID().equals(BACnetProperty.BACnetPropertyEnum.PROPID_PRESENT_VALUE.getValue()));
                }
                else {
                    // Only IN, OUT and the VAR_ point types set addDataType, so only they receive
                    // an ANALOG, BINARY or MULTISTATE bit below.
                    boolean addDataType = false;

                    switch (ge.getPtInfo().getPointName().getPtType()) {
                    case CON:
                        elementMask |= LOOP.BitMaskValue();
                        break;
                    case IN:
                        addDataType = true;
                        elementMask |= INPUT.BitMaskValue();
                        break;
                    case OUT:
                        addDataType = true;
                        elementMask |= OUTPUT.BitMaskValue();
                        break;
                    case VAR_A:
                    case VAR_MAIN_B:
                    case VAR_SUB_B:
                    case VAR_SUB_C:
                    case VAR_SUB_D:
                        addDataType = true;
                        elementMask |= VALUE.BitMaskValue();
                        break;
                    case WS:
                        elementMask |= WEEKLY_SCHED.BitMaskValue();
                        break;
                    case AS:
                        elementMask |= ANNUAL_SCHED.BitMaskValue();
                        break;
                    case PRG:
                        elementMask |= PROGRAM.BitMaskValue();
                        break;
                    case TL:
                        elementMask |= TREND_LOG.BitMaskValue();
                        break;
                    case GRP:
                        elementMask |= GROUP.BitMaskValue();
                        break;
                        default:
                            //ignore everything else
                            elementMask = 0;
                    }

                    // additional bit for datatype, only for inputs, outputs and values
                    if(addDataType) {
                        // A binary element gets BINARY only when its fValue is below
                        // Unit.CLOSE_OPEN_IDLE_IDX. Otherwise MULTISTATE is set for multistate
                        // elements and for any non-analog element whose fValue is at or above that
                        // index. An element matching none of these gets no data-type bit, so only
                        // its INPUT, OUTPUT or VALUE bit has to be in bitMask.
                        if (ge.IsAnalog())
                            elementMask |= ANALOG.BitMaskValue();
                        else
                            if (ge.IsBinary() && ge.getPtInfo().getfValue().intValue() < Unit.CLOSE_OPEN_IDLE_IDX)
                                elementMask |= BINARY.BitMaskValue();
                            else
                                if (ge.IsMultistate() || ge.getPtInfo().getfValue().intValue() >= Unit.CLOSE_OPEN_IDLE_IDX)
                                    elementMask |= MULTISTATE.BitMaskValue();
                    }
                }

                // For BACnet elements isPV turns a type match into false when the bound property
                // is not the present value; link and non-BACnet elements keep isPV true.
                if (elementMask != 0 && (bitMask & elementMask) == elementMask)
                    ret = isPV;
            } else
                ret = true;

            return(ret);
        }

        /**
         * Example: LINK has ordinal 13, so its bit is 8192.
         */
        public int BitMaskValue() {
            return 1 << ordinal();
        }
    }

    myControlApp theApp;
    /**
     * Set once in the constructor; every Add and IsValid lookup searches this array.
     */
    private final Template[] templates;

    public AppTemplates(myControlApp app, AppTemplates.Template[] templates) {
        theApp = app;
        this.templates = templates;
        groupTemplateMap = new LinkedHashMap<>();
    }

    /**
     * Puts the upper-cased mnemonic at the front of the map, which the comparator relies on to
     * keep home first. If it is already first nothing changes. Otherwise a new map is started with
     * the home key and the old entries are appended; putAll on an existing key keeps the front
     * position while restoring the earlier value, so a home entry that held a TemplatedGroup keeps
     * it and a new one holds null.
     */
    public void AddHome(String mnemonic) {
        mnemonic = mnemonic.toUpperCase(Locale.ROOT);

        boolean isHomeMnem1st = false;

        boolean isGTMEmpty = groupTemplateMap.isEmpty();

        if (!isGTMEmpty) {
            Set<String> keys = groupTemplateMap.keySet();
            isHomeMnem1st = (keys.contains(mnemonic)) && mnemonic.equals(keys.iterator().next());
        }

        if (!isHomeMnem1st) {
            LinkedHashMap<String, TemplatedGroup> tempTM = null;

            if (!isGTMEmpty) {
                tempTM = groupTemplateMap;
                groupTemplateMap = new LinkedHashMap<>();
            }

            groupTemplateMap.put(mnemonic, null);

            if (!isGTMEmpty)
                groupTemplateMap.putAll(tempTM);
        }
    }

    /**
     * Finds the template for type and version; when none exists the mnemonic is removed, so that
     * group drops out of GetCount and the position lookups. The key is stored as given, without
     * the upper-casing AddHome applies.
     */
    public void Add(String mnemonic, TemplatesEnum type, String version) {
        Template t = GetTemplate(type, version);

        if (t != null) {
            groupTemplateMap.put(mnemonic, new TemplatedGroup(t));

            // In the active group view the map is re-ordered through a TreeMap built with the
            // comparator. The TreeMap is filled before clear because the comparator reads the
            // map's first key, and iterator().next() on the emptied map would throw
            // NoSuchElementException. Keys the comparator finds equal collapse into one entry.
            if (theApp.loader.IsActiveGroupView()) {
                Map sortedTemplateMap = new TreeMap(comparator);
                sortedTemplateMap.putAll(groupTemplateMap);
                groupTemplateMap.clear();
                groupTemplateMap.putAll(sortedTemplateMap);
            }

            Logger.Debug("AppTemplates::Add(" + mnemonic + ", " + type.name() + ", " + t.version + ")");
        }
        else
            groupTemplateMap.remove(mnemonic);
    }

    /**
     * Linear search returning the first template whose type matches and whose version matches
     * after leading zeros are stripped on both sides; null when none does.
     */
    private Template GetTemplate(TemplatesEnum type, String version) {
        for (Template t : templates) {
            if (t.Compare(type, version))
                return t;
        }
        return null;
    }

    public boolean IsValid(TemplatesEnum type, String version) {
        return GetTemplate(type, version) != null;
    }

    /**
     * currentGroup is set even when arElements is null, so GetPoint and GetActiveHelpLink switch
     * to the new group before any matching has run.
     */
    public void UpdateCurrent(String groupMnemonic, ArrayList arElements) {
        currentGroup = groupMnemonic;

        if (arElements != null)
            Update(groupMnemonic, arElements);
    }

    /**
     * Groups not in the map, and a home entry still holding null, are skipped.
     */
    public void Update(String groupMnemonic, ArrayList arElements) {
        TemplatedGroup gt = groupTemplateMap.get(groupMnemonic);

        if(gt != null && arElements != null)
            gt.Update(arElements);
    }

    /**
     * Removes the home entry as well, so the comparator's home-first rule has no home key until
     * AddHome runs again.
     */
    public void Clear() {
        groupTemplateMap.clear();
        currentGroup = null;
    }

    public GroupElement GetGroupLink(String mnem) {
        TemplatedGroup gt = groupTemplateMap.get(mnem);
        return (gt != null) ? gt.groupLink : null;
    }

    public GroupElement GetPoint(String id) {
        TemplatedGroup gt = groupTemplateMap.get(currentGroup);
        return (gt != null) ? gt.GetPoint(id) : null;
    }

    /**
     * Walks the values in insertion order and returns the one at index; a negative or too large
     * index leaves gt null. A null result can also mean the entry at that index holds no
     * TemplatedGroup, as a new home entry does.
     */
    private TemplatedGroup groupByPosition(int index) {
        TemplatedGroup gt = null;
        int i = 0;

        Iterator<TemplatedGroup> gteItr = groupTemplateMap.values().iterator();

        while (gteItr.hasNext()) {
            gt = gteItr.next();

            if (index == i++)
                break;
            else
                gt = null;
        }

        return gt;
    }

    public boolean hasGroupMnemonic(String mnem) {
        return groupTemplateMap.containsKey(mnem);
    }

    /**
     * Same walk as groupByPosition; position 0 is the home entry once AddHome has run.
     */
    public TemplatedGroup GroupByPosition(int pos) {
        TemplatedGroup gt = null;
        int i = 0;

        Iterator<TemplatedGroup> iter = groupTemplateMap.values().iterator();
        while (iter.hasNext()) {
            gt= iter.next();

            if (pos == i++)
                break;
            else
                gt = null;
        }

        return(gt);
    }

    /**
     * Returns the key at pos in map order, or the empty string when pos is out of range; with keys
     * HOME and G2, pos 1 gives G2 and pos 5 gives the empty string.
     */
    public String GroupMnemonicByPosition(int pos) {
        String mnem = "";
        int i = 0;

        Iterator<String> iter = groupTemplateMap.keySet().iterator();
        while (iter.hasNext()) {
            mnem= iter.next();

            if (pos == i++)
                break;
            else
                mnem = "";
        }

        return(mnem);
    }

    /**
     * null both for an out-of-range position and for an entry holding no TemplatedGroup.
     */
    public TemplatesEnum GroupTypeByPosition(int pos) {
        TemplatedGroup gt = GroupByPosition(pos);
        return (gt != null) ? gt.template.type : null;
    }

    public int GetCount() {
        return groupTemplateMap.size();
    }

    public String GetActiveHelpLink() {
        TemplatedGroup gt = groupTemplateMap.get(currentGroup);
        String hlink = (gt != null) ? gt.GetHyperlink(currentGroup) : null;

        if(hlink != null && !hlink.startsWith("http://") && !hlink.startsWith("https://"))
            hlink = "http://" + hlink;

        return hlink;
    }

    /**
     * Template kinds; FromFilename, FromTemplateID and FromVisionType map file names, XML ids and
     * numeric vision group types onto them.
     */
    public enum TemplatesEnum
    {
        VSN_STAV,
        VSN_SPCV,
        VSN_LSTV,
        LSTV,
        STAV,
        SPCV;

        /**
         * Drops the last dot-extension, then returns the first constant whose lower-cased name
         * starts the lower-cased base name: spcv-v3.xml gives base spcv-v3 and so SPCV. null when
         * no name matches.
         */
        public static TemplatesEnum FromFilename(String filename) {
            String[] filenamearray = filename.split("\\.[0-9a-zA-Z]+$");

            for (TemplatesEnum t : TemplatesEnum.values()) {
                if (filenamearray[0].toLowerCase().indexOf(t.name().toLowerCase(Locale.ROOT)) == 0) {
                    return t;
                }
            }
            return null;
        }

        /**
         * Goes through VisionTemplate, so only the values 1, 2 and 3 give VSN_STAV, VSN_SPCV and
         * VSN_LSTV; any other number yields null.
         */
        public static TemplatesEnum FromVisionType(int groupType) {
            TemplatesEnum templatesEnum = null;

            switch (VisionTemplate.FromValue(groupType)) {
                case VSN_STAV:
                    templatesEnum = VSN_STAV;
                    break;
                case VSN_SPCV:
                    templatesEnum = VSN_SPCV;
                    break;
                case VSN_LSTV:
                    templatesEnum = VSN_LSTV;
                    break;
                case INVALID:
                default:
                    break;
            }

            return templatesEnum;
        }

        /**
         * Case-insensitive whole-name match of an id such as stav or VSN_LSTV; null when unknown,
         * which Template.isValid then rejects.
         */
        public static TemplatesEnum FromTemplateID(String str) {
            TemplatesEnum tempType = null;

            for (TemplatesEnum te : TemplatesEnum.values()) {
                if (str.toLowerCase().equals(te.name().toLowerCase(Locale.ROOT))) {
                    tempType = te;
                }
            }
            return (tempType);
        }

        /**
         * Takes the part after the first hyphen of the upper-cased base name and turns each V into
         * 0: lstv-v12.xml gives LSTV-V12, then V12, then 012, which Template.Compare reads as 12.
         * Without a hyphen the version is the empty string.
         */
        public static String getVersion(String filename) {
            String version = "";

            String[] filenamearray = (filename.split("\\.[0-9a-zA-Z]+$")[0].toUpperCase()).split("-");
            if (filenamearray.length > 1) {
                version = filenamearray[1].replace('V', '0');
            }

            return version;
        }

        public static String getVersionFromType(int groupType) {
            // all vision group types share the same template version
            return VISION_GROUP_TEMPLATE_VERSION;
        }
    }

    /**
     * Maps a numeric vision group type onto a template kind; INVALID covers every value not
     * listed.
     */
    private enum VisionTemplate {
        INVALID(-1),
        VSN_STAV(1),
        VSN_SPCV(2),
        VSN_LSTV(3);

        private final int value;

        VisionTemplate() {
            value = -1;
        }

        VisionTemplate(int i) {
            value = i;
        }

        /**
         * Scans all constants; a value matching none keeps INVALID, so FromVisionType's switch
         * always receives a non-null constant.
         */
        public static VisionTemplate FromValue(int v) {
            VisionTemplate vt = INVALID;

            for (VisionTemplate vte : VisionTemplate.values()) {
                if (vte.value == v) {
                    vt = vte;
                }
            }
            return (vt);
        }
    }

    /**
     * One named area of a template, filled from XML by TemplatesParser: a rectangle plus a
     * typemask of TypeMask bits.
     */
    public static class Point {
        /**
         * Marks a geometry value not yet read; a coordinate of -1 given in the XML is therefore
         * treated the same as a missing one.
         */
        static final int INVALID=-1;
        String id;
        int xCoord;
        int yCoord;
        int width;
        int height;
        /**
         * Defaults to TypeMask.ANY_TYPE, so a point without a typemask tag accepts every element
         * type.
         */
        int typemask;

        Point(String id) {
            this.id = id;
            xCoord = INVALID;
            yCoord = INVALID;
            width = INVALID;
            height = INVALID;
            typemask = TypeMask.ANY_TYPE;
        }

        /**
         * A point needs an id and all four geometry values, except in vision templates, which
         * match by order and need no geometry.
         */
        boolean isValid(String template_version) {
            return (id != null
                    && ((xCoord != INVALID
                    && yCoord != INVALID
                    && width != INVALID
                    && height != INVALID)
                    || VISION_GROUP_TEMPLATE_VERSION.equals(template_version)));
        }

        /**
         * Accepts an element whose graphic position lies in the rectangle with its edges included:
         * with xCoord 10 and width 20, x values 10 through 30 pass. A positioned element of the
         * wrong type is rejected with a warning.
         */
        boolean validateGroupElement(GroupElement o) {
            int gfxXCoord = o.getGfxXCoordinate().getInt();
            int gfxYCoord = o.getGfxYCoordinate().getInt();
            boolean valid = gfxXCoord >= xCoord && gfxXCoord <= (xCoord + width)
                    && gfxYCoord >= yCoord && gfxYCoord <= (yCoord + height);

            if(valid == true && TypeMask.ValidateType(typemask, o) == false) {
                valid = false;

                Logger.Warning("Unsupported point type found for " + id);
            }

            return valid;
        }

        /**
         * Vision variant: no position test, only the typemask check.
         */
        boolean validateVisionGroupElement(GroupElement o) {
            boolean valid = true;

            if (TypeMask.ValidateType(typemask, o) == false) {
                valid = false;

                Logger.Warning("Unsupported point type found for " + id);
            }
            return valid;
        }
    }

    /**
     * A parsed template: its kind, its version with leading zeros removed, the group and help
     * areas and the data points.
     */
    public static class Template {
        TemplatesEnum type;
        String version;
        Point group;
        Point help;
        Point[] points;

        Template(String id, String version) {
            this.type = TemplatesEnum.FromTemplateID(id);
            // The (?!$) lookahead keeps a lone final zero, so 007 becomes 7 but 000 becomes 0.
            this.version = version.replaceFirst("^0+(?!$)", ""); //remove leading zeros from version
        }

        void setPoints(Point[] points) {
            this.points = points;
        }

        /**
         * Rejects templates with an unknown id or no points; TemplatesParser keeps only templates
         * passing this, so those it builds have the non-null type that Compare dereferences.
         */
        boolean isValid() {
            return (type != null
                    && points.length > 0);
        }

        /**
         * First point with the given id, or null.
         */
        Point findPoint(String id) {
            Point p = null;

            for (Point po : points) {
                if (po.id.equals(id)) {
                    p = po;
                    break;
                }
            }
            return (p);
        }

        /**
         * Strips leading zeros from the requested version the same way as the constructor, so 02
         * and 2 match.
         */
        Boolean Compare(TemplatesEnum type, String version) {
            return (this.type.equals(type) && this.version.equals(version.replaceFirst("^0+(?!$)", ""))) ? true : false;
        }
    }

    /**
     * Binding of one group to its template: groupElementMap holds one slot per point id, groupLink
     * the element found in the group area and helpGroup the hyperlink found in the help area.
     */
    public static class TemplatedGroup {
        Template template;
        GroupElement groupLink;
        GroupElement helpGroup;
        LinkedHashMap<String, GroupElement> groupElementMap;

        TemplatedGroup(Template temp) {
            if (temp != null) {
                template = temp;
                groupElementMap = new LinkedHashMap<>();

                //build groupElementMap from format data (Template)
                for (Point po : template.points) {
                    // Keys are inserted in template point order and start as null; a repeated
                    // point id keeps a single slot.
                    groupElementMap.put(po.id, null);
                }
            }
        }

        /**
         * Refills every slot from the element list. Non-vision templates give each point the first
         * non-keyword element inside its rectangle that passes its typemask, so one element can
         * fill several overlapping points. Vision templates pair the n-th slot with the n-th
         * element; vIndex advances even when an element is rejected, so that slot stays null
         * without shifting later pairs, and slots beyond the list's end stay null.
         */
        void Update(ArrayList<GroupElement> elements) {
            GroupElement ve;
            int vIndex = 0;

            for (String id : groupElementMap.keySet()) {
                Point p = template.findPoint(id);
                ve = null;

                // vision groups are matched by element order, all others by coordinates
                if (!VISION_GROUP_TEMPLATE_VERSION.equals(template.version)) {
                    for (GroupElement e : elements) {
                        if (p.validateGroupElement(e) && e.IsKeyword() == false) {
                            ve = e;
                            break;
                        }
                    }
                } else if (vIndex < elements.size()) {
                    GroupElement e = elements.get(vIndex++);

                    if (e != null && p.validateVisionGroupElement(e))
                        ve = e;
                }

                groupElementMap.put(id, ve);
            }

            // Group link and help are searched only for non-vision templates, whose group and help
            // points the parser must then have set. groupLink is reset first, while helpGroup
            // keeps its previous value when no hyperlink lies in the help area.
            if (!VISION_GROUP_TEMPLATE_VERSION.equals(template.version)) {
                groupLink = null;
                for (GroupElement e : elements) {
                    if (template.group.validateGroupElement(e)) {
                        groupLink = e;
                        break;
                    }
                }

                for (GroupElement e : elements) {
                    if (e.IsHyperlink() && template.help.validateGroupElement(e)) {
                        helpGroup = e;
                        break;
                    }
                }
            }
        }

        public GroupElement GetPoint(String pointId) {
            return groupElementMap.get(pointId);
        }

        /**
         * null until a help hyperlink has been found; otherwise the element resolves the link for
         * the given mnemonic.
         */
        String GetHyperlink(String mnemonic) {
            return (helpGroup != null) ? helpGroup.GetHyperlink(mnemonic) : null;
        }
    }
}
