/*
 * Cuts a square of side `size` from the middle of `source` and masks it into a circle on a new
 * ARGB_8888 bitmap of the same size, filling it with `color` wherever the source leaves gaps.
 */
package com.galtarix.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class ImageUtil {

	/**
	 * Crops the centre of a bitmap into a circle of the given diameter; color paints the mask.
	 */
	public static Bitmap round(Bitmap source, int size, int color) {
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps source pixels only where the circle was already drawn, so the circle must
		// be drawn before the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// This centres the crop. A 200x100 source with size 80 gives left 60 and top 10, and a
		// source smaller than size gives negative offsets.
		int left = (source.getWidth() - size) / 2;
		int top = (source.getHeight() - size) / 2;
		canvas.drawBitmap(source, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
