/*
 * Shows one occupancy button that toggles between two image states. createView builds a
 * ControlStates helper for the field named by the "field_key" argument. initData stores the group
 * element, and setDisplayValues relabels the states with its digital state texts and selects the
 * current one. A tap only counts when it ends inside an inner circle of the button. A resulting
 * state change is turned into a number and checked against an allowed range. In range it is
 * written to the element; out of range the toggle is undone without writing.
 */
package com.zenvinor.myControl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zenvinor.common.bacnet.StateText;
import com.zenvinor.common.rcp.group.GroupElement;
import com.zenvinor.myControl.ControlStates.ControlState;
import com.zenvinor.myControl.ControlStates.ControlStatesInterface;

import java.util.ArrayList;

public class OccupancyCenter extends ControlsFragment implements
		ControlStatesInterface {
	private ImageButton controlButton;
	private ControlStates ctrlOcc;

	private ArrayList<ControlState> occStates;

	@Override
	public View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.space_occupancy_center, container,
				false);
	}

	public void createView(View view) {
		controlButton = (ImageButton) view
				.findViewById(R.id.space_occupancy_button);
		if(getArguments() != null) {
			setStatesOcc(getArguments().getString("field_key"));
		}
	}

	private void setStatesOcc(String sField) {
		//setup control states
		ctrlOcc = new ControlStates(this, controlButton, null,
				sField, false);
		ctrlOcc.setUserHasPermissions(canModify);
		
		//setup on touch listener so we can exclude the outer edge - center only sensitive
		controlButton.setOnClickListener(null);
		controlButton.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The activity gets the event first; if it consumes it, the button does nothing.
				if (!((Activity)activity).onTouchEvent(event)) 
				{
					if (event.getAction() == MotionEvent.ACTION_UP) 
					{
						// The touchable radius is 60% of half the width. For a 200px-wide button
						// that gives 100 × 0.6 = 60px.
						float radius = ((float)(v.getWidth()/2))*.6f;//make touchable half of normal
						float center_x = v.getLeft() + v.getWidth() / 2;
						float center_y = v.getTop() + v.getHeight() / 2;
						if(touchInMiddle(event.getX(),event.getY(),radius,center_x,center_y))
						{
							ctrlOcc.onClick();
							return true;
						}
						else
						{
							return false;						
						}
					}
				}
				return false;
			}
		});

		occStates = new ArrayList<ControlState>();

		// The texts "0" and "1" are placeholders that setControlStates replaces with the element's
		// digital state labels.
		occStates.add(new ControlState("0", R.drawable.space_occ_out, -1));
		occStates.add(new ControlState("1", R.drawable.space_occ_in, -1));
	}

	protected void initData(GroupElement geControl)
	{
		this.geControl = geControl;
		// ctrlOcc exists only after createView, so refreshing waits until the view is there.
		if(getView()!=null)
			setDisplayValues();
	}

	@Override
	protected void setDisplayValues()
	{	
		setMinMax();
		
		ctrlOcc.setUserHasPermissions(activity.canModify(geControl));

		// Set Control States
		String[] arrDigStates = StateText.GetDigitalStates(geControl);

		String sVal = StateText.GetDigitalState(geControl);

		// The states are rebuilt only when CheckStates returns true for the new labels.
		if (ctrlOcc.CheckStates(arrDigStates))
			setControlStates(arrDigStates, ctrlOcc, occStates);

		ctrlOcc.SetState(sVal);

	}

	private void setControlStates(String[] arrDigStates, ControlStates ctrlState, ArrayList<ControlState> states)
	{
		ctrlState.ClearStates();

		// Texts are blanked first so no label from an earlier element survives on an unused state.
		for (ControlState st : states)
			st.txt = "";

		int nState = 0;
		for (String sState : arrDigStates)
		{
			// arrDigStates may hold at most as many entries as states (two here), or get()
			// throws.
			ControlState st = states.get(nState++);	
			st.txt = sState;
			ctrlState.AddState(st);
		}
	}
	
	private boolean touchInMiddle(float x,float y, float radius,float center_x,float center_y)
	{
		float distance_x = x-center_x;
		float distance_y = y-center_y;
		return (Math.sqrt(distance_x*distance_x+distance_y*distance_y)<=radius);
	}

	@Override
	public void onControlStateChanged(String oldState, String newState)
	{
		float value = StateText.GetDigitalStateValue(getResources(),((Activity) activity).getPackageName(),geControl,newState,false);
		
		// check min max
		int minMax = geControl.GetUnitStartIndex();
		// The allowed range is two consecutive values from the unit start index. A start of 3
		// gives 3..4, which the configured min and max can narrow further.
		int min=minMax;
		int max=minMax+1;
		
		if(hasMinMax)
		{
			min = Math.max(min, (int)(minValue));
			max = Math.min(max, (int)(maxValue));
		}
		
		// An out-of-range value flips the toggle back without writing, so the button keeps
		// matching the stored value.
		if (value>=min&&value<=max)
		{		
			controlButton.setImageResource(ctrlOcc.getCurrentStateImage());
			activity.modifyGroupElement(geControl, value);
		}
		else
		{
			//maintain state toggle
			ctrlOcc.toogleNoWrite();
		}

	}
	
}
