// Replacement for the modified Volley library (outside code that no registry serves), written from the app's calls.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs requests through its Network on worker threads shared by all queues (daemon threads, so
 * queues are cheap and one that is never stopped holds nothing), and calls their listeners on the
 * main thread. A request cancelled before its delivery calls no listener.
 */
public class RequestQueue {

	private static final ThreadPoolExecutor WORKERS = new ThreadPoolExecutor(4, 4, 30,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "volley-worker");
					t.setDaemon(true);
					return t;
				}
			});

	static {
		WORKERS.allowCoreThreadTimeOut(true);
	}

	private final Network mNetwork;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** Requests added and not yet delivered. */
	private final Set<Request<?>> mCurrent = new HashSet<Request<?>>();
	private volatile boolean mStopped;

	public RequestQueue(Network network) {
		mNetwork = network;
	}

	public <T> Request<T> add(final Request<T> request) {
		synchronized (mCurrent) {
			mCurrent.add(request);
		}
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				perform(request);
			}
		});
		return request;
	}

	private <T> void perform(final Request<T> request) {
		if (mStopped || request.isCanceled()) {
			finish(request);
			return;
		}
		T result = null;
		VolleyError error = null;
		try {
			result = request.parseNetworkResponse(mNetwork.performRequest(request));
		} catch (VolleyError e) {
			error = e;
		} catch (RuntimeException e) {
			error = new VolleyError(e);
		}
		final T delivered = result;
		final VolleyError failure = error;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				finish(request);
				if (request.isCanceled()) {
					return;
				}
				if (failure != null) {
					request.deliverError(failure);
				} else {
					request.deliverResponse(delivered);
				}
			}
		});
	}

	private void finish(Request<?> request) {
		synchronized (mCurrent) {
			mCurrent.remove(request);
		}
	}

	/**
	 * Cancels every request of this queue that has not been delivered yet.
	 */
	public void cancelAll() {
		List<Request<?>> pending;
		synchronized (mCurrent) {
			pending = new ArrayList<Request<?>>(mCurrent);
		}
		for (Request<?> request : pending) {
			request.cancel();
		}
	}

	/**
	 * Requests that have not reached the network yet are dropped; one already on the network is
	 * still delivered unless cancelled.
	 */
	public void stop() {
		mStopped = true;
	}
}
