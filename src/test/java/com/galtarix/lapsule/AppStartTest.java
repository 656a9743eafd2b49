package com.galtarix.lapsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.StandInSpeaker;
import standin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	static StandInSpeaker kitchen = new StandInSpeaker("127.0.0.2", "Kitchen");
	static StandInSpeaker bedroom = new StandInSpeaker("127.0.0.3", "Bedroom");
	static WebStandIn web;

	@BeforeClass
	public static void startStandIns() throws Exception {
		web = new WebStandIn(WebStandIn.CATALOGUE);
		web.start();
		// Kitchen gets its queue and play status before start(), so once chosen it reports "Blue
		// Morning" by "Ada Lane" as playing, which the first test waits for in the player bar.
		kitchen.queue.add(new JSONObject("{\"item_id\":\"s1\",\"item_name\":\"Blue Morning\",\"item_type\":\"song\","
				+ "\"item_ext\":{\"duration\":185,\"like\":0,\"song_url\":\"http://x/s1.mp3\",\"artists_name\":\"Ada Lane\",\"albumsname\":\"B\"}}"));
		kitchen.status = "play";
		kitchen.start();
		bedroom.start();
	}

	@AfterClass
	public static void stopStandIns() {
		web.stop();
		kitchen.stop();
		bedroom.stop();
	}

	@Test
	public void startSearchesThenPickingASpeakerShowsItsSong() throws Exception {
		final ContentActivity main = AppHost.launch();
		final Activity list = AppHost.startNext();
		assertTrue(list instanceof DeviceListActivity);
		// run moves both the looper clock and real time, so the speakers can answer the search;
		// runUntil then waits for exactly two rows, one per speaker.
		AppHost.run(5000);
		final ListView devices = (ListView) list.findViewById(R.id.listView);
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return devices.getCount() == 2;
			}
		});
		assertTrue(AppHost.texts(devices).contains("Kitchen"));
		assertTrue(AppHost.texts(devices).contains("Bedroom"));

		AppHost.clickRow(devices, "Kitchen");
		// Tapping a row both finishes the list activity and makes Kitchen the selected device
		// agent before any looper time passes.
		assertTrue(list.isFinishing());
		assertEquals("Kitchen", LapsuleApplication.getInstance().getSelectDeviceAgent().getDeviceName());
		// closeFinished pops the finished list off AppHost's stack and resumes the activity below,
		// which must be the launched ContentActivity.
		assertEquals(main, AppHost.closeFinished());
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppHost.texts(main.findViewById(R.id.playerBar)).contains("Blue Morning");
			}
		});
		assertTrue(AppHost.texts(main.findViewById(R.id.playerBar)).contains("Ada Lane"));
		// Opening the side menu shows mServiceFragment, which lists the selected speaker and the
		// local service entry.
		main.findViewById(R.id.menuIndicator).performClick();
		AppHost.run(1000);
		assertTrue(AppHost.texts(main.mServiceFragment.getView()).contains("Kitchen"));
		assertTrue(AppHost.texts(main.mServiceFragment.getView()).contains(main.getString(R.string.local_service)));
		// "Open Songs" and "Morning Radio" come from WebStandIn.CATALOGUE as served by the web
		// server; the content frame may fill later than the menu, hence the wait.
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppHost.texts(main.findViewById(R.id.contentFrame)).contains("Open Songs");
			}
		});
		assertTrue(AppHost.texts(main.findViewById(R.id.contentFrame)).contains("Morning Radio"));
	}

	@Test
	public void refreshOnTheDeviceListSearchesAgain() throws Exception {
		AppHost.launch();
		Activity list = AppHost.startNext();
		AppHost.run(5000);
		// The count is read after the first search has had 5 s, so only the searches the refresh
		// starts can raise it.
		int searches = kitchen.searches;
		list.findViewById(R.id.rightImageBtn).performClick();
		AppHost.run(1000);
		assertTrue(kitchen.searches > searches);
	}

	@Test
	public void leavingTheSearchScreenKeepsItForTheReturn() throws Exception {
		AppHost.launch();
		// The activity is built directly, not through startNext, so the test holds its controller
		// and drives the lifecycle itself; KEY_IS_SEARCH true makes it open on the search.
		ActivityController<DeviceListActivity> search = Robolectric.buildActivity(DeviceListActivity.class,
				new Intent().putExtra(DeviceListActivity.KEY_IS_SEARCH, true)).setup();
		AppHost.run(500);
		// Stopped after only 500 ms, so the search is still running, and the frame must still hold
		// the SearchFragment afterwards.
		search.pause().stop();
		AppHost.run(300);
		assertTrue(search.get().getSupportFragmentManager().findFragmentById(R.id.fragment_frame) instanceof SearchFragment);
		search.restart().start().resume();
		AppHost.run(5000);
		// After the restart the search gets 5 s to finish, and the frame should then have switched
		// to the device list.
		assertTrue(search.get().getSupportFragmentManager().findFragmentById(R.id.fragment_frame) instanceof DeviceListFragment);
		// This controller is not on AppHost's stack, so the test has to close it itself.
		search.pause().stop().destroy();
	}
}
