package com.welravio.app.digitalcity.ui.galleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Gallery;

/**
 * Swipe gallery of full-screen pictures. Two fingers zoom the selected picture, a double tap (as
 * the given detector reports it) zooms it in or back out, and a zoomed picture is dragged within
 * the screen's bounds instead of the gallery moving. A plain tap stays an item click.
 */
public class PicGallery extends Gallery {
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private GestureDetector mDetector;
	private ScaleGestureDetector mScaleDetector;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mTouchSlop;
	private float mDownX, mDownY, mLastX, mLastY;
	/** set when the gesture zooms or drags the picture: the gallery then gets none of the rest */
	private boolean mPictureGesture;

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						View picture = getSelectedView();
						if (picture != null) {
							zoomTo(picture, picture.getScaleX() * detector.getScaleFactor());
						}
						return true;
					}
				});
	}

	public void setScreenWidthAndHeight(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
	}

	public void setDetector(GestureDetector detector) {
		mDetector = detector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		View picture = getSelectedView();
		if (action == MotionEvent.ACTION_DOWN) {
			mPictureGesture = false;
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
		}
		mScaleDetector.onTouchEvent(event);
		if (mDetector != null && mDetector.onTouchEvent(event)) {
			// a double tap: it zooms instead of being a second tap
			if (action == MotionEvent.ACTION_DOWN && picture != null) {
				zoomTo(picture, picture.getScaleX() > 1f ? 1f : DOUBLE_TAP_SCALE);
			}
			takeGesture(event);
		}
		if (event.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
			takeGesture(event);
			if (action == MotionEvent.ACTION_POINTER_UP) {
				// the drag goes on from the finger that stays
				int index = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(index);
				mLastY = event.getY(index);
			}
			return true;
		}
		if (picture != null && picture.getScaleX() > 1f && action == MotionEvent.ACTION_MOVE) {
			if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop) {
				takeGesture(event);
			}
			if (mPictureGesture) {
				moveTo(picture, picture.getTranslationX() + event.getX() - mLastX,
						picture.getTranslationY() + event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
			}
			return true;
		}
		if (mPictureGesture) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Keeps the rest of the gesture from the gallery; a gesture the gallery has begun is cancelled,
	 * so it neither scrolls on nor reports a tap.
	 */
	private void takeGesture(MotionEvent event) {
		if (!mPictureGesture) {
			mPictureGesture = true;
			if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
		}
	}

	private void zoomTo(View picture, float scale) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		picture.setScaleX(scale);
		picture.setScaleY(scale);
		moveTo(picture, picture.getTranslationX(), picture.getTranslationY());
	}

	/**
	 * Moves the zoomed picture, no further than its edges reach the screen's.
	 */
	private void moveTo(View picture, float x, float y) {
		int width = mScreenWidth > 0 ? mScreenWidth : getWidth();
		int height = mScreenHeight > 0 ? mScreenHeight : getHeight();
		float maxX = Math.max(0f, (picture.getWidth() * picture.getScaleX() - width) / 2);
		float maxY = Math.max(0f, (picture.getHeight() * picture.getScaleY() - height) / 2);
		picture.setTranslationX(Math.max(-maxX, Math.min(maxX, x)));
		picture.setTranslationY(Math.max(-maxY, Math.min(maxY, y)));
	}

	static void resetZoom(View picture) {
		picture.setScaleX(1f);
		picture.setScaleY(1f);
		picture.setTranslationX(0f);
		picture.setTranslationY(0f);
	}
}
