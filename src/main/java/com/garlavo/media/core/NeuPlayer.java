/*
 * Plays media through a platform player wrapper (UniformPlayer) and, for HLS sources in proxy
 * mode, through a native engine reached by a per-instance context handle. setDataSource picks the
 * source type, and that type chooses the path for nearly every later call. Non-proxy sources go
 * straight to UniformPlayer. For proxy sources the native engine prepares the stream and reports
 * status through onEventHandler; on "ReadyToPlay" a new UniformPlayer opens the URL from
 * getProxyUrl. Native events are reposted to mHandler, and bitrate and seek-range changes wait as
 * triggers until the 50 ms position loop reaches their timestamp. The expected order is
 * setDataSource, prepareAsync, start after prepared, then stop or release.
 */
package com.garlavo.media.core;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

/**
 * The player used to play HLS streams.
 */
public class NeuPlayer extends JniInterface {

    public static final String TAG = "NeuPlayer";
    public static final String VERSION = "4.0504";

    /**
     * Leaves the player type as Auto so setDataSource resolves it from the source and SDK level.
     * The native context created here is passed to every jni_ call on this instance and freed in
     * finalize.
     */
    public NeuPlayer() {
        mNeuPlayer = this;
        mMediaPlayer = new UniformPlayer(mNeuPlayer);
        mNativeContext = createContext();
        mPlayerType = DataType.PlayerType.Auto;
    }

    /**
     * Unlike the default constructor, this fixes the player type, so setDataSource skips
     * auto-selection. It also sets the log level to 4.
     */
    public NeuPlayer(DataType.PlayerType playerType) {
        mNeuPlayer = this;
        mMediaPlayer = new UniformPlayer(mNeuPlayer);
        mNativeContext = createContext();
        mPlayerType = playerType;
        NLog.setLevel(4);
    }

    /**
     * Process-wide setup through static native calls. It logs VERSION and passes the SDK level, a
     * fixed 10000 and the cache path to jni_init, returning its result.
     */
    public static boolean init() {
        NLog.d(TAG, "NeuPlayer Version : " + VERSION);
        String root = JniInterface.getCachePath();
        return jni_init(android.os.Build.VERSION.SDK_INT, 10000, root);
    }

    public static void term() {
        jni_term();
    }

    public static void setLogLevel(int level) {
        jniSetLogLevel(level);
    }

    public static void clearGlobalCookies() {
        jni_clearGlobalCookies();
    }

    /**
     * Frees the native context when the object is collected and zeroes the handle before the
     * superclass finalizer runs.
     */
    @Override
    protected void finalize() throws Throwable {
        jni_destroy(mNativeContext);
        mNativeContext = 0;

        super.finalize();
    }

    /**
     * Binds a cookie manager id to this player's native context. releaseCookieManager, being
     * static, is not tied to any context.
     */
    public void setCookieManager(int cookieManagerId) {
        jni_setCookieManager(mNativeContext, cookieManagerId);
    }

    public static void releaseCookieManager(int cookieManagerId) {
        jni_releaseCookieManager(cookieManagerId);
    }

    /**
     * Takes effect only at the next setDataSource, because the source type, and with it the proxy
     * choice, is computed there.
     */
    public void setProxyMode(boolean use) {
        mUseProxy = use;
    }

    /**
     * Classifies the path: HLS with proxy on gives PROXY_HLS, HLS with proxy off gives DIRECT_HLS,
     * anything else gives OTHER. An Auto player type is resolved here once; later calls keep the
     * resolved type. Only PROXY_HLS configures the native context now, including headers. Other
     * types just log, and their path reaches UniformPlayer in prepareAsync, with headers ignored.
     */
    public void setDataSource(String path, Map<String, String> headers) {
        // Remember the path
        mDataSource = path;

        // Detect SourceType
        mSourceType = Util.isHLSDataSource(mDataSource) ? (mUseProxy ? DataType.SourceType.PROXY_HLS
                : DataType.SourceType.DIRECT_HLS) : DataType.SourceType.OTHER;

        // Decide Used Player Type
        if (mPlayerType == DataType.PlayerType.Auto) {
            // Example: DIRECT_HLS on SDK 10 resolves to Software. OTHER on any SDK, or HLS on
            // ICE_CREAM_SANDWICH or later, resolves to Native.
            if (mSourceType != DataType.SourceType.OTHER && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mPlayerType = DataType.PlayerType.Software;
            } else {
                mPlayerType = DataType.PlayerType.Native;
            }
        }

        // Show Some Info
        String msg = "NeuPlayer Infomation -";
        msg += " OS Version : " + Build.VERSION.SDK_INT;
        msg += ", SourceType : " + mSourceType.toString();
        msg += ", PlayerType : " + mPlayerType.toString();

        // The Real Player Setting
        if (mSourceType != DataType.SourceType.PROXY_HLS) {
            NLog.w(TAG, msg);
        } else {
            // Clears headers from any earlier setDataSource before the new set is applied, so
            // stale headers do not carry over.
            jni_removeHttpHeaders(mNativeContext);

            if (headers != null) {
                Set<String> keys = headers.keySet();

                // Each key is sent with the value looked up from the map, one native call per
                // header.
                for (String key : keys) {
                    jni_setHttpHeader(mNativeContext, key, headers.get(key));
                }
            }

            jni_setDataSource(mNativeContext, path);

            int readyCount;
            boolean fastStartup;
            int playerType;

            // Software maps to native player type 1 without fast startup. Every other resolved
            // type maps to 0 with fast startup. Both use a ready count of 3.
            if (mPlayerType == DataType.PlayerType.Software) {
                readyCount = 3;
                fastStartup = false;
                playerType = 1;
            } else {
                readyCount = 3;
                fastStartup = true;
                playerType = 0;
            }

            jni_setReadyCount(mNativeContext, readyCount);
            jni_setFastStartup(mNativeContext, fastStartup);
            jni_setPlayerType(mNativeContext, playerType);

            msg += ", ReadyCount : " + readyCount;
            msg += ", FastStartup : " + (fastStartup ? "true" : "false");

            NLog.w(TAG, msg);
        }
    }

