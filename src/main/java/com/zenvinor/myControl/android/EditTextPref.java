/*
 * Preference whose edit dialog builder is first passed through AlertBuilder, together with the
 * dialog title, before the default preparation runs.
 */
package com.zenvinor.myControl.android;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.zenvinor.common.ui.AlertBuilder;

public class EditTextPref extends EditTextPreference
{
	public EditTextPref(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
        // A dialog title must be set, since getDialogTitle() is dereferenced directly.
        super.onPrepareDialogBuilder(AlertBuilder.alertBuilder(getContext(), builder, getDialogTitle().toString()));
    }
}
