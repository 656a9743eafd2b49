/*
 * Stand-in for the Pgyer update SDK (com.pgyersdk), which no registry serves: the newest version
 * that the update service reported.
 */
package com.pgyersdk.javabean;

public class AppBean {

	private final String versionName;
	private final int versionCode;
	private final String downloadURL;
	private final String releaseNote;

	public AppBean(String versionName, int versionCode, String downloadURL, String releaseNote) {
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.downloadURL = downloadURL;
		this.releaseNote = releaseNote;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public String getReleaseNote() {
		return releaseNote;
	}
}
