/*
 * Inflates the second stat view layout and sizes every value, decimal and unit text from the width
 * of the layout holding the display and setpoint views. Formatting, status display and animations
 * come from SetpointControlsV02.
 */
package com.zenvinor.myControl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class StatViewControlsV02 extends SetpointControlsV02
{
    protected static final float TEXT_SIZE = 0.45f;
    RelativeLayout displaySpLayouts;

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.stat_view_v02, container, false);
    }

    @Override
    protected void createView(View v)
    {
        displaySpLayouts = v.findViewById(R.id.display_sp_layouts);

        super.createView(v);
    }

    @Override
    protected void resizeText()
    {
        // Null when the layout lacks this view. For example, a width of 200 px gives 90 px value
        // text, 45 px decimals and 31.5 px units.
        if (displaySpLayouts != null)
        {
            int size = (int) (displaySpLayouts.getWidth() * TEXT_SIZE);
            setTextSize(size);
        }
    }
}
