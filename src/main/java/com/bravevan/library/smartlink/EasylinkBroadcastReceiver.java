package com.bravevan.library.smartlink;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.bravevan.library.app.WiimuUpnpApplication;

import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.model.message.header.EASYLINKHeader;

/**
 * Drives one easy link run. It starts a LinkTask on its own thread, and on an ACTION_EASY_LINK_OK
 * broadcast carrying IP and UUID it stops the task and reports completion.
 */
public class EasylinkBroadcastReceiver extends BroadcastReceiver
{

	private LinkTask linkTask;

	private String password;
	OnLinkingListener linkListener;
	/**
	 * Guards register and unregister, since unregisterReceiver throws IllegalArgumentException for
	 * a receiver that is not registered.
	 */
	boolean isRegisted = false;
	
	private void registEasylinkBroadcast(Context context){
		if(!isRegisted){
			IntentFilter wffilter = new IntentFilter(WiimuUpnpApplication.ACTION_EASY_LINK_OK);  
			// From API 33 the flagged overload is used. RECEIVER_NOT_EXPORTED keeps delivery to
			// broadcasts sent from within this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(this, wffilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(this,wffilter);
			}
			isRegisted = true;
		}
	}
	
	private void unregistEasylinkBroadcast(Context context){
		if(isRegisted){
			context.unregisterReceiver(this);
			isRegisted = false;
		}
	}
	
	public void onCreate(Application context){
		registEasylinkBroadcast(context);
	}
	
	public void onDestroy(Application context){
		unregistEasylinkBroadcast(context);
		if(linkTask!=null)
			linkTask.stopSearch();
	}

	/**
	 * start  smart link process
	 * @param password   the router's SSID password   if the router has no password,pls pass empty String instead of null 
	 * @param linkListener  the listener ,the method onLinkCompleted(String IP, String UUID) reports that the easylink device has been found ,
	 * the method onStop reports that the smart link stopped
	 */
	public void onStartEasylink(String password, OnLinkingListener linkListener) {
		if(password==null) throw new IllegalArgumentException("password is null");
		// a run still going is stopped first, as its task is no longer kept after this
		onStopEasylink();
		this.linkListener = linkListener;
		this.password = password;

		// A maxDuration of 0 makes the controller use its 70000 ms default.
		linkTask = new LinkTask(password,0);

		// Runs on a new thread, not the caller's.
		new Thread(linkTask).start();
	} 	
	
	/**
	 * start  smart link process
	 * @param password   the router's SSID password   if the router has no password,pls pass empty String instead of null
	 * @param maxDuration the timeout in milliseconds;  zero or negative uses the default 70000ms
	 * @param linkListener  the listener ,the method    onLinkCompleted(String IP, String UUID) reports that the easylink device has been found ,
	 * the method onStop reports that the smart link stopped
	 */
	public void onStartEasylink(String password, int maxDuration, OnLinkingListener linkListener) {
		
		if(password==null) throw new IllegalArgumentException("password is null");
		// a run still going is stopped first, as its task is no longer kept after this
		onStopEasylink();
		this.linkListener = linkListener;
		this.password = password;

		linkTask = new LinkTask(password,maxDuration);

		new Thread(linkTask).start();
	} 
	
	
	
	/**
	 * stop the easy link process
	 */
	public void onStopEasylink() {
		if(linkTask!=null)
			linkTask.stopSearch();
	}

	@Override

	public void onReceive(Context context, Intent intent)

	{

		String anctionn = intent.getAction();
		
		// Both extras must be present, otherwise the broadcast is ignored. Unregistering here
		// means a later run needs onCreate again to hear the next broadcast.
		if (anctionn.equals(WiimuUpnpApplication.ACTION_EASY_LINK_OK) && intent.hasExtra("IP") && intent.hasExtra("UUID"))

		{

			unregistEasylinkBroadcast(context);
			String String_IP = intent.getStringExtra("IP");
			String UUID = intent.getStringExtra("UUID");

			if (linkTask != null) {
				
				linkTask.stopSearchAndCheckUpnp(String_IP, UUID);
			}
		}

	}

	

	class LinkTask implements Runnable

	{

		final EASYLINKHeader easylinkHeader ;
		final String TaskName;
		private String password;

		EaszyLinkController controller;

		Timer linkTimer;

		

		public LinkTask(String password,  int maxDuration)

		{

			this.password = password;

			controller = new EaszyLinkController();

			controller.setMaxDuration(maxDuration);

			linkTimer = new Timer();

			easylinkHeader = new EASYLINKHeader();
			// identifies the task in logs; the password is kept out of it
			TaskName = "LinkTask / " + System.currentTimeMillis( );

		}

		
		private void stopSearch()
		{
			// Read once, as the timer task or onStop may null the field meanwhile.
			Timer timer = linkTimer;
			if(timer != null)
			{
				timer.cancel();
				// Nulling the field lets run() create a fresh Timer, and it lets onStop and the
				// timer task skip an already cancelled one.
				linkTimer = null;
			}
			controller.stopSearch();
		}
		public void stopSearchAndCheckUpnp(final String IP , String UUID)

		{
			stopSearch();
			
			// The stop request goes out on its own thread because onReceive runs on the main
			// thread, where network access throws on Android. At most 100 bytes of the reply are
			// read, and they are only logged.
			String stopURL = "http://"+IP+"/httpapi.asp?command=EasyLinkResponseStop";
			new Thread(){
				public void run() {
					try {
						URL url = new URL(stopURL);
						byte[] reqb = new byte[100];
						try (InputStream is = url.openStream()) {
							is.read(reqb);
						}
						String res = new String(reqb);
						Log.e("mediaScanner", "上报IP "+IP+", stop ？"+res);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
			
				System.out.println("parse ok all-----stopSearchAndCheckUpnp");
				Log.e("VERSION_CHECKER", "parse ok all-----stopSearchAndCheckUpnp");
				// The listener is told at once and does not wait for the stop request to finish.
				if(linkListener != null)
				{
					linkListener.onLinkCompleted(IP, UUID);
				}

		}

		

		@Override

		public void run()

		{
			
			if(linkTimer == null)
				linkTimer = new Timer();
			TimerTask timerTaskSchedule = new TimerTask() {
				
				@Override
				public void run() {

					// The timer cancels itself once the controller has stopped searching and its
					// duration exceeds 2000 ms.
					if(!controller.isSearching() && controller.getDuration() > 2000)
					{
						if(linkTimer != null)
						{
							linkTimer.cancel();
							linkTimer = null;
							
						}
						return;
					}
					
					// Nothing is sent until the application has been created.
					if(WiimuUpnpApplication.instance == null)return;
					
					System.err.println("sending EasyLinkHeader entry-----");
					if(WiimuUpnpApplication.upnpservice != null)
					{
						System.err.println("sending EasyLinkHeader-----"+TaskName);
						WiimuUpnpApplication.upnpservice.getControlPoint().search(easylinkHeader);
					}
					
				}
			};

			// An EASYLINK search header is sent immediately and then every 4000 ms.
			linkTimer.scheduleAtFixedRate(timerTaskSchedule, 0, 1000 * 4);
			
			controller.setOnLinkingListener(new OnLinkingListener()
			{
				
				@Override
				public void onTimeout()
				{
					if(linkListener!=null)linkListener.onTimeout();
				}
				
				@Override
				public void onStop()
				{
					// Stopping the controller also stops this search timer.
					if(linkTimer!=null)
					{
						linkTimer.cancel();
						linkTimer = null;
					}
					if(linkListener!=null)linkListener.onStop();
				}
				
				@Override
				public void onStart()
				{
					if(linkListener!=null)linkListener.onStart();
				}
				
				@Override
				public void onSending(int duration , int maxDuration)
				{
					if(linkListener!=null)linkListener.onSending(duration,  maxDuration);
				}
				
				@Override
				public void onSendFailure(Exception e)
				{
					if(linkListener!=null){
						linkListener.onSendFailure(e);
					}
				}
				
				@Override
				public void onLinkCompleted(String IP, String UUID)
				{
					if(linkListener!=null){
		                linkListener.onLinkCompleted(IP, UUID);
                    }
				}
			});
			
			// The listener is set first so that a failure reported by beginSearch reaches it.
			controller.beginSearch(password);

		}

	}
}
