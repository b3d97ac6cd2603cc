package com.zenvinor.myControl;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Base for layouts that show the whole number and one decimal digit in separate text views, with
 * display and setpoint each held in their own layout.
 */
public abstract class SetpointControlsV02 extends SetpointControls {
    // Default text size for decimal value
    protected static final float DECIMAL_TEXT_SIZE = 0.5f;
    protected static final float UNIT_TEXT_SIZE = 0.35f;

    protected TextView txtDisplayDecimal;
    protected TextView txtSpDecimal;
    protected LinearLayout setpointLayout;
    protected LinearLayout displayLayout;

    protected static void setTextViewDisplayValue(TextView txtValue, TextView txtDecimal, float displayValue, boolean hasDecimal) {
        // The cast truncates toward zero, so 21.7 gives 21 and 0.7, and -3.4 gives -3 and 0.4. The
        // fraction is always kept positive. The one decimal shown is rounded first, with the whole
        // part, so 21.97 gives 22 and 0.0, not 21 and 0.0.
        if (hasDecimal) {
            displayValue = Math.round(displayValue * 10) / 10f;
        }
        long value = (long) displayValue;
        double decimal = Math.abs(displayValue - value);
        DecimalFormat format = new DecimalFormat("0");
        format.setRoundingMode(RoundingMode.DOWN);

        // Truncating a value between -1 and 0, such as -0.3, gives a long 0 and loses the sign, so
        // these values are formatted through DecimalFormat, which truncates to "-0".
        if (displayValue < 0 && value == 0) {
            txtValue.setText(format.format(displayValue), TextView.BufferType.SPANNABLE);
        } else {
            txtValue.setText(String.format(Locale.getDefault(), "%d", value), TextView.BufferType.SPANNABLE);
        }

        if (txtDecimal != null) {
            // "%.1f" of 0.7 is "0.7", and substring(1) drops the leading digit to leave ".7" (",7"
            // in comma locales).
            if (hasDecimal) {
                txtDecimal.setVisibility(View.VISIBLE);
                //noinspection HardCodedStringLiteral
                txtDecimal.setText(String.format(Locale.getDefault(), "%.1f", decimal).substring(1), TextView.BufferType.SPANNABLE);
            } else {
                txtDecimal.setVisibility(View.GONE);
                txtDecimal.setText("");
            }
        }
    }

    @Override
    protected void createView(View v) {
        // The controls from both layouts have the same IDs so they are both retrieved
        // The incorrect one will be null and appropriate methods will handle the diffs
        txtDisplayDecimal = v.findViewById(R.id.display_decimal_tv);
        txtSpDecimal = v.findViewById(R.id.setpoint_decimal_tv);
        setpointLayout = v.findViewById(R.id.setpoint_layout);
        displayLayout = v.findViewById(R.id.display_layout);

        super.createView(v);
    }

    @Override
    protected void setSetpointTextView(float setPoint) {
        setTextViewDisplayValue(txtSetpoint, txtSpDecimal, setPoint, hasDecimalsSetpoint);
        setUnit(txtSpUnit, setpointUnit);
    }

    @Override
    protected void setDisplayTextView(float displayValue) {
        setTextViewDisplayValue(txtDisplay, txtDisplayDecimal, displayValue, hasDecimalsDisplay);
    }

    @Override
    protected void setDisplayTextViewEmpty() {
        txtDisplay.setText("--");
        txtDisplayUnit.setText("");
        if (txtDisplayDecimal != null) {
            txtDisplayDecimal.setText("");
            txtDisplayDecimal.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes are in pixels. Units are 35% and decimals 50% of the main size, so 100px gives 35px
     * units and 50px decimals.
     */
    protected void setTextSize(int textSize) {

        txtDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        txtDisplayUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UNIT_TEXT_SIZE * textSize);
        txtSetpoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        txtSpUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UNIT_TEXT_SIZE * textSize);
        if (txtSpDecimal != null) {
            txtSpDecimal.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * DECIMAL_TEXT_SIZE);
        }
        if (txtDisplayDecimal != null) {
            txtDisplayDecimal.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * DECIMAL_TEXT_SIZE);
        }
    }

    @Override
    protected void hideDisplayValue() {
        // The setpoint layout is hidden at once. Only the display layout fades out.
        setpointLayout.setVisibility(View.GONE);
        displayLayout.startAnimation(animTmpFadeOut);
    }

    @Override
    protected void hideSetpointValue() {
        setpointLayout.startAnimation(animSptFadeOut);
    }

    @Override
    protected void showDisplayValue() {
        displayLayout.setVisibility(View.VISIBLE);
        setpointLayout.setVisibility(View.GONE);
        displayLayout.startAnimation(animTmpFadeIn);
    }

    @Override
    protected void showSetpointValue() {
        // The other layout is hidden before the fade-in starts, so only one layout is ever
        // visible.
        setpointLayout.setVisibility(View.VISIBLE);
        displayLayout.setVisibility(View.GONE);
        setpointLayout.startAnimation(animSptFadeIn);
    }

    @Override
    protected void cancelAnimations() {
        // Both layouts are cleared because either one may be mid-animation.
        displayLayout.clearAnimation();
        setpointLayout.clearAnimation();
    }
}
