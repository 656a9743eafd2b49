/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.support.model;

public class MediaInfo {

	private final String mediaDuration;

	public MediaInfo(String mediaDuration) {
		this.mediaDuration = mediaDuration;
	}

	public String getMediaDuration() {
		return mediaDuration;
	}
}
