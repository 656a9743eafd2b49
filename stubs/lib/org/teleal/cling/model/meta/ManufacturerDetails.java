/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.model.meta;

import java.io.Serializable;

public class ManufacturerDetails implements Serializable {

	private final String manufacturer;

	public ManufacturerDetails(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getManufacturer() {
		return manufacturer;
	}
}
