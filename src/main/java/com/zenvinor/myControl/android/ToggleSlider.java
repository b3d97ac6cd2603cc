/*
 * A two-state on/off switch whose square slider sits at the left edge for on and at the right edge
 * for off, with the on or off label filling the rest of the width. Until the label has been laid
 * out, the slider size and travel are unknown, and state changes are only recorded. Once they are
 * known, each state change slides the slider to its end and fades the label back in. Touches
 * arrive through handleTouch: a press starts a 500 ms timer, moves drag the slider, and a release
 * taps or snaps it to a state.
 */
package com.zenvinor.myControl.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.myControl.R;
import com.zenvinor.myControl.myControlApp;

import java.util.Timer;
import java.util.TimerTask;

public class ToggleSlider extends LinearLayout {

    private enum State {
        STATE_ON,
        STATE_OFF
    }

    /**
     * Both delays are in milliseconds, as passed to Animation.setDuration and Timer.schedule.
     */
    private final int TEXT_FADE_DURATION = 500;
    private final int TOUCH_TIMEOUT_DELAY = 500;

    private String textOn;
    private String textOff;

    private LinearLayout toggleSliderContainer;
    private TextView toggleText;

    /**
     * Stays 0 until the label has a height; setToggleState and CalculateRequiredWidth treat 0 as
     * not yet set up.
     */
    private int sliderDiameter;
    private int textMarginSize;
    /**
     * Left margin of the slider in the off position, the full width minus the slider; 0 before
     * setup.
     */
    private int maxMargin;
    State toggleState;

    private float touchStart;
    /**
     * Signed drag distance, touch start X minus current X; positive means the finger moved left
     * toward on, and 0 on release means a tap.
     */
    private int deltaX;
    private int marginStart;
    /**
     * The slider container's own layout params, so writing its leftMargin moves the slider.
     */
    private RelativeLayout.LayoutParams lpSlide;

    private Animation animFadeIn;
    private Animation animFadeOut;
    boolean touchValid = false;

    private Timer touchTimer;

    private boolean isEnabled = false;
    private int pointerID =  0;
    /**
     * True while no press is pending; a down sets it false, and a processed release sets it back.
     */
    private boolean touchCompleted = true;


    public ToggleSlider(Context context) {
        super(context);
        init(context);
    }


