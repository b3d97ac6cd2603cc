/*
 * Shows a heat button and a cool button for one group element, each driven by a ControlStates with
 * an inactive and an active icon. setDisplayValues reads the element's digital state text and
 * lights at most one button. A tap arrives in onControlStateChanged, which resets the other button
 * to neutral and writes the chosen state back as a float through the activity. createView must run
 * before either of those methods, because it builds the two ControlStates they use.
 */
package com.zenvinor.myControl;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenvinor.common.bacnet.StateText;
import com.zenvinor.common.rcp.group.GroupElement;

import java.util.HashMap;

public class TriStateCenter extends ControlsFragment
        implements ControlStates.ControlStatesInterface
{
    ImageButton heatButton, coolButton;

    ControlStates ctrlHeating, ctrlCooling;

    private static final String strCooling = "cool";
    private static final String strHeating = "heat";
    private static final String strNeutral = "auto";

    /**
     * Keyed by state text. The heating map holds only neutral and heat, and the cooling map only
     * neutral and cool, so each button switches between two looks.
     */
    private HashMap<String, ControlStates.ControlState> heatStates;
    private HashMap<String, ControlStates.ControlState> coolStates;

    /**
     * Public order of the three setpoint states: neutral first, then cooling, then heating.
     */
    public static final String[] triStateSpStates = { strNeutral, strCooling, strHeating };

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.space_tri_state_center, container, false);
    }

    @Override
    protected void createView(View view)
    {
        ((SpaceViewInterface) activity).setControlsBackground(R.drawable.space_temp_center);

        heatButton = view.findViewById(R.id.space_state_heat);
        coolButton = view.findViewById(R.id.space_state_cool);

        heatStates = new HashMap<String, ControlStates.ControlState>();
        heatStates.put(strNeutral, new ControlStates.ControlState(strNeutral, R.drawable.ic_heating_inactive, -1));
        heatStates.put(strHeating, new ControlStates.ControlState(strHeating, R.drawable.ic_heating_active, -1));

        coolStates = new HashMap<String, ControlStates.ControlState>();
        coolStates.put(strNeutral, new ControlStates.ControlState(strNeutral, R.drawable.ic_cooling_inactive, -1));
        coolStates.put(strCooling, new ControlStates.ControlState(strCooling, R.drawable.ic_cooling_active, -1));

        // The fourth argument is the widget string later passed back to onControlStateChanged,
        // which is how the callback tells the two buttons apart.
        ctrlHeating = new ControlStates(this, heatButton, null, strHeating, false);
        ctrlCooling = new ControlStates(this, coolButton, null, strCooling, false);

        // States are added in HashMap iteration order, which is unspecified.
        for (ControlStates.ControlState cs : heatStates.values()) {
            ctrlHeating.AddState(cs);
        }

        for (ControlStates.ControlState cs : coolStates.values()) {
            ctrlCooling.AddState(cs);
        }

        ctrlHeating.showCtrl();
        ctrlCooling.showCtrl();
    }

    @Override
    protected void onLayout()
    {
        super.onLayout();
        if (getView() != null) {
            // The buttons are square at a quarter of the fragment height, so an 800-pixel-high
            // view gives 200-pixel buttons.
            int buttonSize = (int) (getView().getHeight() * .25);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonSize, buttonSize);
            lp.gravity = Gravity.CENTER_HORIZONTAL;

            heatButton.setLayoutParams(lp);
            coolButton.setLayoutParams(lp);
        }
    }

    public void initData(GroupElement geControl)
    {
        this.geControl = geControl;
        // Before the view exists, the element is only stored and the display is not refreshed
        // here.
        if (getView() != null) {
            setDisplayValues();
        }
    }

    @Override
    protected void setDisplayValues()
    {
        canModify = activity.canModify(geControl);

        ctrlHeating.setUserHasPermissions(canModify);
        ctrlCooling.setUserHasPermissions(canModify);

        // Comparisons ignore case. For example, "heat" lights the heating button and forces
        // cooling to neutral, while any other text, such as "auto", is passed to both controls
        // unchanged.
        String digitalState = StateText.GetDigitalState(geControl);
        if (digitalState.equalsIgnoreCase(strHeating)) {
            ctrlCooling.SetState(strNeutral);
            ctrlHeating.SetState(digitalState);
        }
        else if (digitalState.equalsIgnoreCase(strCooling)) {
            ctrlCooling.SetState(digitalState);
            ctrlHeating.SetState(strNeutral);
        }
        else {
            ctrlCooling.SetState(digitalState);
            ctrlHeating.SetState(digitalState);
        }
    }

    @Override
    public void onControlStateChanged(String widgetStr, String curState)
    {
        // Clearing the opposite button keeps heating and cooling from showing as active at the
        // same time.
        if (widgetStr.equalsIgnoreCase(strHeating)) {
            ctrlCooling.SetState(strNeutral);
        }
        else if (widgetStr.equalsIgnoreCase(strCooling)) {
            ctrlHeating.SetState(strNeutral);
        }

        // curState is turned into the numeric value the element expects before it is sent.
        float sendVal = StateText.GetDigitalStateValue(getResources(),
                ((Activity)activity).getPackageName(), geControl, curState, false);

        activity.modifyGroupElement(geControl, sendVal);
    }
}
