// Replacement for the modified Volley library (outside code that no registry serves), written from the app's calls.
package com.android.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads images for views: from its cache when the key is there, else through its queue, storing the
 * decoded bitmap in the cache under getCacheKey(url, maxWidth, maxHeight). Loads of the same key share
 * one request. Used on the main thread.
 */
public class ImageLoader {

	public interface ImageCache {
		Bitmap getBitmap(String key);

		void putBitmap(String key, Bitmap bitmap);
	}

	/** Told of the outcome of one get(); on the main thread. */
	public interface ImageListener {
		void onImage(Bitmap bitmap);

		void onError(VolleyError error);
	}

	private final RequestQueue mQueue;
	private final ImageCache mCache;
	/** Loads on the network, by cache key. */
	private final Map<String, Load> mLoads = new HashMap<String, Load>();

	public ImageLoader(RequestQueue queue, ImageCache cache) {
		mQueue = queue;
		mCache = cache;
	}

	/**
	 * The key under which a bitmap loaded for url at maxWidth x maxHeight is cached.
	 */
	public static String getCacheKey(String url, int maxWidth, int maxHeight) {
		return "#W" + maxWidth + "#H" + maxHeight + url;
	}

	/**
	 * A cached bitmap is handed to the listener before this returns; otherwise the returned
	 * container can cancel the listener's part in the load.
	 */
	public ImageContainer get(String url, int maxWidth, int maxHeight, ImageListener listener) {
		final String key = getCacheKey(url, maxWidth, maxHeight);
		Bitmap cached = mCache.getBitmap(key);
		ImageContainer container = new ImageContainer(key, listener);
		if (cached != null) {
			listener.onImage(cached);
			return container;
		}
		Load load = mLoads.get(key);
		if (load == null) {
			ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					mCache.putBitmap(key, bitmap);
					for (ImageContainer c : mLoads.remove(key).containers) {
						c.listener.onImage(bitmap);
					}
				}
			}, maxWidth, maxHeight, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					for (ImageContainer c : mLoads.remove(key).containers) {
						c.listener.onError(error);
					}
				}
			});
			load = new Load(request);
			mLoads.put(key, load);
			mQueue.add(request);
		}
		load.containers.add(container);
		return container;
	}

	private static class Load {
		final ImageRequest request;
		final List<ImageContainer> containers = new ArrayList<ImageContainer>();

		Load(ImageRequest request) {
			this.request = request;
		}
	}

	/**
	 * One caller's part in a load.
	 */
	public class ImageContainer {
		private final String mKey;
		final ImageListener listener;

		ImageContainer(String key, ImageListener listener) {
			mKey = key;
			this.listener = listener;
		}

		/**
		 * The listener is not called; the request is cancelled once no caller waits for it.
		 */
		public void cancel() {
			Load load = mLoads.get(mKey);
			if (load != null && load.containers.remove(this) && load.containers.isEmpty()) {
				load.request.cancel();
				mLoads.remove(mKey);
			}
		}
	}
}
