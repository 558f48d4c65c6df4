/*
 * Builds a paged content screen for one menu entry, described by a TargetView passed in the
 * intent. A native target of flavor category fetches a Category over a Volley queue and turns each
 * of its slide items into a tab holding a list, grid, post or follow fragment. A target of flavor
 * content becomes a single page with the tab strip hidden. Fetched categories and built pager
 * adapters are kept per menu id, so a rebuild reuses them. A LoadingView shows loading, no-data
 * and error states while the pager container stays hidden.
 */
package com.welravio.app.digitalcity.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.MyFragmentPagerAdatper2;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.category.Category;
import com.welravio.app.digitalcity.bean.category.CategoryItem;
import com.welravio.app.digitalcity.bean.menu.Params;
import com.welravio.app.digitalcity.bean.menu.TargetView;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.fragment.FollowListContentFragment;
import com.welravio.app.digitalcity.fragment.GridContentFragment;
import com.welravio.app.digitalcity.fragment.ListContentFragment;
import com.welravio.app.digitalcity.fragment.PostListContentFragment;
import com.welravio.app.digitalcity.fragment.PostListContentFragment2;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlideContentActivity extends BaseConfigFragmentActivity {
	private ViewPager mPage;
	private TabPageIndicator mSlideIndicator;
	private MyFragmentPagerAdatper2 mPageAdapter;
	private String mCurMenuId;

	private LoadingView mLoadingView;
	private static final int MUTILPLE_SLIDE_VIEW = 1;
	private static final int LOADING = 2;
	private static final int NO_DATA = 3;

	private View mContainerViewPage;
	private RequestQueue mQueue;
	private TextView mTvTitle;
	private TargetView mMenuTargetView;
	/**
	 * Per-menu-id cache: category holds the fetched Category, slidAdapter the pager adapter built
	 * from it. A filled slidAdapter makes both builders skip building fragments. The type field is
	 * not read in this class.
	 */
	class MenuTargetCache {
		Category category;
		String type;
		MyFragmentPagerAdatper2 slidAdapter;
	}
	private Map<String, MenuTargetCache> mMenuTargetCacheMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A user who is not logged in is sent to LoginActivity with request code 0, and
		// onActivityResult rebuilds the pages once that sign-in succeeds.
		if (!PreferenceUtil.getInstance(this).getBoolean(
				"preference_key_is_login")) {
			Intent i = new Intent(this, LoginActivity.class);
			startActivityForResult(i, 0);
		}
		mMenuTargetView = (TargetView) getIntent().getParcelableExtra(
				"INTENT_KEY_MENU_TARGETVIEW");
		mCurMenuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
		
		setContentView(R.layout.list_content_activity);
		initViewPage();
		// Must follow the read of mMenuTargetView, because initActionBar puts its title in the
		// action bar.
		initActionBar();
		// The queue, the loading view and the cache map all have to exist before
		// initMenuTargetView runs, since the category path and the cache lookups use them.
		mQueue = Volley.newRequestQueue(SlideContentActivity.this);
		mLoadingView = (LoadingView) this.findViewById(R.id.id_main_laoding_view);
		mMenuTargetCacheMap = new HashMap<String, MenuTargetCache>();
		if (savedInstanceState != null) {
			
			// After recreation, the target view saved in onSaveInstanceState replaces the one from
			// the intent.
			mMenuTargetView = savedInstanceState
					.getParcelable("INTENT_KEY_MENU_TARGETVIEW");
			initMenuTargetView(mMenuTargetView);
		} 
		if (mMenuTargetCacheMap != null) {
			initMenuTargetView(mMenuTargetView);
		}

	}

	@Override
	public void onConfigLoadComplete() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Signed in at the login of onCreate: the pages, asked for without a user, are built anew.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			mMenuTargetCacheMap.clear();
			initMenuTargetView(mMenuTargetView);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("INTENT_KEY_MENU_TARGETVIEW", mMenuTargetView);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending category requests are cancelled so that their callbacks do not reach views of a
		// destroyed activity.
		mQueue.cancelAll();
		mQueue.stop();
		mQueue = null;

	}
	

	private void initViewPage() {
		mContainerViewPage = findViewById(R.id.id_main_container_viewpage_view);
		mPage = (ViewPager) findViewById(R.id.pager);
		mSlideIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		
		// The pager stays hidden until a builder has attached an adapter and makes it visible.
		mContainerViewPage.setVisibility(View.GONE);
	}

	protected void initActionBar() {
		final ActionBar actionBar = getActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("　");
		actionBar.setDisplayOptions(0);
		actionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		mTvTitle = new TextView(this);
		mTvTitle.setTextSize(20f);
		mTvTitle.setTextColor(Color.WHITE);
		mTvTitle.setText(mMenuTargetView.getTitle());
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		actionBar.setCustomView(mTvTitle, layoutParams);

	}

	/**
	 * Only targets of type native are handled. Flavor category uses the cached Category when there
	 * is one and otherwise fetches it. Flavor content builds a single page. Any other type or
	 * flavor only resets the loading view to status 0.
	 */
	public void initMenuTargetView(TargetView targetView) {
		if (targetView == null) {
			// get menuview failed
			mLoadingView.setStatus(0);
		} else {
			// build the content from the target view's params
			String type = targetView.getType();
			if (type != null && type.equals("native")) {
				String flavor = targetView.getFlavor();
				mLoadingView.setStatus(0);
				MenuTargetCache cache = getMenuTargetCache(mCurMenuId);
				if (flavor.equals("category")) {
					if (cache.category != null) {
						dealCategory(cache.category);
					} else {
						getCatorage(targetView.getParams());
					}
				} else if (flavor.equals("content")) {
					initContentData(targetView);
				}
			}
		}
	}

	/**
	 * Fetches the category for the item's id. onGetStarted shows the loading state, onDataChanged
	 * caches and renders the data, and onGetCompleted handles failure. The URL is the configured
	 * category base URL with the item id added by FeedApi.
	 */
	private void getCatorage(final Params item) {
		Provider<Category> mProvider = new Provider<Category>();
		mProvider.setOnProvderListener(new ProviderListener<Category>() {

			@Override
			public void onGetStarted() {
				updateMainViewShow(LOADING);
			}

			@Override
			public void onGetCompleted(ProviderResult result) {
				// On failure the pager is hidden. no_data sets the same status 2 that NO_DATA
				// uses, and net_error sets status 3.
				if (result.getStatus().equals("failure")) {
					mContainerViewPage.setVisibility(View.GONE);
					if (result.getMessage().equals("no_data")) {
						// data is null
						mLoadingView.setStatus(2);
					} else if (result.getMessage().equals("net_error")) {
						// net work error
						mLoadingView.setStatus(3);
					}

				}
			}

			@Override
			public void onDataChanged(Category data) {
				mLoadingView.setStatus(0);
				// The result is stored under mCurMenuId, so a later initMenuTargetView for the
				// same menu skips the network call.
				MenuTargetCache cache = getMenuTargetCache(mCurMenuId);
				cache.category = data;
				dealCategory(data);

			}
		});
		String catBaseUrl = ConfigManager.instance().getUrlById("th.jx.feed.category");
		String catUrl = FeedApi.getCategoryUrl(catBaseUrl, item.getId());
		String jsonValue = FeedApi.getCategoryJsonValue(item.getId());
		mProvider.get(mQueue, catUrl, jsonValue, Category.class);

	}

	/**
	 * Content of type slide is the only kind rendered; any other type leaves the view unchanged.
	 */
	private void dealCategory(Category cate) {
		//menu get category success
		if (cate.getContent() == null) {
			mLoadingView.setStatus(2);
		} else {
			if (cate.getContent().getType().equals("slide")) {
				if (cate.getContent().getItems() == null) {
					updateMainViewShow(NO_DATA);
				} else {
					initSlideCategoryData(cate.getContent().getItems());
				}
			}
		}
	}
	private void initSlideCategoryData(CategoryItem[] items) {
		if (items == null) {
			return;
		}
		if (items.length == 0)
			return;
		String menuId = mCurMenuId;
		// An adapter already cached for this menu id is reused as is, so its tabs are not rebuilt
		// from items.
		MyFragmentPagerAdatper2 adapter = getMenuTargetCache(menuId).slidAdapter;
		if (adapter == null) {
			List<String> titlesList = new ArrayList<String>();
			List<Fragment> fragmentsList = new ArrayList<Fragment>();

			for (CategoryItem item : items) {

				if (item != null) {
					// A title is added for every non-null item but a fragment only for the four
					// recognized flavors; the adapter pairs them by position, so an item with no
					// fragment takes its title back below.
					titlesList.add(item.getTitle());
					String flavor = item.getParams().getFlavor();
					if (flavor != null) {
						if (flavor.equals("listContent")) {
							Fragment fragment = new ListContentFragment();
							Bundle bundle = new Bundle();
							bundle.putParcelable("INTENT_KEY_PARAM",
									item.getParams());
							bundle.putString("INTENT_KEY_MENU_ID", menuId);
							fragment.setArguments(bundle);
							fragmentsList.add(fragment);

						} else if (flavor.equals("gridContent")) {
							Fragment fragment = new GridContentFragment();
							Bundle bundle = new Bundle();
							bundle.putParcelable("INTENT_KEY_PARAM",
									item.getParams());
							bundle.putString("INTENT_KEY_MENU_ID", menuId);
							fragment.setArguments(bundle);
							fragmentsList.add(fragment);
						} else if (flavor.equals("postListContent")) {
							Fragment fragment = new PostListContentFragment();
							Bundle bundle = new Bundle();
							bundle.putParcelable("INTENT_KEY_PARAM",
									item.getParams());
							bundle.putString("INTENT_KEY_MENU_ID", menuId);
							// In the tabbed path, post lists use PostListContentFragment with
							// posting turned off.
							bundle.putBoolean(
									"FRAGMENT_KEY_POST_ENABLE", false);
							fragment.setArguments(bundle);
							fragmentsList.add(fragment);
						} else if (flavor.equals("followListContent")) {
							Fragment fragment = new FollowListContentFragment();
							Bundle bundle = new Bundle();
							bundle.putParcelable("INTENT_KEY_PARAM",
									item.getParams());
							bundle.putString("INTENT_KEY_MENU_ID", menuId);
							fragment.setArguments(bundle);
							fragmentsList.add(fragment);
						}
					}
					// Worked case: items A (listContent), B (unknown flavor) and C (gridContent).
					// After A there are titles [A] and fragments [fA]. B leaves [A,B] against
					// [fA], so B is removed. C gives [A,C] and [fA,fC].
					if (titlesList.size() > fragmentsList.size()) {
						titlesList.remove(titlesList.size() - 1);
					}
				}

			}
			mPageAdapter = new MyFragmentPagerAdatper2(getSupportFragmentManager(),
					fragmentsList, titlesList);
			getMenuTargetCache(menuId).slidAdapter = mPageAdapter;
		} else {
			mPageAdapter = adapter;
		}
			
		// The adapter is set on the pager before setViewPager, so the indicator builds its tabs
		// from these pages. The view then starts on the first tab.
		mPage.setAdapter(mPageAdapter);
		mSlideIndicator.setViewPager(mPage);
		mSlideIndicator.notifyDataSetChanged();
		mPageAdapter.notifyDataSetChanged();
		mSlideIndicator.setCurrentItem(0);
		mContainerViewPage.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds one page from the target's own params. The menu Params are copied into a category
	 * Params, the type the fragments read under INTENT_KEY_PARAM. Post lists use
	 * PostListContentFragment2, the type that onKeyDown asks about the back key.
	 */
	private void initContentData(TargetView targetView) {
		String menuId = mCurMenuId;
		MyFragmentPagerAdatper2 adapter = getMenuTargetCache(menuId).slidAdapter;
		
		if (adapter == null) {
			List<String> titlesList = new ArrayList<String>();
			List<Fragment> fragmentsList = new ArrayList<Fragment>();
			String flavor = targetView.getParams().getFlavor();
			// A null flavor returns before any adapter is set, so the pager stays hidden.
			if (flavor == null) {
				return;
			} else {
				titlesList.add(targetView.getTitle());
				com.welravio.app.digitalcity.bean.category.Params params = new com.welravio.app.digitalcity.bean.category.Params();
				params.setFlavor(flavor);
				params.setId(targetView.getParams().getId());
				if (flavor.equals("listContent")) {
					Fragment fragment = new ListContentFragment();
					Bundle bundle = new Bundle();
					bundle.putParcelable("INTENT_KEY_PARAM", params);
					bundle.putString("INTENT_KEY_MENU_ID", menuId);
					fragment.setArguments(bundle);
					fragmentsList.add(fragment);

				} else if (flavor.equals("gridContent")) {
					Fragment fragment = new GridContentFragment();
					Bundle bundle = new Bundle();
					bundle.putParcelable("INTENT_KEY_PARAM", params);
					bundle.putString("INTENT_KEY_MENU_ID", menuId);
					fragment.setArguments(bundle);
					fragmentsList.add(fragment);
				} else if (flavor.equals("postListContent")) {
					Fragment fragment = new PostListContentFragment2();
					Bundle bundle = new Bundle();
					bundle.putParcelable("INTENT_KEY_PARAM", params);
					bundle.putString("INTENT_KEY_MENU_ID", menuId);
					bundle.putBoolean("FRAGMENT_KEY_POST_ENABLE", false);
					fragment.setArguments(bundle);
					fragmentsList.add(fragment);

				} else if (flavor.equals("followListContent")) {
					Fragment fragment = new FollowListContentFragment();
					Bundle bundle = new Bundle();
					bundle.putParcelable("INTENT_KEY_PARAM", params);
					bundle.putString("INTENT_KEY_MENU_ID", menuId);
					fragment.setArguments(bundle);
					fragmentsList.add(fragment);
				}
			}
			mPageAdapter = new MyFragmentPagerAdatper2(getSupportFragmentManager(),
					fragmentsList, titlesList);
			getMenuTargetCache(menuId).slidAdapter = mPageAdapter;
		} else {
			
			mPageAdapter = adapter;
		}
			
		mPage.setAdapter(mPageAdapter);
		mSlideIndicator.setViewPager(mPage);
		// With a single page there is no tab strip to show.
		mSlideIndicator.setVisibility(View.GONE);
		mSlideIndicator.notifyDataSetChanged();
		mSlideIndicator.setCurrentItem(0);
		mContainerViewPage.setVisibility(View.VISIBLE);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * Returns the first item marked default, otherwise the first item of the list; a null list
	 * gives null.
	 */
	public CategoryItem getDefaultCategory(List<CategoryItem> items) {
		if (items != null) {
			for (CategoryItem item : items) {
				if (item.isDefault()) {
					return item;
				}
			}
			return items.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Never returns null: a missing entry is created and stored. HashMap accepts a null key, so a
	 * null menu id still gets one shared entry.
	 */
	public MenuTargetCache getMenuTargetCache(String key) {
		MenuTargetCache cache = mMenuTargetCacheMap.get(key);
		if (cache == null) {
			cache = new MenuTargetCache();
			mMenuTargetCacheMap.put(key, cache);
		}
		return cache;
	}

	/**
	 * Switches between the pager and the loading view: the pager is shown only in
	 * MUTILPLE_SLIDE_VIEW mode, and LOADING and NO_DATA hide it while setting loading status 1 or
	 * 2.
	 */
	private void updateMainViewShow(int viewMode) {
		switch (viewMode) {
		case MUTILPLE_SLIDE_VIEW:
			mContainerViewPage.setVisibility(View.VISIBLE);
			mLoadingView.setStatus(0);
			break;
		case LOADING:
			mContainerViewPage.setVisibility(View.GONE);
			mLoadingView.setStatus(1);
			break;
		case NO_DATA:
			mContainerViewPage.setVisibility(View.GONE);
			mLoadingView.setStatus(2);
			break;
		default:
			break;
		}
	}

	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			if (fragments == null) {
				return super.onKeyDown(keyCode, event);
			} else {
				
				// Each PostListContentFragment2 is asked in turn, and the first one that handles
				// back consumes the key. Null entries fail instanceof and are skipped.
				for (Fragment fragment : fragments) {
					if (fragment instanceof PostListContentFragment2) {
						PostListContentFragment2 postFragment = (PostListContentFragment2)fragment;
						if (postFragment.onBackKeyDown()) {
							return true;
						}
					}
				}
			}
			break;
        default:
        	break;
		}
		return super.onKeyDown(keyCode, event);
		

    }  
}
