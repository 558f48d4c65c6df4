/*
 * Renders one FollowItem as a list row showing the author's head image and name, an optional
 * reply-target name, a formatted time, a star rating, the body text and a labelled copy of the
 * original post. Either constructor inflates the layout once. The first updateView call looks up
 * the child views into a Holder, and each later call only rebinds values from mParams. Every field
 * switches its view between VISIBLE and GONE, so a row reused for another item does not keep the
 * previous item's visibility.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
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

public class FollowItemView2 extends BaseViewGroup<FollowItem> {
	/**
	 * Created lazily on the first updateView, after inflation, so findViewById runs once per row
	 * rather than on every rebind.
	 */
	private Holder mHolder;

	public FollowItemView2(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.follow_list_item_2, this);
	}

	public FollowItemView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.follow_list_item_2, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		// The shared image loader comes from the application object, so the application context
		// must be a MyApplication or this cast fails.
		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.ivHead = (NetworkImageView) findViewById(R.id.content_follow_list_image_iv);
			mHolder.ivHead.setRoundConer(true, getContext().getResources()
					.getDimension(R.dimen.follow_user_face_round));
			mHolder.tvUserName = (TextView) findViewById(R.id.content_follow_list_username_tv);
			mHolder.tvRelay = (TextView) findViewById(R.id.content_follow_list_replay_tv);
			mHolder.tvTovUserName = (TextView) findViewById(R.id.content_follow_list_touser_tv);
			mHolder.tvTime = (TextView) findViewById(R.id.content_follow_list_time);
			mHolder.tvFollowContent = (TextView)
					findViewById(R.id.content_follow_list_description_tv);
			mHolder.tvOriginal = (TextView) findViewById(R.id.content_follow_list_original_tv);
			mHolder.rbStar = (RatingBar) findViewById(R.id.content_follow_list_ratingBar);
		}
		// With no item set, the row is left as it was, including any values from an earlier bind.
		if (mParams != null) {
			if (mParams.getUser() != null) {
				String imageName = mParams.getUser().getuHead();
				if (imageName != null && !imageName.equals("")) {
					mHolder.ivHead.setVisibility(VISIBLE);
					mHolder.ivHead.setVisibility(VISIBLE);
					// The head image URL joins the base URL configured under this id with the
					// user's head file name through FeedApi.getImageUrl.
					String url = ConfigManager.instance().getUrlById(
							"th.jx.feed.content.images");
					mHolder.ivHead.setImageUrl(
							FeedApi.getImageUrl(url, imageName), imageLoader);
				} else {
					mHolder.ivHead.setVisibility(GONE);
				}
				String userName = mParams.getUser().getuName();
				if (userName != null && !"".equals(userName)) {
					mHolder.tvUserName.setVisibility(View.VISIBLE);
					mHolder.tvUserName.setText(userName);
				} else {
					mHolder.tvUserName.setVisibility(View.GONE);
				}
			} else {
				// With no author at all, both the head image and the name are hidden.
				mHolder.ivHead.setVisibility(GONE);
				mHolder.tvUserName.setVisibility(View.GONE);
			}
			User toUser = mParams.getToUser();
			if (toUser != null) {
				String toUserName = toUser.getuName();
				if (toUserName != null && !"".equals(toUserName)) {
					// The reply label and the target name are shown or hidden together, so the
					// label never appears without a name.
					mHolder.tvRelay.setVisibility(View.VISIBLE);
					mHolder.tvTovUserName.setVisibility(View.VISIBLE);
					mHolder.tvTovUserName.setText(toUserName);
				} else {

					mHolder.tvTovUserName.setVisibility(View.GONE);
					mHolder.tvRelay.setVisibility(View.GONE);
				}
			} else {
				mHolder.tvRelay.setVisibility(View.GONE);
				mHolder.tvTovUserName.setVisibility(View.GONE);
			}

			String time = mParams.getDate();
			if (time != null && !"".equals(time)) {
				mHolder.tvTime.setVisibility(View.VISIBLE);
				// A null result means the text could not be turned into a Date; in that case the
				// raw date string is shown unchanged instead of the standard format.
				Date date = TimeUtil.strToDate(time);
				if (date != null) {
					String standardData = TimeUtil.getStandardDate(date
							.getTime());
					mHolder.tvTime.setText(standardData);
				} else
					mHolder.tvTime.setText(time);
			} else {
				mHolder.tvTime.setVisibility(View.GONE);
			}

			float rating = mParams.getStar();
			// A star value of exactly -1 marks an item without a rating and hides the bar; any
			// other value, including 0, is shown.
			if (rating != -1) {
				mHolder.rbStar.setRating(rating);
				mHolder.rbStar.setVisibility(View.VISIBLE);
			} else {
				mHolder.rbStar.setVisibility(View.GONE);
			}

			String description = mParams.getContent();
			if (description != null && !"".equals(description)) {
				mHolder.tvFollowContent.setVisibility(View.VISIBLE);
				mHolder.tvFollowContent.setText(description);
			} else {
				mHolder.tvFollowContent.setVisibility(View.GONE);
			}

			String content = mParams.getOriginal(); // 原贴内容
			if (content != null && !"".equals(content)) {
				mHolder.tvOriginal.setVisibility(View.VISIBLE);
				// The original post text is prefixed with the R.string.origianl label, so the
				// label and the content share one TextView.
				String originalLabel = getContext().getResources()
						.getString(R.string.origianl);
				mHolder.tvOriginal.setText(originalLabel + content);
			} else {
				mHolder.tvOriginal.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Child view references for one row, filled once in updateView and reused on later binds.
	 */
	private class Holder {
		NetworkImageView ivHead;
		TextView tvUserName;
		TextView tvRelay;
		TextView tvTovUserName;
		TextView tvTime;
		TextView tvFollowContent;
		TextView tvOriginal; // 原贴内容
		RatingBar rbStar;
	}

}
