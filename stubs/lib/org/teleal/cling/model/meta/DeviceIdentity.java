/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

import java.io.Serializable;
import java.net.URL;

/** Who a discovered device is and where its description lives. */
public class DeviceIdentity implements Serializable {

	private final UDN udn;
	private final URL descriptorURL;

	public DeviceIdentity(UDN udn, URL descriptorURL) {
		this.udn = udn;
		this.descriptorURL = descriptorURL;
	}

	public UDN getUdn() {
		return udn;
	}

	public URL getDescriptorURL() {
		return descriptorURL;
	}

	@Override
	public String toString() {
		return "(RemoteDeviceIdentity) UDN: " + udn + ", Descriptor: " + descriptorURL;
	}
}
