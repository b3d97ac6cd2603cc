package com.zenvinor.myControl;

/**
 * Setpoint callbacks plus a hook for recoloring the control backgrounds.
 */
interface SpaceViewInterface extends SetpointInterface
{
    // Update the background colors of the controls as the controls are modified
    void setControlsBackground(int drawableId);
}
