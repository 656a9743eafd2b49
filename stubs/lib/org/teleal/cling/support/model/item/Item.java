/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

import java.util.ArrayList;
import java.util.List;

public class Item extends DIDLObject {

	private final List<Res> resources = new ArrayList<Res>();

	public List<Res> getResources() {
		return resources;
	}

	public Res getFirstResource() {
		return resources.isEmpty() ? null : resources.get(0);
	}
}
