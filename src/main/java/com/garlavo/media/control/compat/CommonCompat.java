/*
 * Wraps the View hardware-layer calls so callers can use one API across platform levels. The
 * static block picks one implementation per process by SDK_INT and fills the public LAYER_TYPE_*
 * fields, which callers pass back into setLayerType. Each static method simply delegates to that
 * implementation. Below Honeycomb the layer setters do nothing and getLayerType always reports
 * LAYER_TYPE_NONE.
 */
package com.garlavo.media.control.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

/**
 * Compatibility definition.<br>
 */
@SuppressLint("InlinedApi")
public class CommonCompat {
    public static int LAYER_TYPE_NONE;
    public static int LAYER_TYPE_SOFTWARE;
    public static int LAYER_TYPE_HARDWARE;

    static CommonCompatImpl IMPL;

    private CommonCompat() {
    }

    static {
        int version = Build.VERSION.SDK_INT;
        // Checked newest first, so a Jelly Bean MR1 device gets the subclass with the native
        // setLayerPaint rather than the Honeycomb emulation.
        if (version >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            IMPL = new JBMR1ViewCompatImpl();
        } else if (version >= Build.VERSION_CODES.HONEYCOMB) {
            IMPL = new HCCommonCompatImpl();
        } else {
            IMPL = new BaseCommonCompatImpl();
        }

        // View
        if (version >= Build.VERSION_CODES.HONEYCOMB) {
            LAYER_TYPE_NONE = View.LAYER_TYPE_NONE;
            LAYER_TYPE_SOFTWARE = View.LAYER_TYPE_SOFTWARE;
            LAYER_TYPE_HARDWARE = View.LAYER_TYPE_HARDWARE;
        } else {
            // Literal values used where View has no layer constants; only BaseCommonCompatImpl is
            // active at these levels, and it ignores the type passed to it.
            LAYER_TYPE_NONE = 0;
            LAYER_TYPE_SOFTWARE = 1;
            LAYER_TYPE_HARDWARE = 2;
        }
    }

    public static int getLayerType(View view) {
        return IMPL.getLayerType(view);
    }

    public static void setLayerPaint(View view, Paint paint) {
        IMPL.setLayerPaint(view, paint);
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        IMPL.setLayerType(view, layerType, paint);
    }

    static interface CommonCompatImpl {
        public int getLayerType(View view);

        public void setLayerPaint(View view, Paint paint);

        public void setLayerType(View view, int layerType, Paint paint);
    }

    static class BaseCommonCompatImpl implements CommonCompatImpl {
        public int getLayerType(View view) {
            return LAYER_TYPE_NONE;
        }

        public void setLayerPaint(View view, Paint paint) {
            // NO-OP
        }

        public void setLayerType(View view, int layerType, Paint paint) {
            // NO-OP
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static class HCCommonCompatImpl implements CommonCompatImpl {
        public int getLayerType(View view) {
            return view.getLayerType();
        }

        /**
         * Emulates setLayerPaint by re-applying the view's current layer type with the new paint,
         * then invalidating so the view redraws with it.
         */
        public void setLayerPaint(View view, Paint paint) {
            setLayerType(view, getLayerType(view), paint);
            view.invalidate();
        }

        public void setLayerType(View view, int layerType, Paint paint) {
            view.setLayerType(layerType, paint);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static class JBMR1ViewCompatImpl extends HCCommonCompatImpl {
        /**
         * Uses the native call instead of the re-apply-and-invalidate path inherited from
         * HCCommonCompatImpl.
         */
        public void setLayerPaint(View view, Paint paint) {
            view.setLayerPaint(paint);
        }
    }
}
