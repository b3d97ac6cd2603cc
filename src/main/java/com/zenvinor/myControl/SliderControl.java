package com.zenvinor.myControl;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.zenvinor.common.bacnet.StateText;
import com.zenvinor.common.rcp.group.GroupElement;
import com.zenvinor.myControl.android.Logger;

/**
 * Base for sliders that snap a point's value to discrete knob positions. Subclasses supply the
 * geometry and the touch tracking.
 */
public abstract class SliderControl extends ControlsFragment
{
    private static final int MAX_ANALOG_VAL = 100;
    private static final int MIN_ANALOG_VAL = 0;

    protected ImageView backgroundWheel = null;
    protected ImageView centerPrimary;
    protected View touchArea;

    protected ImageView slider;
    protected ImageView knob;
    protected AbsoluteLayout.LayoutParams knobParams;

    protected boolean idle = true;

    /**
     * Keys are point values in ascending order. Values are slider positions, -1 until
     * setUpStateLocations fills them.
     */
    protected SparseIntArray stateValues;   // Save state information
    protected int currentStateIndex = 0;    // Index in the array of States
    protected int minSliderPosition;        // Enumeration of the states -- Farthest left (STATE_1)
    protected int maxSliderPosition;        // Enumeration of the states -- Farthest right (STATE_3 or STATE_5)
    protected float sliderSize = 0f;        // Dimensions of the slider bar
    protected float knobHeight = 0f;        // Height of the knob for calculating
    protected float knobWidth = 0f;         // Width of the knob for calculating
    protected int touchStart;               // Offset of the person's left or top finger to center of knob
    protected int touchMove;                // New location of the person's finger

    // Determines the max number of states no matter how large the range is
    protected abstract int getMaxStates();

    // Determine the default interval between each mark on the slider control
    protected abstract int getDefaultInterval();

    // Scale the slider control to its proper dimenisons
    protected abstract void resizeSlider();

    // Calculate knob dimensions
    protected abstract void calculateKnobDimensions();

    // Calculate the actual boundaries of the slider bar
    protected abstract void calculateSliderBounds();

    // Set the ImageView position and set the display and alpha values
    protected abstract void setDisplay(boolean refresh);

    // As touching starts, it has to handle continuing to animate the alphas while other events might happen
    protected abstract void touchStarted(MotionEvent event);

    // As moving begins, it has to handle continuing to animate the alphas while other events might happen
    protected abstract void touchMoved(MotionEvent event);

    // Return the currentLoc
    protected abstract int touchEnded(MotionEvent event);

    // After the touch of the ImageView is over reset the ImageView to the nearest location
    protected abstract void setKnobPosition(boolean refresh);

    // Check the Location of the ImageView relative to the slider bar to determine which enumerated state it is relative to
    // Will also set the current index location for the stateValues
    protected abstract void findNearestSetting(int location);

    // Check the Layout information of the ImageView relative to the slider bar to determine which enumerated state it is relative to
    // Will also set the current index location for the stateValues
    protected abstract void findNearestSetting(AbsoluteLayout.LayoutParams params);

    @Override
    protected void createView(View v)
    {
        // Looked up only once and kept across later createView calls. It comes from the activity,
        // not the fragment view.
        if (backgroundWheel == null)
        {
            try
            {
                backgroundWheel = activity.findViewById(R.id.background_wheel);
            }
            catch (NullPointerException e)
            {
                Logger.Error("Error: Invalid arguments for " + getClass());
            }
        }
        centerPrimary = activity.findViewById(R.id.background_center);

        touchArea = v.findViewById(R.id.touch_area);
        slider = v.findViewById(R.id.slider_bar);
        knob = v.findViewById(R.id.slider_knob);
        // The knob's parent must be an AbsoluteLayout, or this cast throws.
        knobParams = (AbsoluteLayout.LayoutParams) knob.getLayoutParams();
        initKnob(); // Note prior to initTrack. The initTrack relies on some of its values

        // setDisplayValues needs this array. initData only calls it once a view exists.
        stateValues = new SparseIntArray();
    }

    @Override
    protected void onLayout()
    {
        initTrackbar();
        super.onLayout();
    }

    public void initData(GroupElement geControl)
    {
        this.geControl = geControl;

        if (getView() != null)
        {
            setDisplayValues();
        }
    }

