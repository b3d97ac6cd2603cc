/*
 * Reads and writes the auto/manual flag of a group element. It uses the local point-info bit, plus
 * the state RemoteAutoManual holds when the element is BACnet.
 */
package com.zenvinor.common.base;

import com.zenvinor.common.bacnet.RemoteAutoManual;
import com.zenvinor.common.bacnet.RemoteAutoManual.AutoManualState;
import com.zenvinor.common.bacnet.group.GroupElementEx;
import com.zenvinor.common.rcp.group.GroupElement;

public class AutoManual
{
	public static boolean isManual(GroupElement ref)
	{
		boolean isManual = ref.getPtInfo().getbAutoManual().getBool();
		if (ref.IsBACnet()) {
			// A set local bit wins, and the remote state is only queried when it is clear; then
			// MANUAL remotely also counts as manual.
			isManual = isManual ? true: RemoteAutoManual.GetState(ref.GetMnemonic()) == AutoManualState.MANUAL;
		}
		return isManual;
	}

	public static void updateAutoManual(GroupElement ref, boolean state)
	{
		ref.getPtInfo().getbAutoManual().set(state);
		if (ref.IsBACnet())
		{
			GroupElementEx refEx = (GroupElementEx)ref;
			AutoManualState currentState = RemoteAutoManual.GetState(ref.GetMnemonic());
			// While the remote state is UNKNOWN no remote write is sent, so only the local bit
			// changes.
			if(!currentState.equals(AutoManualState.UNKNOWN)) {
				RemoteAutoManual.SetState(refEx.getDevice().getInt(), refEx.getObjectID(), state ? AutoManualState.MANUAL : AutoManualState.AUTO);
			}
		}
	}

}
