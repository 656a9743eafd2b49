/*
 * Robolectric tests of the alarm item and the clock formatting: a new alarm's defaults, an alarm's
 * round trip through the JSON form sent to the speaker, and how speaker clock seconds show as date
 * and time.
 */
package com.galtarix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UiRulesTest {

	@Test
	public void newAlarmHasNoDaysAndAnEmptyProgram() {
		IngenicAlarmItem item = new IngenicAlarmItem();
		assertTrue(item.getNewAlarm());
		// Seven characters, one per day, all "0" while no day is chosen.
		assertEquals("0000000", item.getFrequency());
		assertEquals("", IngenicAlarmItem.getDisplayMusic(item.mProgramData));
	}

	@Test
	public void alarmJsonRoundTripsThroughTheSpeakerForm() throws Exception {
		IngenicAlarmItem item = new IngenicAlarmItem();
		item.setId(3);
		item.setEnabled(0);
		item.setVolume(40);
		item.setStartHour(7);
		item.setStartMinute(5);
		// 2 + 8 sets bits 1 and 3, and the frequency comes back as "0101000", so bit i becomes
		// character i counted from the left.
		item.setRecurrence(2 + 8);
		item.setProgramData(new JSONObject("{\"command\":\"set_program\",\"program_name\":\"Morning\"}"));
		IngenicAlarmItem back = new IngenicAlarmItem(new JSONObject(item.toJsonObject()));
		assertFalse(back.getNewAlarm());
		assertEquals(3, back.getId());
		assertEquals(0, back.getEnabled());
		assertEquals(40, back.getVolume());
		// Hour and minute are shown without padding, as "7:5".
		assertEquals("7:5", back.getStartTime());
		assertEquals("0101000", back.getFrequency());
		assertEquals("Morning", IngenicAlarmItem.getDisplayMusic(back.mProgramData));
	}

	@Test
	public void speakerClockShowsAsDateAndTime() {
		// UTC makes the expected strings independent of the machine's zone; 300 seconds gives
		// "00:05", with hours and minutes padded to two digits.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		assertEquals("2023-11-14", TimeUtil.getDate(1700000000));
		assertEquals("22:13", TimeUtil.getTime(1700000000));
		assertEquals("00:05", TimeUtil.getTime(300));
	}
}
