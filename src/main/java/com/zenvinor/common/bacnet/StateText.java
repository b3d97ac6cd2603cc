/*
 * Caches the state text of BACnet binary and multistate objects and maps point values to and from
 * that text. Looking up an object with no cached text queues it on a per-device load list, which
 * GetObjectsForLoading hands out. Texts passed to UpdateStateText are stored under a key built
 * from device and object. Lookups fall back from cached text to built-in default labels or to the
 * point's own unit states. Multistate values count from 1, while the text arrays start at 0. All
 * state lives in one lazily created manager.
 */
package com.zenvinor.common.bacnet;

import android.content.res.Resources;
import android.util.SparseArray;

import com.zenvinor.common.bacnet.data.ObjectID;
import com.zenvinor.common.bacnet.group.GroupElementEx;
import com.zenvinor.common.base.Unit;
import com.zenvinor.common.rcp.group.GroupElement;
import com.zenvinor.myControl.android.UnitTranslator;
import com.zenvinor.myControl.myControlApp;

import java.util.ArrayList;
import java.util.HashMap;

public class StateText
{
    public enum StateTextType { MULTISTATE, ACTIVE, INACTIVE }

    /**
     * Created by the first getInstance call and shared by every static method.
     */
    private static StateTextManager instance = null;

    // Clear all state text.
    public static void ClearStateText() { StateTextManager.getInstance().clearStateText(); }

    // Does this GroupElement require state text?
    // Do not load the state text if not required.
    public static boolean LoadRequired(GroupElement el) { return StateTextManager.getInstance().loadRequired(el); }

    // Is the state text for this object loaded?
    public static boolean ObjectLoaded(int device, ObjectID id) { return StateTextManager.getInstance().objectLoaded(device, id); }

    // Get the BACnet objects to load state text for.
    // Internally clears the list when called.
    public static SparseArray<ArrayList<ObjectID>> GetObjectsForLoading() { return StateTextManager.getInstance().getObjectsForLoading(); }

    /**
     * ACTIVE and INACTIVE read only the first element of stateText_, so it must hold at least one.
     * MULTISTATE trims the whole array first.
     */
    public static void UpdateStateText(int device, ObjectID id, StateTextType textType, String[] stateText_)
    { StateTextManager.getInstance().updateStateText(device, id, textType, stateText_); }

    /**
     * Returns the position of state among the object's texts, or 0 when nothing matches. For
     * BACnet elements that need text, a multistate result is shifted up by one.
     */
    public static int GetDigitalStateValue(Resources res, String unitCategories, GroupElement el, String state, boolean translate) { return StateTextManager.getInstance().getDigitalStateValue(res, unitCategories, el, state, translate); }

    public static String[] GetDigitalStates(GroupElement el) { return StateTextManager.getInstance().getDigitalStates(el); }

    public static String GetDigitalState(GroupElement el) { return StateTextManager.getInstance().getDigitalState(el); }

    // Validate multi state text
    // Removes trailing entries that are empty or equal to the default state text
    private static String[] validateMultistate(String[] values)
    {
        // Scans from the end for the last entry that is neither empty nor the default label at its
        // position. For example, {"Low", "High", "State 3", ""} stops at "High", so i becomes 2
        // and {"Low", "High"} is kept.
        int i = values.length - 1;
        for(; i >= 0; --i)
        {
            if(!values[i].isEmpty() && (i >= defaultMultiStates.length || !values[i].equals(defaultMultiStates[i])))
            {
                ++i;    // There is data, keep this entry
                break;
            }
        }
        // If every entry is empty or default, the loop leaves i at -1 and the array is returned
        // untrimmed.
        if(i > 0)
        {
            // There is data so copy the array
            String[] retVal = new String[i];
            System.arraycopy(values, 0, retVal, 0, i);
            values = retVal;
        }
        return values;
    }

    /**
     * When multiValue is set, getStateText returns it in place of the on and off pair.
     */
    private static class StateTextObject { String onValue; String offValue; String[] multiValue; }

    static class StateTextManager
    {
        // State Text
        // Set when data is read from a BACnet object
        private final HashMap<String, StateTextObject> stateText = new HashMap<String, StateTextObject>();
        // Objects to Load State Text
        private SparseArray<ArrayList<ObjectID>> loadList = new SparseArray<ArrayList<ObjectID>>();

        private StateTextManager() { }

        private static StateTextManager getInstance()
        {
            if(instance == null) instance = new StateTextManager();
            return instance;
        }

