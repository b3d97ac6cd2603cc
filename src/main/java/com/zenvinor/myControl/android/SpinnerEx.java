/*
 * A Spinner that reserves room on the right of its text view and can report the width needed for
 * its widest entry. onSizeChanged sets the text view's right padding to two-thirds of the spinner
 * height. CalculateMaxWidth then measures every adapter entry with that text view's paint and adds
 * the horizontal padding, so it depends on a size change having happened first.
 */
package com.zenvinor.myControl.android;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvinor.myControl.R;

public class SpinnerEx extends Spinner {

    private int rightPadding;
    private  TextView spinnerText;

    public SpinnerEx(Context context) {
        super(context);
    }

    public SpinnerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        if (getTextCtrl() != null) {
            // Integer arithmetic: a height of 60 px gives a right padding of 40 px.
            rightPadding = (h * 2 / 3);
            spinnerText.setPadding(spinnerText.getPaddingLeft(), spinnerText.getPaddingTop(), rightPadding, spinnerText.getPaddingBottom());
        }
    }

    private TextView getTextCtrl() {
        // The lookup is cached once it succeeds; it stays null until a child with that id exists.
        if (spinnerText == null)
            spinnerText = findViewById(R.id.spinner_text);
        return spinnerText;
    }

    public int CalculateMaxWidth()
    {
        int maxWidth = 0;

        // Zero means onSizeChanged never found the text view, so the method returns 0.
        if (rightPadding != 0)
        {
            Paint paint = getTextCtrl().getPaint();
            Rect bounds = new Rect();

            // Requires the adapter to be an ArrayAdapter of strings.
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) getAdapter();
            int count = adapter.getCount();

            for (int i = 0; i < count; ++i) {

                String entryName = adapter.getItem(i);
                paint.getTextBounds(entryName, 0, entryName.length(), bounds);
                // If the widest entry is 120 px, with left padding 10 and right padding 40, the
                // result is 170.
                maxWidth = Math.max( maxWidth, bounds.width());
            }

            // adding padding
            maxWidth += spinnerText.getPaddingLeft() + spinnerText.getPaddingRight();
        }

        return maxWidth;
    }
}
