package com.galtarix.lapsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.galtarix.lapsule.service.ShakeService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.concurrent.Callable;

import standin.StandInSpeaker;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * Shared by every test; its queue, status and volume carry over from one test to the next.
	 */
	static StandInSpeaker speaker = new StandInSpeaker("127.0.0.4", "Lounge");

	@BeforeClass
	public static void startSpeaker() throws Exception {
		speaker.start();
	}

	@AfterClass
	public static void stopSpeaker() {
		speaker.stop();
	}

	@After
	public void resetSpeaker() {
		speaker.received.clear();
	}

	/**
	 * Builds a queue entry in the speaker's song format; duration is in seconds, so 600 is shown
	 * as 10:00.
	 */
	private static JSONObject song(String id, String name, String artist, int duration) throws Exception {
		return new JSONObject().put("song_id", id).put("song_name", name).put("artists_name", artist)
				.put("songurl", "http://x/" + id + ".mp3").put("duration", duration);
	}

	private static void playQueue(JSONObject... songs) throws Exception {
		org.json.JSONArray array = new org.json.JSONArray();
		for (JSONObject song : songs) {
			array.put(song);
		}
		// Seeds the queue as if the app had sent replace_queue, playing from the first song.
		speaker.handle(new JSONObject().put("command", "replace_queue").put("songs", array).put("index", 0));
	}

	private static void until(Callable<Boolean> condition) throws Exception {
		AppHost.runUntil(condition);
	}


	private static Callable<Boolean> received(final String command) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !speaker.received(command).isEmpty();
			}
		};
	}

	/**
	 * Reads which drawable resource an image view was created from, so the play, pause and
	 * queue-mode icons can be compared by id.
	 */
	private static int resource(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void nowPlayingFollowsTheSpeakerAndItsControls() throws Exception {
		playQueue(song("1", "First Light", "Ann", 200), song("2", "Second Wind", "Bo", 180));
		final ContentActivity main = AppHost.launchWithSpeaker("Lounge");
		final View bar = main.findViewById(R.id.playerBar);
		until(AppHost.shows(bar, "First Light"));
		// The seeded queue is playing, so the button first shows pause; one toggle pauses the
		// speaker and turns the icon to play.
		assertEquals(R.drawable.player_pause, resource((ImageView) main.findViewById(R.id.playImageView)));

		main.findViewById(R.id.playImageView).performClick();
		until(received("toggle"));
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return resource((ImageView) main.findViewById(R.id.playImageView)) == R.drawable.player_play;
			}
		});
		assertEquals("pause", speaker.status);

		main.findViewById(R.id.nextImageView).performClick();
		until(AppHost.shows(bar, "Second Wind"));

		main.findViewById(R.id.rateView).performClick();
		until(received("rate"));
		assertTrue(main.findViewById(R.id.rateView).isSelected());

		// One press of the queue-mode button puts the speaker in mode 1 and shows the single-song
		// icon.
		main.findViewById(R.id.queueModeView).performClick();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return resource((ImageView) main.findViewById(R.id.queueModeView)) == R.drawable.queue_one;
			}
		});
		assertEquals(1, speaker.queueMode);

		// While line-in mode is on, the play button is disabled. Choosing the speaker again from
		// the device list and reloading its song info must not enable it; only switching line-in
		// off does.
		speaker.setLineinMode(1);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !main.findViewById(R.id.playBtn).isEnabled();
			}
		});
		speaker.received.clear();
		AppHost.clickRow(AppHost.listIn(main.mServiceFragment.getView()), "Lounge");
		// Finishes the activity that choosing the speaker starts, so main is in front again while
		// the song info reloads.
		AppHost.startNext().finish();
		AppHost.closeFinished();
		until(received("get_song_info"));
		AppHost.run(500);
		assertTrue(!main.findViewById(R.id.playBtn).isEnabled());
		speaker.setLineinMode(0);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.playBtn).isEnabled();
			}
		});
	}

	@Test
	public void aRadioHasNoPreviousSongAndNoQueue() throws Exception {
		// A radio program has no queue, so the previous-song and queue buttons only show toasts:
		// no activity starts and no prefix command is sent.
		speaker.handle(new JSONObject("{\"command\":\"set_program\",\"program_url\":\"http://r/1\","
				+ "\"service_id\":\"0\",\"service_name\":\"Morning Radio\",\"program_name\":\"City Jazz\"}"));
		ContentActivity main = AppHost.launchWithSpeaker("Lounge");
		until(AppHost.shows(main.findViewById(R.id.playerBar), "City Jazz"));
		main.findViewById(R.id.playPrefixBtn).performClick();
		assertEquals(main.getString(R.string.can_not_prefix), ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.queueView).performClick();
		assertEquals(main.getString(R.string.can_not_queue), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Runs for 500 ms so that a late prefix command would still be caught.
		AppHost.run(500);
		assertTrue(speaker.received("prefix").isEmpty());
	}

	@Test
	public void positionComesFromTheSpeakerAndTheSeekBarSeeksIt() throws Exception {
		playQueue(song("3", "Long Song", "Cy", 600));
		final ContentActivity main = AppHost.launchWithSpeaker("Lounge");
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppHost.texts(main.findViewById(R.id.durationText)).contains("10:00");
			}
		});
		SeekBar seekBar = (SeekBar) main.findViewById(R.id.positionSeekBar);
		// The test expects progress 50 to mean half of a 600-second song, 300 s; elapsed time must
		// land from 300 up to 320, which allows for playback running on. The stop-tracking
		// callback is invoked directly, as at the end of a drag.
		seekBar.setProgress(50);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return speaker.elapsedSeconds() >= 300;
			}
		});
		assertTrue(speaker.elapsedSeconds() < 320);
	}

	@Test
	public void volumeKeysAndThePopupBarSetTheSpeakersVolume() throws Exception {
		// Starting from 30, one volume-up key press is expected to send increase_volume and show
		// 35 on the popup bar.
		speaker.volume = 30;
		ContentActivity main = AppHost.launchWithSpeaker("Lounge");
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		until(received("increase_volume"));
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return popup != null && popup.isShowing()
						&& ((SeekBar) popup.getContentView().findViewById(R.id.voiceSeekBar)).getProgress() == 35;
			}
		});
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		until(received("decrease_volume"));
		SeekBar bar = (SeekBar) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.voiceSeekBar);
		// Dragging the popup bar to 70 and releasing it must set the speaker's volume to 70.
		bar.setProgress(70);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return speaker.volume == 70;
			}
		});
	}

	@Test
	public void theQueuePlaysRemovesClearsAndSaves() throws Exception {
		playQueue(song("4", "Alpha", "A", 100), song("5", "Beta", "B", 100), song("6", "Gamma", "C", 100));
		ContentActivity main = AppHost.launchWithSpeaker("Lounge");
		until(AppHost.shows(main.findViewById(R.id.playerBar), "Alpha"));
		final Activity first = openQueue(main);
		final ListView firstList = (ListView) first.findViewById(R.id.listView);
		// The row of the playing song, the first one, is drawn in the prime colour.
		assertEquals(main.getResources().getColor(R.color.prime_color),
				((android.widget.TextView) firstList.getChildAt(0).findViewById(R.id.titleView)).getCurrentTextColor());
		// Clicking Beta plays queue index 1 and finishes the queue screen.
		AppHost.clickRow(firstList, "Beta");
		until(received("play_from_queue"));
		assertEquals(1, speaker.queueIndex);
		assertTrue(first.isFinishing());
		AppHost.closeFinished();

		final Activity queue = openQueue(main);
		final ListView list = (ListView) queue.findViewById(R.id.listView);
		// Context entry 0 on Gamma's row deletes it from the speaker's queue and then from the
		// list.
		AppHost.chooseContextItem(((android.support.v4.app.FragmentActivity) queue).getSupportFragmentManager()
				.findFragmentById(R.id.fragment_frame), AppHost.longPress(list, "Gamma"), 0, 0);
		until(received("delete_from_queue"));
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !AppHost.texts(list).contains("Gamma");
			}
		});

		// The right text opens PlayListActivity while the queue has songs. After the left text
		// clears the queue, once confirmed, the same button only shows the empty-queue toast.
		queue.findViewById(R.id.rightText).performClick();
		Activity playlists = AppHost.startNext();
		assertTrue(playlists instanceof PlayListActivity);
		playlists.finish();
		AppHost.closeFinished();

		queue.findViewById(R.id.leftText).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return speaker.queue.isEmpty() && list.getCount() == 0;
			}
		});
		queue.findViewById(R.id.rightText).performClick();
		assertEquals(main.getString(R.string.queue_is_empty), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the queue and returns only once Gamma, the last seeded song, is listed, so the list
	 * has loaded.
	 */
	private static Activity openQueue(ContentActivity main) throws Exception {
		main.findViewById(R.id.queueView).performClick();
		Activity queue = AppHost.startNext();
		until(AppHost.shows(queue.findViewById(R.id.listView), "Gamma"));
		return queue;
	}

	@Test
	public void thePlayButtonOnADeviceRowTogglesThatSpeaker() throws Exception {
		playQueue(song("7", "Row Song", "R", 100));
		// Launches with no speaker chosen, so the first activity started is the device list; 4.5 s
		// pass before waiting for the Lounge row.
		AppHost.launch();
		Activity list = AppHost.startNext();
		AppHost.run(4500);
		final ListView devices = (ListView) list.findViewById(R.id.listView);
		until(AppHost.shows(devices, "Lounge"));
		devices.getChildAt(0).findViewById(R.id.playImageView).performClick();
		until(received("toggle"));
		assertEquals("pause", speaker.status);
	}

	@Test
	public void aShakeSkipsTheSelectedSpeakersSong() throws Exception {
		playQueue(song("8", "Shake One", "S", 100), song("9", "Shake Two", "S", 100));
		AppHost.launchWithSpeaker("Lounge");
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before ShakeService is created and events are sent
		// afterwards, so they reach whichever listener the service registers.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Robolectric.buildService(ShakeService.class).create();
		// A resting reading of gravity alone, then a sharp jolt on x and y; the jolt must skip the
		// selected speaker to queue index 1.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, 0, 9.8f}).build());
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {18, 12, 9.8f}).build());
		until(received("skip"));
		assertEquals(1, speaker.queueIndex);
	}
}
