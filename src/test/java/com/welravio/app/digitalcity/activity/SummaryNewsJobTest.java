/*
 * Drives the news article screen against the server the rule runs. A member signs in through the
 * request LoginActivity sends, and the article opens from an intent carrying its id and the news
 * menu id. Each step then waits for the network reply before checking views, toasts, started
 * intents or preferences. Refusals made on the device are asserted at once, while results of a
 * server reply are awaited with AppRun.waitFor. signIn and open are package-private and static, so
 * other tests in the package can call them.
 */
package com.welravio.app.digitalcity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.AccountApi;
import com.welravio.app.digitalcity.common.PreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Reading a news article from the news list, liking, commenting, voting and sharing it, and
 * the refusals on the way (signed out, empty comment, nothing chosen, a failure reply).
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryNewsJobTest {
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();

	/** Signs the member in through the sign-in request LoginActivity sends. */
	static void signIn(String name, String password) throws Exception {
		// Stays null until the listener answers, so the wait can tell "no reply yet" from a
		// refusal. It is a one-element array because the anonymous listener can only write through
		// an effectively final local.
		final Boolean[] done = new Boolean[1];
		RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
		LoginActivity.sendAccount(RuntimeEnvironment.getApplication(), queue,
				AccountApi.getLoginJsonValue(name, password), new LoginActivity.AccountListener() {
					@Override
					public void onAccountReply(boolean success, String message) {
						done[0] = success;
					}
				});
		// Waits for any reply first, so the assertion after it fails on a refusal instead of
		// timing out.
		AppRun.waitFor("the sign-in", () -> done[0] != null);
		queue.stop();
		assertTrue(done[0]);
	}

	/** Opens the article as the news list opens it and waits for its title. */
	static SummaryNewsActivity open(String id, String title) throws Exception {
		// The two extras the news list puts on its intent: the article id and the menu id "news".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SummaryNewsActivity.class);
		intent.putExtra("INTENT_KEY_PARAM", id);
		intent.putExtra("INTENT_KEY_MENU_ID", "news");
		return open(Robolectric.buildActivity(SummaryNewsActivity.class, intent), title);
	}

	static SummaryNewsActivity open(ActivityController<SummaryNewsActivity> article, String title) throws Exception {
		// setup runs create, start, postCreate, resume and visible, so the article request has
		// been sent by the time this returns.
		SummaryNewsActivity news = article.setup().get();
		// The article comes over the network after setup; its title on screen shows that the reply
		// has been applied.
		AppRun.waitFor("the article", () -> AppRun.screenText(news).contains(title));
		// a frame, so that the views filled with it are laid out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return news;
	}

	/**
	 * Returns the resource id the like button's drawable was created from, so tests compare it
	 * with chat_like_focus or chat_like_dark rather than with a bitmap.
	 */
	private static int likeIcon(SummaryNewsActivity news) {
		ImageButton like = (ImageButton) news.findViewById(R.id.summary_news_like_tv);
		return shadowOf(like.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Looks only at the latest toast, so a test expecting the same text twice must reset
	 * ShadowToast first, or the older toast satisfies the wait.
	 */
	private static void waitForToast(String text) throws Exception {
		AppRun.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void readLikeCommentAndShareAnArticleFromTheList() throws Exception {
		signIn("bob", "bob123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppRun.waitFor("the news list", () -> AppRun.screenText(main).contains("地铁三号线开通试运营"));
		AppRun.clickRow(main.getWindow().getDecorView(), "地铁三号线开通试运营", false);
		ActivityController<SummaryNewsActivity> article = Robolectric.buildActivity(SummaryNewsActivity.class,
				shadowOf(main).getNextStartedActivity());
		SummaryNewsActivity news = open(article, "地铁三号线开通试运营");

		String screen = AppRun.screenText(news);
		assertTrue(screen, screen.contains("城市日报") && screen.contains("2025-11-25 09:55:00"));
		// hot comments, newest first, and the counter in the action bar
		ListView hot = (ListView) news.findViewById(R.id.summary_news_hotfollow_listview);
		// Each row reads as one line of author, time and comment text, with the later comment on
		// top.
		assertTrue(AppRun.rowsText(hot), AppRun.rowsText(hot).matches("carol .* 早高峰能轻松点\nbob .* 终于通车了！\n"));
		assertTrue(screen, screen.contains("2 跟贴"));
		// the body, sent in Base64 lines
		WebView body = (WebView) news.findViewById(R.id.summary_news_content_txt);
		// The data handed to the WebView already holds the readable text, so the lines were
		// decoded before loading.
		assertTrue(shadowOf(body).getLastLoadData().data.contains("全线设站二十座"));

		// The like goes to the server and the icon turns to chat_like_focus only after the reply,
		// hence the wait.
		news.findViewById(R.id.summary_news_like_tv).performClick();
		AppRun.waitFor("the like", () -> likeIcon(news) == R.drawable.chat_like_focus);
		assertTrue(PreferenceUtil.getInstance(news).getBoolean("u2n01_like"));

		EditText input = (EditText) news.findViewById(R.id.summary_news_input_et);
		input.setText("好消息");
		// Once the reply is in, the new comment heads the hot list, the counter goes from 2 to 3
		// and the input is emptied.
		news.findViewById(R.id.summary_news_send_tv).performClick();
		waitForToast("评论成功");
		assertTrue(AppRun.rowsText(hot), AppRun.rowsText(hot).split("\n")[0].endsWith("好消息"));
		assertTrue(AppRun.screenText(news).contains("3 跟贴"));
		assertEquals("", input.getText().toString());

		// the cover plays the article's video in its place
		news.findViewById(R.id.summary_news_content_image).performClick();
		CommonVideoController player = (CommonVideoController) news.findViewById(R.id.d_video_controller);
		// The source is the server base URL plus the article's video path, which shows the cover
		// click loaded the video into the controller.
		assertEquals(mServer.get().getBaseUrl() + "/video/n01.mp4", player.getMediaRequest().getDataSource());
		assertEquals(View.VISIBLE, news.findViewById(R.id.d_video_view).getVisibility());

		news.findViewById(R.id.summary_news_share_tv).performClick();
		Intent share = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("地铁三号线开通试运营",
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// the counter leads to all comments
		news.getActionBar().getCustomView().performClick();
		Intent all = shadowOf(news).getNextStartedActivity();
		assertEquals(SummaryFollowActivity2.class.getName(), all.getComponent().getClassName());
		assertEquals("n01", all.getStringExtra("INTENT_KEY_PARAM"));
		assertEquals("news", all.getStringExtra("INTENT_KEY_MENU_ID"));

		// left, and opened again by a finger (touch mode), its reply in before its window's first
		// frame: nothing on it takes the focus and scrolls it, it opens at its top
		news.onBackPressed();
		article.pause().stop().destroy();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		AppRun.clickRow(main.getWindow().getDecorView(), "地铁三号线开通试运营", false);
		// Built without visible, so the reply can fill the screen while the window has not yet
		// drawn its first frame.
		ActivityController<SummaryNewsActivity> reopened = Robolectric.buildActivity(SummaryNewsActivity.class,
				shadowOf(main).getNextStartedActivity()).create().start().postCreate(null).resume();
		SummaryNewsActivity again = reopened.get();
		ListView hotAgain = (ListView) again.findViewById(R.id.summary_news_hotfollow_listview);
		// Three rows: the comment posted earlier in this test is kept by the server and comes back
		// with the article.
		AppRun.waitFor("its reply", () -> hotAgain.getCount() == 3);
		reopened.visible();
		AppRun.waitFor("the article", () -> AppRun.screenText(again).contains("3 跟贴"));
		// A scroll of 0 means no view took focus and scrolled the page when the content came in.
		assertEquals(0, again.findViewById(R.id.summary_news_scrollView).getScrollY());
		screen = AppRun.screenText(again);
		assertTrue(screen, screen.contains("地铁三号线开通试运营") && screen.contains("2025-11-25 09:55:00"));
	}

	@Test
	public void voteSingleAndMultipleThenSeeTheResults() throws Exception {
		signIn("alice", "alice123");
		SummaryNewsActivity radio = open("n02", "你最期待哪项民生工程？");
		assertTrue(AppRun.screenText(radio).contains("单选"));
		// Nothing is chosen, so the refusal is made on the device and its toast is checked at
		// once, without a wait.
		radio.findViewById(R.id.summary_news_vote_submmit_bt).performClick();
		assertEquals("请选择投票", ShadowToast.getTextOfLatestToast());

		ListView choices = (ListView) radio.findViewById(R.id.summary_news_vote_listview);
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		radio.findViewById(R.id.summary_news_vote_submmit_bt).performClick();
		waitForToast("投票成功.");
		// b now has 4 of 11 votes
		String screen = AppRun.screenText(radio);
		assertTrue(screen, screen.contains("投票结果") && screen.contains("11人参与"));
		String rows = AppRun.rowsText(choices);
		// Shares are of the 11 participants. 4 of 11 is 36.4 % and is shown as 36 %; 5 of 11 is
		// 45.5 % and is shown as 45 %.
		assertTrue(rows, rows.contains("公园改造 36%") && rows.contains("地铁延伸 45%"));
		assertEquals(View.GONE, radio.findViewById(R.id.summary_news_vote_submmit_bt).getVisibility());
		assertTrue(PreferenceUtil.getInstance(radio).getBoolean("u1n02_click"));

		SummaryNewsActivity multiple = open("n03", "周末活动大家选");
		assertTrue(AppRun.screenText(multiple).contains("多选"));
		choices = (ListView) multiple.findViewById(R.id.summary_news_vote_listview);
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		choices.performItemClick(choices.getChildAt(2), 2, 2);
		// The earlier vote left the same success toast as the latest one; clearing it makes the
		// wait below depend on this vote's reply.
		ShadowToast.reset();
		multiple.findViewById(R.id.summary_news_vote_submmit_bt).performClick();
		waitForToast("投票成功.");
		// a 5, b 6, c 4 of 9 votes
		rows = AppRun.rowsText(choices);
		// Shares are of the 9 participants and rounded: 5 of 9 is 55.6 % shown as 56 %, 6 of 9 is
		// 66.7 % shown as 67 %, and 4 of 9 is 44.4 % shown as 44 %. Because several choices are
		// allowed, they add up to more than 100 %.
		assertTrue(rows, rows.contains("徒步 56%") && rows.contains("观影 67%") && rows.contains("读书会 44%"));
	}

	@Test
	public void signedOutOrEmptyCommentIsRefusedAtOnce() throws Exception {
		SummaryNewsActivity news = open("n01", "地铁三号线开通试运营");
		news.findViewById(R.id.summary_news_like_tv).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		((EditText) news.findViewById(R.id.summary_news_input_et)).setText("好消息");
		news.findViewById(R.id.summary_news_send_tv).performClick();
		// Two toasts in all, the like's and the comment's, so the second refusal was really shown
		// and is not the first one left over.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		signIn("alice", "alice123");
		((EditText) news.findViewById(R.id.summary_news_input_et)).setText("");
		news.findViewById(R.id.summary_news_send_tv).performClick();
		assertEquals("评论内容为空!", ShadowToast.getTextOfLatestToast());
		// The counter is still 2, so nothing was posted.
		assertTrue(AppRun.screenText(news).contains("2 跟贴"));
	}

	@Test
	public void aRefusedLikeShowsTheServersMessage() throws Exception {
		// n01 is among alice's favorites on the server already
		signIn("alice", "alice123");
		SummaryNewsActivity news = open("n01", "地铁三号线开通试运营");
		news.findViewById(R.id.summary_news_like_tv).performClick();
		waitForToast("已经收藏过了");
		// The icon stays chat_like_dark because the like did not go through.
		assertEquals(R.drawable.chat_like_dark, likeIcon(news));
	}
}
