package com.welravio.app.digitalcity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.activity.SummaryCommodityActivity;
import com.welravio.app.digitalcity.activity.SummaryImageActivity;
import com.welravio.app.digitalcity.activity.SummaryNewsActivity;
import com.welravio.app.digitalcity.activity.SummaryVideoActivity2;
import com.welravio.app.digitalcity.bean.category.Params;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView2;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView4;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView5;
import com.welravio.app.digitalcity.ui.ContentItemImageView2;
import com.welravio.app.digitalcity.ui.ContentItemMultiImageView;
import com.welravio.app.digitalcity.ui.ContentItemTextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A channel's tabs as MainActivity shows them, with rows, the gallery header, refresh, the
 * next page and a tap through to the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseChannelJobTest {
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		mMain = AppRun.startMain();
	}

	/** The list or grid of the tab on show. */
	private AdapterView<?> shownList() {
		ViewPager pager = (ViewPager) mMain.findViewById(R.id.pager);
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		if (page == null) {
			return null;
		}
		View list = page.findViewById(R.id.id_content_listview);
		if (list == null) {
			list = page.findViewById(R.id.id_content_gridview);
		}
		return ((PullToRefreshAdapterViewBase<?>) list).getRefreshableView();
	}

	private Intent tapRow(AdapterView<?> list, int position) {
		shadowOf(mMain).clearNextStartedActivities();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		return shadowOf(mMain).getNextStartedActivity();
	}

	@Test
	public void browseTheNewsTab() throws Exception {
		ListView list = (ListView) shownList();
		// 20 rows of page 0 under the gallery header, the loading footer below them
		int footers = list.getFooterViewsCount();
		assertEquals(20, rows(list));
		int first = list.getHeaderViewsCount();
		assertTrue(list.getAdapter().getView(first, null, list) instanceof ContentItemImageAndTextView);
		final AutoScrollViewPager gallery = (AutoScrollViewPager) list.findViewById(R.id.id_content_viewpage);
		assertEquals(3, gallery.getAdapter().getCount());
		// the gallery pages itself to its third page, a photo set
		AppRun.waitFor("the third gallery page", () -> gallery.getCurrentItem() == 2);
		shadowOf(mMain).clearNextStartedActivities();
		gallery.getChildAt(0).performClick();
		Intent photo = shadowOf(mMain).getNextStartedActivity();
		assertEquals(SummaryImageActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("ph1", photo.getStringExtra("INTENT_KEY_PARAM"));

		// the last row loads page 1; no page remains, so the footer goes
		scrollToEnd(list);
		AppRun.waitFor("page 1", () -> rows(list) == 25);
		assertEquals(footers - 1, list.getFooterViewsCount());
		// the end of the last page asks for nothing more
		scrollToEnd(list);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25, rows(list));

		// pull down reloads page 0 in place of both pages
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) list.getParent().getParent();
		for (int i = 0; i < 30 && !ptr.isRefreshing(); i++) {
			drag(list, 20, 300);
		}
		AppRun.waitFor("page 0 again", () -> rows(list) == 20);
		assertEquals(footers, list.getFooterViewsCount());

		Intent news = tapRow(list, first);
		assertEquals(SummaryNewsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("n01", news.getStringExtra("INTENT_KEY_PARAM"));
		assertEquals("news", news.getStringExtra("INTENT_KEY_MENU_ID"));
	}

	/** The loading footer opens nothing; page 1 comes once however often the end is reached before it. */
	@Test
	public void theNextPageComesOnce() throws Exception {
		ListView list = (ListView) shownList();
		assertNull(tapRow(list, list.getCount() - 1));
		// page 1 asked for, then the tab's view goes before it arrives, and comes back without it
		ViewPager pager = (ViewPager) mMain.findViewById(R.id.pager);
		atEnd(list, 1);
		pager.setCurrentItem(2, false);
		AppRun.waitFor("the vote tab", () -> AppRun.screenText(mMain).contains("周末活动大家选"));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		pager.setCurrentItem(0, false);
		ListView again = (ListView) shownList();
		assertEquals(20, rows(again));
		atEnd(again, 2);
		AppRun.waitFor("page 1", () -> rows(again) >= 25);

		// a grid of the same category
		Params params = new Params();
		params.setId("news_top");
		Bundle args = new Bundle();
		args.putParcelable("INTENT_KEY_PARAM", params);
		args.putString("INTENT_KEY_MENU_ID", "news");
		GridContentFragment grid = new GridContentFragment();
		grid.setArguments(args);
		mMain.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commit();
		AppRun.waitFor("the grid", () -> grid.getView() != null);
		AbsListView cells = ((PullToRefreshAdapterViewBase<?>) grid.getView().findViewById(R.id.id_content_gridview))
				.getRefreshableView();
		AppRun.waitFor("its page 0", () -> cells.getCount() == 20);
		atEnd(cells, 2);
		AppRun.waitFor("its page 1", () -> cells.getCount() >= 25);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25, rows(again));
		assertEquals(25, cells.getCount());
	}

	/** Scrolls that stop with the last row in view, times over, before any reply is in. */
	private static void atEnd(AbsListView list, int times) {
		PullToRefreshAdapterViewBase<?> pull = (PullToRefreshAdapterViewBase<?>) list.getParent().getParent();
		for (int i = 0; i < times; i++) {
			pull.onScroll(list, list.getCount() - 1, 1, list.getCount());
			pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	private void scrollToEnd(ListView list) {
		for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 2; i++) {
			drag(list, 300, 20);
		}
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A finger drawn over the list from one height to another and let go; the list settles. */
	private void drag(View list, int fromY, int toY) {
		View ptr = (View) list.getParent().getParent();
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x,
					fromY + (toY - fromY) * i / 10f, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The first item's type picks every row's view; each target type opens its own screen. */
	@Test
	public void rowViewsAndTargetsFollowTheItems() throws Exception {
		String[][] tabs = { { "新闻", "本地" }, { "新闻", "投票" }, { "图片", "美图" }, { "图片", "图集" },
				{ "视频", "点播" }, { "生活", "优惠" } };
		Class<?>[][] views = { { ContentItemTextView.class, SummaryNewsActivity.class },
				{ ContentItemImageAndTextView5.class, SummaryNewsActivity.class },
				{ ContentItemImageView2.class, SummaryImageActivity.class },
				{ ContentItemMultiImageView.class, SummaryImageActivity.class },
				{ ContentItemImageAndTextView2.class, SummaryVideoActivity2.class },
				{ ContentItemImageAndTextView4.class, SummaryCommodityActivity.class } };
		final ViewPager pager = (ViewPager) mMain.findViewById(R.id.pager);
		for (int t = 0; t < tabs.length; t++) {
			final String tab = tabs[t][1];
			AppRun.clickLeftMenu(mMain, tabs[t][0]);
			AppRun.waitFor("the tab " + tab, () -> AppRun.findByText(mMain.findViewById(R.id.indicator), tab) != null);
			AppRun.findByText(mMain.findViewById(R.id.indicator), tab).performClick();
			AppRun.waitFor(tab + " rows", () -> tab.equals(pager.getAdapter().getPageTitle(pager.getCurrentItem()))
					&& shownList() != null && shownList().getAdapter() != null && shownList().getAdapter().getCount() > 0);
			AdapterView<?> list = shownList();
			int first = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
			assertTrue(tab, views[t][0].isInstance(list.getAdapter().getView(first, null, list)));
			assertEquals(views[t][1].getName(), tapRow(list, first).getComponent().getClassName());
		}
	}

	/** The loading view tells an empty reply from a failed one. */
	@Test
	public void aFailedLoadShowsTheNetError() throws Exception {
		mServer.get().stop();
		AppRun.clickLeftMenu(mMain, "政务");
		AppRun.waitFor("the net error", () -> AppRun.screenText(mMain).contains(mMain.getString(R.string.widget_net_error)));
	}
}
