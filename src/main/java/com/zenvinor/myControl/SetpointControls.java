/*
 * A base fragment for a value display paired with up and down setpoint buttons. A first press
 * leaves the idle state and swaps the display value for the setpoint. Later presses step the
 * setpoint along an increment grid, clamped to the inherited min and max. The end listeners of the
 * fade animations and a one-second timer then cycle the setpoint view. After SETPOINT_NUM_CYCLE
 * setpoint fade-outs with no press, the display value returns and the new setpoint is reported to
 * the hosting activity through SetpointInterface. Subclasses supply the text sizing and the show
 * and hide steps.
 */
package com.zenvinor.myControl;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvinor.common.base.LocaleUtil;
import com.zenvinor.common.rcp.group.GroupElement;
import com.zenvinor.myControl.android.UnitTranslator;

import java.util.Timer;
import java.util.TimerTask;

abstract class SetpointControls extends ControlsFragment {

	/**
	 * Fragment argument holding a States number; it decides which state a press moves the control
	 * into.
	 */
	public static final String CONTROL_STATE_KEY = "control_state_key";
	
	protected static final float DEFAULT_INCREMENT = .5f;
	protected static final float DEFAULT_INCREMENT_NO_DECIMALS = 1f;

	protected static final String EMPTY_FIELD = "--";


	/**
	 * For example, a 1080 px wide screen caps both value views at 810 px.
	 */
	private static final float DISPLAY_WIDTH = .75f;

	/**
	 * Values are scaled by 1000 into integers before stepping. Remainders within 4 thousandths of
	 * a grid line are treated as float error and snapped to that line.
	 */
	private static final int FLOATING_PERCISION = 1000;
	private static final int ROUNDING_TOLERANCE = 4;

	/**
	 * The setpoint stays shown for 1000 ms between 250 ms fades. After 5 setpoint fade-outs the
	 * display value comes back.
	 */
	protected static final int SETPOINT_DISPLAY_INTERVAL = 1000;
	protected static final int SETPOINT_FADE_INTERVAL = 250;
	protected static final int SETPOINT_NUM_CYCLE = 5;
	protected TextView txtDisplay, txtSetpoint, txtDisplayUnit, txtSpUnit;
	protected ImageButton setpointUp;
	protected ImageButton setpointDown;
	protected String displayString, setpointString, displayUnit, setpointUnit;

	protected Timer timer;
	/**
	 * Number of setpoint fade-outs completed since the last press.
	 */
	protected int cycles;
	protected Handler timerHandler;

	protected Animation animSptFadeIn;
	protected Animation animSptFadeOut;
	protected Animation animTmpFadeIn;
	protected Animation animTmpFadeOut;

	/**
	 * IDLE unless a press cycle is running. While one is running it holds controlState.
	 */
	protected States currentState = States.IDLE;
	protected States controlState = States.TEMPERATURE;
	
	protected GroupElement geDisplay;

	protected boolean hasDecimalsDisplay = true, hasDecimalsSetpoint = true;
	protected float increment = DEFAULT_INCREMENT;

	/**
	 * Each state carries a number for fragment arguments. FromValue maps a number back through the
	 * SparseArray and returns null for a number it does not know.
	 */
	enum States {
		IDLE(0), TEMPERATURE(1), HEAT(2), COOL(3), HUMIDITY(4), CO2(5);

		private static final SparseArray<States> map = new SparseArray<States>();
		static {
			for (States s : States.values())
				map.put(s.getValue(), s);
		}

		static States FromValue(int i) {
			return map.get(i);
		}

		private final int value;

		private States(int val) {
			value = val;
		}

		public int getValue() {
			return value;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zenvinor.myControl.ControlsFragment#createView(android.view.View)
	 */
	@Override
	protected void createView(View view) {
		txtDisplay = view.findViewById(R.id.display_tv);
		txtSetpoint = view.findViewById(R.id.setpoint_tv);
		txtDisplayUnit = view.findViewById(R.id.display_unit_tv);
		txtSpUnit = view.findViewById(R.id.setpoint_unit_tv);
		setpointUp = view.findViewById(R.id.setpoint_up_bttn);
		setpointDown = (ImageButton) view
				.findViewById(R.id.setpoint_down_bttn);
		if(getActivity() != null) {
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			txtDisplay.setMaxWidth((int) (size.x * DISPLAY_WIDTH));
			txtSetpoint.setMaxWidth((int) (size.x * DISPLAY_WIDTH));
		}
		
		setupButtons();
		initAnimations();

		// The state a press switches into is chosen by the fragment arguments; without arguments
		// it stays TEMPERATURE.
		if (getArguments() != null)
			controlState = States.FromValue(getArguments().getInt(
					CONTROL_STATE_KEY));

		// A fresh timer is needed here and again in cancel, because a cancelled java.util.Timer
		// rejects new tasks.
		timer = new Timer();
	}
	
	@Override
	protected void onLayout() {
		super.onLayout();
		resizeText();
	}

	protected void setupButtons() {
		setpointUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result is written back to setpointString, so the next press steps from the
				// new value.
				setpointString = onClickUp(canModify, setpointString, increment);
				resizeText();
			}
		});

		setpointDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setpointString = onClickDown(canModify, setpointString,
						increment);
				resizeText();
			}
		});

	}

	/**
	 * The setpoint is refreshed from the control element only while idle, so incoming data does
	 * not overwrite a value the user is stepping through. A null control clears the setpoint,
	 * which hides the buttons.
	 */
	public void initData(GroupElement display, GroupElement control) {
		geControl = control;
		geDisplay = display;
		// show display value if possible
		if (geDisplay != null) {
			displayString = geDisplay.GetDisplayValue();
			displayUnit = geDisplay.GetDisplayUnit();
		} else {
			displayString = null;
			displayUnit = "";
		}
		// also update setpoint if needed
		if (this.isInState(States.IDLE) && geControl != null) {
			setpointString = geControl.GetDisplayValue();
			setpointUnit = geControl.GetDisplayUnit();
		} else if (geControl == null) {
			setpointString = null;
		} // else no need to update the value since its currently transitioning
			// to a new one

		if (getView() != null)
			setDisplayValues();
	}
	
	/**
	 * While idle, setDecimals runs before setMinMax so that the increment is chosen before a
	 * control-specific increment can replace it, and both run before the setpoint text is drawn.
	 */
	@Override
	protected void setDisplayValues() {
		// show setpoint controls if view supports editing
		if (setpointString != null) {
			
			canModify = activity.canModify(geControl);
			
			// make sure is in idle before setting initial data
			if (this.isInState(States.IDLE)) {
				setDecimals();
				setMinMax();
				setSetpointTextView(LocaleUtil.parseFloat(setpointString));
				setUnit(txtSpUnit, setpointUnit);
			}
			showSetpointControls();
		} else
			hideSetpointControls();
		if (displayString != null) {
			setDisplayTextView(LocaleUtil.parseFloat(displayString));
			setUnit(txtDisplayUnit, displayUnit);
		} else {
			setDisplayTextViewEmpty();
		}
	}
	
	@Override
	void setMinMax() {
		super.setMinMax();
		if (activity.IsActiveGroupView() && geControl != null && geControl.GetIncrement() != 0)
			increment = (float)geControl.GetIncrement();
	}
	
	/**
	 * For example, a control with 0 decimals and no increment of its own steps by 1, and one with
	 * decimals steps by 0.5. A non-zero increment on the control wins only in an active group
	 * view.
	 */
	void setDecimals() {
		hasDecimalsSetpoint = geControl != null && geControl.GetDecimals() > 0;
		hasDecimalsDisplay = geDisplay != null && geDisplay.GetDecimals() > 0;
		
		
		if (activity.IsActiveGroupView() && geControl != null && geControl.GetIncrement() != 0)
			increment = (float)geControl.GetIncrement();
		else
			increment = hasDecimalsSetpoint ? DEFAULT_INCREMENT
					: DEFAULT_INCREMENT_NO_DECIMALS;
	}

	/**
	 * Does nothing while the fragment is detached, because the translation needs the activity's
	 * package name.
	 */
	protected void setUnit(TextView unitView, String unit){
		if(getActivity() != null)
			unitView.setText(UnitTranslator.TranslateAnalogUnit(getResources(), unit, getActivity().getPackageName()));
	}
	
	protected abstract void resizeText();
	
	protected abstract void setDisplayTextView(float value);

	protected abstract void setDisplayTextViewEmpty();

	protected abstract void setSetpointTextView(float value);

	protected abstract void showSetpointValue();

	protected abstract void hideSetpointValue();

	protected abstract void showDisplayValue();

	protected abstract void hideDisplayValue();
	
	protected abstract void cancelAnimations();

	public void showSetpointControls() {

		setpointUp.setVisibility(View.VISIBLE);
		setpointDown.setVisibility(View.VISIBLE);
	}

	public void hideSetpointControls() {
		setpointUp.setVisibility(View.INVISIBLE);
		setpointDown.setVisibility(View.INVISIBLE);
	}

	/**
	 * value holds the last result of onClick, which onClickUp and onClickDown turn back into text.
	 */
	float initValue;
	float value;

	public boolean isInState(States state) {
		return currentState == state;
	}

	/**
	 * Redraws the current value first. With permission, a press either starts the cycle when idle
	 * or steps the value up. Without permission, an idle press still shows the setpoint as a hint,
	 * and any other press calls noPermissions and keeps the string unchanged. The returned text
	 * comes from String.valueOf; for example, 70.5f gives "70.5".
	 */
	protected String onClickUp(boolean canMod, String tempString,
			float increment) {
		float temp = LocaleUtil.parseFloat(tempString);
		setSetpointTextView(temp);
		
		if (canMod) {
			this.onClick(increment, temp);
			temp = value;
			return String.valueOf(temp);
		} else if (currentState.equals(States.IDLE)) {
			// show hints only if nothing else is happening
			this.onClick(0, temp);
			temp = value;
			return String.valueOf(temp);
		} else {
			this.noPermissions();
			return tempString;
		}
	}

	/**
	 * Works like onClickUp, with the increment negated.
	 */
	protected String onClickDown(boolean canMod, String tempString,
			float increment) {
		float temp = LocaleUtil.parseFloat(tempString);
		setSetpointTextView(temp);
		
		if (canMod) {
			this.onClick(increment * -1, temp);
			temp = value;
			return String.valueOf(temp);
		} else if (currentState.equals(States.IDLE)) {
			// show hints only if nothing else is happening
			this.onClick(0, temp);
			temp = value;
			return String.valueOf(temp);
		} else {
			this.noPermissions();
			return tempString;
		}
	}

	/**
	 * A first press from idle only reveals the setpoint: it ignores inc and records the starting
	 * value. Later presses step the value and reset cycles to 0, which restarts the count of
	 * fade-outs before the display returns.
	 */
	private float onClick(float inc, float temp) {
		if (currentState.equals(States.IDLE)) {
			// start onClick state
			cycles = 0;
			currentState = controlState;
			initValue = temp;
			hideDisplayValue();
		} else {
			// reset onClick state if currently showing setpoint
			temp = adjustSetpoint(temp, inc);
			this.setSetpointTextView(temp);
			cycles = 0;
		}
		
		value = temp;
		return value;
	}
	
	/**
	 * For example, with a max of 85, stepping 85 up by 0.5 gives 85.5, which is clamped back to
	 * 85.
	 */
	protected float adjustSetpoint(float setpoint, float inc) {
		// increment value based on current state
		setpoint = incrementValue(setpoint, inc);
		// adjusting if passing min / max values
		if (hasMinMax) {
			if (setpoint < minValue)
				setpoint = minValue;
			else if (setpoint > maxValue)
				setpoint = maxValue;
		}
		return setpoint;
	}

	/**
	 * Moves to the next multiple of |inc| in the direction of inc's sign. inc must stay non-zero
	 * after scaling by 1000, because it is used as a divisor. For example, 70.35 up by 0.5 gives
	 * computed 70350 and remainder 350; ratio goes from 140 to 141, giving 70.5. Stepping down
	 * keeps ratio at 140 and gives 70.0.
	 */
	protected float incrementValue(float val, float inc) {
		// convert val to integer and move three decimal places, e.g. 70.35 to
		// 70350
		int computed = (int) (val * FLOATING_PERCISION);
		int increment = (int) Math.abs(inc * FLOATING_PERCISION);

		int remainder = computed % increment;
		// if divisible by increment exactly, accounts for users input that
		// matches the increment value
		if (remainder != 0) {
			// remainder not directly above or below value so apply rounding
			if (Math.abs(remainder) >= ROUNDING_TOLERANCE) {
				// check if remainder is close enough to the increment for
				// rounding up
				if (Math.abs(remainder) > increment - ROUNDING_TOLERANCE) {
					// For example, 70.4999 truncates to 70499. Its remainder of 499 exceeds 500 −
					// 4, so it is lifted to 70500 before stepping.
					if (computed >= 0) {
						// move to next increment
						computed += increment - Math.abs(remainder);
					} else {
						// In Java, -2499 % 500 is -499, so the gap of 1 is subtracted to reach
						// -2500.
						remainder = increment - Math.abs(remainder);
						// move to next increment
						computed -= remainder;
					}
				}
			} else {
				// remainder is below computed value, subtract remainder to get
				// to the previous increment
				computed -= remainder;
			}
		}

		// divide to get the number of increments e.g. 64 / 5 = 12;
		int ratio = computed / increment;
		// Integer division truncates toward zero, so for negative values ratio already sits one
		// step toward zero. For example, -2.3 gives -2300 / 500 = -4, which is the step up to
		// -2.0; stepping down takes one more, to -2.5. Moving up only needs ratio++ when the value
		// is already on a grid line.
		if (computed < 0) {
			if (!(inc > 0))
				ratio--;
			else {
				// value is a multiple of an increment so move to the next
				// increment
				if (computed % increment == 0)
					ratio++;
			}
		} else {
			// For non-negative values ratio is the step below. Stepping down stays there unless
			// the value is already on a grid line.
			if (!(inc > 0)) {
				// value is a multiple of an increment so move to the next
				// increment
				if (computed % increment == 0)
					ratio--;
			} else { // move to next increment
				ratio++;
			}
		}

		// convert back to matching value and rounding to remove extra decimals
		return (float) (ratio * increment) / FLOATING_PERCISION;
	}

	/**
	 * Each fade lasts 250 ms and keeps its end state. The end listeners chain the cycle: display
	 * fade-out leads to showSetpointValue, setpoint fade-in starts the timer, setpoint fade-out
	 * counts a cycle, and display fade-in reports the setpoint.
	 */
	private void initAnimations() {
		animTmpFadeOut = AnimationUtils.loadAnimation(
				getContext(), R.anim.fadeout);
		animTmpFadeOut.setDuration(SETPOINT_FADE_INTERVAL);
		animTmpFadeOut.setFillAfter(true);

		animTmpFadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				afterDisplayValueFadeOut();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		animSptFadeIn = AnimationUtils.loadAnimation(
				getContext(), R.anim.fadein);
		animSptFadeIn.setDuration(SETPOINT_FADE_INTERVAL);
		animSptFadeIn.setFillAfter(true);

		animSptFadeIn.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				afterSetpointFadeIn();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		animSptFadeOut = AnimationUtils.loadAnimation(
				getContext(), R.anim.fadeout);
		animSptFadeOut.setDuration(SETPOINT_FADE_INTERVAL);
		animSptFadeOut.setFillAfter(true);

		animSptFadeOut.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				afterSetpointFadeOut();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		animTmpFadeIn = AnimationUtils.loadAnimation(
				getContext(), R.anim.fadein);
		animTmpFadeIn.setDuration(SETPOINT_FADE_INTERVAL);
		animTmpFadeIn.setFillAfter(true);

		animTmpFadeIn.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				afterDisplayValueFadeIn();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * The TimerTask runs on the timer's background thread, so it only posts message 1.
	 * timerHandler then runs afterSetpointDuration on the thread that created the handler.
	 */
	private void startSetpointTimer() {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timerHandler.obtainMessage(1).sendToTarget();
			}
		}, SETPOINT_DISPLAY_INTERVAL);
	}

	private void afterDisplayValueFadeOut() {
		// display value has been hidden so show setpoint
		if (!this.isInState(States.IDLE))
			showSetpointValue();
	}

	private void afterSetpointFadeIn() {
		// The handler is created once, on the first fade-in, and binds to the looper of the
		// calling thread, which is the UI thread for animation callbacks.
		if (!this.isInState(States.IDLE)) {
			// setpoint now visible so keep a timer for idle
			if (timerHandler == null)
				timerHandler = new Handler(new Handler.Callback() {
					public boolean handleMessage(Message msg) {
						afterSetpointDuration();
						return true;
					}
				});
			startSetpointTimer();
		}
	}

	/**
	 * For example, with no further presses, fade-outs 1 to 4 show the setpoint again and the fifth
	 * brings back the display value.
	 */
	private void afterSetpointFadeOut() {
		if (currentState != States.IDLE) {
			cycles++;
			// keep showing setpoint on cycle to display new values
			if (cycles >= SETPOINT_NUM_CYCLE)
				showDisplayValue();
			else
				showSetpointValue();
		}
	}

	private void afterSetpointDuration() {
		if (currentState != States.IDLE)
			hideSetpointValue();
	}

	/**
	 * The state is checked so that nothing is reported after a cancel has already returned the
	 * control to idle.
	 */
	private void afterDisplayValueFadeIn() {
		if (currentState != States.IDLE) {
			onControlStateChanged();
		}
	}

	protected void onControlStateChanged() {
		((SetpointInterface) activity).onSetpointChanged(currentState,
				LocaleUtil.parseFloat(this.setpointString));
		currentState = States.IDLE;
	}

	/**
	 * Reports a pending setpoint straight away, then stops the timer and the animations. While
	 * idle it does nothing.
	 */
	protected void finish() {
		if (!this.isInState(States.IDLE)) {
			onControlStateChanged();
			cancel();
		}
	}

	/**
	 * Returns to idle without reporting anything, and sets cycles to its limit.
	 */
	public void cancel() {
		currentState = States.IDLE;
		timer.cancel();
		timer.purge();
		timer = new Timer();
		cycles = SETPOINT_NUM_CYCLE;

		cancelAnimations();
	}
}
