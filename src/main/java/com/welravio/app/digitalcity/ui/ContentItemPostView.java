/*
 * Renders one ContentItem post in a feed: author head and name, time, description, one large
 * thumbnail or a grid of up to nine, a like line, and up to three hot follow rows. The first
 * updateView builds a Holder and creates the nine grid cells and three FollowItemView3 rows once.
 * Each later call only rebinds them from mParams and toggles their visibility. Image clicks open
 * ImageBrowerActivity with the thumbnail names. Button, more-text and follow-row clicks go to an
 * OnPostActionListener along with the Integer position held in this view's tag, which callers must
 * set.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.ImageBrowerActivity;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.common.TimeUtil;

import java.util.Date;

public class ContentItemPostView extends BaseViewGroup<ContentItem> implements
		View.OnClickListener {

	/**
	 * Each callback receives the content id and the list position taken from this view's tag.
	 * onReplayClicked also gets the user being replied to, whether the click came from a follow
	 * row, and that row's index, or -1 for the post's own reply button.
	 */
	public interface OnPostActionListener {
		void onDeleteClicked(String contentId, int position);

		void onLikeClicked(String contentId, int position);

		void onReplayClicked(String contentId, User user, boolean fromFollow,
				int position, int followIndex);

		void onShareClicked(String contentId, int position);

		void onMoreClicked(String contentId, int position);
	}

	/**
	 * May be null, in which case every click here is ignored.
	 */
	private OnPostActionListener mListener;
	/**
	 * Side in pixels of each square grid thumbnail, read from resources in the constructors, which
	 * overwrite the -1 start values.
	 */
	private int moreImageW = -1;
	private int imageMargin = -1;
	/**
	 * Base URL for content images from ConfigManager, joined with each image name by
	 * FeedApi.getImageUrl.
	 */
	private String mBaseUrl;

	public ContentItemPostView(Context context) {
		super(context);
		mBaseUrl = ConfigManager.instance().getUrlById(
				"th.jx.feed.content.images");
		moreImageW = context.getResources().getDimensionPixelSize(
				R.dimen.content_post_image_more);
		imageMargin = context.getResources().getDimensionPixelSize(
				R.dimen.content_post_gridLayout_margin);
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.content_item_post, this);
	}

	public ContentItemPostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBaseUrl = ConfigManager.instance().getUrlById(
				"th.jx.feed.content.images");
		moreImageW = context.getResources().getDimensionPixelSize(
				R.dimen.content_post_image_more);
		imageMargin = context.getResources().getDimensionPixelSize(
				R.dimen.content_post_gridLayout_margin);
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.content_item_post, this);
	}

	public void setOnPostActionListener(OnPostActionListener listener) {
		this.mListener = listener;
	}

	private Holder mHolder;

	@Override
	public void updateView() {
		super.updateView();
		Context context = getContext();

		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.head = (NetworkImageView) findViewById(R.id.content_item_post_image_iv);
			mHolder.head.setDefaultImageResId(R.drawable.ic_user);
			mHolder.tvUserName = (TextView) findViewById(R.id.content_item_post_username_tv);
			mHolder.tvTime = (TextView) findViewById(R.id.content_item_post_time);
			mHolder.tvDesc = (TextView) findViewById(R.id.content_item_post_description_tv);
			mHolder.gridViewGroup = (GridLayout) findViewById(R.id.content_item_post_gridLayout);
			mHolder.image = (NetworkImageView) findViewById(R.id.content_item_post_imageview);
			mHolder.image.setDefaultImageResId(R.drawable.content_image_test2);
			// The single large image opens the browser at its default position and passes every
			// thumbnail name.
			mHolder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentImage = new Intent(getContext(),
							ImageBrowerActivity.class);
					intentImage.putExtra("INTENT_KEY_PARAM",
							mParams.getThumbUrls());
					getContext().startActivity(intentImage);
				}
			});

			// Nine cells are created once and reused. Each gets an id and tag equal to its index,
			// so its click handler opens the browser at that image through
			// INTENT_KEY_GALLERY_POSITION.
			for (int i = 0; i < 9; i++) {
				NetworkImageView view = new NetworkImageView(context);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setVisibility(View.GONE);
				view.setId(i);
				view.setDefaultImageResId(R.drawable.content_image_test2);
				view.setTag(i);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int pos = (Integer) v.getTag();
						Intent intentImage = new Intent(getContext(),
								ImageBrowerActivity.class);
						intentImage.putExtra(
								"INTENT_KEY_PARAM",
								mParams.getThumbUrls());
						intentImage.putExtra(
								"INTENT_KEY_GALLERY_POSITION",
								pos);
						getContext().startActivity(intentImage);
					}
				});

				// Each cell is moreImageW square, with imageMargin below and to its right, so
				// neighbouring cells are one margin apart.
				ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(
						moreImageW, moreImageW);
				p.bottomMargin = imageMargin;
				p.rightMargin = imageMargin;

				GridLayout.LayoutParams params = new GridLayout.LayoutParams(p);
				view.setLayoutParams(params);
				mHolder.gridViewGroup.addView(view, params);
			}

			mHolder.btDel = (Button) findViewById(R.id.content_item_post_delete);
			mHolder.btDel.setOnClickListener(this);
			mHolder.btLike = (Button) findViewById(R.id.content_item_post_like);
			mHolder.btLike.setOnClickListener(this);
			mHolder.btReplay = (Button) findViewById(R.id.content_item_post_replay);
			mHolder.btReplay.setOnClickListener(this);
			mHolder.btShare = (Button) findViewById(R.id.content_item_post_share);
			mHolder.btShare.setOnClickListener(this);

			mHolder.listViewGroup = (ViewGroup) findViewById(R.id.content_item_post_list_group);
			// Three follow rows get ids 0 to 2, and the id indexes getHotFollows() on click.
			// Hidden rows take no clicks, so only filled rows reach the array.
			for (int i = 0; i < 3; i++) {
				FollowItemView3 fv = new FollowItemView3(context);
				fv.setId(i);
				mHolder.listViewGroup.addView(fv);
				fv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListener != null) {
							int index = v.getId();
							FollowItem item = mParams.getHotFollows()[index];
							// getTag() here is this post view's tag, not the row's, so the
							// position passed is the post's list position.
							mListener.onReplayClicked(mParams.getId(),
									item.getUser(), true,
									(Integer) getTag(), index);
						}
					}
				});
			}
			mHolder.tvLike = (TextView) findViewById(R.id.content_item_post_like_tv);
			mHolder.tvMore = (TextView) findViewById(R.id.content_item_post_more_tv);
			mHolder.tvMore.setOnClickListener(this);

			mHolder.followView = findViewById(R.id.content_item_post_follows_view);
			mHolder.devide1 = findViewById(R.id.content_item_post_devide1);
			mHolder.devide2 = findViewById(R.id.content_item_post_devide2);
		}

		// head
		if (mParams.getUser() != null) {
			String imageName = mParams.getUser().getuHead();
			if (null != imageName && !imageName.equals("")) {
				String url = FeedApi.getImageUrl(mBaseUrl, imageName);
				mHolder.head.setImageUrl(url, imageLoader);
			} else {
				// With no head name the default head shows, not the previous author's.
				mHolder.head.setImageUrl(null, imageLoader);
			}

			String userName = mParams.getUser().getuName();
			if (userName != null && !"".equals(userName)) {
				mHolder.tvUserName.setVisibility(View.VISIBLE);
				mHolder.tvUserName.setText(userName);
			} else {
				mHolder.tvUserName.setVisibility(View.GONE);
			}
			
			// The delete button shows only for a logged-in user whose stored id equals the
			// author's uid. Every other path, including a post with no user, hides it.
			if (PreferenceUtil.getInstance(getContext()).getBoolean(
					"preference_key_is_login")) {
				String uid = PreferenceUtil.getInstance(getContext())
						.getString("preference_user_id");
				String auid = mParams.getUser().getuid();
				if (uid.equals(auid)) {
					mHolder.btDel.setVisibility(View.VISIBLE);
				} else {
					mHolder.btDel.setVisibility(View.GONE);
				}
			}
			else {
				mHolder.btDel.setVisibility(View.GONE);
			}
		} else {
			mHolder.btDel.setVisibility(View.GONE);
		}

		// time
		String time = mParams.getDate();
		// A parsed date is shown through TimeUtil.getStandardDate. A string that strToDate cannot
		// parse is shown as it is, not hidden.
		if (time != null && !"".equals(time)) {
			mHolder.tvTime.setVisibility(View.VISIBLE);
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

		// description
		String desc = mParams.getDescription();
		if (desc != null && !"".equals(desc)) {
			mHolder.tvDesc.setVisibility(View.VISIBLE);
			mHolder.tvDesc.setText(desc);
		} else {
			mHolder.tvDesc.setVisibility(View.GONE);
		}

		// thumb images
		String[] urls = mParams.getThumbUrls();
		if (urls != null && urls.length > 0) {
			// All cells are hidden first, so cells filled for an earlier post with more images do
			// not stay visible.
			int childCount = mHolder.gridViewGroup.getChildCount();
			for (int i = 0; i < childCount; i++) {
				mHolder.gridViewGroup.getChildAt(i).setVisibility(View.GONE);
			}

			int imageCount = urls.length;
			// Exactly one thumbnail uses the separate large image view instead of the grid; two or
			// more go into the grid.
			if (imageCount == 1) {
				mHolder.gridViewGroup.setVisibility(View.GONE);
				mHolder.image.setVisibility(View.VISIBLE);

				String url = FeedApi.getImageUrl(mBaseUrl, urls[0]);
				mHolder.image.setImageUrl(url, imageLoader);

			} else {

				mHolder.gridViewGroup.setVisibility(View.VISIBLE);
				mHolder.image.setVisibility(View.GONE);

				// Only the first nine thumbnails show, one per cell.
				for (int i = 0; i < imageCount && i < childCount; i++) {
					NetworkImageView view = (NetworkImageView) mHolder.gridViewGroup
							.getChildAt(i);

					String url = FeedApi.getImageUrl(mBaseUrl, urls[i]);
					view.setImageUrl(url, imageLoader);
					view.setVisibility(View.VISIBLE);
				}
			}

			mHolder.gridViewGroup.setVisibility(imageCount == 1 ? View.GONE : View.VISIBLE);
		} else {
			mHolder.gridViewGroup.setVisibility(View.GONE);
			mHolder.image.setVisibility(View.GONE);
		}

		// likes
		User[] users = mParams.getLikeUser();
		if (users != null && users.length > 0) {
			// Builds text such as "#_like_# (5)  A、B" for a like count of 5 and users A and B. The
			// first eight characters, the placeholder, are then covered by an ImageSpan of
			// ic_like, so the icon draws in their place.
			String likeCount = " (" + mParams.getLikeCount() + ")  ";
			String favoriteUserStr = getFavoriteUserStr(users);

			SpannableStringBuilder likeBuilderImage = new SpannableStringBuilder(
					"#_like_#" + likeCount + favoriteUserStr);
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_like);
			likeBuilderImage.setSpan(new ImageSpan(context, bmp), 0,
					"#_like_#".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mHolder.tvLike.setText(likeBuilderImage);
			mHolder.tvLike.setVisibility(View.VISIBLE);

		} else {
			mHolder.tvLike.setVisibility(View.GONE);
		}

		// follows
		FollowItem[] items = mParams.getHotFollows();
		if (items != null && items.length > 0) {
			// Rows are hidden first, then at most three are filled: five hot follows show only the
			// first three.
			int childCount = mHolder.listViewGroup.getChildCount();
			for (int i = 0; i < childCount; i++) {
				mHolder.listViewGroup.getChildAt(i).setVisibility(View.GONE);
			}

			int num = 0;
			if (items.length > 3) {
				num = 3;
			} else {
				num = items.length;
			}

			for (int i = 0; i < num; i++) {
				FollowItemView3 view = (FollowItemView3) mHolder.listViewGroup
						.getChildAt(i);
				view.setParam(items[i]);
				view.updateView();
				view.setVisibility(View.VISIBLE);
			}

			// The first divider separates the like line from the follow rows, so it shows only
			// when both are present.
			if (users != null && users.length > 0) {
				mHolder.devide1.setVisibility(View.VISIBLE);
			} else {
				mHolder.devide1.setVisibility(View.GONE);
			}

			int followCount = mParams.getFollowCount();
			// The more text counts follows beyond the three shown: a followCount of 7 formats
			// follow_more with "4". It uses followCount, not the array length, so the two can
			// disagree.
			if (followCount > 3) {
				String str = context.getResources().getString(
						R.string.follow_more);
				mHolder.tvMore.setText(String.format(str,
						followCount - 3 + ""));
				mHolder.tvMore.setVisibility(View.VISIBLE);
				mHolder.devide2.setVisibility(View.VISIBLE);
			} else {
				mHolder.tvMore.setVisibility(View.GONE);
				mHolder.devide2.setVisibility(View.GONE);
			}

			mHolder.listViewGroup.setVisibility(View.VISIBLE);
		} else {
			mHolder.listViewGroup.setVisibility(View.GONE);
			mHolder.devide1.setVisibility(View.GONE);
			mHolder.tvMore.setVisibility(View.GONE);
			mHolder.devide2.setVisibility(View.GONE);
		}

		// The whole likes-and-follows block is hidden only when both the like users and the hot
		// follows are null or empty.
		if ((users == null || users.length == 0)
				&& (items == null || items.length == 0)) {
			mHolder.followView.setVisibility(View.GONE);
		} else {
			mHolder.followView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Joins the names with the one-character separator "、" and drops the trailing one: A and B
	 * give "A、B、", then "A、B". It needs at least one user, and updateView calls it only then.
	 */
	private String getFavoriteUserStr(User[] users) {
		StringBuilder builder = new StringBuilder();
		for (User u : users) {
			builder.append(u.getuName() + "、");
		}
		return builder.substring(0, builder.length() - 1);
	}

	/**
	 * Only the four buttons and the more text register this listener; any other id falls through
	 * to default. The reply button passes the post's author with followIndex -1.
	 */
	@Override
	public void onClick(View v) {
		if (mListener != null) {
			switch (v.getId()) {
			case R.id.content_item_post_delete:
				mListener.onDeleteClicked(mParams.getId(), (Integer) getTag());
				break;
			case R.id.content_item_post_like:
				mListener.onLikeClicked(mParams.getId(), (Integer) getTag());
				break;
			case R.id.content_item_post_replay:
				mListener.onReplayClicked(mParams.getId(), mParams.getUser(),
						false, (Integer) getTag(), -1);
				break;
			case R.id.content_item_post_share:
				mListener.onShareClicked(mParams.getId(), (Integer) getTag());
				break;
			case R.id.content_item_post_more_tv:
				mListener.onMoreClicked(mParams.getId(), (Integer) getTag());
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Cached child views, filled once on the first updateView.
	 */
	private class Holder {
		NetworkImageView head;
		TextView tvUserName;
		TextView tvTime;
		TextView tvDesc;
		GridLayout gridViewGroup;
		NetworkImageView image;
		Button btDel;
		Button btLike;
		Button btReplay;
		Button btShare;
		TextView tvLike;
		ViewGroup listViewGroup;
		TextView tvMore;
		View devide1, devide2;
		View followView;
	}

}
