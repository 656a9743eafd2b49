/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.support.model;

/** The AVTransport position of a track: its duration and the time played, "H:MM:SS". */
public class PositionInfo {

	private final String trackDuration;
	private final String relTime;

	public PositionInfo(String trackDuration, String relTime) {
		this.trackDuration = trackDuration;
		this.relTime = relTime;
	}

	public String getTrackDuration() {
		return trackDuration;
	}

	public String getRelTime() {
		return relTime;
	}

	public long getTrackDurationSeconds() {
		return toSeconds(trackDuration);
	}

	public long getTrackElapsedSeconds() {
		return toSeconds(relTime);
	}

	/** "H:MM:SS" or "H:MM:SS.fff" in seconds; anything else, such as NOT_IMPLEMENTED, is 0. */
	static long toSeconds(String time) {
		if (time == null || !time.matches("\\d+:\\d{1,2}:\\d{1,2}(\\.\\d*)?")) {
			return 0;
		}
		String[] parts = time.split("[:.]");
		return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
	}
}
