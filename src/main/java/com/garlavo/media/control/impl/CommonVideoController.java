/*
 * Builds the controller from its layout, wires the play, live, full-screen and seek controls to
 * the inherited playback calls, and redraws the position, seek bar and duration from each position
 * update. The bars are shown through showBars, which also restarts the hide timer, and hidden by
 * mHideBars, either by that timer or at once by a tap. A vertical drag changes the music stream
 * volume relative to the volume at touch-down. When first attached, it looks through its ancestors
 * for a CommonVideoView, passes that view's surface holder up, and later forwards video size and
 * full-screen changes to it.
 */
package com.garlavo.media.control.impl;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.compat.SystemUiCompat;

import java.util.Locale;

/**
 * The control bars laid over the video: title and description on top; play/pause, position,
 * seek bar, duration, live, bitrate and full screen below; a busy indicator in the middle. A tap
 * shows or hides the bars, which hide by themselves while playing; a vertical drag sets the
 * volume. It plays into the CommonVideoView found next to it in the window.
 */
public class CommonVideoController extends VideoController {

    /**
     * Delay of the auto-hide, restarted by every showBars call; it is posted only while playing
     * and not kept.
     */
    private static final long HIDE_DELAY_MS = 3000;

    /**
     * Told while a vertical drag changes the volume.
     */
    public interface OnControllerTouchLinstener {
        /**
         * @param percent The volume, 0 to 1.
         * @param value The volume index of the music stream.
         */
        void onScrollVertically(float percent, int value);
    }

    /**
     * Collects new texts for the top bar; commit shows those that were set.
     */
    public class CommonTextsEditor {
        /**
         * Each text has a set flag, so a text set to null or empty is still applied on commit,
         * while a text that was never set leaves its view unchanged.
         */
        private CharSequence mTitle;
        private CharSequence mDescription;
        private boolean mTitleSet;
        private boolean mDescriptionSet;

        public void setTitleText(CharSequence title) {
            mTitle = title;
            mTitleSet = true;
        }

        public void setDescriptionText(CharSequence description) {
            mDescription = description;
            mDescriptionSet = true;
        }

        /**
         * Writes only the texts set since the last commit; a null or empty description also hides
         * its view.
         */
        public void commit() {
            if (mTitleSet) {
                mTitleView.setText(mTitle);
            }
            if (mDescriptionSet) {
                mDescriptionView.setText(mDescription);
                mDescriptionView.setVisibility(TextUtils.isEmpty(mDescription) ? GONE : VISIBLE);
            }
            // Clearing the flags makes a second commit without new set calls change nothing.
            mTitleSet = mDescriptionSet = false;
        }
    }

    private CommonControlBar mTopBar;
    private CommonControlBar mBottomBar;
    private View mBusyView;
    private TextView mTitleView;
    private TextView mDescriptionView;
    private ImageButton mPlayButton;
    private TextView mPositionView;
    private SeekBar mSeekBar;
    private TextView mDurationView;
    private View mLiveButton;
    private CommonBitrateSelector mBitrateSelector;
    private TextView mFullScreenButton;
    private CommonVideoView mVideoView;
    private AudioManager mAudioManager;
    private OnControllerTouchLinstener mOnControllerTouchLinstener;
    /**
     * While true, showBars never posts the hide timer and a tap cannot hide the bars.
     */
    private boolean mKeepControlBar;
    /**
     * True between the start and end of a seek-bar drag, so position updates do not move the thumb
     * or overwrite the position text the user is choosing.
     */
    private boolean mTrackingSeekBar;
    private int mTouchSlop;
    /**
     * Touch-down Y and the volume at that moment; a drag sets the volume relative to these, not to
     * the previous move.
     */
    private float mDownY;
    private float mDownVolume;
    /**
     * Becomes true once the finger passes the touch slop and stays true until the next touch-down,
     * so the ending ACTION_UP is not taken as a tap.
     */
    private boolean mDragging;
    /**
     * Read from the activity on entering full screen and requested again on leaving it.
     */
    private int mOrientationBeforeFullScreen;
    private CommonTextsEditor mEditor;

    /**
     * Hides both bars together; posted as a delayed callback and run directly for a tap.
     */
    private final Runnable mHideBars = new Runnable() {
        @Override
        public void run() {
            mTopBar.setShown(false);
            mBottomBar.setShown(false);
        }
    };