        /**
         * Hands over the current list and starts a fresh one, so objects queued afterwards go into
         * the next batch and are not returned twice.
         */
        private SparseArray<ArrayList<ObjectID>> getObjectsForLoading()
        {
            SparseArray<ArrayList<ObjectID>> tmpLoadList = this.loadList;
            this.loadList = new SparseArray<ArrayList<ObjectID>>();
            return tmpLoadList;
        }

        private void clearStateText()
        {
            this.stateText.clear();
            this.loadList.clear();
        }

        /**
         * The cast to GroupElementEx runs only after IsBACnet is true. A binary value of 2 makes
         * this false, so such a point uses its own unit states.
         */
        private boolean loadRequired(GroupElement el)
        {
            // Binary elements only need state text for values up to 1,
            // multistate elements always need it.
            return el.IsBACnet() && (((GroupElementEx)el).IsBinary()?el.getPtInfo().getfValue() <= 1f:((GroupElementEx)el).IsMultistate());
        }

        /**
         * A miss also queues the object for loading. The object reads as loaded only after
         * UpdateStateText stores text for it.
         */
        private boolean objectLoaded(int device, ObjectID id)
        {
            boolean loaded = true;
            String key = this.Key(device, id);
            StateTextObject obj = this.stateText.get(key);
            if(obj == null)
            {
                loaded = false;
                this.load(device, id);
            }
            return loaded;
        }

        private void updateStateText(int device, ObjectID id, StateTextType textType, String[] stateText_)
        {
           // Keys join device, ':', type name and instance, so device 5, type name T and instance
           // 7 give "5:T7".
           String key = this.Key(device, id);
           // The first update for an object creates its entry, and later updates fill other fields
           // of the same entry, so ACTIVE and INACTIVE can arrive separately.
           StateTextObject obj = this.stateText.get(key);
           if(obj == null)
            obj = new StateTextObject();

           switch(textType)
           {
                case MULTISTATE:
                    obj.multiValue = StateText.validateMultistate(stateText_);
                    break;
                case ACTIVE:
                    obj.onValue = stateText_[0];
                    break;
                case INACTIVE:
                    obj.offValue = stateText_[0];
                    break;
           }
           this.stateText.put(key, obj);
        }

        // Get state text.
        private String[] getStateText(int device, ObjectID id)
        {
            // Null means nothing is cached. A binary object yields {off, on}, and either label may
            // still be null if only one of ACTIVE and INACTIVE has arrived.
            String[] stateTextArr = null;
            String key = this.Key(device, id);
            StateTextObject obj = this.stateText.get(key);
            if (obj != null)
            {
                if(obj.multiValue != null)
                    stateTextArr = obj.multiValue;
                else
                {
                    stateTextArr = new String[2];
                    stateTextArr[0] = obj.offValue;
                    stateTextArr[1] = obj.onValue;
                }
            }
            return stateTextArr;
        }

        // Get digital state.
        private int getDigitalStateValue(Resources res, String unitCategories, GroupElement el, String val, boolean translate)
        {
            // When no entry matches, this stays 0, and for multistate elements it then becomes 1.
            int idx = 0;
            if(el.IsBACnet() && StateText.LoadRequired(el))
            {
                GroupElementEx ge = (GroupElementEx)el;
                // Unlike ObjectLoaded, this lookup never queues a load.
                String stateTextArr[] = this.getStateText(ge.getDevice().getInt(), ge.getObjectID());
                if(stateTextArr == null)
                    stateTextArr = Unit.GetDigitalStates(el.getPtInfo());
                
                // Find the digital state
                if (stateTextArr != null)
                {
                // Find matching state ignore case
                	for (int i=0; i < stateTextArr.length; ++i)
                	{
                		// With translate set, each label is translated before the case-insensitive
                		// comparison. For example, multistate text {"Low", "High"} and val "high"
                		// match index 1 and return 2.
                		String strState = (translate ? UnitTranslator.TranslateDigitalUnit(res, stateTextArr[i], unitCategories) : stateTextArr[i]);
                		    
                		if (strState.equalsIgnoreCase(val))
                		{
                			idx = i;
                			break;
                		}
                	}
                }
                
                // BACnet multistate state text is zero based.
                if(el.IsMultistate()) idx++;
            }
            else
                idx = Unit.GetDigitalStateIndex(val, el.getPtInfo());
            
            return idx;
        }

