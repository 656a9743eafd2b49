/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.Device;

/** A listener that does nothing until a subclass overrides what it needs. */
public class DefaultRegistryListener implements RegistryListener {

	@Override
	public void deviceAdded(Registry registry, Device device) {
	}

	@Override
	public void deviceRemoved(Registry registry, Device device) {
	}
}
