/*
 * Runs the app's start path end to end under Robolectric, with native graphics on a 360x640 dp
 * xhdpi screen. Before each test, AppRun.ServerRule starts the ContentServer and loads the config
 * from it. launch resolves the launcher activity from the package manager's launch intent, as the
 * home screen does. toMainScreen follows the splash's next started intent into MainActivity and
 * waits for the default page's rows. One test walks the help pages of a first run to Skip. The
 * other stores the current version code first, so that the ad path runs instead.
 */
package com.welravio.app.digitalcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.common.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start as the app's host runs it: MyApplication and the launcher activity of the manifest,
 * the config from the stand-in server, the splash to its end, then the main screen with its
 * default page. Prints what the main screen shows and draws it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {
	/**
	 * The rule's before runs ahead of setUp, so the config is already loaded when each test
	 * launches.
	 */
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		// @Config names no application class here, so Robolectric uses the manifest's, and this
		// assertion confirms it.
		assertTrue(mApp instanceof MyApplication);
	}

	/** The manifest's launcher activity, started as the home screen starts it. */
	private StartActivity launch() throws Exception {
		Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		// The class name comes from the launch intent. asSubclass throws ClassCastException if
		// that class is not a StartActivity.
		Class<?> launcher = Class.forName(intent.getComponent().getClassName());
		return (StartActivity) Robolectric.buildActivity(launcher.asSubclass(StartActivity.class), intent)
				.setup().get();
	}

	private MainActivity toMainScreen(StartActivity start) throws Exception {
		// Robolectric only records the next started activity without running it, so MainActivity
		// is built here from that same intent.
		final Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The splash is expected to finish itself once it hands over.
		assertTrue(start.isFinishing());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The default LEFT item (news) shows its first tab's rows.
		AppRun.waitFor("the default page", () -> AppRun.screenText(main).contains("地铁三号线开通试运营"));
		assertEquals("新闻", main.getActionBar().getTitle());
		return main;
	}

	@Test
	public void firstRunShowsHelpPagesAndSkipLeadsToTheDefaultPage() throws Exception {
		final StartActivity start = launch();
		final ViewPager pager = (ViewPager) start.findViewById(R.id.id_start_launcher_pager);
		AppRun.waitFor("the help pages", () -> pager.getAdapter() != null);
		assertEquals(View.VISIBLE, start.findViewById(R.id.id_start_launcher_more).getVisibility());
		// The expected page count comes from the same typed array resource that the help pager is
		// checked against.
		int pages = mApp.getResources().obtainTypedArray(R.array.launcerHelpDrawable).length();
		assertEquals(pages, pager.getAdapter().getCount());

		// The Skip text is searched for within the pager after moving it to the last page.
		pager.setCurrentItem(pages - 1);
		View skip = AppRun.findByText(pager, mApp.getString(R.string.skip));
		skip.performClick();
		// Skip stores the running version code. The second test sets that same key to skip the
		// help pages.
		assertEquals(Util.getAppVersionCode(mApp),
				PreferenceUtil.getInstance(mApp).getInt("preference_key_versionCode"));

		MainActivity main = toMainScreen(start);
		String shown = AppRun.screenText(main);
		System.out.println("== Main screen ==\n" + shown);
		System.out.println("Drawn to " + AppRun.savePng(main, "main-screen").getAbsolutePath());
	}

	@Test
	public void returningUserSeesTheLauncherAdThenTheMainScreen() throws Exception {
		// With the stored version code equal to the current one, the start takes the ad path, and
		// the pager adapter stays null.
		PreferenceUtil.getInstance(mApp).setInt("preference_key_versionCode", Util.getAppVersionCode(mApp));
		final StartActivity start = launch();
		final ImageView ad = (ImageView) start.findViewById(R.id.id_start_launcher_one);
		// Also stops on isFinishing, so a splash that skips the ad fails the next assertion
		// instead of timing out.
		AppRun.waitFor("the launcher ad", () -> ad.getDrawable() != null || start.isFinishing());
		assertNotNull("the ad image was shown", ad.getDrawable());
		assertNull(((ViewPager) start.findViewById(R.id.id_start_launcher_pager)).getAdapter());
		AppRun.waitFor("the main screen", () -> start.isFinishing());

		toMainScreen(start);
	}
}
