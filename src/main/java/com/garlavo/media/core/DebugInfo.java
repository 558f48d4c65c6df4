/*
 * Holds playback, stream, control, video and device values as package-wide static fields, grouped
 * in nested classes and shared by all code in the package. Numbers start at -1 and strings at
 * null, and tostring joins all of them into one multi-line text.
 */
package com.garlavo.media.core;

/**
 * Snapshot of the current playback for debugging and the QoS heartbeat, written by NLTrace while
 * debug collection runs. Numbers start at -1, meaning not yet known.
 */
class DebugInfo {

    /**
     * Private, so the class is never instantiated and serves only as a namespace for its static
     * groups.
     */
    private DebugInfo() {
    }

    static class PlayingInfo {
        static long startTime = -1;
        static long stayedTime = -1;
        static int playingBitrate = -1;
        static int isAutoSwitch = -1;
    }

    static class StreamInfo {
        /**
         * Null until written; tostring then shows them as the text null, as StringBuilder does.
         */
        static String sourceType;
        static String playerType;
        static String streamUrl;
    }

    static class ControlInfo {
        static int bufferPercent = -1;
        static int downloadSpeed = -1;
    }

    static class VideoInfo {
        static int isLive = -1;
        static int height = -1;
        static int width = -1;
    }

    static class DeviceInfo {
        static int cpuUsage = -1;
        static long memoryUsage = -1;
        static long totalMemory = -1;
    }

    /**
     * Reads every field at the time of the call; unknown numbers appear as -1, and the memory line
     * shows used over total bytes.
     */
    static String tostring() {
        StringBuilder sb = new StringBuilder();
        sb.append("Stream: ").append(StreamInfo.streamUrl)
                .append("\nSource type: ").append(StreamInfo.sourceType)
                .append("\nPlayer type: ").append(StreamInfo.playerType)
                .append("\nLive: ").append(VideoInfo.isLive)
                .append("\nVideo size: ").append(VideoInfo.width).append(" x ").append(VideoInfo.height)
                .append("\nBitrate: ").append(PlayingInfo.playingBitrate)
                .append("\nAuto switch: ").append(PlayingInfo.isAutoSwitch)
                .append("\nPlaying for: ").append(PlayingInfo.stayedTime).append(" ms")
                .append("\nDownload speed: ").append(ControlInfo.downloadSpeed)
                .append("\nBuffer: ").append(ControlInfo.bufferPercent).append(" %")
                .append("\nCPU: ").append(DeviceInfo.cpuUsage).append(" %")
                .append("\nMemory: ").append(DeviceInfo.memoryUsage).append(" / ").append(DeviceInfo.totalMemory)
                .append(" bytes");
        return sb.toString();
    }
}
