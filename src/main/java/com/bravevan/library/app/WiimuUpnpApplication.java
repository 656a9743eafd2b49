/*
 * Provides an abstract Android Application that, when created, publishes itself in the static
 * instance field, builds a WiimuUpnpTemplate wired to a browse listener the subclass supplies, and
 * starts repeating UPnP searches on a timer. A connectivity receiver watches Wi-Fi. When it
 * reports CONNECTED, the subclass hook onWifiReconnected runs, and the template's search is then
 * stopped and set up again. Subclasses decide whether logging is on, supply the listener and react
 * to reconnects. The smart-link classes read the static instance and upnpservice fields.
 */
package com.bravevan.library.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bravevan.library.upnp.WiimuUpnpBrowseListener;
import com.bravevan.library.upnp.WiimuUpnpTemplate;

import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.android.AndroidUpnpService;

public abstract class WiimuUpnpApplication extends Application{

    /**
     * Null until onCreate runs; the link task's timer skips its send while it is null.
     */
    public static WiimuUpnpApplication instance;
	

    /**
     * Used as the intent action that EasylinkBroadcastReceiver listens for; the broadcast it acts
     * on carries IP and UUID extras.
     */
    public static final String ACTION_EASY_LINK_OK = "easy link successful";
	Timer timer = null;
	/**
	 * the local upnp service for searching and receiving UPNP broadCasting
	 */
    public static  AndroidUpnpService upnpservice = null;
    /**
     * the WiimuUpnpTemplate which wraps the  local upnp service 
     * , provides the approaches to init and release the upnp service
     */
    WiimuUpnpTemplate wiimuUpnpTemplate;
    /**
     * user can implements this class for receiving the device registered and
     * the device removed EVENT
     */
    private WiimuUpnpBrowseListener wiimuUpnpBrowseListener;
    
    public void onCreate() {
    	super.onCreate();
    	instance = this;
    	init();
    }
    
    private void init(){
    	WiimuLogger.setEnabled(enableWiimuLogger());
    	wiimuUpnpBrowseListener = this.newWiimuUpnpBrowseListener();
    	// A null listener aborts application creation here, before the template, receiver or timer
    	// exist.
    	if(wiimuUpnpBrowseListener == null)throw new IllegalArgumentException("the method newWiimuUpnpBrowseListener() returns null") ;
    	wiimuUpnpTemplate = new WiimuUpnpTemplate(WiimuUpnpApplication.this);
    	wiimuUpnpTemplate.setRegistryListener(wiimuUpnpBrowseListener);
		IntentFilter wffilter = new IntentFilter();  
		wffilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiChangedCast,wffilter);   
		executeUpnpSearchByTimer();		
    }
    
    public abstract boolean enableWiimuLogger();
    public abstract WiimuUpnpBrowseListener newWiimuUpnpBrowseListener();
    public abstract void onWifiReconnected();
    
	public WiimuUpnpTemplate getWiimuUpnpTemplate() {
		return wiimuUpnpTemplate;
	}

	public WiimuUpnpBrowseListener getWiimuUpnpBrowseListener() {
		return wiimuUpnpBrowseListener;
	}

	public int getRegisterItemMaintainMaxAgeSeconds(){
    	return 60;
    }
	
    private void setEnableWiimuLoger(boolean enabled)
    {
       	WiimuLogger.setEnabled(enabled);
    }
    


    
	private void executeUpnpSearchByTimer(){
			if(timer == null) timer = new Timer();
			// The first search runs 1500 ms after startup and then every 3000 ms at fixed rate,
			// for example at 1.5 s, 4.5 s and 7.5 s, on the Timer's own background thread.
			timer.scheduleAtFixedRate(new TimerTask() {	
				@Override
					public void run() {
						if(getWiimuUpnpTemplate()!=null)getWiimuUpnpTemplate().executeUpnpSearch();
					}
			}, 1500, 3000);
	}

	private BroadcastReceiver wifiChangedCast = new BroadcastReceiver()
	{																						
		@Override					
		public void onReceive(Context context, Intent intent)
		{					 
			String anctionn = intent.getAction();
			if(anctionn.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				ConnectivityManager connectMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo.State wifistate = connectMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				
				// Only CONNECTED acts, and the hook runs before the search restart; the
				// DISCONNECTED, UNKNOWN and CONNECTING branches do nothing.
				if(wifistate == NetworkInfo.State.CONNECTED)
				{
					onWifiReconnected();
					restartUpnpSearch();
				}
				else if(wifistate == NetworkInfo.State.DISCONNECTED || wifistate == NetworkInfo.State.UNKNOWN)
				{

				}
				else if(wifistate == NetworkInfo.State.CONNECTING)
				{

					
				}
			}
		
		}

		// Stops the current search before initialising a new one; a null template skips both
		// steps.
		private void restartUpnpSearch() {
			WiimuUpnpTemplate upnptempl = getWiimuUpnpTemplate();
			if(upnptempl!=null){
				upnptempl.stopUpnpSearch();
				upnptempl.initUpnpSearch();
			}
		}
	};
    
}
