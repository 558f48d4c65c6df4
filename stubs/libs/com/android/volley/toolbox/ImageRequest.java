// Replacement for the modified Volley library (outside code that no registry serves), written from the app's calls.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Fetches an image with GET and decodes it in the given Bitmap.Config, scaled down to fit
 * maxWidth x maxHeight with its aspect ratio kept (0 leaves that side free). A body that does not
 * decode goes to the error listener.
 */
public class ImageRequest extends Request<Bitmap> {
	private final Response.Listener<Bitmap> mListener;
	private final int mMaxWidth;
	private final int mMaxHeight;
	private final Bitmap.Config mConfig;

	public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
			Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mListener = listener;
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
		mConfig = decodeConfig;
	}

	@Override
	protected Bitmap parseNetworkResponse(NetworkResponse response) throws VolleyError {
		byte[] data = response.data;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int width = options.outWidth;
		int height = options.outHeight;
		if (width <= 0 || height <= 0) {
			throw new VolleyError("Not an image: " + getUrl());
		}
		// the largest size within the bounds that keeps the aspect ratio
		double scale = 1;
		if (mMaxWidth > 0) {
			scale = Math.min(scale, (double) mMaxWidth / width);
		}
		if (mMaxHeight > 0) {
			scale = Math.min(scale, (double) mMaxHeight / height);
		}
		int targetWidth = Math.max(1, (int) Math.round(width * scale));
		int targetHeight = Math.max(1, (int) Math.round(height * scale));
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = mConfig;
		options.inSampleSize = 1;
		while (width / (options.inSampleSize * 2) >= targetWidth
				&& height / (options.inSampleSize * 2) >= targetHeight) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null) {
			throw new VolleyError("Image did not decode: " + getUrl());
		}
		if (bitmap.getWidth() > targetWidth || bitmap.getHeight() > targetHeight) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	@Override
	protected void deliverResponse(Bitmap response) {
		mListener.onResponse(response);
	}
}
