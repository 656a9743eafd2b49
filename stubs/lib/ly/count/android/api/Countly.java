/*
 * Stand-in for the Countly analytics SDK (ly.count.android.api), which no registry serves in this
 * old form: it keeps the session count of started and stopped screens and sends nothing.
 */
package ly.count.android.api;

public class Countly {

	private static final Countly sInstance = new Countly();
	private int activityCount;
	private int sessionCount;

	public static Countly sharedInstance() {
		return sInstance;
	}

	/** A screen became visible; the first one begins a session. */
	public synchronized void onStart() {
		if (activityCount++ == 0) {
			sessionCount++;
		}
	}

	/** A screen went away; the last one ends the session. */
	public synchronized void onStop() {
		if (activityCount > 0) {
			activityCount--;
		}
	}

	public synchronized boolean isSessionActive() {
		return activityCount > 0;
	}
}
