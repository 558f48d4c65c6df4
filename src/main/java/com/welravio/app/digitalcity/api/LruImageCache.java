package com.welravio.app.digitalcity.api;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * The in-memory bitmap cache both image loaders share, sized to an eighth of the heap and
 * evicting the least recently used images first.
 */
public class LruImageCache implements ImageCache {
	private static LruImageCache mInstance;
	private final LruCache<String, Bitmap> mMemoryCache;

	private LruImageCache() {
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static synchronized LruImageCache instance() {
		if (mInstance == null) {
			mInstance = new LruImageCache();
		}
		return mInstance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mMemoryCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}

	/**
	 * Drops one image, so that the next request fetches it again.
	 */
	public void removeBitmap(String key) {
		mMemoryCache.remove(key);
	}

	public void cleanChche() {
		mMemoryCache.evictAll();
	}
}
