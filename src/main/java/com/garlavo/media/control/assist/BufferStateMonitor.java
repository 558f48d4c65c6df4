package com.garlavo.media.control.assist;

import android.os.SystemClock;

/**
 * Detects stalls from the positions it is fed while playing: a position that stops advancing for
 * STALL_MS starts buffering, and one that advances again ends it.
 */
public abstract class BufferStateMonitor {

    private static final long STALL_MS = 1000;

    private boolean mRunning;
    private boolean mBuffering;
    private long mLastPosition = -1;
    private long mLastMoved;

    /**
     * @param start True when buffering starts, false when it ends.
     * @param durationMs How long the position has not moved.
     */
    public abstract void onBufferStateChanged(boolean start, long durationMs);

    public void updatePosition(long ms) {
        if (!mRunning) {
            return;
        }
        final long now = SystemClock.uptimeMillis();
        if (ms != mLastPosition) {
            mLastPosition = ms;
            if (mBuffering) {
                mBuffering = false;
                onBufferStateChanged(false, now - mLastMoved);
            }
            mLastMoved = now;
        } else if (!mBuffering && now - mLastMoved >= STALL_MS) {
            mBuffering = true;
            onBufferStateChanged(true, now - mLastMoved);
        }
    }

    public boolean isBuffering() {
        return mBuffering;
    }

    public void resume() {
        mRunning = true;
        mLastPosition = -1;
        mLastMoved = SystemClock.uptimeMillis();
    }

    public void pause() {
        stop();
    }

    public void release() {
        stop();
    }

    private void stop() {
        mRunning = false;
        if (mBuffering) {
            mBuffering = false;
            onBufferStateChanged(false, SystemClock.uptimeMillis() - mLastMoved);
        }
    }
}
