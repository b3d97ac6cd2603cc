/*
 * Pops up a title-less chooser of manual, auto and timed modes for one parent view. Manual and
 * auto report straight to the listener and close. Timed opens a HoldTimeDialog preloaded with the
 * stored hold time, and that dialog calls back into setHoldTime or setAllAuto, which forward to
 * the listener. show(View) must be used to open it, because it records the parent view returned
 * with every callback and sets whether the timed option is visible.
 */
package com.zenvinor.myControl.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zenvinor.myControl.R;
import com.zenvinor.myControl.myControlApp;

public class AutoManualTimedSpinner extends Dialog implements HoldTimeDialog.HoldTime
{
    public interface AutoManualTimedSpinnerListener
    {
        void onStateSelected(AutoManualTimedEnum state, View parentView);
        void setHoldTime(float holdTime, View parentView);
        void setAllAuto();
    }

    public enum AutoManualTimedEnum
    {
        MANUAL, TIMED, AUTO, INVALID
    }

    private final AutoManualTimedSpinnerListener listener;
    private final HoldTimeDialog holdTimeDialog;

    /**
     * The last mode picked or set, which stays null until setState or a selection.
     */
    private AutoManualTimedEnum state;

    private boolean showHoldTime = false;
    private boolean isEnabled = false;

    private int holdTime;

    private View parentView;

    private Button timedButton;

    public AutoManualTimedSpinner(Context context, AutoManualTimedSpinnerListener listener)
    {
        super(context);
        this.listener = listener;

        holdTimeDialog = new HoldTimeDialog(this, myControlApp.instance.loader.GetActiveGroupTimedOverride(), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set the content view to the custom layout
        setContentView(R.layout.auto_manual_timed_spinner);

        // Set the on click listeners for the text view.
        findViewById(R.id.manual_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking the current mode again only closes the dialog, without notifying the
                // listener.
                if(state != AutoManualTimedEnum.MANUAL)
                {
                    onStateSelected(AutoManualTimedEnum.MANUAL);
                }

                dismiss();
            }
        });

        findViewById(R.id.auto_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(state != AutoManualTimedEnum.AUTO)
                {
                    onStateSelected(AutoManualTimedEnum.AUTO);
                }

                dismiss();
            }
        });

        timedButton = findViewById(R.id.timed_text);
        timedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hold-time dialog starts at the value last given to setTimedOverride.
                holdTimeDialog.setTime(holdTime);
                holdTimeDialog.show();
            }
        });
    }

    @Override
    public void setHoldTime(float holdTime)
    {
        // A confirmed hold time marks the mode TIMED and closes this chooser before the listener
        // hears of it.
        state = AutoManualTimedEnum.TIMED;
        dismiss();
        this.listener.setHoldTime(holdTime, parentView);
    }

    @Override
    public void setAllAuto()
    {
        this.listener.setAllAuto();
    }

    public void disableTimedOverride()
    {
        showHoldTime = false;
    }

    public void enableTimedOverride()
    {
        showHoldTime = true;
    }

    private void onStateSelected(AutoManualTimedEnum newState)
    {
        state = newState;
        listener.onStateSelected(state, parentView);
    }

    public void show(View parentView)
    {
        // show() must come first, because the dialog's onCreate runs on its first show and only
        // then is timedButton assigned. Setting the visibility earlier would dereference null.
        show();
        this.parentView = parentView;
        timedButton.setVisibility(showHoldTime ? View.VISIBLE : View.GONE);
    }
    public AutoManualTimedEnum getState() { return state; }
    public void setState(AutoManualTimedEnum state) { this.state = state; }

    /**
     * Stored as a whole number and handed to the hold-time dialog on the next tap on the timed
     * option.
     */
    public void setTimedOverride(int holdTime)
    {
        this.holdTime = holdTime;
    }

    /**
     * The flag is only stored and returned here; this class never reads it itself.
     */
    public boolean isEnabled() { return isEnabled; }
    public void setEnabled(boolean enabled) { isEnabled = enabled; }
}
