package com.zenvinor.myControl;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.zenvinor.common.bacnet.StateText;

import java.util.Locale;

public class LightsCenter extends SliderControl {

	//static vars for percentage
	private static final float PERCENT_SYMB_SCALE = 2.0f;
	private static final float PERCENT_TEXT_RATIO = .4f;
	private static final float PERCENT_TEXT_PADDING = .286f;
	private static final float STATE_TEXT_RATIO = .9f;
	private static final float FONT_SIZE_SCALE=4.0f;
	private static final float TEXT_GLOW_SCALE = 7.0f;
	private static final float TEXT_GLOW_MIN = 25.0f;
	private static final int MIN_TEXT_SIZE = 20;
	
	private TextView percentText;
	private TextView percentSym;
	private TextView stateText;
	
	//states when using geControl
	private static final int MAX_STATES=0;
	private static final int DEFAULT_INTERVAL = 10;
	
	//sizes 
	private static final float TOUCH_AREA_SCALE = 1.1f;
	private static final float SLIDER_RATIO = .5f;
	private static final float KNOB_WIDTH_RATIO = 1.25f;
    private static final float SLIDER_IMAGE_MARGIN = .05f;
    private static final float SLIDER_ASPECT_RATIO = 6;
    
            
	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.space_lights_center,container, false);
	}
	
	protected void createView(View view)
	{
		percentText = view.findViewById(R.id.light_percent);
		percentSym = view.findViewById(R.id.light_per_sym);
		stateText = view.findViewById(R.id.light_state_text);

		//set the background
		((SpaceViewInterface) activity).setControlsBackground(R.drawable.space_lights_center);
		
		//now call the slider create view
		super.createView(view);
	}
	
	
	@SuppressWarnings("deprecation")
	protected void resizeSlider()
	{
		//resize background - set to RATIO % of background
		sliderSize = backgroundWheel.getWidth()*SLIDER_RATIO;

		//scale the image to the slider size
		Bitmap img =  ((BitmapDrawable)slider.getDrawable()).getBitmap();
		// One factor for both axes keeps the image's aspect ratio.
		float scale = sliderSize/img.getWidth();
		int width = (int) (img.getWidth()*scale);
		int height = (int) (img.getHeight()*scale);

		//resize it
		slider.setImageBitmap(Bitmap.createScaledBitmap(img, width, height, false));

		//keep from getting any larger than the image view
		slider.setMaxWidth(width);
		slider.setMaxHeight(height);

		//increase touch area
		ViewGroup.LayoutParams lay = touchArea.getLayoutParams();
		// The touch area is 10% larger than the scaled image on each axis.
		lay.height =   (int) (height*TOUCH_AREA_SCALE);
		lay.width = (int)(width*TOUCH_AREA_SCALE);
	}

	protected void calculateKnobDimensions()
	{
		//calculate knob size
		//calculate slider width
		
		knobHeight = (int)(sliderSize/SLIDER_ASPECT_RATIO);
		//this isn't really the img ratio
		knobWidth = knobHeight*KNOB_WIDTH_RATIO;
	}

	protected  void calculateSliderBounds()
	{
		// Before the view exists, the bounds keep their previous values.
		if(getView()!=null)
		{
			//find left edge position on screen based on vertical center and size of circle
			int leftX = (int)(getView().getWidth()/2-sliderSize/2-knobWidth/2);
			 minSliderPosition = leftX+(int)(sliderSize*SLIDER_IMAGE_MARGIN);
			 maxSliderPosition = minSliderPosition+(int)(sliderSize-knobWidth/2);
		}

	}

	protected void setDisplay(boolean refresh)
	{
		// On a refresh, this shows the point's value; otherwise, as while dragging, it shows the
		// key of the selected state.
		if(refresh)
			setText(getDisplayValue());
		else
			setText(stateValues.keyAt(currentStateIndex));
	}

	@Override
	protected void setKnobPosition(boolean refresh)
	{
		//set from one of the stateValues depending on state
		knobParams.x = stateValues.valueAt(currentStateIndex);
				
		//set the position
		knob.setLayoutParams(knobParams);
		
		setDisplay(refresh);
	}

	protected void setText(int value)
	{
		//set percent and alpha
		if(geControl.IsAnalog())
		{
			percentText.setText(String.format(Locale.getDefault(), "%d", value));
			// A percent of 0..100 maps to alpha 0..1, so 50 gives 0.5.
			centerPrimary.setAlpha((float)value/100);
			resizeText(percentText,(int)(sliderSize*PERCENT_TEXT_RATIO));

			stateText.setVisibility(View.GONE);
			percentSym.setVisibility(View.VISIBLE);
			percentText.setVisibility(View.VISIBLE);
		}
		else
		{
			//treat like an analog sensor
			int ctrlClicks = normalizedStateValue(value);
            String[] arrDigStates = StateText.GetDigitalStates(geControl);
			stateText.setText(arrDigStates[stateValues.indexOfKey(ctrlClicks)]);
            // Alpha steps evenly across the states: with three states, click value 1 gives 0.5.
            centerPrimary.setAlpha(ctrlClicks/(float)(arrDigStates.length-1));

			resizeText(stateText, (int)(sliderSize* STATE_TEXT_RATIO));

            stateText.setVisibility(View.VISIBLE);
			percentSym.setVisibility(View.GONE);
			percentText.setVisibility(View.GONE);
		}

	}
	
	private void resizeText(TextView sizeText, int width)
	{
		//modify font size
		if(width>0)
		{
			//size text to width provided to fit empirically
			int maxWidth = width-percentText.getPaddingLeft()-percentText.getPaddingRight();
			float newSize = sliderSize/FONT_SIZE_SCALE;
			sizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,newSize);

			String testString;
			//get width for specific text
			if(geControl.IsAnalog())
				testString = "--";
			else
				testString = sizeText.getText().toString();
			// Starts at sliderSize/4 (100px for 400) and steps down by 2px until the text fits,
			// but never goes below MIN_TEXT_SIZE.
			while(newSize>MIN_TEXT_SIZE &&sizeText.getPaint().measureText(testString)>maxWidth)
			{
				newSize -=2;
				if(newSize<=MIN_TEXT_SIZE)
				{
					newSize=MIN_TEXT_SIZE;
					break;
				}
				sizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,newSize);
			}
			//set this size
			sizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,newSize);
			percentSym.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize/PERCENT_SYMB_SCALE);
			percentSym.setPadding(0, (int)(newSize*PERCENT_TEXT_PADDING), 0, 0);
			//change the glow as well
			float shadowRadius = Math.min(TEXT_GLOW_MIN, newSize/ TEXT_GLOW_SCALE);
			int textColor = getResources().getColor(R.color.BRIGHT_YELLOW);
			sizeText.setShadowLayer(shadowRadius, 0, 0, textColor);
			percentSym.setShadowLayer(shadowRadius/2,0,0,textColor);
		}
	}
	
	@Override
	protected int touchEnded(MotionEvent event)
	{
		return (int)(event.getRawX()-knobWidth);

	}

	@Override
	protected void touchMoved(MotionEvent event)
	{
			//move to touch location and maintain offset 
			touchMove = (int)(event.getRawX());

			// touchStart holds the finger's offset from the knob's left edge at touch-down. If the
			// knob is at 150 and the finger lands at 170, moving the finger to 200 puts the knob
			// at 180, not 200.
			knobParams.x = touchMove-touchStart;

			//confine to the slider range
			if(knobParams.x<stateValues.valueAt(0))
				knobParams.x = stateValues.valueAt(0);
			else if(knobParams.x>stateValues.valueAt(stateValues.size()-1))
				knobParams.x = stateValues.valueAt(stateValues.size()-1);
	}

	@Override
	protected void touchStarted(MotionEvent event)
	{
		touchStart =(int)(event.getRawX()-(knobParams.x));

	}
	
	@Override
	protected void findNearestSetting(AbsoluteLayout.LayoutParams params) {
		findNearestSetting(params.x);
	}
	
	@Override
	protected void findNearestSetting(int positionX) {
		// look for closest setting and set that
		currentStateIndex = stateValues.size()-1;
		
		//iterate over the x values in sparse array - works even with discrete state values
		for(int count = 0;count<stateValues.size()-1;count++)
		{
			//if before the midpoint of this and the next value, pick this one
			int nextPosition =  stateValues.valueAt(count+1);
			// Picks the lower state when the position is at or before the midpoint of two
			// neighbouring x values. For example, with 100 and 140 the midpoint is 120, so 120
			// selects 100 and 121 moves on. Anything past the last midpoint keeps the last index
			// set above. This assumes the values ascend.
			if(positionX<= nextPosition-(nextPosition-stateValues.valueAt(count))/2)
			{
				currentStateIndex=count;
				break;
			}
					
		}

	}

	@Override
	protected int getDefaultInterval()
	{
		return DEFAULT_INTERVAL;
	}

	@Override
	protected int getMaxStates()
	{
		return MAX_STATES;
	}

}
