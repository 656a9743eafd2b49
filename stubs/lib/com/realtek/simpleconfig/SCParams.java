/*
 * Stand-in for Realtek's SimpleConfig SDK (com.realtek.simpleconfig), which no registry serves:
 * the credentials of the network being configured.
 */
package com.realtek.simpleconfig;

public class SCParams {

	public static String ConnectedSSID;
	public static String ConnectedPasswd;
	public static boolean IsOpenNetwork;
}
