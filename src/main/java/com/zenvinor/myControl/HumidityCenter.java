/*
 * Humidity setpoint control that reuses the setpoint dial with its own layout and background,
 * keeps the range inside 0 to 100, and sizes its text from the view's width.
 */
package com.zenvinor.myControl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HumidityCenter extends SetpointCenter {

    private static final int MIN_VALUE = 0;
	private static final int MAX_VALUE = 100;

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.space_humidity_center, container, false);
	}

	@Override
    public void resizeText() {
		// Text sizing needs a laid-out view; without one nothing changes.
		if (getView() != null) {
			setTextSize((int) (getView().getWidth() * TEXT_SIZE_SCALE));
		}
	}

	@Override
    protected void setMinMax() {
		// Inherited limits are narrowed into 0..100, so 20..120 becomes 20..100. With no limits,
		// the full 0..100 range is used and marked as present.
		super.setMinMax();
		if (!hasMinMax) {
			minValue = MIN_VALUE;
			maxValue = MAX_VALUE;
			hasMinMax = true;
		} else {
			minValue = Math.max(minValue, MIN_VALUE);
			maxValue = Math.min(maxValue, MAX_VALUE);
		}
	}

    @Override
    public int getBackgroundPrimaryResourceId() {
		return R.drawable.space_humidity_center;
	}

    @Override
    public int getBackgroundSecondaryResourceId() {
		return R.drawable.space_humidity_center;
	}

}
