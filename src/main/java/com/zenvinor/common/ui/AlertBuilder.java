/*
 * Adjusts a caller-supplied AlertDialog.Builder and returns that same builder so calls can be
 * chained. Both overloads make the dialog non-cancelable, and the one taking a title also installs
 * a styled TextView as a custom title.
 */
package com.zenvinor.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.zenvinor.myControl.R;

public class AlertBuilder {

    public static AlertDialog.Builder alertBuilder(Context context, AlertDialog.Builder builder, String title)
    {
        TextView t = new TextView(context);
        t.setText(title);
        t.setTextAppearance(context, R.style.dialog_title_text);
        // setPadding takes raw pixels, so the title's left inset does not scale with screen
        // density.
        t.setPadding(10, 0, 0, 0);
        builder.setCustomTitle(t);
        builder.setCancelable(false);
        return builder;
    }

    public static AlertDialog.Builder alertBuilder(Context context, AlertDialog.Builder builder)
    {
        builder.setCancelable(false);
        return builder;
    }

}
