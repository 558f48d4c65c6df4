// Replacement for the modified Volley library (outside code that no registry serves), written from the app's calls.
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * An ImageView that shows the image at a URL through an ImageLoader, loaded at its laid-out size
 * once it has one. The default image shows while loading, after a failure and for an empty URL.
 * The same URL again does not reload until cleanContains().
 */
public class NetworkImageView extends ImageView {
	private String mUrl;
	private int mDefaultImageId;
	private ImageLoader mImageLoader;
	/** The load still running, and its listener. */
	private ImageLoader.ImageContainer mContainer;
	private ImageLoader.ImageListener mPending;
	/** The URL whose load the container belongs to, or whose image is shown. */
	private String mLoadedUrl;
	private boolean mRound;
	private float mRadius;
	private final Path mClip = new Path();
	private final RectF mBounds = new RectF();

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url, ImageLoader imageLoader) {
		mUrl = url;
		mImageLoader = imageLoader;
		loadImageIfNecessary();
	}

	public void setDefaultImageResId(int defaultImage) {
		mDefaultImageId = defaultImage;
	}

	/**
	 * Draws the image with its corners rounded to the given radius (px).
	 */
	public void setRoundConer(boolean round, float radius) {
		mRound = round;
		mRadius = radius;
		invalidate();
	}

	/**
	 * Forgets the current load, so that the next setImageUrl with the same URL loads again.
	 */
	public void cleanContains() {
		if (mContainer != null) {
			mContainer.cancel();
			mContainer = null;
		}
		mPending = null;
		mLoadedUrl = null;
	}

	private void loadImageIfNecessary() {
		int width = getWidth();
		int height = getHeight();
		LayoutParams lp = getLayoutParams();
		boolean wrapWidth = lp != null && lp.width == LayoutParams.WRAP_CONTENT;
		boolean wrapHeight = lp != null && lp.height == LayoutParams.WRAP_CONTENT;
		// not laid out yet, and the size is not free on both sides: wait for onLayout
		if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
			return;
		}
		if (TextUtils.isEmpty(mUrl)) {
			cleanContains();
			showDefault();
			return;
		}
		if (mUrl.equals(mLoadedUrl)) {
			return;
		}
		cleanContains();
		showDefault();
		mLoadedUrl = mUrl;
		ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
			@Override
			public void onImage(Bitmap bitmap) {
				mPending = null;
				mContainer = null;
				setImageBitmap(bitmap);
			}

			@Override
			public void onError(VolleyError error) {
				mPending = null;
				mContainer = null;
				showDefault();
			}
		};
		mPending = listener;
		ImageLoader.ImageContainer container = mImageLoader.get(mUrl, wrapWidth ? 0 : width,
				wrapHeight ? 0 : height, listener);
		// a cached image has already been shown
		if (mPending == listener) {
			mContainer = container;
		}
	}

	private void showDefault() {
		if (mDefaultImageId != 0) {
			setImageResource(mDefaultImageId);
		} else {
			setImageBitmap(null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		loadImageIfNecessary();
	}

	@Override
	protected void onDetachedFromWindow() {
		// a load still running is dropped; the next layout starts it again
		if (mContainer != null) {
			cleanContains();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!mRound || mRadius <= 0 || drawable == null) {
			super.onDraw(canvas);
			return;
		}
		// the corners of the image as drawn, within the padding
		mBounds.set(drawable.getBounds());
		getImageMatrix().mapRect(mBounds);
		mBounds.offset(getPaddingLeft(), getPaddingTop());
		mBounds.intersect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		mClip.reset();
		mClip.addRoundRect(mBounds, mRadius, mRadius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
