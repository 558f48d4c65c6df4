/*
 * Drives the shops list of the "生活" menu under Robolectric. setUp destroys the GetGPS singleton's
 * client so no location carries over from an earlier test, then opens the menu, waits for a known
 * shop and calls findPage. findPage holds the view of pager page 0 and its inner ListView in
 * fields that later calls read. fix feeds a network location through the shadow LocationManager
 * and runs the main looper, so location listeners and the reload they start get to run. firstRow
 * and rows read that list while skipping its header and footer rows.
 */
package com.welravio.app.digitalcity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.api.GetGPS;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.widget.FilterView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The shops tab of the life menu, sorted by distance once the location is known and narrowed
 * by its filter bar.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterListJobTest {
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();
	private MainActivity mMain;
	/**
	 * mPage and mList point at the views that existed when findPage last ran; once the pager
	 * remakes the page, findPage must run again or the test reads the old views.
	 */
	private View mPage;
	private ListView mList;

	@Before
	public void setUp() throws Exception {
		// A fresh location client, as in a new process: none from an earlier test's application
		GetGPS.getInstance(RuntimeEnvironment.getApplication()).destroy();
		mMain = AppRun.startMain();
		AppRun.clickLeftMenu(mMain, "生活");
		AppRun.waitFor("the shops", () -> AppRun.screenText(mMain).contains("老街面馆"));
		findPage();
	}

	private void findPage() {
		ViewPager pager = (ViewPager) mMain.findViewById(R.id.pager);
		mPage = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
		mList = ((PullToRefreshListView) mPage.findViewById(R.id.id_content_listview)).getRefreshableView();
	}

	private String firstRow() {
		// Header views come before the data rows, so the first shop sits at index
		// getHeaderViewsCount.
		return ((ContentItem) mList.getItemAtPosition(mList.getHeaderViewsCount())).getTitle();
	}

	private int rows() {
		return mList.getCount() - mList.getHeaderViewsCount() - mList.getFooterViewsCount();
	}

	@Test
	public void nearestShopsFirstThenFiltered() throws Exception {
		// no fix yet: the toast, and the shops in the server's order
		assertEquals(mMain.getString(R.string.positioning), ShadowToast.getTextOfLatestToast());
		assertEquals("老街面馆", firstRow());

		fix(30.6703, 104.0398);
		AppRun.waitFor("the nearest shop first", () -> "川味小厨".equals(firstRow()));
		PreferenceUtil prefs = PreferenceUtil.getInstance(mMain);
		// The fix's coordinates are stored as strings in preferences under these keys.
		assertEquals("30.6703", prefs.getString("preference_gps_lat"));
		assertEquals("104.0398", prefs.getString("preference_gps_lon"));

		// 分类: 美食 leaves the three eateries, nearest first
		AppRun.findByText(mPage, "分类 全部 ▾").performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView values = (ListView) popup.getContentView();
		// Position 1 of the value list is the value the test comment names; the list then shrinks
		// to 3 rows.
		values.performItemClick(values.getAdapter().getView(1, null, values), 1, 1);
		AppRun.waitFor("the eateries", () -> rows() == 3);
		assertEquals("川味小厨", firstRow());
	}

	@Test
	public void backClosesAnOpenFilterList() throws Exception {
		FilterView filters = (FilterView) mPage.findViewById(R.id.id_content_fragment_filterlist_filterview);
		AppRun.findByText(mPage, "区域 全部 ▾").performClick();
		assertTrue(filters.isFilterValueViewShow());
		// onKeyDown returns true while a filter list is open, and it closes that list instead of
		// finishing the activity.
		assertTrue(mMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(filters.isFilterValueViewShow());
		assertFalse(mMain.isFinishing());
	}

	/** The page made again before the first fix reloads on that fix, and not on later ones. */
	@Test
	public void aRemadePageReloadsOnTheFirstFixOnly() throws Exception {
		ViewPager pager = (ViewPager) mMain.findViewById(R.id.pager);
		// Moving to page 2 and back makes the pager remake page 0, which is why findPage runs
		// again before the fix.
		pager.setCurrentItem(2, false);
		pager.setCurrentItem(0, false);
		findPage();
		fix(30.6703, 104.0398);
		AppRun.waitFor("the nearest shop first", () -> "川味小厨".equals(firstRow()));
		// a later fix, past the updates' 5 s interval, at the first shop of the server's order
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		fix(30.6601, 104.0721);
		// Real time for background work to finish, then the looper runs anything it posted; the
		// order left unchanged shows this fix started no reload.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("川味小厨", firstRow());
	}

	private void fix(double lat, double lon) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) mMain.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
		// Delivers the location callbacks posted to the main looper before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
