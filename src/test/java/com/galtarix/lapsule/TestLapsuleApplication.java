package com.galtarix.lapsule;

/**
 * LapsuleApplication as the host starts it under Robolectric: the UPnP service that it binds is
 * provided first, as Android would, and what an earlier test's application left running stops.
 */
public class TestLapsuleApplication extends LapsuleApplication {

	private static TestLapsuleApplication sLast;

	@Override
	public void onCreate() {
		AppHost.closeAll();
		if (sLast != null) {
			sLast.mLapsuleAgent.exit();
			if (server != null) {
				server.stop();
			}
		}
		sLast = this;
		UpnpHost.provideUpnpService(this);
		super.onCreate();
	}
}
