/*
 * Drives a thermostat screen: it inflates the stat_view layout into the inherited child stub,
 * binds its text views and three ControlStates selectors, and then redraws everything whenever
 * onFieldsUpdated runs with new group elements. Each update resets the element references, keeps
 * only elements that pass type checks, picks one of three setpoint fragments, and then configures
 * the fan, system and occupancy buttons, their status animations and separators. The setpoint
 * fragment must exist before the status step, because the status methods branch on its type. User
 * edits come back through onSetpointChanged and onControlStateChanged, which write values with
 * modifyGroupElement.
 */
package com.zenvinor.myControl;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.common.bacnet.StateText;
import com.zenvinor.common.rcp.group.GroupElement;
import com.zenvinor.myControl.android.HoldTimeControls;
import com.zenvinor.myControl.android.UnitTranslator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves as both the setpoint listener for the fragment held in setpointControls and the state
 * listener for the three ControlStates built in afterInflateContent.
 */
public class StatActivity extends TemplateActivityEx implements SetpointInterface, ControlStates.ControlStatesInterface  {
	/**
	 * Each constant's lowercase name is the key under which a group field is requested, looked up
	 * and reported back by the controls.
	 */
	private enum Fields 
	{
		AMBIENT_LEFT,
		AMBIENT_RIGHT,
		AMBIENT_CENTER,
		STAT_TEMP,
		STAT_SETPOINT,
		STAT_SETPOINT_COOL,
		STAT_LEFT,
		STAT_RIGHT,
		STAT_SYSTEM,
		STAT_FAN, 
		CTRL_FAN,
		CTRL_SYSTEM,
		CTRL_OCC;
		
		/**
		 * Matches by linear scan against the lowercase form from toString, so "ctrl_fan" maps to
		 * CTRL_FAN while "CTRL_FAN" gives no match.
		 */
		public static Fields FromName(String name)
		{
			for(Fields f : values())
				if(f.toString().equals(name))
					return f;
			
			// Callers switch directly on this result, and a Java switch on null throws
			// NullPointerException.
			return null;
		}
		
		public String toString(){
			// Locale.ROOT keeps the keys identical on every device locale; a locale with different
			// case rules, such as Turkish, could otherwise change the letter i.
			return this.name().toLowerCase(Locale.ROOT);
		}
	}
	/**
	 * Compared against the active group's templateVersion to choose the V01 single-setpoint
	 * fragment over V02.
	 */
	private static final String TEMPLATE_V01 = "001";
	
	private TextView txtAmbLeft;
	private TextView txtAmbCenter;
	private TextView txtAmbRight;
	private View ambientLayout;
	private TextView txtStatLeft;
	private TextView txtStatRight;
	private ControlStates ctrlFan;
	private ControlStates ctrlSystem;
	private ControlStates ctrlOcc;
	private LocationSelectionManager locationTxtMngr;
	private View fanSeparator;
	private View sysSeparator;
	private HashMap<String, ControlStates.ControlState> fanStates;
	private HashMap<String, ControlStates.ControlState> sysStates;
	private ArrayList<ControlStates.ControlState> occStates;
	private HashMap<String, ControlStates.ControlState> fanStatusStates;
	private HashMap<String, ControlStates.ControlState> sysStatusStates;
	
	/**
	 * Element references filled by onFieldsUpdated; each stays null unless the latest update
	 * supplied a value of the expected kind, and a null hides or skips the matching control.
	 */
	GroupElement geTemp = null;
	GroupElement geSetpoint = null;
	GroupElement geSetpointCool = null;
	GroupElement geSystemStatus = null;
	GroupElement geSystemMode = null;
	GroupElement geFanStatus = null;
	GroupElement geFanMode = null;
	GroupElement geOccupancy = null;
	/**
	 * The running fan and system animations, kept so that starting one can restart the other and
	 * keep their frames in step.
	 */
	AnimationDrawable modeAnimation = null;
	AnimationDrawable systemAnimation = null;
	
