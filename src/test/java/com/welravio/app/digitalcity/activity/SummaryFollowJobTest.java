package com.welravio.app.digitalcity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.bean.ResultBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J5: all comments of an article, a page at a time, reloaded by a pull.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryFollowJobTest {
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();

	/** bob comments on the content, as the article's send button would. */
	private static void comment(RequestQueue queue, String id, String text) throws Exception {
		final boolean[] done = new boolean[1];
		Provider<ResultBean> provider = new Provider<ResultBean>();
		provider.setOnProvderListener(new com.welravio.app.digitalcity.base.ProviderListener<ResultBean>() {
			@Override
			public void onGetStarted() {
			}

			@Override
			public void onGetCompleted(com.welravio.app.digitalcity.bean.ProviderResult result) {
				done[0] = true;
			}

			@Override
			public void onDataChanged(ResultBean data) {
			}
		});
		provider.get(queue, ConfigManager.instance().getUrlById("th.jx.app"),
				FeedApi.getSendFollowJsonValue("news", id, "u2", text, null), ResultBean.class);
		AppRun.waitFor("the comment", () -> done[0]);
	}

	/** The end of a finger's scroll that leaves the last row in view. */
	static void scrollToEnd(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		pull.onScroll(list, list.getCount() - 1, 1, list.getCount());
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A finger pulling the list down from its top and letting go. */
	static void pullDown(View pull) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 450; y += 30) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
	}

	@Test
	public void allCommentsComeAPageAtATimeAndReloadOnAPull() throws Exception {
		RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
		// 2 comments in the seed and 19 more: two pages of 20
		for (int i = 1; i <= 19; i++) {
			comment(queue, "n01", "第" + i + "条");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SummaryFollowActivity2.class);
		intent.putExtra("INTENT_KEY_PARAM", "n01");
		intent.putExtra("INTENT_KEY_MENU_ID", "news");
		SummaryFollowActivity2 all = Robolectric.buildActivity(SummaryFollowActivity2.class, intent).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) all.findViewById(R.id.id_content_listview);
		ListView list = pull.getRefreshableView();
		AppRun.waitFor("the first page", () -> list.getAdapter() != null && AppRun.rowsText(list).length() > 0);
		assertEquals(20, AppRun.rowsText(list).split("\n").length);
		assertTrue(AppRun.rowsText(list), !AppRun.rowsText(list).contains("终于通车了！"));

		scrollToEnd(pull);
		AppRun.waitFor("the second page", () -> AppRun.rowsText(list).split("\n").length == 21);
		String rows = AppRun.rowsText(list);
		assertTrue(rows, rows.split("\n")[20].matches("bob .* 终于通车了！"));

		comment(queue, "n01", "刚发的");
		queue.stop();
		pullDown(pull);
		AppRun.waitFor("the reload", () -> AppRun.rowsText(list).contains("刚发的"));
		rows = AppRun.rowsText(list);
		assertTrue(rows, rows.split("\n")[0].endsWith("刚发的"));
		assertEquals(20, AppRun.rowsText(list).split("\n").length);
	}
}
