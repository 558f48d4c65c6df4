/*
 * A SurfaceView that measures itself to the video's aspect ratio within the space its parent
 * offers, and can switch itself and its parent to MATCH_PARENT sizes and back. The video size
 * comes in from outside through setVideoSize, which requests a new layout only when the size
 * really changes; full screen saves the four original width and height values and restores them on
 * leaving.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The surface the video plays into. It keeps the video's aspect ratio inside the space it is
 * given, and in full screen it and its parent take the whole space of their parents.
 */
public class CommonVideoView extends SurfaceView {

    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Own width, own height, parent width, parent height as they were before full screen; non-null
     * exactly while in full screen.
     */
    private int[] mSavedSizes;

    public CommonVideoView(Context context) {
        super(context);
    }

    public CommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setVideoSize(int width, int height) {
        if (mVideoWidth != width || mVideoHeight != height) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }
    }

    void setFullScreen(boolean fullScreen) {
        final ViewGroup.LayoutParams own = getLayoutParams();
        final ViewGroup.LayoutParams parent = getParent() instanceof ViewGroup ? ((ViewGroup) getParent()).getLayoutParams() : null;
        // Returns when already in the requested state, so a repeated call cannot overwrite the
        // saved sizes with the MATCH_PARENT values.
        if (own == null || parent == null || fullScreen == (mSavedSizes != null)) {
            return;
        }
        if (fullScreen) {
            mSavedSizes = new int[] { own.width, own.height, parent.width, parent.height };
            own.width = own.height = parent.width = parent.height = ViewGroup.LayoutParams.MATCH_PARENT;
            ((ViewGroup) getParent()).bringToFront();
        } else {
            own.width = mSavedSizes[0];
            own.height = mSavedSizes[1];
            parent.width = mSavedSizes[2];
            parent.height = mSavedSizes[3];
            mSavedSizes = null;
        }
        ((ViewGroup) getParent()).setLayoutParams(parent);
        setLayoutParams(own);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before a video size is known, getDefaultSize yields 0 under an UNSPECIFIED spec and the
        // offered size otherwise.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Letterboxed: the side that would overflow is shortened.
            if ((long) mVideoWidth * height > (long) width * mVideoHeight) {
                height = (int) ((long) width * mVideoHeight / mVideoWidth);
            } else {
                width = (int) ((long) height * mVideoWidth / mVideoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }
}
