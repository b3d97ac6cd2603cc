/*
 * A counter widget made of plus and minus buttons around a text value. The value is kept only as
 * the displayed text: each tap parses it, steps it by one, and then either wraps to the opposite
 * bound or clamps to the nearest one. On a wrap the listener is told before the new value is
 * displayed. setEnabled controls taps through the widget's own flag and changes the text colours.
 */
package com.zenvinor.myControl.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.myControl.R;

public class NumberPickerEx extends LinearLayout {

	private final Button plus;
	private final Button minus;
	private final TextView value;
	/**
	 * May be null; it is checked before each call.
	 */
	private OnValueChanged listner;
	private int minValue = 0;
	/**
	 * By default the range is 0 to Integer.MAX_VALUE and wrap-around is on.
	 */
	private int maxValue = Integer.MAX_VALUE;
	private boolean wrapAround = true;
	private boolean enabled = true;
	
	public interface OnValueChanged {
		void onValueWrappedUnder(int value);
		void onValueWrappedOver(int value);
	}

	public NumberPickerEx(Context context) {
		this(context, null);
	}

	public NumberPickerEx(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.number_picker_ex, this, true);

		plus = this.findViewById(R.id.plus);
		minus = this.findViewById(R.id.minus);
		value = this.findViewById(R.id.value);		

		plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (enabled) {
					try {
						// Parses the padded text, so "09" becomes 9 and then 10.
						int newVal = Integer.valueOf(value.getText().toString()) + 1;
						if(newVal > maxValue) {
							if (wrapAround) {
								newVal = minValue;
								// The listener gets the wrapped value (minValue) and runs before
								// this picker shows it.
								if (listner != null)
									listner.onValueWrappedOver(newVal);
							}
							else {
								newVal = maxValue;
							}
						}
						
						setValue(newVal);
						
					} catch (NumberFormatException e) {
						// do nothing
					}
				}
			}
		});

		minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (enabled) {
					try {
						// With the range 0..59, minus from "00" gives 59 and calls
						// onValueWrappedUnder(59). Text that does not parse makes the tap do
						// nothing.
						int newVal = Integer.valueOf(value.getText().toString()) - 1;
						if(newVal < minValue) {
							if (wrapAround) {
								newVal = maxValue;
								if (listner != null)
									listner.onValueWrappedUnder(newVal);
							}
							else {
								newVal = minValue;
							}
						}
						
						setValue(newVal);
						
					} catch (NumberFormatException e) {
						// do nothing
					}
				}
			}
		});
	}

	/**
	 * 
	 * @return the number values as a string
	 */
	public String getValue() {
		return value.getText().toString();
	}

	/**
	 * 
	 * @param val
	 *            number the widget should display, zero-padded to two digits
	 */
	public void setValue(int val) {
		// Values below 10 get a leading "0", so 5 shows as "05" while 12 stays "12".
		if (val < 10)
			value.setText(0  + Integer.toString(val));
		else
			value.setText(Integer.toString(val));
	}

	/**
	 * The bound setters do not re-check the value already shown, so a new range only applies from
	 * the next tap.
	 */
	public void setMinValue(int min) {
		minValue = min;
	}
	
	public void setMaxValue(int max) {
		maxValue = max;
	}
	
	public void setWrapAround(boolean tf) {
		wrapAround = tf;
	}

	public void setListner(OnValueChanged listner) {
		this.listner = listner;
	}

	/**
	 * Also changes the text colours so the disabled state can be seen.
	 */
	public void setEnabled(boolean tf) {
		enabled = tf;
		if (tf) {
			value.setTextColor(getResources().getColor(R.color.BLACK));
			plus.setTextColor(getResources().getColor(R.color.BUTTONFACE));
			minus.setTextColor(getResources().getColor(R.color.BUTTONFACE));
		} else {
			value.setTextColor(getResources().getColor(R.color.OVERLAY));
			plus.setTextColor(getResources().getColor(R.color.OVERLAY));
			minus.setTextColor(getResources().getColor(R.color.OVERLAY));
		}
	}
}
