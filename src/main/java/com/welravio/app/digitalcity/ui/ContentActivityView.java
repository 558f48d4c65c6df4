/*
 * Binds a GalleryItems item to an inflated image-and-text layout. Title and description are shown
 * when non-empty and hidden otherwise, the follow label is always hidden, and an image name is
 * turned into a full URL and loaded through the application's shared Volley ImageLoader. Both
 * constructors inflate the same layout into this view and keep the application object for that
 * loader.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.summary.GalleryItems;

public class ContentActivityView extends BaseViewGroup<GalleryItems> {

    private MyApplication mApplication;
    private View mView;
    private Holder mHolder;
    public ContentActivityView(Context context) {
        super(context);
        mApplication = (MyApplication) context.getApplicationContext();
        mView=LayoutInflater.from(context).inflate(R.layout.commodity_activity_imageandtext, this);
    }

    public ContentActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mApplication = (MyApplication) context.getApplicationContext();
        mView=LayoutInflater.from(context).inflate(R.layout.commodity_activity_imageandtext, this);
    }

    @Override
    public void updateView() {
        super.updateView();
        // Child views are looked up once and cached in the holder, so later calls to updateView
        // reuse them without searching again.
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) mView.findViewById(R.id.content_imageandtext_list_title_tv);
            mHolder.tvFollow= (TextView) mView.findViewById(R.id.content_imageandtext_list_follow);
            mHolder.tvDescription = (TextView) mView.findViewById(R.id.content_imageandtext_list_description_tv);
            mHolder.ivImageShow = (NetworkImageView) mView.findViewById(R.id.content_imageandtext_list_image_iv);
        }
        // Both branches set visibility, so each call overrides whatever an earlier call left on
        // this view.
        String title = mParams.getTitle();
        if (title != null && !"".equals(title)) {
            mHolder.tvTitle.setVisibility(VISIBLE);
            mHolder.tvTitle.setText(title);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }
        String description = mParams.getDescription();

        if (description != null && !"".equals(description)) {
            mHolder.tvDescription.setVisibility(VISIBLE);
            mHolder.tvDescription.setText(description);
        } else {
            mHolder.tvDescription.setVisibility(View.GONE);
        }
        // The follow label is hidden on every call, whatever the item holds.
        mHolder.tvFollow.setVisibility(View.GONE);
        String imageName = mParams.getImageUrl();
        if (imageName != null && !imageName.equals("")) {
            mHolder.ivImageShow.setVisibility(VISIBLE);
            // The base URL is looked up by id in ConfigManager and combined with the image name by
            // FeedApi.getImageUrl.
            String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.content.images");
            mHolder.ivImageShow.setImageUrl(FeedApi.getImageUrl(baseUrl, imageName), mApplication.getImageLoader());
        } else {
            mHolder.ivImageShow.setVisibility(View.GONE);
        }

    }

    private class Holder {
        TextView tvTitle;
        TextView tvFollow;
        TextView tvDescription;
        NetworkImageView ivImageShow;
    }
}
