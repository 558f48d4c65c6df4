/*
 * Holds playback settings behind getters and setters so the player can read them without knowing
 * where they live. DefaultMediaConfigurator keeps each value under a fixed key in a private
 * SharedPreferences file named by its factory method. Writes use apply, so a getter called right
 * after a setter already sees the new value. Getters fall back to defaults for keys that were
 * never written.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's playback preferences: strategy, default bandwidth (kbps, 0 = auto), closed caption
 * channel (0 = off) and language (null = none).
 */
public interface MediaConfigurator {

    void setMediaStrategy(MediaStrategy strategy);

    MediaStrategy getMediaStrategy();

    void setDefaultBandwidth(int kbps);

    int getDefaultBandwidth();

    void setDefaultClosedCaption(int channel);

    int getDefaultClosedCaption();

    void setDefaultLanguage(String language);

    String getDefaultLanguage();

    /**
     * Keeps the preferences in SharedPreferences, one file for video and one for audio, so they
     * outlive the player.
     */
    class DefaultMediaConfigurator implements MediaConfigurator {

        private static final String KEY_STRATEGY = "strategy";
        private static final String KEY_BANDWIDTH = "bandwidth";
        private static final String KEY_CLOSED_CAPTION = "closedCaption";
        private static final String KEY_LANGUAGE = "language";

        private final SharedPreferences mPreferences;

        /**
         * Video and audio use separate files, so a setting changed for one does not change the
         * other.
         */
        static MediaConfigurator newVideoInstance(Context context) {
            return new DefaultMediaConfigurator(context, "m_media_video");
        }

        static MediaConfigurator newAudioInstance(Context context) {
            return new DefaultMediaConfigurator(context, "m_media_audio");
        }

        private DefaultMediaConfigurator(Context context, String name) {
            mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        @Override
        public void setMediaStrategy(MediaStrategy strategy) {
            // Removing the key rather than storing text makes getMediaStrategy fall back to the
            // defaults.
            if (strategy == null) {
                mPreferences.edit().remove(KEY_STRATEGY).apply();
            } else {
                // Stored in the key=value;... form that MediaStrategy.fromString reads back.
                mPreferences.edit().putString(KEY_STRATEGY, strategy.toString()).apply();
            }
        }

        @Override
        public MediaStrategy getMediaStrategy() {
            // The new strategy starts at its defaults, and fromString overlays only the keys it
            // can read. With nothing stored it gets null and leaves the defaults. Each call
            // returns a fresh object, so editing it changes nothing until it is passed to
            // setMediaStrategy.
            MediaStrategy strategy = new MediaStrategy();
            strategy.fromString(mPreferences.getString(KEY_STRATEGY, null));
            return strategy;
        }

        @Override
        public void setDefaultBandwidth(int kbps) {
            mPreferences.edit().putInt(KEY_BANDWIDTH, kbps).apply();
        }

        @Override
        public int getDefaultBandwidth() {
            // 0 when never set.
            return mPreferences.getInt(KEY_BANDWIDTH, 0);
        }

        @Override
        public void setDefaultClosedCaption(int channel) {
            mPreferences.edit().putInt(KEY_CLOSED_CAPTION, channel).apply();
        }

        @Override
        public int getDefaultClosedCaption() {
            return mPreferences.getInt(KEY_CLOSED_CAPTION, 0);
        }

        @Override
        public void setDefaultLanguage(String language) {
            // SharedPreferences treats a null value as removal, so the getter then returns null
            // again.
            mPreferences.edit().putString(KEY_LANGUAGE, language).apply();
        }

        @Override
        public String getDefaultLanguage() {
            return mPreferences.getString(KEY_LANGUAGE, null);
        }
    }
}
