/*
 * Stand-in for Realtek's SimpleConfig SDK (com.realtek.simpleconfig), which no registry serves:
 * the store of saved network profiles, keyed by the phone's MAC. The stand-in keeps no file, so
 * there is nothing to upgrade.
 */
package com.realtek.simpleconfig;

public class FileOps {

	private String key;

	public void SetKey(String key) {
		this.key = key;
	}

	public void UpgradeSsidPasswdFile() {
	}
}