    public void setDataSource(String path) {
        setDataSource(path, null);
    }

    /**
     * Non-proxy sources return the original path. Proxy sources ask the native engine for the URL
     * that onReadyToPlay hands to UniformPlayer.
     */
    public String getProxyUrl() {
        return mSourceType != DataType.SourceType.PROXY_HLS ? mDataSource : jni_getProxyUrl(mNativeContext);
    }

    /**
     * With null, stayAwake(false) runs while the old holder is still stored, so that surface's
     * keep-screen-on is cleared before the holder is dropped. A new holder gets the current
     * screen-on state at once. The holder reaches UniformPlayer only in prepareAsync or
     * onReadyToPlay.
     */
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            stayAwake(false);
            mSurfaceHolder = surfaceHolder;

        } else {
            mSurfaceHolder = surfaceHolder;
            updateSurfaceScreenOn();
        }
    }

    public void setClosedCaptionRender(ClosedCaptionRender ccRender) {
        mCCRender = ccRender;
    }

    /**
     * Reapplies the screen state only when the flag actually changes.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mScreenOnWhilePlaying != screenOn) {
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    /**
     * Set true by start, and false by pause, stopPlayer and setDisplay(null).
     */
    private void stayAwake(boolean awake) {
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }

    private void updateSurfaceScreenOn() {
        // The screen stays on only when both flags are true. For example, with
        // setScreenOnWhilePlaying(true) but after pause(), screenOn is false.
        boolean screenOn = mScreenOnWhilePlaying && mStayAwake;

        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(screenOn);
        }

        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * Interface definition for a callback to be invoked when the player is
     * ready to play.
     */
    public interface OnReadyToPlayListener {
        /**
         * Called to provide information about the player.
         * @param player The NeuPlayer object.
         * @return True if cancel the playing.
         */
        public boolean onReadyToPlay(NeuPlayer player);
    }

    /**
     * Interface definition for a callback to be invoked when the player is ready to be used.
     */
    public interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         * @param player The NeuPlayer that is ready for playback.
         */
        public void onPrepared(NeuPlayer player);
    }

    /**
     * Interface definition for a callback to be invoked when playback of a
     * media source has completed.
     */
    public static interface OnCompletionListener {
        /**
         * Called when the end of a media source is reached during playback.
         *
         * @param player The NeuPlayer that reached the end of the file.
         */
        void onCompletion(NeuPlayer player);
    }

    /**
     * Interface definition of a callback to be invoked indicating buffering
     * status of a media resource.
     */
    public static interface OnBufferingUpdateListener {
        /**
         * Called to update status in buffering a media stream received through progressive HTTP
         * download. The received buffering percentage indicates how much of the content has been
         * buffered or played. For example a buffering update of 80 percent when half the content
         * has already been played indicates that the next 30 percent of the content to play has
         * been buffered.
         *
         * @param player The NeuPlayer that this listener is associated with.
         * @param percent The percentage (0-100) of the content that has been buffered or played
         *            thus far.
         */
        void onBufferingUpdate(NeuPlayer player, int percent);
    }

    /**
     * On non-proxy sources this fires from UniformPlayer's seek completion. On proxy sources it
     * fires from the re-prepare that follows each seek.
     */
    public static interface OnSeekCompletedListener {
        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param player the NeuPlayer that issued the seek operation.
         */
        void onSeekCompleted(NeuPlayer player);
    }

    /**
     * Fired only for proxy sources, through a SeekRangeChangedEventTrigger once playback reaches
     * the event's timestamp.
     */
    public static interface OnSeekRangeChangedListener {
        /**
         * Called when seek range is changed.
         * @param player the NeuPlayer whose seek range changed.
         * @param range The seek range value.
         */
        void onSeekRangeChanged(NeuPlayer player, DataType.SeekRange range);
    }

    /**
     * Fired only for proxy sources, through a BitrateChangedEventTrigger once playback reaches the
     * event's timestamp.
     */
    public static interface OnBitrateChangedListener {
        /**
         * Called when bitrate is changed.
         * @param player the NeuPlayer whose bitrate changed.
         * @param bitrateId The current bitrate id.
         */
        void onBitrateChanged(NeuPlayer player, int bitrateId);
    }

    /**
     * Interface definition of a callback to be invoked when the video size
     * is known or changes.
     */
    public static interface OnVideoSizeChangedListener {
        /**
         * Called to update the video size.
         *
         * @param player the MediaPlayer associated with this callback
         * @param width the width of the video
         * @param height the height of the video
         */
        void onVideoSizeChanged(NeuPlayer player, int width, int height);
    }

    /**
     * Errors raised in this class use category 1 with codes -2 (open failed), -3 (download error
     * accepted by onDownloadError), -4 (TS create/write), -5 (M3U8 timeout) and -6 (fatal). The
     * same listener is also given to UniformPlayer.
     */
    public static interface OnErrorListener {
        /**
         * Called to indicate an error.
         *
         * @param mp the NeuPlayer the error pertains to
         * @param category Error category
         * @param errorCode Error code code
         * @param description Description of the error
         */
        void onError(NeuPlayer mp, int category, int errorCode, String description);

        /**
         * Called on download error
         *
         * @param player The NeuPlayer the error pertains to
         * @param error Error info
         * @return True to have onError reported for this download error as well.
         */
        boolean onDownloadError(NeuPlayer player, DataType.DownloadError error);
    }

    /**
     * Interface definition of a callback to be invoked when closed captions
     * are detected in the stream.
     */
    public static interface OnClosedCaptionDetectedListener {
        /**
         * Called to indicate whether the stream has closed captions.
         *
         * @param player the NeuPlayer the info pertains to.
         * @param hasCC True if the stream has closed captions.
         */
        void onClosedCaptionDetected(NeuPlayer player, boolean hasCC);

        /**
         * @param player the NeuPlayer the info pertains to.
         * @param channel The closed caption channel.
         * @param hasText True if the channel has caption text.
         */
        void onClosedCaptionDetected(NeuPlayer player, int channel, boolean hasText);
    }

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs
     * this player. Event callbacks and the position loop run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Java runs field initializers before the constructor body, so this null is replaced by the
     * constructor's UniformPlayer.
     */
    private UniformPlayer mMediaPlayer = null;

    /**
     * If the listener returns true, the ReadyToPlay event skips onReadyToPlay, and the caller must
     * invoke it to continue.
     */
    public void setOnReadyToPlayListener(OnReadyToPlayListener listener) {
        mReadyToPlayListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    /**
     * Completion and video-size listeners go straight to UniformPlayer and are not kept here.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        mMediaPlayer.setOnCompletionListener(listener);
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mMediaPlayer.setOnVideoSizeChangedListener(listener);
    }

    /**
     * Stored here for errors decoded from native events and also passed to UniformPlayer for its
     * own errors.
     */
    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
        mMediaPlayer.setOnErrorListener(listener);
    }

    public void setOnBitrateChangedListener(OnBitrateChangedListener listener) {
        mBitrateChangedListener = listener;
    }

    public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener) {
        mSeekRangeChangedListener = listener;
    }

    public void setOnSeekCompletedListener(OnSeekCompletedListener listener) {
        mSeekCompletedListener = listener;
    }

    public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener) {
        mClosedCaptionDetectedListener = listener;
    }

    // Listeners
    private OnReadyToPlayListener mReadyToPlayListener = null;
    private OnPreparedListener mPreparedListener = null;
    private OnErrorListener mErrorListener = null;
    private OnBitrateChangedListener mBitrateChangedListener = null;
    private OnSeekRangeChangedListener mSeekRangeChangedListener = null;
    private OnSeekCompletedListener mSeekCompletedListener = null;
    private OnClosedCaptionDetectedListener mClosedCaptionDetectedListener = null;

    /**
     * Stays Auto until setDataSource resolves it, unless a constructor fixed it.
     */
    private DataType.PlayerType mPlayerType = DataType.PlayerType.Auto;
    /**
     * Before any setDataSource this is PROXY_HLS, so proxy-only getters use the native context
     * from the start.
     */
    private DataType.SourceType mSourceType = DataType.SourceType.PROXY_HLS;

    /**
     * Non-null only from a DIRECT_HLS prepareAsync on SDK JELLY_BEAN_MR1 or lower until stop or
     * release.
     */
    private NativePlayerHacker mNativePlayerHacker;

    // On older native players, plays muted until the position advances, then pauses
    // and reports the player as prepared.
    static class NativePlayerHacker {
        private final NeuPlayer mPlayer;
        final UniformPlayer mMediaPlayer;
        /**
         * Written by release on the caller's thread and read by the polling thread, hence
         * volatile.
         */
        volatile boolean mReleased;

        private NativePlayerHacker(NeuPlayer player) {
            mPlayer = player;
            mMediaPlayer = mPlayer.mMediaPlayer;
            mReleased = false;
        }

        /**
         * Returns null above JELLY_BEAN_MR1, and also unless the source is DIRECT_HLS with a media
         * player present. For example, DIRECT_HLS on SDK 16 gets a hacker, while SDK 18 or an
         * OTHER source gets null.
         */
        static NativePlayerHacker create(final NeuPlayer player, final DataType.SourceType sourceType) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return null;
            }

            return player.mMediaPlayer != null && sourceType == DataType.SourceType.DIRECT_HLS ? new NativePlayerHacker(player)
                    : null;
        }

        /**
         * Only sets the flag. The polling thread exits at its next check, and a posted message
         * that is not yet handled does nothing.
         */
        void release() {
            mReleased = true;
        }

        /**
         * Runs from UniformPlayer's prepared callback. If already released, it reports prepared at
         * once. Otherwise it starts muted playback and polls until the position moves.
         */
        void checkPrepared() {
            if (mReleased) {
                notifyCompletelyPrepared();
            } else {
                mMediaPlayer.setVolume(0, 0);
                mMediaPlayer.start();
                // Built on the calling thread, so the thread's Handler, created in its
                // constructor, handles messages on this caller's Looper rather than on the worker.
                new StartPlayingThread(0).start();
            }
        }

        class StartPlayingThread extends Thread {
            private final int mMillsec;
            private final Handler mHandler;

            public StartPlayingThread(int millsec) {
                mMillsec = millsec;
                // Because this Handler is created in the constructor and not in run(), pause,
                // unmute and the prepared report all happen on the thread that called
                // checkPrepared.
                mHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        boolean ret = false;

                        // Checked again because release can happen between the post and its
                        // handling. If released, playback stays as is and nothing is reported.
                        if (!mReleased) {
                            mMediaPlayer.pause();
                            mMediaPlayer.setVolume(1, 1);
                            notifyCompletelyPrepared();
                            ret = true;
                        }

                        return ret;
                    }
                });
            }

            @Override
            public void run() {
                // If start throws, the thread ends without ever reporting prepared.
                try {
                    if (!mReleased)
                        mMediaPlayer.start();
                } catch (Exception e) {
                    return;
                }

                // Exits when released, when getCurrentPosition throws, or after posting once the
                // position is positive. Interrupts are ignored and polling simply continues.
                while (!mReleased) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }

                    long currentPosition;

                    try {
                        currentPosition = mMediaPlayer.getCurrentPosition();
                    } catch (Exception e) {
                        break;
                    }

                    // The first positive reading means playback has really begun. Readings of 0, 0
                    // and 120 post the message after the third poll, about 600 ms in.
                    if (currentPosition > 0) {
                        synchronized (NativePlayerHacker.this) {
                            if (!mReleased) {
                                // mMillsec is carried as the message's arg1.
                                mHandler.sendMessage(mHandler.obtainMessage(1, mMillsec, 0));
                            }
                        }
                        break;
                    }
                }
            }
        }

        final void notifyCompletelyPrepared() {
            // Goes through notifyPrepared, which marks the player ready to play before calling the
            // prepared listener.
            mPlayer.notifyPrepared();
        }
    }

    /**
     * Self-reference handed to listeners, so anonymous and inner classes pass the outer player.
     */
    private NeuPlayer mNeuPlayer = null;
    private SurfaceHolder mSurfaceHolder = null;
    private String mDataSource = "";
    private boolean mUseProxy = true;
    private ClosedCaptionRender mCCRender = null;
    private int mNativeContext = 0;
    /**
     * Set when prepareAsync has been requested, not when preparation finishes. A proxy seekTo
     * tears the platform player down only when this is set.
     */
    private boolean mIsPrepared = false;
    /**
     * Gates whether start() really starts playback. It is cleared by prepareAsync and stopPlayer,
     * and set when a prepared callback arrives.
     */
    private boolean mIsReadyToPlay = false;
    private DataType.PlayerState mPlayerState = DataType.PlayerState.Stopped;
    /**
     * Separates the first prepared callback from later ones, such as the re-prepare after each
     * proxy seek.
     */
    private boolean mIsFirstPrepared = false;
    /**
     * One shared instance refilled by getSeekRange, so callers holding it see it change on the
     * next call.
     */
    private DataType.SeekRange mSeekRange = new DataType.SeekRange(0, 0);
    private boolean mStayAwake = false;
    private boolean mScreenOnWhilePlaying = false;
    private RealPlayerPosition mRealPosition = new RealPlayerPosition();
    /**
     * Pending seek target in milliseconds; -1 means none.
     */
    private long mSeekPosition = -1;
    /**
     * Stays -1 until a bitrate event arrives while a bitrate listener is set.
     */
    private int mBitrateId = -1;

    private void notifyPrepared() {
        mIsReadyToPlay = true;

        if (mPreparedListener != null) {
            mPreparedListener.onPrepared(mNeuPlayer);
        }
    }

    /**
     * Clears both prepare flags, so start() returns false and seekTo is deferred until the first
     * prepared callback. Non-proxy sources build and prepare UniformPlayer here. Proxy sources
     * only start native preparation; UniformPlayer is built later in onReadyToPlay.
     */
    public void prepareAsync() {
        mIsFirstPrepared = false;
        mIsReadyToPlay = false;

        if (mSourceType != DataType.SourceType.PROXY_HLS) {
            // The player is created before the source, display and listeners are applied to it.
            mMediaPlayer.createPlayer(mPlayerType);
            mMediaPlayer.setProxyMode(false);
            mMediaPlayer.setDataSource(mDataSource);
            mMediaPlayer.setDisplay(mSurfaceHolder);

            // Initialize native player hacker
            mNativePlayerHacker = NativePlayerHacker.create(this, mSourceType);

            // PreparedListener
            mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                public void onPrepared(NeuPlayer mp) {
                    // Applies a seek deferred before the first prepare. For example, seekTo(30000)
                    // made early stores 30000; the first prepare seeks there and resets it to -1.
                    if (!mIsFirstPrepared) {
                        mIsFirstPrepared = true;

                        if (mSeekPosition != -1) {
                            mMediaPlayer.seekTo(mSeekPosition);
                            mSeekPosition = -1;
                        }
                    }

                    // With a hacker, the prepared report waits until muted playback has advanced.
                    // Without one, it happens now.
                    if (mNativePlayerHacker != null) {
                        mNativePlayerHacker.checkPrepared();
                    } else {
                        notifyPrepared();
                    }
                }
            });

            //BufferingUpdateListener
            mMediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                public void onBufferingUpdate(NeuPlayer mp, int percent) {
                    // Only OTHER sources keep the platform's percent. getBufferingPercent clamps
                    // and returns this stored value when it computes none itself.
                    if(mSourceType == DataType.SourceType.OTHER) {
                        mBufferingPercent = percent;
                    }
                }
            });

            // SeekCompletedListener
            mMediaPlayer.setOnSeekCompletedListener(new OnSeekCompletedListener() {
                public void onSeekCompleted(NeuPlayer player) {
                    if (mSeekCompletedListener != null) {
                        mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
                    }
                }
            });

            mMediaPlayer.prepareAsync();
            updateSurfaceScreenOn();
            // Marks preparation as requested right after the async call, before any callback.
            mIsPrepared = true;
        } else {
            // Installed on UniformPlayer, which onReadyToPlay later prepares with the proxy URL.
            // The native side gets jni_prepare first.
            mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(NeuPlayer mp) {
                    mIsReadyToPlay = true;
                    // Every proxy seek builds a new platform player, so this callback fires again
                    // after each seek. Only the first firing reaches the prepared listener. Later
                    // firings with a pending seek resume playback only if it was playing, then
                    // report seek completion.
                    boolean isSeeking = mSeekPosition != -1;
                    mSeekPosition = -1;

                    if (!mIsFirstPrepared) {
                        mIsFirstPrepared = true;

                        if (mPreparedListener != null) {
                            mPreparedListener.onPrepared(mNeuPlayer);
                        }
                    } else if (isSeeking) {
                        // stopPlayer leaves mPlayerState untouched, so a seek made while paused
                        // stays paused. A start() during the seek sets Playing, and playback
                        // resumes here.
                        if (mPlayerState == DataType.PlayerState.Playing)
                            start();

                        if (mSeekCompletedListener != null) {
                            mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
                        }
                    }
                }
            });
            jni_prepare(mNativeContext);
            mIsPrepared = true;
        }
    }

    /**
     * Runs from the ReadyToPlay status event unless the ready-to-play listener returns true. It is
     * public, so a caller who vetoed can run it later. Each call creates a fresh platform player
     * in proxy mode.
     */
    public void onReadyToPlay() {
        String playUrl = getProxyUrl();

        NLog.log(1, String.format("Proxy Url:%s", playUrl));

        mMediaPlayer.createPlayer(mPlayerType);
        mMediaPlayer.setProxyMode(true);
        mMediaPlayer.setDataSource(playUrl);
        mMediaPlayer.setDisplay(mSurfaceHolder);
        mMediaPlayer.prepareAsync();
        updateSurfaceScreenOn();
    }

    /**
     * Holds a seek range until playback reaches its timestamp. A dts of -1, used when the event
     * had none, fires at the first dispatch.
     */
    private class SeekRangeChangedEventTrigger implements DataType.EventTrigger {
        private NeuPlayer mNeuPlayer = null;
        private DataType.SeekRange mSeekRange = null;
        private long mDts = 0;

        public SeekRangeChangedEventTrigger(NeuPlayer obj, DataType.SeekRange range, long pos) {
            mNeuPlayer = obj;
            mSeekRange = range;
            mDts = pos;
        }

        @Override
        public boolean updatePosition(long position) {
            boolean triggered = false;

            // Example: with a dts of 12000, position 11950 keeps the trigger and 12000 fires it,
            // returning true so it is removed.
            if (position >= mDts) {
                // Created only while a seek-range listener is set; the field is read again when
                // the trigger fires.
                mSeekRangeChangedListener.onSeekRangeChanged(mNeuPlayer, mSeekRange);
                triggered = true;
            }

            return triggered;
        }
    }

    private class BitrateChangedEventTrigger implements DataType.EventTrigger {
        private NeuPlayer mNeuPlayer = null;
        private int mBitrateId = 0;
        private long mDts = 0;

        public BitrateChangedEventTrigger(NeuPlayer obj, int id, long pos) {
            mNeuPlayer = obj;
            mBitrateId = id;
            mDts = pos;
        }

        @Override
        public boolean updatePosition(long position) {
            boolean triggered = false;

            // Same rule as the seek-range trigger: fire and report removal once the position
            // reaches the dts.
            if (position >= mDts) {
                mBitrateChangedListener.onBitrateChanged(mNeuPlayer, mBitrateId);
                triggered = true;
            }

            return triggered;
        }
    }

    /**
     * Added by the event runnable, dispatched from the position loop and cleared by stopPlayer,
     * all on mHandler's thread.
     */
    private LinkedList<DataType.EventTrigger> mEventTriggers = new LinkedList<DataType.EventTrigger>();

    public void addEventTrigger(DataType.EventTrigger eventTrigger) {
        mEventTriggers.add(eventTrigger);
    }

    /**
     * After a removal, i does not advance, because the next element shifts into slot i. With [A
     * fires, B waits], A is removed at 0, B is checked at 0, then i becomes 1 and the loop ends.
     * Several triggers can fire in one pass.
     */
    public void dispatchEventTrigger(long position) {
        int i = 0;
        while (i < mEventTriggers.size()) {
            DataType.EventTrigger eventTrigger = mEventTriggers.get(i);

            if (eventTrigger.updatePosition(position)) {
                mEventTriggers.remove(i);
            } else {
                ++i;
            }
        }
    }

    /**
     * Decodes one native event on mHandler's thread. Each case reads its string parameters and
     * updates state or notifies listeners.
     */
    private class EventHandlerRunnable implements Runnable {

        private NeuPlayer mNeuPlayer = null;
        private int mType = 0;
        private ArrayList<DataType.KeyValue> mParams = null;

        public EventHandlerRunnable(NeuPlayer obj, int type, ArrayList<DataType.KeyValue> params) {
            mNeuPlayer = obj;
            mType = type;
            mParams = params;
        }

        @Override
        public void run() {
            switch (mType) {
                // Bitrate changed
                case 262149: {
                    if (mBitrateChangedListener != null) {
                        // Defaults are used when a key's value is empty: bitrate id 0 and dts -1,
                        // which fires immediately.
                        int bitrateId = 0;
                        long dts = -1;

                        String value = Util.findKeyValue(mParams, "bitrateId");

                        if (!value.isEmpty()) {
                            bitrateId = Util.String2int(value);
                        }

                        value = Util.findKeyValue(mParams, "dts");

                        if (!value.isEmpty()) {
                            // Native times are 1000 times finer than the millisecond positions
                            // used here, as seekTo's multiply by 1000 shows. So 12000000 becomes
                            // 12000.
                            dts = Util.String2long(value) / 1000;
                        }

                        // Updated as soon as the event is handled, while the listener waits for
                        // the dts. It is updated only when a bitrate listener is set.
                        mBitrateId = bitrateId;
                        addEventTrigger(new BitrateChangedEventTrigger(mNeuPlayer, bitrateId, dts));
                    }
                }
                    break;

                // Player status message
                case 327681: {
                    String value = Util.findKeyValue(mParams, "status");

                    // Only a listener returning true stops onReadyToPlay. A null listener or false
                    // continues.
                    if (value.compareToIgnoreCase("ReadyToPlay") == 0) {
                        if (mReadyToPlayListener == null || !mReadyToPlayListener.onReadyToPlay(mNeuPlayer)) {
                            onReadyToPlay();
                        }
                    } else if (value.compareToIgnoreCase("SeekCompleted") == 0) {
                    } else if (value.compareToIgnoreCase("Failed") == 0) {
                        if (mErrorListener != null) {
                            mErrorListener.onError(mNeuPlayer, 1, -2, "Open Failed");
                        }
                    } else if (value.compareToIgnoreCase("FatalError") == 0) {
                        if (mErrorListener != null) {
                            value = Util.findKeyValue(mParams, "description");
                            mErrorListener.onError(mNeuPlayer, 1, -6, value);
                        }
                    }
                }
                    break;

                // Bytes loaded
                case 196615: {
                    String value = Util.findKeyValue(mParams, "bytesLoad");

                    if (!value.isEmpty()) {
                        mBytesLoaded = Util.String2long(value);
                    }
                }
                    break;

                // Download failures
                case 196613: {
                    if (mErrorListener != null) {
                        // The one DownloadError object is reused. Each count is reset to 0 first,
                        // so a missing key reports 0 and not the previous value.
                        mDownloadError.m3u8Count = 0;
                        String value = Util.findKeyValue(mParams, "m3u8FailCnt");

                        if (!value.isEmpty()) {
                            mDownloadError.m3u8Count = Util.String2int(value);
                        }

                        mDownloadError.tsCount = 0;
                        value = Util.findKeyValue(mParams, "tsFailCnt");

                        if (!value.isEmpty()) {
                            mDownloadError.tsCount = Util.String2int(value);
                        }

                        mDownloadError.keyCount = 0;
                        value = Util.findKeyValue(mParams, "keyFailCnt");

                        if (!value.isEmpty()) {
                            mDownloadError.keyCount = Util.String2int(value);
                        }

                        mDownloadError.description = "Download Error!";

                        // Returning true from onDownloadError also raises onError with code -3.
                        if (mErrorListener.onDownloadError(mNeuPlayer, mDownloadError)) {
                            mErrorListener.onError(mNeuPlayer, 1, -3, mDownloadError.description);
                        }
                    }
                }
                    break;

                // Closed caption detected
                case 196611: {
                    // The overall flag and the per-channel data are read from independent keys, so
                    // one event can trigger both callbacks.
                    String value = Util.findKeyValue(mParams, "hasClosedCaption");

                    if (!value.isEmpty()) {
                        if (mClosedCaptionDetectedListener != null) {
                            boolean hasCC = Util.String2bool(value);
                            mClosedCaptionDetectedListener.onClosedCaptionDetected(mNeuPlayer, hasCC);
                        }
                    }

                    value = Util.findKeyValue(mParams, "hasClosedCaptionChannel");

                    if (!value.isEmpty()) {
                        if (mClosedCaptionDetectedListener != null) {
                            // The text flag and the channel number come from their own keys,
                            // separate from the key that gates this branch.
                            boolean hasCC = Util.String2bool(Util.findKeyValue(mParams, "hasClosedCaptionText"));
                            int channel = Util.String2int(Util.findKeyValue(mParams, "ClosedCaptionChannel"));
                            mClosedCaptionDetectedListener.onClosedCaptionDetected(mNeuPlayer, channel, hasCC);
                        }
                    }
                }
                    break;

                // TS create/write failed
                case 327683: {
                    if (mErrorListener != null) {
                        mErrorListener.onError(mNeuPlayer, 1, -4, "TS create/write failed.");
                    }
                }
                    break;

                // M3U8 update timeout
                case 327684: {
                    if (mErrorListener != null) {
                        mErrorListener.onError(mNeuPlayer, 1, -5, "M3U8 update timeout.");
                    }
                }
                    break;

                // Seek range changed
                case 196609: {
                    // Begin, end and dts are each divided by 1000. Start 0 and end 3600000000 give
                    // a range of 0 to 3600000 ms.
                    if (mSeekRangeChangedListener != null) {
                        String value;
                        long begin = 0;
                        long end = 0;
                        long dts = -1;

                        value = Util.findKeyValue(mParams, "start");

                        if (!value.isEmpty()) {
                            begin = Util.String2long(value) / 1000;
                        }

                        value = Util.findKeyValue(mParams, "end");

                        if (!value.isEmpty()) {
                            end = Util.String2long(value) / 1000;
                        }

                        value = Util.findKeyValue(mParams, "dts");

                        if (!value.isEmpty()) {
                            dts = Util.String2long(value) / 1000;
                        }

                        // The new range is not written to mSeekRange. It reaches the listener only
                        // when playback passes dts.
                        addEventTrigger(new SeekRangeChangedEventTrigger(mNeuPlayer, new DataType.SeekRange(begin,
                                end), dts));
                    }
                }
                    break;

                // Download speed
                case 196610: {
                    String value = Util.findKeyValue(mParams, "speed");

                    if (!value.isEmpty()) {
                        // Kept as given and returned by getDownloadSpeed. It stays -1 until the
                        // first speed event.
                        mDownloadSpeed = Util.String2int(value);
                    }
                }
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    protected void onEventHandler(int type, ArrayList<DataType.KeyValue> params) {
        super.onEventHandler(type, params);
        // Reposts the event so listeners run on mHandler's thread, in arrival order.
        mHandler.post(new EventHandlerRunnable(this, type, params));
    }

    @Override
    protected void onClosedCaption(long position, String ccTexts) {
        // Captions go to the renderer directly on the calling thread, not through mHandler.
        super.onClosedCaption(position, ccTexts);

        if (mCCRender != null) {
            mCCRender.postSample(position, ccTexts);
        }
    }

    /**
     * Used only as a Runnable through mHandler. start() posts it for proxy sources.
     */
    private TimerTask mUpdatePosition = new TimerTask() {
        @Override
        public void run() {
            // Reposts itself every 50 ms only for proxy sources. stop() and release() remove the
            // pending post.
            if (mSourceType == DataType.SourceType.PROXY_HLS) {
                // Only positive positions are reported. The native engine gets them in units 1000
                // times finer, while the renderer and triggers get the absolute position from
                // getCurrentPosition.
                long playerPosition = getPlayerPosition();

                if (playerPosition > 0) {
                    jni_playerPosition(mNativeContext, playerPosition * 1000);
                    long absPosition = getCurrentPosition();

                    // Update ccCenter
                    if (mCCRender != null) {
                        mCCRender.updatePosition(absPosition);
                    }

                    // Dispatch event trigger
                    dispatchEventTrigger(absPosition);
                }

                // Reposts even when the position was not positive, so polling continues until
                // callbacks are removed.
                mHandler.postDelayed(mUpdatePosition, 50);
            }
        }
    };

    /**
     * Proxy positions from the platform player are mapped through mRealPosition, which stopPlayer
     * resets on each stop or proxy seek.
     */
    private long getPlayerPosition() {
        long playerPosition = mMediaPlayer.getCurrentPosition();

        if (mSourceType == DataType.SourceType.PROXY_HLS) {
            playerPosition = mRealPosition.getPlayerPosition(playerPosition);
        }

        return playerPosition;
    }

    /**
     * A negative player position returns the pending seek target, or -1 if none. Proxy sources add
     * the native base position in milliseconds, and a base of -1 makes the result -1. Example:
     * player 5000 with base 60000000 gives 65000.
     */
    public long getCurrentPosition() {
        long ret = getPlayerPosition();

        if (ret < 0) {
            ret = mSeekPosition != -1 ? mSeekPosition : -1;
        } else if (mSourceType == DataType.SourceType.PROXY_HLS) {
            long basePosition = jni_getBasePosition(mNativeContext);

            if (basePosition == -1) {
                ret = -1;
            } else {
                ret += basePosition / 1000;
            }
        }

        return ret;
    }

    /**
     * Returns the length of the seek range, cast to int. A range of 10000 to 70000 gives 60000.
     */
    public int getDuration() {
        DataType.SeekRange range = getSeekRange();
        return (int) (range.endTime - range.beginTime);
    }

    /**
     * Non-proxy ranges run from 0 to the platform duration. Proxy ranges come from the native
     * context. Both fill and return the shared mSeekRange.
     */
    public DataType.SeekRange getSeekRange() {
        if (mSourceType != DataType.SourceType.PROXY_HLS) {
            mSeekRange.setSeekRange(0, mMediaPlayer.getDuration());
        } else {
            super.getSeekRange(mNativeContext, mSeekRange);
        }

        return mSeekRange;
    }

    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    /**
     * Non-proxy sources ask the platform player. Proxy sources ask the native engine.
     */
    public boolean isLive() {
        return mSourceType != DataType.SourceType.PROXY_HLS ? mMediaPlayer.isLive() : jni_isLive(mNativeContext);
    }

    /**
     * Like the other proxy-only queries below, non-proxy sources get a neutral answer (false, -1
     * or an empty list), and proxy-only setters do nothing.
     */
    public boolean isMbr() {
        return mSourceType != DataType.SourceType.PROXY_HLS ? false : jni_isMbr(mNativeContext);
    }

    private boolean mIsAutoSwitch = true;

    /**
     * Reflects the last switchBitrate call, starting true, and not a value read from the native
     * engine.
     */
    public boolean isAutoSwitch() {
        return mSourceType != DataType.SourceType.PROXY_HLS ? false : mIsAutoSwitch;
    }

    public void setBandwidthRange(int min, int max) {
        if (mSourceType == DataType.SourceType.PROXY_HLS) {
            jni_setBandwidthRange(mNativeContext, min, max);
        }
    }

    public void setDefaultBitrate(int bitrate) {
        if (mSourceType == DataType.SourceType.PROXY_HLS) {
            jni_setDefaultBitrate(mNativeContext, bitrate);
        }
    }

    public void setDefaultLanguage(String lang) {
        if (mSourceType == DataType.SourceType.PROXY_HLS) {
            jni_setDefaultLanguage(mNativeContext, lang);
        }
    }

    public boolean hasClosedCaption() {
        return mSourceType != DataType.SourceType.PROXY_HLS ? false : jni_hasClosedCaption(mNativeContext);
    }

    /**
     * Resets the renderer so captions already posted for the old channel are dropped.
     */
    public void selectClosedCaption(int channel) {
        if (mSourceType == DataType.SourceType.PROXY_HLS) {
            jni_selectClosedCaption(mNativeContext, channel);

            if (mCCRender != null) {
                mCCRender.reset();
            }
        }
    }

    public int closedCaptionChannel() {
        return mSourceType != DataType.SourceType.PROXY_HLS ? -1 : jni_closedCaptionChannel(mNativeContext);
    }

    public List<DataType.IdBitrate> getBitrates() {
        return mSourceType != DataType.SourceType.PROXY_HLS ? new ArrayList<DataType.IdBitrate>() : super
                .getBitrates(mNativeContext);
    }

    /**
     * Returns the id cached from the last bitrate event, not a native query.
     */
    public int getBitrateId() {
        return mSourceType != DataType.SourceType.PROXY_HLS ? -1 : mBitrateId;
    }

    public void switchBitrate(int id) {
        if (mSourceType == DataType.SourceType.PROXY_HLS) {
            // -1 turns auto switching on; any other id turns it off.
            if (id == -1) {
                mIsAutoSwitch = true;
            } else {
                mIsAutoSwitch = false;
            }

            jni_switchBitrate(mNativeContext, id);
        }
    }

    public List<DataType.IdLanguage> getAudioStreams() {
        return mSourceType != DataType.SourceType.PROXY_HLS ? new ArrayList<DataType.IdLanguage>() : super
                .getAudioStreams(mNativeContext);
    }

    public int getAudioStreamId() {
        return mSourceType != DataType.SourceType.PROXY_HLS ? -1 : jni_getAudioStreamId(mNativeContext);
    }

    public void switchAudioStream(int id) {
        if (mSourceType == DataType.SourceType.PROXY_HLS) {
            jni_switchAudioStream(mNativeContext, id);
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * Sent for every source type, unlike the proxy-only settings around it.
     */
    public void setKeyRedirect(String url, byte[] data) {
        jni_setKeyRedirect(mNativeContext, url, data);
    }

    /**
     * Three outcomes. Before the first prepare, it returns false and changes nothing. Between a
     * proxy seek and its re-prepare, it only records Playing, and the re-prepare resumes playback.
     * Once ready, it starts playback and, for proxy sources, also starts the native engine and the
     * position loop.
     */
    public boolean start() {
        boolean result = true;

        if (!mIsReadyToPlay) {
            if (mIsFirstPrepared) {
                mPlayerState = DataType.PlayerState.Playing;
            } else {
                result = false;
            }
        } else {
            mPlayerState = DataType.PlayerState.Playing;
            stayAwake(true);
            mMediaPlayer.start();

            if (mSourceType == DataType.SourceType.PROXY_HLS) {
                jni_start(mNativeContext);
                mHandler.post(mUpdatePosition);
            }
        }

        return result;
    }

    /**
     * For proxy sources seekTo multiplies this by 1000, which stays within a long. Non-proxy
     * sources pass it to the platform player unchanged.
     */
    public void goLive() {
        // Largest position that still fits in microseconds
        seekTo(Long.MAX_VALUE / 1000);
    }

    /**
     * Shared by stop() and proxy seekTo. It leaves mPlayerState and the native engine alone, so a
     * seek keeps the Playing or Paused state.
     */
    private void stopPlayer() {
        stayAwake(false);

        mMediaPlayer.stop();
        mMediaPlayer.release();

        if (mCCRender != null) {
            mCCRender.reset();
        }

        // Clear triggers
        mEventTriggers.clear();

        // Clear timestamps
        mRealPosition.reset();

        // Reset status
        mIsReadyToPlay = false;

        // Reset buffering percent
        mBufferingPercent = -1;
    }

    /**
     * The hacker is released first, so its polling thread stops before the platform player is torn
     * down. The position loop is then removed and, for proxy sources, the native engine is
     * stopped.
     */
    public void stop() {
        releaseNativePlayerHacker();
        stopPlayer();

        mHandler.removeCallbacks(mUpdatePosition);

        if (mSourceType == DataType.SourceType.PROXY_HLS) {
            jni_stop(mNativeContext);
        }

        mPlayerState = DataType.PlayerState.Stopped;
    }

    /**
     * The position loop keeps running while paused. Only stop and release remove it.
     */
    public void pause() {
        stayAwake(false);
        mMediaPlayer.pause();

        if (mSourceType == DataType.SourceType.PROXY_HLS) {
            jni_pause(mNativeContext);
        }

        mPlayerState = DataType.PlayerState.Paused;
    }

    /**
     * Non-proxy sources store the target until the first prepare, or seek directly after it. Proxy
     * sources tear down a prepared platform player and pass the target, times 1000, to the native
     * engine: seekTo(90000) sends 90000000. A later ReadyToPlay then builds a new player.
     */
    public void seekTo(long msec) {
        if (mSourceType != DataType.SourceType.PROXY_HLS) {
            if (!mIsFirstPrepared) {
                mSeekPosition = msec;
            } else {
                mSeekPosition = -1;
                mMediaPlayer.seekTo(msec);
            }
        } else {
            if (mIsPrepared) {
                stopPlayer();
            }
            mSeekPosition = msec;
            msec *= 1000;
            jni_seekTo(mNativeContext, msec);
        }
    }

    /**
     * Comes from the platform player. isPaused and isStopped come from mPlayerState, so during a
     * proxy seek isPlaying can be false while the state is still Playing.
     */
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mPlayerState == DataType.PlayerState.Paused;
    }

    public boolean isStopped() {
        return mPlayerState == DataType.PlayerState.Stopped;
    }

    private int mDownloadSpeed = -1;

    public int getDownloadSpeed() {
        return mDownloadSpeed;
    }

    public int getDropFrameCount() {
        return mMediaPlayer.getDropFrameCount();
    }

    /**
     * Updated only by bytes-loaded events and never reset here.
     */
    private long mBytesLoaded = 0;

    public long getBytesLoaded() {
        return mBytesLoaded;
    }

    private DataType.DownloadedInfo mDownloadedInfo = new DataType.DownloadedInfo();
    /**
     * Filled by the native engine with base, current and segment positions at indexes 0 to 2.
     */
    private long[] mDownloadedPosition = new long[3];
    private DataType.DownloadError mDownloadError = new DataType.DownloadError();

    /**
     * Non-proxy sources get the shared object back unchanged. Proxy values are divided by 1000,
     * and any negative value becomes -1.
     */
    public DataType.DownloadedInfo getDownloadedInfo() {
        if (mSourceType == DataType.SourceType.PROXY_HLS) {
            jni_getDownloadedPosition(mNativeContext, mDownloadedPosition);
            mDownloadedInfo.basePosition = mDownloadedPosition[0] < 0 ? -1 : mDownloadedPosition[0] / 1000;
            mDownloadedInfo.currentPosition = mDownloadedPosition[1] < 0 ? -1 : mDownloadedPosition[1] / 1000;
            mDownloadedInfo.segmentPosition = mDownloadedPosition[2] < 0 ? -1 : mDownloadedPosition[2] / 1000;
        }

        return mDownloadedInfo;
    }

    private int mBufferingPercent = -1;

    /**
     * Live streams return -1. Otherwise it computes how far the downloaded segment reaches into
     * the seek range when both are valid, and keeps the last stored value when they are not.
     */
    public int getBufferingPercent() {
        int ret = -1;

        if (!isLive()) {
            DataType.DownloadedInfo downloadedInfo = getDownloadedInfo();
            DataType.SeekRange seekRange = getSeekRange();

            if(seekRange.isValid() && downloadedInfo.isValid()) {
                long downloadDuration = downloadedInfo.segmentPosition - seekRange.beginTime;
                long totalDuration = seekRange.endTime - seekRange.beginTime;
                // Adding 500 rounds the downloaded time before scaling. With begin 0, end 60000
                // and segment 30000, (30500 × 100) / 60000 gives 50.
                mBufferingPercent = (int) ((downloadDuration + 500) * 100 / totalDuration);
            }

            // Clamps the stored value too: above 100 becomes 100 and any negative value becomes
            // -1, so later calls start from the clamped value.
            mBufferingPercent = mBufferingPercent > 100 ? 100 : mBufferingPercent < 0 ? -1: mBufferingPercent;
            ret = mBufferingPercent;
        }

        return ret;
    }

    /**
     * Releases the hacker, the platform player, the position loop and the native context, then
     * clears prepare, seek and bitrate state. The source type and listeners stay as they were.
     */
    public void release() {
        releaseNativePlayerHacker();

        // Close media player
        mMediaPlayer.release();
        // Stops the 50 ms position loop, as stop() does.
        mHandler.removeCallbacks(mUpdatePosition);

        // Close native context
        super.closeContext(mNativeContext);
        mIsPrepared = false;
        mSeekPosition = -1;
        mBitrateId = -1;
    }

    /**
     * Sets the hacker's released flag so its thread and pending message stop, then drops the
     * reference so a later prepare creates a new one.
     */
    private void releaseNativePlayerHacker() {
        if (mNativePlayerHacker != null) {
            mNativePlayerHacker.release();
            mNativePlayerHacker = null;
        }
    }

    public String getStreamUrl() {
        return mDataSource;
    }

    public DataType.PlayerType getPlayerType() {
        return mPlayerType;
    }

    public DataType.SourceType getSourceType() {
        return mSourceType;
    }

    public interface OnCreateSurfaceViewListener {
        void onCreateSurfaceView(NeuPlayer player);
    }
}
