/*
 * Loads control groups and BACnet views for a connected session, then keeps the one active group
 * refreshed. Each group mnemonic is probed over RCP and BACnet, or as a view, to find its display
 * template. After that, its element list is read, followed by state text and auto/manual reads for
 * its elements. Every reply arrives in OnNotify, which routes it by comparing the request handle
 * with the handle fields and the per-group handles in groupMap. SetActiveGroup drives loading: the
 * first call per connection also requests support data (job, descriptors, units, decimals,
 * hyperlinks) or the device object list, and Unload resets this for the next connection.
 */
package com.zenvinor.myControl;

import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_ACTIVE_TEXT;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_INACTIVE_TEXT;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_OBJECT_LIST;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_OBJECT_NAME;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_OUT_OF_SERVICE;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_PP_ADVANCED_FEATURES;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_PP_CUSTOM_UNITS;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_PP_DISPLAY_NAME;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_PP_ENHANCED_GROUP;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_PP_GEL_DATA;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_PP_GLOBAL_GROUP_GRAPHIC;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_PP_GROUP_MEMBERS_ENHANCED_RESULT;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_PP_GROUP_MEMBERS_RENDERING_INFO;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_PP_TIMED_OVERRIDE_MINUTES;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_PP_VISION_GROUP_TYPE;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_PRESENT_VALUE;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_PRIORITY_ARRAY;
import static com.zenvinor.common.bacnet.BACnetProperty.BACnetPropertyEnum.PROPID_STATE_TEXT;

import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zenvinor.common.RCApp;
import com.zenvinor.common.bacnet.BACnetErrors;
import com.zenvinor.common.bacnet.BACnetObjectType;
import com.zenvinor.common.bacnet.BACnetProperty.ObjectProperties;
import com.zenvinor.common.bacnet.BACnetProperty.Property;
import com.zenvinor.common.bacnet.BACnetRequest;
import com.zenvinor.common.bacnet.CustomUnitsRequest;
import com.zenvinor.common.bacnet.GroupMembersEnhanced.GroupMemberEnhancedList;
import com.zenvinor.common.bacnet.GroupMembersEnhanced.VisionGroupInterface;
import com.zenvinor.common.bacnet.RemoteAutoManual;
import com.zenvinor.common.bacnet.StateText;
import com.zenvinor.common.bacnet.TimedOverrides;
import com.zenvinor.common.bacnet.UnknownObjects;
import com.zenvinor.common.bacnet.data.BACnetArray;
import com.zenvinor.common.bacnet.data.BACnetNumber;
import com.zenvinor.common.bacnet.data.BACnetProprietary.GroupMembersEnhancedResults;
import com.zenvinor.common.bacnet.data.BACnetProprietary.GroupMembersRenderingInfo;
import com.zenvinor.common.bacnet.data.BACnetProprietary.ReliableCustomUnits;
import com.zenvinor.common.bacnet.data.BACnetProprietary.ReliableGroupElements;
import com.zenvinor.common.bacnet.data.BACnetString;
import com.zenvinor.common.bacnet.data.BACnetTag;
import com.zenvinor.common.bacnet.data.BitString;
import com.zenvinor.common.bacnet.data.DeviceObjectReference;
import com.zenvinor.common.bacnet.data.ObjectID;
import com.zenvinor.common.bacnet.device.AdvancedFeatures;
import com.zenvinor.common.bacnet.group.GroupElementEx;
import com.zenvinor.common.bacnet.services.AtomicReadFile;
import com.zenvinor.common.bacnet.services.PrivateTransfer;
import com.zenvinor.common.bacnet.services.ReadPropertyMultiple;
import com.zenvinor.common.bacnet.services.ReliablePrivateTransferParameters;
import com.zenvinor.common.bacnet.services.Service;
import com.zenvinor.common.bacnet.services.WritePropertyMultiple;
import com.zenvinor.common.base.AutoManual;
import com.zenvinor.common.base.JobData;
import com.zenvinor.common.base.Mnemonic;
import com.zenvinor.common.base.Unit;
import com.zenvinor.common.base.WebRequest;
import com.zenvinor.common.rcp.AuditTrailEntry;
import com.zenvinor.common.rcp.AuditTrailRequest;
import com.zenvinor.common.rcp.ReliableCommands;
import com.zenvinor.common.rcp.ReliablePoints;
import com.zenvinor.common.rcp.ReliableRequest;
import com.zenvinor.common.rcp.group.GroupElement;
import com.zenvinor.common.rcp.group.GroupElementList;
import com.zenvinor.common.session.SessionEvent;
import com.zenvinor.common.session.SessionManager;
import com.zenvinor.common.sysfile.Decimals;
import com.zenvinor.common.sysfile.Descriptors;
import com.zenvinor.common.sysfile.GroupJSONRequest;
import com.zenvinor.common.sysfile.Hyperlink;
import com.zenvinor.common.sysfile.SystemFileRequest;
import com.zenvinor.myControl.android.Logger;
import com.zenvinor.myControl.template.AppTemplates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the SessionEvent receiver for every request it sends, so OnNotify is the single entry
 * point for replies. Loader events are then forwarded to whichever listener is current.
 */
public class Loader implements SessionEvent
{
    /**
     * Passed as both interval arguments of the repeating refresh request created in
     * loadActiveGroup.
     */
    private static final int UPDATE_INTERVAL = 12000;
    /**
     * Sentinel that connectedDevice holds until the device-properties reply names the real device.
     * createReliableRequest tunnels RCP through BACnet only after that.
     */
    private static final int INVALID_DEVICE = -1;

    /**
     * Bit flags combined by callers of ModifyGroupElement. For example, UM_UPDATE_AM |
     * UM_UPDATE_HT is 0x06, and for a non-input element ModifyGroupElement adds UM_UPDATE_PV to
     * make 0x07.
     */
    static final int UM_UPDATE_PV = 0x01;       // Present Value Update
    static final int UM_UPDATE_AM = 0x02;       // Auto/Manual Update
    static final int UM_UPDATE_HT = 0x04;       // Hardware Timed Override Update

    /**
     * PRIORITY_MANUAL is the write priority for manual values, relinquishing NULLs and timed
     * overrides, and also the priority-array slot read back in loadRemoteAutoManual. Auto values
     * are written at 10, and out-of-service at 16.
     */
    private static final int PRIORITY_MANUAL = 8;
    private static final int PRIORITY_AUTO = 10;
    private static final int PRIORITY_OUT_OF_SERVICE = 16;

    /**
     * Written into a GroupLoad handle once its reply has been processed. It is distinct from 0,
     * which means the request was never sent, and the completion check in OnNotify accepts either
     * value as done.
     */
    private static final int HANDLE_LOAD_COMPLETE = -1;

    private final myControlApp theApp;
    /**
     * Keyed by the mnemonic string. Entries whose probes fail to yield a valid template are
     * removed in OnNotify, and Unload clears the whole map.
     */
    private final HashMap<String, GroupLoad> groupMap;
    /**
     * The group whose element list is refreshed by refreshTask. SetActiveGroup assigns it before
     * sending the job and device requests, whose reply handlers dereference it.
     */
    GroupLoad activeGroup;
    /**
     * Handles of outstanding element writes. OnNotify removes each handle as its reply arrives, so
     * HasPendingUpdates is true only while a write is unanswered.
     */
    private final ArrayList<Integer> updateHandles;
    /**
     * Maps a device instance to the handle of its latest state-text read. A new read for the same
     * device overwrites the entry, so only that newest handle is recognised in OnNotify.
     */
    private final SparseIntArray stateTextHandles;
    /**
     * Maps a device instance to the handle of its latest auto/manual, out-of-service and
     * timed-override read, with the same overwrite rule as stateTextHandles.
     */
    private final SparseIntArray oosHandles;
    /**
     * Repeating element-list read for activeGroup. OnNotify matches replies against both its
     * handle and its file handle.
     */
    private SessionManager.RepeatingTask refreshTask;
    /**
     * May be null. In that case ordinary events are dropped, but a finished group load is
     * remembered through groupWaiting.
     */
    private LoaderEvents listener;

    private int connectedDevice = INVALID_DEVICE;

    /**
     * Handles of the one-off support requests. A value of 0 means the request has not been sent on
     * this connection, and Unload resets all of them to 0.
     */
    private int descHandle = 0;
    private int deviceHandle = 0;
    private int decimalHandle = 0;
    private int hyperlinkHandle = 0;
    private int objectListHandle = 0;
    private int jobHandle = 0;
    /**
     * Set on the first SetActiveGroup call so the support requests go out once per connection.
     * Unload clears it.
     */
    private boolean bSupportLoaded;
    /**
     * True when a group load finished while no listener was set. updateListener then posts the
     * missed LE_GROUP_LOAD once a listener arrives.
     */
    private boolean groupWaiting;
    /**
     * View mnemonics found in the object list beyond the first. loadNextView takes them one at a
     * time as each view probe completes.
     */
    private final ArrayList<String> queuedVisionGroupLoads;

    /**
     * Events sent to the listener. LE_GROUP_VALIDATED carries the template type, or null, as its
     * data; the others are sent with null data.
     */
    public enum Events
    {
        LE_GROUP_VALIDATED,
        LE_GROUP_LOAD,
        LE_DESCRIPTORS,
        LE_CUSTOM_UNITS,
        LE_GROUP_ELEMENT_UPDATED,
        LE_DECIMALS,
        LE_HYPERLINKS,
        LE_STATETEXT,
        LE_OUT_OF_SERVICE,
        /**
         * Events for Timed Override
         */
        LE_TIMED_OVERRIDE,
    }

    /**
     * GT_UNKNOWN lets loadGroup send both the RCP and the BACnet probe. A validating reply then
     * sets the type, which selects the request builder in loadActiveGroup and the parser in
     * OnNotify.
     */
    enum GroupType
    {
        GT_UNKNOWN,
        GT_RCP,
        GT_BACNET,
        GT_VIEW
    }

    public interface LoaderEvents
    {
        void onLoaderNotify(Events event, Object data);
    }

