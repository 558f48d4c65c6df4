package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onUpdate on the main thread, again after the delay it returns, until it returns -1.
 * startUpdate starts no second chain while one is pending.
 */
public abstract class HandlerTimer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mPending;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mPending = false;
            final long delay = onUpdate();
            if (delay >= 0) {
                mPending = true;
                mHandler.postDelayed(this, delay);
            }
        }
    };

    /**
     * @return Milliseconds to the next call, or -1 to stop.
     */
    protected abstract long onUpdate();

    /**
     * The smaller of the two intervals; a current of -1 means none yet.
     */
    protected static long chooseInterval(long current, long candidate) {
        return current == -1 ? candidate : Math.min(current, candidate);
    }

    public void startUpdate() {
        if (!mPending) {
            mPending = true;
            mHandler.post(mTick);
        }
    }
}
