/*
 * Lays out two children. The content fills the height above the bar, and the full-height drawer
 * sits at a top position set by an offset from 0 (closed, only its bar showing) to 1 (open, at the
 * top). Every offset change goes through setOffset, which clamps the value, lays the view out
 * again and notifies the listener. Touch handling turns vertical drags that begin on the drawer
 * into offset changes and snaps to the nearer end on release, while drawChild dims the content in
 * step with the offset.
 */
package com.galtarix.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.galtarix.lapsule.R;

/**
 * A drawer that slides up from the bottom. The first child is the content; the second is the
 * drawer, of which a bar of bottomBarHeight shows while it is closed. Tapping that bar opens the
 * drawer; dragging moves it, and on release it settles open or closed.
 */
public class BottomBarDrawerLayout extends ViewGroup {

	public static final int STATE_IDLE = 0;
	public static final int STATE_DRAGGING = 1;

	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}

	private final int mBottomBarHeight;
	private final int mTouchSlop;
	/**
	 * Ranges from 0 (closed) to 1 (open); setOffset clamps every change into that range.
	 */
	private float mOffset;
	private int mDrawerScrimColor;
	private int mContentScrimColor;
	private DrawerListener mListener;
	/**
	 * The finger's y at ACTION_DOWN; together with mDownOffset it lets a drag move the drawer
	 * relative to where the gesture began.
	 */
	private float mDownY;
	private float mDownOffset;
	private boolean mDragging;

	public BottomBarDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBarDrawerLayout);
		mBottomBarHeight = a.getDimensionPixelSize(R.styleable.BottomBarDrawerLayout_bottomBarHeight, 0);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setDrawerScrimColor(int color) {
		mDrawerScrimColor = color;
		invalidate();
	}

	public void setContentScrimColor(int color) {
		mContentScrimColor = color;
		invalidate();
	}

	public void setDrawerListener(DrawerListener listener) {
		mListener = listener;
	}

	public boolean isDrawerOpen() {
		return mOffset == 1f;
	}

	public void openDrawer() {
		setOffset(1f);
	}

	public void closeDrawer() {
		setOffset(0f);
	}

	private View getDrawer() {
		return getChildAt(1);
	}

	/**
	 * The distance the drawer's top moves between closed and open: an 800 px layout with a 100 px
	 * bar gives 700. It is floored at 0 for layouts shorter than the bar.
	 */
	private int getTravel() {
		return Math.max(0, getHeight() - mBottomBarHeight);
	}

	private void setOffset(float offset) {
		offset = Math.max(0f, Math.min(1f, offset));
		// Returning on an unchanged value keeps the listener from hearing repeats; onDrawerOpened
		// and onDrawerClosed fire only when an end is reached from somewhere else.
		if (offset == mOffset) {
			return;
		}
		boolean wasOpen = mOffset == 1f;
		boolean wasClosed = mOffset == 0f;
		mOffset = offset;
		requestLayout();
		invalidate();
		if (mListener == null || getDrawer() == null) {
			return;
		}
		mListener.onDrawerSlide(getDrawer(), mOffset);
		if (mOffset == 1f && !wasOpen) {
			mListener.onDrawerOpened(getDrawer());
		} else if (mOffset == 0f && !wasClosed) {
			mListener.onDrawerClosed(getDrawer());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			// The content is measured short by the bar so the closed bar never covers it, while
			// the drawer gets the full height so it covers everything when open.
			int childHeight = i == 0 ? height - mBottomBarHeight : height;
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View content = getChildAt(0);
		if (content != null) {
			content.layout(0, 0, r - l, content.getMeasuredHeight());
		}
		View drawer = getDrawer();
		if (drawer != null) {
			// With a travel of 700 and an offset of 0.25, the top is 700 × 0.75 = 525.
			int top = (int) (getTravel() * (1f - mOffset));
			drawer.layout(0, top, r - l, top + drawer.getMeasuredHeight());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		int color = child == getDrawer() ? mDrawerScrimColor : mContentScrimColor;
		// Only the content child is dimmed, with the scrim alpha scaled by the offset: an alpha of
		// 128 at offset 0.5 draws at 64.
		if (child == getChildAt(0) && mOffset > 0 && (color >>> 24) > 0) {
			int alpha = (int) ((color >>> 24) * mOffset);
			canvas.drawColor((alpha << 24) | (color & 0xffffff));
		}
		return result;
	}

	/**
	 * True when y is at or below the drawer's current top, that is, on the drawer or its bar.
	 */
	private boolean inDrawer(float y) {
		return y >= getTravel() * (1f - mOffset);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDownOffset = mOffset;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The gesture is taken from the children only once a move beyond touch slop that began
			// on the drawer is seen, so plain taps still reach the drawer's own views.
			if (inDrawer(mDownY) && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				if (mListener != null) {
					mListener.onDrawerStateChanged(STATE_DRAGGING);
				}
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDownOffset = mOffset;
			// Claims the gesture only when it starts on the drawer; touches on the content above
			// fall through.
			return inDrawer(mDownY);
		case MotionEvent.ACTION_MOVE:
			if (mDragging || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				if (getTravel() > 0) {
					// An upward move raises the offset: with a travel of 700, a finger moved 350
					// px up from a closed start gives 0.5.
					setOffset(mDownOffset + (mDownY - ev.getY()) / getTravel());
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// Snaps to the nearer end; exactly 0.5 closes.
				setOffset(mOffset > 0.5f ? 1f : 0f);
				if (mListener != null) {
					mListener.onDrawerStateChanged(STATE_IDLE);
				}
			} else if (mOffset == 0f && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				openDrawer();
			}
			mDragging = false;
			return true;
		}
		return false;
	}
}
