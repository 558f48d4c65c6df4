/*
 * Shows the detail page of one commodity, loading it from a feed service and letting the user
 * call, comment, like and open a route map. onCreate reads the summary id and menu id from the
 * intent, creates a Volley queue owned by this activity, binds the views, and then calls
 * getSummary; its callback passes the parsed Summary to showSummary, which fills every section.
 * The comment and like requests share that queue and the progress dialog, and on success they
 * update the list, counts and icon in place. The like state is also kept in preferences under the
 * user id plus the summary id plus "_like", so it survives restarts.
 */
package com.welravio.app.digitalcity.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.route.RouteActivity;
import com.welravio.app.digitalcity.adapter.MyListAdapter;
import com.welravio.app.digitalcity.adapter.MyPageAdapter;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.summary.GalleryItems;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.common.DeviceUtil;
import com.welravio.app.digitalcity.common.MapUtil;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.common.UiUtil;
import com.welravio.app.digitalcity.ui.ContentActivityView;
import com.welravio.app.digitalcity.ui.ContentItemFollowView;
import com.welravio.app.digitalcity.ui.ContentItemOnlyImageView;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.welravio.app.digitalcity.widget.MyFixedListView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 商品详情
 */
public class SummaryCommodityActivity extends BaseConfigFragmentActivity implements View.OnClickListener {

	private MyApplication mApplication;

	/**
	 * This field and mScollView are both bound to the same scroll view id; this one is used to
	 * scroll to the bottom after a comment, the other to make the content visible.
	 */
	private ScrollView mScrollView;
	//summary_commodity
	private ScrollView mScollView;
	/**
	 * Read from the intent extra "INTENT_KEY_PARAM"; it keys every request and is part of the
	 * stored like key.
	 */
	private String summaryId;

	private ImageButton mLikeButton;
	private ImageButton mShareButton;

	private ImageButton mSendComment;
	private EditText mSendEdit;

	private TextView mBusinessTitleTv;
	private TextView mBusinessSummaryTitleTv;
	private TextView mBusinessSummaryTv;
	/**
	 * Set from the commodity's tel field in showSummary and reused by the call dialog, so it stays
	 * null until the summary has loaded.
	 */
	private String mPhoneNum;

	private LoadingView mLoadingView;

	//more flow View
	private TextView mCommodityFollowCountTv;
	private TextView mCommodityClickCountTv;
	private RatingBar mCommodityRatingBar;
	private LinearLayout mRatingBarLayout;
	private RatingBar mCommodityEditRb;
	private RelativeLayout mMoreCommentLayout;
	//商品详情
	private TextView mCommodityInfoTv;
	private TextView mCommodityAddressTv;
	private TextView mCommodityPhoneTv;
	private TextView mCommodityPriceTv;
	private TextView mNormalPriceText;
	private RelativeLayout mPhoneLayout;

	private RelativeLayout mDeadTimeLayout;
	private TextView mDeadTimeText;

	//地址和距离
	private LinearLayout mMapAddressLayout;
	private TextView mCommodityAddressDis;
	/**
	 * Both coordinates are kept as the raw strings from the response and passed unchanged to the
	 * route screen.
	 */
	private String mLongitude;
	private String mLatitude;

	private MyFixedListView mHotFollowListView;
	/**
	 * Null until initHotFollowData runs; the comment callback checks for null to choose between
	 * building the list and inserting into it.
	 */
	private List<FollowItem> mHotFollowListItems;
	private MyListAdapter<FollowItem> mHotFollowAdapter;

	private boolean hasGallery = false;
	// 滚动组件
	private AutoScrollViewPager mViewPage;
	private CirclePageIndicator mIndicator;
	private List<String> mViewPageItems;
	private MyPageAdapter<String> mViewPageAdapter;

	//activity
	private View mGallayActivityView;
	private AutoScrollViewPager mActivityViewPage;
	private CirclePageIndicator mActivityIndicator;
	private List<GalleryItems> mViewPageActivityItems;
	private MyPageAdapter<GalleryItems> mViewPageActivityAdapter;

	private RequestQueue mQueue;

	private View mGallayView;

	private String mMenuId;

	/**
	 * Cached from the summary; more than 5 makes the "more comments" row visible.
	 */
	private int mFollowCount;

