/*
 * Draws a progress ring in the largest centred square of the view. It paints a full background
 * circle, then a progress arc running clockwise from the top over 360 × progress degrees, then an
 * optional small marker dot and a larger thumb dot on the ring. Stroke, colours and visibility are
 * read once from attributes in the constructor, and the setters change only the two fractions and
 * redraw.
 */
package com.galtarix.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galtarix.lapsule.R;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 1, with an optional thumb
 * at the progress end and a marker at marker_progress.
 */
public class HoloCircularProgressBar extends View {

	private float mProgress;
	private float mMarkerProgress;
	/**
	 * Falls back to 10 px when the attribute is missing; it sets both the ring width and the dot
	 * sizes.
	 */
	private final float mStrokeWidth;
	private final boolean mThumbVisible;
	private final boolean mMarkerVisible;
	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.circularProgressBarStyle);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HoloCircularProgressBar, defStyle, 0);
		mStrokeWidth = a.getDimension(R.styleable.HoloCircularProgressBar_stroke_width, 10);
		mProgress = a.getFloat(R.styleable.HoloCircularProgressBar_progress, 0);
		mMarkerProgress = a.getFloat(R.styleable.HoloCircularProgressBar_marker_progress, 0);
		mProgressPaint.setColor(a.getColor(R.styleable.HoloCircularProgressBar_progress_color, Color.CYAN));
		mBackgroundPaint.setColor(a.getColor(R.styleable.HoloCircularProgressBar_progress_background_color, Color.GRAY));
		mThumbVisible = a.getBoolean(R.styleable.HoloCircularProgressBar_thumb_visible, true);
		mMarkerVisible = a.getBoolean(R.styleable.HoloCircularProgressBar_marker_visible, true);
		a.recycle();
		mBackgroundPaint.setStyle(Paint.Style.STROKE);
		mBackgroundPaint.setStrokeWidth(mStrokeWidth);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(mStrokeWidth);
	}

	public float getProgress() {
		return mProgress;
	}

	public void setProgress(float progress) {
		// Clamped to 0..1 so the sweep stays within one turn.
		mProgress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	public float getMarkerProgress() {
		return mMarkerProgress;
	}

	public void setMarkerProgress(float markerProgress) {
		mMarkerProgress = markerProgress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The inset keeps the stroke inside the view, and a visible thumb adds one more stroke
		// width so the thumb dot, whose radius is a full stroke, isn't clipped. With a stroke of
		// 10, the inset is 5 + 10 = 15.
		float inset = mStrokeWidth / 2 + (mThumbVisible ? mStrokeWidth : 0);
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2 + inset;
		float top = (getHeight() - size) / 2 + inset;
		mBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
		canvas.drawArc(mBounds, 0, 360, false, mBackgroundPaint);
		// Canvas angle 0 points to 3 o'clock, so -90 starts the arc at 12 o'clock; progress 0.25
		// sweeps 90° and ends at 3 o'clock.
		canvas.drawArc(mBounds, -90, 360 * mProgress, false, mProgressPaint);
		float radius = mBounds.width() / 2;
		if (mMarkerVisible) {
			// The marker's radius is half a stroke and the thumb's a full stroke; the thumb is
			// drawn last, so it sits on top where the two meet.
			drawDot(canvas, mMarkerProgress, radius, mStrokeWidth / 2);
		}
		if (mThumbVisible) {
			drawDot(canvas, mProgress, radius, mStrokeWidth);
		}
	}

	private void drawDot(Canvas canvas, float progress, float radius, float dotRadius) {
		// Uses the same angle convention as the arc: progress 0.5 gives 90°, with cos 0 and sin 1,
		// placing the dot at the bottom of the ring.
		double angle = Math.toRadians(360 * progress - 90);
		// A copy, so switching to FILL leaves the ring's stroke paint as it was.
		Paint paint = new Paint(mProgressPaint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(mBounds.centerX() + (float) (radius * Math.cos(angle)),
				mBounds.centerY() + (float) (radius * Math.sin(angle)), dotRadius, paint);
	}
}
