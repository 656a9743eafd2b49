/*
 * JUnit checks of the Utils byte swapping, hex and time helpers, and of MD5.
 */
package com.galtarix.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void frameHeaderIntsTravelLittleEndian() {
		// SocketAgent writes palm_swap32(v) with a big-endian writeInt and reads it back the same way.
		byte[] wire = {0x0C, 0, 0, 0, 0x12, 0x34, 0, 0};
		// Bytes 0C 00 00 00 read big-endian give 0x0C000000, which swaps to 12; 12 34 00 00 give
		// 0x12340000, which swaps to 0x3412.
		assertEquals(12, Utils.palm_swap32(Utils.byteArrayToInt(wire, 0)));
		assertEquals(0x3412, Utils.palm_swap32(Utils.byteArrayToInt(wire, 4)));
		assertEquals(0x0C000000, Utils.palm_swap32(12));
	}

	@Test
	public void hexCarriesUtf8BothWays() {
		assertEquals("4D7957696669", Utils.encodeToHex("MyWifi"));
		// encodeToHex writes upper-case hex and hexToString also reads lower case; "Café 5G"
		// coming back whole shows the multi-byte é survives.
		assertEquals("MyWifi", Utils.hexToString("4d7957696669"));
		assertEquals("Café 5G", Utils.hexToString(Utils.encodeToHex("Café 5G")));
		assertEquals("", Utils.hexToString(""));
	}

	@Test
	public void secondsFormatAsPaddedHoursMinutesSeconds() {
		assertEquals("00:00:05", Utils.secToTime(5));
		assertEquals("01:02:03", Utils.secToTime(3723));
		// 205 seconds is 3 minutes 25 seconds; substring(3) drops the "00:" hours.
		assertEquals("03:25", Utils.secToTime(205).substring(3));
	}

	@Test
	public void md5IsLowerCaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.toMD5("abc"));
	}
}
