package com.galtarix.lapsule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.StandInSpeaker;
import standin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

	static StandInSpeaker speaker = new StandInSpeaker("127.0.0.7", "Garden");
	/**
	 * Kept apart from speaker.sdCard because one test sets that field to null; startApp puts it
	 * back before every test.
	 */
	static File sdCard;
	ContentActivity main;
	File song;

	@BeforeClass
	public static void startSpeaker() throws Exception {
		speaker.start();
		sdCard = speaker.sdCard;
	}

	@AfterClass
	public static void stopSpeaker() {
		speaker.stop();
	}

	@Before
	public void startApp() throws Exception {
		// Clearing the log makes received(...).get(0) in each test mean the first command of that
		// test.
		speaker.received.clear();
		speaker.sdCard = sdCard;
		// Emptying the folder means a copy made by an earlier test cannot look like one this test
		// made.
		for (File file : sdCard.listFiles()) {
			file.delete();
		}
		// The phone: its Wi-Fi address and one song in its media store.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setConnectionInfo(wifi);
		song = File.createTempFile("sunrise", ".mp3");
		// The bytes are small and known, so the served file and the SD-card copy can be compared
		// with them byte for byte.
		Files.write(song.toPath(), "ID3 sunrise bytes".getBytes("UTF-8"));
		MediaStoreHost.install();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, "Sunrise");
		values.put(MediaStore.Audio.Media.ARTIST, "Dee");
		values.put(MediaStore.Audio.Media.ALBUM, "Days");
		values.put(MediaStore.Audio.Media.ALBUM_ID, 1L);
		values.put(MediaStore.Audio.Media.DATA, song.getPath());
		// The duration is in milliseconds, so 120000 is a two-minute song.
		values.put(MediaStore.Audio.Media.DURATION, 120000L);
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		// launchWithSpeaker waits for the search, taps Garden in the device list, and returns to
		// ContentActivity.
		main = AppHost.launchWithSpeaker("Garden");
	}


	/**
	 * Looked up on each call, since opening a menu entry puts a different fragment in
	 * contentFrame.
	 */
	private Fragment content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
	}


	/**
	 * One read of at most 4096 bytes, trimmed to what that read returned; the bodies here are a
	 * few bytes, so "moon" yields a 4-byte array.
	 */
	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		byte[] data = new byte[4096];
		int len = in.read(data);
		in.close();
		return java.util.Arrays.copyOf(data, len);
	}

	@Test
	public void localMusicPlaysThroughThePhonesServer() throws Exception {
		AppHost.openMenuEntry(main, R.string.local_music);
		final ListView list = (ListView) content().getView().findViewById(R.id.lv_music);
		AppHost.runUntil(AppHost.shows(list, "Sunrise"));
		AppHost.clickRow(list, "Sunrise");
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !speaker.received("add_queue_to_play").isEmpty();
			}
		});
		// Takes the URL of the first song in the first add_queue_to_play command; it must point at
		// the phone and serve the very bytes of the temp file.
		String url = speaker.received("add_queue_to_play").get(0).getJSONArray("songs").getJSONObject(0).getString("songurl");
		assertTrue(url.startsWith("http://127.0.0.1:"));
		assertArrayEquals(Files.readAllBytes(song.toPath()), fetch(url));
	}

	@Test
	public void aLocalSongGoesToTheSdCardUnlessItIsThere() throws Exception {
		AppHost.openMenuEntry(main, R.string.local_music);
		final ListView list = (ListView) content().getView().findViewById(R.id.lv_music);
		AppHost.runUntil(AppHost.shows(list, "Sunrise"));
		// The long press yields the row's context-menu info; entry id 0 in the fragment's own
		// group (its id) copies the song to the SD card, named by its title as Sunrise.mp3.
		AppHost.chooseContextItem(content(), AppHost.longPress(list, "Sunrise"), content().getId(), 0);
		final File copy = new File(sdCard, "Sunrise.mp3");
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return copy.isFile();
			}
		});
		assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(copy.toPath()));

		// The same choice a second time finds Sunrise.mp3 already there, so instead of copying,
		// the app shows an alert with the title followed by song_exist_hint.
		AppHost.chooseContextItem(content(), AppHost.longPress(list, "Sunrise"), content().getId(), 0);
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).equals(
						"Sunrise " + main.getString(R.string.song_exist_hint));
			}
		});
	}

	@Test
	public void aChannelSongGoesToTheSdCardAndAgainAfterConfirming() throws Exception {
		// The web server is started only here, since only channel songs come from its catalogue.
		WebStandIn web = new WebStandIn(WebStandIn.CATALOGUE);
		web.start();
		try {
			AppHost.openMenuEntry(main, R.string.net_service);
			final ListView services = (ListView) content().getView().findViewById(R.id.listView);
			AppHost.runUntil(AppHost.shows(services, "Open Songs"));
			AppHost.clickRow(services, "Open Songs");
			AppHost.run(300);
			// The channel's song page sits in channelFrame, not in contentFrame.
			final Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.channelFrame);
			final ListView songs = (ListView) page.getView().findViewById(R.id.expandableListView);
			AppHost.runUntil(AppHost.shows(songs, "Red Sky"));
			// Entry id 6 in the page's group copies "Red Sky"; the copy must hold exactly what the
			// web server returns for that song.
			AppHost.chooseContextItem(page, AppHost.longPress(songs, "Red Sky"), page.getId(), 6);
			final File copy = new File(sdCard, "Red Sky.mp3");
			AppHost.runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return copy.isFile();
				}
			});
			assertEquals("ID3 s4.mp3", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
			// The copy's time is set to 0 so that a rewrite after confirming shows up as
			// lastModified > 0.
			copy.setLastModified(0);
			AppHost.chooseContextItem(page, AppHost.longPress(songs, "Red Sky"), page.getId(), 6);
			AppHost.runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
							shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Red Sky.mp3 ");
				}
			});
			// The positive button confirms the overwrite that the alert about Red Sky.mp3 asks
			// for.
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return copy.lastModified() > 0;
				}
			});
		} finally {
			web.stop();
		}
	}

	@Test
	public void soundBoxMusicListsTheSdCardOrAsksForOne() throws Exception {
		// Written straight into the folder the speaker reports as its SD card, so the sound-box
		// list must show it by file name.
		Files.write(new File(sdCard, "Moon.mp3").toPath(), "moon".getBytes("UTF-8"));
		AppHost.openMenuEntry(main, R.string.sound_box_music);
		final ListView list = (ListView) content().getView().findViewById(R.id.lv_music);
		AppHost.runUntil(AppHost.shows(list, "Moon.mp3"));
		AppHost.clickRow(list, "Moon.mp3");
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !speaker.received("add_queue_to_play").isEmpty();
			}
		});
		JSONObject played = speaker.received("add_queue_to_play").get(0).getJSONArray("songs").getJSONObject(0);
		assertEquals("moon", new String(fetch(played.getString("songurl")), "UTF-8"));

		// With sdCard null, the speaker reports no card; opening another entry first makes
		// sound-box music open anew, and it must then show the insert_sdcard text.
		speaker.sdCard = null;
		AppHost.openMenuEntry(main, R.string.net_service);
		AppHost.openMenuEntry(main, R.string.sound_box_music);
		AppHost.runUntil(AppHost.shows(content().getView(), main.getString(R.string.insert_sdcard)));
	}

	@Test
	public void musicTransferHasAChooseTabAndATransferTab() throws Exception {
		Files.write(new File(sdCard, "Rain.mp3").toPath(), "rain".getBytes("UTF-8"));
		AppHost.openMenuEntry(main, R.string.music_each_other);
		// This menu entry starts MusicDownloadActivity, which startNext brings up on top of
		// ContentActivity.
		Activity transfer = AppHost.startNext();
		assertTrue(transfer instanceof MusicDownloadActivity);
		final ListView choose = (ListView) transfer.findViewById(R.id.check_music_view);
		AppHost.runUntil(AppHost.shows(choose, "Rain.mp3"));
		AppHost.clickRow(choose, "Rain.mp3");
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !speaker.received("add_queue_to_play").isEmpty();
			}
		});
		// The two tabs switch which list is shown: the choose list or the transfer list,
		// R.id.listView.
		transfer.findViewById(R.id.transfer_history_tab).performClick();
		AppHost.run(300);
		assertTrue(!choose.isShown() && transfer.findViewById(R.id.listView).isShown());
		transfer.findViewById(R.id.choose_music_tab).performClick();
		AppHost.run(300);
		assertTrue(choose.isShown() && !transfer.findViewById(R.id.listView).isShown());
	}
}
