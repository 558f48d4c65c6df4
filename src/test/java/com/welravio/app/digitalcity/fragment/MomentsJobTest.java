/*
 * Drives the moments page under Robolectric: reading rows, liking, replying to posts and comments,
 * copying and deleting own comments, deleting own posts, and the signed-out case. openMoments
 * signs in as a user id, or signs out when it gets null, then uses openMenu and page to reach the
 * list of PostListContentFragment2. row rebuilds adapter views to find a post by its text, comment
 * climbs from a text to its enclosing comment view, and text flattens a view's visible texts into
 * one string for assertions. openMenu and page are static and package-visible, and
 * PublishMomentJobTest calls them too.
 */
package com.welravio.app.digitalcity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import android.support.v4.app.Fragment;

import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.ImageBrowerActivity;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.activity.SummaryFollowActivity2;
import com.welravio.app.digitalcity.ui.ContentItemPostView;
import com.welravio.app.digitalcity.ui.FollowItemView3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Reading moments and taking part: the 朋友圈 page of the main screen, its rows, likes,
 * replies, own comments and own posts, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsJobTest {
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();
	private MainActivity mMain;
	private ListView mList;

	/** Opens the main screen and picks the LEFT menu row of that title. */
	static MainActivity openMenu(String title, String shows) throws Exception {
		final MainActivity main = AppRun.startMain();
		AppRun.clickLeftMenu(main, title);
		// Waits until the given text is somewhere on screen, as a sign that the page has loaded
		// its content.
		AppRun.waitFor(shows, () -> AppRun.screenText(main).contains(shows));
		return main;
	}

	/** The page of that class on show in the main screen. */
	static <T extends Fragment> T page(MainActivity main, Class<T> type) {
		// Returns the first fragment of the type that still has a view, skipping pages whose views
		// are gone; with no match it throws an AssertionError naming the class instead of
		// returning null.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	private void openMoments(String uid) throws Exception {
		// A null uid leaves the user signed out, as signedOutIsAskedToSignIn needs.
		AppRun.signIn(uid);
		mMain = openMenu("朋友圈", "今天的晚霞真美");
		mList = ((com.handmark.pulltorefresh.library.PullToRefreshListView) page(mMain, PostListContentFragment2.class)
				.getView().findViewById(R.id.id_content_listview)).getRefreshableView();
	}

	/** The row of the post with this text, as the list builds it now; null when it is gone. */
	private ContentItemPostView row(String text) {
		// The adapter of a ListView with headers covers the header and footer positions too; the
		// instanceof check skips those. Each row is built fresh with a null convertView, so it
		// shows the adapter's data as it is now.
		for (int i = 0; i < mList.getAdapter().getCount(); i++) {
			View row = mList.getAdapter().getView(i, null, mList);
			if (row instanceof ContentItemPostView && AppRun.findByText(row, text) != null) {
				return (ContentItemPostView) row;
			}
		}
		return null;
	}

	private static String text(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not VISIBLE adds nothing, and neither do its children, so a hidden name
		// or link never appears in the result.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof android.widget.TextView) {
			// The '|' after each text lets an assertion match a whole text: "alice|" matches only
			// a text ending in alice.
			out.append(((android.widget.TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private FollowItemView3 comment(ContentItemPostView row, String text) {
		View v = AppRun.findByText(row, text);
		// The text must sit inside a FollowItemView3 within the row; the loop climbs parents until
		// it reaches one.
		while (!(v instanceof FollowItemView3)) {
			v = (View) v.getParent();
		}
		return (FollowItemView3) v;
	}

	private View replyBox() {
		return page(mMain, PostListContentFragment2.class).getView().findViewById(R.id.content_fragment_post_replay);
	}

	private void send(String words) throws Exception {
		View box = replyBox();
		((EditText) box.findViewById(R.id.content_fragment_post_replay_et)).setText(words);
		box.findViewById(R.id.content_fragment_post_replay_bt).performClick();
		// The reply box going GONE is the signal that the reply was sent.
		AppRun.waitFor("the reply sent", () -> box.getVisibility() == View.GONE);
	}

	@Test
	public void readAndLike() throws Exception {
		openMoments("u1");
		// no send bar: this page has nothing that would answer its buttons
		View bar = page(mMain, PostListContentFragment2.class).getView().findViewById(R.id.content_fragment_post_group);
		assertEquals(View.GONE, bar.getVisibility());
		ContentItemPostView p1 = row("今天的晚霞真美");
		String shown = text(p1);
		// The likers are joined by "、" in one text.
		assertTrue(shown, shown.contains("alice|") && shown.contains("bob、carol") && shown.contains("在哪拍的？"));
		// one picture large, three in the grid; a tap opens the browser at that picture
		assertEquals(View.VISIBLE, p1.findViewById(R.id.content_item_post_imageview).getVisibility());
		ViewGroup grid = (ViewGroup) row("新开的面馆不错").findViewById(R.id.content_item_post_gridLayout);
		assertEquals(View.VISIBLE, grid.getChildAt(2).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(3).getVisibility());
		grid.getChildAt(1).performClick();
		Intent browse = shadowOf(mMain).getNextStartedActivity();
		assertEquals(ImageBrowerActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals("shop.png", browse.getStringArrayExtra("INTENT_KEY_PARAM")[0]);
		// Slot 1 of the grid opens the browser at position 1; the first entry of the picture array
		// is "shop.png".
		assertEquals(1, browse.getIntExtra("INTENT_KEY_GALLERY_POSITION", -1));

		row("周末去江边骑车，有人一起吗？").findViewById(R.id.content_item_post_like).performClick();
		// After the like, the row shows the count "(1)" followed by the liker's name.
		AppRun.waitFor("the like", () -> text(row("周末去江边骑车，有人一起吗？")).contains("(1)  alice"));
		row("周末去江边骑车，有人一起吗？").findViewById(R.id.content_item_post_like).performClick();
		// A second like on the same post gives the likeed toast.
		assertEquals(mMain.getString(R.string.likeed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replyToPostAndToComment() throws Exception {
		openMoments("u1");
		// to bob's comment: the box names him, and the reply is to him
		comment(row("今天的晚霞真美"), "在哪拍的？").performClick();
		EditText et = (EditText) replyBox().findViewById(R.id.content_fragment_post_replay_et);
		assertEquals(View.VISIBLE, replyBox().getVisibility());
		// Replying to a comment puts the commenter's name in the hint; replying to the post leaves
		// the hint empty.
		assertEquals("回复 bob:", et.getHint().toString());
		send("就在江边");
		String shown = text(comment(row("今天的晚霞真美"), "就在江边"));
		assertTrue(shown, shown.contains("alice|") && shown.contains("bob|"));

		// to the post: no name, and with four comments the more link tells of the fourth
		row("今天的晚霞真美").findViewById(R.id.content_item_post_replay).performClick();
		assertEquals("", et.getHint().toString());
		send("明天还去");
		View more = row("今天的晚霞真美").findViewById(R.id.content_item_post_more_tv);
		assertEquals(View.VISIBLE, more.getVisibility());
		// After this reply the post has four comments and the link counts one more than the row
		// shows.
		assertEquals("还有1条跟贴", ((android.widget.TextView) more).getText().toString());
		more.performClick();
		Intent all = shadowOf(mMain).getNextStartedActivity();
		assertEquals(SummaryFollowActivity2.class.getName(), all.getComponent().getClassName());
		// The full comment list opens for the post id "p1".
		assertEquals("p1", all.getStringExtra("INTENT_KEY_PARAM"));

		// Back closes an open reply box before anything else
		row("图书馆人好多").findViewById(R.id.content_item_post_replay).performClick();
		// Back returns true and hides the open reply box, and the activity does not finish.
		assertTrue(mMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, replyBox().getVisibility());
		assertFalse(mMain.isFinishing());
	}

	@Test
	public void ownCommentAndOwnPost() throws Exception {
		openMoments("u1");
		// not own post: no delete; own post: delete
		assertEquals(View.GONE, row("新开的面馆不错").findViewById(R.id.content_item_post_delete).getVisibility());
		// Only the post that belongs to the signed-in u1 shows delete.
		assertEquals(View.VISIBLE, row("图书馆人好多").findViewById(R.id.content_item_post_delete).getVisibility());

		// an own comment offers delete and copy instead of a reply
		comment(row("今天的晚霞真美"), "江边").performClick();
		assertEquals(View.GONE, replyBox().getVisibility());
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		ClipboardManager clip = (ClipboardManager) mMain.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("江边", clip.getText().toString());
		comment(row("今天的晚霞真美"), "江边").performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		AppRun.waitFor("the comment deleted", () -> AppRun.findByText(row("今天的晚霞真美"), "江边") == null);
		// bob's comment on the same post stays, so only the own comment was removed.
		assertNotNull(AppRun.findByText(row("今天的晚霞真美"), "在哪拍的？"));

		row("图书馆人好多").findViewById(R.id.content_item_post_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("the post deleted", () -> row("图书馆人好多") == null);
		assertEquals(mMain.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		// The count leaves out header and footer rows; five posts remain after the delete.
		assertEquals(5, mList.getAdapter().getCount() - mList.getHeaderViewsCount() - mList.getFooterViewsCount());
	}

	@Test
	public void signedOutIsAskedToSignIn() throws Exception {
		openMoments(null);
		ContentItemPostView p4 = row("图书馆人好多");
		// Signed out, even u1's post shows no delete.
		assertEquals(View.GONE, p4.findViewById(R.id.content_item_post_delete).getVisibility());
		p4.findViewById(R.id.content_item_post_like).performClick();
		assertEquals(mMain.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
		// Clears the toast from the like tap, so the next check sees only the toast from the
		// comment tap.
		ShadowToast.reset();
		comment(row("今天的晚霞真美"), "在哪拍的？").performClick();
		assertEquals(mMain.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, replyBox().getVisibility());
		// The signed-out tap on a comment opens no dialog.
		assertNull(ShadowAlertDialog.getLatestDialog());
	}
}
