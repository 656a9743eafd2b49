/*
 * Stand-in for the Pgyer crash-reporting SDK (com.pgyersdk), which no registry serves: a crash
 * service is not rebuilt; registering keeps the app's context and reports nothing.
 */
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

	private static Context sContext;

	public static void register(Context context) {
		sContext = context.getApplicationContext();
	}
}
