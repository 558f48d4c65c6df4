/*
 * Reports a Display's size into a caller-supplied Point. From Honeycomb MR2 on it uses
 * Display.getSize, and before that the getWidth/getHeight pair; the static initializer picks the
 * implementation once.
 */
package com.garlavo.media.control.compat;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

public class DisplayCompat {
    static DisplayCompatImpl IMPL;

    private DisplayCompat() {
    }

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            IMPL = new HCMR2DisplayCompatImpl();
        } else {
            IMPL = new BaseDisplayCompatImpl();
        }
    }

    /**
     * Fills out in place and returns the same object, so out must be non-null, and the result can
     * be used directly in an expression.
     */
    public static Point getSize(Display display, Point out) {
        IMPL.getSize(display, out);
        return out;
    }

    static interface DisplayCompatImpl {
        void getSize(Display display, Point out);
    }

    static class BaseDisplayCompatImpl implements DisplayCompatImpl {

        public void getSize(Display display, Point out) {
            out.x = display.getWidth();
            out.y = display.getHeight();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    static class HCMR2DisplayCompatImpl implements DisplayCompatImpl {

        public void getSize(Display display, Point out) {
            display.getSize(out);
        }
    }
}
