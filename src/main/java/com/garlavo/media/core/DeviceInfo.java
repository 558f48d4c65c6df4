package com.garlavo.media.core;

import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;

/**
 * Samples this process's CPU and heap use, re-posting itself on the handler while it runs.
 */
class DeviceInfo implements Runnable {

    private final Handler mHandler;
    private final long mPeriodMs;
    private long mLastCpuTime = -1;
    private long mLastWallTime;
    private volatile int mCpuUsage = -1;
    private volatile long mMemoryUsage = -1;
    private volatile long mTotalMemory = -1;

    /**
     * @param seconds Seconds between samples.
     */
    DeviceInfo(Handler handler, int seconds) {
        mHandler = handler;
        mPeriodMs = seconds * 1000L;
    }

    @Override
    public void run() {
        mHandler.postDelayed(this, mPeriodMs);

        long cpu = Process.getElapsedCpuTime();
        long wall = SystemClock.elapsedRealtime();
        if (mLastCpuTime >= 0 && wall > mLastWallTime) {
            int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
            mCpuUsage = (int) ((cpu - mLastCpuTime) * 100 / ((wall - mLastWallTime) * cores));
        }
        mLastCpuTime = cpu;
        mLastWallTime = wall;

        Runtime runtime = Runtime.getRuntime();
        mMemoryUsage = runtime.totalMemory() - runtime.freeMemory();
        mTotalMemory = runtime.maxMemory();
    }

    /** Percent of all cores, or -1 before two samples. */
    int getCpuUsage() {
        return mCpuUsage;
    }

    /** Heap bytes in use. */
    long getMemoryUsage() {
        return mMemoryUsage;
    }

    /** Heap bytes available at most. */
    long getTotalMemory() {
        return mTotalMemory;
    }
}
