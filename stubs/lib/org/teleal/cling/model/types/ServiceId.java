/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.model.types;

import java.io.Serializable;

/** A service id, "urn:<namespace>:serviceId:<id>". */
public class ServiceId implements Serializable {

	private final String namespace;
	private final String id;

	public ServiceId(String namespace, String id) {
		this.namespace = namespace;
		this.id = id;
	}

	public static ServiceId valueOf(String s) {
		String[] parts = s.split(":");
		if (parts.length == 4 && "urn".equals(parts[0]) && "serviceId".equals(parts[2])) {
			return new ServiceId(parts[1], parts[3]);
		}
		// A string not in the form urn:namespace:serviceId:id becomes an id with an empty
		// namespace. Cling throws instead.
		return new ServiceId("", s);
	}

	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServiceId && namespace.equals(((ServiceId) o).namespace)
				&& id.equals(((ServiceId) o).id);
	}

	@Override
	public int hashCode() {
		return namespace.hashCode() * 31 + id.hashCode();
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":serviceId:" + id;
	}
}
