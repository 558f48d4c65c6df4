package com.garlavo.media.core;

import java.util.List;

/**
 * Shared data types of the player: enums for player, source and state, and the small value
 * classes passed between the native bridge, NeuPlayer and the control layer.
 */
public class DataType {

    public enum PlayerType {
        Auto, Software, Native
    }

    public enum SourceType {
        PROXY_HLS, DIRECT_HLS, OTHER
    }

    public enum PlayerState {
        Stopped, Playing, Paused
    }

    /**
     * A pending event that fires once playback reaches its position.
     */
    public interface EventTrigger {
        /**
         * @return True when the trigger fired; it is then dropped.
         */
        boolean updatePosition(long positionMs);
    }

    public static class KeyValue {
        public String key;
        public String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Seekable window in milliseconds; valid only when it has a positive length.
     */
    public static class SeekRange {
        public long beginTime;
        public long endTime;

        public SeekRange(long beginTime, long endTime) {
            setSeekRange(beginTime, endTime);
        }

        public void setSeekRange(long beginTime, long endTime) {
            this.beginTime = beginTime;
            this.endTime = endTime;
        }

        public boolean isValid() {
            return beginTime >= 0 && endTime > beginTime;
        }
    }

    /**
     * A stream variant: its id and its bitrate in bps.
     */
    public static class IdBitrate {
        public int id;
        public int bitrate;

        public IdBitrate(int id, int bitrate) {
            this.id = id;
            this.bitrate = bitrate;
        }
    }

    public static class IdLanguage {
        public int id;
        public String language;

        public IdLanguage(int id, String language) {
            this.id = id;
            this.language = language;
        }
    }

    /**
     * Download positions in milliseconds; -1 means unknown, so a new instance is invalid.
     */
    public static class DownloadedInfo {
        public long basePosition = -1;
        public long currentPosition = -1;
        public long segmentPosition = -1;

        public boolean isValid() {
            return basePosition >= 0 && currentPosition >= 0 && segmentPosition >= 0;
        }
    }

    public static class DownloadError {
        public int m3u8Count;
        public int tsCount;
        public int keyCount;
        public String description;
    }

    /**
     * Fields of one QoS heartbeat. Strings are never null; numbers of -1 are left out.
     */
    public static class QoSInfo {
        public String serverUrl = "";
        public String siteId = "";
        public String clientId = "";
        public String viewId = "";
        public String deviceType = "";
        public String appType = "";
        public String streamUrl = "";
        public String streamDescription = "";
        public String os = "";
        public String player = "";
        public String productId = "";
        public String networkType = "";
        public String windowMode = "";
        public String cDNName = "";
        public String userId = "";
        public String progType = "";
        public String gameDate = "";
        public String homeTeam = "";
        public String awayTeam = "";

        /** Milliseconds between heartbeats. */
        public int updateInterval = -1;
        public long playTime = -1;
        /** 0 = on demand, 1 = live. */
        public int streamType = -1;
        public int streamLength = -1;
        public int bandwidth = -1;
        public int bitrate = -1;
        public int switchMethod = -1;
        public int bytesLoaded = -1;
        public int bytesLoadedDelta = -1;
        public int dropFrameCount = -1;
        public int bufferLength = -1;
        public int progId = -1;
        public int gameId = -1;
        public long startupTime = -1;
        public List<Integer> bufferTime;

        public QoSInfo() {
        }
    }
}
