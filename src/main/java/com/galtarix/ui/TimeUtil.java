package com.galtarix.ui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Shows a speaker's clock, given in seconds since the epoch, in the phone's time zone. */
public class TimeUtil {

	/** "yyyy-MM-dd". */
	public static String getDate(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000));
	}

	/** "HH:mm". */
	public static String getTime(long seconds) {
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(seconds * 1000));
	}
}
