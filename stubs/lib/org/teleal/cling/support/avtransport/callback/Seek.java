/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Seeks to a time in the track ("HH:MM:SS", REL_TIME) of instance 0. */
public abstract class Seek extends ActionCallback {

	public Seek(Service service, String relativeTimeTarget) {
		super(new ActionInvocation(service.getAction("Seek")));
		getActionInvocation().setInput("InstanceID", 0);
		getActionInvocation().setInput("Unit", "REL_TIME");
		getActionInvocation().setInput("Target", relativeTimeTarget);
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}
