package com.garlavo.media.control.util;

import android.content.Context;
import android.media.AudioManager;

import java.net.URI;
import java.util.Locale;

/**
 * Media helpers of the control layer.
 */
public class MediaUtil {

    private MediaUtil() {
    }

    /**
     * Takes the audio focus for music, so other players pause before video starts. Harmless when
     * nothing plays.
     */
    @SuppressWarnings("deprecation")
    public static void pauseAudio(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * True when the path ends with ".m3u8" in any case.
     */
    public static boolean isM3u8DataSource(URI uri) {
        String path = uri.getPath();
        return path != null && path.toLowerCase(Locale.US).endsWith(".m3u8");
    }
}
