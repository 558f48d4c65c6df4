/*
 * Checks NeuPlayer and NLog under Robolectric, with the main looper advanced by hand. Two tests
 * drive the player in proxy mode. One checks that switchBitrate(-1) reliably returns to auto
 * switching. The other checks that a seek before start does not start playback, and that release
 * leaves no task queued on the main looper. Two tests cover NLog's file: lines that stay separate
 * along with an exception's text, and a rotation into a _1 file that appends to the content
 * already there. Because NLog holds a static instance, newLog clears it by reflection so each log
 * test starts from a new one.
 */
package com.garlavo.media.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NeuPlayerTest {

    /**
     * Expected file contents are built with the platform line separator.
     */
    private static final String NL = System.lineSeparator();

    @Test
    public void choosingAutoKeepsAutoSwitching() {
        NeuPlayer player = new NeuPlayer();
        player.setProxyMode(true);
        player.setDataSource("http://127.0.0.1/live/index.m3u8");

        // -1 selects auto. Calling it twice stays auto, id 2 turns auto off, and -1 turns it back
        // on.
        player.switchBitrate(-1);
        assertTrue(player.isAutoSwitch());
        player.switchBitrate(-1);
        assertTrue(player.isAutoSwitch());

        player.switchBitrate(2);
        assertFalse(player.isAutoSwitch());
        player.switchBitrate(-1);
        assertTrue(player.isAutoSwitch());
    }

    @Test
    public void aProxyStreamSeekedBeforePlayWaitsAndReleaseEndsItsPositionTask() {
        String url = "http://127.0.0.1/live/index.m3u8";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 100));
        NeuPlayer player = new NeuPlayer();
        player.setProxyMode(true);
        player.setDataSource(url);
        player.prepareAsync();
        // 500 ms of looper time lets the shadow player's 100 ms preparation delay pass.
        idleFor(500);

        // A seek after preparation but before start must leave the player not playing.
        player.seekTo(2000);
        idleFor(500);
        assertFalse(player.isPlaying());

        player.start();
        idleFor(500);
        assertTrue(player.isPlaying());
        player.release();
        idleFor(500);
        // Duration.ZERO as the next scheduled time means the queue is empty, so any repeating
        // position task stopped with release.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void logLinesStaySeparateAndKeepTheirException() throws Exception {
        newLog();
        // Level 1 lets through both the debug line and the level-4 line with its exception.
        NLog.setLevel(1);
        NLog.d("T", "first");
        NLog.log("T", 4, "second", new IllegalStateException("cause"));

        String text = read(new File(NLog.getLogFilePath()));
        // The file text doubles as the failure message, so a failing run shows everything that was
        // written.
        assertTrue(text, text.contains("first" + NL + "second" + NL + "java.lang.IllegalStateException: cause"));
    }

    @Test
    public void aRestartOnTheSameDayRotatesWithoutErasingTheEarlierRun() throws Exception {
        newLog();
        NLog.setLevel(1);
        File base = new File(NLog.getLogFilePath());
        // Makes the base log 1 MiB larger. The assertion below expects this to send the next line
        // into the _1 file.
        Files.write(base.toPath(), new byte[1024 * 1024], StandardOpenOption.APPEND);
        File next = new File(base.getPath().replace(".log", "_1.log"));
        // Fills the _1 file as an earlier run would have left it.
        Files.write(next.toPath(), ("earlier run" + NL).getBytes("UTF-8"));

        idleFor(5000);
        NLog.d("T", "this run");
        // The new line is appended after the earlier run's line, not written over it.
        assertEquals("earlier run" + NL + "this run" + NL, read(next));
    }

    private static void newLog() throws Exception {
        // Clears the private static mInstance so the next NLog call builds a fresh instance.
        Field instance = NLog.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
