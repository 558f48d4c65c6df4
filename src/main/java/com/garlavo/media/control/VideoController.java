/*
 * Subclasses supply the surface with setSurfaceHolder and, optionally, a bitrate list with
 * setBitrateSelector. Each manager event first runs this class's protected hooks (onBusyChanged,
 * onPlaybackChanged and the others), then reaches the one outside listener of that kind that is
 * stored here. The prepared, completion, error and full-screen listeners are kept in fields
 * because the manager's slots for them hold this class's own relays. Restart and position
 * listeners go straight to the manager and skip the hooks.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.garlavo.media.control.impl.OnBitrateChangeListener;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.List;
import java.util.Map;

/**
 * Base of the video control views. It creates and owns the video player manager, binds the
 * surface of the video view to it, relays the player's events to its parts (the bitrate selector
 * and the hooks below) and delegates every MediaControl call to it.
 */
public abstract class VideoController extends FrameLayout implements MediaControl {

    /**
     * A part that offers the bitrates of the playing media.
     */
    public interface BitrateSelector {

        /**
         * The same value as MediaControl's, so a selector can offer the automatic choice.
         */
        DataType.IdBitrate BITRATE_AUTO = MediaControl.BITRATE_AUTO;

        /**
         * Called when the manager reports a reset, before the busy and playback hooks run.
         */
        void onReset();

        /**
         * bitrateId is the one in use as the manager reports it.
         */
        void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int bitrateId);

