/*
 * Binds a FollowItem to the content_item_follow layout: the user's avatar and name, the time, the
 * text and a star rating. Each part is shown when it has data and set to GONE when it has none, so
 * every call overrides the state left by the previous one. The avatar is loaded through the
 * application's Volley ImageLoader from a URL built from a configured base and the image name.
 * Child views are found once and cached in a Holder on the first updateView.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.common.TimeUtil;

import java.util.Date;

public class ContentItemFollowView extends BaseViewGroup<FollowItem> {

    private Holder mHolder;

    public ContentItemFollowView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_follow, this);
    }

    public ContentItemFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_follow, this);
    }

    @Override
    public void updateView() {
        super.updateView();
        ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.ivHead = (NetworkImageView) findViewById(R.id.content_follow_list_image_iv);
            // setRoundConer is applied only once, when the holder is built, with the
            // follow_user_face_round dimension in pixels, so it holds for every later bind.
            mHolder.ivHead.setRoundConer(true, getContext().getResources().
                    getDimension(R.dimen.follow_user_face_round));
            mHolder.tvName = (TextView) findViewById(R.id.content_item_follow_username);
            mHolder.tvTime = (TextView) findViewById(R.id.content_item_follow_time);
            mHolder.tvContent = (TextView) findViewById(R.id.content_item_follow_content);
            mHolder.rbStar = (RatingBar) findViewById(R.id.content_item_follow_ratingBar);
        }
        User user = mParams.getUser();
        // With no user the avatar and the name are hidden.
        if (user != null) {
            // 头像
            String imageName = user.getuHead();
            if (imageName != null && !imageName.equals("")) {
                mHolder.ivHead.setVisibility(VISIBLE);
                mHolder.ivHead.setVisibility(VISIBLE);
                // The same configured base as the other content views; FeedApi.getImageUrl joins
                // it with the avatar name.
                String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.content.images");
                mHolder.ivHead.setImageUrl(FeedApi.getImageUrl(baseUrl, imageName), imageLoader);
            } else {
                mHolder.ivHead.setVisibility(View.GONE);
            }

            // 昵称
            String userName = mParams.getUser().getuName();
            if (userName != null && !"".equals(userName)) {
                mHolder.tvName.setVisibility(VISIBLE);
                mHolder.tvName.setText(userName);
            } else {
                mHolder.tvName.setVisibility(View.GONE);
            }
        } else {
            mHolder.ivHead.setVisibility(View.GONE);
            mHolder.tvName.setVisibility(View.GONE);
        }
        // 时间
        String time = mParams.getDate();
        // A non-empty time is parsed by TimeUtil and shown in its standard form, or as it is when
        // it does not parse.
        if (!TextUtils.isEmpty(time)) {
            mHolder.tvTime.setVisibility(VISIBLE);
            Date date = TimeUtil.strToDate(time);
            if (date != null) {
                String str = TimeUtil.getStandardDate(date.getTime());
                mHolder.tvTime.setText(str);
            } else {
                mHolder.tvTime.setText(time);
            }
        } else {
            mHolder.tvTime.setVisibility(View.GONE);
        }
        // 内容
        String content = mParams.getContent();
        // TextUtils.isEmpty treats null and the empty string alike, like the explicit checks used
        // above.
        if (!TextUtils.isEmpty(content)) {
            mHolder.tvContent.setVisibility(VISIBLE);
            mHolder.tvContent.setText(content);
        } else {
            mHolder.tvContent.setVisibility(View.GONE);
        }
        // 评分
        int star = mParams.getStar();
        // -1 hides the bar; any other value, including 0, is shown, and setRating takes it as a
        // float, so 3 becomes 3.0f.
        if (star == -1) {
            mHolder.rbStar.setVisibility(View.GONE);
        } else {
            mHolder.rbStar.setVisibility(VISIBLE);
            mHolder.rbStar.setRating(star);
        }
    }

    /**
     * Cache of the child views, filled once in updateView.
     */
    private class Holder {
        NetworkImageView ivHead;
        TextView tvName;
        TextView tvTime;
        TextView tvContent;
        RatingBar rbStar;
    }
}
