/*
 * Declares the analytics hooks the player calls. createTracker gives a tracker for a MediaControl
 * and destroyTracker takes it back. The tracker gets one call per playback step, from open and
 * prepare through pause, seek and bitrate changes to completion, error, reset and release.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

/**
 * Collects playback events for analytics: one tracker per opened request.
 */
public interface MediaAnalytics {

    MediaTracker createTracker(MediaControl control);

    void destroyTracker(MediaTracker tracker);

    interface MediaTracker {
        void trackOpen();

        void trackPreparing();

        void trackPrepared(long delayMs);

        void trackResume(boolean fromUser);

        void trackPause(boolean fromUser);

        void trackSeek(long positionMs);

        void trackSeekCompleted();

        void trackBitrateSwitched(DataType.IdBitrate bitrate);

        void trackBitrateChanged(int bitrateId);

        void trackCompletion();

        void trackError(boolean fromPlayer);

        void trackReset(boolean openingNext);

        void trackRelease(boolean openingNext);
    }
}
