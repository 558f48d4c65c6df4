/*
 * Checks how FeedApi builds requests in each mode. In server mode the URL stays as given and the
 * paging goes into a JSON body. In path mode the placeholders in the URL are filled and no body is
 * made.
 */
package com.welravio.app.digitalcity.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welravio.app.digitalcity.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedApiTest extends StandInServerTest {

	@Test
	public void serverModePostsThePageInTheBody() throws Exception {
		String url = server.getBaseUrl() + "/app/terminal/terminal";
		assertEquals(url, FeedApi.getContentUrl(url, "news_top", 1));
		JSONObject body = new JSONObject(FeedApi.getContentJsonValue("news", "news_top", 1));
		assertEquals("android", body.getString("terminal"));
		assertEquals("content", body.getString("mode"));
		assertEquals("news_top", body.getString("categoryId"));
		// Page number and page size are sent as strings; the size is 20 although none is passed.
		assertEquals("1", body.getString("currentPage"));
		assertEquals("20", body.getString("pageSize"));
		// the filter pairs land inside the body, which the server takes
		String filtered = FeedApi.getContentFilterJsonValue("life_shop", "120.1", "30.2", "\"area\":\"west\"", 0);
		assertEquals("west", new JSONObject(filtered).getString("area"));
		assertEquals("success", post(url, filtered));
	}

	@Test
	public void pathModeFillsTheUrlAndSendsNoBody() {
		// The mode is global; the base class sets it back to SERVER after each test.
		Constants.setMode(Constants.PATH);
		assertEquals("http://h/news_top/1.json", FeedApi.getContentUrl("http://h/<categoryId>/<pagenum>.json", "news_top", 1));
		assertEquals("http://h/s/n1", FeedApi.getSummaryUrl("http://h/s/<contentId>", "n1"));
		assertEquals("http://h/i/a.png", FeedApi.getImageUrl("http://h/i/<imageName>", "a.png"));
		assertNull(FeedApi.getContentJsonValue("news", "news_top", 1));
		assertNull(FeedApi.getSummaryJsonValue("news", "n1"));
	}
}
