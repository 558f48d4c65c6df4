/*
 * Tests the member pages reached from the main screen's right menu: favorites, comments and
 * moments. fromRightMenu builds a main screen, waits for its right menu list, clicks a row and
 * returns the intent it started. openPage starts SlideContentActivity with that intent and waits
 * until a given row's text shows. deleteRow long-presses a row and confirms the dialog. Each test
 * but the first signs in first through SummaryNewsJobTest.signIn. The moments test edits the feed
 * config and switches Constants to path mode, which tearDown sets back to server mode.
 */
package com.welravio.app.digitalcity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.Constants;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.common.PreferenceUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * The member's favorites, comments and moments, opened from the main screen's right menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MyContentJobTest {
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();

	@After
	public void tearDown() {
		// Undoes the mode change made by the moments test so that later tests run in server mode.
		Constants.setMode(Constants.SERVER);
	}

	/** The intent the main screen's right menu row of this title starts. */
	private static Intent fromRightMenu(String title) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View container = main.findViewById(R.id.id_main_menu_right);
		// The list and its adapter appear only once the menu has loaded.
		AppRun.waitFor("the right menu", () -> container.findViewById(android.R.id.list) != null
				&& ((ListView) container.findViewById(android.R.id.list)).getAdapter() != null);
		AppRun.clickRow((ListView) container.findViewById(android.R.id.list), title);
		return shadowOf(main).getNextStartedActivity();
	}

	private static SlideContentActivity openPage(Intent intent, String rowText) throws Exception {
		SlideContentActivity page = Robolectric.buildActivity(SlideContentActivity.class, intent).setup().get();
		// The page counts as open once this row's text is on screen.
		AppRun.waitFor("the rows", () -> AppRun.screenText(page).contains(rowText));
		return page;
	}

	/** Long-presses the row and confirms in the dialog that asks. */
	private static void deleteRow(SlideContentActivity page, String rowText) {
		// true makes the click a long press, which brings up the confirm dialog.
		AppRun.clickRow(page.getWindow().getDecorView(), rowText, true);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void signedOutTheMemberPagesAskForSignInFirst() throws Exception {
		SlideContentActivity page = Robolectric.buildActivity(SlideContentActivity.class, fromRightMenu("我的收藏"))
				.setup().get();
		// Signed out, the page starts the login screen right after setup.
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favoritesOpenTheirArticleAndARemovedOneIsNoLongerLiked() throws Exception {
		SummaryNewsJobTest.signIn("alice", "alice123");
		// as liking the article left it
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication())
				.setBoolean("u1n01_like", true);
		// Opens once the first favorite shows; the second, 秋色满城, must be on screen as well.
		SlideContentActivity page = openPage(fromRightMenu("我的收藏"), "地铁三号线开通试运营");
		assertTrue(AppRun.screenText(page).contains("秋色满城"));

		// A plain click opens the article, with id n01 and menu id news in the intent.
		AppRun.clickRow(page.getWindow().getDecorView(), "地铁三号线开通试运营", false);
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(SummaryNewsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("n01", detail.getStringExtra("INTENT_KEY_PARAM"));
		assertEquals("news", detail.getStringExtra("INTENT_KEY_MENU_ID"));

		deleteRow(page, "地铁三号线开通试运营");
		AppRun.waitFor("the removal", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.id_content_listview)).getRefreshableView();
		// Only the 秋色满城 row remains: the pattern matches a single row's text and its closing
		// newline.
		assertTrue(AppRun.rowsText(list), AppRun.rowsText(list).matches("秋色满城.*\n"));
		// The removal also stores the like flag, keyed by user u1 plus article n01, as false; the
		// default true makes a missing key fail too.
		assertFalse(PreferenceUtil.getInstance(page).getBoolean("u1n01_like", true));
	}

	@Test
	public void myCommentsShowTheMemberOpenTheirArticleAndDelete() throws Exception {
		SummaryNewsJobTest.signIn("alice", "alice123");
		SlideContentActivity page = openPage(fromRightMenu("我的评论"), "支持改造");
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.id_content_listview)).getRefreshableView();
		String rows = AppRun.rowsText(list);
		// Four rows in this order, each starting with the member name; (?s) lets .* run across the
		// lines inside a row.
		assertTrue(rows, rows.matches("(?s)alice .* 支持改造 .*市民公园新增步道\nalice .* 拍得真好 .*\nalice .*江边.*\nalice .*求地址.*"));

		AppRun.clickRow(page.getWindow().getDecorView(), "支持改造", false);
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(SummaryNewsActivity.class.getName(), detail.getComponent().getClassName());
		// The comment opens the article it was made on, n04.
		assertEquals("n04", detail.getStringExtra("INTENT_KEY_PARAM"));

		deleteRow(page, "支持改造");
		AppRun.waitFor("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The row leaves the list without the page being reopened.
		assertFalse(AppRun.rowsText(list).contains("支持改造"));
	}

	@Test
	public void myMomentsShowTheMembersPostsAndTheNextPageByItsUrl() throws Exception {
		SummaryNewsJobTest.signIn("alice", "alice123");
		Intent intent = fromRightMenu("我的动态");
		// a path config (mode 1): the page travels in the URL, one post a page
		Bundle config = new Bundle();
		// In the saved state each config entry is a map with an id and a url; the feed content
		// entry's url gets a json query whose currentPage holds a <pagenum> placeholder.
		ConfigManager.instance().onSaveInstanceState(config);
		for (HashMap<String, Object> entry : (List<HashMap<String, Object>>) config.getSerializable("data")) {
			if ("th.jx.feed.content".equals(entry.get("id"))) {
				entry.put("url", entry.get("url") + "?json="
						+ URLEncoder.encode("{\"mode\":\"mymoments\",\"memberId\":\"u1\",\"pageSize\":\"1\",\"currentPage\":\"", "UTF-8")
						+ "<pagenum>" + URLEncoder.encode("\"}", "UTF-8"));
			}
		}
		// Loading the edited bundle back makes the changed url the one the feed requests.
		ConfigManager.instance().onLoadInstanceState(config);
		Constants.setMode(Constants.PATH);

		SlideContentActivity page = openPage(intent, "今天的晚霞真美");
		PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.id_content_listview);
		// Scrolling to the end asks for the next page; with pageSize 1 each page holds one post,
		// so two rows mean page two arrived.
		SummaryFollowJobTest.scrollToEnd(pull);
		AppRun.waitFor("the next page", () -> AppRun.rowsText(pull.getRefreshableView()).split("\n").length == 2);
		String rows = AppRun.rowsText(pull.getRefreshableView());
		// Both of alice's posts, in page order.
		assertTrue(rows, rows.matches("(?s)alice .*今天的晚霞真美.*\nalice .*图书馆人好多.*"));
	}
}
