package com.welravio.app.digitalcity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.api.BaseNet;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.bean.BaseNetResult;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.stubserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Runs the app against the stand-in server as its host would: the server on a free local port,
 * the config URL pointed at it, and the main looper and clock driven until the screen shows what
 * a test waits for.
 */
public final class AppRun {
	private AppRun() {
	}

	/**
	 * Starts the stand-in server, points the app's config URL at it and loads that config, as the
	 * splash leaves it for the screens after it. Animation frames then wait for the clock, which
	 * waitFor runs at the pace of real time.
	 */
	public static ContentServer startServer() throws Exception {
		ShadowChoreographer.setPaused(true);
		ContentServer server = new ContentServer(0);
		server.start();
		ConfigManager.instance().setCofnigUrl(server.getConfigUrl());
		final BaseNetResult[] loaded = new BaseNetResult[1];
		RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
		ConfigManager.instance().update(queue, new BaseNet.SuccessListener() {
			@Override
			public void onResponse(BaseNetResult result) {
				loaded[0] = result;
			}
		}, null);
		waitFor("the config", () -> loaded[0] != null);
		queue.stop();
		return server;
	}

	/**
	 * Lets the network threads answer and the clock run (animations, delays) no faster than real
	 * time, as on a device, until the condition holds; fails after 60 s.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the views on screen, in view order, one a line. */
	public static String screenText(Activity activity) {
		StringBuilder out = new StringBuilder();
		collectText(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collectText(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.append(text.toString().trim().replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), out);
			}
		}
	}

	/** The first visible view under root showing this text. */
	public static View findByText(View root, String text) {
		if (root.getVisibility() == View.VISIBLE && root instanceof TextView
				&& text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Draws the activity's window into target/&lt;name&gt;.png and returns the file. */
	public static File savePng(Activity activity, String name) throws IOException {
		// a frame, so that the window is laid out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}

	/** Taps the row of the list that shows this text, as a finger would; returns the row's item. */
	public static Object clickRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (findByText(row, text) != null) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return list.getAdapter().getItem(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Taps (or long-presses) the first list row under root showing this text, as a finger on the
	 * row would reach the list's listeners; header and footer rows are passed over.
	 */
	public static void clickRow(View root, String text, boolean longPress) {
		View row = findRow(root, text);
		if (row == null) {
			throw new AssertionError("no row " + text);
		}
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		long id = list.getItemIdAtPosition(position);
		if (longPress) {
			list.getOnItemLongClickListener().onItemLongClick(list, row, position, id);
		} else {
			list.performItemClick(row, position, id);
		}
	}

	private static View findRow(View root, String text) {
		if (root.getVisibility() != View.VISIBLE || !(root instanceof ViewGroup)) {
			return null;
		}
		ViewGroup group = (ViewGroup) root;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (group instanceof ListView) {
				ListView list = (ListView) group;
				int position = list.getFirstVisiblePosition() + i;
				if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()
						&& findByText(child, text) != null) {
					return child;
				}
			}
			View found = findRow(child, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The texts of each row of the list's adapter (headers and footers left out), as the rows would
	 * show them, one row a line.
	 */
	public static String rowsText(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			row.measure(0, 0);
			StringBuilder texts = new StringBuilder();
			collectAllText(row, texts);
			out.append(texts.toString().trim()).append('\n');
		}
		return out.toString();
	}

	private static void collectAllText(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectAllText(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Runs the stand-in server (see startServer) around each test of the class that holds it. */
	public static class ServerRule extends org.junit.rules.ExternalResource {
		private ContentServer mServer;

		@Override
		protected void before() throws Throwable {
			mServer = startServer();
		}

		@Override
		protected void after() {
			mServer.stop();
		}

		public ContentServer get() {
			return mServer;
		}
	}

	/** Signs the member in as the login screen leaves it (or signs out with null). */
	public static void signIn(String uid) {
		PreferenceUtil pref = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		pref.setBoolean("preference_key_is_login", uid != null);
		pref.setString("preference_user_id", uid == null ? "" : uid);
	}

	/** Opens the main screen and waits for its default page, the news tabs, to show its rows. */
	public static MainActivity startMain() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the news page", () -> screenText(main).contains("地铁三号线开通试运营"));
		return main;
	}

	/** Taps the item of this title in the main screen's LEFT menu. */
	public static void clickLeftMenu(MainActivity main, String title) {
		clickRow((ListView) main.findViewById(R.id.id_main_menu_left).findViewById(android.R.id.list), title);
	}
}
