/*
 * Drives the settings, feedback and about screens under Robolectric against the server held by the
 * rule, then checks started intents, toasts, the static image flag in DeviceUtil and the feedback
 * the server recorded. Most tests build an activity with setup(), act through list rows or text
 * fields, and wait with AppRun.waitFor for replies that arrive off the main thread. The Wi-Fi test
 * changes that static flag, so tearDown resets it for the tests that follow in the same process.
 */
package com.welravio.app.digitalcity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.common.DeviceUtil;
import com.welravio.app.digitalcity.common.PreferenceUtil;

import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings from the main screen's right menu, the feedback sent from there and the about screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
	/**
	 * A JUnit rule runs once for each test, so each test gets its own server; get() gives its base
	 * URL and recorded feedback, and stop() makes later requests fail.
	 */
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();

	@After
	public void tearDown() {
		// The static flag outlives the test instance, and the Wi-Fi test can leave it false, which
		// would make later image loads report "refused".
		DeviceUtil.isFeathImageEnable = true;
	}

	/** Clicks the row of the list under root that shows this title; returns the row's item. */
	private static Object clickRow(View root, String title) {
		// The list is found by the platform's list id, so root must hold a ListView with
		// android.R.id.list; the returned item is a CheckBoxPreference for the Wi-Fi row.
		return AppRun.clickRow((ListView) root.findViewById(android.R.id.list), title);
	}

	private static String nextStarted(Activity activity) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
		// next launch; with none queued it returns null and this line throws.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private SettingActivity openSettings() {
		// setup() takes the activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private FeedBackActivity feedback(String text, String email) {
		FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.id_feedback_content)).setText(text);
		((EditText) screen.findViewById(R.id.id_feedback_email)).setText(email);
		// The submit handler is called directly with a null view, so this relies on it not reading
		// its argument; the method returns without waiting for a reply.
		screen.onSubminClicked(null);
		return screen;
	}

	@Test
	public void settingsFromTheRightMenuOpenFeedbackAndAboutAndHomeCloses() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The right menu's list has to exist before clickRow can look it up.
		AppRun.waitFor("the menus", () -> main.findViewById(R.id.id_main_menu_right).findViewById(android.R.id.list) != null);
		clickRow(main.findViewById(R.id.id_main_menu_right), "设置");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

		// Building the screen from the intent that main started passes its extras through
		// unchanged.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		View screen = settings.getWindow().getDecorView();
		clickRow(screen, settings.getString(R.string.setting_feedback));
		assertEquals(FeedBackActivity.class.getName(), nextStarted(settings));
		clickRow(screen, settings.getString(R.string.setting_about));
		assertEquals(AboutActivity.class.getName(), nextStarted(settings));
		shadowOf(settings).clickMenuItem(android.R.id.home);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void wifiSettingStopsTheImageQueueOnlyWhileWifiIsOff() throws Exception {
		String url = mServer.get().getBaseUrl() + "/images/content/news.png";
		SettingActivity settings = openSettings();
		View screen = settings.getWindow().getDecorView();
		String wifi = settings.getString(R.string.setting_wifi);

		// In a fresh run the first click checks the box; with no Wi-Fi connection reported, that
		// turns image fetching off.
		CheckBoxPreference box = (CheckBoxPreference) clickRow(screen, wifi);
		assertTrue(box.isChecked());
		assertFalse(DeviceUtil.isFeathImageEnable);
		assertEquals("refused", loadImage(url));

		// A second click unchecks the box and turns fetching back on, so the same URL now loads.
		clickRow(screen, wifi);
		assertTrue(DeviceUtil.isFeathImageEnable);
		assertEquals("loaded", loadImage(url));

		// on Wi-Fi the box changes nothing
		shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With connected Wi-Fi reported, checking the box again leaves fetching on.
		clickRow(screen, wifi);
		assertTrue(DeviceUtil.isFeathImageEnable);
	}

	/** Fetches url through the application's image queue: "loaded" or "refused". */
	private static String loadImage(String url) throws Exception {
		// An anonymous class cannot assign a local variable, so the listener writes into this
		// one-element array.
		final String[] outcome = new String[1];
		MyApplication.getInstance().getImageLoader().get(url, 0, 0, new ImageLoader.ImageListener() {
			@Override
			public void onImage(Bitmap bitmap) {
				outcome[0] = "loaded";
			}

			@Override
			public void onError(VolleyError error) {
				outcome[0] = "refused";
			}
		});
		// Blocks until either callback has set an outcome.
		AppRun.waitFor("the image", () -> outcome[0] != null);
		return outcome[0];
	}

	@Test
	public void sentFeedbackIsKeptByTheServerAndTheScreenCloses() throws Exception {
		// The stored user name is sent with the feedback and shows up as "name=alice" in the
		// server's record.
		PreferenceUtil.getInstance(MyApplication.getInstance()).setString("preference_user_name", "alice");
		final FeedBackActivity screen = feedback("公交站牌字太小", "alice@example.com");
		AppRun.waitFor("the reply", () -> screen.isFinishing());
		assertEquals(screen.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		// The server keeps one "name= email= text=" line per feedback; a singleton list shows
		// exactly one send.
		assertEquals(Collections.singletonList("name=alice email=alice@example.com text=公交站牌字太小"),
				mServer.get().getFeedback());
	}

	@Test
	public void emptyTextOrBadEmailGiveTheirToastsAndAFailureKeepsTheText() throws Exception {
		// Empty text is refused with its toast before any request is made.
		FeedBackActivity screen = feedback("", "");
		assertEquals(screen.getString(R.string.please_input_feedback), ShadowToast.getTextOfLatestToast());
		// An address with nothing after "@" is refused, and focus moves to the email field.
		screen = feedback("路灯坏了", "alice@");
		assertEquals(screen.getString(R.string.login_please_input_email_valid), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.findViewById(R.id.id_feedback_email).isFocused());

		// With the server stopped, the next send fails.
		mServer.get().stop();
		// An empty email passes validation, so this send reaches the network and fails there.
		final FeedBackActivity failing = feedback("路灯坏了", "");
		// The progress dialog is dismissed once the request ends, whether it succeeded or failed.
		AppRun.waitFor("the failure", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(failing.isFinishing());
		assertEquals("路灯坏了", ((TextView) failing.findViewById(R.id.id_feedback_content)).getText().toString());
		assertTrue(mServer.get().getFeedback().isEmpty());
	}

	@Test
	public void anEmailWithADotPlusOrHyphenOrOfOneLetterIsSent() throws Exception {
		for (String email : new String[] { "li.ming@example.com", "a+b-c@example.com", "x@example.com" }) {
			final FeedBackActivity screen = feedback("路灯坏了", email);
			// Each send is awaited before the next starts, so the three do not overlap.
			AppRun.waitFor(email, () -> screen.isFinishing());
		}
		assertEquals(3, mServer.get().getFeedback().size());
	}

	@Test
	public void aboutShowsTheAuthorAndTheVersionName() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.about_author) + "   版本：V1.0",
				((TextView) about.findViewById(R.id.id_about_author)).getText().toString());
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertTrue(about.isFinishing());
		// Home finishes the screen without launching another.
		assertNull(shadowOf(about).getNextStartedActivity());
	}
}
