package com.welravio.app.digitalcity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * All comments of an article, opened from its more link, a page at a time, reloaded by a pull.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryFollowJobTest {
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();

	/** Comments on the article from its input, as a member types and sends. */
	private static void comment(SummaryNewsActivity news, String text) throws Exception {
		ShadowToast.reset();
		((EditText) news.findViewById(R.id.summary_news_input_et)).setText(text);
		news.findViewById(R.id.summary_news_send_tv).performClick();
		AppRun.waitFor("the comment", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The end of a finger's scroll that leaves the last row in view. */
	static void scrollToEnd(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		pull.onScroll(list, list.getCount() - 1, 1, list.getCount());
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A finger pulling the list down from its top and letting go. */
	public static void pullDown(View pull) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 450; y += 30) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
	}

	@Test
	public void allCommentsComeAPageAtATimeAndReloadOnAPull() throws Exception {
		SummaryNewsJobTest.signIn("bob", "bob123");
		SummaryNewsActivity news = SummaryNewsJobTest.open("n01", "地铁三号线开通试运营");
		// 2 comments in the seed and 19 more: two pages of 20; the article keeps the newest five
		for (int i = 1; i <= 19; i++) {
			comment(news, "第" + i + "条");
		}
		ListView hot = (ListView) news.findViewById(R.id.summary_news_hotfollow_listview);
		assertTrue(AppRun.rowsText(hot), AppRun.rowsText(hot).matches("(bob .* 第(19|18|17|16|15)条\n){5}"));
		// opened again, it offers the rest behind its more link
		news = SummaryNewsJobTest.open("n01", "地铁三号线开通试运营");
		hot = (ListView) news.findViewById(R.id.summary_news_hotfollow_listview);
		assertTrue(AppRun.rowsText(hot), AppRun.rowsText(hot).matches("(bob .* 第(19|18|17|16|15)条\n){5}"));
		assertTrue(AppRun.screenText(news).contains("21 跟贴"));
		TextView more = (TextView) news.findViewById(R.id.summary_news_more_comment_tv);
		assertTrue(more.isClickable() && more.getText().toString().equals("查看更多跟贴"));
		more.performClick();
		SummaryFollowActivity2 all = Robolectric.buildActivity(SummaryFollowActivity2.class,
				shadowOf(news).getNextStartedActivity()).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) all.findViewById(R.id.id_content_listview);
		ListView list = pull.getRefreshableView();
		AppRun.waitFor("the first page", () -> list.getAdapter() != null && AppRun.rowsText(list).length() > 0);
		assertEquals(20, AppRun.rowsText(list).split("\n").length);
		assertTrue(AppRun.rowsText(list), !AppRun.rowsText(list).contains("终于通车了！"));

		// the end reached twice before the second page is in asks for it once
		scrollToEnd(pull);
		scrollToEnd(pull);
		AppRun.waitFor("the second page", () -> AppRun.rowsText(list).split("\n").length >= 21);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		String rows = AppRun.rowsText(list);
		assertEquals(21, rows.split("\n").length);
		assertTrue(rows, rows.split("\n")[20].matches("bob .* 终于通车了！"));

		comment(news, "刚发的");
		assertTrue(AppRun.rowsText(hot), AppRun.rowsText(hot).matches("bob .* 刚发的\n(bob .* 第(19|18|17|16)条\n){4}"));
		pullDown(pull);
		AppRun.waitFor("the reload", () -> AppRun.rowsText(list).contains("刚发的"));
		rows = AppRun.rowsText(list);
		assertTrue(rows, rows.split("\n")[0].endsWith("刚发的"));
		assertEquals(20, AppRun.rowsText(list).split("\n").length);
	}
}
