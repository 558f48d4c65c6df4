package com.welravio.app.digitalcity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.common.PreferenceUtil;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A photo set opened from a picture grid: its images, captions and counter, a tap on an
 * image, like, comment, the comment count and back; and the screen when the server fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryImageJobTest {
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();

	/** Opens the photo set of that id as the picture grid of the diagram menu starts it. */
	static SummaryImageActivity open(String id) {
		Intent intent = new Intent().putExtra("INTENT_KEY_PARAM", id).putExtra("INTENT_KEY_MENU_ID", "diagram");
		return Robolectric.buildActivity(SummaryImageActivity.class, intent).setup().get();
	}

	/** A finger from one x to another across the middle of the view, as a user swipes. */
	static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		float[] xs = { fromX, (fromX * 2 + toX) / 3, (fromX + toX * 2) / 3, toX };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** A tap, then time enough that the next is not taken for a double tap (which zooms). */
	static void tap(View view) {
		swipe(view, 100, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void viewSwipeTapLikeCommentAndBack() throws Exception {
		PreferenceUtil prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		AppRun.signIn("u2");
		final SummaryImageActivity photo = open("ph1");
		AppRun.waitFor("the first image", () -> AppRun.screenText(photo).contains("1/3"));
		assertEquals("返回\n1 跟贴\n1/3\n秋色满城\n银杏大道\n", AppRun.screenText(photo));
		final android.widget.Gallery gallery = (android.widget.Gallery) photo.findViewById(R.id.pic_summary_gallery);
		assertEquals(3, gallery.getAdapter().getCount());

		// with the pictures loaded, a flick each way runs the pictures to the end, the caption with them
		AppRun.waitFor("the first image loaded", () -> ImageBrowerJobTest.settled(gallery, 0));
		swipe(gallery, gallery.getWidth() * 0.8f, gallery.getWidth() * 0.2f);
		AppRun.waitFor("the last image", () -> ImageBrowerJobTest.settled(gallery, 2));
		assertTrue(AppRun.screenText(photo).contains("3/3\n秋色满城\n山间小路"));
		swipe(gallery, gallery.getWidth() * 0.2f, gallery.getWidth() * 0.8f);
		AppRun.waitFor("the first image again", () -> ImageBrowerJobTest.settled(gallery, 0));
		assertTrue(AppRun.screenText(photo).contains("1/3\n秋色满城\n银杏大道"));

		// a tap hides the caption panel and the top bar, another shows them
		View panel = photo.findViewById(R.id.pic_summary_image_content);
		View bar = photo.findViewById(R.id.pic_summary_image_actionbar);
		tap(gallery);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.GONE, bar.getVisibility());
		tap(gallery);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());

		final ImageButton like = (ImageButton) photo.findViewById(R.id.summary_news_like_tv);
		like.performClick();
		AppRun.waitFor("the like", () -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.chat_like_focus);
		assertTrue(prefs.getBoolean("u2ph1_like"));

		EditText input = (EditText) photo.findViewById(R.id.summary_news_input_et);
		input.setText("真美");
		photo.findViewById(R.id.summary_news_send_tv).performClick();
		AppRun.waitFor("the comment", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", input.getText().toString());

		photo.findViewById(R.id.pic_summary_image_followcount).performClick();
		Intent follows = shadowOf(photo).getNextStartedActivity();
		assertEquals(SummaryFollowActivity2.class.getName(), follows.getComponent().getClassName());
		assertEquals("ph1", follows.getStringExtra("INTENT_KEY_PARAM"));
		assertEquals("diagram", follows.getStringExtra("INTENT_KEY_MENU_ID"));

		photo.findViewById(R.id.pic_summary_image_back_txt).performClick();
		assertTrue(photo.isFinishing());
	}

	/** A view made again for the same page lists each image once. */
	@Test
	public void aRecreatedViewListsEachImageOnce() throws Exception {
		final SummaryImageActivity photo = open("ph1");
		AppRun.waitFor("the first image", () -> AppRun.screenText(photo).contains("1/3"));
		FragmentManager fm = photo.getSupportFragmentManager();
		Fragment page = fm.findFragmentById(R.id.id_summary_image_container);
		fm.beginTransaction().detach(page).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(page).commit();
		fm.executePendingTransactions();
		final android.widget.Gallery gallery = (android.widget.Gallery) photo.findViewById(R.id.pic_summary_gallery);
		AppRun.waitFor("the images again", () -> gallery.getAdapter().getCount() > 0);
		assertEquals(3, gallery.getAdapter().getCount());
	}

	@Test
	public void failureRepliesShowNoDataOrNetError() throws Exception {
		final SummaryImageActivity unknown = open("nosuchset");
		final String noData = unknown.getString(R.string.widget_no_data);
		AppRun.waitFor("no data", () -> AppRun.screenText(unknown).contains(noData));

		mServer.get().stop();
		final SummaryImageActivity down = open("ph1");
		final String netError = down.getString(R.string.widget_net_error);
		AppRun.waitFor("the network error", () -> AppRun.screenText(down).contains(netError));
	}
}
