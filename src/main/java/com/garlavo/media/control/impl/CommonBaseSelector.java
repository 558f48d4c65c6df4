package com.garlavo.media.control.impl;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.garlavo.media.R;

/**
 * Shows the current choice in its own child views; a click opens the choices in a popup below
 * it. The popup content is created once by the subclass and passes through
 * onPopupContentChanged before it is first shown.
 */
public abstract class CommonBaseSelector extends FrameLayout {

    private PopupWindow mPopup;

    public CommonBaseSelector(Context context) {
        super(context);
        initialize();
    }

    public CommonBaseSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    protected abstract View createPopupContent();

    /**
     * Called with new popup content before it is shown.
     */
    protected void onPopupContentChanged(View content) {
    }

    private void showPopup() {
        if (mPopup == null) {
            View content = createPopupContent();
            onPopupContentChanged(content);
            mPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background lets a touch outside close the popup.
            mPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.m_popup_background)));
            mPopup.setOutsideTouchable(true);
        }
        if (!mPopup.isShowing()) {
            mPopup.showAsDropDown(this);
        }
    }

    void dismissPopup() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }
}
