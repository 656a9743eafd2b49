/*
 * Robolectric tests of the speaker settings screens for alarms, clock and sleep timer, run against
 * the speaker object from the class rule. Before each test the speaker's alarms, clock offset and
 * sleep time are reset and the app is relaunched. Each test then opens the settings row it needs
 * from the speaker's settings screen. The checks wait with AppHost.runUntil on view text and on
 * the speaker's recorded fields, so they show both what the screen shows and what reached the
 * speaker.
 */
package com.galtarix.lapsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import standin.StandInSpeaker;
import standin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockTimerTest {

	@ClassRule
	public static StandIns standIns = new StandIns("127.0.0.10", "Porch");
	static StandInSpeaker speaker = standIns.speaker;
	static WebStandIn web = standIns.web;
	ContentActivity main;


	@Before
	public void startApp() throws Exception {
		// The speaker is static and shared by every test in the class, so its state must be reset
		// before each launch.
		speaker.alarms.clear();
		speaker.clockOffset = 0;
		speaker.sleepAt = 0;
		main = AppHost.launchWithSpeaker("Porch");
	}

	/** The speaker settings, from the device list's settings button, then one of its rows. */
	private FragmentActivity openSetting(String row) throws Exception {
		// Opens the speaker's settings screen and clicks the named row; AppHost.run(300) lets the
		// row's screen load before the test uses it.
		FragmentActivity detail = AppHost.openSpeakerSettings(main, "Porch");
		AppHost.clickRow(AppHost.listIn(detail.findViewById(R.id.setting_frame)), row);
		AppHost.run(300);
		return detail;
	}

	private static View frame(Activity activity) {
		return activity.findViewById(R.id.setting_frame);
	}

	/**
	 * Waits on the speaker's alarm count rather than on the screen, so a pass shows the save or
	 * delete reached the speaker.
	 */
	private static Callable<Boolean> speakerHas(final int alarms) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return speaker.alarms.size() == alarms;
			}
		};
	}

	@Test
	public void theAlarmListShowsTheSpeakersAlarmsAndSwitchesThem() throws Exception {
		Activity detail = openSetting("Alarms");
		Activity alarms = AppHost.startNext();
		// With no alarms, the frame shows the no-alarm text.
		AppHost.runUntil(AppHost.shows(frame(alarms), main.getString(R.string.alarm_no_timer)));
		// Closing and reopening the alarm screen makes it read the alarm added next.
		alarms.finish();
		AppHost.closeFinished();

		// Alarm 1 rings at 07:05 with recurrence 2 and a program, so its row should read "07:05".
		speaker.alarms.put(1, new JSONObject("{\"id\":1,\"enabled\":1,\"volume\":30,\"hour\":7,\"minute\":5,"
				+ "\"recurrence\":2,\"program\":{\"command\":\"set_program\",\"program_name\":\"City Jazz\"}}"));
		AppHost.clickRow(AppHost.listIn(frame(detail)), "Alarms");
		alarms = AppHost.startNext();
		final ListView list = (ListView) alarms.findViewById(R.id.alarm_list);
		AppHost.runUntil(AppHost.shows(list, "07:05"));
		// The first row's switch disables the alarm on the speaker, where enabled becomes 0.
		list.getChildAt(0).findViewById(R.id.alarm_enable).performClick();
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return speaker.alarms.get(1).getInt("enabled") == 0;
			}
		});

		// an alarm that the app cannot read: the loading dialog still closes
		alarms.finish();
		AppHost.closeFinished();
		// Alarm 2 has only an id and an enabled flag, with no time or program.
		speaker.alarms.put(2, new JSONObject("{\"id\":2,\"enabled\":1}"));
		AppHost.clickRow(AppHost.listIn(frame(detail)), "Alarms");
		AppHost.startNext();
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@Test
	public void aNewAlarmGetsMusicWeekdaysAndIsSavedThenDeleted() throws Exception {
		openSetting("Alarms");
		final FragmentActivity alarms = (FragmentActivity) AppHost.startNext();
		AppHost.runUntil(AppHost.shows(frame(alarms), main.getString(R.string.alarm_no_timer)));
		// A new alarm without music can't be saved: pressing save gives the no-music toast.
		alarms.findViewById(R.id.create_alarm_image).performClick();
		AppHost.run(300);
		// Cleared so the assertion below sees only the toast from this save.
		ShadowToast.reset();
		alarms.findViewById(R.id.rightText).performClick();
		assertEquals(main.getString(R.string.alarm_no_music), ShadowToast.getTextOfLatestToast());

		// Monday is picked before the music screens; the check after them shows the pick survived
		// the round trip.
		alarms.findViewById(R.id.mondayRadioBtn).performClick();
		alarms.findViewById(R.id.musicLayout).performClick();
		AppHost.run(300);
		AppHost.runUntil(AppHost.shows(frame(alarms), "Morning Radio"));
		// Music is chosen by opening a service row and then a program in its expandable list.
		AppHost.clickRow(AppHost.listIn(frame(alarms)), "Morning Radio");
		AppHost.run(300);
		AppHost.runUntil(AppHost.shows(frame(alarms), "City Jazz"));
		AppHost.clickRow((ListView) frame(alarms).findViewById(R.id.expandableListView), "City Jazz");
		AppHost.run(300);
		AppHost.runUntil(AppHost.shows(frame(alarms), "City Jazz"));
		assertTrue(((CheckedTextView) alarms.findViewById(R.id.mondayRadioBtn)).isChecked());

		alarms.findViewById(R.id.rightText).performClick();
		AppHost.runUntil(speakerHas(1));
		JSONObject saved = speaker.alarms.get(1);
		assertEquals("City Jazz", saved.getJSONObject("program").getString("program_name"));
		// Monday alone gives recurrence 2, the same value the first test's alarm uses.
		assertEquals(2, saved.getInt("recurrence"));
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View list = alarms.findViewById(R.id.alarm_list);
				// The new alarm lists as 00:00, the time it keeps when no time is picked.
				return list != null && AppHost.texts(list).contains("00:00");
			}
		});

		AppHost.clickRow((ListView) alarms.findViewById(R.id.alarm_list), "00:00");
		AppHost.run(300);
		// Delete on the alarm's edit screen removes it from the speaker.
		alarms.findViewById(R.id.deleteBtn).performClick();
		AppHost.runUntil(speakerHas(0));
	}

	@Test
	public void theClockShowsTheSpeakersTimeAndSetsAPickedTime() throws Exception {
		final FragmentActivity detail = openSetting("Clock");
		// The speaker's clock is in seconds, so it is multiplied by 1000 for Calendar.
		final long now = speaker.clock();
		Calendar shown = Calendar.getInstance();
		shown.setTimeInMillis(now * 1000);
		// Calendar months count from 0, so 1 is added; January gives "01".
		final String today = String.format("%04d-%02d-%02d", shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1,
				shown.get(Calendar.DAY_OF_MONTH));
		AppHost.runUntil(AppHost.shows(frame(detail), today));

		detail.findViewById(R.id.auto_set_date_and_time).performClick();
		// After the automatic date and time switch is clicked, the post button is enabled.
		assertTrue(detail.findViewById(R.id.postbutton).isEnabled());
		detail.findViewById(R.id.time_set).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Picking 07:05 updates the time text before anything is sent.
		assertEquals("07:05", ((TextView) detail.findViewById(R.id.time_text)).getText().toString());
		detail.findViewById(R.id.postbutton).performClick();
		// Posting the time shows on the speaker as a nonzero clock offset.
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return speaker.clockOffset != 0;
			}
		});
		// The speaker's new time keeps the date shown before and takes the picked hour and minute.
		Calendar set = Calendar.getInstance();
		set.setTimeInMillis(speaker.clock() * 1000);
		assertEquals(7, set.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, set.get(Calendar.MINUTE));
		assertEquals(shown.get(Calendar.DAY_OF_YEAR), set.get(Calendar.DAY_OF_YEAR));
		assertEquals(shown.get(Calendar.YEAR), set.get(Calendar.YEAR));
		AppHost.runUntil(AppHost.shows(frame(detail), "07:05"));
	}

	@Test
	public void theSleepTimerIsSetCountedAndCancelled() throws Exception {
		FragmentActivity detail = openSetting("Sleep timer");
		final ListView delays = (ListView) detail.findViewById(R.id.timer_list);
		// Picking 10 minutes and saving sets a sleep time on the speaker.
		AppHost.clickRow(delays, "10 minutes");
		detail.findViewById(R.id.rightText).performClick();
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return speaker.sleepAt > 0;
			}
		});
		final View countdown = detail.findViewById(R.id.start_timer);
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A countdown starting with "09:" shows it is counting down from 10 minutes.
				return countdown.isShown() && ((TextView) countdown).getText().toString().startsWith("09:");
			}
		});
		detail.findViewById(R.id.cancel_button).performClick();
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return speaker.sleepAt == 0;
			}
		});
		// Cancelling clears the speaker's sleep time and hides the countdown.
		assertTrue(!countdown.isShown());

		// sleepAt is in milliseconds: 1200 seconds from now is 20 minutes, so the reopened screen
		// counts from "19:".
		speaker.sleepAt = System.currentTimeMillis() + 1200 * 1000;
		// Going back to the settings list and reopening the row makes the timer screen read the
		// speaker's sleep time again.
		detail.getSupportFragmentManager().popBackStackImmediate();
		AppHost.clickRow(AppHost.listIn(frame(detail)), "Sleep timer");
		AppHost.run(300);
		final View reopened = detail.findViewById(R.id.start_timer);
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reopened.isShown() && ((TextView) reopened).getText().toString().startsWith("19:");
			}
		});

		// turned, the screen is rebuilt from its saved state and still reads the speaker's timer
		final Activity turned = AppHost.recreateTop();
		AppHost.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The view is looked up on the recreated activity, because the earlier views
				// belonged to the old one.
				TextView shown = (TextView) turned.findViewById(R.id.start_timer);
				return shown != null && shown.isShown() && shown.getText().toString().startsWith("19:");
			}
		});
	}
}
