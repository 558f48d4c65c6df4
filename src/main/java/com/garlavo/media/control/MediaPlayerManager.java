/*
 * Drives one NeuPlayer for either video or audio playback behind the MediaControl interface. It
 * keeps a current state and a target state, so a resume or pause requested before preparation is
 * applied once the player reports prepared. Opening goes through innerOpenMedia, which releases
 * any previous player, may first hand control to an advertisement, picks a hardware or software
 * decoder, then configures the player and prepares it asynchronously. Player events come back
 * through MediaEventsListener into innerOnPrepared, innerOnError and the completion handler, and
 * advertisement callbacks can suspend opening or preparation and later continue it. Native library
 * loading and initialization are tracked in static flags shared by all instances and guarded by
 * the class lock.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.garlavo.media.control.assist.BufferStateMonitor;
import com.garlavo.media.control.assist.ErrorBuilder;
import com.garlavo.media.control.assist.HandlerTimer;
import com.garlavo.media.control.assist.IDGenerator;
import com.garlavo.media.control.util.MediaUtil;
import com.garlavo.media.core.ClosedCaptionRender;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NLTrace;
import com.garlavo.media.core.NeuPlayer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

class MediaPlayerManager implements MediaControl {

    public static final String TAG = "MediaPlayerManager";

    /**
     * Set only after NeuPlayer.loadLibrary and NeuPlayer.init succeed, and touched only inside the
     * synchronized static methods, so every instance shares a single load and init.
     */
    private static boolean sLibraryLoaded;
    private static boolean sLibraryInitialized;
    /**
     * Each instance takes one value from this generator in its constructor; that id keys the
     * player's cookie manager and is released again in cleanupPlayer.
     */
    private static final IDGenerator ID_GENERATOR = new IDGenerator();
    /**
     * Sorts bitrates ascending, and a null entry counts as Integer.MIN_VALUE, so it sorts first.
     * Comparing instead of subtracting keeps that MIN_VALUE case from overflowing. Example: 400000
     * against 800000 gives -1, so 400000 comes first.
     */
    private static final Comparator<DataType.IdBitrate> BITRATE_COMPARATOR = new Comparator<DataType.IdBitrate>() {
        @Override
        public int compare(DataType.IdBitrate lhs, DataType.IdBitrate rhs) {
            final int left = lhs != null ? lhs.bitrate : Integer.MIN_VALUE;
            final int right = rhs != null ? rhs.bitrate : Integer.MIN_VALUE;
            return left < right ? -1 : (left == right ? 0 : 1);
        }
    };

    /**
     * Video instances need a bound surface before a player is created; the flag also makes
     * screen-on-while-playing default to true.
     */
    static MediaPlayerManager newVideoInstance(Context context) {
        return new MediaPlayerManager(context, true);
    }

    /**
     * Audio instances never wait for a surface, and screen-on-while-playing defaults to false.
     */
    static MediaPlayerManager newAudioInstance(Context context) {
        return new MediaPlayerManager(context, false);
    }

    private final int mId;
    private final boolean mVideo;
    private final Context mApplicationContext;
    /**
     * getMediaStrategy refills and returns this one object on each call, so callers share it and
     * should read it right away instead of holding it.
     */
    private final MediaStrategy mMediaStrategy = new MediaStrategy();

    /**
     * Lazily filled by getConfigurator with a default video or audio configurator when nothing was
     * set.
     */
    private MediaConfigurator mMediaConfigurator;
    private Callback mCallback;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnRequestRestartListener mOnRequestRestartListener;
    private OnFullScreenChangedListener mOnFullScreenChangedListener;
    // 0: unknown, 1: hardware, 2: software
    private int mCurrentDecoder = DECODER_UNSPECIFIED;
    /**
     * Effective enable flag: true only when mRequestedEnabled is true and no advertisement is
     * running; recomputed in innerSetMediaEnabled.
     */
    private boolean mEnabled = true;
    private boolean mRequestedEnabled = true;
    /**
     * Clamped to -1 or above by setBandwidthRange and kept, so each newly created player receives
     * the same range.
     */
    private int mMinBandwidth = BANDWIDTH_NO_LIMIT;
    private int mMaxBandwidth = BANDWIDTH_NO_LIMIT;
    private SurfaceHolder mSurfaceHolder;
    private boolean mFullScreen;
    /**
     * Kept after normalization by setKeyRedirect so the next player created by innerOpenMedia gets
     * the same redirect.
     */
    private String mKeyRedirectUrl;
    private byte[] mKeyRedirectData;
    private Map<String, String> mRequestHeaders;
    /**
     * Overwritten at every open from the configurator's default closed caption, and by
     * switchClosedCaption.
     */
    private int mClosedCaptionChannel = CLOSED_CAPTION_CHANNEL_OFF;
    private boolean mDebugMode;
    /**
     * The constructor replaces this initial value with the video flag.
     */
    private boolean mScreenOnWhilePlaying = true;
    /**
     * Guards the onOpen callback and tracker creation so they happen once per request; only a
     * release with listener callback clears it.
     */
    private boolean mFirstOpened;
    /**
     * Lets the after-preparing advertisement run on the first prepare of a request even after an
     * internal reopen; reset only by a full release.
     */
    private boolean mFirstPrepared;
    /**
     * Set when preparing starts; a later release uses it to decide whether onReset and onRelease
     * must be sent.
     */
    private boolean mReady;
    /**
     * Set when a ready session is released without listener callback (error, surface unbind,
     * internal reopen), so the next release with callback still sends onRelease once.
     */
    private boolean mWaitingOnReleaseListener;
    /**
     * Pending seek position; null means none. It is applied right after setDataSource and, if set
     * again in the meantime, in innerOnPrepared.
     */
    private Long mSeekWhenPrepared;

    private ClosedCaptionRender mClosedCaptionRender;
    // 0: released, 1: opening, 2: prepared, 3: playing, 4: paused, 5: completed, 6: error
    private int mCurrentState;
    /**
     * Requested state; innerOnPrepared and innerSetMediaEnabled use it to decide whether a
     * prepared player starts, pauses or stays as it is.
     */
    private int mTargetState;

    /**
     * Shared log buffer handed out by getStringBuffer; each call clears it, so a message stays
     * valid only until the next message is built, including one passed to the error listener.
     */
    private StringBuffer mStringBuffer;

    /**
     * Runs only while canUpdatePosition holds and returns -1 otherwise. It reads the position
     * once, feeds it to the buffer monitor before any listener, then folds every wrapper's
     * interval through chooseInterval and returns the result as the next delay.
     */
    private final HandlerTimer mPositionTimer = new HandlerTimer() {
        @Override
        protected long onUpdate() {
            long interval = -1;
            if (canUpdatePosition()) {
                final long position = getCurrentPosition();
                mBufferStateMonitor.updatePosition(position);
                for (final PositionUpdateWrapper wrapper : mPositionUpdateWrappers) {
                    interval = chooseInterval(interval, wrapper.interval);
                    wrapper.listener.onPositionUpdate(position);
                }
            }
            return interval;
        }
    };

    /**
     * Receives positions from the position timer and is paused, resumed and released alongside the
     * player; on each buffering change it logs and forwards to the callback.
     */
    private final BufferStateMonitor mBufferStateMonitor = new BufferStateMonitor() {
        @Override
        public void onBufferStateChanged(boolean start, long duration) {
            if (MediaLog.isLoggingEnabled()) {
                final StringBuffer stringBuffer = getStringBuffer();
                if (start) {
                    stringBuffer.append("Start buffering: ");
                } else {
                    stringBuffer.append("Stop buffering: ");
                }
                stringBuffer.append(duration);
                stringBuffer.append(" milliseconds.");
                MediaLog.i(TAG, stringBuffer);
            }
            // Forwarded whether or not logging is enabled.
            if (mCallback != null) {
                mCallback.onBufferStateChanged(start, duration);
            }
        }
    };

    /**
     * Wrappers compare by listener only, so adding the same listener again with another interval
     * leaves the first entry and its interval in place, because HashSet.add keeps the existing
     * element.
     */
    private final HashSet<PositionUpdateWrapper> mPositionUpdateWrappers = new HashSet<PositionUpdateWrapper>();
    /**
     * Bit mask tested against AD_MODE_BEFORE_PREPARING in innerOpenMedia and
     * AD_MODE_AFTER_PREPARING in onPrepared; read at those moments, so changes apply to the next
     * open or prepare.
     */
    private int mAdvertisementMode = AD_MODE_AFTER_PREPARING;
    /**
     * True between onAdvertisementStart and the stop; while true, the effective media enable flag
     * is false.
     */
    private boolean mAdvertisementStarted;
    private MediaAdvertisement mAdvertisement;
    /**
     * Set when an advertisement stops outside release; isAdvertisementAvailable then refuses
     * advertisements on internal reopens of the same request until a full release clears it.
     */
    private boolean mAdvertisementFirstCompleted;

    /**
     * Records where opening was suspended for an advertisement, so onAdvertisementStop knows
     * whether to reopen or to finish preparation.
     */
    private static final int AD_WAITING_STATE_NONE = 0;
    private static final int AD_WAITING_STATE_OPEN = 1;
    private static final int AD_WAITING_STATE_PREPARE = 2;

    private int mAdvertisementWaitingState = AD_WAITING_STATE_NONE;
    /**
     * True only while an advertisement's onMediaRelease runs, so stop callbacks raised during
     * release do not continue opening.
     */
    private boolean mAdvertisementReleasing;

    /**
     * Registered on the current advertisement by setAdvertisement; start and stop toggle the media
     * enable flag and may continue a suspended open or prepare.
     */
    private final MediaAdvertisement.Callback mAdvertisementCallback = new MediaAdvertisement.Callback() {
        @Override
        public void onAdvertisementStart(MediaAdvertisement mediaAdvertisement) {
            // Disables the media through innerSetMediaEnabled, which pauses a playing player
            // before the callback is told.
            setAdvertisementStarted(true);
            if (mCallback != null) {
                mCallback.onAdvertisementStart(mediaAdvertisement);
            }
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement mediaAdvertisement) {
            if (mCallback != null) {
                mCallback.onAdvertisementPrepared(mediaAdvertisement);
            }
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement mediaAdvertisement) {
            // Stops that happen during releaseAdvertisement are ignored here; releaseAdvertisement
            // already reported the stop itself.
            if (!mAdvertisementReleasing) {
                mAdvertisementFirstCompleted = true;
                // Read before stopAdvertisement, because setAdvertisementStarted(false) resets the
                // waiting state to none.
                final int waitingState = mAdvertisementWaitingState;
                stopAdvertisement(mediaAdvertisement);
                switch (waitingState) {
                    // Reopens with listenerCallback false; since mAdvertisementFirstCompleted is
                    // now true, isAdvertisementAvailable(false) is false and no advertisement runs
                    // again.
                    case AD_WAITING_STATE_OPEN: {
                        final MediaRequest request = mMediaRequest;
                        if (request != null) {
                            innerOpenMedia(request, false);
                        }
                        break;
                    }
                    case AD_WAITING_STATE_PREPARE: {
                        final NeuPlayer player = mMediaPlayer;
                        if (player != null) {
                            // For live media, preparation is finished only after the seek to live
                            // completes; onSeekCompleted sees the flag and calls innerOnPrepared.
                            if (player.isLive()) {
                                mAdvertisementWaitingLiveSeekCompetition = true;
                                player.goLive();
                            } else {
                                // Archive media finishes preparation now, using the delay saved
                                // when onPrepared was suspended, or -1 if none was recorded.
                                final Long delay = mPreparingDelay;
                                innerOnPrepared(player, delay != null ? delay : -1);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        mMediaConfigurator = configurator;
    }

    /**
     * Returns the set configurator or creates, caches and returns a default one matching the video
     * flag.
     */
    @Override
    public MediaConfigurator getConfigurator() {
        MediaConfigurator configurator = mMediaConfigurator;
        if (configurator == null) {
            final Context context = mApplicationContext;
            configurator = mVideo ? MediaConfigurator.DefaultMediaConfigurator.newVideoInstance(context) : MediaConfigurator.DefaultMediaConfigurator.newAudioInstance(context);
            mMediaConfigurator = configurator;
        }
        return configurator;
    }

    /**
     * Clearing the decoder makes the next open recompute it under the new strategy. The restart
     * keeps the position and skips the restart listener, and does nothing when no request is held.
     */
    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        getConfigurator().setMediaStrategy(strategy);
        mCurrentDecoder = DECODER_UNSPECIFIED;
        innerRestartMedia(true, false);
    }

    /**
     * Refreshes the shared strategy object from the configurator on every call.
     */
    @Override
    public MediaStrategy getMediaStrategy() {
        final MediaStrategy strategy = mMediaStrategy;
        strategy.from(getConfigurator().getMediaStrategy());
        return strategy;
    }

    @Override
    public int getCurrentDecoder() {
        return mCurrentDecoder;
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mMediaPlayer;
    }

    /**
     * Reports the effective flag, which is false during an advertisement even when the caller
     * enabled media.
     */
    @Override
    public boolean isMediaEnabled() {
        return mEnabled;
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        // Only the requested value is stored; the effective flag also depends on whether an
        // advertisement is running.
        mRequestedEnabled = enabled;
        innerSetMediaEnabled();
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        mRequestHeaders = headers;
    }

    /**
     * String.getBytes uses the platform default charset.
     */
    @Override
    public void setKeyRedirect(String url, String data) {
        setKeyRedirect(url, data != null ? data.getBytes() : null);
    }

    /**
     * Normalizes before storing: an empty URL becomes null, and data is dropped when there is no
     * URL or it is empty. Example: ("", bytes) becomes (null, null). The result goes to the
     * current player and is kept for later players.
     */
    @Override
    public void setKeyRedirect(String url, byte[] data) {
        if (url != null && url.length() == 0) {
            url = null;
        }
        if (data != null && (url == null || data.length == 0)) {
            data = null;
        }
        mKeyRedirectUrl = url;
        mKeyRedirectData = data;
        final NeuPlayer player = mMediaPlayer;
        if (player != null) {
            player.setKeyRedirect(url, data);
        }
    }

    /**
     * The target is set first so playback starts once prepared. listenerCallback true makes the
     * release of any previous session send onRelease and clear per-request state.
     */
    @Override
    public void openMedia(MediaRequest request) throws NullPointerException {
        mTargetState = STATE_PLAYING;
        innerOpenMedia(request, true);
    }

    /**
     * Restarts from the beginning (no kept position) and lets the restart listener take over;
     * ignored when no request is held.
     */
    @Override
    public void restartMedia() {
        if (mMediaRequest != null) {
            innerRestartMedia(false, true);
        }
    }

    /**
     * The target is stored even when disabled or without a surface, so a later enable or surface
     * bind can start playback. Preparing or playing needs nothing; prepared or paused resumes; any
     * other state reopens at the kept position, and after completion that position is null, so it
     * starts over.
     */
    @Override
    public void resumeMedia() {
        mTargetState = STATE_PLAYING;
        if (mEnabled && isSurfaceEnabled()) {
            boolean restart = true;
            switch (mCurrentState) {
                case STATE_PREPARING:
                case STATE_PLAYING:
                    restart = false;
                    break;
                case STATE_PREPARED:
                case STATE_PAUSED:
                    if (mMediaPlayer != null) {
                        innerResumeMedia(mMediaPlayer, true);
                        restart = false;
                    }
                    break;
                default:
                    break;
            }
            if (restart) {
                innerRestartMedia(true, true);
            }
        }
    }

    /**
     * Only prepared or playing players pause now; during preparation the paused target makes
     * innerOnPrepared pause instead of start.
     */
    @Override
    public void pauseMedia() {
        mTargetState = STATE_PAUSED;
        if (mEnabled && isSurfaceEnabled()) {
            final NeuPlayer player = mMediaPlayer;
            if (player != null) {
                switch (mCurrentState) {
                    case STATE_PREPARED:
                    case STATE_PLAYING:
                        innerPauseMedia(player, true);
                        break;
                    default:
                        // nothing to do.
                        break;
                }
            }
        }
    }

    /**
     * Full release with listener callback; the target is reset afterwards so nothing restarts
     * automatically.
     */
    @Override
    public void releaseMedia() {
        innerReleaseMedia(true, false);
        mTargetState = STATE_IDLE;
    }

    /**
     * Outside a playback state the position is stored instead; repeated calls before preparing
     * keep only the last one, and no seek callback or tracking happens for it.
     */
    @Override
    public void seekTo(long position) {
        if (isInPlaybackState()) {
            mSeekWhenPrepared = null;
            mMediaPlayer.seekTo(position);
            if (mCallback != null) {
                mCallback.onSeek(position);
            }
            if (mMediaTracker != null) {
                mMediaTracker.trackSeek(position);
            }
        } else {
            mSeekWhenPrepared = position;
        }
    }

    /**
     * Only live media in a playback state is affected; a paused player is resumed before goLive,
     * and onSeekLive is reported whether or not a player call was made.
     */
    @Override
    public void toLive() {
        if (isLive()) {
            if (mMediaPlayer != null) {
                if (mCurrentState == STATE_PAUSED) {
                    resumeMedia();
                }
                mMediaPlayer.goLive();
            }
            if (mCallback != null) {
                mCallback.onSeekLive();
            }
        }
    }

    /**
     * Each query below that needs the player checks isInPlaybackState first, so the player is not
     * queried while idle, preparing or in error.
     */
    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return isInPlaybackState() && mBufferStateMonitor.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mCurrentState == STATE_COMPLETED;
    }

    @Override
    public boolean isLive() {
        return isInPlaybackState() && mMediaPlayer.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mMediaRequest;
    }

    /**
     * Uses only the player's presence, so unlike isLive it answers during preparation too.
     */
    @Override
    public int getDataSourceType() {
        return mMediaPlayer != null ? mMediaPlayer.isLive() ? DATA_SOURCE_TYPE_LIVE : DATA_SOURCE_TYPE_ARCHIVE : DATA_SOURCE_TYPE_UNKNOWN;
    }

    /**
     * Taken from the request, so it is available before any player exists.
     */
    @Override
    public int getSuggestedDataSourceType() {
        final MediaRequest request = mMediaRequest;
        return request != null ? request.getDataSourceType() : DATA_SOURCE_TYPE_UNKNOWN;
    }

    /**
     * 0 outside a playback state.
     */
    @Override
    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0L;
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mMediaPlayer != null ? mMediaPlayer.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {
        return mMediaPlayer != null ? mMediaPlayer.getDropFrameCount() : 0;
    }

    @Override
    public long getBytesLoaded() {
        return mMediaPlayer != null ? mMediaPlayer.getBytesLoaded() : 0;
    }

    /**
     * Sorted, unmodifiable list set in onPrepared, or null when the player reports none; cleared
     * on every release.
     */
    private List<DataType.IdBitrate> mBitrates;

    /**
     * A single bitrate does not count as multi-bitrate.
     */
    @Override
    public boolean isMbr() {
        return mBitrates != null && mBitrates.size() > 1;
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mBitrates;
    }

    /**
     * Matches the player's current bitrate id against the list; null when there is no list, no
     * player, or the id was filtered out for the software decoder.
     */
    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        final List<DataType.IdBitrate> bitrates = mBitrates;
        if (bitrates != null && mMediaPlayer != null) {
            final int bitrateId = mMediaPlayer.getBitrateId();
            for (final DataType.IdBitrate bitrate : bitrates) {
                if (bitrate.id == bitrateId) {
                    return bitrate;
                }
            }
        }
        return null;
    }

    /**
     * Negative values become 0; only the configurator is updated, so the value affects the next
     * open through fixBandwidth, where 0 means no default bitrate is sent.
     */
    @Override
    public void setDefaultBandwidth(int kbps) {
        kbps = Math.max(kbps, 0);
        getConfigurator().setDefaultBandwidth(kbps);
    }

    /**
     * Values below -1 become -1 and are stored unchanged; a live player gets max capped for the
     * software decoder. Example: threshold 1500, software decoder, max -1 gives the player 1500.
     */
    @Override
    public void setBandwidthRange(int min, int max) {
        min = Math.max(min, -1);
        max = Math.max(max, -1);
        mMinBandwidth = min;
        mMaxBandwidth = max;
        if (mMediaPlayer != null) {
            max = fixThreshold(getMediaStrategy(), mCurrentDecoder, max);
            mMediaPlayer.setBandwidthRange(min, max);
        }
    }

    /**
     * The bitrate field is divided by 1000 for setDefaultBandwidth, e.g. 1200000 becomes 1200.
     * Without a player, the media restarts at the kept position so the new default applies.
     */
    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        if (bitrate != null) {
            setDefaultBandwidth(bitrate.bitrate / 1000);
            if (mCallback != null) {
                mCallback.onBitrateSwitched(bitrate);
            }
            if (mMediaTracker != null) {
                mMediaTracker.trackBitrateSwitched(bitrate);
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.switchBitrate(bitrate.id);
            } else {
                innerRestartMedia(true, false);
            }
        }
    }

    /**
     * listenerCallback is true for opens requested by the caller, which fully reset the previous
     * session; internal reopens (restart, advertisement end, surface bind) pass false and keep
     * per-request state. Throws only for a null request; other failures go through innerOnError.
     */
    private void innerOpenMedia(final MediaRequest request, boolean listenerCallback) throws NullPointerException {
        if (request == null) {
            throw new NullPointerException("Media request cannot be null.");
        }

        // A null data source does not throw; the error is kept and reported after onPreparing, so
        // listeners still see preparing followed by error.
        ErrorBuilder error = null;
        final String dataSource = request.getDataSource();
        if (dataSource == null) {
            error = new ErrorBuilder();
            error.set("Data source cannot be null.");
        }

        // The previous player is released before the new request and the preparing state are
        // recorded.
        innerReleaseMedia(listenerCallback, true);
        MediaUtil.pauseAudio(mApplicationContext);
        mMediaRequest = request;
        mCurrentState = STATE_PREPARING;

        // Before-preparing advertisements are allowed on caller opens, or until one has completed
        // for this request. If mAdvertisementStarted is true right after onMediaOpen, opening
        // stops here and onAdvertisementStop reopens later.
        if ((mAdvertisementMode & AD_MODE_BEFORE_PREPARING) != 0 && isAdvertisementAvailable(listenerCallback) && mAdvertisement != null) {
            mAdvertisement.onMediaOpen(request);
            if (mAdvertisementStarted) {
                mAdvertisementWaitingState = AD_WAITING_STATE_OPEN;
                return;
            }
        }

        final MediaStrategy strategy = getMediaStrategy();
        final boolean proxy = strategy.proxy;

        // The decoder is computed only when unspecified, so it persists across internal reopens
        // until setMediaStrategy or a full release clears it. On a malformed URI it stays
        // unspecified, which the log shows as unknown.
        int decoder = mCurrentDecoder;
        if (decoder == DECODER_UNSPECIFIED) {
            if (error == null) {
                try {
                    decoder = computeDecoder(strategy, dataSource);
                } catch (URISyntaxException e) {
                    error = new ErrorBuilder();
                    error.set("Illegal data source: " + dataSource);
                }
            }
            setCurrentDecoder(decoder);
        }

        // Runs once per request: creates the tracker, then reports and tracks the open.
        if (!mFirstOpened) {
            mFirstOpened = true;
            createTracker();
            if (mCallback != null) {
                mCallback.onOpen(request);
            }
            if (mMediaTracker != null) {
                mMediaTracker.trackOpen();
            }
        }

        // A video instance without a surface and without an error stops here in the preparing
        // state with mReady false; bindSurface reopens the request later.
        if (error != null || isSurfaceEnabled()) {
            log(request, strategy, decoder, proxy);

            // From here on, a release will send onReset and onRelease for this session.
            mReady = true;
            if (mCallback != null) {
                mCallback.onPreparing(request);
            }
            if (mMediaTracker != null) {
                mMediaTracker.trackPreparing();
            }

            if (error != null) {
                innerOnError(error.getMessage(), false);
            } else {
                final boolean hardware = decoder == DECODER_HARDWARE;
                NeuPlayer player = null;
                try {
                    // Fails when the native library cannot be loaded or initialized; the error
                    // path leaves mMediaPlayer null.
                    player = createMediaPlayer(hardware, proxy);
                } catch (Exception e) {
                    final StringBuffer stringBuffer = getStringBuffer();
                    stringBuffer.append("Failed to create media player:\n");
                    stringBuffer.append(e.getMessage());
                    innerOnError(stringBuffer, false);
                }

                if (player != null) {
                    mTrace = new NLTrace(player);
                    if (mDebugMode) {
                        mTrace.switchDebugInfoOn();
                    }
                    // The player is stored and the listener bound before configuration, so events
                    // raised from setDataSource or prepareAsync reach this instance.
                    mMediaPlayer = player;
                    bindListener(player, mMediaEventsListener);

                    final MediaConfigurator configurator = getConfigurator();
                    final int minBandwidth = mMinBandwidth;
                    // The maximum and default bandwidth are both capped when the software decoder
                    // is used.
                    final int maxBandwidth = fixThreshold(strategy, decoder, mMaxBandwidth);
                    final int defaultBandwidth = fixBandwidth(strategy, configurator, decoder);
                    final int closedCaptionChannel = configurator.getDefaultClosedCaption();
                    final String language = configurator.getDefaultLanguage();
                    final String keyRedirectUrl = mKeyRedirectUrl;
                    // The configurator's default channel replaces any earlier switch at every
                    // open.
                    mClosedCaptionChannel = closedCaptionChannel;

                    player.setScreenOnWhilePlaying(mScreenOnWhilePlaying);
                    player.setClosedCaptionRender(mClosedCaptionRender);
                    if (mVideo && mSurfaceHolder != null) {
                        player.setDisplay(mSurfaceHolder);
                    }

                    // Every call in this block shares one handler; any exception, from the data
                    // source or from an option, is reported as unable to connect.
                    try {
                        player.setDataSource(dataSource, mRequestHeaders);

                        // The pending seek is applied before preparing and cleared, so
                        // innerOnPrepared does not seek a second time.
                        final Long seekWhenPrepared = mSeekWhenPrepared;
                        if (seekWhenPrepared != null) {
                            player.seekTo(seekWhenPrepared);
                            mSeekWhenPrepared = null;
                        }
                        if (keyRedirectUrl != null) {
                            player.setKeyRedirect(keyRedirectUrl, mKeyRedirectData);
                        }
                        // The range is sent only when at least one bound is set; -1 stands for no
                        // bound.
                        if (minBandwidth > -1 || maxBandwidth > -1) {
                            player.setBandwidthRange(minBandwidth, maxBandwidth);
                        }
                        if (defaultBandwidth > 0) {
                            player.setDefaultBitrate(defaultBandwidth);
                        }

                        if (closedCaptionChannel > 0) {
                            player.selectClosedCaption(closedCaptionChannel);
                        }
                        if (language != null) {
                            player.setDefaultLanguage(language);
                        }

                        // Uptime at the start of preparation, used by onPrepared to measure the
                        // preparing delay.
                        mStartPreparing = SystemClock.uptimeMillis();
                        player.prepareAsync();
                    } catch (Exception e) {
                        final StringBuffer stringBuffer = getStringBuffer();
                        stringBuffer.append("Unable to connect: ");
                        stringBuffer.append(dataSource);
                        innerOnError(stringBuffer, false);
                    }
                }
            }
        }
    }

    /**
     * Builds a multi-line report in the shared buffer only when logging is enabled.
     */
    private void log(MediaRequest request, MediaStrategy strategy, int decoder, boolean proxy) {
        if (MediaLog.isLoggingEnabled()) {
            final StringBuffer stringBuffer = getStringBuffer();
            stringBuffer.append("Open media request:\n");
            request.toString(stringBuffer, "    ");
            stringBuffer.append("\n \n");

            stringBuffer.append("Player information:\n");

            stringBuffer.append("    ");
            stringBuffer.append("id: '");
            stringBuffer.append(mId);
            stringBuffer.append("'\n");

            stringBuffer.append("    ");
            stringBuffer.append("strategy: '");
            strategy.toString(stringBuffer);
            stringBuffer.append("'\n");

            stringBuffer.append("    ");
            stringBuffer.append("decoder: '");
            // An unspecified decoder only reaches here when computing it failed or the data source
            // was null.
            switch (decoder) {
                case DECODER_HARDWARE:
                    stringBuffer.append("hardware");
                    break;
                case DECODER_SOFTWARE:
                    stringBuffer.append("software");
                    break;
                default:
                    stringBuffer.append("unknown (illegal data source)");
                    break;
            }
            stringBuffer.append("'\n");

            stringBuffer.append("    ");
            stringBuffer.append("proxy: '");
            if (proxy) {
                stringBuffer.append("yes");
            } else {
                stringBuffer.append("no");
            }
            stringBuffer.append("'\n");

            stringBuffer.append("    ");
            stringBuffer.append("version: '");
            stringBuffer.append(VERSION);
            stringBuffer.append("'\n");

            stringBuffer.append("    ");
            stringBuffer.append("core_version: '");
            stringBuffer.append(NeuPlayer.VERSION);
            stringBuffer.append("'");

            MediaLog.i(TAG, stringBuffer);
        }
    }

    /**
     * With keepPosition the pending seek or current position is carried over, otherwise null. The
     * restart listener is asked only when listenerCallback is true and may return true to take
     * over. Otherwise the request is reopened as an internal open, keeping per-request state.
     */
    private void innerRestartMedia(boolean keepPosition, boolean listenerCallback) {
        final Long seekWhenPrepared = keepPosition ? getSeekPositionAfterRestarted() : null;
        boolean requestRestart = false;

        if (listenerCallback && mOnRequestRestartListener != null) {
            requestRestart = mOnRequestRestartListener.onRequestRestart(seekWhenPrepared);
        }

        if (!requestRestart && mMediaRequest != null) {
            mSeekWhenPrepared = seekWhenPrepared;
            innerOpenMedia(mMediaRequest, false);
        }
    }

    /**
     * The state is set before starting, so position updates see a playback state. The buffer
     * monitor resumes and start is called only when the player is not already playing.
     * listenerCallback tells the callbacks whether the caller asked for it (false from
     * innerOnPrepared).
     */
    private void innerResumeMedia(NeuPlayer player, boolean listenerCallback) {
        mCurrentState = STATE_PLAYING;
        startUpdatePosition();
        if (!player.isPlaying()) {
            mBufferStateMonitor.resume();
            player.start();
        }
        if (mCallback != null) {
            mCallback.onResume(listenerCallback);
        }
        if (mMediaTracker != null) {
            mMediaTracker.trackResume(listenerCallback);
        }
    }

    /**
     * Mirror of innerResumeMedia: pauses only a playing player, and the state changes to paused
     * even when it was not playing.
     */
    private void innerPauseMedia(NeuPlayer player, boolean listenerCallback) {
        mCurrentState = STATE_PAUSED;
        startUpdatePosition();
        if (player.isPlaying()) {
            mBufferStateMonitor.pause();
            player.pause();
        }
        if (mCallback != null) {
            mCallback.onPause(listenerCallback);
        }
        if (mMediaTracker != null) {
            mMediaTracker.trackPause(listenerCallback);
        }
    }

    /**
     * With listenerCallback the release is final: onRelease is sent for a ready or deferred
     * session and per-request state is cleared. Without it, onRelease is deferred and the request
     * is kept for reopening. openingNextMedia is passed through to the callbacks.
     */
    private void innerReleaseMedia(boolean listenerCallback, boolean openingNextMedia) {
        final boolean ready = mReady;
        final NeuPlayer player = mMediaPlayer;

        if (ready) {
            mReady = false;
            if (mCallback != null) {
                mCallback.onReset(openingNextMedia);
            }
            if (mMediaTracker != null) {
                mMediaTracker.trackReset(openingNextMedia);
            }
        }

        if (listenerCallback) {
            if (ready || mWaitingOnReleaseListener) {
                mWaitingOnReleaseListener = false;
                if (mCallback != null) {
                    mCallback.onRelease(openingNextMedia);
                }
                if (mMediaTracker != null) {
                    mMediaTracker.trackRelease(openingNextMedia);
                }
                destroyTracker();
            }
        } else {
            if (ready) {
                mWaitingOnReleaseListener = true;
            }
        }

        // Set to idle before the player is torn down; innerOnError overrides this with the error
        // state afterwards.
        mCurrentState = STATE_IDLE;

        // The player is stopped and released, then its listeners are unbound so late events cannot
        // reach this instance.
        if (player != null) {
            mBufferStateMonitor.release();
            player.stop();
            player.release();
            bindListener(player, null);
            mMediaPlayer = null;
        }

        // Cleared so a seek completion from a later player is not taken as the end of
        // advertisement preparation.
        mAdvertisementWaitingLiveSeekCompetition = false;
        // Releasing the advertisement also stops it, which resets the waiting state and re-enables
        // media.
        if (mAdvertisement != null) {
            releaseAdvertisement(mAdvertisement);
        }
        if (mTrace != null) {
            mTrace.switchDebugInfoOff();
            mTrace = null;
        }

        // Per-player data is cleared on every release, internal or final.
        mClosedCaptionLoaded = false;
        mStartPreparing = null;
        mPreparingDelay = null;
        mBitrates = null;
        mAudioStreams = null;

        // Only a final release clears the per-request state and frees this instance's cookie
        // manager.
        if (listenerCallback) {
            cleanupPlayer(mId);
            mFirstOpened = false;
            mFirstPrepared = false;
            setCurrentDecoder(DECODER_UNSPECIFIED);
            mSeekWhenPrepared = null;
            mMediaRequest = null;
            mAdvertisementFirstCompleted = false;
        }

        System.gc();
    }

    /**
     * The message may be the shared log buffer, so listeners should copy it if they keep it. The
     * session is released without listener callback, keeping the request; the error state is set
     * after release because release resets the state to idle.
     */
    private void innerOnError(CharSequence message, boolean listenerCallback) {
        if (message != null && MediaLog.isLoggingEnabled()) {
            MediaLog.e(TAG, message);
        }
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(message);
        }
        if (mMediaTracker != null) {
            mMediaTracker.trackError(listenerCallback);
        }
        innerReleaseMedia(false, false);
        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
    }

    /**
     * Order: state, listeners, pending seek, bitrate and caption and audio-stream reports, then
     * the target state. While media is disabled the player stays prepared, and
     * innerSetMediaEnabled resumes it later if the target is playing.
     */
    private void innerOnPrepared(NeuPlayer player, long delay) {
        mCurrentState = STATE_PREPARED;
        startUpdatePosition();
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared();
        }
        if (mMediaTracker != null) {
            mMediaTracker.trackPrepared(delay);
        }

        if (mSeekWhenPrepared != null) {
            player.seekTo(mSeekWhenPrepared);
            mSeekWhenPrepared = null;
        }

        final List<DataType.IdBitrate> bitrates = mBitrates;
        if (bitrates != null && mCallback != null) {
            final int defaultBandwidth = getConfigurator().getDefaultBandwidth();
            // With an automatic default bandwidth the callback is told BITRATE_ID_AUTO instead of
            // the player's actual id.
            final int bitrateId = defaultBandwidth == BANDWIDTH_AUTO ? BITRATE_ID_AUTO : player.getBitrateId();
            mCallback.onBitrateLoaded(mBitrates, bitrateId);
        }

        // Captions detected during preparation are reported here, since onClosedCaptionDetected
        // reports only in a playback state.
        if (mClosedCaptionLoaded) {
            innerOnClosedCaptionDetected();
        }

        final List<DataType.IdLanguage> audioStreams = mAudioStreams;
        if (audioStreams != null && mCallback != null) {
            final int audioStreamId = player.getAudioStreamId();
            mCallback.onAudioStreamLoaded(audioStreams, audioStreamId);
        }

        if (mEnabled) {
            switch (mTargetState) {
                case STATE_PLAYING:
                    innerResumeMedia(player, false);
                    break;
                case STATE_PAUSED:
                    innerPauseMedia(player, false);
                    break;
                default:
                    // nothing to do.
                    break;
            }
        }
    }

    private void innerOnClosedCaptionDetected() {
        if (mCallback != null) {
            mCallback.onClosedCaptionDetected(mClosedCaptionChannel);
        }
    }

    /**
     * Acts only when the effective flag changes. Enabling resumes only when the target is playing;
     * disabling pauses only a playing player and leaves the target alone, so a later enable
     * resumes it.
     */
    private void innerSetMediaEnabled() {
        final boolean enabled = mRequestedEnabled && !mAdvertisementStarted;
        if (mEnabled != enabled) {
            mEnabled = enabled;
            if (isInPlaybackState()) {
                if (enabled) {
                    if (mTargetState == STATE_PLAYING) {
                        innerResumeMedia(mMediaPlayer, true);
                    }
                } else {
                    if (mCurrentState == STATE_PLAYING) {
                        innerPauseMedia(mMediaPlayer, true);
                    }
                }
            }
        }
    }

    /**
     * Only the software decoder is capped, and 0 is left alone. Example: default 3000 with
     * threshold 1500 gives 1500; default 1000 stays 1000; with threshold -1 nothing is capped.
     */
    private int fixBandwidth(MediaStrategy strategy, MediaConfigurator configurator, int decoder) {
        int bandwidth = configurator.getDefaultBandwidth();
        if (decoder == DECODER_SOFTWARE && bandwidth != 0 && strategy.softwareBandwidthThreshold > -1 && bandwidth > strategy.softwareBandwidthThreshold) {
            bandwidth = strategy.softwareBandwidthThreshold;
        }
        return bandwidth;
    }

    /**
     * With the software decoder and a threshold of 1500: -1 (no limit) becomes 1500, 2000 becomes
     * 1500, and 1000 stays 1000. Other decoders keep the value unchanged.
     */
    private int fixThreshold(MediaStrategy strategy, int decoder, int threshold) {
        if (decoder == DECODER_SOFTWARE && strategy.softwareBandwidthThreshold > -1) {
            threshold = threshold <= -1 ? strategy.softwareBandwidthThreshold : Math.min(threshold, strategy.softwareBandwidthThreshold);
        }
        return threshold;
    }

    /**
     * Audio never needs a surface; video needs a bound holder.
     */
    private boolean isSurfaceEnabled() {
        return !mVideo || mSurfaceHolder != null;
    }

    /**
     * Throws IllegalStateException when the library fails; hardware selects the Native player
     * type, otherwise Software, and cookies are keyed by this instance's id.
     */
    private NeuPlayer createMediaPlayer(boolean hardware, boolean proxy) throws IllegalStateException, NullPointerException, URISyntaxException {
        if (!initPlayer(mApplicationContext)) {
            throw new IllegalStateException("Failed to init player library.");
        }
        final NeuPlayer player = hardware ? new NeuPlayer(DataType.PlayerType.Native) : new NeuPlayer(DataType.PlayerType.Software);
        player.setProxyMode(proxy);
        player.setCookieManager(mId);
        return player;
    }

    /**
     * Software is chosen when preferred or when the SDK is above maxHardwareDecoderSDK or below
     * minHardwareDecoderSDK. Example: limits 16 to 28 on SDK 30 choose software, but a non-m3u8
     * source still returns hardware. The URI is parsed only on the software path, so only then can
     * a malformed source throw.
     */
    private int computeDecoder(MediaStrategy strategy, String dataSource) throws URISyntaxException {
        boolean software = strategy.preferredDecoder == DECODER_SOFTWARE;
        if (!software) {
            final int version = Build.VERSION.SDK_INT;
            if (version > strategy.maxHardwareDecoderSDK) {
                software = true;
            }
            if (version < strategy.minHardwareDecoderSDK) {
                software = true;
            }
        }
        // only m3u8 sources may use the software decoder
        if (software) {
            final URI uri = new URI(dataSource);
            if (MediaUtil.isM3u8DataSource(uri)) {
                return DECODER_SOFTWARE;
            }
        }
        return DECODER_HARDWARE;
    }

    /**
     * The decoder-changed callback fires only on a real change.
     */
    private void setCurrentDecoder(int decoder) {
        if (mCurrentDecoder != decoder) {
            mCurrentDecoder = decoder;
            if (mCallback != null) {
                mCallback.onDecoderChanged(decoder);
            }
        }
    }

    /**
     * Synchronized on the class so instances share one load. Each flag is set only on success, so
     * a failed step is retried on the next call.
     */
    private synchronized static boolean initPlayer(Context applicationContext) {
        if (!sLibraryLoaded) {
            if (!NeuPlayer.loadLibrary(applicationContext, true)) {
                return false;
            }
            sLibraryLoaded = true;
        }
        if (!sLibraryInitialized) {
            if (!NeuPlayer.init()) {
                return false;
            }
            sLibraryInitialized = true;
        }
        return true;
    }

    /**
     * The cookie manager is released only once the library is loaded and initialized.
     */
    private synchronized static void cleanupPlayer(int id) {
        if (sLibraryLoaded && sLibraryInitialized) {
            NeuPlayer.releaseCookieManager(id);
        }
    }

    /**
     * Any state other than idle, preparing or error counts, completed included, as long as a
     * player exists.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING && mCurrentState != STATE_ERROR;
    }

    /**
     * A pending seek wins; otherwise the current position in a playback state that is not
     * completed; otherwise null, so a completed or unprepared media restarts from the start.
     */
    private Long getSeekPositionAfterRestarted() {
        return mSeekWhenPrepared != null ? mSeekWhenPrepared : isInPlaybackState() && mCurrentState != STATE_COMPLETED ? Long.valueOf(mMediaPlayer.getCurrentPosition()) : null;
    }

    /**
     * Saved when an advertisement holds preparation, so the later innerOnPrepared reports the
     * original preparing time.
     */
    private Long mPreparingDelay;
    /**
     * Null unless a prepareAsync was issued and no release happened since.
     */
    private Long mStartPreparing;
    /**
     * Set when an advertisement ends during preparation of live media, so the next seek completion
     * finishes preparation.
     */
    private boolean mAdvertisementWaitingLiveSeekCompetition;

    /**
     * Creates the buffer on first use and clears it on every later call; callers must finish one
     * message before building another.
     */
    private final StringBuffer getStringBuffer() {
        StringBuffer stringBuffer = mStringBuffer;
        if (stringBuffer == null) {
            stringBuffer = new StringBuffer();
            mStringBuffer = stringBuffer;
        } else {
            stringBuffer.setLength(0);
        }
        return stringBuffer;
    }

    /**
     * Called on every state change and on listener add; the timer starts only when listeners exist
     * and the player is in a playback state.
     */
    private void startUpdatePosition() {
        if (canUpdatePosition()) {
            mPositionTimer.startUpdate();
        }
    }

    private boolean canUpdatePosition() {
        return mPositionUpdateWrappers.size() > 0 && isInPlaybackState();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener listener) {
        mOnRequestRestartListener = listener;
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener listener) {
        mOnFullScreenChangedListener = listener;
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener) throws NullPointerException, IllegalArgumentException {
        addOnPositionUpdateListener(listener, DEFAULT_UPDATE_POSITION_INTERVAL);
    }

    /**
     * A null listener or non-positive interval throws before anything is stored; otherwise the
     * wrapper is added and the timer started if possible.
     */
    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener, long interval) throws NullPointerException, IllegalArgumentException {
        if (listener == null) {
            throw new NullPointerException("Listener must NOT be null.");
        }
        if (interval <= 0) {
            throw new IllegalArgumentException("Interval must greater than 0.");
        }
        mPositionUpdateWrappers.add(new PositionUpdateWrapper(listener, interval));
        startUpdatePosition();
    }

    /**
     * Finds the wrapper whose listener is this exact instance; null or unknown listeners are
     * ignored. The timer is not stopped here; with an empty set canUpdatePosition is false and
     * onUpdate returns -1.
     */
    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
        if (listener != null) {
            final HashSet<PositionUpdateWrapper> wrappers = mPositionUpdateWrappers;
            PositionUpdateWrapper target = null;
            for (final PositionUpdateWrapper wrapper : wrappers) {
                if (wrapper != null && wrapper.listener == listener) {
                    target = wrapper;
                    break;
                }
            }
            if (target != null) {
                wrappers.remove(target);
            }
        }
    }

    @Override
    public void setAdvertisementMode(int mode) {
        mAdvertisementMode = mode;
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mAdvertisement;
    }

    /**
     * Setting the same instance does nothing. A replaced advertisement is released (stopped, then
     * told of media release) before its callback is removed, and the new one gets this instance's
     * callback.
     */
    @Override
    public void setAdvertisement(MediaAdvertisement ad) {
        final MediaAdvertisement last = mAdvertisement;
        if (ad != last) {
            mAdvertisement = ad;
            if (last != null) {
                releaseAdvertisement(last);
                last.unregisterCallback();
            }
            if (ad != null) {
                ad.registerCallback(mAdvertisementCallback);
            }
        }
    }

    /**
     * Ignored unless an advertisement is running.
     */
    @Override
    public void resumeAdvertisement() {
        if (mAdvertisementStarted && mAdvertisement != null) {
            mAdvertisement.resumeAdvertisement();
        }
    }

    @Override
    public void pauseAdvertisement() {
        if (mAdvertisementStarted && mAdvertisement != null) {
            mAdvertisement.pauseAdvertisement();
        }
    }

    /**
     * Caller-initiated opens, and onPrepared on the first prepare, always allow an advertisement;
     * internal reopens allow one only until an advertisement has completed for this request.
     */
    private boolean isAdvertisementAvailable(boolean listenerCallback) {
        return listenerCallback || !mAdvertisementFirstCompleted;
    }

    /**
     * Stopping clears the waiting state even when no advertisement was running; only a real change
     * recomputes the media enable flag.
     */
    private void setAdvertisementStarted(boolean started) {
        if (!started) {
            mAdvertisementWaitingState = AD_WAITING_STATE_NONE;
        }
        if (mAdvertisementStarted != started) {
            mAdvertisementStarted = started;
            innerSetMediaEnabled();
        }
    }

    /**
     * onAdvertisementStop is reported even when no advertisement had started, which happens on the
     * release path.
     */
    private void stopAdvertisement(MediaAdvertisement ad) {
        setAdvertisementStarted(false);
        if (mCallback != null) {
            mCallback.onAdvertisementStop(ad);
        }
    }

    /**
     * Sets the releasing flag around onMediaRelease, so stops raised inside it are ignored;
     * finally clears it even if onMediaRelease throws.
     */
    private void releaseAdvertisement(MediaAdvertisement ad) {
        stopAdvertisement(ad);
        mAdvertisementReleasing = true;
        try {
            ad.onMediaRelease();
        } finally {
            mAdvertisementReleasing = false;
        }
    }

    private MediaAnalytics mMediaAnalytics;
    private MediaAnalytics.MediaTracker mMediaTracker;
    /**
     * Tracks whether the current tracker came from mMediaAnalytics, so destroyTracker only hands
     * back trackers it created.
     */
    private boolean mTrackerCreated;

    /**
     * Called only on the first open of a request, and only when analytics are set.
     */
    private void createTracker() {
        if (mMediaAnalytics != null) {
            mTrackerCreated = true;
            mMediaTracker = mMediaAnalytics.createTracker(this);
        }
    }

    /**
     * Clears the tracker fields in every case, even when no analytics are set.
     */
    private void destroyTracker() {
        if (mMediaAnalytics != null && mTrackerCreated) {
            mMediaAnalytics.destroyTracker(mMediaTracker);
        }
        mTrackerCreated = false;
        mMediaTracker = null;
    }

    /**
     * The old tracker is destroyed with the old analytics; a new one is created at the next first
     * open.
     */
    @Override
    public void setMediaAnalytics(MediaAnalytics analytics) {
        destroyTracker();
        mMediaAnalytics = analytics;
    }

    @Override
    public boolean isInDebugMode() {
        return mDebugMode;
    }

    /**
     * Null when there is no trace or it returns null or empty text.
     */
    @Override
    public String getDeubgInformation() {
        if (mTrace != null) {
            final String information = mTrace.getCurrentDeubgInfo();
            if (information != null && !information.isEmpty()) {
                return information;
            }
        }
        return null;
    }

    /**
     * Applied to the current trace and remembered, so a trace created at the next open starts in
     * the same mode.
     */
    @Override
    public void switchDebugMode(boolean debugMode) {
        if (mDebugMode != debugMode) {
            mDebugMode = debugMode;
            if (mTrace != null) {
                if (debugMode) {
                    mTrace.switchDebugInfoOn();
                } else {
                    mTrace.switchDebugInfoOff();
                }
            }
            if (mCallback != null) {
                mCallback.onDeubgModeChanged(debugMode);
            }
        }
    }

    /**
     * Unmodifiable view of the player's audio streams set in onPrepared, or null when none;
     * cleared on every release.
     */
    private List<DataType.IdLanguage> mAudioStreams;

    @Override
    public boolean isMultiAudioStreams() {
        return mAudioStreams != null && mAudioStreams.size() > 1;
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mAudioStreams;
    }

    /**
     * Null when there is no list, no player, or no stream matches the player's current id.
     */
    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        final List<DataType.IdLanguage> audioStreams = mAudioStreams;
        if (audioStreams != null && mMediaPlayer != null) {
            final int audioStreamId = mMediaPlayer.getAudioStreamId();
            for (final DataType.IdLanguage audioStream : audioStreams) {
                if (audioStream.id == audioStreamId) {
                    return audioStream;
                }
            }
        }
        return null;
    }

    /**
     * Whitespace is trimmed and a blank language becomes null; stored in the configurator for
     * later opens and sent to the current player.
     */
    @Override
    public void setDefaultLanguage(String language) {
        if (language != null) {
            language = language.trim();
            if (language.length() == 0) {
                language = null;
            }
        }
        getConfigurator().setDefaultLanguage(language);
        if (mMediaPlayer != null) {
            mMediaPlayer.setDefaultLanguage(language);
        }
    }

    /**
     * The stream's language becomes the default; without a player the media restarts at the kept
     * position so the new default applies.
     */
    @Override
    public void switchAudioStream(DataType.IdLanguage audioStream) {
        if (audioStream != null) {
            setDefaultLanguage(audioStream.language);
            if (mCallback != null) {
                mCallback.onAudioStreamSwitched(audioStream);
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.switchAudioStream(audioStream.id);
            } else {
                innerRestartMedia(true, false);
            }
        }
    }

    /**
     * Set on the first detection reporting captions; cleared on every release.
     */
    private boolean mClosedCaptionLoaded;

    @Override
    public boolean hasClosedCaption() {
        return mClosedCaptionLoaded;
    }

    /**
     * Reports off until captions have been detected for the current player.
     */
    @Override
    public int getCurrentClosedCaption() {
        return mClosedCaptionLoaded ? mClosedCaptionChannel : CLOSED_CAPTION_CHANNEL_OFF;
    }

    /**
     * Negative channels become 0, and only the configurator is updated, for the next open.
     */
    @Override
    public void setDefaultClosedCaption(int channel) {
        channel = Math.max(channel, 0);
        getConfigurator().setDefaultClosedCaption(channel);
    }

    /**
     * Stores the channel both as the default for later opens and as the current channel, then
     * reports it and applies it to the player when present.
     */
    @Override
    public void switchClosedCaption(int channel) {
        channel = Math.max(channel, 0);
        setDefaultClosedCaption(channel);
        mClosedCaptionChannel = channel;
        if (mCallback != null) {
            mCallback.onClosedCaptionSwitched(channel);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.selectClosedCaption(channel);
        }
    }

    @Override
    public boolean isFullScreen() {
        return mFullScreen;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // The listener is told only on a real change.
        if (mFullScreen != fullScreen) {
            mFullScreen = fullScreen;
            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged(fullScreen);
            }
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean on) {
        mScreenOnWhilePlaying = on;
        if (mMediaPlayer != null) {
            mMediaPlayer.setScreenOnWhilePlaying(on);
        }
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : 0;
    }

    /**
     * Only the application context is kept, not the context passed in.
     */
    private MediaPlayerManager(Context context, boolean video) {
        final Context applicationContext = context.getApplicationContext();
        mId = ID_GENERATOR.next();
        mVideo = video;
        mScreenOnWhilePlaying = video;
        mApplicationContext = applicationContext;
    }

    /**
     * Current request; kept across internal releases so it can be reopened, and cleared only by a
     * final release.
     */
    private MediaRequest mMediaRequest;
    private NeuPlayer mMediaPlayer;
    private NLTrace mTrace;

    /**
     * With a player, the new surface is attached and playback resumes if the target is playing
     * and the media is enabled and playable; without one, a retained request is reopened.
     */
    void bindSurface(SurfaceHolder surfaceHolder) throws UnsupportedOperationException, NullPointerException {
        // Audio instances reject surfaces.
        if (!mVideo) {
            throw new UnsupportedOperationException("Method bindSurface(...) is not supported for audio.");
        }
        mSurfaceHolder = surfaceHolder;
        final NeuPlayer player = mMediaPlayer;
        if (player != null) {
            if (mVideo) {
                player.setDisplay(surfaceHolder);
            }
            // Resumes only when enabled, targeted to play and already in a playback state; a
            // player still preparing is handled by innerOnPrepared.
            if (mEnabled && mTargetState == STATE_PLAYING && isInPlaybackState()) {
                innerResumeMedia(player, true);
            }
        } else {
            // Without a player, a request held from an earlier unbind or a surface-less open is
            // reopened as an internal open.
            final MediaRequest request = mMediaRequest;
            if (request != null) {
                innerOpenMedia(request, false);
            }
        }
    }

    /**
     * Audio instances reject this. If a surface was bound, the position is saved and the player
     * released without listener callback, so bindSurface can reopen at the same spot. Otherwise
     * only a playing player is paused.
     */
    void unbindSurface() throws UnsupportedOperationException {
        if (!mVideo) {
            throw new UnsupportedOperationException("Method unbindSurface() is not supported for audio.");
        }
        final boolean needUnloadIfDisabledOnBackground = isSurfaceEnabled();
        mSurfaceHolder = null;
        if (needUnloadIfDisabledOnBackground) {
            mSeekWhenPrepared = getSeekPositionAfterRestarted();
            innerReleaseMedia(false, false);
        } else {
            if (mCurrentState == STATE_PLAYING) {
                innerPauseMedia(mMediaPlayer, true);
            }
        }
    }

    void setClosedCaptionRender(ClosedCaptionRender render) {
        mClosedCaptionRender = render;
        if (mMediaPlayer != null) {
            mMediaPlayer.setClosedCaptionRender(render);
        }
    }

    /**
     * Passing null unbinds every listener; used after a player is released.
     */
    private static void bindListener(NeuPlayer player, MediaEventsListener listener) {
        player.setOnReadyToPlayListener(listener);
        player.setOnPreparedListener(listener);
        player.setOnBitrateChangedListener(listener);
        player.setOnClosedCaptionDetectedListener(listener);
        player.setOnSeekCompletedListener(listener);
        player.setOnSeekRangeChangedListener(listener);
        player.setOnVideoSizeChangedListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
    }

    private final MediaEventsListener mMediaEventsListener = new MediaEventsListener();

    /**
     * A single listener instance receives every event of the current player and forwards it into
     * this manager's state machine.
     */
    private class MediaEventsListener implements NeuPlayer.OnReadyToPlayListener, NeuPlayer.OnPreparedListener, NeuPlayer.OnBitrateChangedListener, NeuPlayer.OnClosedCaptionDetectedListener, NeuPlayer.OnSeekCompletedListener, NeuPlayer.OnSeekRangeChangedListener, NeuPlayer.OnVideoSizeChangedListener, NeuPlayer.OnCompletionListener, NeuPlayer.OnErrorListener {

        @Override
        public boolean onReadyToPlay(NeuPlayer mp) {
            return false;
        }

        /**
         * Delay example: preparing started at uptime 10000 and prepared at 10450 gives 450; with
         * no start recorded it stays -1.
         */
        @Override
        public void onPrepared(NeuPlayer mp) {
            long delay = -1;
            final Long startPreparing = mStartPreparing;
            if (startPreparing != null) {
                delay = SystemClock.uptimeMillis() - startPreparing;
            }
            if (MediaLog.isLoggingEnabled()) {
                final StringBuffer stringBuffer = getStringBuffer();
                stringBuffer.append("Media prepared in ");
                stringBuffer.append(delay);
                stringBuffer.append(" milliseconds.");
                MediaLog.i(TAG, stringBuffer);
            }

            // The old value is read before it is set, so only the first prepare of a request
            // counts as first.
            final boolean firstPrepared = mFirstPrepared;
            mFirstPrepared = true;

            // The bitrate and audio-stream lists are rebuilt before any advertisement or prepared
            // callback reads them.
            resetCurrentBitrates(mp);
            resetCurrentAudioStreams(mp);

            // Live media reports duration -1. If mAdvertisementStarted is true right after
            // onMediaPrepared, preparation is suspended with its delay saved, and
            // onAdvertisementStop completes it.
            if ((mAdvertisementMode & AD_MODE_AFTER_PREPARING) != 0 && isAdvertisementAvailable(!firstPrepared) && mAdvertisement != null) {
                long duration = -1;
                if (!mp.isLive()) {
                    duration = mp.getDuration();
                }
                mAdvertisement.onMediaPrepared(mMediaRequest, duration);
                if (mAdvertisementStarted) {
                    mPreparingDelay = delay;
                    mAdvertisementWaitingState = AD_WAITING_STATE_PREPARE;
                    return;
                }
            }

            innerOnPrepared(mp, delay);
        }

        /**
         * With the software decoder, only bitrates at or below the threshold (kbps times 1000) are
         * kept. Example: threshold 1500 keeps 1500000 and drops 2000000; threshold -1 gives -1000
         * and disables the filter. If none are left, the list becomes null.
         */
        private void resetCurrentBitrates(NeuPlayer player) {
            final List<DataType.IdBitrate> bitrates = player.getBitrates();
            List<DataType.IdBitrate> currentBitrates = null;
            if (bitrates != null && !bitrates.isEmpty()) {
                List<DataType.IdBitrate> temp = bitrates;
                if (mCurrentDecoder == DECODER_SOFTWARE) { // filter
                    final MediaStrategy strategy = getMediaStrategy();
                    final int threshold = strategy.softwareBandwidthThreshold * 1000;
                    if (threshold > -1) {
                        List<DataType.IdBitrate> preLoaded = null;
                        for (final DataType.IdBitrate bitrate : bitrates) {
                            if (bitrate != null) {
                                if (bitrate.bitrate <= threshold) {
                                    if (preLoaded == null) {
                                        preLoaded = new ArrayList<DataType.IdBitrate>();
                                    }
                                    preLoaded.add(bitrate);
                                }
                            }
                        }
                        temp = preLoaded;
                    }
                }
                if (temp != null && !temp.isEmpty()) {
                    // Collections.sort reorders temp in place; without the filter temp is the list
                    // the player returned.
                    Collections.sort(temp, BITRATE_COMPARATOR);
                    currentBitrates = Collections.unmodifiableList(temp);
                }
            }
            mBitrates = currentBitrates;
        }

        private void resetCurrentAudioStreams(NeuPlayer player) {
            final List<DataType.IdLanguage> audioStreams = player.getAudioStreams();
            List<DataType.IdLanguage> currentAudioStreams = null;
            if (audioStreams != null && !audioStreams.isEmpty()) {
                currentAudioStreams = Collections.unmodifiableList(audioStreams);
            }
            mAudioStreams = currentAudioStreams;
        }

        /**
         * Forwards the player's bitrate id to the callback and tracker without changing stored
         * state.
         */
        @Override
        public void onBitrateChanged(NeuPlayer mp, int bitrateId) {
            if (mCallback != null) {
                mCallback.onBitrateChanged(bitrateId);
            }
            if (mMediaTracker != null) {
                mMediaTracker.trackBitrateChanged(bitrateId);
            }
        }

        /**
         * Only the first detection with captions matters. It is reported now in a playback state;
         * during preparation innerOnPrepared reports it instead.
         */
        @Override
        public void onClosedCaptionDetected(NeuPlayer mp, boolean closedCaptionExist) {
            if (closedCaptionExist && !mClosedCaptionLoaded) {
                mClosedCaptionLoaded = true;
                if (isInPlaybackState()) {
                    innerOnClosedCaptionDetected();
                }
            }
        }

        @Override
        public void onClosedCaptionDetected(NeuPlayer mp, int channel, boolean closedCaptionExist) {

        }

        /**
         * The flag is cleared before use. When set, this completion is the advertisement's live
         * seek and finishes preparation; otherwise it is reported as an ordinary seek completion.
         */
        @Override
        public void onSeekCompleted(NeuPlayer mp) {
            final boolean seekWhenLive = mAdvertisementWaitingLiveSeekCompetition;
            mAdvertisementWaitingLiveSeekCompetition = false;
            if (seekWhenLive) {
                final Long delay = mPreparingDelay;
                innerOnPrepared(mp, delay != null ? delay : -1);
            } else {
                if (mCallback != null) {
                    mCallback.onSeekCompleted();
                }
                if (mMediaTracker != null) {
                    mMediaTracker.trackSeekCompleted();
                }
            }
        }

        @Override
        public void onSeekRangeChanged(NeuPlayer mp, DataType.SeekRange range) {
            if (mCallback != null) {
                mCallback.onSeekRangeChanged(range);
            }
        }

        /**
         * Zero-sized reports are logged but not forwarded.
         */
        @Override
        public void onVideoSizeChanged(NeuPlayer mp, int width, int height) {
            if (MediaLog.isLoggingEnabled()) {
                final StringBuffer stringBuffer = getStringBuffer();
                stringBuffer.append("Video size changed: ");
                stringBuffer.append(width);
                stringBuffer.append(" * ");
                stringBuffer.append(height);
                MediaLog.d(TAG, stringBuffer);
            }
            if (width != 0 && height != 0) {
                if (mCallback != null) {
                    mCallback.onVideoSizeChanged(width, height);
                }
            }
        }

        /**
         * Both states become completed, so resumeMedia reopens the media, and since
         * getSeekPositionAfterRestarted skips completed, playback starts over.
         */
        @Override
        public void onCompletion(NeuPlayer mp) {
            mCurrentState = STATE_COMPLETED;
            mTargetState = STATE_COMPLETED;
            startUpdatePosition();
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
            if (mMediaTracker != null) {
                mMediaTracker.trackCompletion();
            }
        }

        /**
         * Builds the message in the shared buffer; true is passed only to the tracker, and the
         * session is still released without listener callback.
         */
        @Override
        public void onError(NeuPlayer mp, int what, int extra, String text) {
            final StringBuffer stringBuffer = getStringBuffer();
            stringBuffer.append("Error:");
            stringBuffer.append("\n    ");
            stringBuffer.append("what: ");
            stringBuffer.append(what);
            stringBuffer.append("\n    ");
            stringBuffer.append("extra: ");
            stringBuffer.append(extra);
            stringBuffer.append("\n    ");
            stringBuffer.append("text: ");
            stringBuffer.append(text);
            innerOnError(stringBuffer, true);
        }

        /**
         * Only logs the counts and description; returns false in every case.
         */
        @Override
        public boolean onDownloadError(NeuPlayer mp, DataType.DownloadError downloadError) {
            if (downloadError != null && MediaLog.isLoggingEnabled()) {
                final StringBuffer stringBuffer = getStringBuffer();
                stringBuffer.append("Download Error:");
                stringBuffer.append("\n    ");
                stringBuffer.append("m3u8 count: ");
                stringBuffer.append(downloadError.m3u8Count);
                stringBuffer.append("\n    ");
                stringBuffer.append("ts count: ");
                stringBuffer.append(downloadError.tsCount);
                stringBuffer.append("\n    ");
                stringBuffer.append("key count: ");
                stringBuffer.append(downloadError.keyCount);
                stringBuffer.append("\n    ");
                stringBuffer.append("description: ");
                stringBuffer.append(downloadError.description);
                MediaLog.e(TAG, stringBuffer);
            }
            return false;
        }
    }

    /**
     * Pairs a position listener with its interval; equality and hash use the listener only, so the
     * set holds at most one entry per listener.
     */
    private static final class PositionUpdateWrapper {

        final long interval;
        final OnPositionUpdateListener listener;

        PositionUpdateWrapper(OnPositionUpdateListener listener, long interval) {
            this.interval = interval;
            this.listener = listener;
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            OnPositionUpdateListener listener = null;
            if (o instanceof PositionUpdateWrapper) {
                listener = ((PositionUpdateWrapper) o).listener;
            } else if (o instanceof OnPositionUpdateListener) {
                listener = (OnPositionUpdateListener) o;
            }
            // Accepts either another wrapper or a bare listener, and compares listeners with
            // equals; the interval plays no part.
            return listener != null && this.listener.equals(listener);
        }
    }
}
