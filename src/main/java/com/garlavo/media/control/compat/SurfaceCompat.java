/*
 * Answers surface-related capability questions by platform level and wraps SurfaceHolder.setType,
 * with the implementation fixed once in the static initializer. Each subclass overrides only what
 * differs. Below Honeycomb a surface type is needed and is passed to the holder. From Honeycomb
 * on, setting it does nothing. Surfaces report as reusable only from Jelly Bean MR2 on.
 */
package com.garlavo.media.control.compat;

import android.content.Context;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public class SurfaceCompat {

    static SurfaceCompatImpl IMPL;

    /**
     * Values callers pass to setSurfaceType; they reach SurfaceHolder.setType only below
     * Honeycomb.
     */
    public static final int SURFACE_TYPE_NORMAL = 0;
    public static final int SURFACE_TYPE_HARDWARE = 1;
    public static final int SURFACE_TYPE_GPU = 2;
    public static final int SURFACE_TYPE_PUSH_BUFFERS = 3;

    private SurfaceCompat() {
    }

    static {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            IMPL = new JB2SurfaceCompatImpl();
        } else if (version >= Build.VERSION_CODES.HONEYCOMB) {
            IMPL = new HCSurfaceCompatImpl();
        } else {
            IMPL = new BaseSurfaceCompatImpl();
        }
    }

    public static boolean isReusable() {
        return IMPL.isReusable();
    }

    public static boolean isNeedSurfaceType() {
        return IMPL.isNeedSurfaceType();
    }

    public static int getPixelFormat(Context context) {
        return IMPL.getPixelFormat(context);
    }

    public static void setSurfaceType(SurfaceHolder holder, int type) {
        IMPL.setSurfaceType(holder, type);
    }

    static interface SurfaceCompatImpl {
        public boolean isReusable();

        public boolean isNeedSurfaceType();

        public int getPixelFormat(Context context);

        public void setSurfaceType(SurfaceHolder holder, int type);
    }

    static class BaseSurfaceCompatImpl implements SurfaceCompatImpl {

        @Override
        public boolean isReusable() {
            return false;
        }

        @Override
        public boolean isNeedSurfaceType() {
            return true;
        }

        @Override
        public int getPixelFormat(Context context) {
            // Shared by all three implementations: it reads the pixel format of the default
            // display, so context must be non-null and supply the window service.
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            return windowManager.getDefaultDisplay().getPixelFormat();
        }

        @Override
        public void setSurfaceType(SurfaceHolder holder, int type) {
            holder.setType(type);
        }
    }

    static class HCSurfaceCompatImpl extends BaseSurfaceCompatImpl {

        @Override
        public boolean isNeedSurfaceType() {
            return false;
        }

        /**
         * From Honeycomb on, the type is ignored, matching isNeedSurfaceType returning false.
         */
        @Override
        public void setSurfaceType(SurfaceHolder holder, int type) {
            // NO-OP
        }
    }

    static class JB2SurfaceCompatImpl extends HCSurfaceCompatImpl {
        @Override
        public boolean isReusable() {
            return true;
        }
    }

}
