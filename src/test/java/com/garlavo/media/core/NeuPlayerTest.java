package com.garlavo.media.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NeuPlayerTest {

    @Test
    public void choosingAutoKeepsAutoSwitching() {
        NeuPlayer player = new NeuPlayer();
        player.setProxyMode(true);
        player.setDataSource("http://127.0.0.1/live/index.m3u8");

        player.switchBitrate(-1);
        assertTrue(player.isAutoSwitch());
        player.switchBitrate(-1);
        assertTrue(player.isAutoSwitch());

        player.switchBitrate(2);
        assertFalse(player.isAutoSwitch());
        player.switchBitrate(-1);
        assertTrue(player.isAutoSwitch());
    }
}
