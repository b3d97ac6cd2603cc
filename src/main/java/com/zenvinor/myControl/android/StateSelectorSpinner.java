package com.zenvinor.myControl.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvinor.myControl.R;

import java.util.ArrayList;

/**
 * Dialog with a ListView to select the Onstate text for an option.
 */

public class StateSelectorSpinner extends Dialog{
    private final StateSpinnerListner listner;
    ListView stateList;
    ArrayAdapter<String> listAdapter;
    private View parentView;

    public StateSelectorSpinner(Context context,final StateSpinnerListner listener) {
        super(context);
        this.listner = listener;
        // Created here so updateSpinnerStates works before the dialog is first shown.
        listAdapter = new ArrayAdapter<>(context,R.layout.spinner_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.state_selector_spinner);

        stateList = findViewById(R.id.state_list);
        stateList.setAdapter(listAdapter);
        stateList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the view given to the latest show(View), or null if plain show() was
                // used.
                if ((listner != null))
                    listner.onStateSelected(listAdapter.getItem(i), parentView);
                // Closes after every selection, even with no listener.
                dismiss();
            }
        });
    }

    /***
     * Clear the list data and add the new data to the ArrayAdapter
     * @param states - the Onstates of the option selector.
     */
    public void updateSpinnerStates(ArrayList<String> states)
    {
        // Replaces the entries rather than appending. An empty list leaves the dialog empty.
        listAdapter.clear();
        for (String state: states)
            listAdapter.add(state);
        listAdapter.notifyDataSetChanged();
    }

    public void show(View parentView)
    {
        show();
        // Set after show(), but item clicks only happen later, so the selection still receives
        // this view.
        this.parentView = parentView;
    }

    /**
     * Interface to listen for a selection to notify selected onstate to the view
     */
    public interface StateSpinnerListner
    {
        void onStateSelected(String selectedState,View parentView);
    }

}
