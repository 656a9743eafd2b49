/*
 * Builds a looping frame animation from a GIF stream: frames are read one by one from GifDecoder,
 * each becomes an ARGB_4444 Bitmap, is optionally scaled, and is added with a duration of at least
 * FRAME_DELAY_DEFAULT. The main constructor closes the stream whether or not decoding succeeds,
 * and turns read errors into GIFFormatException. newDrawable builds a second animation over the
 * same bitmaps and durations.
 */
package com.galtarix.ui.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class GIFDrawable extends AnimationDrawable {
	/**
	 * Lower bound on each frame's duration; shorter or zero delays are raised to it.
	 */
	private static final int FRAME_DELAY_DEFAULT = 100;

	/**
	 * oneFrame stops after the first decoded frame. scalePercent resizes with integer math, so
	 * 150x90 at 50 becomes 75x45. A stream that yields no frames gives an animation with no
	 * frames.
	 */
	public GIFDrawable(Resources res, InputStream is, boolean oneFrame, int scalePercent) throws GIFFormatException {
		GifDecoder decoder = new GifDecoder();
		try {
			for (;;) {
				GifFrame frame = decoder.read(is);
				if (frame == null) {
					break;
				}
				Bitmap bitmap = Bitmap.createBitmap(frame.rgbArray, frame.width, frame.height, Bitmap.Config.ARGB_4444);
				if (scalePercent != 100) {
					bitmap = Bitmap.createScaledBitmap(bitmap, frame.width * scalePercent / 100, frame.height * scalePercent / 100, false);
				}
				int delay = frame.delay;
				// Example: a frame delay of 20 becomes 100, while 150 is kept.
				if (delay < FRAME_DELAY_DEFAULT) {
					delay = FRAME_DELAY_DEFAULT;
				}
				addFrame(new BitmapDrawable(res, bitmap), delay);

				if (oneFrame) {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new GIFFormatException();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setOneShot(false);
		// On API levels below 11 the animation is made visible with restart set, so it begins at
		// the first frame.
		if (Build.VERSION.SDK_INT < 11) {
			setVisible(true, true);
		}
	}

	public GIFDrawable(Resources res, InputStream is, boolean oneFrame) throws GIFFormatException {
		this(res, is, oneFrame, 100);
	}

	public GIFDrawable(Resources res, InputStream is) throws GIFFormatException {
		this(res, is, false);
	}

	/**
	 * Called off the main thread, this returns an empty drawable at once, and its frames are
	 * filled in later when the posted runnable runs. Each copied frame reuses the source frame's
	 * Bitmap object and duration.
	 */
	public GIFDrawable newDrawable() {
		final GIFDrawable drawable = new GIFDrawable();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				int count = getNumberOfFrames();
				for (int i = 0; i < count; i++) {
					Bitmap bitmap = ((BitmapDrawable) getFrame(i)).getBitmap();
					drawable.addFrame(new BitmapDrawable(bitmap), getDuration(i));
				}
				drawable.setOneShot(false);
				if (Build.VERSION.SDK_INT < 11) {
					drawable.setVisible(true, true);
				}
				
			}
		};

		// Frames must be copied on the main thread
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			runnable.run();
		} else {
			Handler hanlder = new Handler(Looper.getMainLooper());
			hanlder.post(runnable);
		}

		return drawable;
	}

	/**
	 * Used only by newDrawable, which adds the frames itself.
	 */
	private GIFDrawable() {
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

}
