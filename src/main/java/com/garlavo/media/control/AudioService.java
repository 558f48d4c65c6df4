package com.garlavo.media.control;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Owns the background audio player of the process while a screen that uses media is visible.
 * Screens start it in onStart and stop it in onStop; a start that asks for it pauses the
 * background audio, since the screen is about to play its own media.
 */
public class AudioService extends Service {

    private static final String EXTRA_PAUSE_AUDIO = "com.garlavo.media.extra.PAUSE_AUDIO";

    private MediaPlayerManager mAudioPlayer;

    public static void startService(Context context, boolean pauseAudio) {
        Intent intent = new Intent(context, AudioService.class);
        intent.putExtra(EXTRA_PAUSE_AUDIO, pauseAudio);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, AudioService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioPlayer = MediaPlayerManager.newAudioInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra(EXTRA_PAUSE_AUDIO, false)) {
            mAudioPlayer.pauseMedia();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mAudioPlayer.releaseMedia();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
