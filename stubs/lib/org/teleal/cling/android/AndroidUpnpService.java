/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/** What a client gets from binding AndroidUpnpServiceImpl. */
public interface AndroidUpnpService {

	ControlPoint getControlPoint();

	Registry getRegistry();
}