    /**
     * Load state for one mnemonic. hLoadRCP, hLoadBACnet and hLoadVisionGroup hold probe handles,
     * gelRequestHandle holds the one-off element read for a non-active group, and requestGroupJSON
     * holds the enhanced-group JSON read.
     */
    static class GroupLoad
    {
        String name;
        String groupMnemonic;
        String templateVersion;
        AppTemplates.TemplatesEnum templateType;
        int hLoadRCP;
        int hLoadBACnet;
        int hLoadVisionGroup;
        int gelRequestHandle;
        int requestGroupJSON;
        /**
         * Set by loadGroup when probes are sent. addGroup then skips the probes for this entry
         * unless reload is requested.
         */
        boolean initailLoad = false;
        GroupType type;
        boolean isEnhanced;
        boolean isSSC;
        JSONObject groupJSON;
        /**
         * Replaced by the timed-override minutes property when a view probe returns it.
         * GetActiveGroupTimedOverride exposes the value.
         */
        int timedOverride = myControlApp.DEFAULT_HOLD_TIME;

        GroupLoad(String groupSelection)
        {
            groupMnemonic = groupSelection;
            this.isEnhanced = false;
            this.isSSC = false;
            this.type = GroupType.GT_UNKNOWN;
        }

        /**
         * A group counts as loaded only when a template type and a non-empty version are known and
         * the template registry accepts the pair. OnNotify uses this to drop entries, and
         * createReliableGELRequest uses it to decide whether to build a request.
         */
        boolean isValid()
        {
            if (this.templateType == null || this.templateVersion == null)
                return false;
            if (this.templateVersion.equals(""))
                return false;

            return myControlApp.instance.appTemplates.IsValid(this.templateType, this.templateVersion);
        }

        /**
         * Two loads are equal when their mnemonics match. OnNotify relies on this to compare a
         * group with activeGroup.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof GroupLoad))
                return false;

            GroupLoad test = (GroupLoad) obj;
            return this.groupMnemonic.equals(test.groupMnemonic);
        }
    }

    Loader(myControlApp theApp)
    {
        this.theApp = theApp;
        this.groupMap = new HashMap<>();
        this.updateHandles = new ArrayList<>();
        this.stateTextHandles = new SparseIntArray();
        this.oosHandles = new SparseIntArray();
        this.queuedVisionGroupLoads = new ArrayList<>();
    }

    // Begins a new group load
    //      string groupName: name of group
    //      reload: load the group even if already loaded
    //      LoaderEvents listener: Object to be notified of events
    private void AddGroup(String groupName, LoaderEvents listener, boolean reload, boolean setActive)
    {
        // With GT_UNKNOWN, loadGroup sends both the RCP and the BACnet probe, and whichever
        // validates decides the type.
        addGroup(groupName, GroupType.GT_UNKNOWN, listener, reload, setActive);
    }

    /**
     * Used for group links found in a loaded group. A BACnet element becomes GT_BACNET, or GT_VIEW
     * for vision mnemonics, and anything else becomes GT_RCP. The load is always started, without
     * a new listener and without forcing a reload.
     */
    private void AddGroup(GroupElement ge)
    {
        if (ge.IsBACnet())
        {
            Mnemonic mnemonic = new Mnemonic(ge.GetMnemonic());

            // Vision group mnemonics load as views
            GroupType type = GroupType.GT_BACNET;
            if (mnemonic.isVisionGroup())
                type = GroupType.GT_VIEW;

            addGroup(ge.GetMnemonic(), type, null, false, true);
        }
        else
        {
            addGroup(ge.GetMnemonic(), GroupType.GT_RCP, null, false, true);
        }
    }

    /**
     * Creates the entry on first sight of a mnemonic, otherwise reuses it. Probes go out only when
     * setActive is true and the entry has not been loaded yet, or reload is set. With setActive
     * false, the entry is only registered, which is how object-list views wait in the queue.
     */
    private void addGroup(String mnemonic, GroupType type, LoaderEvents listener, boolean reload, boolean setActive)
    {
        if (listener != null)
            this.updateListener(listener);

        GroupLoad loadGroup;

        Mnemonic mnemonicRef = new Mnemonic(mnemonic);

        if (!this.groupMap.containsKey(mnemonic))
        {
            Logger.Debug("Loader::AddGroup() -> " + mnemonic);

            loadGroup = new GroupLoad(mnemonic);
            loadGroup.type = type;
            this.groupMap.put(mnemonic, loadGroup);

            // Check for System Group Special Case
            if (!type.equals(GroupType.GT_RCP) && mnemonicRef.sub == 0 &&
                    mnemonicRef.isSystemGroup())
            {
                // SSC detection applies only to non-RCP main-group mnemonics (sub 0) that are
                // system groups. For the active group, parseJobJSON recomputes the flag once the
                // job file has arrived.
                loadGroup.isSSC = JobData.IsSSC(loadGroup.groupMnemonic);
            }

            this.groupMap.put(mnemonic, loadGroup);
        }
        else
        {
            loadGroup = this.groupMap.get(mnemonic);
        }

        // When reload is false, a group that already sent its probes is not probed again. Repeated
        // group-link loads on each refresh therefore cost nothing.
        if (!loadGroup.initailLoad || reload)
        {
            if (setActive)
            {
                // Start the load
                loadGroup(loadGroup, mnemonicRef);
            }
        }
    }

    /**
     * Sends the probes that discover a group's template. Each handle is stored on the GroupLoad so
     * OnNotify can tell which probe a reply answers. An RCP probe goes out for non-BACnet types,
     * and a BACnet probe for non-RCP types whose sub is 0: system groups as a group read, other
     * mnemonics as a view read.
     */
    private void loadGroup(GroupLoad loadGroup, Mnemonic mnemonic)
    {
        // Every probe goes out here, views found in the object list included.
        loadGroup.initailLoad = true;

        // Add the RCP request for groupGraphic
        if (!loadGroup.type.equals(GroupType.GT_BACNET))
        {
            //RCP Group Check
            if (mnemonic.main <= 127)
            {
                // Only mains up to 127 get the RCP point read. For example, a mnemonic with main
                // 128 goes straight to the BACnet probe.
                ReliableCommands.ReliableCommand message = ReliableCommands.IndividualPointCmd(
                        ReliableCommands.CommandType.READ, mnemonic);

                WebRequest rcpRequest = this.createReliableRequest(mnemonic, message);
                // Marked as allowed to fail, because the same mnemonic is probed both ways and
                // only one probe needs to validate it.
                rcpRequest.bExpectFail = true;

                // Routed back to the hLoadRCP branch of OnNotify, which decodes a group point and
                // its picture file name.
                loadGroup.hLoadRCP = SessionManager.AddRequest(rcpRequest, this);
            }
        }

        // Add the Request for BACnet Group Graphic
        if (!loadGroup.type.equals(GroupType.GT_RCP)
                && mnemonic.sub == 0)
        {
            if (mnemonic.isSystemGroup())
            {

                Service reqService;
                // Looks up the entry by the mnemonic's string form. Callers build the mnemonic
                // from the same key, so the entry exists.
                if (this.groupMap.get(mnemonic.toString()).isSSC)
                {
                    // An SSC group is read as a file from position 0 for SSC_GROUP_FILE_LENGTH
                    // bytes. OnNotify handles this reply in the RCP branch, because hLoadBACnet
                    // matches while isSSC is set.
                    ObjectID jobFile = new ObjectID(BACnetObjectType.FILE, 132);

                    reqService = new AtomicReadFile(mnemonic.main, jobFile,
                            new BACnetNumber(BACnetTag.TagType.SIGNED_INTEGER, 0),
                            new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER, AtomicReadFile.SSC_GROUP_FILE_LENGTH));
                }
                else
                {
                    // A non-SSC group reads three properties of its group object. The global
                    // graphic gives the template, the name gives the title, and the enhanced flag
                    // chooses the element-list format.
                    reqService = new ReadPropertyMultiple();
                    ObjectID groupID = new ObjectID(BACnetObjectType.GRP, mnemonic.instance);
                    ((ReadPropertyMultiple) reqService).Add(groupID,
                            PROPID_PP_GLOBAL_GROUP_GRAPHIC, null);
                    ((ReadPropertyMultiple) reqService).Add(groupID,
                            PROPID_OBJECT_NAME, null);
                    ((ReadPropertyMultiple) reqService).Add(groupID,
                            PROPID_PP_ENHANCED_GROUP, null);
                }

                BACnetRequest bacnetRequest = new BACnetRequest(theApp,
                        reqService, mnemonic.main);

                bacnetRequest.bExpectFail = true;

                // Routed back to the hLoadBACnet branch of OnNotify, unless isSSC sends it to the
                // RCP branch.
                loadGroup.hLoadBACnet = SessionManager.AddRequest(bacnetRequest, this);

            }
            else if (!mnemonic.isSystemGroup()) // Vision Group
            {
                // Non-system mnemonics are probed as views. The read covers display name, vision
                // type (which gives the template) and timed-override minutes.
                ReadPropertyMultiple rpm = new ReadPropertyMultiple();
                ObjectID viewID = new ObjectID(BACnetObjectType.VIEW, mnemonic.instance);
                rpm.Add(viewID, PROPID_PP_DISPLAY_NAME, null);
                rpm.Add(viewID, PROPID_PP_VISION_GROUP_TYPE, null);
                rpm.Add(viewID, PROPID_PP_TIMED_OVERRIDE_MINUTES, null);

                BACnetRequest bacnetRequest = new BACnetRequest(theApp, rpm, mnemonic.main);

                // Unlike the other probes, this one is not marked as expected to fail.
                loadGroup.hLoadVisionGroup = SessionManager.AddRequest(bacnetRequest, this);
            }
        }
    }

    void SetActiveGroup(String group, LoaderEvents listener)
    {
        SetActiveGroup(new Mnemonic(group), listener);
    }

