/*
 * Renders one menu entry as a checkable row with a title, an optional description, and optional
 * left and right network icons. updateView binds mParams on every call. For entries whose target
 * view flavor is "login", it also frames, pads and enlarges the left icon as a user face. When a
 * preference flag reports that the face changed, it also evicts the cached bitmap and clears the
 * flag. The checked state lives in mChecked and shows only through the row background, which
 * setChecked changes only when the state actually flips.
 */
package com.welravio.app.digitalcity.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.LruImageCache;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.menu.MenuItem;
import com.welravio.app.digitalcity.common.DeviceUtil;
import com.welravio.app.digitalcity.common.PreferenceUtil;

public class MenuItemView extends BaseViewGroup<MenuItem> implements Checkable {
    private Holder mHolder;
    /**
     * Starts unchecked, with no background color set by this class.
     */
    private boolean mChecked = false;

    public MenuItemView(Context context) {
        super(context);
        init(context);
        LayoutInflater.from(context).inflate(R.layout.menu_list_item, this);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        LayoutInflater.from(context).inflate(R.layout.menu_list_item, this);
    }

    private void init(Context context) {

    }

    @Override
    public void updateView() {
        // This cast and the later Activity cast assume the view was created with an Activity whose
        // application is a MyApplication.
        MyApplication app = (MyApplication) getContext().getApplicationContext();
        ImageLoader mImageLoader = app.getImageLoaderJson();
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.title);
            mHolder.tvDescript = (TextView) findViewById(R.id.descript);
            mHolder.ivLeft = (NetworkImageView) findViewById(R.id.left_icon);
            mHolder.ivRight = (NetworkImageView) findViewById(R.id.right_icon);
        }
        // mParams, its target view and the flavor must all be non-null here, since none of them is
        // checked before equals.
        if (mParams.getTargetView().getFlavor().equals("login")) {
            mHolder.ivLeft.setBackgroundResource(R.drawable.photoborder);
            float ratio = DeviceUtil.getSreenPerDpi((Activity) getContext());
            // Sizes scale by the screen density ratio; for example, a ratio of 2 gives 10 pixels
            // of padding and a 110 by 110 pixel icon.
            int padding = (int) (5 * ratio);
            mHolder.ivLeft.setPadding(padding, padding, padding, padding);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mHolder.ivLeft.getLayoutParams();
            param.width = (int) (55 * ratio);
            param.height = (int) (55 * ratio);
            mHolder.ivLeft.setLayoutParams(param);
            mHolder.ivLeft.setDefaultImageResId(R.drawable.userdefault);
            PreferenceUtil util = PreferenceUtil.getInstance(getContext());
            // The check below also needs a laid-out icon: before its first layout getWidth returns
            // 0, the flag stays set, and the eviction waits for a later bind.
            boolean isChange = util.getBoolean("preference_users_face_is_changed");
            // drop the cached face so the changed one gets loaded again
            if (isChange && mHolder.ivLeft.getWidth() != 0) {
                // The key is rebuilt from the same icon URL and the width and height just set in
                // the layout params, so it only matches an entry cached under those dimensions.
                String url = ConfigManager.instance().getUrlById("th.jx.feed.menu.images");
                String key = ImageLoader.getCacheKey(FeedApi.getImageUrl(url, mParams.getLeftIcon()), param.width, param.height);
                LruImageCache.instance().removeBitmap(key);
                mHolder.ivLeft.cleanContains();
                // The flag is cleared only after eviction, which makes the reset happen once;
                // later binds use the cache again.
                util.setBoolean("preference_users_face_is_changed", false);
            }
        }


        // The description and both icons are each shown only when non-null and non-empty and
        // hidden otherwise, so a reused row drops the previous entry's values.
        mHolder.tvTitle.setText(mParams.getTitle());
        String description = mParams.getDescription();
        if (description == null || description.equals("")) {
            mHolder.tvDescript.setVisibility(GONE);
        } else {
            mHolder.tvDescript.setVisibility(VISIBLE);
            mHolder.tvDescript.setText(mParams.getDescription());
        }
        String leftIcon = mParams.getLeftIcon();
        if (leftIcon != null && !leftIcon.equals("")) {
            mHolder.ivLeft.setVisibility(VISIBLE);
            String url = ConfigManager.instance().getUrlById("th.jx.feed.menu.images");
            mHolder.ivLeft.setImageUrl(FeedApi.getImageUrl(url, leftIcon), mImageLoader);
        } else {
            mHolder.ivLeft.setVisibility(GONE);
        }
        String rightIcon = mParams.getRightIcon();
        if (rightIcon != null && !rightIcon.equals("")) {
            mHolder.ivRight.setVisibility(VISIBLE);
            // Both icons use the same configured base URL and the loader from getImageLoaderJson.
            String url = ConfigManager.instance().getUrlById("th.jx.feed.menu.images");
            mHolder.ivRight.setImageUrl(FeedApi.getImageUrl(url, rightIcon), mImageLoader);
        } else {
            mHolder.ivRight.setVisibility(GONE);
        }
    }

    private class Holder {
        TextView tvTitle;
        TextView tvDescript = null;
        NetworkImageView ivLeft;
        NetworkImageView ivRight;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    /**
     * The background changes only on a real change of state, so repeated calls with the same value
     * do nothing; checked uses the highlight color, and unchecked resets to transparent.
     */
    @Override
    public void setChecked(boolean checked) {
        if (this.mChecked != checked) {
            this.mChecked = checked;
            if (mChecked) {
                this.setBackgroundColor(Color.parseColor("#99184754"));
            } else {
                this.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void toggle() {
        // Flips the state through setChecked so the background follows it.
        setChecked(!mChecked);
    }

}
