/*
 * Drives VideoController against Robolectric's ShadowMediaPlayer, which plays registered fake
 * media on the main looper's clock. Each test advances that clock with idleFor, then checks the
 * events and positions the listeners recorded. The tests cover opening before and after a surface
 * exists, pause and resume, disabling media, seeking, completion and errors. setUp registers two
 * clips of 10000 ms, one of them failing one second in, and attaches listeners that append to
 * mEvents and mPositions.
 */
package com.garlavo.media.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Playback through the MediaPlayerManager that VideoController creates, into Robolectric's
 * MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlaybackTest {

    private static final String URL = "http://127.0.0.1/video/clip.mp4";
    private static final String BROKEN_URL = "http://127.0.0.1/video/broken.mp4";

    private VideoController mController;
    private SurfaceView mSurfaceView;
    /**
     * Empty at the start of every test, because JUnit creates a new instance for each test method.
     */
    private final List<String> mEvents = new ArrayList<String>();
    private final List<Long> mPositions = new ArrayList<Long>();

    @Before
    public void setUp() {
        // MediaInfo(10000, 100) means a duration of 10000 ms and a preparation delay of 100 ms.
        // The 200 ms that openAndPlay idles therefore covers preparation.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 100));
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(10000, 100);
        // Schedules an error at playback offset 1000 ms with what 1 and extra -1004, the pair
        // errorsReachTheErrorListener looks for in the message.
        broken.scheduleErrorAtOffset(1000, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BROKEN_URL), broken);

        mController = new VideoController(RuntimeEnvironment.getApplication()) {
        };
        mSurfaceView = new SurfaceView(RuntimeEnvironment.getApplication());
        mController.setOnPreparedListener(new MediaControl.OnPreparedListener() {
            @Override
            public void onPrepared() {
                mEvents.add("prepared");
            }
        });
        mController.setOnCompletionListener(new MediaControl.OnCompletionListener() {
            @Override
            public void onCompletion() {
                mEvents.add("completion");
            }
        });
        mController.setOnErrorListener(new MediaControl.OnErrorListener() {
            @Override
            public void onError(CharSequence error) {
                mEvents.add("error: " + error);
            }
        });
        mController.addOnPositionUpdateListener(new MediaControl.OnPositionUpdateListener() {
            @Override
            public void onPositionUpdate(long currentPosition) {
                mPositions.add(currentPosition);
            }
        });
    }

    private void createSurface() {
        mController.setSurfaceHolder(mSurfaceView.getHolder());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(mSurfaceView).getFakeSurfaceHolder();
        // The fake holder doesn't announce a surface by itself, so the test calls surfaceCreated
        // on each callback the controller registered. Looping over a copy keeps the loop valid
        // even if a callback changes the holder's callback list.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    private static void idleFor(long ms) {
        // Runs the main-looper tasks that fall due within the given time and moves the fake clock
        // forward; this is what advances the shadow player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void openAndPlay(String url) {
        createSurface();
        mController.openMedia(new MediaRequest(url));
        idleFor(200);
    }

    @Test
    public void requestOpensPreparesAndPlays() {
        openAndPlay(URL);

        assertEquals("[prepared]", mEvents.toString());
        assertTrue(mController.isPlaying());
        assertEquals(10000, mController.getDuration());
        long before = mController.getCurrentPosition();
        idleFor(1000);
        assertTrue(mController.getCurrentPosition() >= before + 1000);
    }

    @Test
    public void requestBeforeSurfaceWaitsForBindSurface() {
        mController.openMedia(new MediaRequest(URL));
        idleFor(500);
        // Without a surface the request is only held: after 500 ms no player exists and nothing
        // plays. Binding a surface then opens and starts it.
        assertNull(mController.getRawPlayer());
        assertFalse(mController.isPlaying());

        createSurface();
        idleFor(200);
        assertEquals("[prepared]", mEvents.toString());
        assertTrue(mController.isPlaying());
    }

    @Test
    public void pauseHoldsThePositionAndResumeGoesOn() {
        openAndPlay(URL);

        mController.pauseMedia();
        long paused = mController.getCurrentPosition();
        idleFor(1000);
        assertFalse(mController.isPlaying());
        assertEquals(paused, mController.getCurrentPosition());

        mController.resumeMedia();
        idleFor(1000);
        assertTrue(mController.isPlaying());
        assertTrue(mController.getCurrentPosition() >= paused + 1000);
    }

    @Test
    public void aSurfaceBoundAgainKeepsDisabledMediaPaused() {
        openAndPlay(URL);
        mController.setMediaEnabled(false);
        assertFalse(mController.isPlaying());

        // The surface is announced again while media is disabled; playback must not restart until
        // setMediaEnabled(true).
        createSurface();
        idleFor(200);
        assertFalse(mController.isPlaying());
        mController.setMediaEnabled(true);
        assertTrue(mController.isPlaying());
    }

    @Test
    public void seekMovesThePositionTheListenerReports() {
        openAndPlay(URL);

        mController.seekTo(6000);
        // 600 ms covers the seek and at least one listener update. The last reported position must
        // lie between 6000 and 7000 ms.
        idleFor(600);
        long last = mPositions.get(mPositions.size() - 1);
        assertTrue("position " + last, last >= 6000 && last < 7000);
    }

    @Test
    public void completionReachesTheListener() {
        openAndPlay(URL);

        // 10500 ms runs past the end of the 10000 ms clip.
        idleFor(10500);
        assertEquals("[prepared, completion]", mEvents.toString());
        assertTrue(mController.isCompleted());
        assertFalse(mController.isPlaying());
    }

    @Test
    public void errorsReachTheErrorListener() {
        openAndPlay(BROKEN_URL);
        // 1500 ms passes the error scheduled at 1000 ms. The events are "prepared" and then the
        // error, after which the controller holds no player.
        idleFor(1500);
        assertEquals(2, mEvents.size());
        assertTrue(mEvents.get(1), mEvents.get(1).contains("what: 1") && mEvents.get(1).contains("extra: -1004"));
        assertNull(mController.getRawPlayer());

        // A source the platform player can't open.
        mEvents.clear();
        mController.openMedia(new MediaRequest("http://127.0.0.1/video/unknown.mp4"));
        idleFor(200);
        assertEquals("[error: Unable to connect: http://127.0.0.1/video/unknown.mp4]", mEvents.toString());
        // The failed request stays recorded on the controller.
        assertNotNull(mController.getMediaRequest());
    }
}
