/*
 * Declares the contract of a media playback controller: constants for data-source types, decoders,
 * player states, advertisement modes and bitrate defaults, plus methods to configure, open,
 * control, query and release a media session described by a MediaRequest. Events reach a client in
 * two ways: through the nested Callback interface, whose WrappedCallback forwards each event to an
 * optional delegate, and through single-method listener interfaces registered by the set and add
 * methods. Apart from WrappedCallback no behaviour is defined here, so the order of events and
 * calls is up to the implementing class.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.List;
import java.util.Map;

public interface MediaControl {

    /**
     * As an interface field this String is implicitly public static final and a compile-time
     * constant, so its value is inlined into the code that reads it.
     */
    String VERSION = "4.0505";

    /**
     * Bitrate id and bandwidth sentinels: BANDWIDTH_NO_LIMIT (-1) and BANDWIDTH_AUTO (0) are
     * distinct values, and BITRATE_ID_AUTO shares -1 with BANDWIDTH_NO_LIMIT although the two
     * belong to different parameters.
     */
    int BITRATE_ID_AUTO = -1;
    int BANDWIDTH_NO_LIMIT = -1;
    int BANDWIDTH_AUTO = 0;
    /**
     * Built once from id -1 and bandwidth 0; being an interface field, it is a single static
     * instance shared by every implementer and caller.
     */
    DataType.IdBitrate BITRATE_AUTO = new DataType.IdBitrate(BITRATE_ID_AUTO, BANDWIDTH_AUTO);
    /**
     * Same numeric values (0, 1, 2) as the constants of the same names in MediaRequest, so a
     * request's type can be compared directly against these.
     */
    int DATA_SOURCE_TYPE_UNKNOWN = 0;
    int DATA_SOURCE_TYPE_ARCHIVE = 1;
    int DATA_SOURCE_TYPE_LIVE = 2;
    /**
     * Decoder codes run from 0 to 2 and share the int type of getCurrentDecoder and
     * Callback.onDecoderChanged; the software bandwidth threshold default of -1 equals
     * BANDWIDTH_NO_LIMIT.
     */
    int DECODER_UNSPECIFIED = 0;
    int DECODER_HARDWARE = 1;
    int DECODER_SOFTWARE = 2;
    int DEFAULT_MAX_HARDWARE_DECODER_SDK = 999;
    int DEFAULT_MIN_HARDWARE_DECODER_SDK = 14;
    int DEFAULT_SOFTWARE_BANDWIDTH_THRESHOLD = -1;

    /**
     * Channel 0 is the off value for the int channel taken by setDefaultClosedCaption and
     * switchClosedCaption and returned by getCurrentClosedCaption.
     */
    int CLOSED_CAPTION_CHANNEL_OFF = 0;

    /**
     * Default interval for position updates; the two-argument addOnPositionUpdateListener takes an
     * explicit long interval instead.
     */
    int DEFAULT_UPDATE_POSITION_INTERVAL = 500;

    /**
     * Player states are numbered consecutively from 0 to 6; no method in this interface returns a
     * state, so these are for implementers and callers to share.
     */
    int STATE_IDLE = 0;
    int STATE_PREPARING = 1;
    int STATE_PREPARED = 2;
    int STATE_PLAYING = 3;
    int STATE_PAUSED = 4;
    int STATE_COMPLETED = 5;
    int STATE_ERROR = 6;

    int MEDIA_ERROR_UNKNOWN = 1;

    /**
     * Advertisement modes are bit flags: before is 1 and after is 2, so AD_MODE_BOTH is 1 | 2 = 3,
     * and a mode can be tested with a mask, e.g. (mode & AD_MODE_AFTER_PREPARING) != 0 holds for 2
     * and 3 but not for 0 or 1.
     */
    int AD_MODE_NONE = 0;
    int AD_MODE_BEFORE_PREPARING = 1;
    int AD_MODE_AFTER_PREPARING = 2;
    int AD_MODE_BOTH = AD_MODE_BEFORE_PREPARING | AD_MODE_AFTER_PREPARING;


    void setConfigurator(MediaConfigurator configurator);

    MediaConfigurator getConfigurator();

    void setDefaultLanguage(String language);

    void setDefaultBandwidth(int bandwidth);

    void setBandwidthRange(int minBandwidth, int maxBandwidth);

    void setDefaultClosedCaption(int channel);

    void setMediaStrategy(MediaStrategy strategy);

    MediaStrategy getMediaStrategy();

    void setMediaEnabled(boolean enabled);

    boolean isMediaEnabled();

    NeuPlayer getRawPlayer();

    /**
     * NullPointerException is unchecked, so listing it in the throws clause documents the failure
     * without forcing callers to catch it.
     */
    void openMedia(MediaRequest request) throws NullPointerException;

    void restartMedia();

    void resumeMedia();

    void pauseMedia();

    void seekTo(long positionMs);

    void releaseMedia();

    int getDataSourceType();

    int getSuggestedDataSourceType();

    MediaRequest getMediaRequest();

    void setScreenOnWhilePlaying(boolean screenOn);

    void setFullScreen(boolean fullScreen);

    boolean isFullScreen();

    boolean isLive();

    void toLive();

    int getDuration();

    int getVideoWidth();

    int getVideoHeight();

    DataType.SeekRange getSeekRange();

    long getCurrentPosition();

    boolean isCompleted();

    boolean isPlaying();

    boolean isBuffering();

    void switchBitrate(DataType.IdBitrate bitrate);

    void switchAudioStream(DataType.IdLanguage stream);

    DataType.IdLanguage getCurrentAudioStream();

    List<DataType.IdLanguage> getAudioStreams();

    DataType.IdBitrate getCurrentBitrate();

    List<DataType.IdBitrate> getBitrates();

    long getBytesLoaded();

    int getCurrentDecoder();

    void setAdvertisement(MediaAdvertisement advertisement);

    void setAdvertisementMode(int advertisementMode);

    MediaAdvertisement getAdvertisement();

    void resumeAdvertisement();

    void pauseAdvertisement();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnRequestRestartListener(OnRequestRestartListener listener);

    /**
     * Both overloads declare only unchecked exceptions, so callers are not forced to handle them;
     * the one-argument form takes no interval of its own.
     */
    void addOnPositionUpdateListener(OnPositionUpdateListener listener) throws NullPointerException, IllegalArgumentException;

    void addOnPositionUpdateListener(OnPositionUpdateListener listener, long interval) throws NullPointerException, IllegalArgumentException;

    void removeOnPositionUpdateListener(OnPositionUpdateListener listener);

    void setOnFullScreenChangedListener(OnFullScreenChangedListener listener);

    /**
     * The two overloads take the redirect value either as text or as raw bytes, with the same
     * server address parameter.
     */
    void setKeyRedirect(String serverAddress, String keyRedirect);

    void setKeyRedirect(String serverAddress, byte[] keyRedirect);

    void setRequestHeaders(Map<String, String> requestHeaders);

    void setMediaAnalytics(MediaAnalytics mediaAnalytics);

    int getDropFrameCount();

    int getCurrentClosedCaption();

    boolean hasClosedCaption();

    boolean isInDebugMode();

    void switchDebugMode(boolean debug);

    void switchClosedCaption(int channel);

    boolean isMbr();

    boolean isMultiAudioStreams();

    String getDeubgInformation();

    interface Callback {

        void onDecoderChanged(int decoder);

        void onOpen(MediaRequest request);

        void onPreparing(MediaRequest request);

        void onResume(boolean fromUser);

        void onPause(boolean fromUser);

        void onSeek(long seekTo);

        void onSeekLive();

        void onSeekCompleted();

        @Deprecated
        void onSeekRangeChanged(DataType.SeekRange seekRange);

        @Deprecated
        void onBitrateChanged(int bitrateId);

        void onBufferStateChanged(boolean isBuffering, long downloadSpeed);

        void onBitrateSwitched(DataType.IdBitrate bitrate);

        void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int currentBitrateId);

        void onAudioStreamSwitched(DataType.IdLanguage stream);

        void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int defaultStream);

        void onDeubgModeChanged(boolean isInDebugMode);

        void onClosedCaptionDetected(int channel);

        void onClosedCaptionSwitched(int channel);

        void onVideoSizeChanged(int width, int height);

        void onAdvertisementStart(MediaAdvertisement advertisement);

        void onAdvertisementPrepared(MediaAdvertisement advertisement);

        void onAdvertisementStop(MediaAdvertisement advertisement);

        void onReset(boolean force);

        void onRelease(boolean force);
    }

    /**
     * Forwarding adapter: it implements every Callback method and passes each call, with unchanged
     * arguments, to the delegate set through setCallback, doing nothing while none is set, so
     * passing null to setCallback silences all events without callers having to check.
     */
    public static class WrappedCallback implements Callback {

        /**
         * Null until setCallback is called; each forwarding method checks it before use.
         */
        private Callback mCallback;

        /**
         * Replaces any earlier delegate, so later events go only to the new one.
         */
        public void setCallback(Callback callback) {
            mCallback = callback;
        }

        @Override
        public void onDecoderChanged(int decoder) {
            if (mCallback != null) {
                mCallback.onDecoderChanged(decoder);
            }
        }

        @Override
        public void onOpen(MediaRequest request) {
            if (mCallback != null) {
                mCallback.onOpen(request);
            }
        }

        @Override
        public void onPreparing(MediaRequest request) {
            if (mCallback != null) {
                mCallback.onPreparing(request);
            }
        }

        @Override
        public void onResume(boolean fromUser) {
            if (mCallback != null) {
                mCallback.onResume(fromUser);
            }
        }

        @Override
        public void onPause(boolean fromUser) {
            if (mCallback != null) {
                mCallback.onPause(fromUser);
            }
        }

        @Override
        public void onSeek(long seekTo) {
            if (mCallback != null) {
                mCallback.onSeek(seekTo);
            }
        }

        @Override
        public void onSeekLive() {
            if (mCallback != null) {
                mCallback.onSeekLive();
            }
        }

        @Override
        public void onSeekCompleted() {
            if (mCallback != null) {
                mCallback.onSeekCompleted();
            }
        }

        /**
         * Deprecated events are still forwarded, so a delegate that relies on them keeps receiving
         * them.
         */
        @Override
        public void onSeekRangeChanged(DataType.SeekRange seekRange) {
            if (mCallback != null) {
                mCallback.onSeekRangeChanged(seekRange);
            }
        }

        @Override
        public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int currentBitrateId) {
            if (mCallback != null) {
                mCallback.onBitrateLoaded(bitrates, currentBitrateId);
            }
        }

        @Override
        public void onBitrateChanged(int bitrateId) {
            if (mCallback != null) {
                mCallback.onBitrateChanged(bitrateId);
            }
        }

        @Override
        public void onBufferStateChanged(boolean isBuffering, long downloadSpeed) {
            if (mCallback != null) {
                mCallback.onBufferStateChanged(isBuffering, downloadSpeed);
            }
        }

        @Override
        public void onBitrateSwitched(DataType.IdBitrate bitrate) {
            if (mCallback != null) {
                mCallback.onBitrateSwitched(bitrate);
            }
        }

        @Override
        public void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int defaultStream) {
            if (mCallback != null) {
                mCallback.onAudioStreamLoaded(streams, defaultStream);
            }
        }

        @Override
        public void onAudioStreamSwitched(DataType.IdLanguage stream) {
            if (mCallback != null) {
                mCallback.onAudioStreamSwitched(stream);
            }
        }

        @Override
        public void onDeubgModeChanged(boolean isInDebugMode) {
            if (mCallback != null) {
                mCallback.onDeubgModeChanged(isInDebugMode);
            }
        }

        @Override
        public void onClosedCaptionDetected(int channel) {
            if (mCallback != null) {
                mCallback.onClosedCaptionDetected(channel);
            }
        }

        @Override
        public void onClosedCaptionSwitched(int channel) {
            if (mCallback != null) {
                mCallback.onClosedCaptionSwitched(channel);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (mCallback != null) {
                mCallback.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
            if (mCallback != null) {
                mCallback.onAdvertisementStart(advertisement);
            }
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
            if (mCallback != null) {
                mCallback.onAdvertisementPrepared(advertisement);
            }
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
            if (mCallback != null) {
                mCallback.onAdvertisementStop(advertisement);
            }
        }

        @Override
        public void onReset(boolean force) {
            if (mCallback != null) {
                mCallback.onReset(force);
            }
        }

        @Override
        public void onRelease(boolean force) {
            if (mCallback != null) {
                mCallback.onRelease(force);
            }
        }
    }


    /**
     * Each listener type holds a single method, so it can be supplied as a lambda to the matching
     * set or add method above.
     */
    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnErrorListener {
        void onError(CharSequence error);
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    /**
     * Returns a boolean answer to a restart request; the position is a boxed Long, so unlike the
     * primitive positions elsewhere it can be null.
     */
    interface OnRequestRestartListener {
        boolean onRequestRestart(Long position);
    }

    /**
     * Receives the position as a primitive long, the same type getCurrentPosition returns.
     */
    interface OnPositionUpdateListener {
        void onPositionUpdate(long currentPosition);
    }

    interface OnFullScreenChangedListener {
        void onFullScreenChanged(boolean isFullScreen);
    }
}
