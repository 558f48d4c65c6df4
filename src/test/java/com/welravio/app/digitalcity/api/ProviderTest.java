package com.welravio.app.digitalcity.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.content.ContentData;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest extends StandInServerTest {
	private final AtomicBoolean started = new AtomicBoolean();
	private final AtomicReference<ProviderResult> result = new AtomicReference<ProviderResult>();
	private final AtomicReference<ContentData> data = new AtomicReference<ContentData>();

	private void fetch(String url, String json) throws InterruptedException {
		result.set(null);
		data.set(null);
		Provider<ContentData> provider = new Provider<ContentData>();
		provider.setOnProvderListener(new ProviderListener<ContentData>() {
			@Override
			public void onGetStarted() {
				started.set(true);
			}

			@Override
			public void onGetCompleted(ProviderResult r) {
				result.set(r);
			}

			@Override
			public void onDataChanged(ContentData d) {
				data.set(d);
			}
		});
		provider.get(queue, url, json, ContentData.class);
		await(result);
	}

	@Test
	public void contentPagesComeIntoContentData() throws Exception {
		loadConfig();
		String url = FeedApi.getContentUrl(ConfigManager.instance().getUrlById("th.jx.feed.content"), "news_top", 0);
		fetch(url, FeedApi.getContentJsonValue("news", "news_top", 0));
		assertTrue(started.get());
		assertEquals("success", result.get().getStatus());
		assertEquals("", result.get().getMessage());
		ContentData page = data.get();
		assertEquals(0, page.getCurrentPage());
		assertEquals(2, page.getTotalPage());
		assertEquals(20, page.getContent().getItems().length);
		assertTrue(page.getContent().getItems()[0].getTargetView().getId().length() > 0);
		// the next page holds the rest
		fetch(url, FeedApi.getContentJsonValue("news", "news_top", 1));
		assertEquals(1, data.get().getCurrentPage());
		assertEquals(5, data.get().getContent().getItems().length);
	}

	@Test
	public void emptyReplyIsNoData() throws Exception {
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		try {
			fetch("http://127.0.0.1:" + empty.getAddress().getPort() + "/", FeedApi.getLauncherJsonValue());
		} finally {
			empty.stop(0);
		}
		assertEquals("failure", result.get().getStatus());
		assertEquals("no_data", result.get().getMessage());
		assertNull(data.get());
	}
}
