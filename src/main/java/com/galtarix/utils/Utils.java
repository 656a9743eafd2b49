package com.galtarix.utils;

import java.nio.charset.Charset;

/**
 * Byte order, hex and time helpers used by the device protocol and the player.
 */
public class Utils {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** Reverses the four bytes of a 32-bit int. */
	public static int palm_swap32(int value) {
		return Integer.reverseBytes(value);
	}

	/** Reads four bytes at offset as a big-endian int. */
	public static int byteArrayToInt(byte[] buf, int offset) {
		return ((buf[offset] & 0xff) << 24) | ((buf[offset + 1] & 0xff) << 16)
				| ((buf[offset + 2] & 0xff) << 8) | (buf[offset + 3] & 0xff);
	}

	/** Decodes a hex string of UTF-8 bytes; "" gives "". */
	public static String hexToString(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, UTF8);
	}

	/** Hex-encodes the UTF-8 bytes of s. */
	public static String encodeToHex(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(UTF8)) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/** Formats seconds as "HH:MM:SS". */
	public static String secToTime(long seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}
}
