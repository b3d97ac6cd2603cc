/*
 * Specializes the setpoint screen for carbon dioxide: it inflates a layout with extra unit labels
 * that sit below each value, formats values as whole numbers, and sizes text from the view width.
 * It also limits bounds to 0..1,000,000 and forces integer increments. The display and setpoint
 * paths each pick, per value, which of their two unit labels is visible, and setUnit keeps both
 * labels of a pair holding the same text.
 */
package com.zenvinor.myControl;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvinor.myControl.android.UnitTranslator;

import java.text.DecimalFormat;

public class CarbonDioxideCenter extends SetpointCenter {
	
	/**
	 * Second unit label for the measured value, shown in place of txtDisplayUnit once the value
	 * passes the threshold.
	 */
	private TextView txtDisplayUnitsBelow;
	private TextView txtSptUnitsBelow;
	/**
	 * Values past this point swap the inline unit label for the one below the number.
	 */
	private static final int UNITS_UNDER_THRESHOLD = 1000;
	
	private static final float TEXT_SIZE_SCALE = 0.2f;
	/**
	 * Unit text is this fraction of the value text size, e.g. 120 px values give 36 px units.
	 */
	private static final float UNIT_TEXT_SIZE = 0.3f;
	
	private static final int MIN_VALUE = 0;
	private static final int MAX_VALUE = 1000000;
	

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		// The below-value unit labels are looked up here, so they stay null until the view is
		// inflated and every later method relies on that order.
		View view = inflater.inflate(R.layout.space_carbon_center, container, false);
    	txtDisplayUnitsBelow = view.findViewById(R.id.space_display_unit_below);
   		txtSptUnitsBelow = view.findViewById(R.id.space_spt_unit_below);
		return view;
	}
	
	@Override
	protected void setDisplayTextView(float displayValue) {
		// Pattern "0" prints no fraction digits, so 412.6 is shown as "413".
		DecimalFormat valueFormat = new DecimalFormat("0");
   		txtDisplay.setText(valueFormat.format(displayValue));
   		//this is for carbon center page and if carbon setpoint greater than 1000,units ppm will not be shown in the first row.instead, show it below the displayed value. 
    	if(displayValue > UNITS_UNDER_THRESHOLD){
    		// The comparison is strict here, so a reading of exactly 1000 keeps its unit inline.
    		txtDisplayUnitsBelow.setVisibility(View.VISIBLE);
    		txtDisplayUnit.setVisibility(View.GONE);
    	}else{
    		txtDisplayUnitsBelow.setVisibility(View.GONE);
    		txtDisplayUnit.setVisibility(View.VISIBLE);
    	}
	}
	
	@Override
	protected void setSetpointTextView(float setpointValue) {
		// Same whole-number format as the display value, so both rows match.
		DecimalFormat valueFormat = new DecimalFormat("0");
    	txtSetpoint.setText(valueFormat.format(setpointValue));
    	
    	//this is for carbon center page and if carbon setpoint greater than 1000,units ppm will not be shown in the first row.instead, show it below the displayed value. 
    	if(setpointValue>=UNITS_UNDER_THRESHOLD){
    		// Unlike the display row this uses >=, so a setpoint of exactly 1000 already moves its
    		// unit below.
    		txtSptUnitsBelow.setVisibility(View.VISIBLE);
	    	txtSpUnit.setVisibility(View.GONE);
	    }else{
	 		txtSptUnitsBelow.setVisibility(View.GONE);
	    	txtSpUnit.setVisibility(View.VISIBLE);
	    }
	}

	@Override
	public void resizeText() {
		// Before the view exists, or after it is destroyed, there is no width to size from.
		if(null == getView()) {
			return;
		}
		
		// Value text is 20% of the view width, e.g. a 600 px wide view gives 120 px values and 36
		// px units.
		setTextSize((int)(getView().getWidth()*TEXT_SIZE_SCALE));
	}
	
	@Override
	protected void setTextSize(int rawTextSize) {
		// Sizes are in raw pixels so they follow the measured width rather than the screen
		// density.
		txtDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawTextSize);
		txtDisplayUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawTextSize*UNIT_TEXT_SIZE);
		
		txtDisplayUnitsBelow.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawTextSize*UNIT_TEXT_SIZE);
		
		txtSetpoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawTextSize);
		txtSpUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawTextSize*UNIT_TEXT_SIZE);
		
		txtSptUnitsBelow.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawTextSize*UNIT_TEXT_SIZE);
	}
	
	@Override
	protected void setUnit(TextView txtUnit, String unit) {
    	// Translating the unit needs the host package name, so nothing is written while the
    	// fragment has no activity.
    	if(getActivity() != null) {
    		txtUnit.setText(UnitTranslator.TranslateAnalogUnit(getResources(), unit, getActivity().getPackageName()));
    		// Any label other than the display unit is treated as the setpoint unit, and its
    		// below-value twin gets the same text.
    		if(txtUnit.equals(txtDisplayUnit)){
    			txtDisplayUnitsBelow.setText(UnitTranslator.TranslateAnalogUnit(getResources(), unit, getActivity().getPackageName()));
    		}else{
    			txtSptUnitsBelow.setText(UnitTranslator.TranslateAnalogUnit(getResources(), unit, getActivity().getPackageName()));
    		}
    	}
    }

	@Override
	protected void setMinMax() {
		// The inherited bounds are loaded first, then limited here.
		super.setMinMax();
		
		if(!hasMinMax) {
			// With no bounds from the group element, the full allowed range is used, e.g.
			// 0..1,000,000.
			minValue = MIN_VALUE;
			maxValue = MAX_VALUE;
			hasMinMax = true;
		}
		else {
			// Existing bounds are clipped into the allowed range, e.g. -50..2,000,000 becomes
			// 0..1,000,000.
			minValue = Math.max(minValue, MIN_VALUE);
			maxValue = Math.min(maxValue, MAX_VALUE);
		}
	}
	
	@Override
    void setDecimals() {
		// Carbon dioxide values are always whole numbers on both rows.
		hasDecimalsSetpoint = false;
		hasDecimalsDisplay = false;
		// A group element increment is used only in an active group view, and a zero increment
		// falls back to the default.
		if(activity.IsActiveGroupView() && 0 != geControl.GetIncrement()) {
			increment    = (float) geControl.GetIncrement();
		} else {
			increment = DEFAULT_INCREMENT_NO_DECIMALS;
		}
    }
	
	@Override
	public int getBackgroundPrimaryResourceId() {
		// Both background variants use the same drawable.
		return R.drawable.space_carbon_center;
	}

	@Override
	public int getBackgroundSecondaryResourceId() {
		return R.drawable.space_carbon_center;
	}
}
