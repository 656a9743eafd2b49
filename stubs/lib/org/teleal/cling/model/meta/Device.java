/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceId;

import java.io.Serializable;
import java.util.List;

/** A device found on the network, as its description tells it. */
public class Device implements Serializable {

	private final DeviceIdentity identity;
	private final String deviceType;
	private final DeviceDetails details;
	private final List<Service> services;

	public Device(DeviceIdentity identity, String deviceType, DeviceDetails details, List<Service> services) {
		this.identity = identity;
		this.deviceType = deviceType;
		this.details = details;
		this.services = services;
	}

	public DeviceIdentity getIdentity() {
		return identity;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	public Service findService(ServiceId serviceId) {
		for (Service service : services) {
			if (service.getServiceId().equals(serviceId)) {
				return service;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "(RemoteDevice) Identity: " + identity;
	}
}
