/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.model.meta;

import java.io.Serializable;

/**
 * Keeps only the friendly name and manufacturer, whereas Cling's DeviceDetails also carries model
 * details and a serial number.
 */
public class DeviceDetails implements Serializable {

	private final String friendlyName;
	private final ManufacturerDetails manufacturerDetails;

	public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails) {
		this.friendlyName = friendlyName;
		this.manufacturerDetails = manufacturerDetails;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public ManufacturerDetails getManufacturerDetails() {
		return manufacturerDetails;
	}
}