        /**
         * setBitrateSelector passes the controller's listener here, and null when the selector is
         * replaced.
         */
        void setOnBitrateChangeListener(OnBitrateChangeListener listener);
    }

    /**
     * Made once in the constructor and kept for the controller's whole life.
     */
    private final MediaPlayerManager mManager;
    private BitrateSelector mBitrateSelector;
    /**
     * The one holder that mSurfaceCallback is registered on.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * One outside listener of each kind; it runs after the matching hook, and setting a new one
     * replaces the old.
     */
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnPreparedListener mOnPreparedListener;
    private OnFullScreenChangedListener mOnFullScreenChangedListener;

    /**
     * Binds the manager when the surface appears and unbinds it when the surface goes away. Size
     * changes are not forwarded.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mManager.bindSurface(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mManager.unbindSurface();
        }
    };

    /**
     * A bitrate picked in the selector takes the same switchBitrate path as an outside caller.
     */
    private final OnBitrateChangeListener mOnBitrateChangeListener = new OnBitrateChangeListener() {
        @Override
        public void onBitrateSelected(DataType.IdBitrate bitrate) {
            switchBitrate(bitrate);
        }
    };

    public VideoController(Context context) {
        this(context, null);
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mManager = MediaPlayerManager.newVideoInstance(context);
        // Only the events overridden below are relayed. Busy is set on preparing and on buffering
        // start, and cleared on resume, pause, buffering end and reset.
        mManager.setCallback(new WrappedCallback() {
            @Override
            public void onOpen(MediaRequest request) {
                onPlaybackChanged();
            }

            @Override
            public void onPreparing(MediaRequest request) {
                onBusyChanged(true);
            }

            @Override
            public void onResume(boolean fromUser) {
                onBusyChanged(false);
                onPlaybackChanged();
            }

            @Override
            public void onPause(boolean fromUser) {
                onBusyChanged(false);
                onPlaybackChanged();
            }

            @Override
            public void onBufferStateChanged(boolean isBuffering, long duration) {
                onBusyChanged(isBuffering);
            }

            @Override
            public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int currentBitrateId) {
                // Without a selector the list is dropped, but the playback hook still runs.
                if (mBitrateSelector != null) {
                    mBitrateSelector.onBitrateLoaded(bitrates, currentBitrateId);
                }
                onPlaybackChanged();
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                VideoController.this.onVideoSizeChanged(width, height);
            }

            @Override
            public void onReset(boolean force) {
                if (mBitrateSelector != null) {
                    mBitrateSelector.onReset();
                }
                onBusyChanged(false);
                onPlaybackChanged();
            }
        });
        // The hook runs before the outside listener, so a subclass has updated its view by the
        // time the listener is called.
        mManager.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                onPlaybackChanged();
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared();
                }
            }
        });
        mManager.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                onPlaybackChanged();
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion();
                }
            }
        });
        // Clears busy first so a spinner does not stay up after a failure; then the playback and
        // error hooks run, and the outside listener runs last.
        mManager.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(CharSequence error) {
                onBusyChanged(false);
                onPlaybackChanged();
                onMediaError(error);
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(error);
                }
            }
        });
        mManager.setOnFullScreenChangedListener(new OnFullScreenChangedListener() {
            @Override
            public void onFullScreenChanged(boolean isFullScreen) {
                VideoController.this.onFullScreenChanged(isFullScreen);
                if (mOnFullScreenChangedListener != null) {
                    mOnFullScreenChangedListener.onFullScreenChanged(isFullScreen);
                }
            }
        });
    }

    /**
     * Plays into the surface of this holder from when it is created until it is destroyed.
     */
    protected void setSurfaceHolder(SurfaceHolder holder) {
        // The same holder again is ignored, so the callback is not added twice.
        if (mSurfaceHolder == holder) {
            return;
        }
        // The old holder's callback is removed and the manager unbound before switching, so the
        // old surface's events no longer reach the manager.
        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(mSurfaceCallback);
            mManager.unbindSurface();
        }
        mSurfaceHolder = holder;
        if (holder != null) {
            holder.addCallback(mSurfaceCallback);
            // A callback added after the surface exists never gets surfaceCreated, so an already
            // valid surface is bound here. Passing null only detaches.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                mManager.bindSurface(holder);
            }
        }
    }

    protected void setBitrateSelector(BitrateSelector selector) {
        // The old selector loses the listener, so its picks no longer switch the bitrate.
        if (mBitrateSelector != null) {
            mBitrateSelector.setOnBitrateChangeListener(null);
        }
        mBitrateSelector = selector;
        if (selector != null) {
            selector.setOnBitrateChangeListener(mOnBitrateChangeListener);
        }
    }

    /**
     * Preparing or buffering started (true) or ended (false).
     */
    protected void onBusyChanged(boolean busy) {
    }

    /**
     * The media was opened, prepared, resumed, paused, completed, failed or reset.
     */
    protected void onPlaybackChanged() {
    }

    /**
     * Called from the manager's size event; empty by default.
     */
    protected void onVideoSizeChanged(int width, int height) {
    }

    /**
     * The media failed; the text tells why.
     */
    protected void onMediaError(CharSequence error) {
    }

    /**
     * Runs before the outside full-screen listener.
     */
    protected void onFullScreenChanged(boolean fullScreen) {
    }

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        // Settings calls are forwarded as they are; the getters return what the manager returns.
        mManager.setConfigurator(configurator);
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mManager.getConfigurator();
    }

    @Override
    public void setDefaultLanguage(String language) {
        mManager.setDefaultLanguage(language);
    }

    @Override
    public void setDefaultBandwidth(int bandwidth) {
        mManager.setDefaultBandwidth(bandwidth);
    }

    @Override
    public void setBandwidthRange(int minBandwidth, int maxBandwidth) {
        mManager.setBandwidthRange(minBandwidth, maxBandwidth);
    }

    @Override
    public void setDefaultClosedCaption(int channel) {
        mManager.setDefaultClosedCaption(channel);
    }

    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        mManager.setMediaStrategy(strategy);
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        return mManager.getMediaStrategy();
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        mManager.setMediaEnabled(enabled);
    }

    @Override
    public boolean isMediaEnabled() {
        return mManager.isMediaEnabled();
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mManager.getRawPlayer();
    }

    /**
     * The declared NullPointerException belongs to the manager's openMedia, which this passes
     * through.
     */
    @Override
    public void openMedia(MediaRequest request) throws NullPointerException {
        mManager.openMedia(request);
    }

    @Override
    public void restartMedia() {
        mManager.restartMedia();
    }

    @Override
    public void resumeMedia() {
        mManager.resumeMedia();
    }

    @Override
    public void pauseMedia() {
        mManager.pauseMedia();
    }

    @Override
    public void seekTo(long positionMs) {
        mManager.seekTo(positionMs);
    }

    @Override
    public void releaseMedia() {
        mManager.releaseMedia();
    }

    /**
     * The state getters from here on only read the manager, so they are as current as it is.
     */
    @Override
    public int getDataSourceType() {
        return mManager.getDataSourceType();
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mManager.getSuggestedDataSourceType();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mManager.getMediaRequest();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mManager.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        mManager.setFullScreen(fullScreen);
    }

    @Override
    public boolean isFullScreen() {
        return mManager.isFullScreen();
    }

    @Override
    public boolean isLive() {
        return mManager.isLive();
    }

    @Override
    public void toLive() {
        mManager.toLive();
    }

    @Override
    public int getDuration() {
        return mManager.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return mManager.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mManager.getVideoHeight();
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mManager.getSeekRange();
    }

    @Override
    public long getCurrentPosition() {
        return mManager.getCurrentPosition();
    }

    @Override
    public boolean isCompleted() {
        return mManager.isCompleted();
    }

    @Override
    public boolean isPlaying() {
        return mManager.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mManager.isBuffering();
    }

    /**
     * Selector picks also arrive here through mOnBitrateChangeListener.
     */
    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        mManager.switchBitrate(bitrate);
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage stream) {
        mManager.switchAudioStream(stream);
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        return mManager.getCurrentAudioStream();
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mManager.getAudioStreams();
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mManager.getCurrentBitrate();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mManager.getBitrates();
    }

    @Override
    public long getBytesLoaded() {
        return mManager.getBytesLoaded();
    }

    @Override
    public int getCurrentDecoder() {
        return mManager.getCurrentDecoder();
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        // MediaAdvertisement's registerCallback is package-private, so only classes in this
        // package, such as the manager, can attach to the ad.
        mManager.setAdvertisement(advertisement);
    }

    @Override
    public void setAdvertisementMode(int advertisementMode) {
        mManager.setAdvertisementMode(advertisementMode);
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mManager.getAdvertisement();
    }

    @Override
    public void resumeAdvertisement() {
        mManager.resumeAdvertisement();
    }

    @Override
    public void pauseAdvertisement() {
        mManager.pauseAdvertisement();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        // Kept here rather than given to the manager, whose slot holds the relay set in the
        // constructor; null removes it.
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener listener) {
        // Given straight to the manager, so no hook runs for restart requests.
        mManager.setOnRequestRestartListener(listener);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener) throws NullPointerException, IllegalArgumentException {
        // Position listeners are held by the manager; the declared exceptions come from its
        // checks.
        mManager.addOnPositionUpdateListener(listener);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener, long interval) throws NullPointerException, IllegalArgumentException {
        mManager.addOnPositionUpdateListener(listener, interval);
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
        mManager.removeOnPositionUpdateListener(listener);
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener listener) {
        mOnFullScreenChangedListener = listener;
    }

    @Override
    public void setKeyRedirect(String serverAddress, String keyRedirect) {
        // Two forms of the key redirect, text or bytes; both are forwarded unchanged.
        mManager.setKeyRedirect(serverAddress, keyRedirect);
    }

    @Override
    public void setKeyRedirect(String serverAddress, byte[] keyRedirect) {
        mManager.setKeyRedirect(serverAddress, keyRedirect);
    }

    @Override
    public void setRequestHeaders(Map<String, String> requestHeaders) {
        mManager.setRequestHeaders(requestHeaders);
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics mediaAnalytics) {
        // Analytics trackers come from the manager's use of this object, not from this controller.
        mManager.setMediaAnalytics(mediaAnalytics);
    }

    @Override
    public int getDropFrameCount() {
        return mManager.getDropFrameCount();
    }

    @Override
    public int getCurrentClosedCaption() {
        return mManager.getCurrentClosedCaption();
    }

    @Override
    public boolean hasClosedCaption() {
        return mManager.hasClosedCaption();
    }

    @Override
    public boolean isInDebugMode() {
        return mManager.isInDebugMode();
    }

    @Override
    public void switchDebugMode(boolean debug) {
        mManager.switchDebugMode(debug);
    }

    @Override
    public void switchClosedCaption(int channel) {
        // A channel of 0 turns captions off, as in MediaConfigurator's default.
        mManager.switchClosedCaption(channel);
    }

    @Override
    public boolean isMbr() {
        return mManager.isMbr();
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mManager.isMultiAudioStreams();
    }

    @Override
    public String getDeubgInformation() {
        return mManager.getDeubgInformation();
    }
}