    /**
     * Switches the active group. It sets the listener, registers and probes the group, and stops
     * the previous refresh. On the first call per connection it only sends support requests, so
     * the element list starts later, when a probe validates this group and OnNotify calls
     * loadActiveGroup. On later calls it reloads the active group at once.
     */
    void SetActiveGroup(Mnemonic mnemonic, LoaderEvents listener)
    {
        this.updateListener(listener);

        // An empty mnemonic changes nothing and just sends the listener a null event with null
        // data.
        if (mnemonic.toString().toUpperCase(Locale.ROOT).isEmpty())
        {
            this.loaderNotify(null, null);
            return;
        }

        this.AddGroup(mnemonic.toString(), listener, false, true);

        // addGroup always inserts the key, so this lookup finds the entry even for a group seen
        // for the first time.
        this.activeGroup = this.groupMap.get(mnemonic.toString());

        // Stopping the old refresh here keeps replies for the previous group from being decoded as
        // the new active group.
        if (this.refreshTask != null)
        {
            this.refreshTask.Stop();
            this.refreshTask = null;
        }

        if (!this.bSupportLoaded)
        {
            this.bSupportLoaded = true;

            // Support data is only loaded once per connection.
            if (mnemonic.isSystemGroup())
            {
                // Descriptors, decimals and hyperlinks each come from a named system file and are
                // parsed into their singletons in OnNotify.
                SystemFileRequest descriptors = new SystemFileRequest(this.theApp, "descriptors");
                SystemFileRequest decimals = new SystemFileRequest(this.theApp, "decimalpts");
                SystemFileRequest hyperRequest = new SystemFileRequest(this.theApp, "hyperlink");

                WebRequest unitsRequest = null;

                // The source of custom units depends on the connection type. MPW reads custom
                // units and advanced features from the current device object, and WebView uses a
                // dedicated request. Any other type sends no units request, so deviceHandle stays
                // 0.
                if (this.theApp.connectionType.equals(RCApp.ConnectionType.MPW))
                {
                    ReadPropertyMultiple rpm = new ReadPropertyMultiple();
                    ObjectID device = new ObjectID(BACnetObjectType.DEV, ObjectID.CURRENT_DEVICE_INSTANCE);
                    rpm.Add(device, PROPID_PP_CUSTOM_UNITS, null);
                    rpm.Add(device, PROPID_PP_ADVANCED_FEATURES, null);

                    unitsRequest = new BACnetRequest(theApp, rpm, null);

                }
                else if (theApp.connectionType.equals(RCApp.ConnectionType.WEBVIEW))
                {
                    unitsRequest = new CustomUnitsRequest(theApp);
                }

                SystemFileRequest jobRequest = new SystemFileRequest(this.theApp, "job");

                // The job and device replies may come back in either order. Each handler reloads
                // the active group when the other has already arrived, so tunnelled RCP requests
                // become possible as soon as both are known.
                this.jobHandle = SessionManager.AddRequest(jobRequest, this);
                this.descHandle = SessionManager.AddRequest(descriptors, this);
                if (unitsRequest != null)
                {
                    this.deviceHandle = SessionManager.AddRequest(unitsRequest, this);
                }
                this.decimalHandle = SessionManager.AddRequest(decimals, this);
                this.hyperlinkHandle = SessionManager.AddRequest(hyperRequest, this);
            }
            else if (mnemonic.isVisionGroup() && this.objectListHandle <= 0)
            {
                // Vision groups need the device object list instead of system files. It is
                // requested only if no object-list request has been sent on this connection.
                this.LoadObjectList(mnemonic.main);
            }
        }
        else
        {
            // For a group whose type is still GT_UNKNOWN, loadActiveGroup builds no request and
            // the refresh stays stopped. The refresh then starts once a probe reply validates the
            // group.
            this.loadActiveGroup();
        }
    }

    /**
     * Reads the object list and custom units of the given device. OnNotify turns each new view in
     * the list into a queued group load, and a null result logs the user out as a connection
     * failure.
     */
    void LoadObjectList(int device)
    {
        ReadPropertyMultiple rpm = new ReadPropertyMultiple();
        ObjectID objectList = new ObjectID(BACnetObjectType.DEV, ObjectID.CURRENT_DEVICE_INSTANCE);
        rpm.Add(objectList, PROPID_OBJECT_LIST, null);
        rpm.Add(objectList, PROPID_PP_CUSTOM_UNITS, null);

        BACnetRequest bacnetRequest = new BACnetRequest(theApp, rpm, device);
        bacnetRequest.bExpectFail = true;

        this.objectListHandle = SessionManager.AddRequest(bacnetRequest, this);
    }

    String GetActiveGroup()
    {
        return (this.activeGroup != null) ? this.activeGroup.groupMnemonic : null;
    }

    /**
     * Returns 0 when no group is active, otherwise the stored or default hold time.
     */
    public int GetActiveGroupTimedOverride(){
        return (this.activeGroup != null) ? this.activeGroup.timedOverride : 0;
    }

    String GetActiveGroupName()
    {
        return (this.activeGroup != null) ? this.activeGroup.name : null;
    }

    public boolean IsActiveGroupView()
    {
        return activeGroup != null && this.activeGroup.type.equals(GroupType.GT_VIEW);
    }

    /**
     * True for views whose template is not VSN_LSTV. addPresentValue uses this to take the write
     * priority from the element's edit-in-group setting.
     */
    private boolean IsActiveGroupNonLstvView()
    {
        return activeGroup != null && this.activeGroup.type.equals(GroupType.GT_VIEW) &&
               !this.activeGroup.templateType.equals(AppTemplates.TemplatesEnum.VSN_LSTV);
    }

    public boolean IsActiveGroupSSC()
    {
        return this.activeGroup != null && this.activeGroup.isSSC;
    }

    /**
     * True while any element write sent by ModifyGroupElement is still unanswered.
     */
    public boolean HasPendingUpdates()
    {
        return this.updateHandles.size() > 0;
    }

    /**
     * Sends one element change. For non-input elements, a change of auto/manual also rewrites the
     * present value. For example, flags 0x02 become 0x03 on an output, while an input keeps 0x02.
     * BACnet elements get a single multi-property write, and other elements get an RCP
     * group-element write against the active group's mnemonic.
     */
    void ModifyGroupElement(GroupElement ge, int flags, String auditAlias)
    {
        if (!ge.GetPointType().equals(GroupElement.PointType.INPUT))
        {
            if ((flags & Loader.UM_UPDATE_AM) != 0)
                flags |= Loader.UM_UPDATE_PV;
        }

        WebRequest request = null;
        Mnemonic mnemonicRef = ge.GetBACnetMnemonic();
        // The writes are added in the order out-of-service, present value, timed override. A NULL
        // relinquish at priority 8 therefore comes before any new value at the same priority.
        if (mnemonicRef != null)
        {
            /* BACnet Update */
            WritePropertyMultiple writePropertyMultiple = new WritePropertyMultiple();
            ObjectID objectID = new ObjectID(mnemonicRef.toString());

            addOutOfService(writePropertyMultiple, flags, ge, objectID);

            addPresentValue(writePropertyMultiple, flags, ge, objectID);

            addTimedOverride(writePropertyMultiple, flags, ge, objectID);

            request = new BACnetRequest(this.theApp, writePropertyMultiple, mnemonicRef.main);
        }
        else
        {
            /* Reliable Group Update */
            ReliableCommands.ReliableCommand groupElementReq = ReliableCommands.WriteGroupElementCmd(ge,
                    new Mnemonic(this.activeGroup.groupMnemonic));

            request = new ReliableRequest(this.theApp, groupElementReq);
        }

        // The handle is kept so OnNotify can send LE_GROUP_ELEMENT_UPDATED when the write
        // completes, whether or not it succeeded.
        this.updateHandles.add(SessionManager.AddRequest(request, this));

        // The audit request's handle is not kept, so its reply triggers no loader event.
        if (!IsActiveGroupView() ||
            this.theApp.connectionType.equals(RCApp.ConnectionType.WEBVIEW))
        {
            // RCP Audit Trail, skipped for views outside of WebView
            AuditTrailEntry entry = new AuditTrailEntry(ge, auditAlias);
            AuditTrailRequest auditRequest = new AuditTrailRequest(this.theApp, entry);
            SessionManager.AddRequest(auditRequest, this);
        }
    }

    /**
     * Applies only when the auto/manual flag is set. Inputs and variables write out-of-service at
     * priority 16 from the element's auto/manual bool, where true means manual, matching how
     * OnNotify maps a non-zero out-of-service value to MANUAL. Switching to auto on an object with
     * a priority array also relinquishes slot 8 by writing NULL.
     */
    private void addOutOfService(WritePropertyMultiple writePropertyMultiple, int flags, GroupElement ge, ObjectID objectID)
    {
        if ((flags & Loader.UM_UPDATE_AM) != 0)
        {
            if (ge.GetPointType().equals(GroupElement.PointType.INPUT) ||
                ge.GetPointType().equals(GroupElement.PointType.VARIABLE))
            {
                writePropertyMultiple.Add(objectID, PROPID_OUT_OF_SERVICE, null,
                        PRIORITY_OUT_OF_SERVICE,
                        new BACnetNumber(BACnetTag.TagType.BOOLEAN,
                                ge.getPtInfo().getbAutoManual().getBool() ? 1 : 0));
            }

            if (!ge.getPtInfo().getbAutoManual().getBool() && ge.HasPriorityArray(this.activeGroup.isSSC))
                writePropertyMultiple.Add(objectID, PROPID_PRESENT_VALUE, null, PRIORITY_MANUAL,
                        new BACnetNumber(BACnetTag.TagType.NULL, 0));
        }
    }

    /**
     * Picks the priority for a present-value write. Non-LSTV views that are not changing
     * auto/manual use their edit-in-group mode: AUTO gives 10, anything else gives 8. Otherwise a
     * manual element with a priority array writes at 8, and any other element at 10. For example,
     * a manual output with a priority array gets 8, and the same output set to auto gets 10.
     */
    private void addPresentValue(WritePropertyMultiple writePropertyMultiple, int flags, GroupElement ge, ObjectID objectID)
    {
        if ((flags & Loader.UM_UPDATE_PV) != 0)
        {
            int priority = PRIORITY_MANUAL;
            if (this.IsActiveGroupNonLstvView() && (flags & Loader.UM_UPDATE_AM) == 0)
                priority = (ge.GetEditInGroup() == VisionGroupInterface.EditInGroup.AUTO) ? PRIORITY_AUTO : PRIORITY_MANUAL;
            else
                priority = (!AutoManual.isManual(ge) ||
                        !ge.HasPriorityArray(this.activeGroup.isSSC)) ?
                        PRIORITY_AUTO : PRIORITY_MANUAL;

            BACnetNumber value = this.getBACnetValue(ge);

            writePropertyMultiple.Add(objectID, PROPID_PRESENT_VALUE, null, priority, value);
        }
    }

