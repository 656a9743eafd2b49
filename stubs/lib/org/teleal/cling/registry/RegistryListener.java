/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.Device;

public interface RegistryListener {

	void deviceAdded(Registry registry, Device device);

	void deviceRemoved(Registry registry, Device device);
}
