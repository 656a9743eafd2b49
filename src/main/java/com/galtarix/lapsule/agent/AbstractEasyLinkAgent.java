/*
 * Defines how a device is given Wi-Fi credentials: implementations begin sending with startConfig
 * and stop with exit. Progress and results are reported through EasyLinkCallBack.
 */
package com.galtarix.lapsule.agent;

public abstract class AbstractEasyLinkAgent {
	
	
	
	/**
	 * Starts sending the wifi configuration to the device.
	 * 
	 * @param String
	 *            ssid. The SSID for connecting
	 * @param String
	 *            password. The password for connect ssid.
	 * @param int
	 *            localIP.
	 * 
	 * */
	public abstract void startConfig(String ssid, String password, int localIP);
	
	
	/**
	 * Stops the configuration and releases the callback.
	 * */
	public abstract void exit();


	/**
	 * Events an implementation raises to report the result. onSending gives progress as a count
	 * out of total.
	 */
	public interface EasyLinkCallBack{
		
		public void onConfigSuccess();

		public void onConfigFail();

		public void onConfigTimeout();

		public void onConfigStop();

		public void onConfigStart();
		
		public void onPasswordError();
		
		public void onSending(int progress,int total);

		public void onNoWifiError();
	}
	
}
