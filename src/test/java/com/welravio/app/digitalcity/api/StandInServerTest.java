package com.welravio.app.digitalcity.api;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.Constants;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.BaseNetResult;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.stubserver.ContentServer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the stand-in content server on 127.0.0.1 for each test, points the config at it, and waits
 * for replies delivered on the main looper.
 */
public abstract class StandInServerTest {
	protected ContentServer server;
	protected RequestQueue queue;
	/** What the listener of the last {@link #fetch} heard. */
	protected final AtomicBoolean started = new AtomicBoolean();
	protected final AtomicReference<ProviderResult> result = new AtomicReference<ProviderResult>();

	@Before
	public void startServer() throws Exception {
		server = new ContentServer(0);
		server.start();
		queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
		Constants.setMode(Constants.SERVER);
		ConfigManager.instance().setCofnigUrl(server.getConfigUrl());
	}

	@After
	public void stopServer() {
		Constants.setMode(Constants.SERVER);
		queue.stop();
		server.stop();
	}

	/** Runs the main looper until the reply has arrived (10 s at most). */
	protected static <T> T await(AtomicReference<T> reply) throws InterruptedException {
		for (int i = 0; i < 1000 && reply.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no reply", reply.get());
		return reply.get();
	}

	/** Loads the config through ConfigManager.update; returns its result, or the error. */
	protected Object loadConfig() throws InterruptedException {
		final AtomicReference<Object> reply = new AtomicReference<Object>();
		ConfigManager.instance().update(queue, reply::set, reply::set);
		return await(reply);
	}

	/** Posts a JSON body through BaseNet and returns the reply's status. */
	protected String post(String url, String json) throws InterruptedException {
		final AtomicReference<Object> reply = new AtomicReference<Object>();
		new BaseNet() {
			@Override
			protected void parseData(String response) {
			}
		}.get(queue, url, json, reply::set, reply::set);
		Object result = await(reply);
		return result instanceof BaseNetResult ? ((BaseNetResult) result).getStatus() : result.toString();
	}

	/** Fetches through a Provider; returns the data it delivered, or null. */
	protected <T> T fetch(String url, String json, Class<T> type) throws InterruptedException {
		final AtomicReference<T> data = new AtomicReference<T>();
		started.set(false);
		result.set(null);
		Provider<T> provider = new Provider<T>();
		provider.setOnProvderListener(new ProviderListener<T>() {
			@Override
			public void onGetStarted() {
				started.set(true);
			}

			@Override
			public void onGetCompleted(ProviderResult r) {
				result.set(r);
			}

			@Override
			public void onDataChanged(T d) {
				data.set(d);
			}
		});
		provider.get(queue, url, json, type);
		await(result);
		return data.get();
	}
}
