/*
 * Loads the app configuration through the ConfigManager singleton and checks the URL index built
 * from it. It also covers the version redirect, a failure reply, and two requests on one BaseNet
 * each getting their own reply.
 */
package com.welravio.app.digitalcity.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.welravio.app.digitalcity.bean.BaseNetResult;
import com.welravio.app.digitalcity.common.DeviceUtil;
import com.welravio.app.digitalcity.common.Util;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest extends StandInServerTest {

	@Test
	public void configEntriesAreIndexedById() throws Exception {
		BaseNetResult result = (BaseNetResult) loadConfig();
		ConfigManager cm = ConfigManager.instance();
		assertEquals("success", result.getStatus());
		// Entry URLs come back prefixed with the server's base URL, and an id with no entry gives
		// null.
		assertEquals(server.getBaseUrl() + "/app/terminal/terminal", cm.getUrlById("th.jx.feed.content"));
		assertEquals(server.getBaseUrl() + "/images/content/", cm.getUrlById("th.jx.feed.content.images"));
		assertNull(cm.getUrlById("th.jx.omniture"));
		assertFalse(cm.checkGreeting());
	}

	@Test
	public void versionRedirectIsFollowed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String version = Util.getAppVersionName(app);
		// The server is told to send this app version on to the beta config.
		server.redirectVersion(version, server.getConfigUrl("beta"));
		ConfigManager cm = ConfigManager.instance();
		loadConfig();
		String redirect = cm.checkConfigRedirect(DeviceUtil.getDeviceId(app), version);
		assertEquals(server.getConfigUrl("beta"), redirect);
		// as ConfigHelp does: fetch again from the redirect
		cm.setCofnigUrl(redirect);
		loadConfig();
		assertNull(cm.checkConfigRedirect(DeviceUtil.getDeviceId(app), version));
		assertEquals(Arrays.asList("config", "beta"), server.getConfigNames());
	}

	@Test
	public void twoRequestsOfOneBaseNetEachHearTheirOwnReply() throws Exception {
		AtomicReference<Object> first = new AtomicReference<Object>(), second = new AtomicReference<Object>();
		BaseNet net = new BaseNet() {
			@Override
			protected void parseData(String response) {
			}
		};
		String url = server.getBaseUrl() + "/app/terminal/terminal";
		// Each request writes its success or error to its own reference; if the replies crossed,
		// one await would find nothing and fail.
		net.get(queue, url, FeedApi.getLauncherJsonValue(), first::set, first::set);
		net.get(queue, url, FeedApi.getLauncherJsonValue(), second::set, second::set);
		await(first);
		await(second);
	}

	@Test
	public void failedStatusIsReportedAndNothingIndexed() throws Exception {
		// With a failure status nothing is indexed, so a lookup returns null.
		server.setConfigStatus("failure");
		BaseNetResult result = (BaseNetResult) loadConfig();
		assertEquals("failure", result.getStatus());
		assertNull(ConfigManager.instance().getUrlById("th.jx.app"));
	}
}
