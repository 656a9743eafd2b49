/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.support.model;

import java.io.Serializable;

/** A resource of a DIDL item: its URL. */
public class Res implements Serializable {

	private final String value;

	public Res(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
