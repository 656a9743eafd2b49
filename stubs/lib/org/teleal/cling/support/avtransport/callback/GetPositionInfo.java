/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.PositionInfo;

public abstract class GetPositionInfo extends ActionCallback {

	public GetPositionInfo(Service service) {
		super(new ActionInvocation(service.getAction("GetPositionInfo")));
		getActionInvocation().setInput("InstanceID", 0);
	}

	@Override
	public void success(ActionInvocation invocation) {
		// Only TrackDuration and RelTime are read; Cling builds PositionInfo from every output
		// value.
		received(invocation, new PositionInfo(invocation.getOutput("TrackDuration"), invocation.getOutput("RelTime")));
	}

	public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}