    public ToggleSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ToggleSlider, 0, 0);

        textOn = a.getString(R.styleable.ToggleSlider_textOn);
        textOff = a.getString(R.styleable.ToggleSlider_textOff);
        a.recycle();

        init(context);
    }

    public State GetState() { return toggleState; }

    public boolean GetStateBool() { return toggleState == State.STATE_ON; }

    public void SetStateBool(boolean state) {
        if(state) setToggleState(State.STATE_ON);
        else setToggleState(State.STATE_OFF);
    }


    public void SetEnabled(boolean enabled) {
        isEnabled = enabled;
    }


    /**
     * Returns 0 before setup. For example, label widths 60 and 80, slider 40, text margin 8 and
     * paddings 4 and 4 give 80 + 40 + 8 + 8 = 136.
     */
    public int CalculateRequiredWidth() {
        // figure out our width so that text isn't cut off.
        int requiredWidth = 0;
        if(sliderDiameter > 0) {
            Rect bounds = new Rect();
            Paint textPaint = toggleText.getPaint();

            textPaint.getTextBounds(textOn, 0, textOn.length(), bounds);
            int onTextWidth = bounds.width();

            textPaint.getTextBounds(textOff, 0, textOff.length(), bounds);
            int offTextWidth = bounds.width();
            requiredWidth = Math.max(onTextWidth, offTextWidth) + sliderDiameter + textMarginSize +
                    toggleText.getPaddingLeft() + toggleText.getPaddingRight();
        }
        return requiredWidth;
    }

    public void SetWidth(int width) {
        // Requires this view to sit in a RelativeLayout; other params would fail this cast.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.getLayoutParams();
        lp.width = width;
        this.setLayoutParams(lp);
        this.invalidate();
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Before setup the layout listener computes maxMargin, so only later size changes
        // recompute travel and move the slider to its end.
        if(maxMargin != 0) {
            maxMargin = w - sliderDiameter;
            setToggleState(toggleState);
        }
    }


    private void init(Context context) {
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toggleLayout = li.inflate(R.layout.toggle_widget,null);
        this.addView(toggleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        toggleSliderContainer = findViewById(R.id.toggle_slider_container);
        toggleText = findViewById(R.id.toggle_text);
        //the text view needs to be laid out so we can find out how big it is
        toggleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int buttonSize = toggleText.getHeight();
                if (buttonSize != 0) {
                    sliderDiameter = buttonSize;

                    //and set the toggle slider to a square now that we can use
                    //this value.
                    RelativeLayout.LayoutParams lpToggle = (RelativeLayout.LayoutParams)toggleSliderContainer.getLayoutParams();
                    lpToggle.height = buttonSize;
                    lpToggle.width = buttonSize;
                    toggleSliderContainer.setLayoutParams(lpToggle);

                    maxMargin = getMeasuredWidth() - buttonSize;

                    ToggleSlider.this.invalidate();
                    toggleText.invalidate();

                    updateTextViewMargin(toggleState);
                    setToggleState(toggleState);
                    toggleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Without texts from the layout (the context-only constructor) both are empty.
        if (textOn == null) textOn = "";
        if (textOff == null) textOff = "";
        toggleText.setText(textOn);
        toggleState = State.STATE_ON;
        toggleText.invalidate();

        animFadeIn = AnimationUtils.loadAnimation(context, R.anim.fadein);
        animFadeIn.setDuration(TEXT_FADE_DURATION);
        // Fill-after keeps the label at its faded-in or faded-out look after the animation ends,
        // until the other fade replaces it.
        animFadeIn.setFillAfter(true);

        animFadeOut = AnimationUtils.loadAnimation(context, R.anim.fadeout);
        animFadeOut.setDuration(TEXT_FADE_DURATION);
        animFadeOut.setFillAfter(true);
    }


    /**
     * The state is always stored, so a later setup or resize can apply it.
     */
    private void setToggleState(final State state) {
        toggleState = state;

        if(sliderDiameter != 0) { //only do this if we are set up
            _setToggleState(state);
        }
    }


    /**
     * Slides from the current margin, which may be mid-drag, to the target end. For example,
     * maxMargin 160 and margin 50 going off gives 110 remaining, so halfway through the margin is
     * 50 + 55 = 105. The label fades in after the slide, or at once if the slider is already at
     * its end.
     */
    private void _setToggleState(final State state) {
        final RelativeLayout.LayoutParams lpToggle = (RelativeLayout.LayoutParams)toggleSliderContainer.getLayoutParams();
        final int animationStart = lpToggle.leftMargin;

        updateTextViewMargin(state);

        Animation sliderAnim = null;
        if (state == State.STATE_OFF) {
            final int widthRemaining = maxMargin - lpToggle.leftMargin;

            if(widthRemaining > 0) {
                sliderAnim = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        lpToggle.leftMargin = animationStart + (int)(widthRemaining * interpolatedTime);
                        toggleSliderContainer.setLayoutParams(lpToggle);
                    }
                };
            }

            toggleText.setText(textOff);

        } else {
            // For on the target margin is 0, so the whole current margin is the distance left to
            // travel.
            final int widthRemaining = lpToggle.leftMargin;

            if(widthRemaining > 0) {
                sliderAnim = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        lpToggle.leftMargin = widthRemaining - (int) (widthRemaining * interpolatedTime);
                        toggleSliderContainer.setLayoutParams(lpToggle);
                    }
                };
            }

            toggleText.setText(textOn);
        }

        if(sliderAnim != null) {
            sliderAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toggleText.startAnimation(animFadeIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            toggleSliderContainer.startAnimation(sliderAnim);
        } else {
            toggleText.startAnimation(animFadeIn);
        }
    }


    private void updateTextViewMargin(State state) {
        //move over the text box so the text isnt overlapping the slider.
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) toggleText.getLayoutParams();

        // Caches the label's layout margin on first use; that gap goes on the side away from the
        // slider.
        if(textMarginSize == 0) textMarginSize = textParams.leftMargin;

        // Off puts the slider on the right, so the label's right margin clears it; on reverses
        // this.
        if (state == State.STATE_OFF) {
            textParams.leftMargin = textMarginSize;
            textParams.rightMargin = sliderDiameter;
        } else {
            textParams.leftMargin = sliderDiameter;
            textParams.rightMargin = textMarginSize;
        }
        toggleText.setLayoutParams(textParams);
    }


    /**
     * The event coordinates and viewRect must be in the same space, since a press outside the
     * rectangle is declined so another switch can take it. Returns true when the event was used.
     */
    public boolean handleTouch(View parent, MotionEvent event, Rect viewRect) {

        int action = event.getAction();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();

                if(!viewRect.contains((int)event.getX(), (int)event.getY())) {
                    return false; //users finger wasn't down on this
                                  //one particular toggle button, allow
                                  //another of the same class to handle
                                  //the event.
                }

                startTouchTimeout();

                // Stops the grandparent from intercepting later moves, so a scrolling container
                // does not take over the drag.
                parent
                        .getParent()
                        .requestDisallowInterceptTouchEvent(
                                true);

                touchStart = event.getX();
                lp = (RelativeLayout.LayoutParams) toggleSliderContainer.getLayoutParams();
                marginStart = lp.leftMargin;
                this.lpSlide = lp;
                touchValid = true;

                return true;

            case MotionEvent.ACTION_UP:
                // Declines a release with no pending press, or when disabled; a pending press on a
                // disabled switch shows the permission message instead of toggling.
                if(touchCompleted || !touchValid || !isEnabled) {
                    if(!touchCompleted && touchValid)
                        myControlApp.instance.getActiveActivity().ShowMessage(myControlApp.instance.getActiveActivity().getResources().getString(R.string.err_no_permissions_auto_manual));
                    return false;
                }

                stopTouchTimeout();

                State newState;

                if(deltaX == 0) {
                    //toggle it.
                    newState = (toggleState == State.STATE_ON) ? State.STATE_OFF : State.STATE_ON;
                }
                else if(lpSlide.leftMargin == 0) newState = State.STATE_ON;
                else if(lpSlide.leftMargin == maxMargin) newState = State.STATE_OFF;
                else {
                    //figure out if it was moved more than half
                    int halfwayMark = (this.getWidth() / 2) - (sliderDiameter / 2);
                    if(lpSlide.leftMargin >= halfwayMark) { //past halfway means off
                        newState = State.STATE_OFF;
                    } else {
                        newState = State.STATE_ON;
                    }
                }

                setToggleState(newState);

                // Clears the drag so the next press starts as a tap until it moves.
                deltaX = 0;
                touchStart = 0;
                pointerID = 0;
                return true;

            case MotionEvent.ACTION_MOVE:
                if(!touchValid || !isEnabled) {
                    return false;
                }

                // Positive when the finger moved left, which drags the slider toward on.
                int displacement = (int) (touchStart - event.getX());


                if (displacement != deltaX) {

                    // The first move of a press fades the label out; the release or timeout fades
                    // it back in.
                    if (deltaX == 0) {
                        toggleText.startAnimation(animFadeOut);
                    }
                    deltaX = displacement;

                    if (displacement > 0) {
                        // Clamped to the 0 to maxMargin track, and the label flips to on once the
                        // slider passes the middle of the track.
                        lpSlide.leftMargin = Math.max(0, marginStart - displacement);

                        if (lpSlide.leftMargin < maxMargin / 2) {
                            toggleText.setText(textOn);
                        }
                    } else {
                        lpSlide.leftMargin = Math.min(maxMargin, marginStart + Math.abs(displacement));

                        if (lpSlide.leftMargin > maxMargin / 2) {
                            toggleText.setText(textOff);
                        }
                    }

                    toggleSliderContainer.setLayoutParams(lpSlide);
                    invalidate();
                }

                return true;
        }

        return false;
    }

    /**
     * Timer runs its task on a background thread, so the Handler, made on the calling thread,
     * posts the reset back there to touch the views. A timer left by an earlier press is cancelled
     * first.
     */
    private void startTouchTimeout () {
        //if we time out, set the state again. This resets the
        //slider if there is no response.
        touchCompleted = false;
        // A press that never got its UP leaves its timer; only the newest one is kept.
        if (touchTimer != null) touchTimer.cancel();
        touchTimer = new Timer();
        final Handler handler = new Handler();
        TimerTask ttask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() { touchTimedOut(); }
                });
            }};
        touchTimer.schedule(ttask, TOUCH_TIMEOUT_DELAY);
    }

    /**
     * Moves the slider back to the end for the stored state, undoing a drag that got no release
     * within the delay.
     */
    private void touchTimedOut() {
        //on timeout, reset the slider to the current known state
        setToggleState(toggleState);
    }

    private void stopTouchTimeout() {
        touchCompleted = true;
        // Only reached after startTouchTimeout, since a release is processed only while
        // touchCompleted is false, so the timer exists here.
        touchTimer.cancel();
        touchTimer = null;
    }

    /**
     * Cancels the pending timer and starts a new full delay.
     */
    private void restartTimeout() {
        stopTouchTimeout();
        startTouchTimeout();
    }

}
