/*
 * Drives StartActivity through its less common paths against the ContentServer from
 * AppRun.ServerRule, whose setters shape the answers that follow. dialog waits until the latest
 * dialog shows and returns it as an AlertDialog. click presses one of its buttons and waits for it
 * to close. configCalls lists the config requests the server saw after the one ServerRule made in
 * setup, so each test asserts only on its own fetches. Server settings are made before launch,
 * because the tests expect the fetch to begin as the activity is set up.
 */
package com.welravio.app.digitalcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.welravio.app.digitalcity.activity.AboutActivity;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.common.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start's other branches against the stand-in server: a config error with its Retry and Quit,
 * a redirect, a greeting with or without a forced upgrade, and the refetch after Home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartBranchesJobTest {
	/**
	 * Each test gets a new server, so settings such as setConfigDown do not carry over into other
	 * tests.
	 */
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
	}

	private ActivityController<StartActivity> launch() {
		return Robolectric.buildActivity(StartActivity.class).setup();
	}

	private AlertDialog dialog(String what) throws Exception {
		// Both checks are needed: getLatestDialog is null until a dialog is created, and a created
		// dialog may not be showing yet.
		AppRun.waitFor(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int which) throws Exception {
		dialog.getButton(which).performClick();
		AppRun.waitFor("the dialog to close", () -> !dialog.isShowing());
	}

	/** The first run goes on to the help pages once the config is in. */
	private void waitForHelpPages(StartActivity start) throws Exception {
		ViewPager pager = (ViewPager) start.findViewById(R.id.id_start_launcher_pager);
		AppRun.waitFor("the help pages", () -> pager.getAdapter() != null);
	}

	/** The config calls after the one AppRun made. */
	private String configCalls() {
		// subList(1, size) drops the first request, which was made by ServerRule. For example,
		// [config, config, config] gives [config, config].
		return mServer.get().getConfigNames().subList(1, mServer.get().getConfigNames().size()).toString();
	}

	@Test
	public void serverDownShowsErrorDialogAndRetryGoesOnOnceItAnswers() throws Exception {
		mServer.get().setConfigDown(true);
		StartActivity start = launch().get();
		AlertDialog error = dialog("the error dialog");
		assertEquals(mApp.getString(R.string.error_get_config), shadowOf(error).getMessage());
		// The server is brought back before Retry, so the second fetch succeeds and the start
		// moves on to the help pages.
		mServer.get().setConfigDown(false);
		click(error, AlertDialog.BUTTON_POSITIVE);
		waitForHelpPages(start);
		// This launch made two calls: the failed one and the retry.
		assertEquals("[config, config]", configCalls());
	}

	@Test
	public void failureStatusShowsErrorDialogAndQuitCloses() throws Exception {
		// A server that answers with a failure status also leads to the error dialog, and its
		// negative button finishes the activity.
		mServer.get().setConfigStatus("failure");
		StartActivity start = launch().get();
		click(dialog("the error dialog"), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(start.isFinishing());
	}

	@Test
	public void aConfigErrorAfterTheSplashIsGoneShowsNothing() throws Exception {
		mServer.get().setConfigDown(true);
		// The splash is destroyed while its config request is still failing. After about a second
		// of real time, no dialog may have been created.
		Robolectric.buildActivity(StartActivity.class).create().start().stop().destroy();
		long gone = System.currentTimeMillis();
		// The condition only measures time, so this runs the looper and network threads for about
		// a second to let a late answer arrive.
		AppRun.waitFor("the late error", () -> System.currentTimeMillis() > gone + 1000);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void redirectFetchesTheConfigOfTheDeviceElseOfTheVersion() throws Exception {
		// Kept so the second half can point the app back at the base config URL before its launch.
		String first = ConfigManager.instance().getCofnigUrl();
		mServer.get().redirectVersion(Util.getAppVersionName(mApp), mServer.get().getConfigUrl("byversion"));
		waitForHelpPages(launch().get());
		// The version redirect sends the second fetch of this launch to byversion.
		assertEquals("[config, byversion]", configCalls());

		ConfigManager.instance().setCofnigUrl(first);
		// A device redirect is added while the version one stays in place. bydevice being fetched
		// shows that the device redirect takes precedence.
		Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
		mServer.get().redirectDevice("dev42", mServer.get().getConfigUrl("bydevice"));
		waitForHelpPages(launch().get());
		assertEquals("[config, byversion, config, bydevice]", configCalls());
	}

	@Test
	public void forcedUpgradeOpensTheUpgradeUrlThenClosesOrQuits() throws Exception {
		String url = mServer.get().getBaseUrl() + "/upgrade";
		// The fourth argument is true here and false in the plain greeting test. Here the positive
		// button, labelled with the update string, opens the given URL.
		mServer.get().setGreeting("新版本", "请更新到新版本", url, true);
		ActivityController<StartActivity> controller = launch();
		AlertDialog greeting = dialog("the greeting");
		assertEquals("新版本", shadowOf(greeting).getTitle());
		assertEquals("请更新到新版本", shadowOf(greeting).getMessage());
		assertEquals(mApp.getString(R.string.update), greeting.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		click(greeting, AlertDialog.BUTTON_POSITIVE);
		// The update intent is started for a result, so it is read from the for-result queue.
		Intent view = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
		assertFalse(controller.get().isFinishing());
		// the browser covers the splash
		controller.pause().stop();
		// The splash stays open while the view intent is started and finishes only once it is
		// stopped.
		assertTrue(controller.get().isFinishing());

		StartActivity again = launch().get();
		// A second launch with the same greeting: the negative button finishes the splash instead
		// of opening the URL.
		click(dialog("the greeting"), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(again.isFinishing());
		// The config is still recorded as fetched, even though the user quit.
		assertTrue(PreferenceUtil.getInstance(mApp).getBoolean("preference_key_is_get_config", false));
	}

	@Test
	public void plainGreetingShowsItsMessageAndOkGoesOn() throws Exception {
		// A greeting with an empty URL and false: its positive button just continues to the help
		// pages.
		mServer.get().setGreeting("欢迎", "欢迎使用数字城市", "", false);
		StartActivity start = launch().get();
		AlertDialog greeting = dialog("the greeting");
		assertEquals("欢迎使用数字城市", shadowOf(greeting).getMessage());
		click(greeting, AlertDialog.BUTTON_POSITIVE);
		waitForHelpPages(start);
	}

	@Test
	public void homeAndBackRefetchesTheConfigButALaunchFromInsideDoesNot() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity also fetches the config when set up, so the count reaches 2, counting
		// ServerRule's request.
		AppRun.waitFor("the config", () -> mServer.get().getConfigNames().size() == 2);

		// Starting an activity from inside before leaving makes the return that follows fetch
		// nothing.
		main.get().startActivity(new Intent(main.get(), AboutActivity.class));
		main.userLeaving().pause().stop().restart().start().resume();
		long back = System.currentTimeMillis();
		// Allows a second of real time for any refetch to arrive, after which only MainActivity's
		// first fetch is listed.
		AppRun.waitFor("a second", () -> System.currentTimeMillis() > back + 1000);
		assertEquals("[config]", configCalls());

		// Home
		main.userLeaving().pause().stop().restart().start().resume();
		AppRun.waitFor("the config again", () -> mServer.get().getConfigNames().size() == 3);
	}
}
