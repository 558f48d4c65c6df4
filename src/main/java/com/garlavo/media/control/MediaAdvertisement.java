package com.garlavo.media.control;

/**
 * An ad played around the media. The player hands it the media events; to take over, the ad calls
 * Callback.onAdvertisementStart inside onMediaOpen or onMediaPrepared, and onAdvertisementStop
 * when it ends, which resumes the held open or prepare.
 */
public abstract class MediaAdvertisement {

    public interface Callback {
        void onAdvertisementStart(MediaAdvertisement advertisement);

        void onAdvertisementPrepared(MediaAdvertisement advertisement);

        void onAdvertisementStop(MediaAdvertisement advertisement);
    }

    /**
     * The player's callback while this ad is set on it, else null.
     */
    protected Callback mCallback;

    void registerCallback(Callback callback) {
        mCallback = callback;
    }

    void unregisterCallback() {
        mCallback = null;
    }

    public abstract void onMediaOpen(MediaRequest request);

    /**
     * @param durationMs -1 for live media.
     */
    public abstract void onMediaPrepared(MediaRequest request, long durationMs);

    public abstract void onMediaRelease();

    public abstract void resumeAdvertisement();

    public abstract void pauseAdvertisement();
}
