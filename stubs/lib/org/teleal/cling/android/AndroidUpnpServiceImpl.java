/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves: the Android
 * service that runs the registry and the control point while it is bound.
 */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

	protected Registry registry;
	protected ControlPoint controlPoint;
	private final Binder binder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		registry = new Registry();
		controlPoint = new ControlPoint(registry);
		controlPoint.startListening();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		controlPoint.shutdown();
		super.onDestroy();
	}

	protected class LocalBinder extends Binder implements AndroidUpnpService {

		@Override
		public ControlPoint getControlPoint() {
			return controlPoint;
		}

		@Override
		public Registry getRegistry() {
			return registry;
		}
	}
}