    /**
     * A negative duration is used as 0 for both the seek-bar maximum and the duration text; the
     * duration text is refreshed even while the seek bar is being dragged.
     */
    private final OnPositionUpdateListener mOnPositionUpdateListener = new OnPositionUpdateListener() {
        @Override
        public void onPositionUpdate(long currentPosition) {
            final int duration = Math.max(getDuration(), 0);
            if (!mTrackingSeekBar) {
                mSeekBar.setMax(duration);
                mSeekBar.setProgress((int) currentPosition);
                mPositionView.setText(formatTime(currentPosition));
            }
            mDurationView.setText(formatTime(duration));
        }
    };

    public CommonVideoController(Context context) {
        super(context);
        initialize(context);
    }

    public CommonVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * The views are looked up right after inflation, so each field points into this controller's
     * own layout.
     */
    private void initialize(Context context) {
        inflate(context, R.layout.m_video_controller, this);
        mTopBar = (CommonControlBar) findViewById(R.id.m_top_bar);
        mBottomBar = (CommonControlBar) findViewById(R.id.m_bottom_bar);
        mBusyView = findViewById(R.id.m_busy);
        mTitleView = (TextView) findViewById(R.id.m_title);
        mDescriptionView = (TextView) findViewById(R.id.m_description);
        mPlayButton = (ImageButton) findViewById(R.id.m_play);
        mPositionView = (TextView) findViewById(R.id.m_position);
        mSeekBar = (SeekBar) findViewById(R.id.m_seek);
        mDurationView = (TextView) findViewById(R.id.m_duration);
        mLiveButton = findViewById(R.id.m_live);
        mBitrateSelector = (CommonBitrateSelector) findViewById(R.id.m_bitrate);
        mFullScreenButton = (TextView) findViewById(R.id.m_full_screen);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by reading the current playing state on each click, not by keeping a
                // flag of its own.
                if (isPlaying()) {
                    pauseMedia();
                } else {
                    resumeMedia();
                }
            }
        });
        mLiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toLive();
            }
        });
        mFullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullScreen(!isFullScreen());
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the text here; programmatic setProgress calls from
                // position updates already set it themselves.
                if (fromUser) {
                    mPositionView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTrackingSeekBar = true;
                // Cancels the pending hide so the bars cannot disappear while the thumb is held.
                removeCallbacks(mHideBars);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTrackingSeekBar = false;
                // The seek is issued once, on release, with the final progress; showBars then
                // restarts the hide delay.
                seekTo(seekBar.getProgress());
                showBars();
            }
        });
        setBitrateSelector(mBitrateSelector);
        addOnPositionUpdateListener(mOnPositionUpdateListener);
    }

    /**
     * Creates one editor lazily and returns the same one afterwards, so unfinished sets stay
     * pending across calls.
     */
    public CommonTextsEditor editTexts() {
        if (mEditor == null) {
            mEditor = new CommonTextsEditor();
        }
        return mEditor;
    }

    /**
     * While kept, the bars stay shown.
     */
    public void setKeepControlBar(boolean keep) {
        mKeepControlBar = keep;
        // Shows the bars and, under the new flag, either cancels the hide timer or posts it again.
        showBars();
    }

    public void setOnControllerTouchLinstener(OnControllerTouchLinstener listener) {
        mOnControllerTouchLinstener = listener;
    }

    /**
     * The music stream's volume, 0 to 1.
     */
    public float getVolumePercent() {
        final int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: a maximum of 15 and a volume of 6 gives 0.4; a maximum of 0 gives 0 and avoids
        // dividing by zero.
        return max > 0 ? (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 0f;
    }

    /**
     * Sets the music stream's volume; the percent is clamped to 0 to 1.
     */
    public void setVolumePercent(float percent) {
        // Example: 0.5 with a maximum of 15 gives Math.round(7.5) = 8; the flags of 0 ask for no
        // volume UI to be shown.
        percent = Math.max(0f, Math.min(1f, percent));
        final int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(percent * max), 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The search runs only while no video view is known, so later reattachment keeps the first
        // one found.
        if (mVideoView == null) {
            // Walks up from the parent, searching each ancestor's whole subtree depth first, so
            // the nearest ancestor containing a CommonVideoView wins, and within it the first one
            // in child order.
            for (ViewParent p = getParent(); p instanceof ViewGroup && mVideoView == null; p = p.getParent()) {
                mVideoView = findVideoView((ViewGroup) p);
            }
            if (mVideoView != null) {
                setSurfaceHolder(mVideoView.getHolder());
            }
        }
    }

    private static CommonVideoView findVideoView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CommonVideoView) {
                return (CommonVideoView) child;
            }
            if (child instanceof ViewGroup) {
                CommonVideoView found = findVideoView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming ACTION_DOWN is needed for the following MOVE and UP events to reach this view.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownVolume = getVolumePercent();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Dragging up by the full height raises the volume from 0 to 1.
                final float dy = mDownY - event.getY();
                // Moves within the touch slop change nothing, so a slightly shaky tap still
                // toggles the bars. Example: height 800, volume 0.25 at touch-down, finger 200 px
                // higher gives 0.25 + 200 / 800 = 0.5.
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                // The height check avoids dividing by zero before layout.
                if (mDragging && getHeight() > 0) {
                    setVolumePercent(mDownVolume + dy / getHeight());
                    if (mOnControllerTouchLinstener != null) {
                        // The listener receives the values read back after rounding to a volume
                        // index, not the requested percent.
                        mOnControllerTouchLinstener.onScrollVertically(getVolumePercent(),
                                mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    // A tap hides the bars at once when the bottom bar is visible and they are not
                    // kept; otherwise it shows them, which also restarts the hide timer.
                    if (mBottomBar.getVisibility() == VISIBLE && !mKeepControlBar) {
                        removeCallbacks(mHideBars);
                        mHideBars.run();
                    } else {
                        showBars();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void showBars() {
        mTopBar.setShown(true);
        mBottomBar.setShown(true);
        // Removing before posting keeps at most one hide pending, so each call restarts the full
        // delay.
        removeCallbacks(mHideBars);
        if (!mKeepControlBar && isPlaying()) {
            postDelayed(mHideBars, HIDE_DELAY_MS);
        }
    }

    @Override
    protected void onBusyChanged(boolean busy) {
        mBusyView.setVisibility(busy ? VISIBLE : GONE);
    }

    @Override
    protected void onPlaybackChanged() {
        // Live streams hide the seek bar with INVISIBLE, which keeps its space in the layout, and
        // show the live button instead; the current position is pushed through the update listener
        // so the views are fresh at once.
        final boolean live = isLive();
        mPlayButton.setImageResource(isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mSeekBar.setVisibility(live ? INVISIBLE : VISIBLE);
        mLiveButton.setVisibility(live ? VISIBLE : GONE);
        mBitrateSelector.setVisibility(isMbr() ? VISIBLE : GONE);
        mOnPositionUpdateListener.onPositionUpdate(getCurrentPosition());
        showBars();
    }

    /**
     * The failure's text stands under the title, with the bars shown, until the app sets a new
     * description for the next media.
     */
    @Override
    protected void onMediaError(CharSequence error) {
        // Overwrites the description view directly, bypassing the texts editor.
        mDescriptionView.setText(error);
        mDescriptionView.setVisibility(VISIBLE);
        showBars();
    }

    @Override
    protected void onVideoSizeChanged(int width, int height) {
        // Without a found video view the size is dropped.
        if (mVideoView != null) {
            mVideoView.setVideoSize(width, height);
        }
    }

    /**
     * Full screen hides the system bars, turns to landscape and lets the video fill its parent.
     */
    @Override
    protected void onFullScreenChanged(boolean fullScreen) {
        // With no activity in the context chain, only the video view and the button text follow
        // the change.
        final Activity activity = findActivity(getContext());
        if (activity != null) {
            if (fullScreen) {
                // Saved before requesting landscape, so leaving full screen restores what the
                // activity asked for before.
                mOrientationBeforeFullScreen = activity.getRequestedOrientation();
                SystemUiCompat.hideSystemUi(activity);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                SystemUiCompat.showSystemUi(activity);
                activity.setRequestedOrientation(mOrientationBeforeFullScreen);
            }
        }
        if (mVideoView != null) {
            mVideoView.setFullScreen(fullScreen);
        }
        mFullScreenButton.setText(fullScreen ? R.string.M_CONTROLLER_EXIT_FULL_SCREEN : R.string.M_CONTROLLER_FULL_SCREEN);
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until one is an Activity; returns null when the chain ends
        // first.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static String formatTime(long ms) {
        // Negative times show as zero. Example: 3725000 ms is 3725 s, so 1 hour gives "1:02:05";
        // 65000 ms gives "01:05". Locale.US keeps the digits ASCII.
        final long seconds = Math.max(ms, 0) / 1000;
        final long hours = seconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
