package com.welravio.app.digitalcity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.example.testpic.PublishedActivity;
import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.LoginActivity;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.activity.SummaryFollowJobTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Publishing a moment: the send bar of the 随手拍 tab opens the publish screen, whose
 * gallery and camera results come back as activity results; the pictures are uploaded, then the
 * moment is posted and shows on the 朋友圈 page.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishMomentJobTest {
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();

	@Before
	public void setUp() throws Exception {
		Robolectric.buildContentProvider(MediaStandIn.class).create(MediaStore.AUTHORITY);
	}

	/**
	 * The device's media store as far as a camera request needs it: the platform scans the capture
	 * file given as a file URI (the app targets API 22) and hands the camera its content URI; here
	 * the file's own URI serves.
	 */
	public static class MediaStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static PublishedActivity publish(int type) {
		Intent intent = new Intent().putExtra("INTENT_KEY_POST_TYPE", type);
		return Robolectric.buildActivity(PublishedActivity.class, intent).setup().get();
	}

	/** Answers the gallery or camera the screen asked last with this file as the picture. */
	private static void answerPick(PublishedActivity screen, File picture, boolean png) throws Exception {
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = out != null ? new File(out.getPath()) : picture;
		FileOutputStream stream = new FileOutputStream(file);
		if (png) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
		} else {
			stream.write("not a picture".getBytes("UTF-8"));
		}
		stream.close();
		Intent data = out != null ? null : new Intent().setData(Uri.fromFile(file));
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, data);
	}

	private static File cacheFile(Activity screen, String name) {
		return new File(screen.getCacheDir(), name);
	}

	@Test
	public void publishTextPictureAndPhoto() throws Exception {
		AppRun.signIn("u1");
		MainActivity main = MomentsJobTest.openMenu("生活", "随手拍");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
		AppRun.waitFor("the 随手拍 tab", () -> AppRun.screenText(main).contains("今天的晚霞真美"));
		android.view.View bar = MomentsJobTest.page(main, PostListContentFragment.class).getView();
		int[] buttons = { R.id.content_fragment_post_send_text, R.id.content_fragment_post_send_pic,
				R.id.content_fragment_post_send_photo };
		for (int type = 0; type < 3; type++) {
			bar.findViewById(buttons[type]).performClick();
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(PublishedActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(type, open.getIntExtra("INTENT_KEY_POST_TYPE", -1));
		}

		// type 1 asks the gallery at once; the camera is asked from the screen's button
		PublishedActivity screen = publish(1);
		answerPick(screen, cacheFile(screen, "picked.png"), true);
		screen.onAddPhotoClicked(null);
		answerPick(screen, null, true);
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.id_published_images)).getChildCount());
		((EditText) screen.findViewById(R.id.id_published_content)).setText("江边的日落");
		screen.onPublishClicked(null);
		AppRun.waitFor("the moment published", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(screen.getString(R.string.published_success), ShadowToast.getTextOfLatestToast());

		PublishedActivity text = publish(0);
		((EditText) text.findViewById(R.id.id_published_content)).setText("晚饭后去散步");
		text.onPublishClicked(null);
		AppRun.waitFor("the text published", text::isFinishing);
		// the 随手拍 tab lists both after a pull
		SummaryFollowJobTest.pullDown(bar.findViewById(R.id.id_content_listview));
		AppRun.waitFor("the tab reloaded", () -> AppRun.screenText(main).contains("晚饭后去散步")
				&& AppRun.screenText(main).contains("江边的日落"));

		MainActivity again = MomentsJobTest.openMenu("朋友圈", "晚饭后去散步");
		assertTrue(AppRun.screenText(again).indexOf("晚饭后去散步") < AppRun.screenText(again).indexOf("江边的日落"));
	}

	@Test
	public void emptySignedOutAndUploadFailure() throws Exception {
		AppRun.signIn("u1");
		PublishedActivity screen = publish(0);
		screen.onPublishClicked(null);
		assertEquals(screen.getString(R.string.published_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		// a picture the server refuses: told, and the screen stays with it
		screen.onAddPicClicked(null);
		answerPick(screen, cacheFile(screen, "broken.png"), false);
		screen.onPublishClicked(null);
		AppRun.waitFor("the upload refused", () -> screen.getString(R.string.operater_error_check_net)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());

		// signed out: asked to sign in, then the moment goes when the sign-in screen returns
		AppRun.signIn(null);
		PublishedActivity text = publish(0);
		((EditText) text.findViewById(R.id.id_published_content)).setText("只有文字");
		text.onPublishClicked(null);
		assertEquals(text.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult login = shadowOf(text).getNextStartedActivityForResult();
		assertNotNull(login);
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		AppRun.signIn("u2");
		shadowOf(text).receiveResult(login.intent, Activity.RESULT_OK, null);
		AppRun.waitFor("the moment published", text::isFinishing);
	}
}
