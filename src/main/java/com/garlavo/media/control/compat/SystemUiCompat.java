/*
 * Shows or hides the status and navigation bars and relays system UI visibility changes, using
 * immersive flags only from KitKat on. Each public method accepts an Activity, a Window or a decor
 * View. The first two resolve down to the decor view, turning a null at any step into a null view.
 * The View overload hands that view to the implementation picked once in the static initializer.
 * Below KitKat every call does nothing and isSystemUiSupported returns false, so callers can check
 * it before relying on a hide.
 */
package com.garlavo.media.control.compat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

public class SystemUiCompat {
    static SystemUiCompatImpl IMPL;

    private SystemUiCompat() {
    }

    static {
        int version = Build.VERSION.SDK_INT;
        // Devices from Ice Cream Sandwich through Jelly Bean MR2 also get the base implementation;
        // ICSSystemUiCompatImpl is reached only as the parent of the KitKat one.
        if (version >= Build.VERSION_CODES.KITKAT) {
            IMPL = new KKSystemUiCompatImpl();
        } else {
            IMPL = new BaseSystemUiCompatImpl();
        }
    }

    public static boolean isSystemUiSupported() {
        return IMPL.isSystemUiSupported();
    }

    public static void showSystemUi(Activity activity) {
        showSystemUi(getWindow(activity));
    }

    public static void showSystemUi(Window window) {
        showSystemUi(getDecorView(window));
    }

    public static void showSystemUi(View decorView) {
        IMPL.showSystemUi(decorView);
    }

    public static void hideSystemUi(Activity activity) {
        hideSystemUi(getWindow(activity));
    }

    public static void hideSystemUi(Window window) {
        hideSystemUi(getDecorView(window));
    }

    public static void hideSystemUi(View decorView) {
        IMPL.hideSystemUi(decorView);
    }

    public static void setOnSystemUiVisibilityChangeListener(Activity activity,
            OnSystemUiVisibilityChangeListenerCompat l) {
        setOnSystemUiVisibilityChangeListener(getDecorView(activity), l);
    }

    public static void setOnSystemUiVisibilityChangeListener(Window window,
            OnSystemUiVisibilityChangeListenerCompat l) {
        setOnSystemUiVisibilityChangeListener(getDecorView(window), l);
    }

    public static void setOnSystemUiVisibilityChangeListener(View decorView,
            OnSystemUiVisibilityChangeListenerCompat l) {
        IMPL.setOnSystemUiVisibilityChangeListener(decorView, l);
    }

    /**
     * Null-propagating helpers: a null activity or window yields a null decor view, which the
     * KitKat implementation checks for and the base one never touches.
     */
    private static Window getWindow(Activity activity) {
        return (activity != null) ? activity.getWindow() : null;
    }

    private static View getDecorView(Activity activity) {
        return getDecorView(getWindow(activity));
    }

    private static View getDecorView(Window window) {
        return (window != null) ? window.getDecorView() : null;
    }

    static interface SystemUiCompatImpl {
        public boolean isSystemUiSupported();

        public boolean hasPermanentMenuKey(Context context);

        public void showSystemUi(View decorView);

        public void hideSystemUi(View decorView);

        public void setOnSystemUiVisibilityChangeListener(View decorView,
                OnSystemUiVisibilityChangeListenerCompat l);
    }

    static class BaseSystemUiCompatImpl implements SystemUiCompatImpl {

        @Override
        public boolean isSystemUiSupported() {
            return false;
        }

        @Override
        public boolean hasPermanentMenuKey(Context context) {
            return false;
        }

        @Override
        public void showSystemUi(View decorView) {
            // NO-OP
        }

        @Override
        public void hideSystemUi(View decorView) {
            // NO-OP
        }

        @Override
        public void setOnSystemUiVisibilityChangeListener(View decorView,
                OnSystemUiVisibilityChangeListenerCompat l) {
            // NO-OP
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static class ICSSystemUiCompatImpl extends BaseSystemUiCompatImpl {
        @Override
        public boolean hasPermanentMenuKey(Context context) {
            return ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    static class KKSystemUiCompatImpl extends ICSSystemUiCompatImpl {
        @Override
        public boolean isSystemUiSupported() {
            return true;
        }

        /**
         * SYSTEM_UI_FLAG_VISIBLE clears every flag, including the layout flags set by
         * hideSystemUi, so the layout no longer extends behind the bars.
         */
        @Override
        public void showSystemUi(View decorView) {
            if (decorView != null) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }

        @Override
        public void hideSystemUi(View decorView) {
            if (decorView != null) {
                // The two LAYOUT flags keep content sized as if the bars were gone, so it does not
                // resize when they hide. IMMERSIVE_STICKY lets a swipe reveal the bars briefly
                // without clearing these flags.
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }

        @Override
        public void setOnSystemUiVisibilityChangeListener(View decorView,
                final OnSystemUiVisibilityChangeListenerCompat l) {
            if (decorView != null) {
                // The wrapper checks l each time an event arrives, so a null listener still
                // replaces any previous one on the view but forwards nothing.
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (l != null) {
                            l.onSystemUiVisibilityChange(visibility);
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives the raw visibility flags the decor view reports. It is called only from KitKat on,
     * since earlier implementations register nothing with the view.
     */
    public interface OnSystemUiVisibilityChangeListenerCompat {
        public void onSystemUiVisibilityChange(int visibility);
    }
}
