/*
 * Runs the launch screen: a 2-second fade-in plays while the launcher content and menu load, and
 * the screen moves on only when the parts it waits for are done. A stored version code picks the
 * path. When it differs from the app's version, a help pager is built from a drawable array and
 * ends on a page with sign-in, register and skip actions. Otherwise launcher ad images are fetched
 * and one random image fades in before the main screen opens. The boolean fields are shared gates:
 * each async callback clears its own flag and then calls a try method, and tryToMainActivity
 * proceeds only when the animation, launcher and menu flags are all false.
 */
package com.welravio.app.digitalcity;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.welravio.app.digitalcity.activity.LoginActivity;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.activity.RegisterActivity;
import com.welravio.app.digitalcity.adapter.LauncherPageAdatper;
import com.welravio.app.digitalcity.api.BaseNet;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.PostParamBean;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.launcher.Launcher;
import com.welravio.app.digitalcity.bean.launcher.LauncherItem;
import com.welravio.app.digitalcity.bean.menu.Menu;
import com.welravio.app.digitalcity.common.MyLog;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.common.Util;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StartActivity extends BaseConfigFragmentActivity {

	private ImageView mLauncherOne;
	private ViewPager mPager;
	private View mLauncherMore;
	private LauncherPageAdatper mAdapter;
	private CirclePageIndicator mIndicator;
	/**
	 * mAAnim is the 2-second splash fade; mLaucnherAdanim is the 1.5-second fade of the chosen ad
	 * image.
	 */
	private AlphaAnimation mAAnim, mLaucnherAdanim;
	/**
	 * Set by launcher() to "help" or "ad"; while it is still empty, tryToNext does nothing, so a
	 * fade that ends before the config loads leaves the next step to launcher().
	 */
	private String mCurLauncherType = "";
	/**
	 * True while the splash fade runs; every try method holds back until it is cleared.
	 */
	private boolean mAnimLoadingFalg = false;
	private boolean mLauncherLoadingFalg = false;
	private boolean mMenuLoadingFlag = false;
	/**
	 * True from onCreate until onConfigLoadComplete, which keeps tryToHelpLauncher from building
	 * the pager before the config is in.
	 */
	private boolean mGreetingDgShow = false;
	/**
	 * Set once an ad is shown so that later bitmap arrivals don't start it again; reset before
	 * each image fetch.
	 */
	private boolean mLauncherAdFlag = false;
	private RequestQueue mQueue;
	/**
	 * Bitmaps downloaded so far in the current batch; adFailures counts the failed image requests
	 * of that batch.
	 */
	private List<Bitmap> adBmps = new ArrayList<Bitmap>();
	private int adFailures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		mQueue = Volley.newRequestQueue(this);
		View view = View.inflate(this, R.layout.start_activity, null);
		setContentView(view);
		initView();
		initAnim();

		// The fade's end listener clears mAnimLoadingFalg and calls tryToNext, so the flag must be
		// set as the fade starts.
		view.startAnimation(mAAnim);
		mAnimLoadingFalg = true;
		mGreetingDgShow = true;
		PreferenceUtil.getInstance(StartActivity.this).setBoolean("preference_key_is_get_config", true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels and stops this activity's queue and drops view references; the menu request goes
		// through a separate queue created in getMenu.
		mQueue.cancelAll();
		mQueue.stop();
		mQueue = null;
		mLauncherOne = null;
		mLauncherMore = null;
		mAdapter = null;
		mPager = null;
		mIndicator = null;
	}

	private void initView() {
		mLauncherOne = (ImageView) findViewById(R.id.id_start_launcher_one);
		mLauncherMore = findViewById(R.id.id_start_launcher_more);
		mPager = (ViewPager) findViewById(R.id.id_start_launcher_pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.id_start_launcher_indicator);
	}

	@Override
	public void onConfigLoadComplete() {
		mGreetingDgShow = false;
		// Marked as loading before launcher() runs: the help path clears it at once, and the ad
		// path keeps it set until the ad result or the images arrive.
		mLauncherLoadingFalg = true;
		launcher();
		mMenuLoadingFlag = true;
		getMenu();
	}

	public void onSigninClicked(View v) {
		Intent it = new Intent(this, LoginActivity.class);
		startActivityForResult(it, Constants.REQUEST_CODE_LOGIN);
	}

	public void onRegistClicked(View v) {
		Intent it = new Intent(this, RegisterActivity.class);
		startActivityForResult(it, Constants.REQUEST_CODE_REGISTRAT);
	}

	public void onSkipClicked(View v) {
		// Storing the current version code means the next launch finds it equal in launcher() and
		// takes the ad path instead of the help pager.
		int versionCode = Util.getAppVersionCode(this);
		PreferenceUtil.getInstance(StartActivity.this).setInt("preference_key_versionCode", versionCode);
		toMainActivity();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case Constants.REQUEST_CODE_UPDATE:
				finish();
				break;
			case Constants.REQUEST_CODE_LOGIN:
			case Constants.REQUEST_CODE_REGISTRAT:
				// A finished login or registration is handled exactly like skip, whatever the
				// result code.
				onSkipClicked(null);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	private void initAnim() {
		mAAnim = new AlphaAnimation(0.3f, 1f);
		mAAnim.setDuration(2000);
		mAAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				MyLog.d("anim loading over...");
				mAnimLoadingFalg = false;
				tryToNext();
			}
		});

		mLaucnherAdanim = new AlphaAnimation(0.3f, 1f);
		mLaucnherAdanim.setDuration(1500);
		mLaucnherAdanim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tryToMainActivity();
			}
		});
		mLaucnherAdanim.setFillEnabled(true);
		mLaucnherAdanim.setFillAfter(true);
	}

	private void launcher() {
		int versionCode = Util.getAppVersionCode(this);
		int localVersionCode = PreferenceUtil.getInstance(this).getInt("preference_key_versionCode");
		// Example: an installed version 5 with a stored 4 shows the help pager, while a stored 5
		// fetches the launcher ad.
		if(versionCode != localVersionCode) {
			mCurLauncherType = "help";
			mLauncherLoadingFalg = false;
			tryToHelpLauncher();
		} else {
			// 广告
			mCurLauncherType = "ad";
			getLauncerAd();
		}
	}

	private void getLauncerAd() {
		Provider<Launcher> pd = new Provider<Launcher>();
		pd.setOnProvderListener(new ProviderListener<Launcher>() {

			@Override
			public void onGetStarted() {

			}

			@Override
			public void onGetCompleted(ProviderResult result) {
				// On failure the ad wait ends at once; data from a successful response reaches
				// onDataChanged and then dealLauncherAD.
				if(result.getStatus().equals("failure")) {
					MyLog.e("onErrorResponse launcher ad");
					mLauncherLoadingFalg = false;
					tryToMainActivity();
				} else {
					MyLog.d("Get launcher ad json " + result.getStatus());
				}
			}

			@Override
			public void onDataChanged(Launcher data) {
				dealLauncherAD(data);
			}
		});
		String launcherUrl = ConfigManager.instance().getUrlById("th.jx.feed.launcher");
		String jsonValue = FeedApi.getLauncherJsonValue();
		pd.get(mQueue, launcherUrl, jsonValue, Launcher.class);
	}

	private void dealLauncherAD(Launcher data) {
		ArrayList<String> imageList = new ArrayList<String>();
		for(LauncherItem item : data.getContent().getItems()) {
			imageList.add(item.getImageUrl());
		}
		// An empty item list ends the ad wait and goes straight to tryToMainActivity.
		if(imageList == null || imageList.size() == 0) {
			mLauncherLoadingFalg = false;
			tryToMainActivity();
		} else {
			mLauncherAdFlag = false;
			getlauncherAdImage(imageList);
		}
	}

	/**
	 * Issues one image request per URL, each decoded to at most 480x800 in RGB_565; every success
	 * adds its bitmap and calls launcherAdDownload, so the first bitmap to arrive starts the ad.
	 */
	private void getlauncherAdImage(final ArrayList<String> images) {
		adBmps.clear();
		adFailures = 0;
		for(String name : images){
			Response.Listener<Bitmap> respListen = new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bmp) {
					adBmps.add(bmp);
					launcherAdDownload();
				}
			};
			 BaseNet.ErrorListener errListen = new BaseNet.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// launcherAdDownload still runs here so that a bitmap which arrived earlier
					// can be shown; with 3 URLs that all fail, the count reaches 3 on the last
					// error and the wait ends.
					MyLog.e("onErrorResponse ad image " + error.toString());
					launcherAdDownload();
					// When every image has failed there is no ad to wait for.
					if(++adFailures == images.size()) {
						mLauncherLoadingFalg = false;
						tryToMainActivity();
					}
				}
			};
			String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.launcher.images");
			ImageRequest imgRequest = new ImageRequest(FeedApi.getImageUrl(baseUrl, name),
					respListen, 480, 800, Bitmap.Config.RGB_565, errListen);
			mQueue.add(imgRequest);
		}
	}

	/**
	 * Synchronized because both the success and the error callbacks call it; once any bitmap is
	 * present it clears the launcher flag and tries the ad, and tryLauncherAd stops repeat calls
	 * through mLauncherAdFlag.
	 */
	private synchronized void launcherAdDownload() {
		if(adBmps.size() > 0) {
			mLauncherLoadingFalg = false;
			tryLauncherAd();
		}
	}

	private void getMenu() {
		String menuUrl = ConfigManager.instance().getUrlById("th.jx.feed.menu");
		String jsonValue = null;
		Provider<Menu> pvd = new Provider<Menu>();
		// Only SERVER mode builds a JSON body (terminal "android", mode "mainmenu"); in other
		// modes the body stays null.
		switch(Constants.CUR_DEBUG_MODE) {
			case Constants.SERVER:
				PostParamBean pb = new PostParamBean();
				pb.setTerminal("android");
				pb.setMode("mainmenu");
				Gson gson = new Gson();
				jsonValue = gson.toJson(pb);
				break;
		}
		RequestQueue queue = Volley.newRequestQueueJson(this);
		pvd.get(queue, menuUrl, jsonValue, Menu.class);
		// The flag is cleared as soon as the request is queued, so the move to the main screen
		// does not wait for the menu response.
		mMenuLoadingFlag = false;
	}

	/**
	 * Runs when the splash fade ends. On the ad path, if the launcher content is still loading,
	 * the wait is dropped and the main screen is tried; otherwise any downloaded ad is shown.
	 */
	private void tryToNext() {
		if(mCurLauncherType.equals("help")) {
			tryToHelpLauncher();
		} else if(mCurLauncherType.equals("ad")) {
			if(mLauncherLoadingFalg) {
				mLauncherLoadingFalg = false;
				tryToMainActivity();
			} else {
				tryLauncherAd();
			}
		}
	}

	private void tryLauncherAd() {
		// Skips while the splash fade runs or once an ad is showing; with no bitmaps it falls back
		// to tryToMainActivity.
		if(mAnimLoadingFalg == true || mLauncherAdFlag == true) return;
		if(adBmps.size() > 0) {
			toAdLauncher();
			mLauncherAdFlag = true;
		} else {
			tryToMainActivity();
		}
	}

	private void tryToMainActivity() {
		// All three flags must be false, so whichever callback clears the last one triggers the
		// move.
		if(mAnimLoadingFalg == false && mLauncherLoadingFalg == false && mMenuLoadingFlag == false) {
			toMainActivity();
		}
	}

	private void toAdLauncher() {
		mLauncherOne.setVisibility(View.INVISIBLE);
		int bmpSize = adBmps.size();
		Random r = new Random();
		// Picks one bitmap uniformly: with 3 bitmaps, nextInt(3) returns 0, 1 or 2.
		int n = r.nextInt(bmpSize);
		mLauncherOne.setImageBitmap(adBmps.get(n));
		// The fade's end listener calls tryToMainActivity, and fill-after keeps the image at full
		// alpha until then.
		mLauncherOne.startAnimation(mLaucnherAdanim);
	}

	private void tryToHelpLauncher() {
		// Called both from launcher() and after the fade ends; this guard lets only the later of
		// the two build the pager, since the fade clears one flag and onConfigLoadComplete clears
		// the other.
		if(mAnimLoadingFalg == true || mGreetingDgShow == true) return;
		Resources res = getResources();
		TypedArray ta = res.obtainTypedArray(R.array.launcerHelpDrawable);
		Bitmap[] bmps = new Bitmap[ta.length()];
		for(int i = 0; i < ta.length(); i++) {
			bmps[i] = BitmapFactory.decodeResource(res, ta.getResourceId(i, -1));
		}
		ta.recycle();
		List<View> list = new ArrayList<View>();
		// Every drawable except the last becomes a full-screen image page, and the last one
		// becomes the background of the inflated login view, so 4 drawables give 3 image pages
		// plus the login page.
		for(int i = 0; i < bmps.length-1; i++) {
			ImageView view = new ImageView(this);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setImageBitmap(bmps[i]);
			list.add(view);
		}
		View lastView = LayoutInflater.from(this).inflate(R.layout.start_login_view, null);
		lastView.setBackgroundDrawable(new BitmapDrawable(getResources(), bmps[bmps.length-1]));

		list.add(lastView);
		mAdapter = new LauncherPageAdatper(list);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);
		// The help path never calls tryToMainActivity; the screen is left only through the
		// sign-in, register or skip handlers.
		mLauncherMore.setVisibility(View.VISIBLE);
	}

	public void toMainActivity() {
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);
		// finish() removes the launch screen so that Back from the main screen does not return
		// here.
		finish();
	}
	
}
