/*
 * Builds an AlertDialog with hour and minute pickers and an optional strip of icons, used to pick
 * a hold time counted in minutes. Times are loaded as a minute count split into hours (t/60) and
 * minutes (t%60). OK joins the pickers' text, converts it with TimeFormatter, and passes the float
 * result to delegate.setHoldTime. The negative button either calls setAllAuto or only dismisses,
 * depending on showAuto. The dialog listens for the minute picker's wrap events and carries them
 * into the hour picker. Construction reads the active activity from myControlApp.instance, so an
 * activity must be active at that point.
 */
package com.zenvinor.myControl.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvinor.common.base.TimeFormatter;
import com.zenvinor.myControl.R;
import com.zenvinor.myControl.myControlApp;

public class HoldTimeDialog implements NumberPickerEx.OnValueChanged {

	public interface HoldTime {
		void setHoldTime(float holdTime);
		void setAllAuto();
	}
	
	LinearLayout iconLayout;
	private NumberPickerEx hourPicker;
	private NumberPickerEx minPicker;
	private AlertDialog setTimePopup;	
	AlertDialog.Builder builder;
	
	/**
	 * This form always shows the Auto button instead of Cancel.
	 */
	HoldTimeDialog(HoldTime delegate, int defaultTime) {
		init(delegate, defaultTime, true);
	}
	
	HoldTimeDialog(HoldTime delegate, int defaultTime, boolean showAuto) {
		init(delegate, defaultTime, showAuto);
	}
	
	/**
	 * The dialog is created once here. Later calls to setTime, addIcon and clearIcons change the
	 * same views, so the dialog is reused each time it is shown.
	 */
	public void init(final HoldTime delegate, int defaultTime, boolean showAuto) {
		
		LayoutInflater li = (LayoutInflater) myControlApp
				.instance.getActiveActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		builder = new AlertDialog.Builder(myControlApp.instance.getActiveActivity());
		
		View popup = li.inflate(R.layout.hold_time_dialog, null);
		iconLayout = popup.findViewById(R.id.hold_icon_layout);
		hourPicker = popup.findViewById(R.id.hourPicker);
		minPicker = popup.findViewById(R.id.minPicker);
		
		// Hours clamp at 0 and have no practical upper limit. Minutes run from 0 to 59 and keep
		// the picker's default wrap-around, which is what lets them roll into the hour picker.
		hourPicker.setWrapAround(false);
		hourPicker.setMinValue(0);
		minPicker.setMinValue(0);
		hourPicker.setMaxValue(Integer.MAX_VALUE);
		minPicker.setMaxValue(59);
		
		hourPicker.setValue(defaultTime / 60);
		minPicker.setValue(defaultTime % 60);
		
		// Only the minute picker reports wraps; the hour picker never does.
		minPicker.setListner(this);
		
		builder.setPositiveButton(myControlApp.instance.getActiveActivity().getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						float holdTimeMinutes;
						// Both values are the pickers' zero-padded text, so 1 hour 5 minutes is
						// sent as "01:05".
						String timeString = hourPicker.getValue() + ":" + minPicker.getValue();
						holdTimeMinutes = TimeFormatter.getFloatValueMinutes(timeString);
						delegate.setHoldTime(holdTimeMinutes);
						dialog.dismiss();
					}
				});

		if(showAuto) {
			builder.setNegativeButton(myControlApp.instance.getActiveActivity().getString(R.string.btn_auto),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							delegate.setAllAuto();
							dialog.dismiss();
						}
					});
		}
		else {
			builder.setNegativeButton(myControlApp.instance.getActiveActivity().getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		}
		
		builder.setView(popup);
		
		setTimePopup = builder.create();
	}

	private void enablePickers(boolean enable){
		if(enable) {
			hourPicker.setEnabled(true);
			minPicker.setEnabled(true);
		}
		else {
			hourPicker.setEnabled(false);
			minPicker.setEnabled(false);
		}
	}
	
	public void show() {
		setTimePopup.show();
		
	}
	
	/**
	 * The strip is hidden while it is empty and shown as soon as an icon is added, so it takes
	 * space only when there are icons.
	 */
	public void addIcon(ImageView icon) {
		iconLayout.setVisibility(View.VISIBLE);
		iconLayout.addView(icon);
	}
	
	public void clearIcons() {
		iconLayout.removeAllViews();
		iconLayout.setVisibility(View.GONE);
	}
	
	/**
	 * For example, 135 sets the hour picker to "02" and the minute picker to "15".
	 */
	public void setTime(int holdTime) {
		hourPicker.setValue(holdTime / 60);
		minPicker.setValue(holdTime % 60);
	}

	@Override
	public void onValueWrappedUnder(int value) {
		// The minutes went below 0 and wrapped to 59, so one hour is borrowed. The hour is clamped
		// at 0, so from 00:00 a minus tap gives 00:59.
		int newValue = Integer.valueOf(hourPicker.getValue()) > 0 ? Integer
				.valueOf(hourPicker.getValue()) - 1 : 0;
		hourPicker.setValue(newValue);
	
	}

	@Override
	public void onValueWrappedOver(int value) {
		// The minutes went past 59 and wrapped to 00, so one hour is carried: 01:59 plus one
		// minute gives 02:00.
		int newValue = Integer.valueOf(hourPicker.getValue()) + 1;
		hourPicker.setValue(newValue);
	}
}
