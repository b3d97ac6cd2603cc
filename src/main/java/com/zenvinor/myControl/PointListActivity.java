/*
 * Lists up to thirty-two points of the active group in an expandable list and lets the user edit
 * one point at a time: its value or state, its auto/manual/timed-override mode and a reason.
 * onFieldsUpdated rebuilds the rows from the current field values. Expanding a row records it in
 * selectedElement. setEditView pauses the loader and fills the edit controls, and initEditView
 * wires them to the two spinners and the save buttons. Saving compares the inputs with the
 * element, builds loader modify flags, and either sends the change with ModifyGroupElement or
 * resumes the loader. The shared state that ties these steps together is selectedElement,
 * currentlyExpanded and lastExpanded, with at most one group open at once.
 */
package com.zenvinor.myControl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.common.RCApp;
import com.zenvinor.common.bacnet.StateText;
import com.zenvinor.common.base.AutoManual;
import com.zenvinor.common.base.LocaleUtil;
import com.zenvinor.common.base.TimeFormatter;
import com.zenvinor.common.base.Unit;
import com.zenvinor.common.rcp.AttributesObject;
import com.zenvinor.common.rcp.group.GroupElement;
import com.zenvinor.common.rcp.group.UserRoles;
import com.zenvinor.common.sysfile.Decimals;
import com.zenvinor.myControl.ExpandablePointsListAdapter.ListItem;
import com.zenvinor.myControl.android.AutoManualTimedSpinner;
import com.zenvinor.myControl.android.AutoManualTimedSpinner.AutoManualTimedEnum;
import com.zenvinor.myControl.android.DialogHelper;
import com.zenvinor.myControl.android.NumberPickerEx;
import com.zenvinor.myControl.android.StateSelectorSpinner;
import com.zenvinor.myControl.android.UnitTranslator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the listener for both spinners, so their choices come back through setHoldTime and the
 * two onStateSelected overloads together with the edit view they were shown over.
 */
public class PointListActivity extends TemplateActivityEx implements AutoManualTimedSpinner.AutoManualTimedSpinnerListener, StateSelectorSpinner.StateSpinnerListner
{
	/**
	 * Supplies the field names requested from the template base class, one per list slot.
	 */
	private enum Fields
	{
		POINT1,
		POINT2,
		POINT3,
		POINT4,
		POINT5,
		POINT6,
		POINT7,
		POINT8,
		POINT9,
		POINT10,
		POINT11,
		POINT12,
		POINT13,
		POINT14,
		POINT15,
		POINT16,
		POINT17,
		POINT18,
		POINT19,
		POINT20,
		POINT21,
		POINT22,
		POINT23,
		POINT24,
		POINT25,
		POINT26,
		POINT27,
		POINT28,
		POINT29,
		POINT30,
		POINT31,
		POINT32;

		public String toString()
		{
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/**
	 * Upper bounds for the time picker wheels, so hours run 0 to 23 and minutes and seconds 0 to
	 * 59.
	 */
	private static final int MAX_HOURS = 23;
	private static final int MAX_MIN_SEC = 59;

	private myControlApp theApp;
	/**
	 * -1 means no group is expanded. currentlyExpanded is also cleared by
	 * finishGroupElementWrites, while lastExpanded keeps the group index so later collapse calls
	 * can still target it.
	 */
	private int currentlyExpanded = -1;
	private int lastExpanded = -1;


	private ExpandableListView pointList;

	/**
	 * The point being edited, or null when no row is open. setEditView dereferences it without a
	 * check, and the save listener takes its own copy of it at click time.
	 */
	private GroupElement selectedElement;

	private ExpandablePointsListAdapter pointListAdapter;
	private LocationSelectionManager locationManager;
	private AutoManualTimedSpinner autoManualTimedSpinner;
	private StateSelectorSpinner stateSpinner;
	private NumberPickerEx hourPicker;
	private NumberPickerEx minPicker;
	private NumberPickerEx secPicker;
	private EditText autoManTimedOverrideText;
	private EditText dialogInput;
	private EditText stateInput;
	private EditText reasonInput;
	private AlertDialog setTimePopup;
	private ImageButton saveButton;
	private ImageButton saveButtonNoReason;
	private LinearLayout listSizer;
	/**
	 * Empty typed array passed to toArray so the list converts to ListItem[] instead of Object[].
	 */
	public static final ExpandablePointsListAdapter.ListItem[] CONTENTS = new ExpandablePointsListAdapter.ListItem[0];


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Copies the base activity's app reference into this class's own field of the same name,
		// which shadows it for the rest of the class.
		theApp = super.theApp;

	    //the header text color depends on the theme.
        TextView nameHeader = findViewById(R.id.pl_name_header);
        TextView valueHeader = findViewById(R.id.pl_value_header);
        // Only the listed themes recolor the column headers; any other theme keeps the colors from
        // the layout.
        switch(myControlApp.instance.themeId)
        {
            case R.style.AppBaseTheme_Black:
            case R.style.AppBaseTheme_HighContrast:
            case R.style.AppBaseTheme_BlueSky:
            case R.style.AppBaseTheme_Green:
                nameHeader.setTextColor(theApp.getResources().getColor(R.color.WHITE));
                valueHeader.setTextColor(theApp.getResources().getColor(R.color.WHITE));
                break;
            case R.style.AppBaseTheme_Normal:
                nameHeader.setTextColor(theApp.getResources().getColor(R.color.BUTTONFACE));
                valueHeader.setTextColor(theApp.getResources().getColor(R.color.BUTTONFACE));
                break;
        }

		// The spinners are created after initList, and the list listeners only use them once a
		// group is expanded, which happens after onCreate returns.
		locationManager = new LocationSelectionManager(this, findViewById(R.id.list_location));
		initList();
		autoManualTimedSpinner = new AutoManualTimedSpinner(this, this);
		stateSpinner = new StateSelectorSpinner(this, this);
	}

