package com.galtarix.lapsule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What Android does for the app under Robolectric: it starts the activities that the app starts. */
public final class AppHost {

	private AppHost() {
	}

	private static final ArrayList<ActivityController<? extends Activity>> sStack = new ArrayList<ActivityController<? extends Activity>>();

	/** Starts the launcher activity, as Android does after LapsuleApplication. */
	public static ContentActivity launch() {
		ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class).setup();
		sStack.add(controller);
		return controller.get();
	}

	/** Closes what an earlier run left on screen, as when Android ends the app's process. */
	static void closeAll() {
		for (int i = sStack.size() - 1; i >= 0; i--) {
			try {
				sStack.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		sStack.clear();
	}

	/** Starts the activity that the app asked for last on top of the current one, or returns null. */
	public static Activity startNext() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!sStack.isEmpty()) {
				sStack.get(sStack.size() - 1).pause().stop();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			sStack.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts an activity by intent, as another app or the system would. */
	public static Activity start(Intent intent) {
		RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return startNext();
	}

	/** Rebuilds the top activity from its saved state, as Android does on rotation, and returns it. */
	public static Activity recreateTop() {
		ActivityController<? extends Activity> top = sStack.get(sStack.size() - 1);
		top.recreate();
		return top.get();
	}

	/** Finishes every activity above this one and brings it back, as the Back key would. */
	public static void finishAllAbove(Activity activity) {
		for (int i = sStack.size() - 1; i >= 0 && sStack.get(i).get() != activity; i--) {
			sStack.get(i).get().finish();
		}
		closeFinished();
	}

	/** Closes the top activities that finished and brings back the one below, as Android does. */
	public static Activity closeFinished() {
		while (sStack.size() > 1 && sStack.get(sStack.size() - 1).get().isFinishing()) {
			sStack.remove(sStack.size() - 1).pause().stop().destroy();
			sStack.get(sStack.size() - 1).restart().start().resume();
		}
		return sStack.get(sStack.size() - 1).get();
	}

	/** Launches the app, waits for the search, and picks the named speaker in the device list. */
	public static ContentActivity launchWithSpeaker(final String name) throws Exception {
		ContentActivity main = launch();
		Activity list = startNext();
		run(4500);
		final ListView devices = (ListView) list.findViewById(R.id.listView);
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(devices).contains(name);
			}
		});
		clickRow(devices, name);
		closeFinished();
		return main;
	}

	/** Taps the row of the list that shows this text on that text, as a finger does. */
	public static void clickRow(ListView list, String text) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View row = row(list, text);
		TextView label = null;
		for (TextView view : textViews(row)) {
			if (text.equals(view.getText().toString())) {
				label = view;
				break;
			}
		}
		int[] at = new int[2];
		int[] origin = new int[2];
		label.getLocationInWindow(at);
		list.getLocationInWindow(origin);
		float x = at[0] - origin[0] + label.getWidth() / 2f;
		float y = at[1] - origin[1] + label.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 1));
	}

	/**
	 * The row of the list that shows this text, scrolled into view as a finger would; of two on
	 * screen, the lower one, an entry below its heading of the same name.
	 */
	private static View row(ListView list, String text) {
		layOut(list);
		for (int direction : new int[] { 1, -1 }) {
			do {
				for (int i = list.getChildCount() - 1; i >= 0; i--) {
					if (texts(list.getChildAt(i)).contains(text)) {
						return list.getChildAt(i);
					}
				}
				if (!list.canScrollList(direction)) {
					break;
				}
				list.scrollListBy(direction * list.getHeight() / 2);
			} while (true);
		}
		throw new AssertionError("no row shows " + text + ": " + texts(list));
	}

	/** The settings of the named speaker, opened from its device-list row's settings button. */
	public static FragmentActivity openSpeakerSettings(ContentActivity main, String name) throws Exception {
		ListView menu = listIn(main.mServiceFragment.getView());
		runUntil(shows(menu, name));
		clickRow(menu, name);
		Activity list = startNext();
		ListView devices = (ListView) list.findViewById(R.id.listView);
		runUntil(shows(devices, name));
		row(devices, name).findViewById(R.id.settingView).performClick();
		FragmentActivity detail = (FragmentActivity) startNext();
		run(300);
		return detail;
	}

	/** Taps the left menu's entry with this text, as a user does. */
	public static void openMenuEntry(ContentActivity main, int text) throws Exception {
		clickRow(listIn(main.mServiceFragment.getView()), main.getString(text));
		run(300);
	}

	/** The list that a fragment's view is, or first holds. */
	public static ListView listIn(View view) {
		while (!(view instanceof ListView)) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		return (ListView) view;
	}

	/** Whether the view shows this text now. */
	public static Callable<Boolean> shows(final View view, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view != null && texts(view).contains(text);
			}
		};
	}

	/** Lays out a list that its window has not laid out yet (a dialog's), as the screen would. */
	private static void layOut(ListView list) {
		if (list.getChildCount() == 0 && list.getAdapter() != null && list.getAdapter().getCount() > 0) {
			list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
			list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
		}
	}

	/** The context-menu information of the first row of the list that shows this text, as a long press gives it. */
	public static ContextMenu.ContextMenuInfo longPress(ListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		long id = list.getItemIdAtPosition(position);
		if (list instanceof ExpandableListView) {
			return new ExpandableListView.ExpandableListContextMenuInfo(row,
					((ExpandableListView) list).getExpandableListPosition(position), id);
		}
		return new AdapterView.AdapterContextMenuInfo(row, position, id);
	}

	/** Chooses the context-menu entry (group, id) that a long press offered, as a user does. */
	public static void chooseContextItem(android.support.v4.app.Fragment fragment, final ContextMenu.ContextMenuInfo info,
			final int groupId, int itemId) {
		fragment.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}

			@Override
			public int getGroupId() {
				return groupId;
			}
		});
	}

	/** Lets the app run for ms: the main looper's clock and real time both move on. */
	public static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** Runs the app until the condition holds, for at most fifteen seconds. */
	public static void runUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			run(100);
		}
	}

	/** The texts of the visible text views under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : textViews(root)) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	/** The visible text views under root that show a text, in layout order. */
	private static List<TextView> textViews(View root) {
		List<TextView> views = new ArrayList<TextView>();
		collect(root, views);
		return views;
	}

	private static void collect(View view, List<TextView> views) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			views.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}
}
