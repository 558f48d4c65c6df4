/*
 * Collects playback and device statistics from a player and, while switched on, reports them as
 * periodic QoS heartbeats over HTTP. Debug collection runs on the Handler's thread:
 * DebugInfoUpdateRunner reposts itself every second and copies player state into the static
 * DebugInfo fields, which getCurrentDeubgInfo formats. QoS reporting runs on a thread of its own:
 * QoSPostRunner sleeps for updateInterval, reads those DebugInfo fields plus player getters,
 * builds a query string and posts it. In this file most of the DebugInfo values a heartbeat sends
 * are written by DebugInfoUpdateRunner, so heartbeats reflect current playback only while debug
 * collection has been running.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.os.Handler;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NLTrace {
    /**
     * Written on the caller's thread and read by the QoS worker thread's loop; volatile makes
     * switchQoSOff visible to that loop.
     */
    private volatile boolean mIsQoSRunning = false;
    private boolean mIsDebugCollectionRunning = false;
    /**
     * A Handler built without a Looper argument binds to the constructing thread's Looper, so
     * NLTrace must be created on a Looper thread, and both debug runnables run there.
     */
    private Handler mHandler = new Handler();
    private NeuPlayer mPlayer = null;

    private Context mContext = null;//for QoS post runner

    private QoSPostRunner mQoSPostRunner = null;
    private DebugInfoUpdateRunner mDIUpdateRunner = null;
    private DeviceInfo mUpdateDeviceInfoRunner = null;

    /**
     * Holds only the most recently started QoS thread; earlier threads are not joined or
     * interrupted.
     */
    private Thread mThread = null;


    public NLTrace(NeuPlayer player) {
        mPlayer = player;
        mUpdateDeviceInfoRunner = new DeviceInfo(mHandler, 10);
        mDIUpdateRunner = new DebugInfoUpdateRunner();
        // Baseline for stayedTime (now minus startTime) and for the startupTime heartbeat field;
        // being static, constructing another NLTrace resets it for all.
        DebugInfo.PlayingInfo.startTime = new Date().getTime();
    }

    //Please take care the thread when calling this method
    public void switchQoSOn(DataType.QoSInfo qosInfo, Context context) {
        // Must be assigned before the runner is built, because the QoSPostRunner constructor and
        // each heartbeat's network-type lookup read mContext.
        mContext = context;
        mQoSPostRunner = new QoSPostRunner(qosInfo);

        // Set before the thread starts so that the loop condition in run holds on its first check.
        mIsQoSRunning = true;
        // Each call starts another thread. An earlier one stops after its current sleep and post,
        // as it is no longer mQoSPostRunner.
        mThread = new Thread(mQoSPostRunner);
        mThread.start();
    }

    public void switchQoSOff() {
        // Only clears the flag, so a thread that is sleeping still wakes, sends one more
        // heartbeat, and then leaves its loop.
        mIsQoSRunning = false;
    }

    public void switchDebugInfoOn() {
        mIsDebugCollectionRunning = true;
        // Both start after 100 ms. DebugInfoUpdateRunner then reposts itself, so calling this
        // twice without switching off leaves two repeating chains; removeCallbacks below clears
        // every pending post of each runnable.
        mHandler.postDelayed(mDIUpdateRunner, 100);
        mHandler.postDelayed(mUpdateDeviceInfoRunner, 100);
    }

    public void switchDebugInfoOff() {
        mIsDebugCollectionRunning = false;
        mHandler.removeCallbacks(mUpdateDeviceInfoRunner);
        mHandler.removeCallbacks(mDIUpdateRunner);
    }

    public final boolean isQoSRunning() {
        return mIsQoSRunning;
    }

    public final boolean isDebugCollectionRunning() {
        return mIsDebugCollectionRunning;
    }

    public final String getCurrentDeubgInfo() {
        // While collection is off this returns an empty string, even though DebugInfo still holds
        // the last values.
        return mIsDebugCollectionRunning ? DebugInfo.tostring() : "";
    }

    /**
     * Reuses the QoSInfo fields as heartbeat state. Values are copied from the caller's object at
     * construction, so later reassignments on that object are not seen.
     */
    class QoSPostRunner extends DataType.QoSInfo implements Runnable {
        /**
         * Sent as msgID and advanced only on an HTTP 200, so after a failed post the next
         * heartbeat repeats the same id.
         */
        private int mMsgId = 0;
        /**
         * One buffer reused across heartbeats; sendHeartMsg empties it at the start of each one.
         */
        private StringBuilder msg = null;

        QoSPostRunner(DataType.QoSInfo info) {
            serverUrl = info.serverUrl;
            siteId = info.siteId;
            streamDescription = info.streamDescription;
            productId = info.productId;

            cDNName = info.cDNName;
            windowMode = info.windowMode;
            userId=info.userId;
            progId=info.progId;
            progType=info.progType;
            gameId=info.gameId;
            gameDate=info.gameDate;
            homeTeam=info.homeTeam;
            awayTeam=info.awayTeam;

            clientId = QoSUtil.getDeviceId(mContext);
            // A fresh random id per runner, so each switchQoSOn begins a new view.
            viewId = UUID.randomUUID().toString();
            deviceType = QoSUtil.getDeviceType();
            os = QoSUtil.getOsVersion();
            player = QoSUtil.getPlayerVersion();
            // Replaces the productId copied from info above with the app version code, so the
            // caller's value is never sent.
            productId = String.valueOf(QoSUtil.getAppVersionCode(mContext));
            appType = "android_phone";

            // Fixed at 30000 ms whatever info holds; it is both the sleep in run and the
            // updateInterval value reported.
            updateInterval = 30 * 1000;//30s

            msg = new StringBuilder();
        }

        /**
         * Prefixes the query string with the server URL and msgID, then posts it. "abc" becomes
         * "abc?msgID=0&eventType=HEARTBEAT…" and "abc?k=v" becomes "abc?k=v&msgID=0&eventType=…";
         * msg already begins with "&". With an empty serverUrl nothing is posted.
         */
        void prependMsg(StringBuilder msg) {
            if (!serverUrl.isEmpty()) {
                StringBuilder queryUrl = new StringBuilder(512);
                int pos = serverUrl.indexOf('?');
                if (-1 == pos) {
                    queryUrl = queryUrl.append(serverUrl).append("?");
                } else {
                    queryUrl = queryUrl.append(serverUrl).append("&");
                }
                postUrl(queryUrl.append("msgID=").append(mMsgId).append(msg).toString());
            }
        }

        /**
         * The nested checks are mandatory fields: siteId, clientId, viewId, deviceType, appType, a
         * positive updateInterval, a non-empty stream URL, a non-negative playTime and a usable
         * stream type. If any one fails, nothing is posted. The fields after these are optional
         * and appended only when present. An exception is logged, and no post follows it.
         */
        void sendHeartMsg() {
            //format url msg
            if (msg.length() > 0) {
                msg.delete(0, msg.length());//clear data
            }
            msg = msg.append("&eventType=HEARTBEAT");

            try {
                if (!siteId.isEmpty()) {
                    msg = msg.append("&siteID=").append(URLEncoder.encode(siteId, "UTF-8"));
                    if (!clientId.isEmpty()) {
                        msg = msg.append("&clientID=").append(URLEncoder.encode(clientId, "UTF-8"));
                        if (!viewId.isEmpty()) {
                            msg = msg.append("&viewID=").append(URLEncoder.encode(viewId, "UTF-8"));
                            if (!deviceType.isEmpty()) {
                                msg = msg.append("&deviceType=").append(URLEncoder.encode(deviceType, "UTF-8"));
                                if (!appType.isEmpty()) {
                                    msg = msg.append("&appType=").append(URLEncoder.encode(appType, "UTF-8"));
                                    if (updateInterval > 0) {
                                        msg = msg.append("&updateInterval=").append(updateInterval);
                                        streamUrl = mPlayer.getStreamUrl();
                                        if (!streamUrl.isEmpty()) {
                                            // Keeps only what follows the first "hls", e.g.
                                            // "cdn/live/hls/ch1.m3u8" becomes "/ch1.m3u8"; a URL
                                            // without "hls" is sent whole.
                                            int pos = streamUrl.indexOf("hls");
                                            if (-1 != pos) {
                                                streamUrl = streamUrl.substring(pos + 3);//add len of "hls"
                                            }
                                            msg = msg.append("&streamURL=").append(URLEncoder.encode(streamUrl, "UTF-8"));
                                            // Milliseconds since startTime, as last computed by
                                            // DebugInfoUpdateRunner, not at this moment.
                                            playTime = DebugInfo.PlayingInfo.stayedTime;
                                            if (playTime >= 0) {
                                                msg = msg.append("&playTime=").append(playTime);

                                                streamType = DebugInfo.VideoInfo.isLive;
                                                streamLength = mPlayer.getDuration();
                                                // On-demand (0) sends the player's duration; live
                                                // (1) sends -1. On-demand with a negative duration,
                                                // or any other value, ends the heartbeat without a
                                                // post.
                                                if (0 == streamType && streamLength >= 0) {
                                                    msg = msg.append("&streamType=").append(streamType).append("&streamLength=").append(streamLength);
                                                } else if (1 == streamType) {
                                                    msg = msg.append("&streamType=").append(streamType).append("&streamLength=").append(-1);
                                                } else {
                                                    return;
                                                }
                                                if (!streamDescription.isEmpty()) {
                                                    msg = msg.append("&streamDescription=").append(URLEncoder.encode(streamDescription, "UTF-8"));
                                                }
                                                if (!os.isEmpty()) {
                                                    msg = msg.append("&os=").append(URLEncoder.encode(os, "UTF-8"));
                                                    if (player.isEmpty()) {
                                                        msg = msg.append("&player=").append(URLEncoder.encode(os, "UTF-8"));
                                                    }
                                                }
                                                if (!player.isEmpty()) {
                                                    msg = msg.append("&player=").append(URLEncoder.encode(player, "UTF-8"));
                                                }
                                                if (!productId.isEmpty()) {
                                                    msg = msg.append("&productID=").append(URLEncoder.encode(productId, "UTF-8"));
                                                }
                                                // Queried on every heartbeat, so network changes
                                                // show up in the next message.
                                                networkType = QoSUtil.getNetworkType(mContext);
                                                if (!networkType.isEmpty()) {
                                                    msg = msg.append("&networkType=").append(URLEncoder.encode(networkType, "UTF-8"));
                                                }
                                                bandwidth = DebugInfo.ControlInfo.downloadSpeed;
                                                if (bandwidth >= 0) {
                                                    msg = msg.append("&bandwidth=").append(bandwidth);
                                                }
                                                bitrate = DebugInfo.PlayingInfo.playingBitrate;
                                                if (bitrate >= 0) {//bitrate in kbps
                                                    // Example: a playingBitrate of 2500000 is sent as
                                                    // 2500; getBitrate's -1 for "unknown" is skipped by
                                                    // the check above.
                                                    msg = msg.append("&bitrate=").append(bitrate / 1000);
                                                }
                                                switchMethod = DebugInfo.PlayingInfo.isAutoSwitch;//1:auto ; 0:manual
                                                if (switchMethod >= 0) {
                                                    msg = msg.append("&switchMethod=").append(switchMethod);
                                                }
                                                if (bytesLoaded >= 0) {
                                                    msg = msg.append("&bytesLoaded=").append(bytesLoaded);
                                                }
                                                if (bytesLoadedDelta >= 0) {
                                                    msg = msg.append("&bytesLoadedDelta=").append(bytesLoadedDelta);
                                                }
                                                if (dropFrameCount >= 0) {
                                                    msg = msg.append("&dropFrameCount=").append(dropFrameCount);
                                                }
                                                if (!windowMode.isEmpty()) {
                                                    msg = msg.append("&windowMode=").append(URLEncoder.encode(windowMode, "UTF-8"));
                                                }

                                                // Example: a bufferLength of 4500 is sent as 4
                                                // (integer division). Buffer-time samples are only
                                                // sent when bufferLength is non-negative.
                                                if (bufferLength >= 0) {
                                                    //bufferLength
                                                    msg = msg.append("&bufferLength=").append(bufferLength / 1000);
                                                    //bufferTime
                                                    if (null != bufferTime) {
                                                        for (int t : bufferTime) {
                                                            msg = msg.append("&bufferTime=").append(t);
                                                        }
                                                        // Cleared after sending, so each buffer-time sample
                                                        // goes out in one heartbeat only.
                                                        bufferTime.clear();
                                                    }
                                                }
                                                //startupTime
                                                startupTime = DebugInfo.PlayingInfo.startTime;
                                                if (startupTime >= 0) {
                                                    // startTime is the epoch-millisecond time NLTrace
                                                    // was built, so this sends that moment in whole
                                                    // seconds.
                                                    msg = msg.append("&startupTime=").append(startupTime / 1000);
                                                }
                                                if (!cDNName.isEmpty()) {
                                                    msg = msg.append("&cdnName=").append(URLEncoder.encode(cDNName, "UTF-8"));
                                                }
                                                if (!userId.isEmpty()) {
                                                    msg = msg.append("&userID=").append(URLEncoder.encode(userId, "UTF-8"));
                                                }
                                                if(progId>=0){
                                                    msg = msg.append("&progID=").append(progId);
                                                }
                                                if (!progType.isEmpty()) {
                                                    msg = msg.append("&progType=").append(URLEncoder.encode(progType, "UTF-8"));
                                                }
                                                if(gameId>=0){
                                                    msg = msg.append("&gameID=").append(gameId);
                                                }
                                                if (!gameDate.isEmpty()) {
                                                    msg = msg.append("&gameDate=").append(URLEncoder.encode(gameDate, "UTF-8"));
                                                }
                                                if (!homeTeam.isEmpty()) {
                                                    msg = msg.append("&homeTeam=").append(URLEncoder.encode(homeTeam, "UTF-8"));
                                                }
                                                if (!awayTeam.isEmpty()) {
                                                    msg = msg.append("&awayTeam=").append(URLEncoder.encode(awayTeam, "UTF-8"));
                                                }
                                                // Posts synchronously on this worker thread, so the
                                                // next sleep starts only after the request returns
                                                // and the real period is 30 s plus the post time.
                                                prependMsg(msg);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                NLog.exception(e);
                e.printStackTrace();
            }
        }

        /**
         * The whole payload travels in the query string of a POST with no body, using a new
         * DefaultHttpClient for each call. Any exception is logged and leaves mMsgId unchanged.
         */
        private void postUrl(String url) {
            try {
                HttpPost request = new HttpPost(url);
                long t1 = System.currentTimeMillis();//(ms)
                HttpResponse httpResponse = new DefaultHttpClient().execute(request);
                NLog.log(2, "QoS Http Posted!");
                NLog.log(1, "QoS Post Url = " + url);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Reads the full response body; it is logged only on success.
                String strResponse = EntityUtils.toString(httpResponse.getEntity());
                if (statusCode == HttpStatus.SC_OK) {
                    NLog.w("QoS Response:" + statusCode + " Entity:" + strResponse + " time:" + (System.currentTimeMillis() - t1) + "(ms)");
                    mMsgId++;
                } else {
                    NLog.log(4, "QoS HttpRunnable: unsuccess");
                }
            } catch (Exception e) {
                NLog.exception(e);
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Stops when QoS is switched off or a newer switchQoSOn has replaced this runner; the
            // condition is checked only between sleep-and-post cycles.
            while (mIsQoSRunning && mQoSPostRunner == this) {
                try {
                    // The first heartbeat goes out one full interval after starting, not at once.
                    Thread.sleep(updateInterval);//30s
                    sendHeartMsg();
                } catch (InterruptedException e) {
                    NLog.exception(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on mHandler's thread and copies a snapshot of player and device state into the static
     * DebugInfo fields that heartbeats and getCurrentDeubgInfo read.
     */
    class DebugInfoUpdateRunner implements Runnable {

        /**
         * Used only for the log line in the constructor.
         */
        private int mProcessId = -1;
        private int mBufferPercent = -1;

        DebugInfoUpdateRunner() {
            mProcessId = getCurrentPid();
            NLog.d(String.format(Locale.getDefault(), "Current Process PID: %d", mProcessId));
        }

        /**
         * Looks up the current bitrate id in the player's list. For example, id 2 in [(1, 800000),
         * (2, 1500000)] gives 1500000. It returns -1 when the list is null or has no match.
         */
        private final int getBitrate() {
            int target = mPlayer.getBitrateId();
            List<DataType.IdBitrate> ids = mPlayer.getBitrates();
            if (null != ids) {
                for (DataType.IdBitrate ib : ids) {
                    if (target == ib.id) {
                        return ib.bitrate;
                    }
                }
            }
            return -1;
        }

        private int getCurrentPid() {
            return android.os.Process.myPid();
        }

        @Override
        public void run() {
            // Reposts itself before reading any values, so the one-second cycle, counted from this
            // run's start, continues until switchDebugInfoOff removes it.
            mHandler.postDelayed(mDIUpdateRunner, 1000);

            DebugInfo.StreamInfo.sourceType = mPlayer.getSourceType().toString();
            DebugInfo.StreamInfo.playerType = mPlayer.getPlayerType().toString();
            DebugInfo.StreamInfo.streamUrl = mPlayer.getStreamUrl();

            DebugInfo.PlayingInfo.playingBitrate = getBitrate();
            DebugInfo.PlayingInfo.isAutoSwitch = mPlayer.isAutoSwitch() ? 1 : 0;
            // Example: startTime 1000 and now 61000 give 60000 ms.
            DebugInfo.PlayingInfo.stayedTime = new Date().getTime() - DebugInfo.PlayingInfo.startTime;

            DebugInfo.ControlInfo.bufferPercent = mBufferPercent;//not used API at present

            int downloadSpeed = mPlayer.getDownloadSpeed();
            // Zero or negative readings are ignored, so downloadSpeed, and the heartbeat's
            // bandwidth, keep the last positive value.
            if (downloadSpeed > 0) {
                DebugInfo.ControlInfo.downloadSpeed = downloadSpeed;
            }

            DebugInfo.VideoInfo.isLive = mPlayer.isLive() ? 1 : 0;
            DebugInfo.VideoInfo.height = mPlayer.getVideoHeight();
            DebugInfo.VideoInfo.width = mPlayer.getVideoWidth();

            // Reads values held by the DeviceInfo runner, which switchDebugInfoOn posts separately
            // on the same handler.
            DebugInfo.DeviceInfo.cpuUsage = mUpdateDeviceInfoRunner.getCpuUsage();
            DebugInfo.DeviceInfo.memoryUsage = mUpdateDeviceInfoRunner.getMemoryUsage();
            DebugInfo.DeviceInfo.totalMemory = mUpdateDeviceInfoRunner.getTotalMemory();
        }
    }
}
