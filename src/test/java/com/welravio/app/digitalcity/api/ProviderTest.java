/*
 * Fetches through Provider and checks what its listener hears: the start, a result with status and
 * message, and the parsed data.
 */
package com.welravio.app.digitalcity.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.welravio.app.digitalcity.bean.content.ContentData;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest extends StandInServerTest {

	@Test
	public void contentPagesComeIntoContentData() throws Exception {
		loadConfig();
		// In server mode the configured URL comes back unchanged, and the page number travels in
		// the body.
		String url = FeedApi.getContentUrl(ConfigManager.instance().getUrlById("th.jx.feed.content"), "news_top", 0);
		ContentData page = fetch(url, FeedApi.getContentJsonValue("news", "news_top", 0), ContentData.class);
		assertTrue(started.get());
		assertEquals("success", result.get().getStatus());
		assertEquals("", result.get().getMessage());
		assertEquals(0, page.getCurrentPage());
		assertEquals(2, page.getTotalPage());
		assertEquals(20, page.getContent().getItems().length);
		assertTrue(page.getContent().getItems()[0].getTargetView().getId().length() > 0);
		// the next page holds the rest
		page = fetch(url, FeedApi.getContentJsonValue("news", "news_top", 1), ContentData.class);
		assertEquals(1, page.getCurrentPage());
		// 25 items over two pages: 20 on page 0 and the other 5 on page 1.
		assertEquals(5, page.getContent().getItems().length);
	}

	@Test
	public void emptyReplyIsNoData() throws Exception {
		// Port 0 lets the system pick a free port.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			// A length of -1 sends no body, which is the empty reply under test.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		ContentData data;
		try {
			data = fetch("http://127.0.0.1:" + empty.getAddress().getPort() + "/", FeedApi.getLauncherJsonValue(),
					ContentData.class);
		} finally {
			// Stopped even if the fetch fails, with no delay.
			empty.stop(0);
		}
		assertEquals("failure", result.get().getStatus());
		assertEquals("no_data", result.get().getMessage());
		// An empty reply reports failure with no_data and delivers no data at all.
		assertNull(data);
	}
}
