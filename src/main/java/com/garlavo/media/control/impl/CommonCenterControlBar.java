/*
 * Limits a control bar to at most one child, which must be a CenterLayout. That layout scrolls its
 * parent so a chosen target child, or the layout itself when there is none, sits centred in the
 * parent. The target is picked automatically from the first child added with gravity exactly
 * CENTER, or set through setTarget, and is cleared when that child is removed. Recentring runs
 * after every layout pass of the CenterLayout and whenever the target changes.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class CommonCenterControlBar extends CommonControlBar {

    public CommonCenterControlBar(Context context) {
        super(context);
    }

    public CommonCenterControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Checked before the view is attached, so a rejected child never joins the hierarchy; the
        // other addView overloads of ViewGroup end up in this method.
        onAddingView(child);
        super.addView(child, index, params);
    }

    private void onAddingView(View child) throws IllegalStateException {
        if (getChildCount() > 0) {
            throw new IllegalStateException("Only supports one direct child");
        }
        if (!(child instanceof CenterLayout)) {
            throw new IllegalStateException("Child must be CenterLayout.");
        }
    }

    public static class CenterLayout extends LinearLayout {

        /**
         * Installed on the superclass in initialize, so it stays the real hierarchy listener; any
         * listener set by callers is kept in the stub field and called first.
         */
        private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener = new OnHierarchyChangeListener() {

            @Override
            public void onChildViewAdded(View parent, View child) {
                if (mOnHierarchyChangeListener_Stub != null) {
                    mOnHierarchyChangeListener_Stub.onChildViewAdded(parent, child);
                }
                if (mTarget == null) {
                    final ViewGroup.LayoutParams lp = child.getLayoutParams();
                    if (lp instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
                        // Only an exact CENTER matches, so a child with CENTER_HORIZONTAL alone is
                        // not picked, and children added while a target exists are ignored.
                        if (llp.gravity == Gravity.CENTER) {
                            setTarget(child);
                        }
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (mOnHierarchyChangeListener_Stub != null) {
                    mOnHierarchyChangeListener_Stub.onChildViewRemoved(parent, child);
                }
                if (mTarget == child) {
                    setTarget(null);
                }
            }
        };

        OnHierarchyChangeListener mOnHierarchyChangeListener_Stub;

        View mTarget;

        public CenterLayout(Context context) {
            super(context);
            initialize(context);
        }

        public CenterLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize(context);
        }

        private void initialize(Context context) {
            super.setOnHierarchyChangeListener(mOnHierarchyChangeListener);
        }

        /**
         * Stores the caller's listener instead of replacing the internal one, which would stop
         * automatic target tracking.
         */
        @Override
        public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
            mOnHierarchyChangeListener_Stub = listener;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            fix();
        }

        public void setTarget(View view) {
            if (mTarget != view) {
                mTarget = view;
                fix();
            }
        }

        /**
         * This layout's offset is added to the target's offset, which is relative to this layout,
         * to give positions in the parent's content. Horizontal example: layout left 0, target 300
         * to 500 and parent width 400 give scrollX (300 + 500 - 400) / 2 = 200, so the parent
         * shows 200 to 600 with the target's centre 400 in the middle.
         */
        private void fix() {
            int start;
            ViewParent parent = getParent();
            if (parent instanceof View) {
                View p = (View) parent;
                View t = mTarget;
                if (this.getOrientation() == HORIZONTAL) {
                    if (t != null) {
                        start = getLeft() + t.getLeft();
                    } else {
                        start = getLeft();
                    }
                    p.scrollTo((start + (t != null ? getLeft() + t.getRight() : getRight()) - p.getWidth()) / 2, 0);
                } else {
                    if (t != null) {
                        start = getTop() + t.getTop();
                    } else {
                        start = getTop();
                    }
                    p.scrollTo(0, (start + (t != null ? getTop() + t.getBottom() : getBottom()) - p.getHeight()) / 2);
                }
            }
        }
    }
}
