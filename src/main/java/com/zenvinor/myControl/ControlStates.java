/*
 * Manages a multi-state control shown as an image, holding up to five states, each with a label, a
 * control image and a flyout image. A click either cycles to the next state in list order or, when
 * a flyout container is given, shows one flyout button per state. Choosing a state updates the
 * image and reports the lowercase or as-listed label to the listener. Several instances may share
 * one container, and its tag holds the field name of the instance whose flyout is currently open.
 * States must be added before SetState, toggling or showing the flyout can find anything.
 */
package com.zenvinor.myControl;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvinor.myControl.android.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class ControlStates {
    /**
     * One selectable state: label text, image for the control itself, and image for its flyout
     * button.
     */
    public static class ControlState {
        String txt;
        int ctrlImgResource;
        int selImgResource; 
        public ControlState(String state, int ctrlImgResouse, int selImageResouse) {
            txt = state;
            ctrlImgResource = ctrlImgResouse;
            selImgResource = selImageResouse; 
        }
    }
    
    interface ControlStatesInterface {
        void noPermissions();
        void onControlStateChanged(String fieldKey, String newState);  
   }
    
    /**
     * Matches the five flyout button ids, so the list and the flyout can never hold more entries
     * than there are buttons.
     */
    private final int MAX_STATES = 5;
    
    private final ImageView imgControl;
    private final String fieldName;   
    private final ControlStatesInterface listener;
    
    private final ArrayList<ControlState> stateList;
    /**
     * Starts empty, so until SetState or a selection matches a state, cycling finds nothing to
     * advance from.
     */
    private String currentState = "";
    
    private ArrayList<ImageButton> flyoutList;
    private LinearLayout controlContainer;
    private final int[] FLYOUT_BUTTON_ID = { R.id.stav_flyout_1, R.id.stav_flyout_2, R.id.stav_flyout_3, R.id.stav_flyout_4, R.id.stav_flyout_5 };
    private boolean userHasPermissions;
    protected void onClick() {
        // Users without permission get a noPermissions callback instead of any state change.
        if(userHasPermissions)
        {
            // Controls built without a container cycle in place; those with one open or close the
            // flyout.
            if (controlContainer != null)
                togglePopup();
            else
                toggle();
        }
        else
        {
            listener.noPermissions();
        }
    }

    public ControlStates(ControlStatesInterface owner, ImageButton imgControl, LinearLayout container, String field, boolean state) {
        this.imgControl = imgControl;
        this.controlContainer = container;
        this.fieldName = field;
        this.listener = owner; 
        this.stateList = new ArrayList<ControlState>();
               
        imgControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ControlStates.this.onClick();
			}
		});
      
        flyoutList = new ArrayList<ImageButton>();
        if (container != null) {
            // The flyout buttons are looked up once, in the same order as the states they will
            // show.
            for (int i = 0; i < MAX_STATES; i++) {
                ImageButton button = container.findViewById(FLYOUT_BUTTON_ID[i]);
                flyoutList.add(button);
            }
        }
    }
    
    /**
     * Builds a display-only control with no click listener and no flyout, so controlContainer and
     * flyoutList stay null.
     */
    public ControlStates(ControlStatesInterface owner, ImageView imgControl, String field) {
        this.fieldName = field;
        this.listener = owner; 
        this.stateList = new ArrayList<ControlState>();
        this.imgControl = imgControl;
    }

    public void ClearStates() {
        currentState = "";
        stateList.clear();
    }

    public boolean AddState(ControlState newState) {
        // A sixth state is refused with false rather than added.
        if (stateList.size() < MAX_STATES){
            stateList.add(newState);
            Logger.Debug("ControlStates::AddState " + newState.txt);
            return true;
        }
        return false;
    }

    /**
     * Returns true when the stored states need rebuilding: when none are stored, the count
     * differs, or any label differs ignoring case. For example, stored [off, on] against ["OFF",
     * "ON"] gives false, and against ["off", "auto"] gives true.
     */
    public boolean CheckStates(String[] newStates) {
        if (stateList.size() == 0 || stateList.size() != newStates.length) { return true; }

        for (int i = 0; i < newStates.length; i++){
            if (!newStates[i].equalsIgnoreCase(stateList.get(i).txt)) { return true; }
        }
        return false;
    }

    void SetState(String newState) {
        if (!currentState.equalsIgnoreCase(newState)) {
            // The label is stored in lowercase even when no state matches, in which case the image
            // is left unchanged.
            currentState = newState.toLowerCase(Locale.ROOT);
            for (ControlState state : stateList) {
                if (state.txt.equalsIgnoreCase(newState)) {
                    imgControl.setImageResource(state.ctrlImgResource);
                    return;
                }
            }
        }
    }
    
    private void claimScreenRealEstate() {
        if (controlContainer != null && stateList.size() > 0) {
            ImageButton btnFlyout1 = flyoutList.get(0);
            // Only the first flyout button is given an image here; showPopup sets the rest.
            btnFlyout1.setImageResource(stateList.get(0).selImgResource);
        }
    }
    
    private boolean isActive() {
        // The container is shared, so it counts as open only while tagged with this field name.
        return controlContainer.getTag() != null && controlContainer.getTag().equals(fieldName); 
    }

    protected void togglePopup() {
        if (isActive()) {
            hidePopup();
        } else {
            showPopup();
        }
    }

    protected void showPopup() {
        int i = 0;
        for (i = 0; i < stateList.size(); i++){
            ControlState curState = stateList.get(i);
            ImageButton button = flyoutList.get(i);
            // Buttons are filled by index, so button i always stands for state i when clicked.
            button.setImageResource(curState.selImgResource);
            button.setVisibility(View.VISIBLE);
            // The button for the current state is drawn pressed, compared ignoring case.
            button.setPressed(curState.txt.equalsIgnoreCase(currentState));
            button.setOnClickListener(new View.OnClickListener() {    
                @Override
                public void onClick(View v) {
                    onPopupClicked(v);
                }
            });
        }
        
        // Buttons past the last state are hidden, e.g. three states hide buttons 4 and 5.
        for (; i < MAX_STATES; i++) {
            ImageButton button = flyoutList.get(i); 
            button.setVisibility(View.GONE);
        }
        controlContainer.setVisibility(View.VISIBLE);
        // Tagging with this field name claims the shared container, so another control's click
        // opens its own states there.
        controlContainer.setTag(fieldName);
    }
    
    protected void hidePopup() {
        for (int i = 0; i < MAX_STATES; i++) {
            ImageButton button = flyoutList.get(i); 
            // Listeners are removed from all five buttons so a hidden flyout cannot report a
            // selection.
            button.setOnClickListener(null);
        }
        controlContainer.setVisibility(View.INVISIBLE);
        controlContainer.setTag(null);
    }
    
    protected void onPopupClicked(View view) { 
        //look for the selected state
        ControlState selectecState = null; 
        for (int i = 0; i < MAX_STATES; i++) {
            ImageButton button = flyoutList.get(i);
            // The button is matched by identity to find the index of its state.
            if (button == view) {
                selectecState = stateList.get(i);
                break;
            }
        }
        if (selectecState != null) {
            setStateChanged(selectecState);
            // The listener is told only when a state was found, while the flyout is closed either
            // way.
            if (listener != null) { listener.onControlStateChanged(fieldName, currentState); }
        }

        hidePopup();
    }
    
    protected void toggle() {
        toogleNoWrite();
        // The listener is notified even when no state matched and currentState did not change.
        if (listener != null) { listener.onControlStateChanged(fieldName, currentState); }
    }
    
    protected void toogleNoWrite() {
        //find current state in list and select next entry in list
        ControlState selectecState = null; 
        int stateCount = stateList.size();
        for (int i = 0; i < stateCount; i++) {
            if (stateList.get(i).txt.equalsIgnoreCase(currentState)) {
                i++;  //select NEXT state
                // Wraps to the first state past the end, e.g. with [off, on, auto] and current
                // "auto", i becomes 3, equal to the count, so "off" is chosen.
                selectecState = stateCount == i ? stateList.get(0) : stateList.get(i); 
                break;
            }
        }
        
        if (selectecState != null) { setStateChanged(selectecState); }
    }
    
    protected  void setStateChanged(ControlState selectecState) {
        if (!currentState.equalsIgnoreCase(selectecState.txt)) {
            // The label is stored as listed, unlike SetState, which lowercases it; later
            // comparisons ignore case either way.
            currentState = selectecState.txt ;
            imgControl.setImageResource(selectecState.ctrlImgResource);
            // The image resource id is also put in the view tag.
            imgControl.setTag(selectecState.ctrlImgResource);
        }
    }

    public int getCurrentStateImage(){
        for (ControlState state : stateList) {
            if (state.txt.equalsIgnoreCase(currentState)) {
                return state.ctrlImgResource;
            }
        }
        // Zero means no state matches the current label.
        return 0; 
    }
    
    protected void hideCtrl() {
        imgControl.setVisibility(View.GONE);
        imgControl.clearAnimation();
    }
    
    protected void showCtrl() {
        imgControl.setVisibility(View.VISIBLE);
        claimScreenRealEstate();
    }

    public void setUserHasPermissions(boolean newValue)
    {
        userHasPermissions = newValue;
    }
}