    /**
     * Encodes the element's float value by kind. Analog values are sent as the raw float bits
     * tagged REAL. Multistate values are truncated to an integer and shifted up by one when the
     * element is not BACnet, so an RCP value of 2.0 is written as 3. Digital values are reduced
     * modulo 2, so 3.0 is written as 1.
     */
    private BACnetNumber getBACnetValue(GroupElement ge)
    {
        int value;
        BACnetTag.TagType tag;
        if (ge.IsAnalog())
        {
            value = Float.floatToIntBits(ge.getPtInfo().getfValue());
            tag = BACnetTag.TagType.REAL;
        }
        else if (ge.IsMultistate())
        {
            value = ge.getPtInfo().getfValue().intValue();

            // Conversion from RCP to BACnet Multistate values.
            if (!ge.IsBACnet())
                ++value;

            tag = BACnetTag.TagType.UNSIGNED_INTEGER;
        }
        else  // Digital
        {
            value = ge.getPtInfo().getfValue().intValue() % 2;
            tag = BACnetTag.TagType.ENUMERATED;
        }

        return new BACnetNumber(tag, value);
    }

    /**
     * Applies only when the hardware timed-override flag is set. It writes the element's override
     * minutes at the manual priority.
     */
    private void addTimedOverride(WritePropertyMultiple writePropertyMultiple, int flags, GroupElement ge, ObjectID objectID)
    {
        if ((flags & Loader.UM_UPDATE_HT) != 0)
        {

            BACnetNumber value = new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER, ge.GetTimedOverride());

            writePropertyMultiple.Add(objectID, PROPID_PP_TIMED_OVERRIDE_MINUTES, null,
                    PRIORITY_MANUAL, value);
        }
    }

    /**
     * Also delivers any group-load event that finished while no listener was set.
     */
    void SetListener(LoaderEvents listener)
    {
        this.updateListener(listener);
    }

    /**
     * Resets per-connection state. The refresh is stopped, job data and all groups are cleared,
     * and support handles return to 0, so the next SetActiveGroup sends support requests again.
     * The listener, updateHandles, the state-text and out-of-service handle maps, and the queued
     * views are left as they are.
     */
    void Unload()
    {
        // Stop Data Refresh
        if (this.refreshTask != null)
        {
            this.refreshTask.Stop();
            this.refreshTask = null;
        }

        // Default Group Data
        JobData.Clear();

        // Drop Group Load State
        this.activeGroup = null;
        this.groupMap.clear();

        // Default Load State
        this.descHandle = 0;
        this.deviceHandle = 0;
        this.decimalHandle = 0;
        this.hyperlinkHandle = 0;
        this.objectListHandle = 0;
        this.jobHandle = 0;
        this.connectedDevice = INVALID_DEVICE;
        this.bSupportLoaded = false;
    }

    /**
     * Pause and Resume only forward to the refresh task and do nothing while no group is being
     * refreshed.
     */
    void Pause()
    {
        if (this.refreshTask != null)
            this.refreshTask.Pause();
    }

    void Resume(boolean bUpdate)
    {
        if (this.refreshTask != null)
            this.refreshTask.Resume(bUpdate);
    }

    /**
     * Builds the refresh request that fits the active group's type and installs it as the
     * repeating task, whose replies reach the first branch of OnNotify. GT_UNKNOWN groups and view
     * mnemonics that do not parse as a device object reference yield no request, and any current
     * refresh is then left untouched.
     */
    private void loadActiveGroup()
    {
        WebRequest request = null;
        switch (this.activeGroup.type)
        {
            case GT_RCP:
                request = this.createReliableGELRequest(this.activeGroup);
                break;
            case GT_BACNET:
                request = this.createBACnetGELRequest(this.activeGroup);
                break;
            case GT_VIEW:
                ReadPropertyMultiple rpm = new ReadPropertyMultiple();
                // The view's mnemonic must parse into a device and an object ID, because the read
                // is addressed to that device.
                DeviceObjectReference viewRef = new DeviceObjectReference(this.activeGroup.groupMnemonic);

                if (viewRef.IsValid())
                {
                    rpm.Add(viewRef.ObjectID(), PROPID_PP_GROUP_MEMBERS_ENHANCED_RESULT, null);
                    rpm.Add(viewRef.ObjectID(), PROPID_PP_GROUP_MEMBERS_RENDERING_INFO, null);
                    rpm.Add(viewRef.ObjectID(), PROPID_PP_DISPLAY_NAME, null);

                    request = new BACnetRequest(theApp, rpm, viewRef.Device());
                }
                break;
        }

        if (request != null)
        {
            // A reload of the active group replaces its refresh, so the old one is stopped.
            if (this.refreshTask != null)
                this.refreshTask.Stop();

            this.refreshTask = SessionManager.AddRepeatingRequest(request, this, UPDATE_INTERVAL,
                                                                  UPDATE_INTERVAL, true);
        }
     }

    /**
     * Decodes the element list from the group's GEL data property. It returns null when no object
     * carries a non-null value, and the last one wins if several do.
     */
    private ArrayList<GroupElement> parseBACnetGELLoad(ArrayList<ObjectProperties> objProperties,
                                                       GroupLoad loadGroup)
    {
        ArrayList<GroupElement> group = null;

        if (objProperties != null)
        {
            for (ObjectProperties obj : objProperties)
            {
                for (Property property : obj.properties)
                {
                    if (property.property.equals(PROPID_PP_GEL_DATA))
                    {
                        if (property.propertyValue != null)
                        {
                            group = GroupElementList.Decode((ReliableGroupElements) property.propertyValue,
                                    loadGroup.groupMnemonic);
                        }
                    }
                }
            }
        }

        return group;
    }

    /**
     * Collects a view's enhanced results and rendering info into one list. The group name is also
     * set from the display name, falling back to the mnemonic when the display name is empty.
     */
    private ArrayList<GroupElement> parseVisionGroupLoad(ArrayList<ObjectProperties> objProperties,
                                                         GroupLoad loadGroup)
    {
        GroupMemberEnhancedList gel = new GroupMemberEnhancedList();

        if (objProperties != null)
        {
            for (ObjectProperties obj : objProperties)
            {
                for (Property property : obj.properties)
                {
                    if (property.property.equals(PROPID_PP_GROUP_MEMBERS_ENHANCED_RESULT))
                    {
                        if (property.propertyValue != null)
                        {
                            GroupMembersEnhancedResults results = (GroupMembersEnhancedResults) property.propertyValue;
                            gel.add(loadGroup.groupMnemonic, results);
                        }
                    }
                    else if (property.property.equals(PROPID_PP_GROUP_MEMBERS_RENDERING_INFO))
                    {
                        if (property.propertyValue != null)
                        {
                            GroupMembersRenderingInfo info = (GroupMembersRenderingInfo) property.propertyValue;
                            gel.add(info);
                        }
                    }
                    else if (property.property.equals(PROPID_PP_DISPLAY_NAME))
                    {
                        if (property.propertyValue != null)
                        {
                            String displayName = ((BACnetString) property.propertyValue).getString();
                            if (!displayName.isEmpty())
                                loadGroup.name = displayName;
                            else
                                loadGroup.name = loadGroup.groupMnemonic;
                        }
                    }
                }
            }
        }

        return gel.getList();
    }

    /**
     * Keeps the last enhanced result found, which may be null, and combines it with the group JSON
     * fetched earlier through requestGroupJSON.
     */
    private ArrayList<GroupElement> parseEnhancedGroupLoad(ArrayList<ObjectProperties> objProperties,
                                                           GroupLoad loadGroup)
    {
        GroupMemberEnhancedList gel = new GroupMemberEnhancedList();

        GroupMembersEnhancedResults results = null;

        if (objProperties != null)
        {
            for (ObjectProperties obj : objProperties)
            {
                for (Property property : obj.properties)
                {
                    if (property.property.equals(PROPID_PP_GROUP_MEMBERS_ENHANCED_RESULT))
                    {
                        if (property.propertyValue != null)
                        {
                            results = (GroupMembersEnhancedResults) property.propertyValue;
                        }
                    }
                }
            }
        }

        gel.add(loadGroup.groupMnemonic, results, loadGroup.groupJSON);

        return gel.getList();
    }

    /**
     * Returns null when the mnemonic does not parse as a device object reference. SSC groups read
     * a file from position 0 for SSC_GEL_FILE_LENGTH bytes on the mnemonic's main. Other groups
     * read either the enhanced result or the GEL data property, according to isEnhanced.
     */
    private BACnetRequest createBACnetGELRequest(GroupLoad loadGroup)
    {
        BACnetRequest request = null;

        DeviceObjectReference ref = new DeviceObjectReference(loadGroup.groupMnemonic);

        if (ref.IsValid())
        {
            Service reqService;
            if (loadGroup.isSSC)
            {
                int position = 0;
                int count = AtomicReadFile.SSC_GEL_FILE_LENGTH;

                ObjectID jobConfig = new ObjectID(BACnetObjectType.FILE, 296);
                BACnetNumber filePosition =
                        new BACnetNumber(BACnetTag.TagType.SIGNED_INTEGER, position);
                BACnetNumber byteCount =
                        new BACnetNumber(BACnetTag.TagType.UNSIGNED_INTEGER, count);
                reqService = new AtomicReadFile(new Mnemonic(loadGroup.groupMnemonic).main,
                        jobConfig,
                        filePosition,
                        byteCount);
            }
            else
            {
                reqService = new ReadPropertyMultiple();
                if (loadGroup.isEnhanced)
                {
                    ((ReadPropertyMultiple) reqService).Add(ref.ObjectID(),
                            PROPID_PP_GROUP_MEMBERS_ENHANCED_RESULT, null);
                }
                else
                {
                    ((ReadPropertyMultiple) reqService).Add(ref.ObjectID(), PROPID_PP_GEL_DATA, null);
                }
            }

            request = new BACnetRequest(theApp, reqService, ref.Device());
        }

        return request;
    }

    /**
     * Only valid groups get a request. A null return leaves loadActiveGroup without a refresh and
     * leaves a non-active group without an element read.
     */
    private WebRequest createReliableGELRequest(GroupLoad loadGroup)
    {
        WebRequest request = null;
        if (loadGroup.isValid())
        {
            Mnemonic mnemonic = new Mnemonic(loadGroup.groupMnemonic);
            ReliableCommands.ReliableCommand message = ReliableCommands.ReadControlGroupData(mnemonic);

            request = this.createReliableRequest(mnemonic, message);
            request.bExpectFail = true;
        }

        return request;
    }

    /**
     * Tunnels the RCP command through a BACnet private transfer only when the connected device is
     * known, job data has loaded and the job maps the mnemonic's main to a positive device number.
     * In every other case a plain RCP request is sent. For example, a known device with unloaded
     * job data still gets a ReliableRequest.
     */
    private WebRequest createReliableRequest(Mnemonic mnemonic, ReliableCommands.ReliableCommand message)
    {
        WebRequest request = null;

        if (this.connectedDevice != INVALID_DEVICE && JobData.HasLoaded())
        {
            // TPT for MPW
            int bacnetInstance =
                    JobData.GetTunneledDeviceNumber(this.connectedDevice, mnemonic.main);

            if (bacnetInstance > 0)
            {
                ReliablePrivateTransferParameters parameters =
                        new ReliablePrivateTransferParameters(message);

                PrivateTransfer privateTransfer = new PrivateTransfer(parameters);

                request = new BACnetRequest(theApp, privateTransfer, bacnetInstance);
            }
        }

        // Default to Reliable Request
        if (request == null)
            request = new ReliableRequest(this.theApp, message);

        return request;
    }

    /**
     * Branches are tested in a fixed order: refresh, support files, units, job, object list,
     * element writes, state text, auto/manual reads, and finally the per-group search. A handle
     * that matches an earlier branch never reaches the later ones.
     */
    @Override
    public void OnNotify(int handle, EventID eventID, WebRequest.WebResult result)
    {
        // Failed refreshes, and events other than COMPLETED_REQUEST, are ignored here, so the
        // previous data stays on screen.
        if (this.refreshTask != null && (handle == this.refreshTask.GetHandle() ||
            handle == this.refreshTask.GetFileHandle()))
        {
            Logger.Debug("Received Updated GEL.");

            if (eventID == EventID.COMPLETED_REQUEST)
            {
                ArrayList<GroupElement> changeData = null;

                // Chooses the decoder by group kind. RCP groups and SSC groups are decoded from
                // text, with the SSC flag telling the decoder the file form. Other BACnet groups
                // are parsed from properties, as enhanced or as plain GEL data.
                if (result.bSuccess && !this.activeGroup.type.equals(GroupType.GT_VIEW))
                {
                    if (this.activeGroup.type.equals(GroupType.GT_RCP))
                    {
                        changeData = GroupElementList.
                                Decode((String) result.result, this.activeGroup.groupMnemonic, false);
                    }
                    else if (this.activeGroup.type.equals(GroupType.GT_BACNET))
                    {
                        if (this.activeGroup.isSSC)
                        {
                            changeData = GroupElementList.Decode((String) result.result,
                                    this.activeGroup.groupMnemonic,
                                    true);
                        }
                        else
                        {
                            ArrayList<ObjectProperties> objects = (ArrayList<ObjectProperties>) result.result;
                            if (this.activeGroup.isEnhanced)
                            {
                                changeData = parseEnhancedGroupLoad(objects, this.activeGroup);
                            }
                            else
                            {
                                changeData = parseBACnetGELLoad(objects, this.activeGroup);
                            }
                        }
                    }

                    // Follow-up reads for state text and auto/manual state are sent before the
                    // template update and the LE_GROUP_LOAD event. A linked group is then probed
                    // once, because addGroup skips groups already loaded.
                    if (changeData != null)
                    {
                        this.loadStateText(changeData);
                        this.loadRemoteAutoManual(changeData, this.activeGroup);
                        theApp.appTemplates.UpdateCurrent(this.activeGroup.groupMnemonic,
                                changeData);

                        this.loaderNotifyGroup();

                        // If there is a link defined for the group linked to, load it.
                        GroupElement groupLink =
                                theApp.appTemplates.GetGroupLink(this.activeGroup.groupMnemonic);
                        if (groupLink != null)
                            AddGroup(groupLink);
                    }
                }
                else if (result.bSuccess && this.activeGroup.type.equals(GroupType.GT_VIEW))
                {
                    changeData = this.parseVisionGroupLoad(
                            (ArrayList<ObjectProperties>) result.result, this.activeGroup);

                    if (changeData != null)
                    {
                        theApp.appTemplates.UpdateCurrent(this.activeGroup.groupMnemonic,
                                changeData);

                        this.loadStateText(changeData);
                        this.loadRemoteAutoManual(changeData, this.activeGroup);

                        this.loaderNotifyGroup();
                    }
                }
            }
        }
        else if (handle == this.descHandle)
        {
            if (eventID == EventID.COMPLETED_REQUEST && result.bSuccess)
            {
                Logger.Debug("Retrieved descriptors...");

                Descriptors.getInstance().parseJSON(result.result);

                // A failed or unfinished read only logs a warning, with no retry and no event.
                this.loaderNotify(Events.LE_DESCRIPTORS);
            }
            else
            {
                Logger.Warning("Failed to load the descriptors.");
            }
        }
        else if (handle == this.decimalHandle)
        {
            if (eventID == EventID.COMPLETED_REQUEST && result.bSuccess)
            {
                Logger.Debug("Retrieved decimals...");

                Decimals.getInstance().parseJSON(result.result);

                this.loaderNotify(Events.LE_DECIMALS);
            }
            else
            {
                Logger.Warning("Failed to load the decimal values.");
            }
        }
        else if (handle == this.hyperlinkHandle)
        {
            if (eventID == EventID.COMPLETED_REQUEST && result.bSuccess)
            {
                Logger.Debug("Retrieved hyperlinks...");

                Hyperlink.getInstance().parseJSON(result.result);

                this.loaderNotify(Events.LE_HYPERLINKS);
            }
            else
            {
                Logger.Warning("Failed to load the hyperlinks.");
            }
        }
        else if (handle == this.deviceHandle)
        {
            if (eventID == EventID.COMPLETED_REQUEST && result.bSuccess)
            {
                // The MPW reply addresses the device as the current device. The object it returns
                // carries the real instance, which becomes connectedDevice for tunnelling.
                if (this.theApp.connectionType.equals(RCApp.ConnectionType.MPW))
                {
                    ArrayList<ObjectProperties> objProperties
                            = (ArrayList<ObjectProperties>) result.result;
                    for (ObjectProperties obj : objProperties)
                    {
                        // Get Connected Device to build Tunneled Groups List
                        this.connectedDevice = obj.object.instance;

                        // Forces reload=true so the active group's RCP probe is sent again, now
                        // able to tunnel. The job handler below does the same when the device
                        // reply arrived first.
                        if (JobData.HasLoaded())
                        {
                            // If the job file loaded first, reprocess the activeGroup load
                            this.AddGroup(this.activeGroup.groupMnemonic, null, true, true);
                        }

                        for (Property property : obj.properties)
                        {
                            if (property.property.equals(PROPID_PP_CUSTOM_UNITS))
                            {
                                if (property.propertyValue != null)
                                {
                                    ReliableCustomUnits units
                                            = (ReliableCustomUnits) property.propertyValue;
                                    Logger.Debug(units.GetUnits());

                                    Unit.SetCustomUnits(units.GetUnits());

                                    this.loaderNotify(Events.LE_CUSTOM_UNITS);
                                }
                            }
                            else if (property.property.equals(PROPID_PP_ADVANCED_FEATURES))
                            {
                                if (property.propertyValue != null)
                                {
                                    // Stores the device's advanced-feature bits and turns session
                                    // quiet mode on or off according to the quiet-login feature.
                                    theApp.setAdvancedFeatures((BitString) property.propertyValue);

                                    SessionManager.SetQuietMode(
                                            theApp.GetAdvancedFeatureSupport(
                                                    AdvancedFeatures.AdvancedFeaturesEnum.MPW_QUIET_LOGIN));
                                }
                            }
                        }
                    }
                }
                else if (this.theApp.connectionType.equals(RCApp.ConnectionType.WEBVIEW))
                {
                    // The WebView units request yields the custom units object directly rather
                    // than a property list.
                    ReliableCustomUnits units = (ReliableCustomUnits) result.result;
                    Logger.Debug(units.GetUnits());

                    Unit.SetCustomUnits(units.GetUnits());

                    this.loaderNotify(Events.LE_CUSTOM_UNITS);
                }
            }
            else
            {
                Logger.Warning("Failed to load the custom units.");
            }
        }
        else if (handle == this.jobHandle)
        {
            // parseJobJSON runs for any outcome and only logs on failure. The active group is
            // reloaded only once the connected device is known.
            this.parseJobJSON(eventID, result);
            if (this.connectedDevice != INVALID_DEVICE)
            {
                // If the connected device is already known, reprocess the activeGroup load
                this.AddGroup(this.activeGroup.groupMnemonic, null, true, true);
            }
        }
        else if (handle == this.objectListHandle)
        {
            // Only a null result is treated as failure here, and it ends the session with a
            // connection-failure logout.
            if (result.result != null)
            {
                Logger.Debug("Object List.");

                ArrayList<ObjectProperties> objProperties
                        = (ArrayList<ObjectProperties>) result.result;

                for (ObjectProperties obj : objProperties)
                {
                    for (Property property : obj.properties)
                    {
                        if (property.property == PROPID_OBJECT_LIST)
                        {
                            BACnetArray objectList = (BACnetArray) property.propertyValue;

                            String viewMnemonic = null;

                            // Each view's group key concatenates the device instance, the type's
                            // string form and the view instance with no separator, and this must
                            // match what Mnemonic parses back.
                            for (ObjectID listObj : (ArrayList<ObjectID>) objectList.GetArray())
                            {
                                if (listObj.objType == BACnetObjectType.VIEW)
                                {
                                    String newGroup = obj.object.instance.toString() +
                                            listObj.objType.toString() + listObj.instance.toString();

                                    // If not already in Templates List
                                    if (!theApp.appTemplates.hasGroupMnemonic(newGroup))
                                    {
                                        if (viewMnemonic == null)
                                            viewMnemonic = newGroup;
                                        else
                                            this.queuedVisionGroupLoads.add(newGroup);

                                        // Register the group without loading it yet
                                        this.AddGroup(newGroup, null, false, false);
                                    }
                                }
                            }

                            // Only one view probe is in flight. Its completion in the
                            // hLoadVisionGroup branch calls loadNextView, which chains the queued
                            // views one by one.
                            if (viewMnemonic != null)
                            {
                                GroupLoad loadGroup = this.groupMap.get(viewMnemonic);
                                this.loadGroup(loadGroup, new Mnemonic(viewMnemonic));
                            }
                        }
                        else if (property.property.equals(PROPID_PP_CUSTOM_UNITS))
                        {
                            if (property.propertyValue != null)
                            {
                                ReliableCustomUnits units
                                        = (ReliableCustomUnits) property.propertyValue;
                                Logger.Debug(units.GetUnits());

                                // Units found in the object-list reply are applied without an
                                // LE_CUSTOM_UNITS event.
                                Unit.SetCustomUnits(units.GetUnits());
                            }
                        }
                    }
                }
            }
            else
            {
                Logger.Debug("Object List : NULL");

                theApp.getActiveActivity().logoutConnectionFail();
            }
        }
        else if (this.updateHandles.contains(handle))
        {
            Logger.Debug("Modify Complete.");

            // Integer.valueOf makes this remove the handle value, not the element at that index.
            this.updateHandles.remove(Integer.valueOf(handle));
            this.loaderNotify(Events.LE_GROUP_ELEMENT_UPDATED);
        }
        else if (this.stateTextHandle(handle))
        {
            // The device is recovered by searching the map for this handle's value and taking its
            // key.
            Integer deviceInstance = this.stateTextHandles.keyAt(
                    this.stateTextHandles.indexOfValue(handle));

            if (eventID == EventID.COMPLETED_REQUEST && result.bSuccess)
            {
                ArrayList<ObjectProperties> objProperties
                        = (ArrayList<ObjectProperties>) result.result;
                for (ObjectProperties obj : objProperties)
                {
                    for (Property property : obj.properties)
                    {
                        if (property.propertyValue != null)
                        {
                            // A multistate array is copied in order into a String array, and
                            // active and inactive texts each become a one-element array.
                            // Properties with no value are skipped.
                            switch (property.property)
                            {
                                case PROPID_STATE_TEXT:
                                    BACnetArray stateTextData = (BACnetArray) property.propertyValue;

                                    String[] stateText = new String[stateTextData.GetArray().size()];
                                    int textIndex = 0;
                                    for (Object textItem : stateTextData.GetArray())
                                    {
                                        stateText[textIndex++] = ((BACnetString) textItem).getString();
                                    }
                                    StateText.UpdateStateText(deviceInstance, obj.object,
                                            StateText.StateTextType.MULTISTATE, stateText);
                                    break;
                                case PROPID_ACTIVE_TEXT:
                                    stateText = new String[]{((BACnetString) property.propertyValue).getString()};
                                    StateText.UpdateStateText(deviceInstance, obj.object,
                                            StateText.StateTextType.ACTIVE, stateText);
                                    break;
                                case PROPID_INACTIVE_TEXT:
                                    stateText = new String[]{((BACnetString) property.propertyValue).getString()};
                                    StateText.UpdateStateText(deviceInstance, obj.object,
                                            StateText.StateTextType.INACTIVE, stateText);
                                    break;
                            }
                        }
                    }
                }

                // One LE_STATETEXT is sent per device reply, however many objects it held.
                this.loaderNotify(Events.LE_STATETEXT);
            }
            else
            {
                Logger.Warning("Failed to load state text.");
            }
        }
        else if (this.oosHandle(handle))
        {
            Integer deviceInstance = this.oosHandles.keyAt(
                    this.oosHandles.indexOfValue(handle));

            if (eventID == EventID.COMPLETED_REQUEST && result.bSuccess)
            {
                ArrayList<ObjectProperties> objProperties
                        = (ArrayList<ObjectProperties>) result.result;
                for (ObjectProperties obj : objProperties)
                {
                    for (Property property : obj.properties)
                    {
                        if (property.propertyValue != null)
                        {
                            // An out-of-service value of 0 means AUTO and any other value means
                            // MANUAL.
                            if (property.property.equals(PROPID_OUT_OF_SERVICE))
                            {
                                if (((BACnetNumber) property.propertyValue).getValue() == 0)
                                    RemoteAutoManual.SetState(deviceInstance, obj.object,
                                            RemoteAutoManual.AutoManualState.AUTO);
                                else
                                    RemoteAutoManual.SetState(deviceInstance, obj.object,
                                            RemoteAutoManual.AutoManualState.MANUAL);
                            }
                            else if (property.property.equals(PROPID_PRIORITY_ARRAY))
                            {
                                if (((BACnetNumber) property.propertyValue).getType() == BACnetTag.TagType.NULL)
                                    RemoteAutoManual.SetState(deviceInstance, obj.object,
                                            RemoteAutoManual.AutoManualState.AUTO);
                                else
                                    RemoteAutoManual
                                            .SetState(deviceInstance, obj.object,
                                                    RemoteAutoManual.AutoManualState.MANUAL);
                            }
                            else if (property.property.equals(PROPID_PP_TIMED_OVERRIDE_MINUTES)){
                                // Timed overrides are keyed by device, type name and instance
                                // concatenated. For example, device 1200 and instance 3 give
                                // "1200", the type name, then "3".
                                int minutes = ((BACnetNumber)property.propertyValue).getValue();
                                TimedOverrides.SetValue(deviceInstance + obj.object.objType.name() +
                                                obj.object.instance.toString(),
                                        minutes);
                            }
                        }
                        else if (property.propertyError != null)
                        {
                            // Objects or devices the controller does not know are recorded so they
                            // can be told apart from valid points.
                            if (property.propertyError.getErrorCode().equals(BACnetErrors.ErrorCode.UNKNOWN_OBJECT) ||
                                    property.propertyError.getErrorCode().equals(BACnetErrors.ErrorCode.UNKNOWN_DEVICE))
                            {
                                UnknownObjects.SetValue(deviceInstance, obj.object);
                            }
                        }
                    }
                }

                this.loaderNotify(Events.LE_OUT_OF_SERVICE);
            }
            else
            {
                Logger.Warning("Failed to load out of service property.");
            }
        }
        else
        {
            // Only the first group whose handle matches is processed, because a handled branch
            // breaks out of the loop.
            for (GroupLoad loadGroup : this.groupMap.values())
            {
                boolean bHandled;

                // SSC BACnet probes are file reads that return the same group-point text as the
                // RCP probe, so both are decoded here.
                if (loadGroup.hLoadRCP == handle ||
                        (loadGroup.hLoadBACnet == handle && loadGroup.isSSC))
                {
                    bHandled = true;

                    loadGroup.hLoadRCP = HANDLE_LOAD_COMPLETE;

                    if (result.bSuccess)
                    {
                        // The picture file name yields the template type and version, and the
                        // point name becomes the group name.
                        ReliablePoints.GroupPoint point = new ReliablePoints.GroupPoint();
                        point.Decode((String) result.result);

                        Logger.Debug("Loader::OnNotify -> RCP GroupGraphic:" + point.pictureFileName);

                        if (point.pictureFileName != null)
                        {
                            loadGroup.templateType =
                                    AppTemplates.TemplatesEnum.FromFilename(point.pictureFileName);
                            loadGroup.templateVersion =
                                    AppTemplates.TemplatesEnum.getVersion(point.pictureFileName);
                            loadGroup.name = point.pointName;
                            if (loadGroup.isValid())
                            {
                                // A validated group keeps the SSC-versus-RCP split. SSC groups are
                                // refreshed as BACnet file reads, all others as RCP reads. The
                                // BACnet probe is cancelled only while it is still pending.
                                if (loadGroup.isSSC)
                                    loadGroup.type = GroupType.GT_BACNET;
                                else
                                    loadGroup.type = GroupType.GT_RCP;

                                theApp.appTemplates.Add(loadGroup.groupMnemonic,
                                        loadGroup.templateType,
                                        loadGroup.templateVersion);

                                // Cancel the pending BACnet request
                                if (loadGroup.hLoadBACnet != 0 &&
                                        loadGroup.hLoadBACnet != HANDLE_LOAD_COMPLETE)
                                    SessionManager.CancelRequest(loadGroup.hLoadBACnet);
                            }

                            // If there is already a group set to enter
                            if (theApp.appTemplates.GroupByPosition(0) != null)
                                this.loaderNotify(Events.LE_GROUP_VALIDATED,
                                        loadGroup.templateType);
                            else
                                this.loaderNotify(Events.LE_GROUP_VALIDATED, null);

                            // The active group starts its refresh here. Any other group gets a
                            // single element read, whose reply lands in the gelRequestHandle
                            // branch.
                            if (loadGroup.templateType != null)
                            {
                                if (loadGroup == this.activeGroup)
                                {
                                    this.loadActiveGroup();
                                }
                                else
                                {
                                    WebRequest rcpReq = createReliableGELRequest(loadGroup);

                                    if (rcpReq != null)
                                        loadGroup.gelRequestHandle = SessionManager.AddRequest(rcpReq, this);
                                }
                            }
                        }
                    }
                    else
                    {
                        Logger.Error("Loader::OnNotify -> Failed to load RCP Group point for " +
                                loadGroup.groupMnemonic);
                    }

                    // The loop ends right after a handled branch, so no further iteration over the
                    // map follows this removal.
                    if (!loadGroup.isValid())
                        groupMap.remove(loadGroup.groupMnemonic);
                }
                else if (loadGroup.hLoadBACnet == handle)
                {
                    bHandled = true;

                    loadGroup.hLoadBACnet = HANDLE_LOAD_COMPLETE;

                    // Replies for groups already settled as RCP are not parsed, and a null result
                    // is treated as failure.
                    if (result != null && result.bSuccess)
                    {
                        if (!loadGroup.type.equals(GroupType.GT_RCP))
                        {
                            ArrayList<ObjectProperties> objProperties
                                    = (ArrayList<ObjectProperties>) result.result;
                            if (objProperties != null)
                            {
                                for (ObjectProperties obj : objProperties)
                                {
                                    for (Property property : obj.properties)
                                    {
                                        // The graphic file name is parsed like the RCP picture
                                        // name. LE_GROUP_VALIDATED is sent even when the template
                                        // turns out invalid.
                                        if (property.property.equals(PROPID_PP_GLOBAL_GROUP_GRAPHIC))
                                        {
                                            if (property.propertyValue != null)
                                            {
                                                BACnetString bacString
                                                        = (BACnetString) property.propertyValue;
                                                Logger.Debug(
                                                        "Loader::OnNotify -> BACnet GroupGraphic:" +
                                                                bacString.getString());
                                                loadGroup.templateType = AppTemplates
                                                        .TemplatesEnum
                                                        .FromFilename(bacString.getString());
                                                loadGroup.templateVersion = AppTemplates
                                                        .TemplatesEnum
                                                        .getVersion(bacString.getString());
                                                if (loadGroup.isValid())
                                                {
                                                    loadGroup.type = GroupType.GT_BACNET;
                                                    theApp.appTemplates.Add(loadGroup.groupMnemonic,
                                                            loadGroup.templateType,
                                                            loadGroup.templateVersion);
                                                }

                                                this.loaderNotify(Events.LE_GROUP_VALIDATED,
                                                        loadGroup.templateType);
                                            }
                                        }
                                        else if (property.property
                                                .equals(PROPID_OBJECT_NAME))
                                        {
                                            if (property.propertyValue != null)
                                            {
                                                BACnetString bacString
                                                        = (BACnetString) property.propertyValue;
                                                loadGroup.name = bacString.getString();
                                            }
                                        }
                                        else if (property.property
                                                .equals(PROPID_PP_ENHANCED_GROUP))
                                        {
                                            if (property.propertyValue != null)
                                            {
                                                // Only the value 1 marks an enhanced group.
                                                loadGroup.isEnhanced = ((BACnetNumber) property.propertyValue).getValue() == 1;
                                            }
                                        }
                                    }
                                }
                            }

                            if (loadGroup.isEnhanced)
                            {
                                // Enhanced groups fetch their group JSON first. The element list
                                // is requested from the requestGroupJSON branch once that JSON has
                                // arrived.
                                loadGroup.requestGroupJSON = SessionManager.AddRequest(
                                        new GroupJSONRequest(this.theApp, loadGroup.groupMnemonic), this);
                            }
                            else
                            {
                                if (loadGroup.equals(this.activeGroup))
                                {
                                    this.loadActiveGroup();
                                }
                                else
                                {
                                    BACnetRequest bacnetRequest = this.createBACnetGELRequest(loadGroup);
                                    if (bacnetRequest != null)
                                        loadGroup.gelRequestHandle = SessionManager.AddRequest(bacnetRequest, this);
                                }
                            }
                        }
                    }

                    // A pending RCP probe may still validate the group, so it is dropped only
                    // once no probe is left.
                    if (!loadGroup.isValid() && loadGroup.hLoadRCP <= 0)
                        groupMap.remove(loadGroup.groupMnemonic);
                }
                else if (loadGroup.hLoadVisionGroup == handle)
                {
                    bHandled = true;

                    loadGroup.hLoadVisionGroup = HANDLE_LOAD_COMPLETE;

                    if (result.bSuccess)
                    {
                        ArrayList<ObjectProperties> objProperties
                                = (ArrayList<ObjectProperties>) result.result;
                        if (objProperties != null)
                        {
                            for (ObjectProperties obj : objProperties)
                            {
                                for (Property property : obj.properties)
                                {
                                    if (property.property
                                            .equals(PROPID_PP_VISION_GROUP_TYPE))
                                    {
                                        BACnetNumber value = (BACnetNumber) property.propertyValue;
                                        if (value != null)
                                        {
                                            // The numeric vision type maps to both the template
                                            // type and its version.
                                            loadGroup.templateType =
                                                    AppTemplates.TemplatesEnum.FromVisionType(value.getValue());
                                            loadGroup.templateVersion =
                                                    AppTemplates.TemplatesEnum.getVersionFromType(value.getValue());

                                        }
                                        else
                                        {
                                            // Skip the rest of this object's properties
                                            break;
                                        }
                                    }
                                    else if (property.property
                                            .equals(PROPID_PP_DISPLAY_NAME))
                                    {
                                        if (property.propertyValue != null)
                                        {
                                            BACnetString bacString
                                                    = (BACnetString) property.propertyValue;
                                            loadGroup.name = bacString.getString();
                                        }
                                    }
                                    else if (property.property
                                            .equals(PROPID_PP_TIMED_OVERRIDE_MINUTES))
                                    {
                                        if (property.propertyValue != null)
                                        {
                                            BACnetNumber bacNumber
                                                    = (BACnetNumber) property.propertyValue;
                                            loadGroup.timedOverride = bacNumber.getValue();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Invalid views are dropped. A valid view becomes GT_VIEW and, if nothing is
                    // active yet, also becomes the home group and the active group, with the
                    // current activity as listener.
                    if (!loadGroup.isValid())
                    {
                        groupMap.remove(loadGroup.groupMnemonic);
                    }
                    else
                    {
                        if (loadGroup.isValid())
                        {
                            loadGroup.type = GroupType.GT_VIEW;

                            if (this.activeGroup == null)
                            {
                                theApp.appTemplates.AddHome(loadGroup.groupMnemonic);
                                // If no group is active yet, make this one active
                                this.SetActiveGroup(loadGroup.groupMnemonic,
                                        this.theApp.getActiveActivity());
                            }

                            theApp.appTemplates.Add(loadGroup.groupMnemonic, loadGroup.templateType,
                                    loadGroup.templateVersion);
                        }

                        if (loadGroup.templateType != null)
                        {
                            // Slightly different behavior on the login page
                            if  (this.listener instanceof LoginActivity)
                            {
                                // Get templates for objectlist, no need to fire event for all
                                if (loadGroup == this.activeGroup)
                                    this.loaderNotify(Events.LE_GROUP_VALIDATED,
                                            loadGroup.templateType);
                            }
                            else
                            {
                                this.loaderNotify(Events.LE_GROUP_VALIDATED,
                                        loadGroup.templateType);
                            }

                            // The active view starts its refresh here, while other views get a
                            // single members, rendering and name read answered in the
                            // gelRequestHandle branch.
                            if (loadGroup == this.activeGroup)
                            {
                                this.loadActiveGroup();
                            }
                            else
                            {

                                ReadPropertyMultiple rpm = new ReadPropertyMultiple();
                                DeviceObjectReference viewRef = new DeviceObjectReference(loadGroup.groupMnemonic);

                                if (viewRef.IsValid())
                                {
                                    rpm.Add(viewRef.ObjectID(), PROPID_PP_GROUP_MEMBERS_ENHANCED_RESULT, null);
                                    rpm.Add(viewRef.ObjectID(), PROPID_PP_GROUP_MEMBERS_RENDERING_INFO, null);
                                    rpm.Add(viewRef.ObjectID(), PROPID_PP_DISPLAY_NAME, null);

                                    BACnetRequest request = new BACnetRequest(theApp, rpm, viewRef.Device());
                                    loadGroup.gelRequestHandle = SessionManager.AddRequest(request, this);
                                }
                            }
                        }
                    }

                    // The next queued view is probed whether or not this one validated.
                    this.loadNextView();

                }
                else if (loadGroup.gelRequestHandle == handle)
                {
                    bHandled = true;


                    loadGroup.gelRequestHandle = HANDLE_LOAD_COMPLETE;

                    ArrayList<GroupElement> changeData = null;

                    if (result.bSuccess && !loadGroup.type.equals(GroupType.GT_VIEW))
                    {
                        if (loadGroup.type.equals(GroupType.GT_RCP))
                        {
                            changeData = GroupElementList.Decode((String) result.result, loadGroup.groupMnemonic, false);
                        }
                        else
                        {
                            if (loadGroup.isSSC)
                            {
                                changeData = GroupElementList.Decode((String) result.result, loadGroup.groupMnemonic, true);
                            }
                            else
                            {
                                ArrayList<ObjectProperties> objProperties
                                        = (ArrayList<ObjectProperties>) result.result;
                                if (loadGroup.isEnhanced)
                                {
                                    changeData = parseEnhancedGroupLoad(objProperties, loadGroup);
                                }
                                else
                                {
                                    changeData = parseBACnetGELLoad(objProperties, loadGroup);
                                }
                            }
                        }
                        if (changeData != null)
                        {
                            this.loadStateText(changeData);
                            this.loadRemoteAutoManual(changeData, loadGroup);
                            theApp.appTemplates.Update(loadGroup.groupMnemonic, changeData);

                            GroupElement groupLink =
                                    theApp.appTemplates.GetGroupLink(loadGroup.groupMnemonic);

                            // If there is a link defined for the group linked to, load it.
                            if (groupLink != null)
                                this.AddGroup(groupLink);
                        }
                    }
                    else if (result.bSuccess && loadGroup.type.equals(GroupType.GT_VIEW))
                    {
                        changeData = this.parseVisionGroupLoad(
                                (ArrayList<ObjectProperties>) result.result, loadGroup);

                        if (changeData != null)
                        {
                            this.loadStateText(changeData);
                            this.loadRemoteAutoManual(changeData, loadGroup);
                            theApp.appTemplates.Update(loadGroup.groupMnemonic, changeData);
                        }
                    }
                    else if (this.groupMap.size() == 1)
                    {
                        this.theApp.getActiveActivity().logoutConnectionFail();
                    }
                }
                else if (loadGroup.requestGroupJSON == handle)
                {
                    // Not counted as handled; the search over the groups goes on
                    bHandled = false;
                    // The JSON may arrive already parsed or as text. Unparsable text leaves
                    // groupJSON null, and the element load still continues.
                    if (eventID == EventID.COMPLETED_REQUEST && result.bSuccess)
                    {
                        Logger.Debug("Retrieved Group JSON for " + loadGroup.groupMnemonic);

                        if (result.result instanceof JSONObject)
                            loadGroup.groupJSON = (JSONObject) result.result;
                        else
                        {
                            try
                            {
                                loadGroup.groupJSON = new JSONObject((String) result.result);
                            }
                            catch (JSONException e)
                            {
                                loadGroup.groupJSON = null;
                            }
                        }

                        if (loadGroup == activeGroup)
                        {
                            this.loadActiveGroup();
                        }
                        else
                        {
                            BACnetRequest gelRequest = this.createBACnetGELRequest(loadGroup);

                            if (gelRequest != null)
                                loadGroup.gelRequestHandle = SessionManager.AddRequest(gelRequest, this);
                        }
                    }
                    else
                    {
                        Logger.Warning("Failed to load the Group JSON for " +
                                loadGroup.groupMnemonic);

                        // Only the sole remaining group logs out as invalid on failure.
                        if (groupMap.size() == 1)
                        {
                            this.theApp.getActiveActivity().logoutInvalidGroup();
                        }
                    }
                }
                else
                {
                    bHandled = false;
                }

                // A group counts as finished when each probe handle is 0 (never sent) or -1
                // (done). An invalid group at that point logs an error, and if the map is now
                // empty the session logs out as having no valid group.
                if (bHandled)
                {
                    // If all loads complete
                    if ((loadGroup.hLoadRCP == HANDLE_LOAD_COMPLETE || loadGroup.hLoadRCP == 0) &&
                            (loadGroup.hLoadBACnet == HANDLE_LOAD_COMPLETE || loadGroup.hLoadBACnet == 0)
                            && (loadGroup.hLoadVisionGroup == HANDLE_LOAD_COMPLETE || loadGroup.hLoadVisionGroup == 0)
                            )
                    {
                        if (!loadGroup.isValid())
                        {
                            Logger.Error("Loader::OnNotify -> Failed to load group graphic for " +
                                    loadGroup.groupMnemonic);

                            if (this.groupMap.size() == 0)
                                this.theApp.getActiveActivity().logoutInvalidGroup();
                        }
                    }

                    break;
                }
            }
        }
    }

    /**
     * Stores the job data, then recomputes the active group's SSC flag. addGroup set that flag
     * when the entry was created, and on the first SetActiveGroup call that happens before the job
     * request is even sent.
     */
    private void parseJobJSON(EventID eventID, WebRequest.WebResult result)
    {
        if (eventID == EventID.COMPLETED_REQUEST && result.bSuccess)
        {
            JobData.SetData(result.result);
            this.activeGroup.isSSC = JobData.IsSSC(this.activeGroup.groupMnemonic);
        }
        else
        {
            Logger.Warning("Failed to load the job file.");
        }
    }

    /**
     * Both handle checks search the maps by value, because the maps are keyed by device instance.
     */
    private boolean stateTextHandle(Integer handle)
    {
        return this.stateTextHandles.indexOfValue(handle) >= 0;
    }

    private boolean oosHandle(Integer handle)
    {
        return this.oosHandles.indexOfValue(handle) >= 0;
    }

    /**
     * Events are dropped when no listener is set. Group loads are the exception, being remembered
     * through loaderNotifyGroup and groupWaiting.
     */
    private void loaderNotify(Events event, Object data)
    {
        if (this.listener != null)
            this.listener.onLoaderNotify(event, data);
    }

    private void loaderNotify(Events event)
    {
        if (this.listener != null)
            this.listener.onLoaderNotify(event, null);
    }

    /**
     * When a listener replaces a null one while a group load is waiting, LE_GROUP_LOAD is posted
     * through a Handler on the calling thread's looper. The event is therefore delivered after
     * this call returns, with the new listener already in place.
     */
    private void updateListener(LoaderEvents listener)
    {
        LoaderEvents prev = this.listener;
        boolean bNotifyGroupLoaded = (prev == null && listener != null &&
                                          this.groupWaiting);
        if (bNotifyGroupLoaded)
            this.groupWaiting = false;

        this.listener = listener;

        if (bNotifyGroupLoaded)
        {
            Runnable loaderRun = new Runnable()
            {
                @Override
                public void run()
                {
                    Loader.this.loaderNotify(Events.LE_GROUP_LOAD);
                }
            };

            Handler mainHandler = new Handler();
            mainHandler.post(loaderRun);
        }
    }

    /**
     * Records the load for later delivery when no listener is set.
     */
    private void loaderNotifyGroup()
    {
        if (this.listener == null)
            this.groupWaiting = true;
        else
            this.loaderNotify(Events.LE_GROUP_LOAD);
    }

    /**
     * Marks the BACnet elements whose state text is still needed, then sends one read per device
     * from StateText's pending list. Binary types read active and inactive text, and multistate
     * types read the state-text array.
     */
    private void loadStateText(ArrayList<GroupElement> groupElements)
    {
        for (Object groupElement : groupElements)
        {
            if (groupElement instanceof GroupElement &&
                    ((GroupElement) groupElement).IsBACnet())
            {
                GroupElementEx bacnetElement = (GroupElementEx) groupElement;
                if (StateText.LoadRequired(bacnetElement))
                    StateText.ObjectLoaded(bacnetElement.getDevice().getInt(),
                            bacnetElement.getObjectID());
            }
        }

        // Build Read Property Multiple for the device
        SparseArray<ArrayList<ObjectID>> deviceStateTextList = StateText.GetObjectsForLoading();

        for (int index = 0; index < deviceStateTextList.size(); ++index)
        {
            int device = deviceStateTextList.keyAt(index);
            ArrayList<ObjectID> objectIDs = deviceStateTextList.get(device);

            if (objectIDs != null)
            {
                ReadPropertyMultiple rpm = new ReadPropertyMultiple();
                for (ObjectID objectID : objectIDs)
                {
                    // Binary objects read their active and inactive text, and multistate inputs,
                    // outputs and values read their state text array. Other types add nothing.
                    if (objectID.objType.equals(BACnetObjectType.BO) ||
                            objectID.objType.equals(BACnetObjectType.BI) ||
                            objectID.objType.equals(BACnetObjectType.BV) ||
                            objectID.objType.equals(BACnetObjectType.BLO))
                    {
                        rpm.Add(objectID, PROPID_ACTIVE_TEXT, null);
                        rpm.Add(objectID, PROPID_INACTIVE_TEXT, null);
                    }
                    else if (objectID.objType.equals(BACnetObjectType.MO) ||
                            objectID.objType.equals(BACnetObjectType.MV) ||
                            objectID.objType.equals(BACnetObjectType.MI))
                    {
                        rpm.Add(objectID, PROPID_STATE_TEXT, null);
                    }
                }

                // A device whose pending objects are all of other types yields an empty read,
                // which is not sent.
                if (rpm.IsValid())
                {
                    BACnetRequest request = new BACnetRequest(this.theApp, rpm, device);
                    this.stateTextHandles.put(device, SessionManager.AddRequest(request, this));
                }
            }
        }
    }

    /**
     * Takes one queued view per call. If that view has since left groupMap, nothing is probed on
     * this call.
     */
    private void loadNextView()
    {
        if (this.queuedVisionGroupLoads.size() > 0)
        {
            String nextView = this.queuedVisionGroupLoads.get(0);
            this.queuedVisionGroupLoads.remove(0);
            if (this.groupMap.containsKey(nextView))
            {
                GroupLoad loadGroup = this.groupMap.get(nextView);
                loadGroup(loadGroup, new Mnemonic(nextView));
            }
        }
    }

    /**
     * Builds one read per device for the elements' remote state. BACnet elements read priority
     * slot 8 when they have a priority array and out-of-service otherwise, except view elements
     * that do not need a remote load. Timed-override minutes are read where the job supports them,
     * unless the element is enhanced and internal. For example, an element with a priority array
     * and timed-override support gets mask 0x05 and reads both.
     */
    private void loadRemoteAutoManual(ArrayList<GroupElement> changeData, GroupLoad loadGroup)
    {
        SparseArray<ReadPropertyMultiple> rpmMap = new SparseArray<>();
        for (GroupElement ge : changeData)
        {
            if (ge != null)
            {
                final int AM_AM         = 0x01;
                final int AM_OOS        = 0x02;
                final int AM_TOVERRIDE  = 0x04;
                int behaviorMask        = 0;

                Mnemonic mnemonic = ge.GetBACnetMnemonic();
                if (mnemonic != null && ge.HasRemoteProperties())
                {
                    if (ge.IsBACnet())
                    {
                        GroupElementEx gee = (GroupElementEx)ge;
                        if (!loadGroup.type.equals(GroupType.GT_VIEW) ||
                            gee.NeedsRemoteLoad())
                        {
                            if (gee.HasPriorityArray(loadGroup.isSSC))
                                behaviorMask |= AM_AM;
                            else
                                behaviorMask |= AM_OOS;
                        }
                        // else Vision Groups in the lobby do not modify A/M.
                    }

                    if (JobData.SupportsTimedOverride(mnemonic) &&
                            !(ge.IsEnhanced() && ge.IsInternal()))
                    {
                        behaviorMask |= AM_TOVERRIDE;
                    }

                    if (behaviorMask != 0)
                    {
                        if (rpmMap.get(mnemonic.main) == null)
                            rpmMap.put(mnemonic.main, new ReadPropertyMultiple());

                        ReadPropertyMultiple rpm = rpmMap.get(mnemonic.main);
                        ObjectID objectID = new ObjectID(mnemonic.toString());

                        // The third argument is the array index, so only slot PRIORITY_MANUAL of
                        // the priority array is read.
                        if ((behaviorMask & AM_AM) != 0)
                            rpm.Add(objectID, PROPID_PRIORITY_ARRAY, PRIORITY_MANUAL);

                        if ((behaviorMask & AM_OOS) != 0)
                            rpm.Add(objectID, PROPID_OUT_OF_SERVICE, null);

                        if ((behaviorMask & AM_TOVERRIDE) != 0)
                            rpm.Add(objectID, PROPID_PP_TIMED_OVERRIDE_MINUTES, null);
                    }
                }
            }
        }

        for (int index = 0; index < rpmMap.size(); ++index)
        {
            int device = rpmMap.keyAt(index);

            // Devices whose read collected no properties send nothing, and each request's handle
            // is stored per device for OnNotify.
            if (rpmMap.get(device).getOpListSize() != 0)
            {
                BACnetRequest request =
                        new BACnetRequest(this.theApp, rpmMap.get(device), device);
                this.oosHandles.put(device, SessionManager.AddRequest(request, this));
            }
        }
    }
}
