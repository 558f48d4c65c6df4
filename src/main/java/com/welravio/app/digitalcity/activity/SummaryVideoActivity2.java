/*
 * Plays a summary's live stream or episodes in an embedded video controller, with a two-tab pager
 * for the introduction and the episode list. onCreate sets up logging, orientation, layout, the
 * Volley queue and the views, then runs getSummary. getSummary's listener drives the loading view
 * and hands data to dealSummary. dealSummary sizes the pager to one tab for live content and two
 * otherwise, then either plays the live URL or loads the episodes and plays the first through
 * onItemClick. setOrientation swaps cached layout params, but defers while the player is full
 * screen; mOnFullScreenChangedListener retries it on the next full-screen change.
 */
package com.welravio.app.digitalcity.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garlavo.media.control.AudioService;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.MediaStrategy;
import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.MyListAdapter;
import com.welravio.app.digitalcity.api.ConfigHelp;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.DeviceManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.summary.EpisodeItem;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.common.DeviceUtil;
import com.welravio.app.digitalcity.common.MyLog;
import com.welravio.app.digitalcity.ui.EpisodeItemView;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.welravio.app.digitalcity.widget.VolumnController;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SummaryVideoActivity2 extends BaseConfigFragmentActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Only when this is non-null does initComponent parse it into mMediaStrategy and give it to
	 * the controller.
	 */
	private final static String DEFAULT_PLAYER_STRATEGY = null;
	/**
	 * When non-null, onStreamSelected opens this URL in place of the path it was given.
	 */
	private final static String TEST_URL = null;

	// -----------------------------------------------------------------------------------------------------------------
	// UI controllers
	private RequestQueue mQueue;
	private ConfigHelp mConfigHelp;
	private TabPageIndicator mSlideIndicator;
	private ViewPager mPage;
	private MyViewPageAdapter mViewPageAdapter;
	private View mDescView, mEpisodeView;
	private TextView mDescTextView;
	private ListView mEpisodeListView;
	private MyListAdapter<EpisodeItem> mListAdapter;
	private List<EpisodeItem> mEpisodeItems;
	private CommonVideoController mController;
	private List<String> mPageTitle;
	private VolumnController mVolumnController;

	// -----------------------------------------------------------------------------------------------------------------
	private static class DemoMediaLogger implements MediaLog.MediaLogger {
		private static final String TAG = "NeuPlayer";

		/**
		 * Every message passes, and each level logs under the fixed TAG, ignoring the tag the
		 * caller supplies.
		 */
		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public void i(String tag, CharSequence msg) {
			Log.i(TAG, msg.toString());
		}

		@Override
		public void d(String tag, CharSequence msg) {
			Log.d(TAG, msg.toString());
		}

		@Override
		public void e(String tag, CharSequence msg) {
			Log.e(TAG, msg.toString());
		}
	}

	/**
	 * Holds one pair of layout params per orientation. In landscape, content has a fixed width and
	 * the player fills the space to its right. In portrait, the player has a fixed height and
	 * content fills the space below it. The one-pixel margins leave a gap between the two views.
	 */
	private static class LayoutHelper {
		final RelativeLayout.LayoutParams portPlayer;
		final RelativeLayout.LayoutParams portContent;
		final RelativeLayout.LayoutParams landPlayer;
		final RelativeLayout.LayoutParams landContent;

		LayoutHelper(final Resources resources) {
			landPlayer = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			landPlayer.addRule(RelativeLayout.RIGHT_OF, R.id.d_content);

			landContent = new RelativeLayout.LayoutParams(resources
					.getDimensionPixelSize(R.dimen.d_land_content_width),
					RelativeLayout.LayoutParams.FILL_PARENT);
			landContent.rightMargin = 1;

			portPlayer = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					resources.getDimensionPixelSize(R.dimen.d_port_player_height));
			portPlayer.bottomMargin = 1;

			portContent = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			portContent.addRule(RelativeLayout.BELOW, R.id.d_player);
		}
	}

	private LayoutHelper mHelper;
	/**
	 * Set when an orientation change arrives while full screen, so the full-screen listener knows
	 * to reapply the layout.
	 */
	private boolean mRequestedChangeOrientation;
	private final MediaStrategy mMediaStrategy = new MediaStrategy();

	private String path = "";
	private String type = "";
	private String summaryId = "";

	private LoadingView mLoadingView;
	private View mContentView;

	private String title;

	private String mMenuId;

	/**
	 * Drives MyViewPageAdapter.getCount; dealSummary sets it to 1 for live content, which hides
	 * the episode tab, and to 2 otherwise.
	 */
	private int mPageCount = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MediaLog.setLogger(new DemoMediaLogger());
		DeviceManager.createInstance(this);
		DeviceManager.getInstance().setScreenOrientation(this);

		setContentView(R.layout.summary_video_activity_2);

		// mController is still null here, so this call never defers and applies the current
		// orientation directly.
		setOrientation(getResources().getConfiguration());

		mConfigHelp = new ConfigHelp(this);
		mConfigHelp.onCreate(savedInstanceState);

		mQueue = Volley.newRequestQueue(this);

		summaryId = getIntent().getStringExtra("INTENT_KEY_PARAM");
		mMenuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
		initComponent();
		initPageView();

		mVolumnController = new VolumnController(this);
		// onCreate runs on the UI thread, so runOnUiThread executes getSummary immediately, after
		// the views and the volume controller exist.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getSummary();
			}
		});

	}

	@Override
	protected void onStart() {
		// The audio service is started before super.onStart and stopped in onStop, so it lives
		// only while the activity is visible.
		AudioService.startService(this, true);
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Advertisements follow the activity's resume and pause; the null checks cover callbacks
		// that arrive before initComponent has set the controller.
		if (mController != null)
			mController.resumeAdvertisement();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mController != null)
			mController.pauseAdvertisement();
	}

	@Override
	protected void onStop() {
		super.onStop();

		mConfigHelp.onStop();
		AudioService.stopService(this);
	}

	@Override
	protected void onDestroy() {
		// Media is released before the request queue is cancelled and stopped.
		if (mController != null)
			mController.releaseMedia();
		/* release the resource */
		mQueue.cancelAll();
		mQueue.stop();
		mQueue = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		mConfigHelp.onSaveInstanceState(outState);

		super.onSaveInstanceState(outState);

	}

	private void initComponent() {
		View videoView = findViewById(R.id.d_video_view);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) videoView
				.getLayoutParams();
		// The video view is sized to a 16:9 box across the screen width; for example, 1080 * 9 /
		// 16 gives 607 after integer division.
		param.height = DeviceUtil.getSreenWidth(this) * 9 / 16;
		videoView.setLayoutParams(param);

		final CommonVideoController c = (CommonVideoController) findViewById(R.id.d_video_controller);
		c.setOnCompletionListener(new MediaControl.OnCompletionListener() {
			@Override
			public void onCompletion() {
				// When playback finishes, the controller leaves full screen and keeps its control
				// bar showing.
				if (mController == null) {
					return;
				}
				mController.setFullScreen(false);
				mController.setKeepControlBar(true);
			}
		});
		if (null != DEFAULT_PLAYER_STRATEGY) {
			final MediaStrategy strategy = mMediaStrategy;
			strategy.clean();
			strategy.fromString(DEFAULT_PLAYER_STRATEGY);
			c.setMediaStrategy(strategy);
		}
		c.setOnFullScreenChangedListener(mOnFullScreenChangedListener);
		mController = c;
		mController.setOnControllerTouchLinstener(new CommonVideoController.OnControllerTouchLinstener() {
			@Override
			public void onScrollVertically(float percent, int value) {
				MyLog.d("dev_debug", "percent=" + percent + " value=" + value);
				if (mVolumnController != null) {
					// The controller's percent is scaled by 100 for display, so 0.35 shows as 35.
					mVolumnController.show(percent * 100);
				}
			}
		});
		mLoadingView = (LoadingView) findViewById(R.id.id_content_loading_view);
		mContentView = findViewById(R.id.id_summary_video_content_view);
	}

	private void initPageView() {
		mPageTitle = new ArrayList<String>();
		mPageTitle.add(getResources().getString(R.string.introduction));
		mPageTitle.add(getResources().getString(R.string.episode));

		mDescView = LayoutInflater.from(this).inflate(
				R.layout.episode_desc_view, null);
		mDescTextView = (TextView) mDescView.findViewById(R.id.textView1);

		mEpisodeView = LayoutInflater.from(this).inflate(
				R.layout.episode_list_view, null);
		mEpisodeListView = (ListView) mEpisodeView
				.findViewById(R.id.listView1);
		mEpisodeItems = new ArrayList<EpisodeItem>();
		mListAdapter = new MyListAdapter<EpisodeItem>(this,
				EpisodeItemView.class, mEpisodeItems);
		mEpisodeListView.setAdapter(mListAdapter);
		mEpisodeListView.setOnItemClickListener(this);

		mPage = (ViewPager) findViewById(R.id.pager);
		mSlideIndicator = (TabPageIndicator) findViewById(R.id.indicator);

		mViewPageAdapter = new MyViewPageAdapter();
		mPage.setAdapter(mViewPageAdapter);
		mSlideIndicator.setViewPager(mPage);
		// The pager opens on the introduction tab; dealSummary moves it to episodes only when
		// there are episodes.
		mSlideIndicator.setCurrentItem(0);
		mSlideIndicator.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		MyLog.d("play onConfigurationChanged...");
		setOrientation(newConfig);

	}

	@Override
	public void onBackPressed() {

		// Back leaves full screen first; only a second press while not full screen goes on to
		// close the activity.
		if (mController != null && mController.isFullScreen()) {
			mController.setFullScreen(false);
			return;
		}
		super.onBackPressed();
		return;
	}

	public void onBackClicked(final View view) {

		finish();

	}

	private final MediaControl.OnFullScreenChangedListener mOnFullScreenChangedListener = new MediaControl.OnFullScreenChangedListener() {

		@Override
		public void onFullScreenChanged(final boolean fullscreen) {

			MyLog.d("play OnFullScreenChangedListener fullScreen=" + fullscreen
					+ " mRequestedChangeOrientation="
					+ mRequestedChangeOrientation);
			// Only an orientation change deferred by setOrientation is replayed. setOrientation
			// checks full screen again, so entering full screen keeps the change deferred.
			if (mRequestedChangeOrientation) {
				setOrientation(getResources().getConfiguration());
			}
		}
	};

	private void getSummary() {
		Provider<Summary> pd = new Provider<Summary>();
		pd.setOnProvderListener(new ProviderListener<Summary>() {
			@Override
			public void onGetStarted() {
				mLoadingView.setStatus(1);
				mContentView.setVisibility(View.GONE);
			}

			@Override
			public void onGetCompleted(ProviderResult result) {
				// Loading view status codes: 1 while loading, 2 for no_data, 3 for net_error, and
				// 0 otherwise, which also reveals the content view.
				if (result.getMessage().equals("no_data")) {
					mLoadingView.setStatus(2);
				} else if (result.getMessage().equals("net_error")) {
					mLoadingView.setStatus(3);
				} else {
					mLoadingView.setStatus(0);
					mContentView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onDataChanged(Summary data) {
				dealSummary(data);
			}
		});

		String baseUrl = ConfigManager.instance().getUrlById(
				"th.jx.feed.summary");
		// The request carries both a URL built from the summary id and a JSON value built from the
		// menu id and the summary id.
		pd.get(mQueue, FeedApi.getSummaryUrl(baseUrl, summaryId),
				FeedApi.getSummaryJsonValue(mMenuId, summaryId), Summary.class);
	}

	private void dealSummary(Summary data) {
		if (data.getContent() == null) {
			return;
		}
		title = data.getContent().getTitle();
		type = data.getContent().getType();
		// Without a type, none of the pager, the description or playback is updated.
		if (type == null) {
			return;
		}

		if (type.equals("live")) {
			mPageCount = 1;
		} else {
			mPageCount = 2;
		}
		
		// Both must be notified so that the tab strip and the pager pick up the new mPageCount.
		mViewPageAdapter.notifyDataSetChanged();
		mSlideIndicator.notifyDataSetChanged();
		
		mDescTextView.setText(data.getContent().getSummary());
		if (type.equals("live")) {
			path = data.getContent().getVideoUrl();
			play();
		} else {
			EpisodeItem[] items = data.getContent().getEpisodes();
			// Non-live content with no episodes shows only its description and starts no playback.
			if (items == null || items.length <= 0) {
				return;
			}

			// add episode
			mEpisodeItems.addAll(Arrays.asList(items));
			mListAdapter.notifyDataSetChanged();
			mSlideIndicator.setCurrentItem(1);

			// play first episode
			onItemClick(mEpisodeListView, null, 0, 3);
			mEpisodeListView.setItemChecked(0, true);
		}
	}

	private void play() {
		onStreamSelected(path);
	}

	public void onStreamSelected(final String path) {
		final CommonVideoController c = mController;
		if (null != c) {
			// set the texts on the metadata bar
			String selectedPath = path;
			if (TEST_URL != null) {
				selectedPath = TEST_URL;
			}

			final CommonVideoController.CommonTextsEditor e = c.editTexts();
			e.setTitleText(title);
			// The metadata bar shows only the title, which was set by dealSummary or by the last
			// episode click; the description is cleared.
			e.setDescriptionText(null);
			e.commit();

			// start streaming
			MyLog.d("play url=" + selectedPath);
			final MediaRequest request = new MediaRequest(selectedPath);
			c.openMedia(request);
		}
	}

	private void setOrientation(final Configuration config) {
		final CommonVideoController c = mController;
		// While full screen, the layout is not applied now and the flag is left for
		// mOnFullScreenChangedListener.
		if (c != null && c.isFullScreen()) {
			// apply the layout once full screen is left
			mRequestedChangeOrientation = true;
			return;
		}
		mRequestedChangeOrientation = false;

		final View player = findViewById(R.id.d_player);
		final View content = findViewById(R.id.d_content);
		// The method does nothing unless the layout contains both the player and the content
		// views.
		if (player == null || content == null)
			return;

		// LayoutHelper is built on first use and reused, so each orientation always reuses the
		// same param instances.
		LayoutHelper helper = mHelper;
		if (helper == null) {
			helper = new LayoutHelper(getResources());
			mHelper = helper;
		}

		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			player.setLayoutParams(helper.landPlayer);
			content.setLayoutParams(helper.landContent);
		} else {
			player.setLayoutParams(helper.portPlayer);
			content.setLayoutParams(helper.portContent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		EpisodeItem item = mEpisodeItems.get(position);
		// A null entry in the episode list is ignored and nothing plays.
		if (item == null) {
			return;
		}

		// For live content the path from dealSummary is kept, and only the title changes below.
		if (type.equals("live")) {
			// live keeps the current path
		} else if (type.equals("video")) {
			String baseUrl = ConfigManager.instance().getUrlById(
					"th.jx.feed.video");
			// Video episodes build their URL from the configured template. tmc episodes use their
			// URL directly, and any other type plays nothing.
			path = FeedApi.getVideoUrl(baseUrl, item.getVideoUrl());
		} else if (type.equals("tmc")) {
			path = item.getVideoUrl();
		} else {
			return;
		}

		// change title
		title = item.getSubtitle();

		// Playback is posted 50 ms later on the content view's queue, so it runs after this click
		// handling has returned.
		mContentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				play();
			}
		}, 50);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
		}
		return bRet;
	}

	class MyViewPageAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// Only positions 0 and 1 have pages; the pager never asks beyond getCount, which is at
			// most 2.
			if (position == 0) {
				container.addView(mDescView);
				view = mDescView;
			} else if (position == 1) {
				container.addView(mEpisodeView);
				view = mEpisodeView;
			}
			return view;
		}

		@Override
		public int getCount() {
			return mPageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Each page object is the view itself, as returned by instantiateItem.
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The titles are the introduction and episode strings, in that order, matching the
			// page positions.
			return mPageTitle.get(position);
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		final boolean bRet = true;
		// Volume keys move the controller's volume in steps of 0.1, for example from 0.5 to 0.6,
		// which is shown as 60. Returning true consumes the key so the default handling does not
		// run; other keys go to the base class.
		float percent = mController.getVolumePercent();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			percent += 0.1;
			mVolumnController.show(percent * 100);
			mController.setVolumePercent(percent);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			percent -= 0.1;
			mVolumnController.show(percent * 100);
			mController.setVolumePercent(percent);
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
}