	/**
	 * Passed to validateStates; a CTRL_FAN element that fails that check is left out and its
	 * control is hidden.
	 */
	private final String[] validFanStates = new String[] {"off","low", "medium", "high", "auto","on"};
	private final String[] validSysStates = new String[] {"off","heat", "cool", "auto"};
	
	SetpointControls setpointControls = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected void inflateContent(Bundle savedInstanceState){
    	super.inflateContent(savedInstanceState);
    	
    	//Inflate the child
    	ViewStub stub = findViewById(R.id.child_stub);
    	stub.setLayoutResource(R.layout.stat_view);
    	// The inflated view goes into the inherited activitiesView field.
    	activitiesView = stub.inflate();
    }
    
    /**
     * Must run after inflateContent, because findViewById returns null for views that have not
     * been inflated yet.
     */
    protected void afterInflateContent(Bundle savedInstanceState){
    	super.afterInflateContent(savedInstanceState);
    	ambientLayout = findViewById(R.id.space_ambient_layout);
    	txtAmbLeft = findViewById(R.id.stav_ambient_left);
    	txtAmbCenter = findViewById(R.id.stav_ambient_mid);
    	txtAmbRight = findViewById(R.id.stav_ambient_right);
    	txtStatLeft = findViewById(R.id.stav_status_left);
    	txtStatRight= findViewById(R.id.stav_status_right);
    	
    	
    	locationTxtMngr = new LocationSelectionManager(this,findViewById(R.id.stav_location));
    	
    	LinearLayout ctrlContainer = findViewById(R.id.stav_control_container);
    	
    	// The system and fan selectors share ctrlContainer and get true as the last argument;
    	// occupancy gets a null container and false.
    	ctrlSystem = new ControlStates(this,
				findViewById(R.id.stav_ctrl_sys),
				ctrlContainer,
				Fields.CTRL_SYSTEM.toString(),
				true);
    	
    	ctrlFan =  new ControlStates(this,
				findViewById(R.id.stav_ctrl_fan),
				ctrlContainer,
				Fields.CTRL_FAN.toString(),
				true);
    	
    	ctrlOcc  = new ControlStates(this,
				                    findViewById(R.id.stav_ctrl_occ),
				                    null,
				                    Fields.CTRL_OCC.toString(),
				                    false);
    	
    	//Create the control states
    	sysStates =  new HashMap<>();
    	sysStates.put("off", new ControlStates.ControlState("off", R.drawable.ic_off_cont,R.drawable.pu_off_states));
    	sysStates.put("auto", new ControlStates.ControlState("auto",R.drawable.ic_sys_auto_cont,R.drawable.pu_sys_auto_states));
    	sysStates.put("heat", new ControlStates.ControlState("heat",R.drawable.ic_heat_cont,R.drawable.pu_heat_states));
    	sysStates.put("cool", new ControlStates.ControlState("cool",R.drawable.ic_ac_cont,R.drawable.pu_cool_states));
    	
    	fanStates =  new HashMap<>();
    	fanStates.put("off", new ControlStates.ControlState("off", R.drawable.ic_off_cont,R.drawable.pu_off_states));
    	fanStates.put("low", new ControlStates.ControlState("low", R.drawable.blink_fan_low,R.drawable.pu_fan_low_states));
    	fanStates.put("medium", new ControlStates.ControlState("medium",R.drawable.blink_fan_med,R.drawable.pu_fan_med_states));
    	fanStates.put("high", new ControlStates.ControlState("high",R.drawable.blink_fan_high,R.drawable.pu_fan_high_states));
    	fanStates.put("auto", new ControlStates.ControlState("auto",R.drawable.blink_fan_auto,R.drawable.pu_fan_auto_states));
    	// "on" reuses the high-speed drawables, so an on/off fan looks the same as one running at
    	// high.
    	fanStates.put("on", new ControlStates.ControlState("on", R.drawable.blink_fan_high,R.drawable.pu_fan_high_states));
    	
    	// Kept as a list rather than a map: the "0" and "1" texts are overwritten by position with
    	// the element's real state texts in setControlStates, and -1 takes the place of the third
    	// drawable that the other states supply.
    	occStates = new ArrayList<>();
    	occStates.add(new ControlStates.ControlState("0", R.drawable.ic_unoccupied_cont,-1));  
    	occStates.add(new ControlStates.ControlState("1", R.drawable.ic_occupied_cont,-1));
    	
    	sysStatusStates =  new HashMap<>();
    	sysStatusStates.put("off", new ControlStates.ControlState("off", R.drawable.ic_off_cont,-1));
    	sysStatusStates.put("heat", new ControlStates.ControlState("heat",R.drawable.ic_heat_cont,-1));
    	sysStatusStates.put("cool", new ControlStates.ControlState("cool",R.drawable.ic_ac_cont,-1));
    	
    	
    	fanStatusStates =  new HashMap<>();
    	fanStatusStates.put("off", new ControlStates.ControlState("off", R.drawable.ic_off_cont,-1));
    	fanStatusStates.put("on", new ControlStates.ControlState("on", R.drawable.ic_fan_auto_cont,-1));
    	
    	fanSeparator = findViewById(R.id.stav_fan_separator);
    	sysSeparator = findViewById(R.id.stav_sys_separator);
    	
    	
    	// Assigned before initHoldTime, which runs next.
    	holdTimeControls = findViewById(R.id.stav_hold_time_controls);
    	
    	initHoldTime();
    	initTouchControl(R.id.stav_ctrl_sys);
		initTouchControl(R.id.stav_ctrl_fan);
		initTouchControl(R.id.stav_ctrl_occ);
    }
    
    
	/**
	 * Returns the lowercase names of all thirteen constants in declaration order.
	 */
	public String[] getFieldsInit() {
		ArrayList<String> list = new ArrayList<>();
		for (Fields f : Fields.values())
			list.add(f.toString());

		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * A field with a value is routed to a text view or stored only after a type check (binary,
	 * temperature units or validateStates), and a field without a value blanks its text view.
	 */
	public void onFieldsUpdated()
	{
		//Clear at start
		geTemp = null;
		geSetpoint = null;
		geSetpointCool = null;
		geSystemStatus = null;
		geSystemMode = null;
		geFanStatus = null;
		geFanMode = null;
		geOccupancy = null;		
		boolean hasAmbient = false;
		
		for (String f : getFields())
		{
			GroupElement e = getFieldValue(f);
			if(e != null)
			{
				// Every Fields constant has a case here except none, so the default branch is not
				// reached for known names.
				switch (Fields.FromName(f))
				{
					case AMBIENT_LEFT:
						hasAmbient = true;
						setFieldValueUnit(e, txtAmbLeft);
						break;
					case AMBIENT_RIGHT:
						hasAmbient = true;
						setFieldValueUnit(e, txtAmbRight);
						break;
					case AMBIENT_CENTER:
						hasAmbient = true;
						setFieldValueUnit(e, txtAmbCenter);
						break;
					case CTRL_FAN:
						if(validateStates(e,validFanStates))
							geFanMode = e;
						break;					
					case CTRL_OCC:
						// Occupancy is accepted only as a binary element, because
						// setFieldControlState for lists pairs state texts with the two occStates
						// entries by position.
						if(e.IsBinary())
							geOccupancy = e;
						break;
					case CTRL_SYSTEM:
						if(validateStates(e,validSysStates))
							geSystemMode = e;
						break;
					case STAT_FAN:
						if(e.IsBinary())
							geFanStatus = e;
						break;
					case STAT_SETPOINT:
						if(e.hasTemperatureUnits())
							geSetpoint = e;
						break;
					case STAT_SETPOINT_COOL:
						if(e.hasTemperatureUnits())
							geSetpointCool = e;
						break;
					case STAT_SYSTEM:
						if(validateStates(e,validSysStates))
							geSystemStatus = e;
						break;
					case STAT_TEMP:
						if(e.hasTemperatureUnits())
							geTemp = e;
						break;
					case STAT_LEFT:
						setFieldValueUnit(e, txtStatLeft);
						break;
					case STAT_RIGHT:
						setFieldValueUnit(e, txtStatRight);
						break;
					default:
						break;
				}
			}
			else
			{
				// Only the five text views are blanked; elements for controls simply stay null,
				// and updateStatusFields hides their controls.
				switch(Fields.FromName(f))
				{
					case AMBIENT_LEFT:
						txtAmbLeft.setText("");
						break;
					case AMBIENT_CENTER:
						txtAmbCenter.setText("");
						break;
					case AMBIENT_RIGHT:
						txtAmbRight.setText("");
						break;
					case STAT_LEFT:
						txtStatLeft.setText("");
						break;
					case STAT_RIGHT:
						txtStatRight.setText("");
						break;
					default:
						break;
				}
			}
		}
		
		//Setup the thermostat
		updateSetpointFields();
		
		//Setup the status fields
		updateStatusFields();
		
		// The setpoint step comes first because setupFanStatus and setupSystemStatus, called from
		// updateStatusFields, branch on the fragment type that updateSetpointFields may have just
		// created or replaced.
		locationTxtMngr.updateGroupName(getGroupName());
		
		// The ambient row is shown only if at least one of the three ambient fields had a value in
		// this update.
		if(!hasAmbient)
		{
			ambientLayout.setVisibility(View.GONE);
		}
		else
		{
			ambientLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The dual layout is used only when both heat and cool setpoints are present; in every other
	 * case the single layout is chosen by template version.
	 */
	private void updateSetpointFields(){
		
		//Check for Dual Setpoint layout
		if(geSetpointCool != null && geSetpoint != null)
		{
			//Check if appropriate fragment is in use
			showDualSetpointLayout();
		}
		else
		{
			if(geSetpoint == null && geSetpointCool != null)
			{
				// A cool-only setpoint is shown as the single setpoint, and onSetpointChanged then
				// writes HEAT or TEMPERATURE edits to that same cool element.
				geSetpoint = geSetpointCool;
			}

			if(theApp.loader.activeGroup.templateVersion.equals(TEMPLATE_V01))
			{
				showSingleSetpointV01Layout(this.geTemp,this.geSetpoint);
			}
			else 
			{
				showSingleSetpointV02Layout(this.geTemp,this.geSetpoint);	
			}
		}
		
		
	}
	
	/**
	 * The fan and system buttons take their icon from the matching map, and their writability
	 * comes from canModify for that element.
	 */
	private void updateStatusFields(){
		ImageButton bttn ;
		//Configure the fan control
		if(geFanMode != null)
		{
			bttn = findViewById(R.id.stav_ctrl_fan);
			setFieldControlState(geFanMode,bttn,ctrlFan,fanStates);
			ctrlFan.setUserHasPermissions(canModify(geFanMode));
			ctrlFan.showCtrl();
		}
		else
		{
			ctrlFan.hideCtrl();
		}

		if(geFanStatus != null)
		{
			// Runs only after the fan button has its icon, because the fan animation uses whatever
			// drawable the button already holds.
			setupFanStatus();
		}
		//Configure the system Control
		if(geSystemMode != null)
		{
			bttn = findViewById(R.id.stav_ctrl_sys);
			setFieldControlState(geSystemMode,bttn,ctrlSystem,sysStates);
			ctrlSystem.setUserHasPermissions(canModify(geSystemMode));
			ctrlSystem.showCtrl();
		}
		else
		{
			ctrlSystem.hideCtrl();
		}
		
		if(geSystemStatus != null)
		{
			setupSystemStatus();
		}
		
		//Configure the occupancy control
		if(geOccupancy != null)
		{
			setFieldControlState(geOccupancy,ctrlOcc,occStates);
			ctrlOcc.setUserHasPermissions(canModify(geOccupancy));
			ctrlOcc.showCtrl();
		}
		else
		{
			ctrlOcc.hideCtrl();
		}
		
		//Set the visibility of the separators
		if(geFanMode != null && geSystemMode != null){
			sysSeparator.setVisibility(View.VISIBLE);
		}
		else
		{
			sysSeparator.setVisibility(View.GONE);
		}
		
		if(geOccupancy != null && (geFanMode != null || geSystemMode != null) ){
			fanSeparator.setVisibility(View.VISIBLE);
		}
		else
		{
			fanSeparator.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * A fragment of the right type is reused, none is added with add, and one of another type is
	 * swapped with replace, so at most one setpoint fragment sits in setpoint_layouts.
	 */
	private void showDualSetpointLayout()
	{
		if(setpointControls == null)
		{
			StatViewControlsV02Dual controls = new StatViewControlsV02Dual();
			getSupportFragmentManager().beginTransaction().add(R.id.setpoint_layouts, controls).commit();
			setpointControls = controls;
		}
		else if (!(setpointControls instanceof StatViewControlsV02Dual))
		{
			StatViewControlsV02Dual controls = new StatViewControlsV02Dual();
			getSupportFragmentManager().beginTransaction().replace(R.id.setpoint_layouts, controls).commit();
			setpointControls = controls;
		}	
		
		// The cast holds because both branches above leave a StatViewControlsV02Dual in
		// setpointControls.
		StatViewControlsV02Dual ctl = (StatViewControlsV02Dual)setpointControls;
		ctl.initData(geTemp, geSetpoint, geSetpointCool);	
	}
	
	/**
	 * Create Setpoint Controls V01
	 * @param gTemp
	 * @param gSetpoint
	 */
	private void showSingleSetpointV01Layout(GroupElement gTemp, GroupElement gSetpoint)
	{
		if(setpointControls == null)
		{
			StatViewControlsV01 controls = new StatViewControlsV01();
			getSupportFragmentManager().beginTransaction().add(R.id.setpoint_layouts, controls).commit();
			setpointControls = controls;
		}
		else if (!(setpointControls instanceof StatViewControlsV01))
		{
			StatViewControlsV01 controls = new StatViewControlsV01();
			getSupportFragmentManager().beginTransaction().replace(R.id.setpoint_layouts, controls).commit();
			setpointControls = controls;
		}	
		// The single layouts get only temperature and one setpoint; dual needs the three-argument
		// initData instead.
		setpointControls.initData(gTemp, gSetpoint);	
	}
	
	private void showSingleSetpointV02Layout(GroupElement gTemp, GroupElement gSetpoint)
	{
		if(setpointControls == null)
		{
			StatViewControlsV02 controls = new StatViewControlsV02();
			getSupportFragmentManager().beginTransaction().add(R.id.setpoint_layouts, controls).commit();
			setpointControls = controls;
		}
		else if (!(setpointControls instanceof StatViewControlsV02))
		{
			StatViewControlsV02 controls = new StatViewControlsV02();
			getSupportFragmentManager().beginTransaction().replace(R.id.setpoint_layouts, controls).commit();
			setpointControls = controls;
		}	
		setpointControls.initData(gTemp, gSetpoint);	
	}
	
	/**
	 * The V01 fragment shows fan status itself; other layouts animate the fan button instead, and
	 * only when a fan mode control exists.
	 */
	private void setupFanStatus()
	{
		if(setpointControls instanceof StatViewControlsV01) //Version 01
		{
			((StatViewControlsV01)setpointControls).setFanStatuses(this.geFanStatus);
		}
		else if(this.geFanMode != null)
		{
			setUpFanModeAnimations(this.geFanMode,this.geFanStatus);
		}
	}
	
	private void setupSystemStatus()
	{
		if(setpointControls instanceof StatViewControlsV01) //Version 01
		{
			((StatViewControlsV01)setpointControls).setSystemStatuses(this.geSystemStatus);
		}
		else if(this.geSystemMode != null)
		{
			setUpSystemModeAnimations(this.geSystemMode,this.geSystemStatus);	
		}
	}
	private void setFieldValueUnit(GroupElement field, TextView view)
	{
		// Values in time units are shown without a suffix; every other unit has its translated
		// unit string appended.
		if (field.GetDisplayUnit().equals("unit_analog_time"))
		{
			view.setText(field.GetDisplayValue());
		}
		else
		{
			view.setText(field.GetDisplayValue()+ UnitTranslator.TranslateAnalogUnit(getResources(), field.GetDisplayUnit(), getPackageName()));
		}
	}


	private void setUpSystemModeAnimations(GroupElement modeElement, GroupElement statusElement)
	{
		setUpSystemModeAnimations(StateText.GetDigitalState(modeElement), statusElement);
	}
	/**
	 * Chooses the button image from the mode, and runs it only when the status matches the mode.
	 * For example, mode "auto" with status "cool" shows blink_system_auto_flake and runs, while
	 * mode "heat" with status "off" shows the flame stopped.
	 */
	private void setUpSystemModeAnimations(String sysMode,GroupElement statusElement)
	{
		String status = StateText.GetDigitalState(statusElement);
		boolean run = true; 
		ImageButton bttn = findViewById(R.id.stav_ctrl_sys);
		if(sysMode.equalsIgnoreCase("heat"))
		{
			bttn.setImageResource(R.drawable.blink_system_flame);
			if(!status.equalsIgnoreCase("heat"))
			{
				run = false;
			}
		}
		else if(sysMode.equalsIgnoreCase("cool"))
		{
			bttn.setImageResource(R.drawable.blink_system_flake);
			if(!status.equalsIgnoreCase("cool"))
			{
				run = false;
			}
		}
		else if(sysMode.equalsIgnoreCase("off"))
		{
			bttn.setImageResource(R.drawable.ic_off_cont);
			run = false;
		}
		else if(sysMode.equalsIgnoreCase("auto"))
		{
			if(status.equalsIgnoreCase("heat"))
			{
				bttn.setImageResource(R.drawable.blink_system_auto_flame);
			}
			else if(status.equalsIgnoreCase("cool"))
			{
				bttn.setImageResource(R.drawable.blink_system_auto_flake);
			}
			else
			{
				bttn.setImageResource(R.drawable.ic_system_auto);
				run = false;
			}
		}
		else
		{
			// An unknown mode sets no image, so the current drawable is checked as it is.
			run = false;
		}
		Drawable dr = bttn.getDrawable();
		if(dr instanceof AnimationDrawable)
		{
			systemAnimation = (AnimationDrawable)bttn.getDrawable();
			if(run)
			{
				// Calling start only when not running keeps an ongoing animation from restarting
				// on every update.
				if(!systemAnimation.isRunning())
					systemAnimation.start();
				//Restart the fan animation to keep both in step
				if(modeAnimation != null && modeAnimation.isRunning())
				{
					modeAnimation.stop();
					modeAnimation.start();
				}
			}
			else
			{
				systemAnimation.stop();
				// Replacing the drawable with its first frame leaves a still image for a stopped
				// animation.
				bttn.setImageDrawable(systemAnimation.getFrame(0));
			}
		}
		else
		{
			systemAnimation = null;
		}
	}
	
	private void setUpFanModeAnimations(GroupElement modeElement, GroupElement statusElement)
	{
		setUpFanModeAnimations(StateText.GetDigitalState(modeElement),statusElement);
	}
	/**
	 * No image is set here; it animates the drawable that setFieldControlState already put on the
	 * fan button from fanStates.
	 */
	private void setUpFanModeAnimations(String fanMode,GroupElement statusElement)
	{
		ImageButton bttn = findViewById(R.id.stav_ctrl_fan);
		String fanStatus = StateText.GetDigitalState(statusElement);
		String[] statuses  = StateText.GetDigitalStates(statusElement);
		Drawable dr = bttn.getDrawable();
		boolean run = true;
		if(dr instanceof AnimationDrawable)
		{
			modeAnimation = (AnimationDrawable)dr;
			// statuses[1] is the second state text of the binary fan status element; the fan runs
			// only when the status equals it and the mode is not off.
			if(!fanStatus.equalsIgnoreCase(statuses[1]) || fanMode.equalsIgnoreCase("off"))
				run = false;

			if(run)
			{
				if(!modeAnimation.isRunning())
					modeAnimation.start();
				//Restart the system animation to keep both in step
				if(systemAnimation != null && systemAnimation.isRunning())
				{
					systemAnimation.stop();
					systemAnimation.start();
				}
			}
			else
			{
				modeAnimation.stop();
				bttn.setImageDrawable(modeAnimation.getFrame(0));
			}
		}
		else
		{
			modeAnimation = null;
		}
	}
	

	/**
	 * The state list is trimmed by checkStateBounds first, then the button icon is taken from the
	 * first map entry whose text matches the current state, ignoring case; with no match the
	 * button keeps its old icon.
	 */
	private void setFieldControlState(GroupElement	field, ImageButton bttn, ControlStates ctrlStates, HashMap<String, ControlStates.ControlState> states)
	{
		//Get states text and potentially remove if last state restrictions are enabled
		String[] stateTxt = StateText.GetDigitalStates(field);
		stateTxt = checkStateBounds(field, stateTxt);
		
		//Get state text and icon
		String stateTxtText =  StateText.GetDigitalState(field);
		
		// The control's states are rebuilt only when CheckStates returns true for these texts.
		if(ctrlStates.CheckStates(stateTxt)){
			//Set directly
			setControlStates(stateTxt,ctrlStates,states);
		}
		
		//Set icon
		for(ControlStates.ControlState state : states.values())
		{
			if(state.txt.equalsIgnoreCase(stateTxtText))
			{
				bttn.setImageResource(state.ctrlImgResource);
				break;
			}
		}
		ctrlStates.SetState(stateTxtText);

	}
	
	/**
	 * Unlike the map version, this applies no bounds check and sets no button icon.
	 */
	private void setFieldControlState(GroupElement field,ControlStates control, ArrayList<ControlStates.ControlState> states)
	{
		//Get states text
		String[] stateTxt = StateText.GetDigitalStates(field);
		
		//Get state text
		String stateTxtText =  StateText.GetDigitalState(field);
		
		if(control.CheckStates(stateTxt)){
			//Set directly
			setControlStates(stateTxt,control,states);
		}	
		
		control.SetState(stateTxtText);
	}
	
	/**
	 * Trims states only in an active group view whose element has a non-zero min or max, treating
	 * state i as value i+1. For example, six fan states with min 2 and max 4 keep low, medium and
	 * high.
	 */
	private String[] checkStateBounds(GroupElement field, String[] states)
	{
		
		ArrayList<String> allowedStates = new ArrayList<>();
		if(theApp.loader.IsActiveGroupView()){
			for(int i=0;i<states.length; ++i){
				boolean allowed = true;
				int tempVal = i+1;
				if(field.GetMinValue()  != 0 ||field.GetMaxValue() != 0){
					if(tempVal < field.GetMinValue() || tempVal > field.GetMaxValue()){
						allowed = false;
					}
				}
				if(allowed){
					allowedStates.add(states[i]);
				}
			}
			states = allowedStates.toArray(new String[allowedStates.size()]);
		}
		return states;
	}
	
	/**
	 * Adds states in the element's order, skipping texts with no map entry. For example, "Off",
	 * "Heat" and "Emergency" add off and heat.
	 */
	private void setControlStates(String[] states, ControlStates ctrl, HashMap<String, ControlStates.ControlState> stateDetails)
	{
		ControlStates.ControlState state;
		ctrl.ClearStates();
		for(String stateTxt : states)
		{
			state = stateDetails.get(stateTxt.toLowerCase(Locale.ROOT));
			if(state != null)
			{
				// AddState returning false ends the loop, so any later states are dropped.
				if(!ctrl.AddState(state))
				{
					//The control has reached its capacity
					break;
				}
			}
		}
	}
	
	private void setControlStates(String[] states, ControlStates ctrl, ArrayList<ControlStates.ControlState> stateDetails)
	{
		ControlStates.ControlState state;
		ctrl.ClearStates();

		// These ControlState objects are shared and reused on every update, so their texts are
		// blanked before the new ones are assigned by position.
		for(ControlStates.ControlState s:stateDetails){
			s.txt = "";
		}
		int index = 0;
		for(String stateTxt : states)
		{
			state = stateDetails.get(index);
			state.txt = stateTxt;
			ctrl.AddState(state);
			++index;
		}
	}

	/**
	 * Pushes the current element references back into whichever fragment is active.
	 */
	@Override
	public void getData(String valName) {
		if(setpointControls instanceof StatViewControlsV02Dual)
		{
			((StatViewControlsV02Dual)setpointControls).initData(geTemp, geSetpoint, geSetpointCool);
		}
		else
		{
			setpointControls.initData(geTemp,geSetpoint);
		}
	}

	@Override
	public void onSetpointChanged(SetpointControls.States tempState, float val) 
	{
		//Modify the appropriate group element
		GroupElement ge = null;
		// COOL goes to the cool setpoint; HEAT and TEMPERATURE go to geSetpoint; any other state
		// writes nothing.
		switch(tempState)
		{
		case COOL:
			ge = geSetpointCool;
			break;
		case HEAT:
		case TEMPERATURE:
			ge = geSetpoint;
			break;
		default:
			ge = null;
			break;			
		}
		if(ge != null)
		{
			modifyGroupElement(ge, val);
		}
	}

	@Override
	public void onControlStateChanged(String field, String state) {
		GroupElement e = getFieldValue(field);
		//Check the occupancy state against its limits
		boolean allow = true;
		// The limit check applies only to occupancy in an active group view when min or max is
		// above zero. The bounds are clamped to at least 0 and 1, so min 1 and max 0 allow only
		// state index 1.
		if(field.equals(Fields.CTRL_OCC.toString()) && theApp.loader.IsActiveGroupView()) { 
			if (e.GetMinValue() > 0 || e.GetMaxValue() > 0) {
				int stateIndex = StateText.GetDigitalStateValue(getResources(), getPackageName(), e, state, false);
				int minState = Math.max(0, (int) e.GetMinValue());
				int maxState = Math.max(1, (int) e.GetMaxValue());
				if (!(stateIndex >= minState && stateIndex <= maxState)) {
					//Revert the icon
					ctrlOcc.toogleNoWrite();
					allow = false;
				}
			}
		}
		if(allow)
		{
			int value = StateText.GetDigitalStateValue(getResources(), getPackageName(), e, state,false);
			modifyGroupElement(e,value);
		}

		// A mode change can start or stop the status animation, so the matching status display is
		// refreshed after the write.
		if(field.equals(Fields.CTRL_SYSTEM.toString()) && geSystemStatus != null)
			//Update the system status
			setupSystemStatus();
		else if(field.equals(Fields.CTRL_FAN.toString()) && geFanStatus != null)
			setupFanStatus();
	}

	@Override
	protected ImageView ShowHoldTimeControlIconForField(String field)
	{
		// Returns a new button with an icon for each holdable field, or null for any other field.
		ImageButton cntrlContainer = new ImageButton(this);
		switch(Fields.FromName(field))
		{
			case CTRL_FAN:
				cntrlContainer.setImageResource(R.drawable.ic_hold_fan);
				break;
			case CTRL_SYSTEM:
				cntrlContainer.setImageResource(R.drawable.ic_hold_system_auto);
				break;
			case CTRL_OCC:
				cntrlContainer.setImageResource(R.drawable.ic_hold_occupy);
				break;
			case STAT_SETPOINT:
				// When a separate cool setpoint exists, this one is shown with the heating icon
				// instead of the general thermostat icon.
				if(geSetpointCool == null)
					cntrlContainer.setImageResource(R.drawable.ic_hold_thermo);
				else
					cntrlContainer.setImageResource(R.drawable.ic_hold_heating);
				break;
			case STAT_SETPOINT_COOL:
				cntrlContainer.setImageResource(R.drawable.ic_hold_ac);
				break;
			default:
				cntrlContainer = null;
				break;
		}
		return cntrlContainer;
	}

	@Override
	protected void finishGroupElementWrites()
	{
		// Hands completion of pending writes to the active setpoint fragment.
		setpointControls.finish();
	}


}
