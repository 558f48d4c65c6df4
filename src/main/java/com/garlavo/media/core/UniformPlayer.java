/*
 * Wraps one android.media.MediaPlayer at a time for NeuPlayer. createPlayer frees the old player
 * and attaches a single PlatformListener, whose callbacks set or clear mPrepared and pass each
 * event on to the NeuPlayer listeners with the owner as the source. mPrepared gates start, pause,
 * stop, seek and the getters, so these calls do nothing or return defaults before onPrepared and
 * after a stop or an error. The order of calls is createPlayer, setDataSource, prepareAsync, then
 * start once onPrepared has fired; setDataSource and prepareAsync use mPlayer with no null check.
 */
package com.garlavo.media.core;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Plays through android.media.MediaPlayer and reports every callback with its owner NeuPlayer.
 * Listeners and settings given before createPlayer are kept and applied to each new platform
 * player; getters return safe values (position -1, duration 0) until the player is prepared.
 */
class UniformPlayer {

    private final NeuPlayer mOwner;
    private MediaPlayer mPlayer;
    /**
     * Set only in onPrepared; cleared by stop, release and onError.
     */
    private boolean mPrepared;
    private SurfaceHolder mDisplay;
    private boolean mScreenOn;
    /**
     * -1 means no volume has been set yet, so createPlayer keeps the platform default.
     */
    private float mLeftVolume = -1;
    private float mRightVolume = -1;

    private NeuPlayer.OnPreparedListener mOnPreparedListener;
    private NeuPlayer.OnCompletionListener mOnCompletionListener;
    private NeuPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private NeuPlayer.OnErrorListener mOnErrorListener;
    private NeuPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private NeuPlayer.OnSeekCompletedListener mOnSeekCompletedListener;

    private final PlatformListener mPlatformListener = new PlatformListener();

    UniformPlayer(NeuPlayer owner) {
        mOwner = owner;
    }

    /**
     * Replaces any earlier platform player. There is no software decoder here, so every type
     * plays through MediaPlayer.
     */
    void createPlayer(DataType.PlayerType type) {
        // Freeing the previous player first releases its native resources and resets mPrepared for
        // the new one.
        release();
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(mPlatformListener);
        player.setOnCompletionListener(mPlatformListener);
        player.setOnVideoSizeChangedListener(mPlatformListener);
        player.setOnErrorListener(mPlatformListener);
        player.setOnBufferingUpdateListener(mPlatformListener);
        player.setOnSeekCompleteListener(mPlatformListener);
        // Only the volume is copied onto the new player here; the display and the screen-on flag
        // wait for setDisplay.
        if (mLeftVolume >= 0) {
            player.setVolume(mLeftVolume, mRightVolume);
        }
        mPlayer = player;
    }

    /**
     * The platform player plays a proxy URL like any other.
     */
    void setProxyMode(boolean proxy) {
    }

    void setDataSource(String path) {
        try {
            mPlayer.setDataSource(path);
        } catch (IOException e) {
            // Rethrown unchecked, so callers need no throws clause; the IOException is kept as the
            // cause.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    void setDisplay(SurfaceHolder holder) {
        mDisplay = holder;
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
            // A display now exists, so the stored screen-on flag can take effect.
            applyScreenOn();
        }
    }

    void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOn = screenOn;
        // Stored even with no display yet; applyScreenOn applies it once a display is set.
        applyScreenOn();
    }

    private void applyScreenOn() {
        // MediaPlayer only keeps the screen on through a display.
        if (mPlayer != null && mDisplay != null) {
            mPlayer.setScreenOnWhilePlaying(mScreenOn);
        }
    }

    void prepareAsync() {
        mPlayer.prepareAsync();
    }

    void start() {
        // A start before onPrepared is dropped, not queued, so the caller must call start again
        // after onPrepared.
        if (mPrepared) {
            mPlayer.start();
        }
    }

    void pause() {
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    void stop() {
        if (mPrepared) {
            mPlayer.stop();
            // A stopped MediaPlayer must be prepared again, so later start and seek calls are
            // ignored until the next onPrepared.
            mPrepared = false;
        }
    }

    void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    void seekTo(long ms) {
        if (mPrepared) {
            // MediaPlayer.seekTo takes int milliseconds, so the value is clamped: -500 becomes 0,
            // and 3,000,000,000 becomes Integer.MAX_VALUE.
            mPlayer.seekTo((int) Math.max(0, Math.min(ms, Integer.MAX_VALUE)));
        }
    }

    long getCurrentPosition() {
        // -1 marks an unknown position until the player is prepared, and again after a stop or an
        // error.
        return mPrepared ? mPlayer.getCurrentPosition() : -1;
    }

    int getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    int getVideoWidth() {
        return mPrepared ? mPlayer.getVideoWidth() : 0;
    }

    int getVideoHeight() {
        return mPrepared ? mPlayer.getVideoHeight() : 0;
    }

    boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    /**
     * A prepared source with no duration is a live stream.
     */
    boolean isLive() {
        // For example, a stream whose getDuration returns -1 counts as live; an unprepared player
        // is never live.
        return mPrepared && mPlayer.getDuration() <= 0;
    }

    void setVolume(float left, float right) {
        mLeftVolume = left;
        mRightVolume = right;
        // The volume is also stored, so a player made later by createPlayer gets it too.
        if (mPlayer != null) {
            mPlayer.setVolume(left, right);
        }
    }

    /**
     * MediaPlayer does not count dropped frames.
     */
    int getDropFrameCount() {
        return -1;
    }

    void setOnPreparedListener(NeuPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    void setOnCompletionListener(NeuPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    void setOnVideoSizeChangedListener(NeuPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    void setOnErrorListener(NeuPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    void setOnBufferingUpdateListener(NeuPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    void setOnSeekCompletedListener(NeuPlayer.OnSeekCompletedListener listener) {
        mOnSeekCompletedListener = listener;
    }

    private class PlatformListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            mPrepared = true;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mOwner);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mOwner);
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(mOwner, width, height);
            }
        }

        /**
         * Handled here, so MediaPlayer does not report a completion as well.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Clearing the flag makes the getters return their defaults and the control calls do
            // nothing until the player is prepared again.
            mPrepared = false;
            if (mOnErrorListener != null) {
                // what=1 and extra=-1004 give the message "MediaPlayer error 1, -1004".
                mOnErrorListener.onError(mOwner, what, extra, "MediaPlayer error " + what + ", " + extra);
            }
            return true;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mOwner, percent);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (mOnSeekCompletedListener != null) {
                mOnSeekCompletedListener.onSeekCompleted(mOwner);
            }
        }
    }
}
