package com.garlavo.media.control.assist;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids unique within the process, from 1 up; safe from any thread.
 */
public class IDGenerator {

    private final AtomicInteger mLast = new AtomicInteger();

    public int next() {
        return mLast.incrementAndGet();
    }
}
