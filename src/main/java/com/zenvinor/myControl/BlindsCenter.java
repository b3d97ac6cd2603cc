/*
 * A slider control for window blinds: a vertical knob snaps to one of up to five positions, and a
 * picture of the blinds shows the state the knob stands for. For a digital point whose state texts
 * all match a known blinds name, each state gets that named picture. Otherwise pictures are
 * assigned by state count, or by value range for analog points. The inherited stateValues maps
 * each state value (key) to a knob y position (value). Index 0 sits lowest on screen, with the
 * largest y, and pairs with the closed picture.
 */
package com.zenvinor.myControl;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.zenvinor.common.bacnet.StateText;

import java.util.LinkedHashMap;
import java.util.Locale;

public class BlindsCenter extends SliderControl {

    private final static float SLIDER_HEIGHT_RATIO		= 0.85f;	// Slider size ratio
    private final static float SLIDER_IMAGE_MARGIN      = 0.075f;	// Slider size offset (percentage of slider image size)
    private final static float KNOB_HEIGHT_RATIO		= 1.4f;		// Knob height ratio
    private final static float KNOB_WIDTH_RATIO			= 0.8f;		// Knob width ratio
    private final static float TOUCH_AREA_HEIGHT		= 1.1f;		// Touch area height as ratio of slider size
    private final static float TOUCH_AREA_WIDTH         = 0.25f;	// Touch area width as ratio of slider size
    private final static float SLIDER_RATIO				= 0.55f;	// Slider ratio compared to control size

    private final static float SLIDER_ASPECT_RATIO		= 5f;		// Slider aspect ratio
    private final static int MAX_STATES					= 5;		// Number of states supported
    private final static int DEFAULT_INTERVAL			= 25;		// Default highval for five states @ 0 - 100 %

