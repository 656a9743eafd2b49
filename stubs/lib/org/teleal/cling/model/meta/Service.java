/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceId;

import java.io.Serializable;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/** A service of a device, with its control URL and the actions its SCPD lists. */
public class Service implements Serializable {

	private final String serviceType;
	private final ServiceId serviceId;
	private final URL controlURL;
	private final Map<String, Action> actions = new LinkedHashMap<String, Action>();

	public Service(String serviceType, ServiceId serviceId, URL controlURL, Iterable<String> actionNames) {
		this.serviceType = serviceType;
		this.serviceId = serviceId;
		this.controlURL = controlURL;
		for (String name : actionNames) {
			actions.put(name, new Action(name, this));
		}
	}

	public Action getAction(String name) {
		return actions.get(name);
	}

	public String getServiceType() {
		return serviceType;
	}

	public ServiceId getServiceId() {
		return serviceId;
	}

	public URL getControlURL() {
		return controlURL;
	}
}
