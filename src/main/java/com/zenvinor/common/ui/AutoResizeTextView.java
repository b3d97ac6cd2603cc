/*
 * A TextView that shrinks its font until the current text fits the available width, starting from
 * the size it was created with and stopping at 60% of that size. Text changes, width changes and
 * every measure pass all call refitText. Each refit restarts from maxTextSize, so the text grows
 * back when it gets shorter. It also applies the regular app font, which AppFonts must already
 * have loaded for a typeface to be found.
 */
package com.zenvinor.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

    private final float MIN_SIZE_RATIO = 0.6f;

    private float maxTextSize;
    private float minTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }
    public AutoResizeTextView(Context context, AttributeSet atts) {
        super(context, atts);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        // The floor is fixed at construction, so a 20px starting size gives a 12px minimum.
        minTextSize = maxTextSize * MIN_SIZE_RATIO;
        setTypeface(AppFonts.GetTypeFace(AppFonts.Fonts.MYRIADPRO_REGULAR));
    }

    // Shrinks the text one pixel at a time until it fits, but never below minTextSize
    private void refitText(String text, int textWidth) {
        // Before layout the width is 0, so calls from onTextChanged at that point leave the size
        // unchanged.
        if(textWidth <= 0) return;
        // Only the width inside the padding counts as space for the text.
        int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
        float size = maxTextSize;

        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        while(size > minTextSize && getPaint().measureText(text) > targetWidth) {
            size -= 1f;
            // When the next 1px step would reach or pass the floor, the size clamps to minTextSize
            // and the loop stops. For example, with max 21 and min 12.6, a text that never fits
            // steps 21, 20, ..., 13 and then ends at 12.6.
            if(size <= minTextSize) {
                size = minTextSize;
                break;
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        // The final size is applied here as well because the clamping break skips the in-loop
        // setTextSize.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        refitText(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int fixedWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        refitText(this.getText().toString(), fixedWidthSize);
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * The new limit only takes effect on the next refit, since nothing re-measures here.
     */
    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
    }
}
