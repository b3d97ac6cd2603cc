/*
 * Shows a measured value and a setpoint as text with their units, sizes that text from the width
 * of the layout holding them, and shows fan and system status icons. inflateView finds the status
 * images and applies whatever statuses are already stored. The public status setters store a
 * lower-cased display value and apply it only once a view exists, so a status set before inflation
 * is applied when the view is inflated. The show methods make one value pair visible and hide the
 * other before fading in, the hide methods only start fade-outs, and cancelAnimations clears all
 * four text views.
 */
package com.zenvinor.myControl;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinor.common.rcp.group.GroupElement;

import java.text.DecimalFormat;

public class StatViewControlsV01 extends SetpointControls
{
    // Text sizes relative to the width of the display layout
    private static final float TEXT_SIZE_SCALE = 0.4f;
    /**
     * A fraction of the value text size, not of the width.
     */
    private static final float UNIT_TEXT_SIZE = 0.3f;

    /**
     * Null when no element was given, which hides the fan icon.
     */
    String fanStatus;
    /**
     * Only "cool" and "heat" change the icon; any other value leaves the image as it was.
     */
    String systemStatus;
    ImageView statusFanImage;
    ImageView statusSystemImage;

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container)
    {
        View rootView = inflater.inflate(R.layout.stat_view_v01, container, false);

        statusFanImage = rootView.findViewById(R.id.status_fan);
        statusSystemImage = rootView.findViewById(R.id.status_system);
        // Fields may already hold statuses stored while there was no view.
        setFanStatuses();
        setSystemStatuses();

        return rootView;
    }

    @Override
    protected void onLayout()
    {
        super.onLayout();
        resizeText();
    }

    @Override
    protected void resizeText()
    {
        // Without a view, nothing is resized.
        if (getView() != null)
        {
            // For example, a width of 300 px gives value text of 120 px and unit text of 36 px.
            float width = getView().findViewById(R.id.display_sp_layouts).getWidth();

            // Set the display text sizes
            int size = (int) (width * TEXT_SIZE_SCALE);
            txtDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            txtDisplayUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * UNIT_TEXT_SIZE);

            // Set the setpoint text sizes
            txtSetpoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            txtSpUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * UNIT_TEXT_SIZE);
        }
    }

    @Override
    protected void setSetpointTextView(float value)
    {
        // The whole value and one rounded decimal go into a single view, so 21.46 shows "21.5", or
        // "21" without decimals; the unit text is not touched here.
        String pattern = hasDecimalsSetpoint ? "0.0" : "0";
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        txtSetpoint.setText(decimalFormat.format(value));
    }

    @Override
    protected void setDisplayTextView(float value)
    {
        String pattern = hasDecimalsDisplay ? "0.0" : "0";
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        txtDisplay.setText(decimalFormat.format(value));
    }

    @Override
    protected void setDisplayTextViewEmpty()
    {
        // A placeholder when there is no value; the unit is cleared so it does not stand alone.
        txtDisplay.setText("--");
        txtDisplayUnit.setText("");
    }

    public void setFanStatuses(GroupElement element)
    {
        // Reset first so a null element clears the earlier status.
        this.fanStatus = null;
        if (element != null)
        {
            // Lower-cased so that "On" or "ON" still matches "on".
            this.fanStatus = element.GetDisplayValue().toLowerCase();
        }

        if (getView() != null)
        {
            setFanStatuses();
        }
    }

    // Set up the fan symbol to show in the title bar indicating the fan is running.
    // If the element is not found or the fan is not running, hide the fan
    private void setFanStatuses()
    {
        if ("on".equals(fanStatus))
        {
            statusFanImage.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the icon's space, so the layout does not shift.
            statusFanImage.setVisibility(View.INVISIBLE);
        }
    }

    public void setSystemStatuses(GroupElement element)
    {
        this.systemStatus = null;
        if (element != null)
        {
            systemStatus = element.GetDisplayValue().toLowerCase();
        }

        if (getView() != null)
        {
            setSystemStatuses();
        }
    }

    private void setSystemStatuses()
    {
        // Checked first because a switch on a null String throws a NullPointerException.
        if (systemStatus != null)
        {
            switch (systemStatus)
            {
                case "cool":
                {
                    statusSystemImage.setImageResource(R.drawable.ic_ac);
                    break;
                }
                case "heat":
                {
                    statusSystemImage.setImageResource(R.drawable.ic_heat);
                    break;
                }
            }
        }
    }

    @Override
    protected void hideDisplayValue()
    {
        // Only starts the fade; visibility is not changed here.
        txtDisplay.startAnimation(animTmpFadeOut);
        txtDisplayUnit.startAnimation(animTmpFadeOut);
    }

    @Override
    protected void hideSetpointValue()
    {
        txtSetpoint.startAnimation(animSptFadeOut);
        txtSpUnit.startAnimation(animSptFadeOut);
    }

    @Override
    protected void showDisplayValue()
    {
        // The setpoint pair is hidden first, so only one pair holds the space while the display
        // fades in.
        txtSetpoint.setVisibility(View.GONE);
        txtSpUnit.setVisibility(View.GONE);
        txtDisplay.setVisibility(View.VISIBLE);
        txtDisplayUnit.setVisibility(View.VISIBLE);
        txtDisplay.startAnimation(animTmpFadeIn);
        txtDisplayUnit.startAnimation(animTmpFadeIn);
    }

    @Override
    protected void showSetpointValue()
    {
        txtDisplay.setVisibility(View.GONE);
        txtDisplayUnit.setVisibility(View.GONE);
        txtSetpoint.setVisibility(View.VISIBLE);
        txtSpUnit.setVisibility(View.VISIBLE);
        txtSetpoint.startAnimation(animSptFadeIn);
        txtSpUnit.startAnimation(animSptFadeIn);
    }

    @Override
    protected void cancelAnimations()
    {
        txtDisplay.clearAnimation();
        txtDisplayUnit.clearAnimation();
        txtSetpoint.clearAnimation();
        txtSpUnit.clearAnimation();
    }
}
