/*
 * Drives a rotary fan-speed dial for one group element. The element's digital states (at most six)
 * become buttons placed on a circle around a knob, and a shader plus a control knob rotate to the
 * current state's angle. Refreshes run through setDisplayValues, setStatesFan, stateSetup and
 * placeImages, with placement deferred to layout callbacks that need measured sizes. A tap on a
 * state button or a drag of the knob sets currentState through rotate(int) and writes it in
 * onControlStateChanged. While such input is pending, idle is false and refreshes leave the dial
 * alone.
 */
package com.zenvinor.myControl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvinor.common.bacnet.StateText;
import com.zenvinor.common.rcp.group.GroupElement;

import java.util.ArrayList;

public class FanCenter extends ControlsFragment {

    /**
     * States beyond this count are dropped before any button is made.
     */
    private static final int MAX_STATES = 6;
    /**
     * Sizes are fractions of the background wheel's width: the knob images take 20% and each state
     * image fits a 17% square. State buttons sit on a circle whose radius is 0.9 times the knob's
     * width.
     */
    private static final float KNOB_SIZE_RATIO = 0.2f;
    private static final float STATE_IMAGE_RATIO = 0.17f;
    private static final float STATE_IMAGE_PLACEMENT_RADIUS = 0.9f;

    private ImageView controlKnob;
    private ImageView centerShader;
    private ImageView knob;
    private float motX;
    private float motY;
    private double angle;
    /**
     * Angle in degrees for each entry of fanSettings, at the same index, measured clockwise on
     * screen from the left of the dial.
     */
    private float[] stateLocations;
    private String[] fanSettings;
    /**
     * Parallel to fanSettings; a slot stays null for a state name outside the six handled in
     * setStatesFan.
     */
    private ImageButton[] stateImages;
    /**
     * Last angle the shader and knob were rotated to, kept in [0, 360) after each rotate.
     */
    private float centerShaderRotation = 0;
    private String currentState = "off";
    private int currentStateIndex = 0;

