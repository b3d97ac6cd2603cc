/*
 * Lets a group element take the access result reported for it.
 */
package com.zenvinor.common.bacnet.GroupMembersEnhanced;

import com.zenvinor.common.bacnet.data.BACnetProprietary;

public interface GroupMemberEnhancedInterface
{
    void SetAccessResult(BACnetProprietary.AccessResultValues value);
}
