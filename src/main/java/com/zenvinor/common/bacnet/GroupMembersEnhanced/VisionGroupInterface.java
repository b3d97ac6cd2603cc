/*
 * Declares what a group-display element provides: a way to accept rendering info, its edit mode
 * and its decimal count. EditInGroup maps codes 0 to 2 to the three modes, and FromValue returns
 * NO for any unknown code.
 */
package com.zenvinor.common.bacnet.GroupMembersEnhanced;

import com.zenvinor.common.bacnet.data.BACnetProprietary;

public interface VisionGroupInterface
{
    void setRenderingInfo(BACnetProprietary.RenderingInfoPoint rendering);

    EditInGroup GetEditInGroup();

    int GetDecimals();

    enum EditInGroup
    {
        NO (0),
        AUTO (1),
        TIMED_OVERRIDE (2);
        private final int value;

        EditInGroup (int value)
        {
            this.value = value;
        }

        public static EditInGroup FromValue(int value)
        {
            EditInGroup obj = NO;
            for (EditInGroup type : EditInGroup.values())
            {
                if (type.value == value)
                    obj = type;
            }
            return obj;
        }

    }
}