	@Override
	protected void inflateContent(Bundle savedInstanceState)
	{
		super.inflateContent(savedInstanceState);

		// The inflated list_view layout provides the point_list and list_sizer views that initList
		// looks up.
		ViewStub childStub = findViewById(R.id.child_stub);
		childStub.setLayoutResource(R.layout.list_view);
		activitiesView = childStub.inflate();
	}

	private void initList()
	{
		// The adapter starts with an empty child map; rows arrive later through setItems in
		// updateListFromData.
		HashMap<ListItem, List<String>> listDataChild = new HashMap<ListItem, List<String>>();

		pointListAdapter = new ExpandablePointsListAdapter(this, listDataChild);

		pointList = findViewById(R.id.point_list);
		pointList.setAdapter(pointListAdapter);
        pointList.setSelector(R.drawable.list_selector);

 		listSizer = findViewById(R.id.list_sizer);

		// Returning true consumes the click so a point the user may not modify never expands. The
		// previously open group is collapsed and all selection state is reset first. The adapter's
		// group id is cast and used as the position.
		pointList.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id)
			{
				boolean handled = false;
				GroupElement el = getItemByPosition((int)id);

				if(!canModify(el))
				{
					pointList.collapseGroup(lastExpanded);
					currentlyExpanded = -1;
					lastExpanded = -1;
					selectedElement = null;
					handled = true;
					ShowMessage(getResources().getString(R.string.err_no_permissions));
				}

				return handled;
			}
		});

		// Listview Group expanded listener
		pointList.setOnGroupExpandListener(new OnGroupExpandListener()
		{
			@Override
			public void onGroupExpand(int groupPosition) {
				// Keeps a single group open: expanding a new row collapses the one recorded
				// earlier.
				if (lastExpanded != -1 && groupPosition != lastExpanded)
				{
					pointList.collapseGroup(lastExpanded);
				}

				// Resets the mode spinner to INVALID so setAutoManualTimed derives the mode from
				// this element rather than carrying over the previous point's choice.
				autoManualTimedSpinner.setState(AutoManualTimedEnum.INVALID);

				currentlyExpanded = groupPosition;
				lastExpanded = groupPosition;
				selectedElement = getItemByPosition(groupPosition);
			}
		});

		// Listview Group collapsed listener
		pointList.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition)
			{
				// Only the row that is currently open clears the selection. The collapse that
				// onGroupExpand triggers for the old row arrives after currentlyExpanded has
				// already moved on, so it leaves the new selection intact.
				if (groupPosition == currentlyExpanded) {
					selectedElement = null;
					// Restarts the loader that setEditView paused while the row was open.
					theApp.loader.Resume(false);

		        	//hide soft keyboard
		        	InputMethodManager imm = (InputMethodManager)theApp.getSystemService(INPUT_METHOD_SERVICE);
		        	View focusedView = getCurrentFocus();

		        	if(focusedView != null && imm != null)
		        		imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
				}
			}
		});

		// Registers the base class's touch handling on the point list.
		initTouchControl(R.id.point_list);
	}

	@Override
	protected void onFieldsUpdated()
	{
		// Rebuilds the rows first, then refreshes the location header with the group name.
		updateListFromData();

		locationManager.updateGroupName(getGroupName());
	}

	@Override
	protected String[] getFieldsInit()
	{
		 // Produces "point1" through "point32" in declaration order.
		 List<String> fields = new ArrayList<String>();

         for (Fields f : Fields.values()) {
        	 fields.add(f.toString());
         }

         return fields.toArray(new String[fields.size()]);
	}

	private void updateListFromData()
    {
		// Fields whose value is null are skipped, so the row count equals the number of points
		// that currently have data, not thirty-two. groupCount is read before setItems so a change
		// in row count can be detected.
		String[] fields = getFields().toArray(new String[0]);
		List<ExpandablePointsListAdapter.ListItem> items = new ArrayList<ExpandablePointsListAdapter.ListItem>();
		GroupElement el;
		int groupCount = pointListAdapter.getGroupCount();

		for (String field : fields) {
			el = getFieldValue(field);

			if (el != null) {
				ExpandablePointsListAdapter.ListItem item = new ExpandablePointsListAdapter.ListItem();
				item.field = field;
                // Runs for each element before its value is read, so the global temperature unit
                // is set before GetDisplayValue formats the reading.
                updateTempUnit(el);
				item.name = el.GetDisplayName();

				// Binary and multistate values are state names that need translating; for analog
				// points only the unit is translated and the value is shown as is.
				if (el.IsBinary() || el.IsMultistate())
					item.value = UnitTranslator.TranslateDigitalUnit(getResources(), el.GetDisplayValue(), getPackageName());
				else
					item.value = el.GetDisplayValue();

                if (el.IsAnalog())
                    item.unit = UnitTranslator.TranslateAnalogUnit(getResources(), el.GetDisplayUnit(), getPackageName());
                else
    				item.unit = el.GetDisplayUnit();

				item.bManual = AutoManual.isManual(el);

				items.add(item);
			}
		}

		pointListAdapter.setItems(items.toArray(CONTENTS));

        //the list size changed, the item's "sizer" determines the spaces between the bottom of the last item and the "save changes" buttons
        //so resize to contain a whole row.
		if(groupCount != items.size())
        {
            pointList.post(new Runnable() {
               @Override
               public void run()
               {
                   resize();
               }
            });
        }
	}

    /**
     * When the stored preference is null or "Default", the element's own analog unit decides. For
     * example, a Celsius element yields "unit_analog_celsius" and an element with any other unit
     * yields "Default". The result is then stored as the app preference and applied to Unit.
     */
    private void updateTempUnit(GroupElement el)
    {
        String tempUnit = theApp.getTempUnit();

        if(tempUnit == null || tempUnit.equals("Default"))
        {
            if(Unit.GetAnalogUnit(el).equals("unit_analog_celsius"))
                tempUnit = "unit_analog_celsius";
            else if(Unit.GetAnalogUnit(el).equals("unit_analog_fahrenheit"))
                tempUnit = "unit_analog_fahrenheit";
            else
                tempUnit = "Default";
        }

        theApp.setTempPreference(tempUnit);
        Unit.SetTemperatureUnit(tempUnit);
    }

	/**
	 * Maps a list position to its field name and then to the current element. It returns null when
	 * the adapter gives no item for that position.
	 */
	private GroupElement getItemByPosition(int pos)
	{
		ListItem li = (ListItem) pointListAdapter.getGroup(pos);

		return (li != null ? getFieldValue(li.field) : null);
	}

    /**
     * Builds the list of choices for the state spinner. In group view, a bound of 0 counts as no
     * bound, and multistate indices start at 1. For example, a multistate point with min 2, max 3
     * and four states keeps only the second and third states. Empty state names are always
     * dropped, and the kept names are translated.
     */
    private void updateSpinnerStates()
    {
        String[] allStates = StateText.GetDigitalStates(selectedElement);
        ArrayList<String> selectableStates = new ArrayList<String>();

        for (int i = 0; i < allStates.length; i++)
        {
            boolean isState = true;

            if(theApp.loader.IsActiveGroupView())
            {
                int index = i;
                if(selectedElement.IsMultistate())
                    index = i+1;

                if(selectedElement.GetMinValue() != 0 && (index < selectedElement.GetMinValue()))
                    isState = false;

                if(selectedElement.GetMaxValue() != 0 && (index > selectedElement.GetMaxValue()))
                    isState = false;
            }

            if(isState)
            {
                String state = allStates[i];

                if (!state.isEmpty())
                    selectableStates.add(UnitTranslator.TranslateDigitalUnit(getResources(), state, getPackageName()));
            }
        }

        stateSpinner.updateSpinnerStates(selectableStates);
    }

    /**
     * Read-only text fields get a null key listener so they cannot be typed into, and tapping them
     * opens the matching spinner instead.
     */
    public void initEditView(final View editView)
    {
        saveButton = editView.findViewById(R.id.btn_save);
        saveButtonNoReason = editView.findViewById(R.id.btn_save_no_reason);
	    autoManTimedOverrideText = editView.findViewById(R.id.auto_man_timed_text);
	    stateInput = editView.findViewById(R.id.state_value_input);
	    reasonInput = editView.findViewById(R.id.edit_reason_input);
	    dialogInput = editView.findViewById(R.id.edit_value_input);

	    autoManTimedOverrideText.setKeyListener(null);
	    autoManTimedOverrideText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
	    		if(autoManualTimedSpinner.isEnabled())
                    autoManualTimedSpinner.show(editView);
	    	}
	    });

	    stateInput.setKeyListener(null);
	    stateInput.setOnClickListener(new View.OnClickListener()
	    {
	    	public void onClick(View v)
            {
	    		if(stateSpinner != null)
	    			stateSpinner.show(editView);
	    	}
        });

        // In group view, leaving the value field rewrites it clamped and reformatted. With min 10,
        // max 30 and one decimal, typing "35" becomes "30.0". If only the max is set, min stays 0,
        // so a negative entry is clamped to 0.
        if(theApp.loader.IsActiveGroupView())
        {
	        dialogInput.setOnFocusChangeListener(new EditText.OnFocusChangeListener()
	        {
	                public void onFocusChange(View view, boolean hasFocus)
	                {
	                    float dialogValue;
                        String dialogString = ((EditText)view).getText().toString();

	                    // this function is only applicable for group view views
	                    if(!hasFocus && selectedElement != null)
	                    {
	                        if(Unit.GetAnalogUnit(selectedElement).equals("unit_analog_time"))
	                            dialogValue = TimeFormatter.getFloatValue(dialogString);
	                        else
	                            dialogValue = LocaleUtil.parseFloat(dialogString);

	                        if(selectedElement.GetMinValue() != 0 || selectedElement.GetMaxValue() != 0)
	                        {
	                            if(dialogValue < selectedElement.GetMinValue())
	                                dialogValue = (float)selectedElement.GetMinValue();
	                            else if(dialogValue > selectedElement.GetMaxValue())
	                                dialogValue = (float)selectedElement.GetMaxValue();
	                        }

	                        if(Unit.GetAnalogUnit(selectedElement).equals("unit_analog_time"))
	                        {
	                            dialogInput.setText(TimeFormatter.getFormatedTime(dialogValue));
                            }
	                        else
	                        {
	                            // Decimals.get returns a digit string that becomes the precision
	                            // in the format pattern. String.format uses the default locale, so
	                            // the decimal separator may be a comma, which the save path
	                            // accounts for.
	                            int decimals = Integer.parseInt(Decimals.get(selectedElement));
	                            dialogInput.setText(String.format("%." + decimals + "f", dialogValue));
	                        }
	                    }
	                }
	        });
        }

	    // Wires the save buttons last, once every input field is looked up.
	    setSaveButton(editView);
    }

    private void setSaveButton(final View editView)
    {
		// One listener serves both the normal save button and the one without a reason field.
		OnClickListener onClickSaveButton = new OnClickListener()
		{
            public void onClick(final View v)
            {
                // Captures the selection so later changes to selectedElement during this click
                // cannot switch elements partway through.
                final GroupElement grpElement = selectedElement;
                boolean dirty = false;
                // modify flags: 1 = display value, 2 = auto/manual, 6 = auto/manual with timed override
                int flags = 0;

		        // Re-reads the controls from the clicked edit view because the fields may still
		        // point to another row's views.
		        reasonInput = editView.findViewById(R.id.edit_reason_input);
		        dialogInput = editView.findViewById(R.id.edit_value_input);
		        stateInput = editView.findViewById(R.id.state_value_input);
                autoManTimedOverrideText = editView.findViewById(R.id.auto_man_timed_text);
		        saveButton = editView.findViewById(R.id.btn_save);

                String reasonStr = reasonInput.getText().toString();
                //escape quotes in the reason
                reasonStr = reasonStr.replaceAll("\"", "\\\\\"");
                reasonStr = reasonStr.replaceAll("'", "\\\\'");

                String roleMask = theApp.getUserAttribute(AttributesObject.AttributeNames.ROLEMASK.name());

                // Because of the repeated permission check, the message appears only when not in
                // group view, the role mask carries REASON_REQUIRED and the trimmed reason is
                // empty; in every other case the save proceeds.
                if(!theApp.loader.IsActiveGroupView() && UserRoles.CheckPermission(roleMask, UserRoles.RoleMask.REASON_REQUIRED) == true && (UserRoles.CheckPermission(roleMask, UserRoles.RoleMask.REASON_REQUIRED) == false || reasonStr.trim().equals("")))
                    ShowMessage(theApp.getString(R.string.msg_reason_required));
                else
                {
                    //=====================================AUTO/MANUAL=========================================
                    if(autoManualTimedSpinner.getState() == AutoManualTimedEnum.TIMED)
                    {
                        // In TIMED mode a change is flagged only when the shown hold time differs
                        // from the element's current override, formatted the same way. The
                        // branches that follow flag a switch between MANUAL and AUTO, or MANUAL on
                        // an element that still carries a positive timed override that must also
                        // be cleared.
                        String timeWorkingData = autoManTimedOverrideText.getText().toString();
                        String currentOverride = TimeFormatter.getFormatedTimeFromMinutes(grpElement.GetTimedOverride());

                        if (!timeWorkingData.equals(currentOverride))
                            flags = Loader.UM_UPDATE_AM | Loader.UM_UPDATE_HT;
                    }
                    else if((autoManualTimedSpinner.getState() == AutoManualTimedEnum.MANUAL && !AutoManual.isManual(grpElement)) || autoManualTimedSpinner.getState() == AutoManualTimedEnum.AUTO && AutoManual.isManual(grpElement))
                        flags = Loader.UM_UPDATE_AM;
                    else if((autoManualTimedSpinner.getState() == AutoManualTimedEnum.MANUAL && grpElement.GetTimedOverride() > 0)) //manual to manual but timed override changes
                        flags = Loader.UM_UPDATE_AM | Loader.UM_UPDATE_HT;


                    //====================================DISPLAY VALUE===============================================
                    String dialogWorskingData;

                    // Digital points compare the translated state names, and analog points compare
                    // the raw text with the display value.
                    if(grpElement.IsBinary() || grpElement.IsMultistate())
                    {
                        dialogWorskingData = stateInput.getText().toString();
                        String dvMultistate = UnitTranslator.TranslateDigitalUnit(getResources(), grpElement.GetDisplayValue(), getPackageName());

                        if (!dialogWorskingData.equals(dvMultistate))
                            dirty = true;
                    }
                    else
                    {
                        dialogWorskingData = dialogInput.getText().toString();

                        if (!dialogWorskingData.equals(grpElement.GetDisplayValue()))
                        {
                            // In group view an out-of-range entry is written back into the field
                            // as the min or max. val is not used after this; the clamped text is
                            // what gets parsed again when the new value is built below.
                            if(theApp.loader.IsActiveGroupView())
                            {
                                int decimals = Integer.parseInt(Decimals.get(grpElement));
                                float val = 0;
                                if(Unit.GetAnalogUnit(grpElement).equals("unit_analog_time"))
                                    val = TimeFormatter.getFloatValue(dialogWorskingData);
                                else
                                    val = LocaleUtil.parseFloat(dialogWorskingData);

                                if(grpElement.GetMinValue() != 0 || grpElement.GetMaxValue() != 0)
                                {
                                    if(val < grpElement.GetMinValue())
                                    {
                                        if(Unit.GetAnalogUnit(grpElement).equals("unit_analog_time"))
                                            dialogInput.setText(TimeFormatter.getFormatedTime((float)grpElement.GetMinValue()));
                                        else
                                            dialogInput.setText(String.format("%." + decimals + "f", (float)grpElement.GetMinValue()));
                                    }

                                    if(val > grpElement.GetMaxValue())
                                    {
                                        if(Unit.GetAnalogUnit(grpElement).equals("unit_analog_time"))
                                            dialogInput.setText(TimeFormatter.getFormatedTime((float)grpElement.GetMaxValue()));
                                        else
                                            dialogInput.setText(String.format("%." + decimals + "f", (float)grpElement.GetMaxValue()));
                                    }
                                }
                            }
                            // Any textual difference marks the value dirty, including one that
                            // clamping has just replaced.
                            dirty = true;
                        }
                    }

                    if(dirty)
                        flags |= Loader.UM_UPDATE_PV;

                    // With no flags set, nothing is sent and the loader is only resumed.
                    if(flags != 0)
                    {
                        float newValue = 0;
                        // Any state other than AUTO, including TIMED, marks the element manual.
                        AutoManual.updateAutoManual(grpElement, (autoManualTimedSpinner.getState() == AutoManualTimedEnum.AUTO ? false : true));

                        if(!grpElement.IsBinary() && !grpElement.IsMultistate())
                        {
                            String dialogValue = dialogInput.getText().toString();

                            // Normalizes commas before parsing. With a ',' locale and "12,5", the
                            // text is left for LocaleUtil to parse. With a '.' locale, "12,5"
                            // becomes "12.5". With two or more commas, such as "1,234,5", every
                            // comma is removed, giving "12345".
                            if(LocaleUtil.getDecimalSeparator() != '.' && dialogValue.length() - dialogValue.replaceAll(",", "").length() <= 1)
                                dialogValue = dialogValue.replace(',', LocaleUtil.getDecimalSeparator());
                            else
                            {
                                while (dialogValue.length() - dialogValue.replaceAll(",", "").length() > 1)
                                    dialogValue = dialogValue.replace(",", "");

                                dialogValue = dialogValue.replace(',', '.');
                            }

                            // Time points parse the "h:m:s" text through TimeFormatter; other
                            // analog points use the locale-aware float parser.
                            if (Unit.GetAnalogUnit(grpElement).equals("unit_analog_time"))
                                newValue = TimeFormatter.getFloatValue(dialogValue);
                            else
                                newValue = LocaleUtil.parseFloat(dialogValue);
                        }
                        else //binary or multistate: look up the value of the selected state name
                            newValue = StateText.GetDigitalStateValue(getResources(), getPackageName(), grpElement, stateInput.getText().toString(), true);


                        // TIMED stores the hold time from the override text in minutes; any other
                        // mode clears an existing override by setting it to 0.
                        if(autoManualTimedSpinner.getState() == AutoManualTimedEnum.TIMED)
                        {
                            String newTimedOverride = autoManTimedOverrideText.getText().toString();
                            float fNewTimedOverride = TimeFormatter.getFloatValueMinutes(newTimedOverride);
                            grpElement.UpdateTimedOverride(fNewTimedOverride);
                        }
                        else if(grpElement.HasTimedOverride()) //not timed: clear the timed override
                            grpElement.UpdateTimedOverride(0);

                        // The element is updated locally first, then the loader receives it along
                        // with the flags and the escaped reason.
                        grpElement.UpdateDisplayValue(newValue);
                        theApp.loader.ModifyGroupElement(grpElement, flags, reasonStr);

                        // Clearing the selection here means the collapse below no longer finds an
                        // element to edit; finishGroupElementWrites later resets
                        // currentlyExpanded.
                        selectedElement = null;
                    }
                    else //no data changed, resume the loader
                    {
                        // The loader was paused when the edit view opened, so it must be restarted
                        // even when nothing is written.
                        theApp.loader.Resume(false);
                    }

                    // Refreshes the rows from the field values right away, whether or not a change
                    // was sent.
                    updateListFromData();

                    //hide soft keyboard
                    InputMethodManager imm = (InputMethodManager) theApp.getSystemService(INPUT_METHOD_SERVICE);

                    if (imm != null)
                        imm.hideSoftInputFromWindow(dialogInput.getWindowToken(), 0);

                    // Collapsing fires the collapse listener, which resumes the loader and hides
                    // the keyboard if this row is still recorded as currentlyExpanded.
                    pointList.collapseGroup(lastExpanded);
                }
            }
		};

        saveButton.setOnClickListener(onClickSaveButton);
        saveButtonNoReason.setOnClickListener(onClickSaveButton);
    }

	/**
	 * Pauses the loader so incoming data cannot overwrite the values under edit. The single
	 * watcher switches the save icon to the unsaved image on any text change.
	 */
	public void setEditView(final View editView)
	{
        theApp.loader.Pause();
		TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSaveButtonImage(editView, true);
            };
            @Override
            public void afterTextChanged(Editable s) {}
        };

        reasonInput = editView.findViewById(R.id.edit_reason_input);
        dialogInput = editView.findViewById(R.id.edit_value_input);
        stateInput = editView.findViewById(R.id.state_value_input);
        saveButton = editView.findViewById(R.id.btn_save);
        saveButtonNoReason = editView.findViewById(R.id.btn_save_no_reason);
        // Requires a selected element; it is captured as final for the time-dialog touch listener.
        final GroupElement grpElement = selectedElement;

        // Digital points edit through the state field and hide the numeric field. Analog points do
        // the opposite.
        if (grpElement.IsBinary() || grpElement.IsMultistate())
        {
            // largely the list of states will be static so this probably
            // doens't need to be updated every time without some sort of flag
            // to show that things have changed
            updateSpinnerStates();
            stateInput.setText(UnitTranslator.TranslateDigitalUnit(getResources(), grpElement.GetDisplayValue(), getPackageName()));
            dialogInput.setVisibility(View.GONE);
            stateInput.setVisibility(View.VISIBLE);
        }
        else
        {
            if (grpElement.GetDisplayUnit().equals("unit_analog_time"))
            {
                dialogInput.setVisibility(View.VISIBLE);
                stateInput.setVisibility(View.GONE);
                dialogInput.setText(grpElement.GetDisplayValue());
                dialogInput.setSelection(dialogInput.getText().length());
                // The touch handler opens the time picker on finger-up and returns true, consuming
                // every touch so the keyboard never opens for a time point.
                dialogInput.setOnTouchListener(new EditText.OnTouchListener()
                {
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if(event.getAction() == MotionEvent.ACTION_UP)
                            buildTimeSelectionDialog(v, grpElement, editView);

                        return true;
                    }
                });
                dialogInput.addTextChangedListener(textWatcher);
            }
            else
            {
                dialogInput.setVisibility(View.VISIBLE);
                stateInput.setVisibility(View.GONE);
                dialogInput.setText(grpElement.GetDisplayValue());
                dialogInput.setSelection(dialogInput.getText().length());
                // Removes any time-picker touch handler left on this field, so ordinary analog
                // values can be typed.
                dialogInput.setOnTouchListener(null);
                dialogInput.addTextChangedListener(textWatcher);
            }
        }

        //============auto/manual======================
        String mask = theApp.getUserAttribute(AttributesObject.AttributeNames.ROLEMASK.name());
        // Sets up the mode control from the element and the user's role mask.
        setAutoManualTimed(grpElement, mask, editView);

        // The reason is cleared before its watcher is added, so that the reset does not mark the
        // row unsaved.
        reasonInput.setText("");
        reasonInput.addTextChangedListener(textWatcher);

        // Runs last so the icon shows the saved image, even if watchers fired while the fields
        // were being filled.
        setSaveButtonImage(editView, false);
	}

	/**
	 * Expects the display value as three colon-separated numbers; "01:30:00" presets the wheels to
	 * 1, 30 and 0. OK writes the values back unpadded, so 1, 5 and 0 become "1:5:0", and then
	 * moves the keyboard to the reason field.
	 */
	private void buildTimeSelectionDialog(View v, final GroupElement grpElement, final View editView)
	{
		LayoutInflater li = (LayoutInflater)v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View promptsView = li.inflate(R.layout.set_time_dialog, null);
		hourPicker = promptsView.findViewById(R.id.hourPicker);
		minPicker = promptsView.findViewById(R.id.minPicker);
		secPicker = promptsView.findViewById(R.id.secPicker);

		hourPicker.setMinValue(0);
		minPicker.setMinValue(0);
		secPicker.setMinValue(0);

		hourPicker.setMaxValue(MAX_HOURS);
		minPicker.setMaxValue(MAX_MIN_SEC);
		secPicker.setMaxValue(MAX_MIN_SEC);

		String[] time = grpElement.GetDisplayValue().split(":");
		hourPicker.setValue(Integer.valueOf(time[0]));
		minPicker.setValue(Integer.valueOf(time[1]));
		secPicker.setValue(Integer.valueOf(time[2]));

		DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				EditText et = editView.findViewById(R.id.edit_value_input);
				et.setText(hourPicker.getValue() + ":" + minPicker.getValue() + ":" + secPicker.getValue());
				dialog.dismiss();

				if(editView.findViewById(R.id.edit_reason_input) != null)
                    showKeyboard(editView.findViewById(R.id.edit_reason_input));
			}
		};

		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		};

		// Shows a dialog with Cancel, which only dismisses it, and OK, which applies the picked
		// time.
		DialogHelper.CreateDialog(this, getString(R.string.ttl_set_time), promptsView, getString(R.string.btn_cancel), cancel, getString(R.string.btn_ok), ok, true);
	}

	/**
	 * Outside group view, users without MODIFY_AUTOMANUAL get a disabled spinner, and the mode
	 * text and stored state are left untouched. Otherwise, a mode the user already chose is kept.
	 * If there is none, a manual element becomes TIMED when its override is positive and MANUAL
	 * when it is not, and any other element becomes AUTO.
	 */
	private void setAutoManualTimed(final GroupElement groupElement, String mask, View editView)
	{
		AutoManualTimedEnum amEnum = AutoManualTimedEnum.AUTO;

		if(theApp.loader.IsActiveGroupView() == false && UserRoles.CheckPermission(mask, UserRoles.RoleMask.MODIFY_AUTOMANUAL) == false)
		{
			autoManualTimedSpinner.setEnabled(false);
		}
		else
		{
			autoManualTimedSpinner.setEnabled(true);

			if(autoManualTimedSpinner.getState() != AutoManualTimedEnum.INVALID)	//if the user already selected auto/man/timed, maintain the current state
				amEnum = autoManualTimedSpinner.getState();
			else if(AutoManual.isManual(groupElement))
			{
				if(groupElement.GetTimedOverride() > 0)
					amEnum = AutoManualTimedEnum.TIMED;
				else
					amEnum = AutoManualTimedEnum.MANUAL;
			}

			if(groupElement.HasTimedOverride())
			{
				int timeOverride;

				// In TIMED mode the element's own override is shown; other modes preset the
				// spinner with the group's default hold time.
				if(amEnum == AutoManualTimedEnum.TIMED)				//retrieve the value that is in the element
					timeOverride = groupElement.GetTimedOverride();
				else		//get the default time for all elements on the device
					timeOverride = theApp.loader.GetActiveGroupTimedOverride();

				autoManualTimedSpinner.setTimedOverride(timeOverride);
				autoManualTimedSpinner.enableTimedOverride();
			}
			else
			{
				autoManualTimedSpinner.disableTimedOverride();
			}

			setAutoManTimedOverrideText(amEnum, editView);
		}
	}

	/**
	 * Shows the label for the chosen mode. INVALID leaves the text as it was, but it is still
	 * stored as the spinner state.
	 */
	private void setAutoManTimedOverrideText(AutoManualTimedEnum amEnum, View editView)
	{
		autoManTimedOverrideText = editView.findViewById(R.id.auto_man_timed_text);

		if(amEnum == AutoManualTimedEnum.TIMED)	//maintain what the user has selected
		{
			String timedOverrideStr = getResources().getString(R.string.btn_timed_override);	//set dialog input to "Timed Override"
			autoManTimedOverrideText.setText(timedOverrideStr);
		}
		else if(amEnum == AutoManualTimedEnum.AUTO)
		{
			String autoStr = getResources().getString(R.string.btn_auto);
			autoManTimedOverrideText.setText(autoStr);
		}
		else if(amEnum == AutoManualTimedEnum.MANUAL)
		{
			String manualStr = getResources().getString(R.string.btn_manual);
			autoManTimedOverrideText.setText(manualStr);
		}

		// Storing the state here lets setAutoManualTimed keep this choice the next time the edit
		// view is filled for the same open row.
		autoManualTimedSpinner.setState(amEnum);	//persist the current state ONLY here after it's been determined what control will have focus
	}

	/**
	 * Formats minutes as h:mm. For example, 135 gives "2:15" and 65 gives "1:05". The int cast
	 * happens before the division and the remainder is truncated, so 90.7 gives "1:30".
	 */
	@Override
	public void setHoldTime(float holdTime, View editView)
	{
		autoManTimedOverrideText = editView.findViewById(R.id.auto_man_timed_text);

        float minutes = holdTime;
        int hours = (int)minutes/60;
        minutes %= 60;
        String minutesStr = (minutes < 10 ? "0" + (int)minutes : Integer.toString((int)minutes));
        autoManTimedOverrideText.setText(String.format("%s:%s", hours, minutesStr));
        setSaveButtonImage(editView, true);
	}

	@Override
	public void onStateSelected(AutoManualTimedEnum amState, View editView)
	{
		// Re-reads the mode field from this edit view before setting its label and marking the row
		// unsaved.
		autoManTimedOverrideText = editView.findViewById(R.id.auto_man_timed_text);
		setAutoManTimedOverrideText(amState, editView);
		setSaveButtonImage(editView, true);
	}

	/**
	 * The row is only marked unsaved when the chosen state differs from the one shown.
	 */
	@Override
	public void onStateSelected(String state, View editView)
	{
		stateInput = editView.findViewById(R.id.state_value_input);
		String oldValue = stateInput.getText().toString();

		if(!state.equals(oldValue))
		{
			stateInput.setText(state);
			setSaveButtonImage(editView, true);
		}
	}

	/**
	 * Sizes the spacer below the list so the bottom row is cut roughly in half. For example, with
	 * a 1000 px list and 120 px rows (divider included), 8 rows fit and 1080 exceeds the height by
	 * 80, which is more than 60, so offset = 960 - 60 = 900 and the spacer gets 100 px. At 1050 px
	 * the spacer gets 30 px.
	 */
	private void resize()
	{
	    int last = pointList.getLastVisiblePosition() - pointList.getFirstVisiblePosition();
	    int listHeight = pointList.getHeight();

	    if(last >= 0)
	    {
	        View lastView = pointList.getChildAt(last);

	        // Only resizes when the last row is not visible or reaches the bottom edge; a list
	        // that fits completely keeps its spacer.
	        if(last != pointList.getCount()-1 || lastView.getBottom() >= listHeight) //list size doesn't perfectly fit the display
	        {
                int itemHeight = lastView.getHeight() + pointList.getDividerHeight();
                int items = listHeight / itemHeight; //number of items that could fit without being cut off
                int newHeight = (items+1) * itemHeight; //the perfect display
                int offset = 0;

                if(newHeight - listHeight > itemHeight / 2) //if the user can see more than half of the item at the bottom
                    offset = newHeight - itemHeight;
                else
                    offset = newHeight;

                offset -= itemHeight / 2; //back off the height to get the perfect display

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)listSizer.getLayoutParams();
                lp.height = listHeight - offset;
                listSizer.setLayoutParams(lp);
            }
	    }
	}

	/**
	 * Editing needs both a selected element and an open row.
	 */
	public boolean canEditPoint()
	{
		return ((selectedElement != null) && currentlyExpanded >= 0);
	}

	/**
	 * True when nothing is selected, when outside group view, or when connected through a web
	 * view.
	 */
	public boolean pointHasReasonField()
	{
		return (selectedElement == null || theApp.loader.IsActiveGroupView() == false || theApp.connectionType.equals(RCApp.ConnectionType.WEBVIEW));
	}

	protected void cancelAnimations()
	{
	}

    /**
     * Looks up both save buttons from the given edit view and sets both to the same image: unsaved
     * when changes are pending, saved otherwise.
     */
    private void setSaveButtonImage(View editView, boolean pendingChanges)
    {
        saveButton = editView.findViewById(R.id.btn_save);
        saveButtonNoReason = editView.findViewById(R.id.btn_save_no_reason);

        if(pendingChanges)
        {
            saveButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unsaved));
            saveButtonNoReason.setImageDrawable(getResources().getDrawable(R.drawable.ic_unsaved));
        }
        else
        {
            saveButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_save));
            saveButtonNoReason.setImageDrawable(getResources().getDrawable(R.drawable.ic_save));
        }
    }

    /**
     * Called once writes finish. It clears the selection and the open-row index, while
     * lastExpanded stays so a later collapse still targets the right group.
     */
    @Override
    protected void finishGroupElementWrites()
    {
        selectedElement = null;
        currentlyExpanded = -1;
    }
}
