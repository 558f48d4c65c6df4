/*
 * Plays videos through the video screen with the platform media player simulated. serve registers
 * each stream the player may open, and open builds the screen and fires surfaceCreated by hand so
 * playback can start. playing reports the controller's source only while it plays, and the waits
 * compare against that. Episodes, the pause button, a drag on the seek bar, full screen and the
 * back button are then driven as a user would. A stream left unregistered shows the failure path.
 */
package com.welravio.app.digitalcity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/**
 * A video opened from the video menu plays its first episode, then the one tapped, and its
 * controls pause and seek; a live stream, a tmc episode and a stream that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryVideoJobTest {
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();

	/** Lets the platform player open this stream: ten seconds, prepared in 100 ms. */
	private void serve(String path) {
		// The media info is keyed by the full URL; a URL without an entry fails to open, as the
		// unserved first tmc episode below does.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mServer.get().getBaseUrl() + path),
				new ShadowMediaPlayer.MediaInfo(10000, 100));
	}

	/** Opens the video of that id as the video grid starts it, its surface created as on screen. */
	private static SummaryVideoActivity2 open(String id) throws Exception {
		Intent intent = new Intent().putExtra("INTENT_KEY_PARAM", id).putExtra("INTENT_KEY_MENU_ID", "video");
		SummaryVideoActivity2 video = Robolectric.buildActivity(SummaryVideoActivity2.class, intent).setup().get();
		final View player = video.findViewById(R.id.d_video_view);
		AppRun.waitFor("the window", () -> player.isAttachedToWindow());
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player).getFakeSurfaceHolder();
		// The fake holder never creates its surface itself, so each registered callback is told by
		// hand. The loop walks a copy in case a callback changes the list.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return video;
	}

	private static String playing(CommonVideoController controller) {
		// Null while paused or stopped, so a wait passes only once that exact source is actually
		// playing.
		return controller.isPlaying() ? controller.getMediaRequest().getDataSource() : null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static CommonVideoController controller(SummaryVideoActivity2 video) {
		return (CommonVideoController) video.findViewById(R.id.d_video_controller);
	}

	@Test
	public void thePlainVideoScreenHidesItsSpinnerOnceTheSummaryIsIn() throws Exception {
		Intent intent = new Intent().putExtra("INTENT_KEY_PARAM", "live1");
		// the stand-in refuses its request: a reply with no content
		View spinner = Robolectric.buildActivity(SummaryVideoActivity.class, intent).setup().get().findViewById(R.id.probar);
		AppRun.waitFor("the spinner to go", () -> spinner.getVisibility() != View.VISIBLE);
		// With the server stopped, the second screen's request fails outright.
		mServer.get().stop();
		View failed = Robolectric.buildActivity(SummaryVideoActivity.class, intent).setup().get().findViewById(R.id.probar);
		AppRun.waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
		// The failure hides the spinner too, and sets it to GONE rather than INVISIBLE.
		assertEquals(View.GONE, failed.getVisibility());
	}

	@Test
	public void episodeTappedPlaysThenPauseAndSeek() throws Exception {
		serve("/video/v1e1.mp4");
		// Both episodes are registered before the screen opens, since the first one plays as soon
		// as the surface exists.
		serve("/video/v1e2.mp4");
		final SummaryVideoActivity2 video = open("v1");
		final CommonVideoController controller = controller(video);
		final String base = mServer.get().getBaseUrl();
		AppRun.waitFor("the first episode", () -> (base + "/video/v1e1.mp4").equals(playing(controller)));
		assertEquals("第1集", text(controller, com.garlavo.media.R.id.m_title));
		// The summary tab, then the episode list, with episodes numbered from 1.
		assertTrue(AppRun.screenText(video).contains("简介\n选集\nNo.1\n第1集\nNo.2\n第2集\n"));

		ListView episodes = (ListView) video.findViewById(R.id.listView1);
		// Position and id 1: the second episode.
		episodes.performItemClick(episodes.getChildAt(1), 1, 1);
		AppRun.waitFor("the second episode", () -> (base + "/video/v1e2.mp4").equals(playing(controller)));
		assertEquals("第2集", text(controller, com.garlavo.media.R.id.m_title));

		// The play button toggles, so on a playing video it pauses.
		controller.findViewById(com.garlavo.media.R.id.m_play).performClick();
		assertFalse(controller.isPlaying());

		// the seek bar dragged to 60 %
		final SeekBar seek = (SeekBar) controller.findViewById(com.garlavo.media.R.id.m_seek);
		long t = SystemClock.uptimeMillis();
		float y = seek.getHeight() / 2f;
		int x0 = seek.getPaddingLeft();
		// Touch x is measured across the track inside the paddings, so 0.6 of this width past the
		// left padding is 60 % of the range.
		int width = seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight();
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 + width * 0.1f, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x0 + width * 0.6f, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x0 + width * 0.6f, y, 0));
		// 60 % of the 10 000 ms stream is 6000 ms, shown as 00:06; the bound below 7000 keeps the
		// position within that second.
		AppRun.waitFor("the seek", () -> controller.getCurrentPosition() >= 6000);
		assertEquals("00:06", text(controller, com.garlavo.media.R.id.m_position));
		assertTrue(controller.getCurrentPosition() < 7000);

		// Back leaves full screen first; the back button closes
		controller.findViewById(com.garlavo.media.R.id.m_full_screen).performClick();
		assertTrue(controller.isFullScreen());
		video.onBackPressed();
		assertFalse(controller.isFullScreen());
		assertFalse(video.isFinishing());
		AppRun.findByText(video.findViewById(R.id.d_player), "返回").performClick();
		assertTrue(video.isFinishing());
	}

	@Test
	public void liveTmcAndAStreamThatFails() throws Exception {
		final String base = mServer.get().getBaseUrl();
		serve("/video/live1.m3u8");
		final SummaryVideoActivity2 live = open("live1");
		final CommonVideoController liveController = controller(live);
		AppRun.waitFor("the live stream", () -> (base + "/video/live1.m3u8").equals(playing(liveController)));
		assertEquals("新闻直播间", text(liveController, com.garlavo.media.R.id.m_title));
		// A live stream has a single page in the pager, the summary.
		assertEquals(1, ((ViewPager) live.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(AppRun.screenText(live).contains("简介\n全天新闻直播。"));

		// tmc: the episode URLs as they are; the first is not served
		serve("/video/v2e2.mp4");
		final SummaryVideoActivity2 tmc = open("v2");
		final CommonVideoController controller = controller(tmc);
		// Waits for the error text the player shows for the first episode, which carries its URL
		// in full.
		AppRun.waitFor("the failure", () -> AppRun.screenText(tmc).contains(
				"上集\nUnable to connect: " + base + "/video/v2e1.mp4\n"));
		ListView episodes = (ListView) tmc.findViewById(R.id.listView1);
		episodes.performItemClick(episodes.getChildAt(1), 1, 1);
		// A tap on the served second episode brings playback back after the failure.
		AppRun.waitFor("the second episode", () -> (base + "/video/v2e2.mp4").equals(playing(controller)));
		// The description line stays hidden for this stream.
		assertEquals(View.GONE, controller.findViewById(com.garlavo.media.R.id.m_description).getVisibility());
	}
}
