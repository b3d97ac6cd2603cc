/*
 * Callbacks the host activity provides to control fragments: view lookup, permission checks, data
 * requests, value writes, and group view state.
 */
package com.zenvinor.myControl;

import android.view.View;

import com.zenvinor.common.rcp.group.GroupElement;

interface ControlsInterface {
    <T extends View> T findViewById(int id);

    boolean canModify(GroupElement geControl);
    void getData(String editingControlKey); 
    void modifyGroupElement(GroupElement groupElement, float newValue);
    boolean IsActiveGroupView();
    void noPermissions();
}
