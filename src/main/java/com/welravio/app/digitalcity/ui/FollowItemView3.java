/*
 * Renders one FollowItem as a list row in the follow_list_item_3 layout, showing the author's head
 * image and name, the reply target, a formatted time, the body text and a labelled original post,
 * while always hiding the star rating. Both constructors store the application object and the
 * context before inflating, and updateView reads them: the application supplies the image loader
 * and the context supplies dimensions and strings. Child views are found once into a Holder on the
 * first bind. Every later bind sets each view's text and its VISIBLE or GONE state from mParams,
 * so recycled rows carry nothing over.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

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

public class FollowItemView3 extends BaseViewGroup<FollowItem> {
	private Holder mHolder;
	/**
	 * Cast at construction, so a context whose application context is not a MyApplication fails
	 * here rather than at bind time.
	 */
	private MyApplication mApplication;
	private Context mContext;
	public FollowItemView3(Context context) {
		super(context);
		mApplication = (MyApplication) context
				.getApplicationContext();
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.follow_list_item_3, this);
	}

	public FollowItemView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		mApplication = (MyApplication) context
				.getApplicationContext();
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.follow_list_item_3, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		// Lookup happens on the first bind rather than in the constructor; the layout is already
		// inflated by then, so the ids resolve.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.ivHead = (NetworkImageView) findViewById(R.id.content_follow_list_image_iv);
			mHolder.ivHead.setRoundConer(true, mContext.getResources()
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
		// A null item leaves every view untouched.
		if (mParams != null) {
			if (mParams.getUser() != null) {
				String imageName = mParams.getUser().getuHead();
				if (imageName != null && !imageName.equals("")) {
					mHolder.ivHead.setVisibility(VISIBLE);
					mHolder.ivHead.setVisibility(VISIBLE);
					// The head image URL is the base URL configured under this id, combined with
					// the head file name by FeedApi.getImageUrl.
					String url = ConfigManager.instance().getUrlById(
							"th.jx.feed.content.images");
                    mHolder.ivHead.setImageUrl(
							FeedApi.getImageUrl(url, imageName), mApplication.getImageLoader());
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
				mHolder.ivHead.setVisibility(GONE);
				mHolder.tvUserName.setVisibility(View.GONE);
			}
			User toUser = mParams.getToUser();
			// The reply label and the target name switch together; a target user with a null or
			// empty name hides both, the same as having no target.
			if (toUser != null) {
				String toUserName = toUser.getuName();
				if (toUserName != null && !"".equals(toUserName)) {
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
				// When the date text cannot be turned into a Date, the raw string is displayed as
				// it is.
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

			// The rating bar is hidden on every bind, whatever value getStar holds.
			mHolder.rbStar.setVisibility(View.GONE);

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
				// The label string and the original post content are joined into one TextView.
				String originalLabel = mContext.getResources()
						.getString(R.string.origianl);
				mHolder.tvOriginal.setText(originalLabel + content);
			} else {
				mHolder.tvOriginal.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Holds the child views found in the first updateView, so later binds skip findViewById.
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
