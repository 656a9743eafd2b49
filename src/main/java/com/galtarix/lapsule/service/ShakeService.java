/*
 * Runs as a started, unbound Android service that keeps shake detection alive and turns each
 * detected shake into a skip on the currently selected device agent. onCreate builds the listener
 * and registers the service as its shake callback.
 */
package com.galtarix.lapsule.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galtarix.lapsule.LapsuleApplication;
import com.galtarix.lapsule.ShakeListener;
import com.galtarix.lapsule.agent.DeviceAgent;

public class ShakeService extends Service implements ShakeListener.OnShakeListener
{
	private ShakeListener mShakeListener;
	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported, so the service is only ever started.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(this);
	}
	
	@Override
	public void onDestroy()
	{
		// Restart the service so shake detection keeps running
		Intent service = new Intent(this, ShakeService.class);
		startService(service);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	@Override
	public void onShake()
	{	
		// A shake does nothing when no device agent is selected.
		DeviceAgent deviceAgent = LapsuleApplication.getInstance().getSelectDeviceAgent();
        if (deviceAgent != null)
        {
            deviceAgent.skip();
        }
	}
}
