/*
 * Base activity for template pages, keeping an ordered map from field names to group elements that
 * is refilled from appTemplates when the loader reports changes. Subclasses supply the field
 * names, react in onFieldsUpdated and flush pending edits in finishGroupElementWrites, which runs
 * before a page change and before logout. Edits pause the loader and are written through it. In
 * view groups, writes follow each element's edit mode and timed-override hold time.
 * LE_GROUP_ELEMENT_UPDATED then resumes the loader or completes a deferred logout.
 */
package com.zenvinor.myControl;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.zenvinor.common.bacnet.GroupMembersEnhanced.VisionGroupInterface;
import com.zenvinor.common.bacnet.StateText;
import com.zenvinor.common.bacnet.UnknownObjects;
import com.zenvinor.common.bacnet.group.GroupElementEx;
import com.zenvinor.common.base.AutoManual;
import com.zenvinor.common.rcp.AttributesObject;
import com.zenvinor.common.rcp.group.GroupElement;
import com.zenvinor.common.rcp.group.UserRoles;
import com.zenvinor.myControl.android.HoldTimeControls;
import com.zenvinor.myControl.android.Logger;
import com.zenvinor.myControl.android.OptionsMenu;
import com.zenvinor.myControl.android.PageNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class TemplateActivityEx extends ActivityEx implements PageNavigator.PageNavigation, HoldTimeControls.HoldTimeControlsInterface {

    /**
     * Made visible at the end of each updateFields; it must be assigned before the first field
     * update, because it is dereferenced there.
     */
    protected View activitiesView;
    /**
     * When null, areTimedOverride skips hold-time handling entirely, but initHoldTime requires it
     * to be set.
     */
    HoldTimeControls holdTimeControls;

    /**
     * Largest hold time among manual timed-override fields, recomputed by areTimedOverride.
     * writeGroupElement uses it as a fallback hold; zero means none was found.
     */
    int maxHoldTimeValue = 0;

    /**
     * Set when logout is requested while loader updates are pending; the update event then
     * performs the logout.
     */
    private boolean logoutOnUpdated = false;
    /**
     * Keeps the key order of getFieldsInit. Each value is null until updateFields fetches it.
     */
    protected LinkedHashMap<String, GroupElement> fields = new LinkedHashMap<String, GroupElement>();

    /**
     * getFieldsInit runs from this constructor, before any subclass field initializers, so
     * subclasses must return names that do not depend on instance fields.
     */
    protected TemplateActivityEx() {
        for (String field : getFieldsInit()) {
            fields.put(field, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity so that loader events arrive in onLoaderNotify.
        theApp.loader.SetListener(this);
        pageNavigator.SetNumPages(theApp.appTemplates.GetCount());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fields are refreshed here only when the load dialog exists and is no longer active;
        // otherwise LE_GROUP_LOAD triggers the refresh.
        if ((theApp.loadScreen != null) && (theApp.loadScreen.loadDialog != null) && (!theApp.loadScreen.loadDialog.bActive))
            updateFields();
    }

    @Override
    protected void afterInflateContent(Bundle savedInstanceState) {
        super.afterInflateContent(savedInstanceState);
    }

    @Override
    protected void initOptionsMenu() {
        super.initOptionsMenu();
        optionsMenu.SetOptions(OptionsMenu.MENU_ITEM_SETTINGS | OptionsMenu.MENU_ITEM_LOGOUT | OptionsMenu.MENU_ITEM_CF, this);
    }
    @Override
    protected void initPageNavigator() {
        super.initPageNavigator();
        int circle;
        int circleFilled;
        // The BlueSky theme gets the inverted pagination dots, and every other theme gets the
        // normal ones.
        if(myControlApp.instance.themeId == R.style.AppBaseTheme_BlueSky){
            circle = R.drawable.ic_pagination_inverted;
            circleFilled = R.drawable.ic_pagination_filled_inverted;
        } else {
            circle = R.drawable.ic_pagination;
            circleFilled = R.drawable.ic_pagination_filled;
        }
        pageNavigator.SetImages(circle, circleFilled);
        pageNavigator.SetListener(this);
        pageNavigator.Show();
    }

    protected void initHoldTime() {
        holdTimeControls.init(this, theApp.loader.GetActiveGroupTimedOverride());

    }
    protected void initTouchControl(int viewId) {
        // Forwards touches to the page navigator for swiping. Returning false leaves the touched
        // view free to handle the event as well.
        findViewById(viewId).setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(event);
                return false;
            }});
    }

    protected void initData() {
        if (theApp.loader.GetActiveGroup() != null) {
            updateFields();
        }
    }
    public void onLoaderNotify(Loader.Events event, Object data) {
        switch (event) {
            // Validation can change the template list, so the page count is reset.
            case LE_GROUP_VALIDATED:
                pageNavigator.SetNumPages(theApp.appTemplates.GetCount());
                break;
            // The group's points are now available, so the help item is rechecked, fields are
            // filled and the load screen is dismissed.
            case LE_GROUP_LOAD:
                IsHelpSet();
                updateFields();
                theApp.loadScreen.Dismiss();
                break;
            case LE_HYPERLINKS:
                IsHelpSet();
                break;
            case LE_CUSTOM_UNITS:
            case LE_DESCRIPTORS:
            case LE_DECIMALS:
            case LE_STATETEXT:
            case LE_OUT_OF_SERVICE:
            case LE_TIMED_OVERRIDE:
                updateFields();
                break;
            // Fires after a write completes: it either finishes a deferred logout or resumes the
            // loader that modifyGroupElement paused.
            case LE_GROUP_ELEMENT_UPDATED:
                if (logoutOnUpdated)
                    super.logout();
                else
                    theApp.loader.Resume(true);
                break;
            default:
                Logger.Debug("Unhandled LoaderNotify(ListActivity):" + event.name());
                break;
        }
    }

    /**
     * The help menu item is offered only when the active template has a help link.
     */
    protected void IsHelpSet() {
        if (theApp.appTemplates.GetActiveHelpLink() == null)
        {
            optionsMenu.SetOptions(OptionsMenu.MENU_ITEM_SETTINGS | OptionsMenu.MENU_ITEM_LOGOUT | OptionsMenu.MENU_ITEM_CF, this);
        }
        else
        {
            optionsMenu.SetOptions(OptionsMenu.MENU_ITEM_SETTINGS | OptionsMenu.MENU_ITEM_LOGOUT | OptionsMenu.MENU_ITEM_HELP | OptionsMenu.MENU_ITEM_CF, this);
        }
    }

    protected Set<String> getFields() {
        return fields.keySet();
    }

    /**
     * Returns null both for keys not yet loaded and for elements whose mnemonic UnknownObjects
     * flags, so callers must check for null.
     */
    protected GroupElement getFieldValue(String key) {
        GroupElement ge = fields.get(key);
        if (ge != null && UnknownObjects.GetValue(ge.GetMnemonic()))
            return null;
        return ge;
    }

    protected abstract String[] getFieldsInit();

    protected abstract void onFieldsUpdated();

    protected abstract void finishGroupElementWrites();

    /**
     * Replaces every value by key from appTemplates, then notifies the subclass. areTimedOverride
     * runs after that because it reads the refreshed fields.
     */
    private void updateFields() {
        for (String key : fields.keySet())
            fields.put(key, theApp.appTemplates.GetPoint(key));
        onFieldsUpdated();
        areTimedOverride();
        if(activitiesView.getVisibility() != View.VISIBLE)
            activitiesView.setVisibility(View.VISIBLE);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return pageNavigator.TouchEvent(event);
    }
    /**
     * Pending edits are flushed before the active group changes. Both the loader and the templates
     * get the same mnemonic, then the activity for that group type starts.
     */
    public void onPageChanged(int NewIndex) {
        finishGroupElementWrites();
        theApp.loader.SetActiveGroup(theApp.appTemplates.GroupMnemonicByPosition(NewIndex), null);
        theApp.appTemplates.UpdateCurrent(theApp.appTemplates.GroupMnemonicByPosition(NewIndex), null);
        startTemplateActivity(theApp.appTemplates.GroupTypeByPosition(NewIndex));
    }

    public void onPageControlsShowing() {
        //do nothing
    }

    /**
     * A null element is never modifiable. In a view group, any EditInGroup except NO allows
     * editing; in other groups, the user's role mask decides.
     */
    public boolean canModify(GroupElement ge) {
        boolean rc = false;
        if (ge != null) {
            if ((theApp.loader != null) && (theApp.loader.activeGroup != null) && (theApp.loader.activeGroup.type == Loader.GroupType.GT_VIEW)) {
                rc = (ge.GetEditInGroup() != VisionGroupInterface.EditInGroup.NO);
            }
            else {
                String role = theApp.getUserAttribute(AttributesObject.AttributeNames.ROLEMASK.name());
                rc = UserRoles.CanModify(ge, role);
            }
        }
        return rc;
    }

    /**
     * Lowercases the element's state texts with Locale.ROOT and requires every one to be in
     * allowedStates, so allowedStates should be lowercase. For example, states Off/On with allowed
     * off, on, auto give true. Null state text, or no states at all, also gives true.
     */
    protected boolean validateStates(GroupElement ge, String[] allowedStates) {
        String[] stateText = StateText.GetDigitalStates(ge);
        if (stateText == null)
            return true;
        for (int j = 0; j < stateText.length; j++)
            stateText[j] = stateText[j].toLowerCase(Locale.ROOT);
        for (String stateName : stateText) {
            List<String> validStates = Arrays.asList(allowedStates);
            if (!validStates.contains(stateName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing without permission. Otherwise it pauses the loader, stores the new value on the
     * element and writes it.
     */
    public void modifyGroupElement (GroupElement ge, float newVal) {
        if (canModify(ge)) {
            theApp.loader.Pause();
            ge.UpdateDisplayValue(newVal);
            writeGroupElement(ge);
        }
    }

    private void writeGroupElement(GroupElement ge) {
        // Timed-override handling applies only in view groups whose element is not in AUTO edit
        // mode; all other cases write just the present value.
        if ((theApp.loader.activeGroup.type == Loader.GroupType.GT_VIEW) && ge.GetEditInGroup() != VisionGroupInterface.EditInGroup.AUTO) {
            if (ge.HasTimedOverride()) {
                int hold = ge.GetTimedOverride();
                // A hold of zero or less falls back to the largest current hold, then to the group
                // default. For example, with the element at 0 and maxHoldTimeValue at 60, the hold
                // is 60.
                if (hold <= 0)
                        hold = maxHoldTimeValue != 0 ? maxHoldTimeValue : theApp.loader.GetActiveGroupTimedOverride();
                writeWithTimeOverride(ge, hold);
            } else {
                theApp.loader.ModifyGroupElement(ge, Loader.UM_UPDATE_PV, "");
            }
            // Refreshes the hold-time icons, since the write may have changed manual state.
            areTimedOverride();
        } else {
            theApp.loader.ModifyGroupElement(ge, Loader.UM_UPDATE_PV, "");
        }
    }

    protected void writeWithTimeOverride(GroupElement ge, float hold) {
        int flags;
        // In TIMED_OVERRIDE mode, an element with a timed override is set to manual with the hold
        // and writes value, auto/manual and hold time. Without a timed override, it is returned to
        // auto with a zero hold.
        if (ge.GetEditInGroup() == VisionGroupInterface.EditInGroup.TIMED_OVERRIDE) {
            if (ge.HasTimedOverride()) {
                flags = Loader.UM_UPDATE_PV | Loader.UM_UPDATE_AM | Loader.UM_UPDATE_HT;
                ge.UpdateTimedOverride(hold);
                AutoManual.updateAutoManual(ge, true);
            } else {
                flags = Loader.UM_UPDATE_PV | Loader.UM_UPDATE_AM;
                ge.UpdateTimedOverride(0);
                AutoManual.updateAutoManual(ge, false);
            }
        } else {
            // An AUTO element is forced back to auto with a zero hold. Other modes keep their
            // auto/manual state, but still send the value and auto/manual flags.
            if (ge.GetEditInGroup() == VisionGroupInterface.EditInGroup.AUTO) {
                ge.UpdateTimedOverride(0);
                AutoManual.updateAutoManual(ge, false);
            }
            flags = Loader.UM_UPDATE_PV | Loader.UM_UPDATE_AM;
        }
        theApp.loader.ModifyGroupElement(ge, flags, "");
    }

    /**
     * Writes only for TIMED_OVERRIDE elements: the hold time alone when a timed override exists,
     * otherwise a reset to auto. Other modes send nothing.
     */
    protected void writeTimeOverride(GroupElement ge, float timeOverride) {
        int flags;
        if (ge.GetEditInGroup() == VisionGroupInterface.EditInGroup.TIMED_OVERRIDE) {
            if (ge.HasTimedOverride()) {
                flags = Loader.UM_UPDATE_HT;
                ge.UpdateTimedOverride(timeOverride);
                AutoManual.updateAutoManual(ge, true);
            } else {
                flags = Loader.UM_UPDATE_AM;
                ge.UpdateTimedOverride(0);
                AutoManual.updateAutoManual(ge, false);
            }
            theApp.loader.ModifyGroupElement(ge, flags, "");
        }
    }
    /**
     * Applies the new hold only to GroupElementEx fields that are manual and already have a
     * positive hold.
     */
    public void writeAllTimeOverride(float timeOverride) {
        for (String field : getFields()) {
            GroupElement ge = getFieldValue(field);
            if ((ge != null) && (ge instanceof GroupElementEx) && (AutoManual.isManual(ge)) && ge.GetTimedOverride() > 0) {

                writeTimeOverride(ge, timeOverride);
            }
        }
    }

    protected void temperatureToggled() {
        updateFields();
    }

    @Override
    public void onOptionsMenuItem(int id) {
        switch (id) {
            case OptionsMenu.MENU_ITEM_LOGOUT:
                logout();
                break;
            case OptionsMenu.MENU_ITEM_HELP:
                openHelpInBrowser();
                break;
            default:
                super.onOptionsMenuItem(id);
                break;
        }
    }

    public void showKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) theApp.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    @Override
    public void holdTimeWasSet(float timeOverride) {
        writeAllTimeOverride(timeOverride);
    }
    @Override
    public void setAllAuto() {
        for (String field : getFields()) {
            GroupElement ge = getFieldValue(field);
            if ((ge != null) && (ge.GetEditInGroup() == VisionGroupInterface.EditInGroup.TIMED_OVERRIDE)) {
                AutoManual.updateAutoManual(ge, false);
                theApp.loader.ModifyGroupElement(ge, Loader.UM_UPDATE_AM, "");
            }

        }
    }
    public void areTimedOverride() {
        // Runs only for view groups. It collects the icons of manual timed-override fields and
        // tracks their largest hold.
        if ((theApp.loader.activeGroup != null) && (theApp.loader.activeGroup.type == Loader.GroupType.GT_VIEW)) {
            if (holdTimeControls != null) {
                maxHoldTimeValue = 0;
                ArrayList<ImageView> ivList = new ArrayList<>();
                for (String field : getFields()) {
                    GroupElement ge = getFieldValue(field);
                    if ((ge != null) && (AutoManual.isManual(ge)) && (ge.GetEditInGroup() == VisionGroupInterface.EditInGroup.TIMED_OVERRIDE)) {
                        ImageView container = ShowHoldTimeControlIconForField(field);
                        // Fields whose subclass returns no icon are left out of both the icon list
                        // and the maximum hold.
                        if (container != null) {
                            container.setBackgroundColor(getResources().getColor(R.color.TRANSPARENT));
                            ivList.add(container);
                            if (ge.GetTimedOverride() > maxHoldTimeValue) {
                                maxHoldTimeValue = ge.GetTimedOverride();
                            }
                        }
                    }
                }
                // Shows the controls with the largest hold when at least one icon was found, and
                // hides them otherwise.
                if (ivList.size() > 0) {
                    holdTimeControls.show(maxHoldTimeValue, ivList);
                } else {
                    holdTimeControls.hide();
                }
            }
        }
    }
    // Returns the hold time icon for the given field, or null when the field shows none
    protected ImageView ShowHoldTimeControlIconForField(String field) {
        return null;
    }

    public void noPermissions(){
        ShowMessage(theApp.getString(R.string.err_no_permissions));
    }

    public boolean IsActiveGroupView() {
        return theApp.loader.IsActiveGroupView();
    }

    /**
     * An empty string stands for no active group.
     */
    public String getGroupName() {
        return theApp.loader.activeGroup != null ? theApp.loader.activeGroup.name : "";
    }

    public String getGroupMnemonic() {
        return theApp.loader.activeGroup != null ? theApp.loader.activeGroup.groupMnemonic : "";
    }

    @Override
    public void logout() {
        finishGroupElementWrites();
        if (theApp.loader.HasPendingUpdates()) {
            logoutOnUpdated = true;
        } else {
            super.logout();
        }
    }
}
