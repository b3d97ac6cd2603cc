/*
 * Shows a hold time as hours and minutes next to a button that opens a HoldTimeDialog, and passes
 * the dialog's results on to a delegate. Only the two-argument constructor inflates the layout and
 * finds the button and text views. init must run before show() or a button tap, because it sets
 * the delegate and creates the dialog. Choosing a time in the dialog calls setHoldTime on this
 * view, which updates the label and forwards the value. Choosing Auto calls setAllAuto, which
 * hides the view and forwards the call.
 */
package com.zenvinor.myControl.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.myControl.R;
import com.zenvinor.myControl.TemplateActivityEx;

import java.util.ArrayList;

public class HoldTimeControls extends RelativeLayout implements com.zenvinor.myControl.android.HoldTimeDialog.HoldTime {

	public interface HoldTimeControlsInterface {
		public void setAllAuto();
		public void holdTimeWasSet(final float time);
	}
	ImageButton holdTimeButton;
	TextView  txtHoldTime;
	HoldTimeControlsInterface delegate;
	HoldTimeDialog dialog;
	int defaultHoldTime = 0;
	
	public HoldTimeControls(Context context) {
		super(context);
	}

	public HoldTimeControls(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.hold_time_controls, this, true);
		
		holdTimeButton = this.findViewById(R.id.hold_time_button);
		txtHoldTime = this.findViewById(R.id.hold_time_display);
	}

	/**
	 * The delegate field has type HoldTimeControlsInterface, so the TemplateActivityEx passed in
	 * must implement it. The control starts hidden until show() is called.
	 */
	public void init(TemplateActivityEx delegate, int currentHoldTime) {
		this.delegate = delegate;
		defaultHoldTime = currentHoldTime;
		dialog = new HoldTimeDialog(this, currentHoldTime);
		holdTimeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.show();
			}
		});
		hide();
	}
	
	/**
	 * Replaces the dialog's icons with the given list and syncs both the label and the pickers to
	 * the same minute count.
	 */
	public void show(int currentHoldTime, ArrayList<ImageView> holdTimeIcons) {
		dialog.clearIcons();
		for (ImageView iView : holdTimeIcons) {
			dialog.addIcon(iView);
		}
		setVisibility(View.VISIBLE);
		setTextHoldTime(currentHoldTime);
		dialog.setTime(currentHoldTime);
	}
	
	public void hide() {
		setVisibility(View.GONE);
	}

	@Override
	public void setHoldTime(float holdTime) {
		delegate.holdTimeWasSet(holdTime);
		// The cast drops any fractional minutes before the value is formatted.
		setTextHoldTime((int) holdTime);
	}

	/**
	 * Formats minutes as hours:minutes with the minutes padded to two digits, for example 135
	 * becomes "2:15" and 65 becomes "1:05". Zero or a negative value makes the label INVISIBLE, so
	 * it still takes up its space.
	 */
	private void setTextHoldTime(int holdTime) {
		if (holdTime > 0) {
			String text;
			
			text = Integer.toString(holdTime/60);			
			String minutes = Integer.toString(holdTime%60);
			if( minutes.length() < 2)
				minutes = "0" + minutes; //pad with a zero if less than 10
			text = text + ":" + minutes;

			txtHoldTime.setText(text);
			txtHoldTime.setVisibility(View.VISIBLE);
		}
		else {
			txtHoldTime.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setAllAuto() {
		hide();
		delegate.setAllAuto();
	}
}
