/*
 * Places a CommonVideoView and a CommonVideoController in one RelativeLayout and drives the
 * controller as a screen would. It sets the title through the texts editor, opens a media request,
 * toggles play, loads bitrates into its selector and sets out-of-range volumes. The test fires
 * surfaceCreated by hand, because Robolectric never creates a real surface. It then calls
 * openMedia and idles the looper long enough for ShadowMediaPlayer's preparation to finish before
 * it asserts.
 */
package com.garlavo.media.control.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.core.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The controller laid out next to its video view, as the app's screens place them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonVideoControllerTest {

    private static final String URL = "http://127.0.0.1/video/clip.mp4";

    @Test
    public void playsIntoTheVideoViewNextToItAndTakesItsControls() {
        // Registers a 10000 ms duration and a 100 ms preparation delay for this source, which the
        // shadow player looks up when the data source is set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 100));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout player = new RelativeLayout(activity);
        CommonVideoView video = new CommonVideoView(activity);
        CommonVideoController controller = new CommonVideoController(activity);
        player.addView(video);
        player.addView(controller);
        activity.setContentView(player);
        // Runs the main-thread work left by setContentView before the surface callbacks fire.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
        // The callback list is copied first, so a callback that adds or removes callbacks cannot
        // disturb this loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        CommonVideoController.CommonTextsEditor editor = controller.editTexts();
        editor.setTitleText("Evening news");
        editor.commit();
        controller.openMedia(new MediaRequest(URL));
        // 200 ms of looper time covers the 100 ms preparation delay, so playback has started by
        // the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals("Evening news", ((TextView) controller.findViewById(R.id.m_title)).getText().toString());
        assertTrue(controller.isPlaying());
        // Each click on the play button flips isPlaying, and the test checks both directions.
        controller.findViewById(R.id.m_play).performClick();
        assertFalse(controller.isPlaying());
        controller.findViewById(R.id.m_play).performClick();
        assertTrue(controller.isPlaying());

        // The selector finds its own title view through its styled attributes.
        CommonBitrateSelector selector = (CommonBitrateSelector) controller.findViewById(R.id.m_bitrate);
        // The current id 2 is the second of the two bitrates. The title view must then hold the
        // label asserted below.
        selector.onBitrateLoaded(Arrays.asList(new DataType.IdBitrate(1, 300000), new DataType.IdBitrate(2, 800000)), 2);
        assertEquals("标清", ((TextView) controller.findViewById(R.id.m_bitrate_title)).getText().toString());

        // Volume keys add 0.1 past the ends.
        controller.setVolumePercent(1.1f);
        // 1.1 is clamped to 1 and -0.1 to 0; the 0.001 tolerance absorbs float rounding.
        assertEquals(1f, controller.getVolumePercent(), 0.001f);
        controller.setVolumePercent(-0.1f);
        assertEquals(0f, controller.getVolumePercent(), 0.001f);
    }
}
