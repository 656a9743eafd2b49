/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.MediaInfo;

public abstract class GetMediaInfo extends ActionCallback {

	public GetMediaInfo(Service service) {
		super(new ActionInvocation(service.getAction("GetMediaInfo")));
		getActionInvocation().setInput("InstanceID", 0);
	}

	@Override
	public void success(ActionInvocation invocation) {
		// Only MediaDuration is read here; Cling fills MediaInfo from every output value.
		received(invocation, new MediaInfo(invocation.getOutput("MediaDuration")));
	}

	public abstract void received(ActionInvocation invocation, MediaInfo mediaInfo);
}
