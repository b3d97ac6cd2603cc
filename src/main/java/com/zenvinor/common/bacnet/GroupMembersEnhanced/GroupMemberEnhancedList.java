/*
 * Builds the ordered list of group elements for a group display, either from device results alone
 * or from a JSON layout combined with those results, and can then attach rendering info by
 * position. The results-only add keeps one slot per result, with null for any result it can't use,
 * so that slot i lines up with entry i of the rendering-info add. The JSON add walks the "points"
 * array and decides per point whether it is a BACnet point, an RCP point or a keyword. It scales
 * each position into the element coordinate range and hands construction to createFromBACnet or
 * createFromRCP, skipping any element that comes back null. getList exposes the result.
 */
package com.zenvinor.common.bacnet.GroupMembersEnhanced;

import com.zenvinor.common.bacnet.BACnetObjectType;
import com.zenvinor.common.bacnet.data.BACnetProprietary;
import com.zenvinor.common.bacnet.data.ObjectID;
import com.zenvinor.common.bacnet.group.GroupElementEx;
import com.zenvinor.common.base.Bit;
import com.zenvinor.common.base.BitArray;
import com.zenvinor.common.base.Mnemonic;
import com.zenvinor.common.rcp.PointName;
import com.zenvinor.common.rcp.group.GroupElement;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberEnhancedList
{
    /**
     * Elements in insertion order; the results-only add can leave null entries here, and the
     * rendering-info add skips them.
     */
    private final ArrayList<GroupElement> gmeList;
    private static final String JSON_ANALOG = "analog";
    private static final String JSON_BACKGROUND_HEIGHT = "background_height";
    private static final String JSON_BACKGROUND_WIDTH = "background_width";
    private static final String JSON_BACnet_DEVICE = "BACnet_device";
    private static final String JSON_BACnet_INSTANCE = "BACnet_instance";
    private static final String JSON_BACnet_OBJECT_TYPE = "BACnet_object_type";
    private static final String JSON_BACnet_POINT = "BACnet_point";
    private static final String JSON_BACnet_PROPERTY = "BACnet_property";
    private static final String JSON_DECOM = "decom";
    private static final String JSON_DIGITAL_ANALOG = "digital/analog";
    private static final String JSON_FORMAT = "format";
    private static final String JSON_GEL_INDEX = "gel_index";
    private static final String JSON_GEL_TYPE = "gel_type";
    private static final String JSON_NETWORK = "network";
    private static final String JSON_NORMAL = "normal";
    private static final String JSON_OPERATOR = "operator";
    private static final String JSON_POINT = "point";
    private static final String JSON_POINTS = "points";
    private static final String JSON_RCP_DATATYPE = "RCP_datatype";
    private static final String JSON_RCP_INSTANCE = "RCP_instance";
    private static final String JSON_RCP_PANEL = "RCP_panel";
    private static final String JSON_RCP_POINT = "RCP_point";
    private static final String JSON_RCP_SUBB = "Sub_B";
    private static final String JSON_RCP_SUBPANEL = "RCP_subpanel";
    private static final String JSON_ROLE = "role";
    private static final String JSON_SECURITY = "security";
    private static final String JSON_UNITS = "units";
    private static final String JSON_USER = "user";
    private static final String JSON_VALUE = "value";
    private static final String JSON_X_POS = "x-pos";
    private static final String JSON_Y_POS = "y-pos";

    public GroupMemberEnhancedList()
    {
        gmeList = new ArrayList<>();
    }

    public void add(String Owner, BACnetProprietary.GroupMembersEnhancedResults Results)
    {
        // A null element is still added for each rejected result, so list positions keep matching
        // the order of the results.
        for (BACnetProprietary.SeqGroupMembersEnhancedResult seq : Results.GetArray())
        {
            BACnetProprietary.GroupMembersEnhancedResult gme = seq.ConstructObject();
            GroupElementEx element = null;
            // An element is made only for a type accepted by isValidType that also has a non-null
            // access result.
            if (isValidType(gme.dopr.getObject().objType) && gme.accessResult != null)
                element = new GroupElementEx(Owner, gme.dopr, gme.accessResult);
            gmeList.add(element);
        }
    }

    public void add(String Owner, BACnetProprietary.GroupMembersEnhancedResults Results, JSONObject groups)
    {
        GroupElement grpelem;
        try
        {
            // A missing "points" key throws JSONException, which ends the whole parse through the
            // catch below; any elements added before the throw stay in the list.
            JSONArray points = groups.getJSONArray(JSON_POINTS);
            for (int i=0; i<points.length(); i++)
            {
                // parse point specific data
                JSONObject point = (JSONObject) points.get(i);
                String gel_type = point.getString(JSON_GEL_TYPE);
                boolean bBACnet = true;
                String sPoint = null;
                // Only gel_type "point" sets sPoint; every other gel_type leaves it null and is
                // turned into a keyword further down.
                if (gel_type.equals(JSON_POINT))
                {
                    try
                    {
                        // For a point on the owner's own device, the owner's main panel number is
                        // put in front of the point text to form a full mnemonic. A missing
                        // BACnet_device or BACnet_point key throws, and the catch then treats the
                        // point as RCP.
                        if (point.getInt(JSON_BACnet_DEVICE) == ObjectID.CURRENT_DEVICE_INSTANCE) // if no sub controller
                        {
                            Mnemonic mnemonic = new Mnemonic(Owner);
                            int panel = mnemonic.main;
                            sPoint = panel + point.getString(JSON_BACnet_POINT);
                        }
                        else
                        {
                            sPoint = point.getString(JSON_BACnet_POINT);
                        }
                    }
                    catch (JSONException e)        // if rcp
                    {
                        // The point must have RCP_point here; if that key is also missing, the
                        // exception leaves through the outer catch and ends parsing of the
                        // remaining points.
                        sPoint = point.getString(JSON_RCP_POINT);
                        bBACnet = false;
                    }
                }

                // parse position specific data
                int x_pos = point.getInt(JSON_X_POS) * GroupElement.MAX_GEL_XCOORD / groups.getInt(JSON_BACKGROUND_WIDTH);
                int y_pos = point.getInt(JSON_Y_POS) * GroupElement.MAX_GEL_YCOORD / groups.getInt(JSON_BACKGROUND_HEIGHT);

                if(null != sPoint)
                {
                    Mnemonic mne = new Mnemonic(sPoint);
                    // bBACnet stays true unless the BACnet lookup above threw and the RCP key was
                    // used instead.
                    if (bBACnet)
                        grpelem = createFromBACnet(Owner, mne, point, Results);
                    else    // rcp
                        grpelem = createFromRCP(Owner, mne, point, Results);
                }
                else    // non-point elements are shown as keywords
                {
                    // A null mnemonic sends createFromBACnet down its offline branch. If that
                    // returns null because a key is missing, MakeKeyword throws
                    // NullPointerException, and the catch below silently stops the parse.
                    grpelem = createFromBACnet(Owner, null, point, Results);
                    grpelem.MakeKeyword();
                    grpelem.getPtInfo().setUnits(GroupElement.HYPERLINK_BYTE_UNIT_INT);
                }
                if (grpelem != null)
                {
                    // The coordinate BitArrays are read, changed and then written back through the
                    // setters, so the new positions take effect even if the getters hand out
                    // copies.
                    BitArray x = grpelem.getGfxXCoordinate();
                    x.setInt(x_pos);
                    BitArray y = grpelem.getGfxYCoordinate();
                    y.setInt(y_pos);
                    grpelem.setGfxXCoordinate(x);
                    grpelem.setGfxYCoordinate(y);
                    gmeList.add(grpelem);
                }
            } // for
        }
        catch (JSONException e)
        {
            // A malformed entry aborts all later points; the elements already built are kept.
            e.printStackTrace();
            return;
        }
        catch (NullPointerException e)
        {
            // This path is reached, for example, when a keyword element could not be built or an
            // RCP point is resolved online with null Results.
            return;
        }
    }

    /**
     * Returns one of four things: an element built from the JSON alone (offline or keyword); the
     * matching element from Results (online); a blank element when Results is empty; or null when
     * no result matches or a needed JSON key is missing.
     */
    private GroupElementEx createFromBACnet(String Owner, Mnemonic mnemonic, JSONObject point, BACnetProprietary.GroupMembersEnhancedResults Results)
    {
        GroupElementEx groupElementEx;
        try
        {
            // parse general data
            BACnetObjectType btype = BACnetObjectType.FromValue(point.getInt(JSON_BACnet_OBJECT_TYPE));
            int bacnetInstance = point.getInt(JSON_BACnet_INSTANCE);
            int gel_index = point.getInt(JSON_GEL_INDEX);
            int device = point.getInt(JSON_BACnet_DEVICE);
            // As an int, 0xFFFFFFFF is -1. Here it marks that no units were read from the JSON;
            // units are read only for points on another device.
            int bacnetUnits =  0xFFFFFFFF;     //Init with the max value of unsigned int
            if (device == ObjectID.CURRENT_DEVICE_INSTANCE)
            {
                // A device value meaning "this device" is replaced by the owner's main panel
                // number, so the element gets a concrete device.
                device = new Mnemonic(Owner).main;
            }
            else
            {
                bacnetUnits = point.getInt(JSON_UNITS);
            }
            // Keywords, unresolved mnemonics and GRP entries get only their type, property,
            // instance, device and index; no value fields are read from the JSON.
            if(null == mnemonic || !mnemonic.valid || mnemonic.type.equalsIgnoreCase("GRP"))  // not online
            {
                groupElementEx = new GroupElementEx(btype, point.getInt(JSON_BACnet_PROPERTY), bacnetInstance, device);
                // parse offline data
                groupElementEx.SetGroupElementIndex(gel_index);
            }
            else
            {
                groupElementEx = null;
                if(null != Results)  // online
                {
                    // no results: hand back a blank element
                    if (!Results.GetArray().iterator().hasNext())
                        return new GroupElementEx();
                    // Each result is rebuilt with the same filter as the results-only add, and its
                    // mnemonic text is compared with the requested one; the first match wins.
                    for (Iterator<BACnetProprietary.SeqGroupMembersEnhancedResult> it = Results.GetArray().iterator(); it.hasNext();)
                    {
                        BACnetProprietary.GroupMembersEnhancedResult gme = it.next().ConstructObject();
                        BACnetObjectType objType = gme.dopr.getObject().objType;
                        GroupElementEx objToCheck = null;
                        if (isValidType(objType) && gme.accessResult != null)
                            objToCheck = new GroupElementEx(Owner, gme.dopr, gme.accessResult);
                        if(objToCheck != null && objToCheck.GetMnemonic().equals(mnemonic.toString()))
                        {
                            groupElementEx = objToCheck;
                            break;
                        }
                    }
                    // A point that can't be found among the online results is dropped by the
                    // caller, because null elements are not added.
                    if(groupElementEx == null)
                        return null;

                    // parse online data
                    groupElementEx.SetGroupElementIndex(gel_index);
                    // Any role other than "operator", including an empty string, sets the role bit
                    // true.
                    groupElementEx.getPtInfo().setbRole(new Bit( point.getString(JSON_ROLE).equals(JSON_OPERATOR) ? false : true));
                    // The device's own units are overridden only when units were read from the
                    // JSON, that is, for points on another device.
                    if (bacnetUnits != 0xFFFFFFFF)
                        groupElementEx.getPtInfo().setUnits(bacnetUnits);
                }
                else    // offline
                {
                    // With no Results, every point field comes from the JSON, and a missing key
                    // turns the whole element into null through the catch.
                    groupElementEx = new GroupElementEx(btype, point.getInt(JSON_BACnet_PROPERTY), bacnetInstance, device);
                    // parse offline data
                    groupElementEx.SetGroupElementIndex(gel_index);
                    groupElementEx.getPtInfo().setUnits(point.getInt(JSON_UNITS));
                    groupElementEx.getPtInfo().setfValue(Float.valueOf(point.getString(JSON_VALUE)));
                    groupElementEx.getPtInfo().setbDecommissioned(new Bit(point.getString(JSON_DECOM).equals(JSON_NORMAL)));
                    // The digital/analog bit is true only for the exact text "analog".
                    groupElementEx.getPtInfo().setbDigitalAnalog(new Bit(point.getString(JSON_DIGITAL_ANALOG).equals(JSON_ANALOG)));
                    groupElementEx.getPtInfo().setbRole(new Bit( point.getString(JSON_ROLE).equals(JSON_OPERATOR) ? false : true));
                    groupElementEx.getPtInfo().setbFormat(new Bit(point.getBoolean(JSON_FORMAT)));
                    // The security integer is used directly as the bit pattern.
                    groupElementEx.getPtInfo().setbSecurity(new BitArray(point.getInt(JSON_SECURITY)));
                }
            }
        }
        catch (JSONException e)
        {
            groupElementEx = null;
        }
        return groupElementEx;
    }

    /**
     * The caller passes a non-null mnemonic. Offline, or for GRP entries, the point name and flags
     * are rebuilt from the RCP_* JSON fields; online, the point names are taken from the RCP data
     * in Results.
     */
    private GroupElement createFromRCP(String Owner, Mnemonic mnemonic, JSONObject point, BACnetProprietary.GroupMembersEnhancedResults Results)
    {
        GroupElement groupElement = new GroupElement();
            try
            {
                if(!mnemonic.valid || mnemonic.type.equalsIgnoreCase("GRP"))  // not online
                {
                    groupElement.getPtInfo().getPointName().setType(point.getInt(JSON_RCP_DATATYPE));
                    groupElement.getPtInfo().getPointName().setPanel(point.getInt(JSON_RCP_PANEL));
                    // RCP_instance counts from 1 in the JSON and the index counts from 0, so
                    // instance 5 is stored as index 4.
                    groupElement.getPtInfo().getPointName().setIndex(point.getInt(JSON_RCP_INSTANCE) - 1);
                    groupElement.getPtInfo().getPointName().setSubPanel(point.getInt(JSON_RCP_SUBPANEL));

                    // network false gives MAIN_NET; network true gives SUB_NET_B when Sub_B is
                    // true, and SUB_NET_A otherwise.
                    if(point.getBoolean(JSON_NETWORK))
                    {
                        if(point.getBoolean(JSON_RCP_SUBB))
                            groupElement.getPtInfo().getPointName().setNet(PointName.Network.SUB_NET_B);
                        else
                            groupElement.getPtInfo().getPointName().setNet(PointName.Network.SUB_NET_A);
                    }
                    else
                        groupElement.getPtInfo().getPointName().setNet(PointName.Network.MAIN_NET);
                    groupElement.getPtInfo().setbDigitalAnalog(new Bit(point.getString(JSON_DIGITAL_ANALOG).equals(JSON_ANALOG)));
                    groupElement.getPtInfo().setbRole(new Bit( point.getString(JSON_ROLE).equals(JSON_OPERATOR) ? false : true));
                    groupElement.getPtInfo().setbFormat(new Bit(point.getBoolean(JSON_FORMAT)));
                    groupElement.getPtInfo().setbSecurity(new BitArray(point.getInt(JSON_SECURITY)));
                    // The decommissioned bit is true for any decom text other than "normal".
                    groupElement.getPtInfo().setbDecommissioned(new Bit(point.getString(JSON_DECOM).equals(JSON_NORMAL) ? false : true));
                    groupElement.getPtInfo().setUnits(point.getInt(JSON_UNITS));

                }
                else    // online
                {
                    // Results must not be null here; a null throws NullPointerException, which the
                    // JSON add catches, ending the parse. Every result that has an rcpElement
                    // overwrites the point name and role on the same element, so after the loop
                    // the element holds the last such result's name. The access result is set only
                    // on a mnemonic match, and the last matching result wins.
                    for (BACnetProprietary.SeqGroupMembersEnhancedResult seq : Results.GetArray())
                    {
                        BACnetProprietary.GroupMembersEnhancedResult gme = seq.ConstructObject();
                        // TODO: is rcpElement really what is needed here?
                        if (gme.rcpElement != null)
                        {
                            PointName pointName = new PointName();
                            // The int point name is passed to fromBin as its binary-digit text,
                            // which carries no leading zeros, together with the owner.
                            pointName.fromBin(Integer.toBinaryString(gme.rcpElement.pointName), Owner);
                            groupElement.getPtInfo().setPointName(pointName);
                            groupElement.getPtInfo().setbRole(new Bit( point.getString(JSON_ROLE).equals(JSON_OPERATOR) ? false : true));

                            // point name related data
                            if (groupElement.GetMnemonic().equalsIgnoreCase(mnemonic.toString()))   // offline point was found online
                            {
                                groupElement.SetAccessResult(gme.accessResult);
                                groupElement.getPtInfo().setPointName(pointName);
                            }
                        }
                    }
                }
            }
            catch(JSONException e)
            {
                groupElement = null;
            }
        return groupElement;
    }

    /**
     * Accepts the ten listed analog, binary, multistate and BLO object types and rejects every
     * other type; a null type throws NullPointerException from the switch.
     */
    private boolean isValidType(BACnetObjectType type)
    {
        return switch (type)
        {
            case AI:
            case AO:
            case AV:
            case BI:
            case BO:
            case BV:
            case MI:
            case MO:
            case MV:
            case BLO:
                yield true;
            default:
                yield false;
        };
    }

    public void add(BACnetProprietary.GroupMembersRenderingInfo renderingInfo)
    {
        // Rendering info is paired with elements by index and stops at the shorter of the two
        // lists, so surplus entries on either side are ignored.
        for (int i=0; i<renderingInfo.GetArray().size() && i<gmeList.size(); i++)
        {
            BACnetProprietary.GroupMemberRenderingInfo info = renderingInfo.GetArray().get(i).ConstructObject();
            // Null slots left by the results-only add receive no rendering info.
            if (gmeList.get(i) != null)
                gmeList.get(i).setRenderingInfo(info.point);
        }
    }

    /**
     * Returns the internal list itself, not a copy, so changes made by the caller change this
     * object's contents.
     */
    public ArrayList<GroupElement> getList()
    {
        return gmeList;
    }
}
