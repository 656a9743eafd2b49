package com.galtarix.ui.gif;

public class GifFrame {
	/**
	 * The frame width.
	 */
	public int width;

	/**
	 * The frame height.
	 */
	public int height;

	/**
	 * The time to display this frame.
	 */
	public int delay;

	/**
	 * This array contains color information of a frame.
	 */
	public int[] rgbArray;
}
