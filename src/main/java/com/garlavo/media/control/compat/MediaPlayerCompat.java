/*
 * Gives MediaPlayer info and error codes and a header-aware setDataSource that work across
 * platform levels. The static block chooses an implementation once by SDK_INT. It sets each public
 * constant either from MediaPlayer or, where that field is absent at the running level, from a
 * literal. setDataSource forwards to the implementation. Ice Cream Sandwich and later use the
 * public Context/Uri/headers overload. Earlier levels try a reflectively found (String, Map)
 * overload and otherwise drop the headers.
 */
package com.garlavo.media.control.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

@SuppressLint("InlinedApi")
public class MediaPlayerCompat {
    public static int MEDIA_INFO_BUFFERING_START;
    public static int MEDIA_INFO_BUFFERING_END;
    public static int MEDIA_ERROR_IO;
    public static int MEDIA_ERROR_MALFORMED;
    public static int MEDIA_ERROR_UNSUPPORTED;
    public static int MEDIA_ERROR_TIMED_OUT;
    public static int MEDIA_INFO_VIDEO_RENDERING_START;

    static MediaPlayerCompatImpl IMPL;

    private MediaPlayerCompat() {
    }

    static {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            IMPL = new ICSMediaPlayerCompatImpl();
        } else {
            IMPL = new BaseMediaPlayerCompatImpl();
        }

        // MediaPlayer
        if (version >= Build.VERSION_CODES.GINGERBREAD) {
            MEDIA_INFO_BUFFERING_START = MediaPlayer.MEDIA_INFO_BUFFERING_START;
            MEDIA_INFO_BUFFERING_END = MediaPlayer.MEDIA_INFO_BUFFERING_END;
        } else {
            MEDIA_INFO_BUFFERING_START = 701;
            MEDIA_INFO_BUFFERING_END = 702;
        }

        // These framework fields are read only from Jelly Bean MR1 on; below that the literal
        // fallbacks are assigned instead.
        if (version >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            MEDIA_ERROR_IO = MediaPlayer.MEDIA_ERROR_IO;
            MEDIA_ERROR_MALFORMED = MediaPlayer.MEDIA_ERROR_MALFORMED;
            MEDIA_ERROR_UNSUPPORTED = MediaPlayer.MEDIA_ERROR_UNSUPPORTED;
            MEDIA_ERROR_TIMED_OUT = MediaPlayer.MEDIA_ERROR_TIMED_OUT;
            MEDIA_INFO_VIDEO_RENDERING_START = MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
        } else {
            MEDIA_ERROR_IO = -1004;
            MEDIA_ERROR_MALFORMED = -1007;
            MEDIA_ERROR_UNSUPPORTED = -1010;
            MEDIA_ERROR_TIMED_OUT = -110;
            MEDIA_INFO_VIDEO_RENDERING_START = 3;
        }

    }

    public static void setDataSource(MediaPlayer player, Context context, String url,
            Map<String, String> headers) throws NullPointerException, IllegalArgumentException,
            IllegalStateException, InvocationTargetException, SecurityException, IOException {
        IMPL.setDataSource(player, context, url, headers);
    }

    static interface MediaPlayerCompatImpl {
        public void setDataSource(MediaPlayer player, Context context, String url,
                Map<String, String> headers) throws NullPointerException, IllegalArgumentException,
                IllegalStateException, InvocationTargetException, SecurityException, IOException;
    }

    /**
     * Calls the hidden setDataSource(String, Map) through reflection when headers are given.
     */
    static class BaseMediaPlayerCompatImpl implements MediaPlayerCompatImpl {
        /**
         * Null when the lookup in the constructor fails, which sends every call to the plain
         * setDataSource(String).
         */
        private final Method mSetDataSourceMethod;

        /**
         * Looked up once per instance; any exception from getDeclaredMethod is swallowed, so
         * construction never fails.
         */
        BaseMediaPlayerCompatImpl() {
            Method method = null;
            try {
                method = MediaPlayer.class.getDeclaredMethod("setDataSource", String.class,
                        Map.class);
            } catch (Exception e) {
            }
            mSetDataSourceMethod = method;
        }

        public void setDataSource(final MediaPlayer mp, final Context context, final String url,
                final Map<String, String> headers) throws NullPointerException,
                IllegalArgumentException, IllegalStateException, InvocationTargetException,
                SecurityException, IOException {
            // The reflective path needs a non-empty header map and a found method; null or empty
            // headers go straight to setDataSource(url). The context argument is not used anywhere
            // in this implementation.
            if (headers != null && !headers.isEmpty() && mSetDataSourceMethod != null) {
                // Locks on the class object, so reflective calls from all players and threads run
                // one at a time.
                synchronized (BaseMediaPlayerCompatImpl.class) {
                    try {
                        // An InvocationTargetException from the invoked method propagates to the
                        // caller. An IllegalAccessException falls through to the header-less call
                        // below.
                        mSetDataSourceMethod.invoke(mp, url, headers);
                        return;
                    } catch (IllegalAccessException e) {
                        // NO-OP
                    }
                }
            }
            mp.setDataSource(url);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static class ICSMediaPlayerCompatImpl implements MediaPlayerCompatImpl {

        public void setDataSource(MediaPlayer mp, Context context, String url,
                Map<String, String> headers) throws NullPointerException, IllegalArgumentException,
                IllegalStateException, InvocationTargetException, SecurityException, IOException {
            // Unlike the base implementation, an empty but non-null map also takes the Context/Uri
            // path here; only a null map uses the plain string overload.
            if (headers != null) {
                mp.setDataSource(context, Uri.parse(url), headers);
                return;
            }
            mp.setDataSource(url);
        }

    }

}
