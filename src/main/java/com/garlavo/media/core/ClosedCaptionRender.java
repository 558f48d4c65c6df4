package com.garlavo.media.core;

/**
 * Shows closed captions: samples are queued by time and shown once playback reaches them.
 */
public interface ClosedCaptionRender {

    /**
     * Queues a caption sample. Called from the native callback thread.
     */
    void postSample(long positionMs, String ccTexts);

    /**
     * Shows the samples at or before the absolute position.
     */
    void updatePosition(long absPositionMs);

    /**
     * Drops every queued sample.
     */
    void reset();
}