    // Set up the knob so that as it is being touched, it is moving and there
    // may be tests to determine when it has been properly moved and the data
    // can be sent back
    protected void initKnob()
    {
        // Handle the dragging motion here, the properties of the layout parameters have
        // to be modified either within the slider but also here prior to actual movement
        knob.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Without modify permission only a release reports the missing permissions
                if (canModify)
                {
                    // ACTION_DOWN clears idle so setDisplayValues ignores incoming values while
                    // dragging. onControlStateChanged sets it again on release, a cancel at once.
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            touchStarted(event);
                            idle = false;
                            break;
                        }

                        case MotionEvent.ACTION_MOVE:
                        {
                            touchMoved(event);
                            // touchMoved only edits knobParams, so they must be reapplied before
                            // the nearest state is computed from them.
                            knob.setLayoutParams(knobParams); //apply the layout changes
                            findNearestSetting(knobParams);
                            setDisplay(false);
                            break;
                        }

                        case MotionEvent.ACTION_UP:
                        {
                            // On release the knob snaps to the nearest state and that state's key
                            // is written to the point.
                            findNearestSetting(knobParams);
                            setKnobPosition(false);
                            onControlStateChanged();
                            touchStart = 0;
                            break;
                        }

                        case MotionEvent.ACTION_CANCEL:
                        {
                            // A cancelled drag writes nothing; the knob goes back to the point's
                            // value.
                            idle = true;
                            setDisplayValues();
                            touchStart = 0;
                            break;
                        }

                        default:
                        {
                            touchStart = 0;
                            break;
                        }
                    }
                }
                else
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        noPermissions();
                    }
                }
                // Consuming every event, including ACTION_DOWN, keeps the MOVE and UP events of
                // the gesture coming to this listener.
                return true;
            }
        });
    }

    protected void initTrackbar()
    {
        resizeSlider();
        calculateKnobDimensions();

        // Make the knob the correct size
        Bitmap knobImage = ((BitmapDrawable) knob.getDrawable()).getBitmap();
        // The drawable must be a BitmapDrawable. calculateKnobDimensions must give sizes of at
        // least 1px, because createScaledBitmap rejects zero.
        knob.setImageBitmap(Bitmap.createScaledBitmap(knobImage, (int) knobWidth, (int) knobHeight, false));
        knob.setMaxWidth((int) knobWidth);
        knob.setMaxHeight((int) knobHeight);

        calculateSliderBounds();

        touchArea.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent e)
            {
                return sliderOnTouch(v, e);
            }
        });
    }

    // Set up behavior for the background of the slider
    protected boolean sliderOnTouch(View view, MotionEvent event)
    {
        if (canModify)
        {
            // A tap on the track acts only on release, jumping the knob to the state nearest the
            // touch.
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                findNearestSetting(touchEnded(event));
                setKnobPosition(false);
                onControlStateChanged();
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            noPermissions();
        }
        return true;
    }

    @Override
    protected void setDisplayValues()
    {
        // While a drag is in progress, refreshes are skipped so the knob is not moved under the
        // finger.
        if(idle)
        {
            setMinMax();
            canModify = activity.canModify(geControl);

            // Get the current value of the control
            final int currentValue = geControl.getPtInfo().getfValue().intValue();

            // Setup the legal states
                stateValues.clear();
            // The state list is rebuilt from scratch on every refresh, then positions are
            // assigned.
            if (geControl.IsAnalog())
            {
                setUpAnalogStates(currentValue);
            }
            else
            {
                setUpDigitalStates(currentValue, StateText.GetDigitalStates(geControl));
            }

            setUpStateLocations();
            setKnobPosition(true);
        }
    }

    // Initialize the current entry of states and all relevant values (e.g., stateLabels, stateValues)
    protected void setUpAnalogStates(float currentValue)
    {
        // Limits of 0 or less fall back to 0..100, so a negative minimum becomes 0.
        int upperValue = (maxValue > 0 ? (int) maxValue : MAX_ANALOG_VAL);
        int lowerValue = (minValue > 0 ? (int) minValue : MIN_ANALOG_VAL);

        stateValues.append(lowerValue, -1);
        // Intermediate marks are multiples of the interval strictly between the bounds. For lower
        // 5, upper 32 and interval 10 the keys are 5, 10, 20, 30, 32. The interval must be
        // positive.
        int value = lowerValue + getDefaultInterval();
        value -= value % getDefaultInterval();

        while (value < upperValue)
        {
            stateValues.append(value, -1);
            value = value + getDefaultInterval();
        }

        // append with a key not above the last one replaces it, so upper == lower yields a single
        // state.
        stateValues.append(upperValue, -1);

        // Normalized the current value to a wheel position

        // If outside the specified values, normalize
        if (currentValue < lowerValue)
        {
            currentStateIndex = 0;
        }
        else
        {
            // The nearest key, a tie going up: the marks are multiples of the interval, not steps
            // from lowerValue, and the last one is upperValue.
            currentStateIndex = 0;
            while (currentStateIndex < stateValues.size() - 1 && stateValues.keyAt(currentStateIndex + 1) - currentValue
                    <= currentValue - stateValues.keyAt(currentStateIndex))
            {
                currentStateIndex++;
            }

            if (currentStateIndex >= stateValues.size())
            {
                // Values above the range clamp to the last state.
                currentStateIndex = stateValues.size() -1;
            }
        }
    }

    // Determine which states are legal, and then set the proper values in the array, so they will be
    // moved to the arrays that are actually used.
    protected void setUpDigitalStates(int currentValue, String[] digiStrings)
    {
        // Normalize the lower bound
        final int lowerBound = ((geControl.IsBACnet() && geControl.IsMultistate()) ? 1 : 0);

        // Normalize the lower bound
        minValue = minValue > 0 ? Math.min(digiStrings.length, Math.max(lowerBound, (int)minValue)) : lowerBound;

        // Normalize the upper bound
        // Starts with 1 (as object index at 0 is disabled)
        maxValue = maxValue > 0 ?
                Math.max(lowerBound, Math.min((int)maxValue, digiStrings.length -
                        ((geControl.IsBACnet() && geControl.IsMultistate()) ? 0 : 1))) :
                digiStrings.length - ((geControl.IsBACnet() && geControl.IsMultistate()) ? 0 : 1);

        // Get the actual bounds - reset the max value if it is larger than MAX_STATES wants
        if (getMaxStates() != 0 && (int) maxValue - (int) minValue > getMaxStates() -1)
        {
            // Trims the top so at most getMaxStates() states remain. For min 1, max 9 and 5
            // states, max becomes 5, giving states 1..5. A value of 0 means no cap.
            maxValue -= ((int) maxValue - (int) minValue - (getMaxStates() -1));
        }

        // Add the actual state values to the stateValues
        for (int i = (int) minValue; i <= maxValue; i++)
        {
            // These are the digital states. BACnet multistates are numbered 1..length and the rest
            // 0..length-1. For example, three strings give 1..3 or 0..2.
            stateValues.append(i, -1);
        }

        // Determine where the values are located along the range of states we care about
        currentStateIndex = stateValues.indexOfKey(normalizedStateValue(currentValue));
    }

    // Calculate state values and locations based on upper and lower bounds
    private void setUpStateLocations()
    {
        // Set the minimum position left or top respectively
        stateValues.put(stateValues.keyAt(0), minSliderPosition);

        // Some bounds may exist that will only create a single state, don't need to
        // calculate the location for it when that happens
        if (stateValues.size() > 1)
        {
            // Find the step distance between the states and assign them the proper increasing value
            float distanceBetweenStates = ((float) (maxSliderPosition - minSliderPosition) / (stateValues.size() - 1));

            // Since the beginning and ending states should be pre-set, skip over those entries
            for (int i = 1; i < stateValues.size(); i++)
            {
                // Keys are ascending, so positions increase with the point value.
                stateValues.put(stateValues.keyAt(i),(int) (minSliderPosition + i * distanceBetweenStates));
            }
        }
    }

    protected int getDisplayValue()
    {
        return geControl.getPtInfo().getfValue().intValue();
    }

    // Update the control with the current value
    protected void onControlStateChanged()
    {
        int currentValue = stateValues.keyAt(currentStateIndex);

        // Verify if analog value current value is within the boundaries written to the control
        if (geControl.IsAnalog() && hasMinMax)
        {
            // Analog states may span the 0..100 default, so the written value is held to the
            // configured limits.
            if (currentValue < minValue)
            {
                currentValue = (int) minValue;
            }
            else if (currentValue > maxValue)
            {
                currentValue = (int) maxValue;
            }
        }

        activity.modifyGroupElement(geControl, currentValue);
        // Re-enables refreshes from incoming values.
        idle = true;
    }

    // Normalizes the bounds and uses them to normalize new value so it falls within the bounds
    protected int normalizedStateValue(int newVal)
    {
        // Without limits, and when not binary, the value is only raised to at least min.
        final boolean normalize;

        // Initialize to actual minimum value determined by piece's abilities
        int min = hasMinMax ? Math.max(0, (int)minValue) : 0;

        // Initialize to actual maximum value determined by piece's abilities
        int max = getMaxStates();

        if (!geControl.IsBACnet() && geControl.IsBinary()) // Look for whether the value is on or off. Binary only
        {
            // Odd values map to 1 and even to 0. A negative remainder is then raised to min by the
            // final clamp.
            newVal = newVal % 2;
            max = hasMinMax ? Math.min(1, (int)maxValue) : 1;   // Upper bound should be 1, otherwise use 0
            normalize = true;
        }
        // Determine if the mins or mins exist already and set them
        else if (hasMinMax)
        {
            // A getMaxStates() of 0 means no hard cap, so the configured maximum applies alone.
            if (getMaxStates() != 0)
            {
                // Set maximum to smallest of hard limit or default bounds
                max = Math.min(getMaxStates(), (int)maxValue);
            }
            else
            {
                max = (int)maxValue;
            }

            normalize = true;
        }
        else
        {
            normalize = false;
        }

        // Normalize if the value was flagged that it should be normalized.
        return normalize ? Math.max(Math.min(newVal, max), min) : Math.max(newVal, min);
    }
}