    /**
     * Picture resource for each state position, indexed like stateValues; it is sized for
     * MAX_STATES, so at most five states fit.
     */
    private int[] blindsImages;
    private ImageView blindsImage;
    /**
     * Keyed by lowercase state text, so lookups must lowercase the point's state names.
     */
    private LinkedHashMap<String, ControlStates.ControlState> blindsStates;


    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.space_blinds_center, container, false);
    }

    @Override
    protected void createView(View view) {
        blindsImages = new int[MAX_STATES];
        blindsImage = view.findViewById(R.id.blinds_image);
        ((SpaceViewInterface) activity).setControlsBackground(R.drawable.space_blinds_center);
        initBlindStates();
        super.createView(view);
    }

    private void initBlindStates() {
        blindsStates = new LinkedHashMap<String, ControlStates.ControlState>();
        blindsStates.put("up", new ControlStates.ControlState("up", R.drawable.blinds_up, -1));
        blindsStates.put("open", new ControlStates.ControlState("open", R.drawable.blinds_open, -1));
        blindsStates.put("mostly open", new ControlStates.ControlState("mostly open", R.drawable.blinds_thirty, -1));
        blindsStates.put("slightly open", new ControlStates.ControlState("slightly open", R.drawable.blinds_sixty, -1));
        blindsStates.put("closed", new ControlStates.ControlState("closed", R.drawable.blinds_down, -1));
    }

    private void setBlindsImageForState() {
        String[] states = null;
        // Analog points always take the undefined path below; digital points use the named
        // pictures only when every state text matches.
        if(!geControl.IsAnalog()){
            states = StateText.GetDigitalStates(geControl);
        }
        if(states != null && areAllStatesDefined(states)) {
            setupBlindsImagesDefined(states);
        } else {
            setupBlindsImagesUnDefined();
        }
    }

    private boolean areAllStatesDefined(String[] states) {
        boolean allDefined = true;
        // Stops at the first unknown state text. An empty states array counts as all defined and
        // leaves the pictures untouched.
        for(String state : states) {
            allDefined = blindsStates.containsKey(state.toLowerCase(Locale.ROOT));
            if(!allDefined) break;
        }
        return allDefined;
    }

    private void setupBlindsImagesDefined(String[] states) {
        ControlStates.ControlState blindState;
        for(int i=0; i < states.length; i++) {
            // Lowercasing makes a state text such as "Mostly Open" pick blinds_thirty.
            blindState = blindsStates.get(states[i].toLowerCase(Locale.ROOT));
            blindsImages[i] = blindState.ctrlImgResource;
        }
    }

    private void setupBlindsImagesUnDefined() {
        // For analog points, each state value gets its picture from its value range. For digital
        // points without names, fixed sets run from closed at index 0 to up at the last index; for
        // example, three states give down, thirty and up. Counts other than 1 to 4 use the
        // five-picture set.
        if(geControl.IsAnalog()) {
            for(int i=0; i < stateValues.size(); i++) {
                blindsImages[i] = findBlindImage(stateValues.keyAt(i));
            }
        } else {
            switch(stateValues.size()) {
                case 1:
                    blindsImages[0] = R.drawable.blinds_down;
                    break;
                case 4:
                    blindsImages[0] = R.drawable.blinds_down;
                    blindsImages[1] = R.drawable.blinds_sixty;
                    blindsImages[2] = R.drawable.blinds_open;
                    blindsImages[3] = R.drawable.blinds_up;
                    break;
                case 3:
                    blindsImages[0] = R.drawable.blinds_down;
                    blindsImages[1] = R.drawable.blinds_thirty;
                    blindsImages[2] = R.drawable.blinds_up;
                    break;
                case 2:
                    blindsImages[0] = R.drawable.blinds_down;
                    blindsImages[1] = R.drawable.blinds_up;
                    break;
                default:
                    blindsImages[0] = R.drawable.blinds_down;
                    blindsImages[1] = R.drawable.blinds_sixty;
                    blindsImages[2] = R.drawable.blinds_thirty;
                    blindsImages[3] = R.drawable.blinds_open;
                    blindsImages[4] = R.drawable.blinds_up;
                    break;
            }
        }
    }

    // Picks the image by value range for analog controls,
    // otherwise by the state's position
    private int findBlindImage(int value) {
        int imageRef = R.drawable.blinds_up;
        if(geControl.IsAnalog()) {
            // Below 25 gives down, 25 to 49 gives sixty, 50 to 74 gives thirty, and 75 to 99 gives
            // open; 100 and above keep the up default. For example, 60 shows blinds_thirty.
            if(value < 25) imageRef = R.drawable.blinds_down;
            else if(value >= 25 && value < 50) imageRef = R.drawable.blinds_sixty;
            else if(value >= 50 && value < 75) imageRef = R.drawable.blinds_thirty;
            else if(value >= 75 && value < 100) imageRef = R.drawable.blinds_open;
        } else {
            // The normalized value must be one of the stateValues keys, because its index is used
            // directly in blindsImages.
            value = normalizedStateValue(value);
            int index = stateValues.indexOfKey(value);
            imageRef = blindsImages[index];
        }
        return imageRef;
    }

    // Since Blinds has its own image for each state we only have to
    // size the control based on the current images
    @Override
    protected void resizeSlider() {
        float slideHeight = 0;
        int sliderWidth = 0;
        int sliderHeight = 0;
        BitmapDrawable drawable;
        Bitmap bitmap;

        // The slider is 0.55 × 0.85 of the wheel height; for example, a 400px wheel gives 220 ×
        // 0.85 = 187px.
        sliderSize = (backgroundWheel.getHeight() * SLIDER_RATIO) * SLIDER_HEIGHT_RATIO;
        drawable = (BitmapDrawable) slider.getDrawable();
        bitmap = drawable.getBitmap();
        // The bitmap is scaled to that height while keeping its aspect ratio. For example, a
        // 50×250 bitmap with sliderSize 187 scales by 0.748 to 37×187.
        float sliderScale = sliderSize / bitmap.getHeight();
        sliderWidth = (int) (bitmap.getWidth() * sliderScale);
        sliderHeight = (int) (bitmap.getHeight() * sliderScale);

        slider.setImageBitmap((Bitmap.createScaledBitmap(bitmap, sliderWidth, sliderHeight, false)));
        slider.setMaxWidth(sliderWidth);
        slider.setMaxHeight(sliderHeight);
        ViewGroup.LayoutParams params = touchArea.getLayoutParams();
        // The touch strip is 1.1 times the slider height and a quarter of it wide, so 187 gives
        // 205×46.
        slideHeight = sliderSize * TOUCH_AREA_HEIGHT;
        params.height = (int) slideHeight;
        params.width = (int) (sliderSize * TOUCH_AREA_WIDTH);
    }

    @Override
    protected void calculateKnobDimensions() {
        int sliderSectionSize = 0;
        // Knob width is 0.8 of one of five equal slider sections, and its height is 1.4 times that
        // width. For example, sliderSize 187 gives a section of 37, a width of 29.6 and a height
        // of 41.
        sliderSectionSize = (int)(sliderSize / MAX_STATES);
        knobWidth = sliderSectionSize * KNOB_WIDTH_RATIO;
        knobHeight = (int) (knobWidth * KNOB_HEIGHT_RATIO);
    }

    @Override
    protected void calculateSliderBounds() {
        // maxSliderPosition is the top of the centered slider, the smaller y. minSliderPosition
        // lies lower: the top plus the slider height, less one knob, pushed down by a 7.5% margin.
        // For example, wheel 400, slider 187 and knob 41 give a top of 200 − 93.5 = 106, a margin
        // of 14 and a bottom of 106 + 187 − 41 + 14 = 266.
        int sliderRangeOffset = (int) (sliderSize * SLIDER_IMAGE_MARGIN);
        maxSliderPosition = (int)((backgroundWheel.getHeight() / 2) - (sliderSize / 2));
        minSliderPosition = (int) (maxSliderPosition + sliderSize - knobHeight + sliderRangeOffset);
    }

    // DisplayValue drives the Slider and provides constant feedback on what the
    // Slider position actually represents. It is updated independently of the
    // Nearest Settings state value.
    @Override
    protected void setDisplay(boolean post) {
        int geValue;
        int img;

        // With post set, the pictures are rebuilt and the one for the base class's display value
        // is shown. Otherwise the picture follows the currently snapped state.
        if(post) {
            setBlindsImageForState();
            img = findBlindImage(getDisplayValue());
            blindsImage.setImageResource(img);
        } else {
            // keyAt gives the state's value, not its y, and that value selects the picture.
            geValue = stateValues.keyAt(currentStateIndex);
            img = findBlindImage(geValue);
            blindsImage.setImageResource(img);
        }
    }

    // Upon each value we want to set the new display value and update our slider position
    @Override
    protected void setKnobPosition(boolean post) {
        // Always make sure the slider picture is the geValue picture
        setDisplay(post);

        // Then update the slider position
        knobParams.y = stateValues.valueAt(currentStateIndex);
        // Reassigning the layout params makes the new y take effect.
        knob.setLayoutParams(knobParams);
    }

    // Determine our upper bounds for movement of the slider
    @Override
    protected int touchEnded(MotionEvent event) {
        float bounds;

        // Adds the touch y, less half the knob height, to the y of the last (topmost) state. For
        // example, last state at 106, touch y 60 and knob 40 give 106 + (60 − 20) = 146.
        bounds = stateValues.valueAt(stateValues.size() - 1) + (event.getY() - knobHeight / 2);
        return (int)bounds;
    }

    // Move our slider
    @Override
    protected void touchMoved(MotionEvent event) {
        touchMove = (int) event.getRawY();
        // The knob keeps the finger offset stored by touchStarted. It is then clamped between the
        // first state's y (bottom, largest) and the last state's y (top, smallest).
        knobParams.y = (touchMove - touchStart);
        if(knobParams.y > stateValues.valueAt(0)) {
            knobParams.y = stateValues.valueAt(0);
        } else if(knobParams.y < stateValues.valueAt(stateValues.size() - 1)) {
            knobParams.y = stateValues.valueAt(stateValues.size() - 1);
        }
    }
    @Override
    protected void touchStarted(MotionEvent event) {
        // Storing raw y minus knob y lets touchMoved add the drag distance to the knob's start.
        // For example, raw 500 with the knob at 200 stores 300, and a move to 520 puts the knob at
        // 220.
        touchStart = (int) event.getRawY() - knobParams.y;
    }

    // Simple SetPosition value searching for the nearest midpoint.
    @Override
    protected void findNearestSetting(AbsoluteLayout.LayoutParams params) {
        findNearestSetting(params.y);
    }

    // Search similar to above but is fed a value of the desired value
    @Override
    protected void findNearestSetting(int value) {
        int state = 0;

        // Index 0, the bottom state, is the fallback when no midpoint test passes.
        currentStateIndex = state;
        // Starting at the topmost state, this picks the first index whose midpoint with the next
        // state below is at or above the value on screen (y at or below it). For example, state y
        // values 266, 186 and 106 have midpoints 226 and 146, so y 150 picks index 1 and y 240
        // picks index 0.
        for(int i = stateValues.size() - 1; i > 0; i--) {
            state = stateValues.valueAt(i);
            if(value <= state - ((state - stateValues.valueAt(i - 1)) / 2)) {
                currentStateIndex = i;
                break;
            }
        }
    }

    @Override
    protected int getDefaultInterval() {
        return DEFAULT_INTERVAL;
    }

    @Override
    protected int getMaxStates() {
        return MAX_STATES;
    }
}
