/*
 * Builds and shows an alert dialog in one call. The dialog gets an optional custom title, either a
 * message or a custom view, up to two buttons and a cancel-on-outside-touch setting. After it is
 * shown, the title divider is tinted with the theme's accent color. Any failure while showing or
 * tinting is logged rather than thrown.
 */
package com.zenvinor.myControl.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.R;

public class DialogHelper
{
    public static void CreateDialog(Context context, String title, String message, String negString,
                                    DialogInterface.OnClickListener negListener, String yesString,
                                    DialogInterface.OnClickListener yesListener,
                                    boolean canCancelOutsideDialog)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves the builder with no title view at all.
        if (title != null && !title.isEmpty())
        {
            SetTitleView(context, builder, title);
        }
        builder.setMessage(message);

        SetDialogButtons(builder, negString, negListener, yesString, yesListener);

        ShowDialog(context, builder, canCancelOutsideDialog);
    }

    public static void CreateDialog(Context context, String title, View customView, String negString,
                                    DialogInterface.OnClickListener negListener, String yesString,
                                    DialogInterface.OnClickListener yesListener,
                                    boolean canCancelOutsideDialog)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && !title.isEmpty())
        {
            SetTitleView(context, builder, title);
        }

        builder.setView(customView);

        SetDialogButtons(builder, negString, negListener, yesString, yesListener);

        ShowDialog(context, builder, canCancelOutsideDialog);
    }

    static void SetTitleDividerStyle(Context context, Dialog dialog)
    {
        // The divider is a framework view found by name, so its id is looked up at run time.
        int dividerId = context.getResources().getIdentifier(
                "titleDivider", "id", "android");
        View divider = dialog.getWindow().getDecorView().findViewById(dividerId);

        TypedValue value = new TypedValue();
        // R here is the Material library's resource class, so colorAccent is resolved against the
        // dialog's own theme.
        dialog.getContext().getTheme().resolveAttribute(R.attr.colorAccent, value, true);

        divider.setBackgroundColor(value.data);
    }

    static void SetTitleView(Context context, AlertDialog.Builder builder, String title)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, the title is skipped without notice.
        if (inflater != null)
        {
            View customTitle = inflater.inflate(com.zenvinor.myControl.R.layout.alert_dialog_title, null);
            ((TextView)customTitle.findViewById(com.zenvinor.myControl.R.id.title_view)).setText(title);

            builder.setCustomTitle(customTitle);
        }
    }

    static void SetDialogButtons(AlertDialog.Builder builder, String negString,
                                   DialogInterface.OnClickListener negListener,
                                 String yesString, DialogInterface.OnClickListener yesListener)
    {
        // A null label leaves that button out, while a non-null label with a null listener still
        // adds the button.
        if (negString != null)
        {
            builder.setNegativeButton(negString, negListener);
        }

        if (yesString != null)
        {
            builder.setPositiveButton(yesString, yesListener);
        }
    }

    static void ShowDialog(Context context, AlertDialog.Builder builder, Boolean canCancelOutsideDialog)
    {
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(canCancelOutsideDialog);

        try
        {
            alertDialog.show();
            // Styling follows show() because the window's views are in place only once the dialog
            // is shown. It sits inside the same try, so a missing divider is logged while the
            // dialog stays on screen.
            SetTitleDividerStyle(context, alertDialog);
        }
        catch (Exception e)
        {
            Logger.Error("Failed to show alert dialog. " + e);
        }
    }
}
