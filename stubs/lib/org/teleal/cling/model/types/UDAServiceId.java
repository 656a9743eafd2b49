/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.model.types;

/** A service id of the UPnP forum's namespace, such as "AVTransport". */
public class UDAServiceId extends ServiceId {

	public UDAServiceId(String id) {
		super("upnp-org", id);
	}
}