    /**
     * True when no user input is pending; setDisplayValues does nothing while it is false.
     */
    private boolean idle = true;
    private ArrayList<ControlStates.ControlState> fanStatusStates;

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.space_fan_center, container, false);
    }

    @Override
    public void createView(View view) {
        ((SpaceViewInterface) activity).setControlsBackground(R.drawable.space_fan_center);
        centerShader = view.findViewById(R.id.fan_center_shader);
        controlKnob = view.findViewById(R.id.fan_knob_control);
        knob = view.findViewById(R.id.fan_knob);
        // The knob is sized from the background wheel's width, so that view must already have a
        // nonzero width here, because a zero size cannot scale a bitmap.
        knobSetSize();
        addControlKnobOnTouch();
    }

    @Override
    protected void onLayout() {
        super.onLayout();

        // Runs on every layout pass, rescaling each state image to the current wheel width and
        // rebinding the click listeners.
        if (stateImages.length > 0) {
            for (ImageButton image : stateImages) {
                setStateImageSize(image);
            }
            setOnClicks();
        }
    }

    public void initData(GroupElement geControl) {
        this.geControl = geControl;
        // Without a view, only the element is stored, and its values are shown once
        // setDisplayValues runs later.
        if (getView() != null) {
            setDisplayValues();
        }
    }

    @Override
    protected void setDisplayValues() {
        // The first display jumps straight to the state with no animation; every later call
        // animates.
        setDisplayValues(animateFirst);
        animateFirst = true;
    }

    private boolean animateFirst = false;
    public void setDisplayValues(boolean animate) {
        if (idle) {
            setMinMax();
            canModify = activity.canModify(geControl);
            String value = StateText.GetDigitalState(geControl);
            String[] states = StateText.GetDigitalStates(geControl);
            if (states.length > MAX_STATES) {
                String[] newStates = new String[MAX_STATES];
                System.arraycopy(states, 0, newStates, 0, MAX_STATES);
                states = newStates;
            }
            // With equal lengths, the buttons are rebuilt only if some name differs, ignoring
            // case. After the first mismatch fanSettings equals states, so later comparisons match
            // and the rebuild happens at most once. A different length, or no earlier list, always
            // rebuilds.
            if (fanSettings != null && states.length == fanSettings.length) {
                for (int i = 0; i < states.length; ++i) {
                    if (!states[i].equalsIgnoreCase(fanSettings[i])) {
                        fanSettings = states;
                        setStatesFan();
                    }
                }
            } else {
                fanSettings = states;
                setStatesFan();
            }
            // The current value is matched case-sensitively; if no state matches, the knob stays
            // where it is.
            for (int i = 0; i < states.length; ++i) {
                if (value.equals(states[i])) {
                    if (animate) {
                        rotate(stateLocations[i]);
                    } else {
                        rotate(stateLocations[i], 0);
                    }
                    break;
                }
            }
        }
    }

    private void stateSetup() {
        int offset = 0;
        stateLocations = new float[fanSettings.length];
        // Fewer than four states start at 90 degrees (top) instead of 0 (left). Three states give
        // 90, 210 and 330, which are top, lower right and lower left. Four give 0, 90, 180 and
        // 270; five give 0, 72, 144, 216 and 288.
        if (fanSettings.length < 4) {
            offset = 90;
        }
        for (int i = 0; i < fanSettings.length; i++) {
            stateLocations[i] = offset + (int) (360.0 / fanSettings.length * i);
        }
        placeImages();
    }

    private void placeImages() {
        // The radius depends on the knob's measured width, so placement waits for the next layout
        // pass, and the listener removes itself so it runs once.
        knob.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                knob.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                float radius = knob.getWidth() * STATE_IMAGE_PLACEMENT_RADIUS;
                for (int i = 0; i < stateImages.length; i++) {
                    if (stateImages[i] != null) {
                        place(stateImages[i], stateLocations[i], radius);
                    }
                }
            }
        });
    }

    private void place(final ImageButton btn, float angle, final float radius) {
        btn.setVisibility(View.INVISIBLE);
        // The offsets are subtracted from the center below, so angle 0 puts the button left of
        // center and 90 puts it above. With radius 100 and angle 90, relativeY is 100, giving a
        // top margin 100 pixels above center, less half the button height.
        final float relativeX = (float) (radius * Math.cos(Math.toRadians(angle)));
        final float relativeY = (float) (radius * Math.sin(Math.toRadians(angle)));

        setStateImageSize(btn);
        // The button's own size is needed to center it on its point, so the margins are set after
        // its layout. A second one-shot listener makes it visible only after the new position has
        // been laid out.
        btn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                btn.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The fragment view may be gone by the time this fires, in which case the button
                // stays invisible.
                if (getView() != null) {
                    RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    Point center = new Point(getView().getWidth() / 2, getView().getHeight() / 2);

                    buttonLayoutParams.leftMargin = (int) (center.x - relativeX - btn.getWidth() / 2);
                    buttonLayoutParams.topMargin = (int) (center.y - relativeY - btn.getHeight() / 2);
                    btn.setLayoutParams(buttonLayoutParams);
                    btn.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                public void onGlobalLayout() {
                                    btn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    btn.setVisibility(View.VISIBLE);
                                }
                            });
                }
            }
        });
    }

    private void setStateImageSize(ImageButton btn) {
        // Fits the current bitmap into a square of 17% of the wheel width, keeping its aspect
        // ratio. With a 600 px wheel the square is 102, so a 200x100 bitmap becomes 102x51 and a
        // 100x200 one becomes 51x102. The drawable must be a BitmapDrawable for the cast to work.
        int size = (int) (activity.findViewById(R.id.background_wheel).getWidth() * STATE_IMAGE_RATIO);
        Bitmap current = ((BitmapDrawable) btn.getDrawable()).getBitmap();
        float ratio = (float) current.getWidth() / current.getHeight();
        int width = size;
        int height = size;
        if (ratio >= 1) {
            height = (int) (size / ratio);
        } else {
            width = (int) (size * ratio);
        }
        btn.setImageBitmap(Bitmap.createScaledBitmap(current, width, height, false));
        btn.setMaxWidth(width);
        btn.setMaxHeight(height);
    }

    private void knobSetSize() {
        // Both knob layers are decoded fresh and scaled to the same square, 20% of the wheel
        // width, for example 120 px for a 600 px wheel.
        int size = (int) (activity.findViewById(R.id.background_wheel).getWidth() * KNOB_SIZE_RATIO);
        Bitmap centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fan_knob);
        knob.setImageBitmap(Bitmap.createScaledBitmap(centerBitmap, size, size, false));
        knob.setMaxWidth(size);
        knob.setMaxHeight(size);
        centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fan_knob_control);
        controlKnob.setImageBitmap(Bitmap.createScaledBitmap(centerBitmap, size, size, false));
        controlKnob.setMaxWidth(size);
        controlKnob.setMaxHeight(size);
    }

    private void setStatesFan() {
        // Both structures are rebuilt in state order. An unrecognized name adds no ControlState
        // and leaves its button slot null. Without a view, the button array stays all null and no
        // angles are computed.
        fanStatusStates = new ArrayList<ControlStates.ControlState>();
        stateImages = new ImageButton[fanSettings.length];
        if (getView() == null) {
            return;
        }
        for (int i = 0; i < fanSettings.length; i++) {
            String state = fanSettings[i];
            if (state.equalsIgnoreCase("Off")) {
                fanStatusStates.add(new ControlStates.ControlState("Off", 0, -1));
                stateImages[i] = getView().findViewById(R.id.fan_off);
                stateImages[i].setImageResource(R.drawable.fan_off);
            } else if (state.equalsIgnoreCase("Low")) {
                fanStatusStates.add(new ControlStates.ControlState("Low", R.drawable.ic_fan_low, -1));
                stateImages[i] = getView().findViewById(R.id.fan_low);
                stateImages[i].setImageResource(R.drawable.fan_low);
            } else if (state.equalsIgnoreCase("Medium")) {
                fanStatusStates.add(new ControlStates.ControlState("Medium", R.drawable.ic_fan_med, -1));
                stateImages[i] = getView().findViewById(R.id.fan_med);
                stateImages[i].setImageResource(R.drawable.fan_med);
            } else if (state.equalsIgnoreCase("High")) {
                fanStatusStates.add(new ControlStates.ControlState("High", R.drawable.ic_fan_high, -1));
                stateImages[i] = getView().findViewById(R.id.fan_high);
                stateImages[i].setImageResource(R.drawable.fan_high);
            } else if (state.equalsIgnoreCase("Auto")) {
                fanStatusStates.add(new ControlStates.ControlState("Auto", R.drawable.ic_fan_auto, -1));
                stateImages[i] = getView().findViewById(R.id.fan_auto);
                stateImages[i].setImageResource(R.drawable.fan_auto);
            } else if (state.equalsIgnoreCase("On")) {
                // "On" shares the high-speed icons with "High".
                fanStatusStates.add(new ControlStates.ControlState("On", R.drawable.ic_fan_high, -1));
                stateImages[i] = getView().findViewById(R.id.fan_on);
                stateImages[i].setImageResource(R.drawable.fan_high);
            }
        }
        stateSetup();
    }

    public void onControlStateChanged() {
        // Converts the selected state's text back into the element's numeric value and writes it;
        // idle is then reset so later refreshes update the dial again.
        float dSet = StateText.GetDigitalStateValue(getResources(), ((Activity) activity).getPackageName(),
                geControl, currentState, false);
        activity.modifyGroupElement(geControl, dSet);

        idle = true;
    }

    private void setOnClicks() {
        for (int i = 0; i < stateImages.length; i++) {
            final int index = i;
            stateImages[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (canModify) {
                        // Limits are compared with the 1-based state number index + 1, so with min
                        // 2 and max 3 only the second and third buttons respond. A button that is
                        // already selected does nothing.
                        if (!hasMinMax || (index + 1 >= minValue && index + 1 <= maxValue)) {
                            if (!stateImages[index].isSelected()) {
                                idle = false;
                                // Rotates and records the state before the write, since
                                // onControlStateChanged reads currentState.
                                rotate(index);
                                onControlStateChanged();
                            }
                        }
                    } else {
                        noPermissions();
                    }
                }
            });
        }
    }

    /**
     * Default 300 ms animation, used for display refreshes.
     */
    private void rotate(float toAngle) {
        rotate(toAngle, 300);
    }

    private void rotate(int index) {
        rotate(stateLocations[index], 300);
        // fanStatusStates must hold an entry at this index, which requires every state up to it to
        // be a recognized name.
        currentState = fanStatusStates.get(index).txt;
        currentStateIndex = index;
    }

    private void rotate(float toAngle, int duration) {
        // A single wrap brings angles from [-360, 720) into [0, 360); the drag code produces
        // angles of up to 450.
        if (toAngle >= 360) {
            toAngle = toAngle - 360;
        } else if (toAngle < 0) {
            toAngle = toAngle + 360;
        }
        // Shifts the start angle by a full turn so the animation takes the short way. Going from
        // 330 to 30 gives a difference of 300, so the start becomes -30 and the dial turns 60
        // degrees forward instead of 300 back.
        if (centerShaderRotation - toAngle > 180) {
            centerShaderRotation = centerShaderRotation - 360;
        } else if (centerShaderRotation - toAngle < -180) {
            centerShaderRotation = centerShaderRotation + 360;
        }
        // Each view rotates about its own center. Fill-after holds the end angle once the
        // animation finishes, since a view animation does not change the view's real rotation.
        RotateAnimation pivotRA = new RotateAnimation(centerShaderRotation, toAngle, centerShader.getWidth() / 2,
                centerShader.getHeight() / 2);
        pivotRA.setDuration(duration);
        pivotRA.setFillAfter(true);
        pivotRA.setFillEnabled(true);
        RotateAnimation pivotRA2 = new RotateAnimation(centerShaderRotation, toAngle, controlKnob.getWidth() / 2,
                controlKnob.getHeight() / 2);
        pivotRA2.setDuration(duration);
        pivotRA2.setFillAfter(true);
        pivotRA2.setFillEnabled(true);
        centerShader.startAnimation(pivotRA);
        controlKnob.startAnimation(pivotRA2);
        // Stores the target rather than the shifted start, so the next call measures from the
        // finished angle.
        centerShaderRotation = toAngle;
    }

    private void addControlKnobOnTouch() {
        controlKnob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canModify) {
                    int x = 0;
                    int y = 0;
                    int[] locationInWindow = new int[2];
                    // Window location of the knob's top-left corner, used to find its center for
                    // the drag vector.
                    controlKnob.getLocationInWindow(locationInWindow);
                    x = locationInWindow[0];
                    y = locationInWindow[1];
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        idle = false;
                        // A tap without a drag snaps to the state the knob shows.
                        angle = centerShaderRotation;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        motX = event.getRawX() - (x + controlKnob.getWidth() / 2);
                        motY = event.getRawY() - (y + controlKnob.getHeight() / 2);
                        // atan2 takes x first here, so the result is measured from the downward
                        // axis, and subtracting it from 270 matches the layout's angles. A finger
                        // left of center gives -90 and angle 360, which rotate wraps to 0 (left);
                        // a finger above gives 180 and angle 90 (top). Results lie in [90, 450).
                        angle = 270 - Math.toDegrees(Math.atan2(motX, motY));
                        // A 1 ms animation makes the dial follow the finger almost directly.
                        rotate((float) angle, 1);
                        break;
                    case MotionEvent.ACTION_UP:
                        // snap to the first state within half a sector (plus slack) of the release angle
                        for (int i = 0; i < stateLocations.length; i++) {
                            if (angle > 360) {
                                angle = angle - 360;
                            }
                            double difference = Math.abs(stateLocations[i] - angle);
                            // With four states the tolerance is 47 degrees. A release at 300 is 30
                            // from 270 and picks index 3. A release at 350 is 350 from 0 but only
                            // 10 after the wrap test, so it picks index 0. Because tolerances
                            // overlap, the first match in index order wins.
                            if (difference <= ((360.0 / fanSettings.length) / 2.0 + 2.0)
                                    || Math.abs(difference - 360) <= ((360.0 / fanSettings.length) / 2.0 + 2.0)) {
                                // Out-of-range picks are clamped to the nearest allowed 1-based
                                // state, and if that still falls outside, the current state is
                                // kept. With min 2 and max 3, a release on index 0 moves to index
                                // 1.
                                if (hasMinMax) {
                                    if ((i + 1) < minValue) {
                                        i = ((int) minValue) - 1;
                                    } else if ((i + 1) > maxValue) {
                                        i = ((int) maxValue) - 1;
                                    }
                                    if (i + 1 < minValue || i + 1 > maxValue) {
                                        i = currentStateIndex;
                                    }
                                }
                                // The loop index may have been changed above, but the break right
                                // after ends the loop.
                                rotate(i);
                                onControlStateChanged();
                                break;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled drag writes nothing; the knob goes back to the point's state.
                        idle = true;
                        setDisplayValues(true);
                        break;
                    default:
                        break;
                    }
                } else {
                    // Without edit rights, only the release reports missing permission, so one
                    // gesture gives one message.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        noPermissions();
                    }

                }
                // Consuming every event, including ACTION_DOWN, keeps the move and up events
                // coming to this listener.
                return true;
            }
        });
    }
}
