/*
 * Shows one news item fetched by its id and lets the user comment on it, like it, share it and
 * vote on it. getSummary sends the request on the activity's Volley queue through a Provider, and
 * the Provider's listener feeds the parsed result to showSummary. showSummary binds the views
 * through init and fills the title, the Base64-encoded HTML body, the cover image or video player,
 * the hot follows and the vote panel. The like, comment and vote actions each repeat the Provider
 * pattern, and their callbacks update the views in place. Like and vote state persist in
 * preferences under keys built from the user id plus the summary id, read in onCreate and written
 * on success. Video playback is set up only when the content carries a video URL, and
 * setOrientation with LayoutHelper arranges the player and content for each orientation.
 */
package com.welravio.app.digitalcity.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.garlavo.media.control.AudioService;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.MediaStrategy;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.media.control.impl.CommonVideoView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.MyListAdapter;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.DeviceManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.summary.Item;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.bean.summary.Vote;
import com.welravio.app.digitalcity.common.DeviceUtil;
import com.welravio.app.digitalcity.common.MyLog;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.common.ShareCommon;
import com.welravio.app.digitalcity.common.UiUtil;
import com.welravio.app.digitalcity.ui.FollowItemView2;
import com.welravio.app.digitalcity.ui.VoteItemView;
import com.welravio.app.digitalcity.ui.VoteItemView2;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.welravio.app.digitalcity.widget.MyFixedListView;
import com.welravio.app.digitalcity.widget.VolumnController;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SummaryNewsActivity extends BaseConfigFragmentActivity implements OnClickListener{
	/**
	 * When non-null, initComponent parses this into mMediaStrategy and hands it to the controller;
	 * while it is null the controller keeps its own strategy.
	 */
	private static final String DEFAULT_PLAYER_STRATEGY = null;

	/**
	 * 文档详细
	 */
	private ActionBar mActionBar;
	private MyApplication mApplication;
	private TextView mTitleTV;
	private TextView mDateTV;
	private TextView mOriginTV;
	private WebView mSummaryWV;
	private NetworkImageView mImageView;
	private TextView mTvFollows;
	private EditText mSendEdit;
	private ImageButton mSendComment;
	private ImageButton mLikeButton;
	private ImageButton mShareButton;
	private ImageView mImageIcon;
	
	/**
	 * Item id matched in onOptionsItemSelected to open the follow list for this summary.
	 */
	private static final int MENU_ACTION_FOLLOW_ID = 0x1;
	
	private RequestQueue mQueue;
	private LoadingView mLoadingView;
	private String summaryId;
	private String mMenuId;
	
	private List<FollowItem> mHotFollowListItems;
	private MyListAdapter<FollowItem> mHotFollowAdapter;
	private MyFixedListView mHotFollowListView;
	private LinearLayout mHotFollowLayout;
	private ScrollView mScrollView;
	private TextView mMoreCommentTv;
	
	private boolean firstStartFlag = false;
	/**
	 * Filled by setContentImage and passed whole to the image browser when the cover image is
	 * tapped.
	 */
	private int mImageUrlsSize = 0;
	private String[] mImageUrls = null;
	/**
	 * Set in showSummary before setContentImage runs, so the cover icon choice and the tap
	 * behaviour in onClick both depend on it.
	 */
	private boolean hasVideo = false;
	
	/**
	 * Loaded in onCreate from the key userId + summaryId + "_like". For user "u7" and summary "42"
	 * the key is "u742_like". The like button only sends a request while this is false.
	 */
	private boolean mLikeStatus = false;
	/**
	 * Loaded from the matching "_click" key and set after a successful vote. When true, the vote
	 * panel renders as results instead of selectable rows.
	 */
	private boolean mVoteSubmmitStatus = false;
	
	private LinearLayout mEditLayout;
	private LinearLayout mVoteLayout;
	private Button mVoteSubmmit;
	private TextView mVoteTitle;
	private Item[] mVoteItems;
	private List<Item> mVoteListItems;
	private MyListAdapter<Item> mVoteListAdapter;
	private MyFixedListView mVoteListView;
	private TextView mVoteTotalNum;
	
	private String mVideoUrl = null;
	
	private Dialog mSendingDialog;
	private String mTitle = null;
	/**
	 * One shared instance, cleaned before each parse so old settings do not carry over.
	 */
	private final MediaStrategy mMediaStrategy = new MediaStrategy();
	/**
	 * Full video URL built by playVideo and read by play.
	 */
	private String path = "";
	
	private CommonVideoView mVideoView;
	private CommonVideoController mController;
	private VolumnController mVolumnController;
	
	/**
	 * Set when an orientation change arrives during full screen. The layout change is deferred
	 * until the listener below sees full screen end, and then it is applied.
	 */
	private boolean mRequestedChangeOrientation;
	private final MediaControl.OnFullScreenChangedListener mOnFullScreenChangedListener = new MediaControl.OnFullScreenChangedListener() {
		@Override
		public void onFullScreenChanged(boolean isFullScreen) {
			if (mRequestedChangeOrientation) {
				setOrientation(getResources().getConfiguration());
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initActionBar and the findViewById calls below.
		setContentView(R.layout.summary_news_activity);
		// Creates mTvFollows, which init and showSummary later hide or update.
		initActionBar();
		
		mScrollView = (ScrollView)findViewById(R.id.summary_news_scrollView);
		mApplication = (MyApplication) getApplicationContext();
		summaryId = getIntent().getStringExtra("INTENT_KEY_PARAM");
		mMenuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
		// Stores a true flag under the bare summary id, separate from the per-user keys below.
		PreferenceUtil.getInstance(this).setBoolean(summaryId, true);
		
		// The logged-in user's id is the prefix of the per-user like and vote keys.
		String preName = PreferenceUtil.getInstance(SummaryNewsActivity.this).getString(
				"preference_user_id");
		mVoteSubmmitStatus = PreferenceUtil.getInstance(SummaryNewsActivity.this).getBoolean(
				preName + summaryId + "_click", false);
		mLikeStatus = PreferenceUtil.getInstance(SummaryNewsActivity.this).getBoolean(
				preName + summaryId + "_like", false);
		// The queue belongs to this activity, and every request here goes through it; onDestroy
		// cancels and stops it.
		mQueue = Volley.newRequestQueue(this);
		
		mLoadingView = (LoadingView)findViewById(R.id.id_summary_loading_view);
		// Raised above its siblings so it covers the content while the summary loads.
		mLoadingView.bringToFront();
		
		mSendingDialog = UiUtil.getProgressDialog(this);
		
		// The views other than the loading view are bound only once the data arrives, in
		// showSummary.
		getSummary();
		
		MyLog.d("News onCreate");
	}

	@Override
	protected void onStart() {
		// Paired with the stopService call in onStop.
		AudioService.startService(this, true);
		if (this.firstStartFlag) {
			this.firstStartFlag = false;
		}
		
		super.onStart();
		
		MyLog.d("News onStart");
	}
	
	private void initActionBar(){
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(R.string.back);
		// Clears every option first. The masked call below then turns on only the bits in its
		// mask, so custom view, title and home-as-up are shown. DISPLAY_SHOW_HOME is in the value
		// but not in the mask, so it stays off.
		mActionBar.setDisplayOptions(0);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);	
	
		// Right-aligned custom view that shows the follow count and opens the follow list on tap.
		mTvFollows = new TextView(this);
		mTvFollows.setClickable(true);
		mTvFollows.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toFollowActivity();
			}
		});
		mTvFollows.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mTvFollows.setGravity(Gravity.CENTER);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
	    layout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
	    // Right margin is 6 times the factor returned by DeviceUtil.getSreenPerDpi, truncated to
	    // an int.
	    layout.rightMargin = (int) (6 * DeviceUtil.getSreenPerDpi(this));
	    mActionBar.setCustomView(mTvFollows, layout);
	}
	
	/**
	 * Drives the loading view through the Provider callbacks: status 1 on start, 0 on success, 2
	 * for a "no_data" failure and 3 for a "net_error" failure. Any other failure message leaves
	 * the status unchanged. Parsed data goes to showSummary.
	 */
	private void getSummary(){
		Provider<Summary> provider = new Provider<Summary>();
		provider.setOnProvderListener(new ProviderListener<Summary>() {
			
			@Override
			public void onGetStarted() {
				mLoadingView.setStatus(1);
			}
			
			@Override
			public void onGetCompleted(ProviderResult result) {
				if(mLoadingView != null){
					if(result.getStatus().equals("failure")){
						if(result.getMessage().equals("no_data")){
							mLoadingView.setStatus(2);
						} else if(result.getMessage().equals("net_error")){
							mLoadingView.setStatus(3);
						}
					} else {
						mLoadingView.setStatus(0);
					}
				}
			}
			
			@Override
			public void onDataChanged(Summary data) {
				showSummary(data);
			}
		});
		// The base URL comes from configuration by key, and FeedApi combines it with the summary
		// id and menu id.
		String summaryPath = ConfigManager.instance().getUrlById("th.jx.feed.summary");
		provider.get(mQueue, FeedApi.getSummaryUrl(summaryPath, summaryId), FeedApi.getSummaryJsonValue(mMenuId,summaryId), Summary.class);
	}
	

	
	private void showSummary(Summary data){
		// Binds all views first, so the fields used below and in onClick are set even when content
		// is missing.
		init();
		// The liked icon appears only when the stored like flag is set and a user is logged in.
		if(mLikeStatus && PreferenceUtil.getInstance(this).getBoolean("preference_key_is_login")){
			mLikeButton.setImageResource(R.drawable.chat_like_focus);
		}
		Summary.Content content = data.getContent();
		// With no content the views stay bound but empty.
		if(content == null){
			return;
		}
		mTitle = content.getTitle();
		mTitleTV.setText(content.getTitle());
		mDateTV.setText(content.getDate());
		mOriginTV.setText(content.getAuthor());
		mVideoUrl = content.getVideoUrl();
		// A non-empty video URL sets hasVideo and prepares the player. This must happen before
		// setContentImage so the play icon is chosen.
		if(mVideoUrl != null && !mVideoUrl.equals("")){
			hasVideo = true;
			initComponent();
		}
		String summary = content.getSummary();
		if (summary != null){
			try {
				// The body arrives Base64 encoded. Newlines become <br> so line breaks survive in
				// the HTML. A decode failure is printed and the WebView stays empty.
				String html = Base64.decode(summary).replace("\n","<br>");
				mSummaryWV.loadData(html, "text/html; charset=UTF-8", null);
			} catch (Exception e) { e.printStackTrace(); }
		  }
		
		String type = content.getType();
		// Of the listed types, only "image" has handling, and it loads the cover image; the other
		// branches do nothing.
		if (type.equalsIgnoreCase("text")) {
		} else if (type.equalsIgnoreCase("image")) {
			setContentImage(content);
		} else if (type.equalsIgnoreCase("video")) {
		} else if (type.equalsIgnoreCase("gallery")) {
		} else if (type.equalsIgnoreCase("player")) {
		} else {
		}
		
		if(content.getHotFollows() != null && content.getHotFollows().length > 0)
			initHotFollowData(content.getHotFollows());
		if(mTvFollows != null){
			mTvFollows.setBackgroundResource(R.drawable.summary_news_follow);
			mTvFollows.setText(content.getFollowCount()+" 跟贴");
		}
		// This runs after init attached the click listener, which made the view clickable. Setting
		// clickable to false here, and clearing the text, disables the more-comments link when
		// there are five or fewer follows.
		if(content.getFollowCount() <= 5){
			mMoreCommentTv.setClickable(false);
			mMoreCommentTv.setText("");
		}
		// A vote replaces the comment bar, so the edit layout and the follow count are hidden.
		Vote vote = content.getVote();
		if(vote != null){
			mEditLayout.setVisibility(View.GONE);
			mTvFollows.setVisibility(View.GONE);
			String voteType = vote.getType();
			// The choice mode set here decides which branch getVoteString takes when the vote is
			// submitted.
			if("radio".equals(voteType)){
				mVoteTitle.setText("单选");
				mVoteListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}
			if("multiple".equals(voteType)){
				mVoteTitle.setText("多选");
				mVoteListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}
			mVoteTotalNum.setText(vote.getTotalVote()+"人参与");
			mVoteItems = vote.getItems();
			boolean flag = vote.isFlag();
			// Results are shown if this user already voted or the vote's flag is false. Otherwise
			// selectable rows with a submit button are shown.
			if(mVoteSubmmitStatus || !flag)
				initVoteData2(mVoteItems);
			else
				initVoteData(mVoteItems);
		}
	}
	
	/**
	 * Copies the array into a mutable list so sendComment can insert and remove entries later. The
	 * fixed list view is then sized to its children.
	 */
	private void initHotFollowData(FollowItem[] value){
		mHotFollowLayout.setVisibility(View.VISIBLE);
		mHotFollowListItems = new ArrayList<FollowItem>();
		mHotFollowListItems.addAll(Arrays.asList(value));
		mHotFollowAdapter = new MyListAdapter<FollowItem>(this, FollowItemView2.class, mHotFollowListItems);
		mHotFollowListView.setAdapter(mHotFollowAdapter);
		mHotFollowListView.setListViewHeightBasedOnChildren();
	}
	
	/**
	 * Selectable vote rows built with VoteItemView; the submit button keeps its layout visibility.
	 */
	private void initVoteData(Item[] value){
		mVoteLayout.setVisibility(View.VISIBLE);
		mVoteListItems = new ArrayList<Item>();
		mVoteListItems.addAll(Arrays.asList(value));
		mVoteListAdapter = new MyListAdapter<Item>(this, VoteItemView.class, mVoteListItems);
		mVoteListView.setAdapter(mVoteListAdapter);
		mVoteListView.setListViewHeightBasedOnChildren();
	}
	
	/**
	 * Result rows built with VoteItemView2. The list is made non-clickable, the submit button is
	 * hidden and the title is replaced with a results label.
	 */
	private void initVoteData2(Item[] value){
		mVoteLayout.setVisibility(View.VISIBLE);
		mVoteListItems = new ArrayList<Item>();
		mVoteListItems.addAll(Arrays.asList(value));
		mVoteListAdapter = new MyListAdapter<Item>(this, VoteItemView2.class, mVoteListItems);
		mVoteListView.setAdapter(mVoteListAdapter);
		mVoteListView.setListViewHeightBasedOnChildren();
		mVoteListView.setClickable(false);
		mVoteSubmmit.setVisibility(View.GONE);
		mVoteTitle.setText("投票结果");
	}
	
	/**
	 * Places the overlay icon in one of three ways. With more than one image and no video, it sits
	 * at the bottom right. With a video, it shows the play icon centred. Otherwise it is hidden.
	 * The first image URL becomes the cover.
	 */
	private void setContentImage(Summary.Content content){
		mImageUrlsSize = content.getImageUrls().length;
		mImageUrls = content.getImageUrls();
		if(mImageUrlsSize > 1 && !hasVideo){
            mImageIcon.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageIcon
                    .getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // A rule value of 0 removes that rule, so centring from an earlier video layout does
            // not linger.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            mImageIcon.setLayoutParams(params);
        }else if(hasVideo){
        	mImageIcon.setImageResource(R.drawable.videocolorplayicon);
        	mImageIcon.setVisibility(View.VISIBLE);
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageIcon
                    .getLayoutParams();
            // Clears the corner rules so that only CENTER_IN_PARENT applies.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mImageIcon.setLayoutParams(params);
        }else{
        	mImageIcon.setVisibility(View.GONE);
        }
		Log.d("imagelog", "size="+mImageUrlsSize);
		String src = content.getImageUrls()[0];
		// A null or empty first URL hides the cover image instead of loading it.
		if (src != null && !"".equals(src)) {
			mImageView.setVisibility(View.VISIBLE);
			String path = ConfigManager.instance().getUrlById("th.jx.feed.content.images");
			mImageView.setImageUrl(FeedApi.getImageUrl(path, src), mApplication.getImageLoader());
		} else {
			mImageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Looks up every view used after the data loads and attaches this activity as click listener
	 * for the cover image, the more-comments link, the send, like and share buttons and the vote
	 * submit button.
	 */
	private void init(){
		mTitleTV = (TextView) findViewById(R.id.summary_news_title);
		mDateTV = (TextView) findViewById(R.id.summary_news_date);
		mOriginTV = (TextView) findViewById(R.id.summary_news_origin);
		mSummaryWV = (WebView) findViewById(R.id.summary_news_content_txt);
		mSummaryWV.setBackgroundColor(Color.TRANSPARENT); 
		mSummaryWV.setClickable(false);
		mImageView = (NetworkImageView) findViewById(R.id.summary_news_content_image);
		android.widget.RelativeLayout.LayoutParams param = (android.widget.RelativeLayout.LayoutParams) mImageView.getLayoutParams();
		// 16:9 height from the screen width, for example 1080 * 9 / 16 = 607 in integer math.
		param.height = DeviceUtil.getSreenWidth(this)*9/16;
		mImageView.setLayoutParams(param);
		mImageView.setOnClickListener(this);
		mHotFollowListView = (MyFixedListView)findViewById(R.id.summary_news_hotfollow_listview);
		mHotFollowLayout = (LinearLayout)findViewById(R.id.summary_news_hotfollow_layout);
		mMoreCommentTv = (TextView)findViewById(R.id.summary_news_more_comment_tv);
		mMoreCommentTv.setOnClickListener(this);
		mImageIcon = (ImageView)findViewById(R.id.summary_news_image_icon);
		mSendComment = (ImageButton)findViewById(R.id.summary_news_send_tv);
		mLikeButton = (ImageButton)findViewById(R.id.summary_news_like_tv);
		mShareButton = (ImageButton)findViewById(R.id.summary_news_share_tv);
		mSendEdit = (EditText)findViewById(R.id.summary_news_input_et);
		mSendComment.setOnClickListener(this);
		mLikeButton.setOnClickListener(this);
		mShareButton.setOnClickListener(this);
		
		mVoteLayout = (LinearLayout)findViewById(R.id.summary_news_vote_layout);
		mVoteSubmmit = (Button)findViewById(R.id.summary_news_vote_submmit_bt);
		mVoteListView = (MyFixedListView)findViewById(R.id.summary_news_vote_listview);
		mVoteSubmmit.setOnClickListener(this);
		mVoteTitle = (TextView)findViewById(R.id.summary_news_vote_title);
		mVoteTotalNum = (TextView)findViewById(R.id.summary_news_vote_total);
		mEditLayout = (LinearLayout)findViewById(R.id.summary_news_edittext);
		// For the "government" menu the comment bar and follow count are hidden.
		if(mMenuId!= null && mMenuId.equals("government")){
			mEditLayout.setVisibility(View.GONE);
			mTvFollows.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ACTION_FOLLOW_ID:
            Intent intent = new Intent(SummaryNewsActivity.this, com.welravio.app.digitalcity.activity.SummaryFollowActivity.class);
            intent.putExtra("INTENT_KEY_PARAM", summaryId);
            startActivity(intent);
			break;
		// The home/up arrow closes this activity instead of navigating to a parent.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		Intent intentImage;
		switch (v.getId()) {
		case R.id.summary_news_content_image:
			// With a video, tapping the cover swaps it for the video view and starts playback
			// instead of opening the image browser.
			if(hasVideo){
				mVideoView.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.INVISIBLE);
				playVideo();
				break;
			}
			intentImage = new Intent(SummaryNewsActivity.this, ImageBrowerActivity.class);
			intentImage.putExtra("INTENT_KEY_PARAM", mImageUrls);
			startActivity(intentImage);
			break;
		case R.id.summary_news_send_tv:
			sendComment();
			break;
		case R.id.summary_news_more_comment_tv:
			toFollowActivity();
			break;
		case R.id.summary_news_like_tv:
			// A like is sent only when not yet liked, so sendFavorite is always called with true
			// from here.
			if(!mLikeStatus){
				sendFavorite(!mLikeStatus);
			}
			break;
		case R.id.summary_news_share_tv:
			ShareCommon.getInstance().showShare(this, mTitle);
			break;
		case R.id.summary_news_vote_submmit_bt:
			sendVote();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the follow list with both the summary id and menu id.
	 */
	private void toFollowActivity(){
		Intent intent = new Intent(SummaryNewsActivity.this, com.welravio.app.digitalcity.activity.SummaryFollowActivity2.class);
        intent.putExtra("INTENT_KEY_PARAM", summaryId);
        intent.putExtra("INTENT_KEY_MENU_ID", mMenuId);
        startActivity(intent);
	}
	
	/**
	 * Reports whether a vote was recorded for this user and item.
	 */
	public boolean getVoteSummitStatus(){
		return mVoteSubmmitStatus;
	}
	
	/**
	 * Joins the configured video base URL with the content's video URL into path, then starts
	 * playback.
	 */
	private void playVideo(){
		String path = ConfigManager.instance().getUrlById("th.jx.feed.video");
		this.path = FeedApi.getVideoUrl(path, mVideoUrl);
		play();
	}
	
	private void initComponent() {
	    mVideoView = (CommonVideoView) findViewById(R.id.d_video_view);
	    android.widget.RelativeLayout.LayoutParams param = (android.widget.RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        // Same 16:9 height rule as the cover image, so swapping between them keeps the layout.
        param.height = DeviceUtil.getSreenWidth(this)*9/16;
        mVideoView.setLayoutParams(param);
		MediaLog.setLogger(new DemoMediaLogger());
		
		// The device manager is created before its orientation call and before setOrientation
		// runs.
		DeviceManager.createInstance(this);
		DeviceManager.getInstance().setScreenOrientation(this);
		// mController is still null here, so the full-screen check in setOrientation is skipped
		// and the layout is applied directly.
		setOrientation(getResources().getConfiguration());
		
		final CommonVideoController controller = (CommonVideoController) findViewById(R.id.d_video_controller);
		if (DEFAULT_PLAYER_STRATEGY != null) {
			final MediaStrategy mMediaStrategy = this.mMediaStrategy;
			mMediaStrategy.clean();
			mMediaStrategy.fromString(DEFAULT_PLAYER_STRATEGY);
			controller.setMediaStrategy(mMediaStrategy);
		}
		controller.setOnFullScreenChangedListener(mOnFullScreenChangedListener);
		mController = controller;
		// A vertical drag shows the volume indicator at percent times 100; for example 0.35 shows
		// 35.
		controller.setOnControllerTouchLinstener(new CommonVideoController.OnControllerTouchLinstener() {

			@Override
			public void onScrollVertically(float percent, int value) {
				MyLog.d("volumelog", "percent="+percent+" value="+value);
				if(mVolumnController != null){
					mVolumnController.show(100*percent);
				}
			}
			
		});
		// Created after the listener is registered. The null check in onScrollVertically covers
		// that gap.
		mVolumnController = new VolumnController(this);
	}

	private LayoutHelper mHelper;

	/**
	 * While the controller is in full screen, only records the request and returns. Otherwise it
	 * applies landscape or portrait params to the player and content views, if both exist. The
	 * helper is built once and reused.
	 */
	private void setOrientation(final Configuration configuration) {
		if (mController != null && mController.isFullScreen()) {
			mRequestedChangeOrientation = true;
			return;
		}
		
		mRequestedChangeOrientation = false;
		final View player = findViewById(R.id.d_player);
		final View content = findViewById(R.id.d_content);
		if (player == null || content == null) {
			return;
		}
		
		LayoutHelper helper = mHelper;
		if (helper == null) {
			helper = new LayoutHelper(getResources());
			mHelper = helper;
		}
		
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			player.setLayoutParams(helper.landPlayer);
			content.setLayoutParams(helper.landContent);
		} else {
			player.setLayoutParams(helper.portPlayer);
			content.setLayoutParams(helper.portContent);
		}
	}
	
	/**
	 * Holds four precomputed param sets. In landscape, the content has a fixed width and the
	 * player fills the space to its right. In portrait, the player has a fixed height at the top
	 * and the content fills the space below it. The 1-pixel margins separate the two.
	 */
	private static class LayoutHelper {
		final LayoutParams landPlayer;
		final LayoutParams landContent;
		final LayoutParams portPlayer;
		final LayoutParams portContent;

		LayoutHelper(final Resources res) {
			final LayoutParams landPlayer = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			landPlayer.addRule(RelativeLayout.RIGHT_OF, R.id.d_content);
			this.landPlayer = landPlayer;
			
			final LayoutParams landContent = new LayoutParams(res.getDimensionPixelSize(R.dimen.d_land_content_width), LayoutParams.MATCH_PARENT);
			landContent.rightMargin = 1;
			this.landContent = landContent;

			final LayoutParams portPlayer = new LayoutParams(LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.d_port_player_height));
			portPlayer.bottomMargin = 1;
			this.portPlayer = portPlayer;

			final LayoutParams portContent = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			portContent.addRule(RelativeLayout.BELOW, R.id.d_player);
			this.portContent = portContent;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are handled only once a video controller exists. Until then they go to the
		// default handling.
		if(mController != null){
			float percent = mController.getVolumePercent();
			switch(keyCode){
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Each press moves the controller's volume by 0.1. For example, 0.5 becomes 0.6
				// and the indicator shows 60. Returning true consumes the key.
				percent+=0.1;
				mVolumnController.show(percent*100);
				mController.setVolumePercent(percent);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				percent-=0.1;
				mVolumnController.show(percent*100);
				mController.setVolumePercent(percent);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void play(){
	    onStreamSelected(path);
	}

	/**
	 * Does nothing before initComponent has set the controller. Otherwise it clears the
	 * description text, commits the edit and opens the URL as a new media request.
	 */
	private void onStreamSelected(final String url) {
		final CommonVideoController controller = mController;
		if (controller == null) {
			return;
		}
		CommonVideoController.CommonTextsEditor editor = controller.editTexts();
		editor.setDescriptionText(null);
		editor.commit();
		
		MyLog.d("play url="+url);
		final MediaRequest request = new MediaRequest(url);
		controller.openMedia(request);
	}
	
	/**
	 * Installed by initComponent. It logs every level under one fixed tag, ignores the tag passed
	 * in, and reports itself always enabled.
	 */
	private static class DemoMediaLogger implements MediaLog.MediaLogger {

		private static final String TAG = "NeuPlayer";

		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public void i(final String tag, final CharSequence message) {
			Log.i(DemoMediaLogger.TAG, message.toString());
		}

		@Override
		public void d(final String tag, final CharSequence message) {
			Log.d(DemoMediaLogger.TAG, message.toString());
		}

		@Override
		public void e(final String tag, final CharSequence message) {
			Log.e(DemoMediaLogger.TAG, message.toString());
		}

	}
	

	@Override
	protected void onResume() {
		super.onResume();
		final CommonVideoController controller = mController;
		if (controller != null) {
			// Paired with pauseAdvertisement in onPause. Both are skipped when no video was set
			// up.
			controller.resumeAdvertisement();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		final CommonVideoController controller = mController;
		if (controller != null) {
			controller.pauseAdvertisement();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the audio service started in onStart.
		AudioService.stopService(this);
	}

	@Override
	protected void onDestroy() {
		final CommonVideoController controller = mController;
		if (controller != null) {
			// Player resources are released before the references and the queue are dropped.
			controller.releaseMedia();
		}
		mApplication = null;
		mTitleTV = null;
		mDateTV = null;
		mOriginTV = null;
		mSummaryWV = null;
		mImageView = null;
		mActionBar = null;
		mTvFollows = null;
		// Pending requests are cancelled and the queue stopped before it is nulled.
		mQueue.cancelAll();
		mQueue.stop();
		mQueue = null;
		mLoadingView = null;
		summaryId = null;
		mMenuId = null;
		mHotFollowListItems = null;
		mHotFollowAdapter = null;
		mHotFollowListView = null;
		mHotFollowLayout = null;
		mImageUrls = null;
		mMoreCommentTv = null;
		mImageIcon = null;
		mSendComment = null;
		mLikeButton = null;
		mShareButton = null;
		mSendEdit = null;
		mVoteSubmmit = null;
		mVoteTitle = null;
		mVoteLayout = null;
		mVoteListItems = null;
		mVoteListAdapter = null;
		mVoteListView = null;
		super.onDestroy();
	}

    /**
     * Requires a logged-in user and otherwise shows a toast. On a "success" response, it sets the
     * icon, mLikeStatus and the per-user "_like" preference to match flag. Any other status shows
     * the server message.
     */
    private void sendFavorite(final boolean flag) {
        PreferenceUtil pref = PreferenceUtil.getInstance(this);
        if (!pref.getBoolean("preference_key_is_login")) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        final String uid = pref.getString("preference_user_id");

        String path = ConfigManager.instance().getUrlById("th.jx.app");

        String jsonValue = FeedApi.getSendFavoriteJsonValue("news", summaryId,
                uid, flag);

        Provider<Summary> provider = new Provider<Summary>();
        provider.setOnProvderListener(new ProviderListener<Summary>() {

            @Override
            public void onGetStarted() {
                mSendingDialog.show();
            }

            @Override
            public void onGetCompleted(ProviderResult result) {
                mSendingDialog.dismiss();
                // A network-level failure shows a generic error toast. Failures the server reports
                // in its response are handled in onDataChanged.
                if (result.getStatus().equals("failure")) {
                  Toast.makeText(mApplication, R.string.operater_error_check_net,
                          Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDataChanged(Summary data) {
                if (data != null) {
                    if ("success".equals(data.getStatus())) {
                        if (flag) {
                            mLikeButton.setImageResource(R.drawable.chat_like_focus);
                            mLikeStatus = true;
                            PreferenceUtil
                    				.getInstance(mApplication)
                    				.setBoolean(
                    						uid + summaryId + "_like", true);
                            
                        } else {
                            mLikeButton.setImageResource(R.drawable.chat_like_dark);
                            mLikeStatus = false;
                            PreferenceUtil
                    				.getInstance(mApplication)
                    				.setBoolean(
                    						uid + summaryId + "_like", false);
                        }
                    } else {
                        Toast.makeText(mApplication, data.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        provider.get(mQueue, path, jsonValue, Summary.class);
    }
	
	/**
	 * Requires login and a non-empty input. On response, it updates the hot follows and, on
	 * success, clears the input and refreshes the follow count in the action bar.
	 */
	private void sendComment(){
	    PreferenceUtil pref = PreferenceUtil.getInstance(this);
	    if (!pref.getBoolean("preference_key_is_login")) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
		String content = mSendEdit.getText().toString();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(this, "评论内容为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String uid = pref.getString("preference_user_id");
		
		String path = ConfigManager.instance().getUrlById("th.jx.app");
		
		String jsonValue = FeedApi.getSendFollowJsonValue("news", summaryId, uid, content, null);
		
		Provider<Summary> provider = new Provider<Summary>();
		provider.setOnProvderListener(new ProviderListener<Summary>() {

			@Override
			public void onGetStarted() {
				mSendingDialog.show();
			}

			@Override
			public void onGetCompleted(ProviderResult result) {
				mSendingDialog.dismiss();
				if(result.getStatus().equals("failure")){
					Toast.makeText(mApplication, R.string.operater_error_check_net, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onDataChanged(Summary data) {
				String followCount = "";
				if(data.getContent() != null){
					followCount = data.getContent().getFollowCount()+" 跟贴";
					// If no hot list exists yet, it is built from the returned hot follows.
					if(mHotFollowListItems == null){
						initHotFollowData(data.getContent().getHotFollows());
					} else {
						// keep at most five hot follows, newest first
						int size = mHotFollowListItems.size();
						if(size >= 5)
							mHotFollowListItems.remove(size -1);
						// The first returned hot follow goes in at index 0. A list of five drops
						// its last item and then gains the new one, so it stays at five.
						mHotFollowListItems.add(0, data.getContent().getHotFollows()[0]);
						mHotFollowAdapter.notifyDataSetChanged();
					}
					// Posted so the scroll runs after the list change has been laid out.
					final Handler handler = new Handler();   
					handler.post(new Runnable() {          
					    @Override
					    public void run() {               
					      mScrollView.fullScroll(ScrollView.FOCUS_DOWN);          
					    }      
					  });
					
				}
				if("success".equals(data.getStatus())){
					mSendEdit.setText("");
					Toast.makeText(mApplication, "评论成功", Toast.LENGTH_SHORT).show();
					mTvFollows.setText(followCount);
				} else {
					Toast.makeText(mApplication, data.getMessage(),Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		provider.get(mQueue, path, jsonValue, Summary.class);	
		// Hides the keyboard right after the request is queued, without waiting for the reply.
		UiUtil.hideSoftInput(this);
	}
	
	/**
	 * Requires login and at least one selected option. A successful reply records the vote in
	 * memory and under the "_click" preference. The returned vote is then shown as results,
	 * because mVoteSubmmitStatus is now true.
	 */
	private void sendVote(){
        PreferenceUtil pref = PreferenceUtil.getInstance(this);
        if (!pref.getBoolean("preference_key_is_login")) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
		final String voteContent = getVoteString();
		if(voteContent == null || voteContent.equals("")){
			Toast.makeText(this, "请选择投票", Toast.LENGTH_SHORT).show();
			return;
		}
		final String uid = pref.getString("preference_user_id");
		String path = ConfigManager.instance().getUrlById("th.jx.app");
		String jsonValue = FeedApi.getSendVoteJsonValue(summaryId, uid, voteContent);
		Provider<Summary> provider = new Provider<Summary>();
		provider.setOnProvderListener(new ProviderListener<Summary>() {

			@Override
			public void onGetStarted() {
				mSendingDialog.show();
			}

			@Override
			public void onGetCompleted(ProviderResult result) {
				mSendingDialog.dismiss();
				if(result.getStatus().equals("failure")){
					Toast.makeText(mApplication, R.string.operater_error_check_net, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onDataChanged(Summary data) {
				if("success".equals(data.getStatus())){
					Toast.makeText(mApplication, "投票成功.", Toast.LENGTH_SHORT).show();
					mVoteSubmmitStatus = true;
					
					PreferenceUtil
							.getInstance(mApplication)
							.setBoolean(
									uid + summaryId + "_click", true);
					
					// The panel refreshes from the vote data returned in the reply, so the totals
					// reflect the new vote.
					Vote vote = data.getContent().getVote();
					if(vote != null){
						mVoteItems = vote.getItems();
						boolean flag = vote.isFlag();
						if(mVoteSubmmitStatus || !flag){
							initVoteData2(mVoteItems);
							mVoteTotalNum.setText(vote.getTotalVote()+"人参与");
							final Handler handler = new Handler();   
							handler.post(new Runnable() {          
							    @Override
							    public void run() {               
							      mScrollView.fullScroll(ScrollView.FOCUS_DOWN);          
							    }      
							  });
						}
					}
				} else {
					Toast.makeText(mApplication, data.getMessage(),Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		provider.get(mQueue, path, jsonValue, Summary.class);	
	}
	
	// ids of the checked vote items, joined with "|"
	private String getVoteString(){
		String voteString = null;
		// Single choice yields the id at the checked position, or null when nothing is checked.
		if(mVoteListView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE){
			int pos = mVoteListView.getCheckedItemPosition();
			if(pos != ListView.INVALID_POSITION)
				voteString = mVoteItems[pos].getId();
		} else if(mVoteListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE){
			// Walks every item index. For example, ids a, b and c with positions 0 and 2 checked
			// give "a|c" after the trailing separator is cut.
			SparseBooleanArray sparseBooleanArray = mVoteListView.getCheckedItemPositions();  
			if(sparseBooleanArray != null){
				int size = mVoteItems.length;
				StringBuilder sb = new StringBuilder();
				for(int i = 0; i<size; i++){
					if(sparseBooleanArray.get(i) == true)
					{
						sb.append(mVoteItems[i].getId());
						sb.append("|");
					}
				}
				if(sb.length()>0)
					voteString = sb.substring(0, sb.length()-1);
				return voteString;
			}
		}
		// Also reached when the choice mode is neither single nor multiple, and then the result is
		// null.
		return voteString;
	}

}
