/*
 * A TextView that applies the app's Myriad Pro typeface. It chooses the semibold face when the
 * boldFont XML attribute is true and the regular face otherwise. The font is skipped in the layout
 * editor's edit mode, and the code-only constructor always gets the regular face.
 */
package com.zenvinor.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvinor.myControl.R;

public class TextViewEx extends TextView {

    private boolean bBold;

    public TextViewEx(Context context) {
        super(context);
        init();
    }

    public TextViewEx(Context context, AttributeSet atts) {
        super(context, atts);
        TypedArray a = context.getTheme().obtainStyledAttributes(atts, R.styleable.TextViewEx, 0, 0);
        bBold = a.getBoolean(R.styleable.TextViewEx_boldFont, false);
        a.recycle();
        init();
    }

    private void init() {
        AppFonts.Fonts font = (bBold) ? AppFonts.Fonts.MYRIADPRO_SEMIBOLD : AppFonts.Fonts.MYRIADPRO_REGULAR;
        if(!this.isInEditMode()) {
            setTypeface(AppFonts.GetTypeFace(font));
        }
    }
}
