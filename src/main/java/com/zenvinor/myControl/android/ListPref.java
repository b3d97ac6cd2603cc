/*
 * A ListPreference whose dialog is built through AlertBuilder and shows its entries as a
 * single-choice list with a custom row layout. Tapping a row saves the choice and closes the
 * dialog. DialogHelper styles the title and divider.
 */
package com.zenvinor.myControl.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.zenvinor.common.ui.AlertBuilder;
import com.zenvinor.myControl.R;

public class ListPref extends ListPreference {
	public ListPref(Context ctxt, AttributeSet attrs) {
		super(ctxt, attrs);
	}


	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		// The builder from AlertBuilder is used for all later setup instead of the framework's
		// builder.
		AlertDialog.Builder alertBuilder = AlertBuilder.alertBuilder(
				getContext(), builder);
		alertBuilder.setCancelable(true);
		
		// super runs first so the adapter set below replaces the list that ListPreference
		// installs.
		super.onPrepareDialogBuilder(alertBuilder);

		ArrayAdapter adapter = new ArrayAdapter(getContext(),
				R.layout.checked_text_view, getEntries());
		// findIndexOfValue returns -1 when the current value is not among the entry values, so no
		// row is checked.
		alertBuilder.setSingleChoiceItems(adapter,
				findIndexOfValue(getValue()),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = getEntryValues()[whichButton]
								.toString();
						// A change listener can reject the value, but the dialog closes either
						// way.
						if (callChangeListener(value)) {
							setValue(value);
						}
						dialog.dismiss();
					}
				});
		DialogHelper.SetTitleView(getContext(), alertBuilder, getTitle().toString());
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		// The divider is styled after super.showDialog because the dialog exists only from then
		// on.
		DialogHelper.SetTitleDividerStyle(getContext(), getDialog());
	}
}
