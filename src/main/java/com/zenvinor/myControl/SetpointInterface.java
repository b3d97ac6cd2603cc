package com.zenvinor.myControl;

/**
 * Callback for hosts of setpoint controls. It adds setpoint-change reporting.
 */
interface SetpointInterface extends ControlsInterface
{
    // Update the data in the calling Activity
    void onSetpointChanged(SetpointControls.States state, float sp);
}
