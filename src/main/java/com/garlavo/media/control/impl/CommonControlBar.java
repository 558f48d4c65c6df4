package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

/**
 * One bar of the video controller; it fades in and out as the controller shows and hides its
 * bars.
 */
public class CommonControlBar extends FrameLayout {

    private static final long FADE_MS = 200;

    public CommonControlBar(Context context) {
        super(context);
    }

    public CommonControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setShown(boolean shown) {
        int visibility = shown ? VISIBLE : INVISIBLE;
        if (getVisibility() != visibility) {
            AlphaAnimation fade = shown ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(FADE_MS);
            startAnimation(fade);
            setVisibility(visibility);
        }
    }
}
