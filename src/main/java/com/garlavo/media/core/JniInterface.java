package com.garlavo.media.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the JNI bridge to the native HLS proxy and downloader library, which can't be had.
 * Plain Java with no native method and no System.loadLibrary: loading and init succeed, each
 * player gets a distinct non-zero context, and the calls of the non-proxy path do nothing, so
 * sources play straight through the platform player (see UniformPlayer). A PROXY_HLS source only
 * degrades: the "proxy" URL is the source itself, it reports ReadyToPlay at once and after each
 * seek, and it has no bitrates, audio streams, captions or seek range.
 */
public abstract class JniInterface {

    private static final AtomicInteger CONTEXTS = new AtomicInteger();
    private static Context sContext;

    private String mSource;

    public static boolean loadLibrary(Context context, boolean preferred) {
        sContext = context != null ? context.getApplicationContext() : null;
        return true;
    }

    static String getCachePath() {
        return sContext != null ? sContext.getCacheDir().getPath() : "";
    }

    static boolean jni_init(int sdkInt, int n, String cachePath) {
        return true;
    }

    static void jni_term() {
    }

    static void jniSetLogLevel(int level) {
    }

    static void jni_clearGlobalCookies() {
    }

    static void jni_releaseCookieManager(int id) {
    }

    int createContext() {
        return CONTEXTS.incrementAndGet();
    }

    void closeContext(int ctx) {
    }

    void jni_destroy(int ctx) {
    }

    void jni_setCookieManager(int ctx, int id) {
    }

    void jni_removeHttpHeaders(int ctx) {
    }

    void jni_setHttpHeader(int ctx, String key, String value) {
    }

    void jni_setDataSource(int ctx, String url) {
        mSource = url;
    }

    void jni_setReadyCount(int ctx, int count) {
    }

    void jni_setFastStartup(int ctx, boolean fast) {
    }

    void jni_setPlayerType(int ctx, int type) {
    }

    String jni_getProxyUrl(int ctx) {
        return mSource;
    }

    void jni_prepare(int ctx) {
        reportReadyToPlay();
    }

    void jni_playerPosition(int ctx, long positionUs) {
    }

    long jni_getBasePosition(int ctx) {
        return 0;
    }

    boolean jni_isLive(int ctx) {
        return false;
    }

    boolean jni_isMbr(int ctx) {
        return false;
    }

    void jni_setBandwidthRange(int ctx, int min, int max) {
    }

    void jni_setDefaultBitrate(int ctx, int bitrate) {
    }

    void jni_setDefaultLanguage(int ctx, String language) {
    }

    boolean jni_hasClosedCaption(int ctx) {
        return false;
    }

    void jni_selectClosedCaption(int ctx, int channel) {
    }

    int jni_closedCaptionChannel(int ctx) {
        return -1;
    }

    void jni_switchBitrate(int ctx, int id) {
    }

    int jni_getAudioStreamId(int ctx) {
        return -1;
    }

    void jni_switchAudioStream(int ctx, int id) {
    }

    void jni_setKeyRedirect(int ctx, String url, byte[] data) {
    }

    void jni_start(int ctx) {
    }

    void jni_stop(int ctx) {
    }

    void jni_pause(int ctx) {
    }

    /**
     * The restarted platform player begins at the start of the source.
     */
    void jni_seekTo(int ctx, long positionUs) {
        reportReadyToPlay();
    }

    void jni_getDownloadedPosition(int ctx, long[] out) {
        for (int i = 0; i < out.length; i++) {
            out[i] = -1;
        }
    }

    void getSeekRange(int ctx, DataType.SeekRange out) {
        out.setSeekRange(0, 0);
    }

    List<DataType.IdBitrate> getBitrates(int ctx) {
        return new ArrayList<DataType.IdBitrate>();
    }

    List<DataType.IdLanguage> getAudioStreams(int ctx) {
        return new ArrayList<DataType.IdLanguage>();
    }

    /**
     * Native events arrive here; the player re-posts them to its own thread.
     */
    protected void onEventHandler(int type, ArrayList<DataType.KeyValue> params) {
    }

    protected void onClosedCaption(long positionMs, String ccTexts) {
    }

    private void reportReadyToPlay() {
        ArrayList<DataType.KeyValue> params = new ArrayList<DataType.KeyValue>();
        params.add(new DataType.KeyValue("status", "ReadyToPlay"));
        onEventHandler(0x50001, params);
    }
}
