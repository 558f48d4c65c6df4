package com.garlavo.media.control;

/**
 * How media is played: through the native proxy or not, which decoder is preferred, the SDK
 * window for the hardware decoder and the bandwidth cap (kbps) for the software decoder. Its log
 * form "key=value;..." is read back by fromString.
 */
public class MediaStrategy {

    public boolean proxy;
    public int preferredDecoder;
    public int maxHardwareDecoderSDK;
    public int minHardwareDecoderSDK;
    public int softwareBandwidthThreshold;

    public MediaStrategy() {
        clean();
    }

    /**
     * Resets to the defaults: no proxy (HLS then plays straight through the platform player), no
     * preferred decoder, hardware from SDK 14 to 999, no software cap.
     */
    public void clean() {
        proxy = false;
        preferredDecoder = MediaControl.DECODER_UNSPECIFIED;
        maxHardwareDecoderSDK = MediaControl.DEFAULT_MAX_HARDWARE_DECODER_SDK;
        minHardwareDecoderSDK = MediaControl.DEFAULT_MIN_HARDWARE_DECODER_SDK;
        softwareBandwidthThreshold = MediaControl.DEFAULT_SOFTWARE_BANDWIDTH_THRESHOLD;
    }

    /**
     * Copies the other strategy; null gives the defaults.
     */
    public void from(MediaStrategy other) {
        if (other == null) {
            clean();
            return;
        }
        proxy = other.proxy;
        preferredDecoder = other.preferredDecoder;
        maxHardwareDecoderSDK = other.maxHardwareDecoderSDK;
        minHardwareDecoderSDK = other.minHardwareDecoderSDK;
        softwareBandwidthThreshold = other.softwareBandwidthThreshold;
    }

    public void toString(StringBuffer stringBuffer) {
        stringBuffer.append("proxy=").append(proxy)
                .append(";preferredDecoder=").append(preferredDecoder)
                .append(";maxHardwareDecoderSDK=").append(maxHardwareDecoderSDK)
                .append(";minHardwareDecoderSDK=").append(minHardwareDecoderSDK)
                .append(";softwareBandwidthThreshold=").append(softwareBandwidthThreshold);
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        toString(stringBuffer);
        return stringBuffer.toString();
    }

    /**
     * Reads the form toString writes; unknown keys and unreadable values are skipped.
     */
    public void fromString(String text) {
        if (text == null) {
            return;
        }
        for (String pair : text.split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            try {
                if (key.equals("proxy")) {
                    proxy = Boolean.parseBoolean(value);
                } else if (key.equals("preferredDecoder")) {
                    preferredDecoder = Integer.parseInt(value);
                } else if (key.equals("maxHardwareDecoderSDK")) {
                    maxHardwareDecoderSDK = Integer.parseInt(value);
                } else if (key.equals("minHardwareDecoderSDK")) {
                    minHardwareDecoderSDK = Integer.parseInt(value);
                } else if (key.equals("softwareBandwidthThreshold")) {
                    softwareBandwidthThreshold = Integer.parseInt(value);
                }
            } catch (NumberFormatException e) {
                // keeps the current value
            }
        }
    }
}