        // Get the digital states for this point.
        private String[] getDigitalStates(GroupElement el)
        {
            String[] stateTextArr = null;
            
            // Enhanced internal elements or an active group view take the state text from the element
            if((el.IsEnhanced() && el.IsInternal() || myControlApp.instance.loader.IsActiveGroupView()) && el.IsBACnet())
            {
            	// && binds tighter than ||, so the element supplies the text when it is enhanced
            	// and internal, or when a group view is active. In either case this applies only
            	// to BACnet elements.
            	stateTextArr = Unit.GetBACnetDigitalStates(el);
            }
            else if(el.IsBACnet())
            {
                GroupElementEx ge = (GroupElementEx)el;
                // A BACnet element that needs no state text, such as a binary value above 1, falls
                // through to the point's unit states below.
                if(StateText.LoadRequired(el))
                {
                    stateTextArr = this.getStateText(ge.getDevice().getInt(), ge.getObjectID());
                    // Without cached text, the default labels are shown, and nothing is queued
                    // here.
                    if(stateTextArr == null)
                        if(ge.IsMultistate())
                            stateTextArr = StateText.defaultMultiStates;
                        else
                            stateTextArr = StateText.defaultBinaryStates;
                }
            }
            
            // If not found get origin state
            if(stateTextArr == null)
            	stateTextArr = Unit.GetDigitalStates(el.getPtInfo());

            // Returns a copy, so callers can change the array without altering cached text or the
            // default label arrays.
            return stateTextArr.clone();
        }

        // Get the digital state for this point.
        private String getDigitalState(GroupElement el)
        {
            String state = "";
            
            if((el.IsEnhanced() && el.IsInternal() || myControlApp.instance.loader.IsActiveGroupView()) && el.IsBACnet())
            {
            	// When the element gives no text, the defaults are indexed by value for binary and
            	// by value minus one for multistate, so value 3 shows "State 3".
            	state = Unit.GetBACnetDigitalState(el);
            	 // If there is no text, fall back to
                 // the default digital state values.
                 if (state.isEmpty())
                 {
                	  if(el.IsBinary())
                		  state = StateText.defaultBinaryStates[(int)el.getPtInfo().getfValue().floatValue()];
                      else
                          state = StateText.defaultMultiStates[(int)el.getPtInfo().getfValue().floatValue() - 1];
                 }
            }                
            else if(el.IsBACnet() && StateText.LoadRequired(el))
            {
                GroupElementEx ge = (GroupElementEx)el;
                String[] stateText = this.getStateText(ge.getDevice().getInt(), ge.getObjectID());
                if(stateText == null)
                {
                    if(el.IsBinary())
                        stateText = StateText.defaultBinaryStates;
                    else
                        stateText = StateText.defaultMultiStates;
                }
                // Multistate values are 1 based so get idx zero based.
                int idx = (int)ge.getPtInfo().getfValue().floatValue();
                // A multistate value of 0 stays at index 0 instead of becoming -1.
                if(ge.IsMultistate() && idx > 0) idx--;
                    
                // Out-of-range values wrap with modulo 2 for binary and clamp to the last entry
                // otherwise. For example, four cached multistate texts and value 6 give index 5,
                // so the fourth text is shown.
                if(idx < stateText.length)
                    state = stateText[idx];
                else if(el.IsBinary())
                    state = stateText[idx%2];
                else
                    state = stateText[stateText.length - 1];
            }
            else
                state = Unit.GetDigitalState(el.getPtInfo());
            return state;
        }

        /**
         * Queues each object once per device. contains uses ObjectID equality, so repeated misses
         * for the same object add nothing.
         */
        private void load(int device, ObjectID id)
        {
            // Add this object to the list for loading.
            ArrayList<ObjectID> daIds = this.loadList.get(device);
            if (daIds == null) daIds = new ArrayList<ObjectID>();

            if(!daIds.contains(id)) daIds.add(id);
            // Storing the list back is needed when it was just created, and for an existing list
            // it puts the same list again.
            this.loadList.put(device, daIds);
        }

        // Convenient function to create the key.
        private String Key(int device, ObjectID id)
        { return device + ":" + id.objType.name() + id.instance.toString(); }

    }

   

	/**
	 * Index 0 is value 0 and index 1 is value 1.
	 */
	private final static String[] defaultBinaryStates = new String[]{"Off", "On"};
    /**
     * Index i is multistate value i+1. validateMultistate treats an entry equal to the label at
     * its index like an empty one.
     */
    private final static String[] defaultMultiStates = new String[]{"State 1", "State 2", "State 3", "State 4", "State 5", "State 6", "State 7", "State 8"};
}
