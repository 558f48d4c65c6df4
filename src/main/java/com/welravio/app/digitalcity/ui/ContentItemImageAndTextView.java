/*
 * Binds a ContentItem to the content_item_imageandtext layout as a list row: title, source,
 * publish date, view and follow counts, and a thumbnail. The title turns gray when PreferenceUtil
 * holds true under the item's id, and dark (#333333) otherwise. Child views are found once and
 * cached in a Holder on the first updateView, which also sets fixed state: description cleared and
 * hidden, collect icon hidden and a default image. Later calls only update the per-item fields.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.common.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ContentItemImageAndTextView extends BaseViewGroup<ContentItem> {

    private Holder mHolder;

    public ContentItemImageAndTextView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext, this);
    }

    public ContentItemImageAndTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext, this);
    }

    @Override
    public void updateView() {
        super.updateView();
        ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.content_imageandtext_list_title_tv);
            mHolder.tvFollow = (TextView) findViewById(R.id.content_imageandtext_list_follow);
            mHolder.tvClick = (TextView) findViewById(R.id.content_imageandtext_list_click);
            mHolder.tvFrom = (TextView) findViewById(R.id.content_imageandtext_list_from);
            mHolder.tvDate = (TextView) findViewById(R.id.content_imageandtext_list_date);
            mHolder.tvDescription = (TextView) findViewById(R.id.content_imageandtext_list_description_tv);
            // The description and the collect icon are set only here and not touched again by
            // updateView, so they stay hidden for every item.
            mHolder.tvDescription.setText("");
            mHolder.tvDescription.setVisibility(GONE);
            mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.content_imageandtext_list_image_iv);
            // setDefaultImageResId gives NetworkImageView a placeholder to show while a URL loads.
            mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.ivImageIcon = (ImageView) findViewById(R.id.content_imageandtext_list_imagecollect);
            mHolder.ivImageIcon.setVisibility(View.GONE);
        }

        // 设置标题
        String title = mParams.getTitle();
        if (title != null && !"".equals(title)) {
            mHolder.tvTitle.setVisibility(VISIBLE);
            mHolder.tvTitle.setText(title);
            String id = mParams.getId();
            // The boolean stored under the item id decides the color; both branches set it, so
            // each call overrides the color an earlier call left.
            if (PreferenceUtil.getInstance(getContext()).getBoolean(id)) {
                mHolder.tvTitle.setTextColor(getResources().getColor(R.color.gray));
            } else {
                mHolder.tvTitle.setTextColor(Color.parseColor("#333333"));
            }
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }

        // 设置来源
        String from = mParams.getAuthor();
        if (!TextUtils.isEmpty(from)) {
            mHolder.tvFrom.setVisibility(VISIBLE);
            // The text is the info_from string followed directly by the author, with no separator
            // added here. An empty author clears the text without changing visibility.
            mHolder.tvFrom.setText(getContext().getString(R.string.info_from) +
                    from);
        } else {
            mHolder.tvFrom.setText("");
        }

        // 设置发布时间
        String date = mParams.getDate();
        if (date != null && !"".equals(date)) {
            mHolder.tvDate.setVisibility(VISIBLE);
            // Parsed dates are shown as year-month-day only, dropping any time part; a date
            // TimeUtil cannot parse hides the field instead of showing the raw string.
            Date parsedDate = TimeUtil.strToDate(date);
            if (parsedDate != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
                        Locale.CHINESE);
                mHolder.tvDate.setText(format.format(parsedDate));
            } else {
                mHolder.tvDate.setVisibility(GONE);
            }
        } else {
            mHolder.tvDate.setVisibility(GONE);
        }

        // 设置浏览次数
        int clickCount = mParams.getClickCount();
        // Counts are always shown, even when zero: for example 12 gives "12 " followed by the
        // browser string.
        mHolder.tvClick.setVisibility(VISIBLE);
        mHolder.tvClick.setText(clickCount + " "
                + getContext().getString(R.string.browser));
        // 设置点赞次数
        int followCount = mParams.getFollowCount();
        mHolder.tvFollow.setVisibility(VISIBLE);
        mHolder.tvFollow.setText(followCount + " "
                + getContext().getString(R.string.follow));
        // 设置图片
        String imageName = mParams.getThumbUrls().length > 0 ? mParams.getThumbUrls()[0] : null;
        if (imageName != null && !imageName.equals("")) {
            mHolder.ivImageShow.setVisibility(VISIBLE);
            String baseUrl = ConfigManager.instance().getUrlById(
                    "th.jx.feed.content.images");
            mHolder.ivImageShow.setImageUrl(
                    FeedApi.getImageUrl(baseUrl, imageName), imageLoader);
        } else {
            // Without a thumbnail the default drawable is set directly and the view's visibility
            // is left as it was.
            mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
        }

    }

    private class Holder {
        TextView tvTitle;
        TextView tvFollow;
        TextView tvClick;
        TextView tvFrom;
        TextView tvDate;
        TextView tvDescription;
        ImageView ivImageIcon;
        NetworkImageView ivImageShow;
    }
}
