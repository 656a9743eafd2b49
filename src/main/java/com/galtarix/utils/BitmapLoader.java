/*
 * Each loadImage call runs load on the shared thread pool and then posts the bitmap, or null on
 * any failure, to the callback on the main looper along with its URL. Images are cached as files
 * named by the MD5 of the URL and downloaded only when no such file exists yet. Decoding is
 * downsampled by a power of two toward the requested size.
 */
package com.galtarix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Loads an image by URL off the UI thread, keeping a copy in a cache folder, and hands the
 * scaled bitmap to the callback on the UI thread.
 */
public class BitmapLoader {

	public interface BitmapLoaderCallBack {
		void callback(Bitmap b, String url);
	}

	private final BitmapLoaderCallBack mCallBack;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public BitmapLoader(BitmapLoaderCallBack callBack) {
		mCallBack = callBack;
	}

	public void loadImage(final String cacheDir, final String url, final int width, final int height) {
		ThreadPoolWrap.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(cacheDir, url, width, height);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Passing the URL back lets a caller with several loads in flight tell
						// which request this bitmap answers.
						mCallBack.callback(bitmap, url);
					}
				});
			}
		});
	}

	private Bitmap load(String cacheDir, String url, int width, int height) {
		try {
			File file = new File(cacheDir, MD5.toMD5(url));
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The first pass, with inJustDecodeBounds set, reads only the width and height into
			// options.
			BitmapFactory.decodeFile(file.getPath(), options);
			int sample = 1;
			// Doubles the sample while both halved dimensions still reach the request. A 1000×800
			// image asked at 200×200 goes to 2, then 4 (250×200), and stops because 1000/8 = 125 <
			// 200, so it decodes at 250×200.
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
