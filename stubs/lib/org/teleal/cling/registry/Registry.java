/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves: the devices
 * known by UDN, and the listeners told when one is added or removed.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.types.UDN;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {

	private final Map<UDN, Device> devices = new LinkedHashMap<UDN, Device>();
	private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();

	public void addListener(RegistryListener listener) {
		listeners.add(listener);
	}

	public void removeListener(RegistryListener listener) {
		listeners.remove(listener);
	}

	public synchronized Collection<Device> getDevices() {
		return new ArrayList<Device>(devices.values());
	}

	public synchronized Device getDevice(UDN udn) {
		return devices.get(udn);
	}

	public void addDevice(Device device) {
		synchronized (this) {
			if (devices.containsKey(device.getIdentity().getUdn())) {
				return;
			}
			devices.put(device.getIdentity().getUdn(), device);
		}
		// Listeners run synchronously on the thread that added the device, after the lock is
		// released. Cling hands each listener call to its listener executor instead.
		for (RegistryListener listener : listeners) {
			listener.deviceAdded(this, device);
		}
	}

	public void removeDevice(UDN udn) {
		Device device;
		synchronized (this) {
			device = devices.remove(udn);
		}
		if (device != null) {
			for (RegistryListener listener : listeners) {
				listener.deviceRemoved(this, device);
			}
		}
	}

	public void removeAllRemoteDevices() {
		for (Device device : getDevices()) {
			removeDevice(device.getIdentity().getUdn());
		}
	}
}
