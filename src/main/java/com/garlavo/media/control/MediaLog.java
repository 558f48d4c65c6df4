/*
 * Static logging front end that forwards info, debug and error messages to one replaceable
 * MediaLogger, dropping them while no logger is set or the logger reports itself disabled.
 */
package com.garlavo.media.control;

public class MediaLog {

    /**
     * Interface used to set a customized media logger.
     */
    public interface MediaLogger {

        boolean isEnabled();

        void i(String tag, CharSequence message);

        void d(String tag, CharSequence message);

        void e(String tag, CharSequence message);
    }



    private static MediaLogger sLogger = null;

    private MediaLog() { }

    /**
     * Every method here locks the class, so swapping the logger never interleaves with a log call.
     */
    public static synchronized void setLogger(MediaLogger logger) {
        sLogger = logger;
    }

    public static synchronized boolean isLoggingEnabled() {
        return sLogger != null && sLogger.isEnabled();
    }

    /**
     * The message is converted to a String only after the enabled check, so a null message throws
     * NullPointerException only while logging is on.
     */
    public static synchronized void i(String tag, CharSequence message) {
        if (isLoggingEnabled()) {
            sLogger.i(tag, message.toString());
        }
    }

    public static synchronized void d(String tag, CharSequence message) {
        if (isLoggingEnabled()) {
            sLogger.d(tag, message.toString());
        }
    }

    public static synchronized void e(String tag, CharSequence message) {
        if (isLoggingEnabled()) {
            sLogger.e(tag, message.toString());
        }
    }
}
