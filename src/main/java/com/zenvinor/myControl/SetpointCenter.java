/*
 * A centre-styled setpoint control that inflates the space_temp_center layout and scales its text
 * to the fragment's width. It gives every text field a glow whose colour shows whether the
 * setpoint is below or above the displayed reading. It also switches the hosting activity's
 * controls background whenever the display value is hidden or shown again.
 */
package com.zenvinor.myControl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvinor.common.base.LocaleUtil;

public class SetpointCenter extends SetpointControlsV02 {

	private static final float MIN_GLOW_SIZE = 25.0f;
	private static final int GLOW_RADIUS = 7;
	
	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.space_temp_center, container, false);
	}
	
	@Override
	protected void createView(View view) {
		super.createView(view);
		((SpaceViewInterface)activity).setControlsBackground(getBackgroundPrimaryResourceId());
	}
	
	protected static final float TEXT_SIZE_SCALE = .225f;

	
	@Override
	public void resizeText(){
		// calculate text size
		if (getView() != null) {
			// For example, a 400 px wide view gives (int)(400 × 0.225) = 90.
			int sz = (int)(getView().getWidth() * TEXT_SIZE_SCALE);
			this.setTextSize(sz);		
			
			//update glow color values
			if (displayString != null && setpointString != null)
				this.onTextChanged();
		}
	}
	
	
	  /**
	   * Both strings are parsed with LocaleUtil. A setpoint below the reading glows blue, one
	   * above it glows red, and equal values keep a transparent glow.
	   */
	  public void onTextChanged(){
			float setpointValue = LocaleUtil.parseFloat(setpointString);
			float displayValue = LocaleUtil.parseFloat(displayString);
			
			int glowColor = getResources().getColor(R.color.TRANSPARENT);
			if (setpointValue  < displayValue) {
				//cooling
				glowColor = getResources().getColor(R.color.BRIGHT_BLUE);
			} else if (setpointValue  > displayValue) {
				//heating
				glowColor = getResources().getColor(R.color.DARK_RED);
			}
			
			// For example, a text size of 90 gives a glow of 90 / 7 ≈ 12.9, and any text size from
			// 175 up stays at the cap of 25. Decimal fields get half the glow and unit fields get
			// 0.35 of it.
			float glow = Math.min(MIN_GLOW_SIZE, txtDisplay.getTextSize() / GLOW_RADIUS);
			//set glow on all text fields
			txtDisplay.setShadowLayer(glow, 0, 0, glowColor);
			txtSetpoint.setShadowLayer(glow, 0, 0, glowColor);
			if (hasDecimalsDisplay && txtDisplayDecimal != null) {
				txtDisplayDecimal.setShadowLayer(glow*.5f, 0, 0, glowColor);
			}
			if (hasDecimalsSetpoint && txtSpDecimal != null) {
				txtSpDecimal.setShadowLayer(glow*.5f, 0, 0, glowColor);
			}
			txtDisplayUnit.setShadowLayer(glow*.35f, 0, 0, glowColor);
			txtSpUnit.setShadowLayer(glow*.35f, 0, 0, glowColor);
	  }
		
		
	@Override
	protected void hideDisplayValue() {
		super.hideDisplayValue();
		((SpaceViewActivity)activity).setControlsBackground(getBackgroundSecondaryResourceId());
	}
	
	@Override
	protected void showDisplayValue() {
		super.showDisplayValue();
		((SpaceViewActivity)activity).setControlsBackground(getBackgroundPrimaryResourceId());
	}
	
	
	/**
	 * Every state, including null-free defaults, maps to the temperature background here.
	 */
	public int getBackgroundPrimaryResourceId() {
		switch(controlState) {
		case TEMPERATURE:
		default: return R.drawable.space_temp_center;
		}
	}
	
	/**
	 * IDLE, HUMIDITY and CO2 fall back to the temperature background.
	 */
	public int getBackgroundSecondaryResourceId() {
		switch(controlState) {
		case TEMPERATURE: return R.drawable.space_temp_center;
		case HEAT: return R.drawable.space_heat_center;
		case COOL: return R.drawable.space_cool_center;
		}
		return R.drawable.space_temp_center;
	}

}
