/*
 * Extends the single-setpoint stat view to two setpoints, heat and cool, which share one setpoint
 * text area. Each up/down pair first switches controlState to its own side, then steps that side's
 * string using that side's modify flag and increment. For cool values, adjustSetpoint clamps to
 * the cool range; heat values go to the base class. initData refreshes only the side that is not
 * being edited, and setDisplayValues recomputes permissions, decimals, increments and ranges for
 * both sides.
 */
package com.zenvinor.myControl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvinor.common.base.LocaleUtil;
import com.zenvinor.common.rcp.group.GroupElement;

public class StatViewControlsV02Dual extends StatViewControlsV02 {
	private String setpointCoolString;
	private String setpointCoolUnit;
	private GroupElement geControlCool;
	private boolean canModifyCool;
	/**
	 * Starts true, so cool values show decimals until setDecimals reads the cool element.
	 */
	private boolean hasDecimalsCool = true;
	ImageButton setpointCoolUp;
	ImageButton setpointCoolDown;
	ImageView iconCool;
	ImageView iconHeat;
	LinearLayout heatControls;
	LinearLayout coolControls;
	/**
	 * While false, adjustSetpoint does not clamp cool values; minCoolValue and maxCoolValue are
	 * then ignored.
	 */
	private boolean hasMinMaxCool = false;
	private float minCoolValue = 0;
	private float maxCoolValue = 0;
	private float incrementCool = DEFAULT_INCREMENT;

	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.stat_view_dual_sp, container,
				false);
	}
	/**
	 * Looks up the cool buttons, the dual control rows and both icons, then delegates to the base
	 * class.
	 */
	protected void createView(View v) {
		heatControls = v.findViewById(R.id.dual_heat_controls);
		coolControls = v.findViewById(R.id.dual_cool_controls);
		iconCool = v.findViewById(R.id.setpoint_cool_icon);
		iconHeat = v.findViewById(R.id.setpoint_heat_icon);
		setpointCoolUp = v.findViewById(R.id.setpoint_cool_up);
		setpointCoolDown = v.findViewById(R.id.setpoint_cool_down);
		super.createView(v);
	}
	/**
	 * The heat buttons use the base fields setpointString, canModify and increment, and the cool
	 * buttons use their own copies. Switching state before stepping matters because adjustSetpoint
	 * and setSetpointTextView choose heat or cool by the current state.
	 */
	protected void setupButtons() {
		setpointUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchSetpoint(SetpointControls.States.HEAT);
				setpointString = onClickUp(canModify, setpointString, increment);
			}
		});
		setpointDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchSetpoint(SetpointControls.States.HEAT);
				setpointString = onClickDown(canModify, setpointString, increment);
			}
		});
		setpointCoolUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchSetpoint(SetpointControls.States.COOL);
				setpointCoolString = onClickUp(canModifyCool, setpointCoolString, incrementCool);
			}
		});
		setpointCoolDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchSetpoint(SetpointControls.States.COOL);
				setpointCoolString = onClickDown(canModifyCool, setpointCoolString, incrementCool);
			}
		});
	}


	public void initData(GroupElement geDisplay, GroupElement geControl, GroupElement geControlCool) {
		this.geDisplay = geDisplay;
		this.geControl = geControl;
		this.geControlCool = geControlCool;
		if (null != geDisplay) {
			displayString = geDisplay.GetDisplayValue();
			displayUnit = geDisplay.GetDisplayUnit();
		} else {
			displayString = null;
			displayUnit = "";
		}
		// A side in its active state keeps its local string, so a refresh does not overwrite a
		// value being stepped. geControlCool is dereferenced here with no null check, so it must
		// be non-null whenever the view is not in COOL.
		if (!isInState(SetpointControls.States.COOL)) {
			setpointCoolString = geControlCool.GetDisplayValue();
			setpointCoolUnit = geControlCool.GetDisplayUnit();
		}
		if (!isInState(SetpointControls.States.HEAT)) {
			setpointString = this.geControl.GetDisplayValue();
			setpointUnit = this.geControl.GetDisplayUnit();
		}

		// Values are only pushed to the text views once the fragment view exists.
		if (getView() != null) {
			setDisplayValues();
		}
	}
	protected void setDisplayValues() {
		// Both permission flags are refreshed on every display update, so the buttons follow the
		// current group and role.
		canModifyCool = activity.canModify(geControlCool);
		canModify = activity.canModify(geControl);
		setDecimals();
		setMinMax();
		if (displayString != null) {
			setDisplayTextView(LocaleUtil.parseFloat(displayString));
			setUnit(txtDisplayUnit, displayUnit);
		} else {
			txtDisplay.setText("--");
		}

	}
	void setMinMax() {
		super.setMinMax();
		if (activity.IsActiveGroupView()) {
			// A min and max that are both zero means no range. For example, min 16 and max 30
			// enable clamping to 16..30. Outside an active group view, the previous range is kept.
			if ((geControlCool.GetMinValue() == 0) && (geControlCool.GetMaxValue() == 0)) {
				hasMinMaxCool = false;
			} else {
				hasMinMaxCool = true;
				minCoolValue = (float) geControlCool.GetMinValue();
				maxCoolValue = (float) geControlCool.GetMaxValue();
			}
		}
	}

	void setDecimals() {
		super.setDecimals();
		hasDecimalsCool = geControlCool != null && geControlCool.GetDecimals() > 0;
		// Uses the element's increment only in an active group view when that increment is
		// non-zero; otherwise the default is chosen by whether the cool element has decimals.
		if (activity.IsActiveGroupView() && geControlCool != null && geControlCool.GetIncrement() != 0) {
			incrementCool = (float) geControlCool.GetIncrement();
		} else {
			//rcp
			incrementCool = hasDecimalsCool ? DEFAULT_INCREMENT : DEFAULT_INCREMENT_NO_DECIMALS;
		}
	}
	protected void setSetpointTextView(float setpoint) {
		// Cool uses its own decimal flag and unit; any other state uses the heat unit and the base
		// hasDecimalsDisplay flag.
		if (controlState == SetpointControls.States.COOL) {
			setTextViewDisplayValue(txtSetpoint, txtSpDecimal, setpoint, hasDecimalsCool);
			setUnit(txtSpUnit, setpointCoolUnit);
		} else {
			setTextViewDisplayValue(txtSetpoint, txtSpDecimal, setpoint, hasDecimalsDisplay);
			setUnit(txtSpUnit, setpointUnit);
		}
	}
	/**
	 * Acts only on a change of side: it sets the state, calls finish(), then hides the display
	 * layout and shows the setpoint layout. Pressing a button on the side already active skips
	 * this.
	 */
	private void switchSetpoint(SetpointControls.States cs) {
		if (!isInState(cs)) {
			controlState = cs;
			finish();
			displayLayout.setVisibility(View.GONE);
			setpointLayout.setVisibility(View.VISIBLE);
		}
	}
	public void hideDisplayValue() {
		super.hideDisplayValue();
		// Only the icon of the active side fades; in IDLE neither icon is animated.
		if (isInState(SetpointControls.States.HEAT))	iconHeat.startAnimation(animTmpFadeOut);
		else if (isInState(SetpointControls.States.COOL))	iconCool.startAnimation(animTmpFadeOut);
	}
	protected void hideSetpointValue() {
		super.hideSetpointValue();
		setpointLayout.startAnimation(animSptFadeOut);
		if (isInState(SetpointControls.States.HEAT))
			iconHeat.startAnimation(animSptFadeOut);
		else if (isInState(SetpointControls.States.COOL))
			iconCool.startAnimation(animSptFadeOut);
	}
	protected void showDisplayValue() {
		super.showDisplayValue();
		if (isInState(SetpointControls.States.HEAT))
			iconHeat.startAnimation(animTmpFadeIn);
		else if (isInState(SetpointControls.States.COOL))
			iconCool.startAnimation(animTmpFadeIn);
	}
	protected void showSetpointValue() {
		super.showSetpointValue();
		if (isInState(SetpointControls.States.HEAT))
			iconHeat.startAnimation(animSptFadeIn);
		else if (isInState(SetpointControls.States.COOL))
			iconCool.startAnimation(animSptFadeIn);
	}
	/**
	 * Example: if incrementValue turns 24.0 into 24.5 with a cool range of 16..24, the result is
	 * clamped to 24. Without a range, the stepped value is returned as is.
	 */
	protected float adjustSetpoint(float setpoint, float increment) {
		if (isInState(SetpointControls.States.COOL)) {
			float adjVal = incrementValue(setpoint, increment);
			if (hasMinMaxCool && (adjVal < minCoolValue)) {
				adjVal = minCoolValue;
			}
			else if (hasMinMaxCool && (adjVal > maxCoolValue)) {
				adjVal = maxCoolValue;
			}
			return adjVal;
		}
		return super.adjustSetpoint(setpoint, increment);
	}
	/**
	 * Reports the heat string in HEAT, otherwise the cool string, along with currentState. It then
	 * resets currentState to IDLE so the same change is not reported twice.
	 */
	protected void onControlStateChanged() {
		String setpoint = isInState(SetpointControls.States.HEAT) ? setpointString : setpointCoolString;
		((SetpointInterface)activity).onSetpointChanged(currentState, LocaleUtil.parseFloat(setpoint));
		currentState = SetpointControls.States.IDLE;
	}
	/**
	 * Clears only the two layouts; icon animations are left running.
	 */
	public void cancelAnimations() {
		displayLayout.clearAnimation();
		setpointLayout.clearAnimation();
	}
}
