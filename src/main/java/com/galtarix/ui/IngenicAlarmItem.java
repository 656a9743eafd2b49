package com.galtarix.ui;

import com.galtarix.lapsule.data.YueTingAlarmItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One alarm of the speaker's alarm list (cgi-bin app_get_alarm_list, app_add_alarm,
 * app_update_alarm): {"id", "enabled" 0/1, "volume", "hour", "minute", "recurrence" (bit i =
 * weekday i, Sunday bit 0), "program" (the set_program command it plays)}.
 */
public class IngenicAlarmItem {

	private static final int DEFAULT_VOLUME = 30;

	public JSONObject mProgramData;
	private int mId;
	private int mEnabled = 1;
	private int mVolume = DEFAULT_VOLUME;
	private int mStartHour;
	private int mStartMinute;
	private int mRecurrence;
	private final boolean mNewAlarm;

	/** A new alarm, not yet on the speaker, with no music chosen. */
	public IngenicAlarmItem() {
		mNewAlarm = true;
		mProgramData = new JSONObject();
		YueTingAlarmItem.setMusic(mProgramData, "", "", "", "");
	}

	/** An alarm the speaker listed. */
	public IngenicAlarmItem(JSONObject json) throws JSONException {
		mNewAlarm = false;
		mId = json.getInt("id");
		mEnabled = json.getInt("enabled");
		mVolume = json.optInt("volume", DEFAULT_VOLUME);
		mStartHour = json.getInt("hour");
		mStartMinute = json.getInt("minute");
		mRecurrence = json.optInt("recurrence");
		mProgramData = json.optJSONObject("program");
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getEnabled() {
		return mEnabled;
	}

	public void setEnabled(int enabled) {
		mEnabled = enabled;
	}

	public int getVolume() {
		return mVolume;
	}

	public void setVolume(int volume) {
		mVolume = volume;
	}

	public int getStartHour() {
		return mStartHour;
	}

	public void setStartHour(int hour) {
		mStartHour = hour;
	}

	public int getStartMinute() {
		return mStartMinute;
	}

	public void setStartMinute(int minute) {
		mStartMinute = minute;
	}

	/** "H:M", as the alarm list shows it after padding. */
	public String getStartTime() {
		return mStartHour + ":" + mStartMinute;
	}

	/** Seven characters, Sunday first, '1' where the alarm rings. */
	public String getFrequency() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			sb.append((mRecurrence >> i & 1) == 1 ? '1' : '0');
		}
		return sb.toString();
	}

	public void setRecurrence(int recurrence) {
		mRecurrence = recurrence;
	}

	public void setProgramData(JSONObject programData) {
		mProgramData = programData;
	}

	public boolean getNewAlarm() {
		return mNewAlarm;
	}

	/** The alarm as the JSON text that app_add_alarm and app_update_alarm take. */
	public String toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", mId).put("enabled", mEnabled).put("volume", mVolume).put("hour", mStartHour)
					.put("minute", mStartMinute).put("recurrence", mRecurrence).put("program", mProgramData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static String getDisplayMusic(JSONObject programData) {
		return YueTingAlarmItem.getDisplayMusic(programData);
	}
}
