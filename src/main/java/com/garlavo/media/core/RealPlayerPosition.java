package com.garlavo.media.core;

/**
 * Maps the platform player's position to the position inside the current proxy stream. With the
 * stand-in native bridge (see JniInterface) a proxy stream always starts the platform player at
 * its own start, so the position is passed through unchanged.
 */
class RealPlayerPosition {

    long getPlayerPosition(long rawMs) {
        return rawMs;
    }

    /**
     * Called at each teardown of the platform player; there is no offset to forget.
     */
    void reset() {
    }
}
