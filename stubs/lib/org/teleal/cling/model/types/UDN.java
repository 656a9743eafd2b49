/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves: the members
 * that the app calls, doing the real SSDP, description and SOAP work with java.net.
 */
package org.teleal.cling.model.types;

import java.io.Serializable;

/** A unique device name, held without its "uuid:" prefix. */
public class UDN implements Serializable {

	private final String identifierString;

	public UDN(String identifierString) {
		this.identifierString = identifierString;
	}

	public static UDN valueOf(String udnString) {
		return new UDN(udnString.startsWith("uuid:") ? udnString.substring(5) : udnString);
	}

	public String getIdentifierString() {
		return identifierString;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UDN && identifierString.equals(((UDN) o).identifierString);
	}

	@Override
	public int hashCode() {
		return identifierString.hashCode();
	}

	@Override
	public String toString() {
		return "uuid:" + identifierString;
	}
}