	/**
	 * One progress dialog shared by the like and comment requests, shown on start and dismissed on
	 * completion.
	 */
	private Dialog mSendingDialog;

	/**
	 * True once the user has liked this summary, either read from preferences or set after a
	 * successful like; while true, the like button sends nothing.
	 */
	private boolean mLikeStatus = false;

	private RelativeLayout mActivityLayout;

    /**
     * Lets a zero-star comment through only on the second attempt; it is never set back to true,
     * so later zero-star sends post at once.
     */
    private boolean isFirstSendFlag = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary_commodity_activity);
		mApplication = (MyApplication) getApplicationContext();
		// The same extra key is forwarded to the comment list screen, so both screens identify the
		// summary the same way.
		summaryId = getIntent().getStringExtra("INTENT_KEY_PARAM");
		mMenuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
		// The queue must exist before getSummary runs below, and it is cancelled, stopped and
		// dropped in onDestroy.
		mQueue = Volley.newRequestQueue(this);

		String uid = PreferenceUtil.getInstance(mApplication).getString("preference_user_id");
		// With no user logged in the stored id may be empty, so the key becomes just the summary
		// id plus "_like".
		mLikeStatus = PreferenceUtil.getInstance(mApplication).getBoolean(uid + summaryId + "_like", false);

		initActionBar();
		mScrollView = (ScrollView) findViewById(R.id.summary_commodity_scrollview);
		mLoadingView = (LoadingView) findViewById(R.id.id_summary_loading_view);
		// Raises the loading view above the scroll view so its states cover the content until data
		// arrives.
		mLoadingView.bringToFront();

		mSendingDialog = UiUtil.getProgressDialog(this);

		// Views are bound first because the pager setup and the summary callback use these fields.
		init();
		initGallayView();
		initActivityView();
		getSummary();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling pending requests before stopping keeps late callbacks from touching views of
		// a destroyed activity.
		mQueue.cancelAll();
		mQueue.stop();
		mQueue = null;
	}

	private void init() {
		mScollView = (ScrollView) findViewById(R.id.summary_commodity_scrollview);

		mBusinessTitleTv = (TextView) findViewById(R.id.summary_commodity_name);
		mBusinessSummaryTitleTv = (TextView) findViewById(R.id.summary_commodity_business_summary_title);
		mBusinessSummaryTv = (TextView) findViewById(R.id.summary_commodity_business_summary_content);
		mCommodityInfoTv = (TextView) findViewById(R.id.summary_commodity_summary);
		mCommodityPriceTv = (TextView) findViewById(R.id.summary_commodity_price);

		mCommodityAddressTv = (TextView) findViewById(R.id.summary_commodity_contact_address);
		mCommodityAddressDis = (TextView) findViewById(R.id.summary_commodity_contact_address_distance);
		mCommodityPhoneTv = (TextView) findViewById(R.id.summary_commodity_contact_phone);

		mCommodityFollowCountTv = (TextView) findViewById(R.id.summary_commodity_followcount_tv);
		mCommodityClickCountTv = (TextView) findViewById(R.id.summary_commodity_clickcount);
		mCommodityRatingBar = (RatingBar) findViewById(R.id.summary_commodity_ratingBar);

		mCommodityEditRb = (RatingBar) findViewById(R.id.summary_ratingBar);

		mRatingBarLayout = (LinearLayout) findViewById(R.id.summary_ratingBar_layout);
		mRatingBarLayout.setVisibility(View.VISIBLE);

		mHotFollowListView = (MyFixedListView) findViewById(R.id.summary_commodity_hotfollow_listview);
		mPhoneLayout = (RelativeLayout) findViewById(R.id.summary_commodity_contact_layout);
		mPhoneLayout.setOnClickListener(this);

		mSendEdit = (EditText) findViewById(R.id.summary_news_input_et);
		mSendComment = (ImageButton) findViewById(R.id.summary_news_send_tv);
		mLikeButton = (ImageButton) findViewById(R.id.summary_news_like_tv);
		mShareButton = (ImageButton) findViewById(R.id.summary_news_share_tv);

		mSendComment.setOnClickListener(this);
		mLikeButton.setOnClickListener(this);
		mShareButton.setOnClickListener(this);

		//more flow on clicck
		mMoreCommentLayout = (RelativeLayout) findViewById(R.id.summary_commodity_followmore_layout);
		mMoreCommentLayout.setOnClickListener(this);

		mMapAddressLayout = (LinearLayout) findViewById(R.id.summary_commodity_address_layout);
		mMapAddressLayout.setOnClickListener(this);

		mActivityLayout = (RelativeLayout) findViewById(R.id.summary_commodity_activity_summary);

		mDeadTimeText = (TextView) findViewById(R.id.summary_commodity_date);

		mDeadTimeLayout = (RelativeLayout) findViewById(R.id.summary_commodity_date_layout);

		mNormalPriceText = (TextView) findViewById(R.id.summary_commodity_normal_price);
	}

	void initActionBar() {
		ActionBar ab = getActionBar();
		ab.setTitle(R.string.back);
		ab.setDisplayHomeAsUpEnabled(true);
		// Clearing all display options first and then setting only home-as-up and title through
		// the mask leaves exactly those two enabled.
		ab.setDisplayOptions(0);
		ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
				ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
	}

	private void initGallayView() {
		mGallayView = findViewById(R.id.sumary_commodity_image_gallery);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mGallayView.getLayoutParams();
		// Gives the image pager a 16:9 box from the screen width; a 1080 px wide screen gives 1080
		// * 9 / 16 = 607 px after integer division.
		param.height = DeviceUtil.getSreenWidth(this) * 9 / 16;
		mGallayView.setLayoutParams(param);
		mViewPage = (AutoScrollViewPager) mGallayView.findViewById(R.id.id_content_viewpage);
		// Pages change every 3000 ms, and a duration factor of 3 makes each slide take three times
		// the pager's normal scroll time.
		mViewPage.setInterval(3000);
		mViewPage.setScrollDurationFactor(3);
		mIndicator = (CirclePageIndicator) mGallayView.findViewById(R.id.id_content_viewpage_indicator);
	}

	private void initActivityView() {

		mGallayActivityView = findViewById(R.id.sumary_commodity_activity_gallery);
		mActivityViewPage = (AutoScrollViewPager) mGallayActivityView.findViewById(R.id.id_content_viewpage);
		mActivityViewPage.setInterval(3000);
		mActivityViewPage.setScrollDurationFactor(3);
		mActivityIndicator = (CirclePageIndicator) mGallayActivityView.findViewById(R.id.id_content_viewpage_indicator);

	}

	private void getSummary() {
		Provider<Summary> pvd = new Provider<Summary>();
		pvd.setOnProvderListener(new ProviderListener<Summary>() {
			@Override
			public void onGetStarted() {
				// Loading view states are 1 on start, 2 for "no_data", 3 for "net_error" and 0
				// once data arrives; other failure messages leave the state unchanged.
				mLoadingView.setStatus(1);
			}
			@Override
			public void onGetCompleted(ProviderResult result) {
				if (result.getStatus().equals("failure")) {
					if (result.getMessage().equals("no_data")) {
						mLoadingView.setStatus(2);
					} else if (result.getMessage().equals("net_error")) {
						mLoadingView.setStatus(3);
					}
				}
			}
			@Override
			public void onDataChanged(Summary data) {
				mLoadingView.setStatus(0);
				showSummary(data);
			}
		});

		// The base URL is looked up by id in ConfigManager, then FeedApi adds the summary id to it
		// and builds the JSON body from the menu id and summary id.
		String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.summary");
		String url = FeedApi.getSummaryUrl(baseUrl, summaryId);
		String jsonValue = FeedApi.getSummaryJsonValue(mMenuId, summaryId);
		pvd.get(mQueue, url, jsonValue, Summary.class);
	}

	private void showSummary(Summary data) {
		mScollView.setVisibility(View.VISIBLE);
		// The filled like icon appears only when a like is stored and the user is still logged in;
		// otherwise the button keeps its default image.
		if (mLikeStatus && PreferenceUtil.getInstance(this).getBoolean("preference_key_is_login")) {
			mLikeButton.setImageResource(R.drawable.chat_like_focus);
		}
		Summary.Content content = data.getContent();

		if (content != null) {
			// A null or empty image array hides the image pager entirely instead of showing an
			// empty one.
			hasGallery = content.getImageUrls() != null && content.getImageUrls().length > 0;
			if (hasGallery) {
				initGalleryData(content.getImageUrls());
				mGallayView.setVisibility(View.VISIBLE);
			} else {
				mGallayView.setVisibility(View.GONE);
			}

			//init activity gallay
			boolean hasActivity = content.getGalleryItems() != null && content.getGalleryItems().length > 0;
			if (hasActivity) {
				initActivityData(content.getGalleryItems());
				mActivityLayout.setVisibility(View.VISIBLE);
			} else {
				mActivityLayout.setVisibility(View.GONE);
			}

			initHotFollowData(content.getHotFollows());

			mFollowCount = content.getFollowCount();

			// The "more comments" row shows only above 5 follows, which matches the five-row limit
			// kept on the inline list when a comment is added.
			if (mFollowCount > 5) {
				mMoreCommentLayout.setVisibility(View.VISIBLE);
			} else {
				mMoreCommentLayout.setVisibility(View.GONE);
			}

			mLatitude = content.getCommodity().getLatitude();
			mLongitude = content.getCommodity().getLongitude();

			mBusinessTitleTv.setText(content.getTitle());
			mBusinessSummaryTitleTv.setText(content.getTitle());
			mBusinessSummaryTv.setText(content.getSummary());
			mCommodityInfoTv.setText(content.getCommodity().getInfo());
			mCommodityAddressTv.setText(content.getCommodity().getAddr());

			PreferenceUtil putil = PreferenceUtil.getInstance(this);
			String gpsLon = putil.getString("preference_gps_lon");
			String gpsLat = putil.getString("preference_gps_lat");
			// Distance is shown only when both stored GPS values and both commodity coordinates
			// are non-empty; otherwise any earlier text is cleared. Arguments go longitude,
			// latitude for the device, then for the commodity.
			if (!TextUtils.isEmpty(gpsLon) && !TextUtils.isEmpty(gpsLat)
					&& !TextUtils.isEmpty(mLongitude) && !TextUtils.isEmpty(mLatitude)) {
				// The device position comes from stored GPS preferences and the commodity position
				// from the response; the result is formatted by MapUtil.getDistanceString.
				double distance = MapUtil.GetShortDistance(
						Double.parseDouble(putil.getString("preference_gps_lon")),
						Double.parseDouble(putil.getString("preference_gps_lat")),
						Double.parseDouble(content.getCommodity().getLongitude()),
						Double.parseDouble(content.getCommodity().getLatitude()));
				mCommodityAddressDis.setText(MapUtil.getDistanceString(distance));
			} else {
				mCommodityAddressDis.setText("");
			}

			mPhoneNum = content.getCommodity().getTel();
			mCommodityPhoneTv.setText(mPhoneNum);

			mCommodityFollowCountTv.setText(mFollowCount + "");
			mCommodityRatingBar.setRating(content.getCommodity().getStar());
			mCommodityClickCountTv.setText(content.getClickCount() + "");

			float normalPrice = content.getCommodity().getNormalPrice();
			// A price field equal to exactly -1 is treated as absent, so the view keeps its layout
			// visibility; for example, 12.5 gives "市场价格 ¥12.5 元".
			if (Float.compare(-1, normalPrice) != 0) {
				mNormalPriceText.setVisibility(View.VISIBLE);
				String string = "市场价格 " + "\u00A5" + normalPrice + " 元";
				SpannableString sp = new SpannableString(string);
				// The strike-through covers the whole string, prefix and currency sign included.
				sp.setSpan(new StrikethroughSpan(), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mNormalPriceText.setText(sp);
			}

			float price = content.getCommodity().getPrice();
			// Uses the same -1 rule as the market price; 9.9 is shown as "¥9.9".
			if (Float.compare(-1, price) != 0) {
				mCommodityPriceTv.setVisibility(View.VISIBLE);
				mCommodityPriceTv.setText("\u00A5" + content.getCommodity().getPrice());
			}

			String deadline = content.getCommodity().getDeadline();
			if (deadline != null) {
				mDeadTimeLayout.setVisibility(View.VISIBLE);
				// Any deadline string containing "2099" is shown as the fixed text "无限期" instead
				// of the date; a null deadline leaves the date row as the layout set it.
				if (deadline.contains("2099")) {
					mDeadTimeText.setText("无限期");
				} else {
					mDeadTimeText.setText(deadline);
				}
			}

			String type = content.getType();
			if (type.equalsIgnoreCase("text")
					|| type.equalsIgnoreCase("image")
					|| type.equalsIgnoreCase("video")
					|| type.equalsIgnoreCase("gallery")
					|| type.equalsIgnoreCase("player")
					|| type.equalsIgnoreCase("local")) {

			} else {

			}
		}
	}

	private void initHotFollowData(FollowItem[] items) {
		mHotFollowListItems = new ArrayList<FollowItem>();
		// A new adapter is built on every call, so the list fully replaces what was shown before.
		mHotFollowListItems.addAll(Arrays.asList(items));
		mHotFollowAdapter = new MyListAdapter<FollowItem>(this, ContentItemFollowView.class, mHotFollowListItems);
		mHotFollowListView.setAdapter(mHotFollowAdapter);
		// The fixed list view has to be measured again after the adapter changes because it sits
		// inside a scroll view.
		mHotFollowListView.setListViewHeightBasedOnChildren();
	}

	private void initGalleryData(final String[] items) {
		mViewPageItems = new ArrayList<String>();
		mViewPageItems.addAll(Arrays.asList(items));
		mViewPageAdapter = new MyPageAdapter<String>(this, ContentItemOnlyImageView.class,
				mViewPageItems, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = mViewPage.getCurrentItem();
						Log.d("gallery", "position = " + position);
						Intent intent = new Intent(SummaryCommodityActivity.this, ImageBrowerActivity.class);
						// The full URL array and the current page go to the image browser, so it
						// opens on the image that was tapped.
						intent.putExtra("INTENT_KEY_PARAM", items);
						intent.putExtra("INTENT_KEY_GALLERY_POSITION", position);
						startActivity(intent);
					}
				});
		mViewPage.setAdapter(mViewPageAdapter);
		mIndicator.setViewPager(mViewPage);
		mViewPageAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
		// The image pager always starts auto-scrolling, even with one image, while the activity
		// pager below does so only with more than one item.
		mViewPage.startAutoScroll();
	}

	void initActivityData(final GalleryItems[] items) {
		mViewPageActivityItems = new ArrayList<GalleryItems>();
		mViewPageActivityItems.addAll(Arrays.asList(items));
		mViewPageActivityAdapter = new MyPageAdapter<GalleryItems>(this, ContentActivityView.class,
				mViewPageActivityItems, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		mActivityViewPage.setAdapter(mViewPageActivityAdapter);
		mActivityIndicator.setViewPager(mActivityViewPage);
		mViewPageActivityAdapter.notifyDataSetChanged();
		mActivityIndicator.notifyDataSetChanged();
		// With a single item there is nothing to rotate, so auto-scroll stays off.
		if (mViewPageActivityItems.size() > 1) {
			mActivityViewPage.startAutoScroll();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home closes the screen, and the call still goes on to the superclass handler.
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.summary_commodity_contact_layout:
				contact();
				break;
			case R.id.summary_commodity_followmore_layout: {
				Intent intent = new Intent(this, SummaryFollowActivity2.class);
				intent.putExtra("INTENT_KEY_PARAM", summaryId);
				intent.putExtra("INTENT_KEY_MENU_ID", mMenuId);
				startActivity(intent);
				break;
			}
			case R.id.summary_commodity_address_layout: {
				Intent mapIntent = new Intent(this, RouteActivity.class);
				mapIntent.putExtra("latitude", mLatitude);
				mapIntent.putExtra("longitude", mLongitude);
				startActivity(mapIntent);
				break;
			}
			case R.id.summary_news_send_tv:
				sendComment();
				break;
			case R.id.summary_news_like_tv: {
				// Only an unliked state sends a request, always with true; unliking is not offered
				// from this button.
				if (!mLikeStatus) {
					this.sendFavorite(!mLikeStatus);
				}
			}
			default:
				break;
		}
	}

	private void contact() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("拨打电话").setMessage(mPhoneNum).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL dials straight away once the user confirms the dialog, using the
				// number shown as the message.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneNum));
				startActivity(intent);
			}
		}).setNegativeButton("取消", null);
		dialog.create().show();
	}

	/**赞*/
	private void sendFavorite(boolean flag) {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);
		boolean isLogin = preferenceUtil.getBoolean("preference_key_is_login");
		// The login flag in preferences gates the request; a logged-out user only gets a toast.
		if (!isLogin) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}

		final String id = preferenceUtil.getString("preference_user_id");

		String url = ConfigManager.instance().getUrlById("th.jx.app");
		String jsonValue = FeedApi.getSendFavoriteJsonValue(mMenuId, summaryId, id, flag);

		Provider<Summary> pvd = new Provider<Summary>();
		pvd.setOnProvderListener(new ProviderListener<Summary>() {
			@Override
			public void onGetStarted() {
				mSendingDialog.show();
			}
			@Override
			public void onGetCompleted(ProviderResult result) {
				mSendingDialog.dismiss();
				if (result.getStatus().equals("failure")) {
					Toast.makeText(mApplication, R.string.operater_error_check_net, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onDataChanged(Summary data) {
				if ("success".equals(data.getStatus())) {
					// The like is remembered in memory and in preferences only when the server
					// status is "success"; any other status shows the server message.
					mLikeStatus = true;

					PreferenceUtil.getInstance(SummaryCommodityActivity.this).
							setBoolean(id + summaryId + "_like", true);

					mLikeButton.setImageResource(R.drawable.chat_like_focus);
				} else {
					Toast.makeText(mApplication, data.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		pvd.get(mQueue, url, jsonValue, Summary.class);
	}

	/**评论*/
	private void sendComment() {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);
		boolean isLogin = preferenceUtil.getBoolean("preference_key_is_login");
		if (!isLogin) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}

		String content = mSendEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "评论内容为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		final String id = preferenceUtil.getString("preference_user_id");
		// The rating is cut to an int, so 3.5 stars is sent as 3, and it goes into the request as
		// a string.
		int star = (int) mCommodityEditRb.getRating();

        // 首次以0星发送时先提醒，再次发送才提交
        if(isFirstSendFlag && 0 == star){
            Toast.makeText(this, "星级评价为0 ？", Toast.LENGTH_SHORT).show();
            // The check uses the truncated value, so any rating below 1 star counts as zero.
            isFirstSendFlag = false;
            return ;

        }

		String url = ConfigManager.instance().getUrlById("th.jx.app");
		String jsonValue = FeedApi.getSendFollowJsonValue(mMenuId, summaryId, id, content, star + "");

		Provider<Summary> pvd = new Provider<Summary>();
		pvd.setOnProvderListener(new ProviderListener<Summary>() {
			@Override
			public void onGetStarted() {
				mSendingDialog.show();
			}
			@Override
			public void onGetCompleted(ProviderResult result) {
				mSendingDialog.dismiss();
				if (result.getStatus().equals("failure")) {
					Toast.makeText(mApplication, R.string.operater_error_check_net, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onDataChanged(Summary data) {
				String followCountString = "";
				// The list and count are updated whenever content comes back, before the status
				// check below, using the first hot follow in the response as the new entry.
				if (data.getContent() != null) {
					followCountString = data.getContent().getFollowCount() + " 跟贴";
					if (mHotFollowListItems == null) {
						initHotFollowData(data.getContent().getHotFollows());
					} else {
						int size = mHotFollowListItems.size();
						// Keeps the inline list at no more than five rows: with five rows the last
						// one is dropped before the new one goes in at the top.
						if (size >= 5) {
							mHotFollowListItems.remove(size - 1);
						}
						mHotFollowListItems.add(0, data.getContent().getHotFollows()[0]);
						mHotFollowAdapter.notifyDataSetChanged();
					}
					// Posting the scroll lets the list re-layout first, so scrolling to FOCUS_DOWN
					// reaches the true bottom.
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							mScrollView.fullScroll(View.FOCUS_DOWN);
						}
					});
				}
				if ("success".equals(data.getStatus())) {
					mSendEdit.setText("");
					Toast.makeText(mApplication, "评论成功", Toast.LENGTH_SHORT).show();
					// After a success the count view shows "N 跟贴", not the bare number that
					// showSummary writes; with no content it becomes empty.
					mCommodityFollowCountTv.setText(followCountString);
					if (data.getContent() != null) {
						mCommodityRatingBar.setRating(data.getContent().getStar());
					}
				} else {
					Toast.makeText(mApplication, data.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		pvd.get(mQueue, url, jsonValue, Summary.class);
		// The keyboard is hidden as soon as the request is queued, without waiting for the reply.
		UiUtil.hideSoftInput(this);
	}
}
