package com.welravio.app.digitalcity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.viewpagerindicator.TabPageIndicator;
import com.welravio.app.digitalcity.Constants;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.MyFragmentPagerAdatper2;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.GetGPS;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.PostParamBean;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.category.Category;
import com.welravio.app.digitalcity.bean.category.CategoryItem;
import com.welravio.app.digitalcity.bean.category.Params;
import com.welravio.app.digitalcity.bean.menu.TargetView;
import com.welravio.app.digitalcity.fragment.FilterListContentFragment;
import com.welravio.app.digitalcity.fragment.FollowListContentFragment;
import com.welravio.app.digitalcity.fragment.GridContentFragment;
import com.welravio.app.digitalcity.fragment.LineContentFragment;
import com.welravio.app.digitalcity.fragment.ListContentFragment;
import com.welravio.app.digitalcity.fragment.MenuFragment;
import com.welravio.app.digitalcity.fragment.PostListContentFragment;
import com.welravio.app.digitalcity.fragment.PostListContentFragment2;
import com.welravio.app.digitalcity.fragment.RouteContentFragment;
import com.welravio.app.digitalcity.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen under every other one: a LEFT and a RIGHT side menu fetched from th.jx.feed.menu. A
 * LEFT click shows that menu's pages here (the default LEFT item at launch), with the pager and
 * ids of list_content_activity as SlideContentActivity builds them; any other target opens its
 * own screen.
 */
public class MainActivity extends BaseConfigFragmentActivity implements
		MenuFragment.MenuItemClickListern {
	private static final int MENU_SEARCH = 1;
	private static final int MENU_RIGHT = 2;

	private DrawerLayout mDrawer;
	private View mContainerViewPage;
	private ViewPager mPage;
	private TabPageIndicator mSlideIndicator;
	private LoadingView mLoadingView;
	private RequestQueue mQueue;
	private String mCurMenuId;
	private TargetView mCurTarget;
	/** Set once the menu request is out, so a later config load does not rebuild the menus. */
	private boolean mMenuRequested;
	/** Pages built per menu id, so returning to a menu reuses them without a request. */
	private Map<String, MyFragmentPagerAdatper2> mPagesCache = new HashMap<String, MyFragmentPagerAdatper2>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		mDrawer = (DrawerLayout) findViewById(R.id.id_main_drawer);
		mContainerViewPage = findViewById(R.id.id_main_container_viewpage_view);
		mPage = (ViewPager) findViewById(R.id.pager);
		mSlideIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mLoadingView = (LoadingView) findViewById(R.id.id_main_laoding_view);
		mContainerViewPage.setVisibility(View.GONE);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mQueue = Volley.newRequestQueue(this);
		// Menus kept by the fragment manager after a recreation fire no default item again.
		mMenuRequested = savedInstanceState != null;
		if (savedInstanceState != null) {
			TargetView shown = savedInstanceState.getParcelable("INTENT_KEY_MENU_TARGETVIEW");
			if (shown != null) {
				showMenuPages(shown, shown.getParams().getId());
			}
		}
		if (ConfigManager.instance().getUrlById("th.jx.feed.menu") != null) {
			getMenu();
		}
	}

	/** Started without a config (no splash before it): the menu waits for it. */
	@Override
	public void onConfigLoadComplete() {
		getMenu();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("INTENT_KEY_MENU_TARGETVIEW", mCurTarget);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.cancelAll();
		mQueue.stop();
		if (isFinishing()) {
			// Location started with the process; leaving the root screen stops it.
			GetGPS.getInstance(this).destroy();
		}
	}

	private void getMenu() {
		if (mMenuRequested) {
			return;
		}
		mMenuRequested = true;
		Provider<com.welravio.app.digitalcity.bean.menu.Menu> provider = new Provider<com.welravio.app.digitalcity.bean.menu.Menu>();
		provider.setOnProvderListener(new ProviderListener<com.welravio.app.digitalcity.bean.menu.Menu>() {
			@Override
			public void onGetStarted() {
				mLoadingView.setStatus(1);
			}

			@Override
			public void onGetCompleted(ProviderResult result) {
				if (result.getStatus().equals("failure")) {
					mLoadingView.setStatus(result.getMessage().equals("no_data") ? 2 : 3);
				}
			}

			@Override
			public void onDataChanged(com.welravio.app.digitalcity.bean.menu.Menu data) {
				mLoadingView.setStatus(0);
				if (data.getContent() == null) {
					mLoadingView.setStatus(2);
				} else {
					addMenu(R.id.id_main_menu_right, data.getContent().getRight(), "RIGHT");
					// The LEFT menu reports its default item at once, which fills the page.
					addMenu(R.id.id_main_menu_left, data.getContent().getLeft(), "LEFT");
				}
			}
		});
		PostParamBean pb = new PostParamBean();
		pb.setTerminal("android");
		pb.setMode("mainmenu");
		provider.get(mQueue, ConfigManager.instance().getUrlById("th.jx.feed.menu"),
				new Gson().toJson(pb), com.welravio.app.digitalcity.bean.menu.Menu.class);
	}

	private void addMenu(int containerId, com.welravio.app.digitalcity.bean.menu.MenuItem[] items, String type) {
		ArrayList<com.welravio.app.digitalcity.bean.menu.MenuItem> list = new ArrayList<com.welravio.app.digitalcity.bean.menu.MenuItem>();
		if (items != null) {
			list.addAll(Arrays.asList(items));
		}
		MenuFragment fragment = new MenuFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("INTENT_KEY_PARAM", list);
		bundle.putString("FRAGMENT_KEY_MENU_TYPE", type);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}

	@Override
	public void onMenuItemclicked(TargetView view, String type) {
		mDrawer.closeDrawers();
		if (view == null) {
			return;
		}
		String flavor = view.getFlavor();
		String menuId = view.getParams() == null ? null : view.getParams().getId();
		if ("login".equals(flavor)) {
			startActivityForResult(new Intent(this, LoginActivity.class), Constants.REQUEST_CODE_LOGIN);
		} else if ("setting".equals(flavor)) {
			startActivityForResult(new Intent(this, SettingActivity.class), 0);
		} else if ("native".equals(view.getType()) && type.equals("LEFT")) {
			showMenuPages(view, menuId);
		} else if ("native".equals(view.getType())) {
			Intent intent = new Intent(this, SlideContentActivity.class);
			intent.putExtra("INTENT_KEY_MENU_TARGETVIEW", view);
			intent.putExtra("INTENT_KEY_MENU_ID", menuId);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * As SlideContentActivity.initMenuTargetView: "category" fetches the menu's tabs, "content"
	 * shows one page of the target's own flavor.
	 */
	private void showMenuPages(final TargetView target, final String menuId) {
		mCurMenuId = menuId;
		mCurTarget = target;
		getActionBar().setTitle(target.getTitle());
		MyFragmentPagerAdatper2 cached = mPagesCache.get(menuId);
		if (cached != null) {
			showPages(cached);
		} else if (target.getFlavor().equals("category")) {
			Provider<Category> provider = new Provider<Category>();
			provider.setOnProvderListener(new ProviderListener<Category>() {
				@Override
				public void onGetStarted() {
					mContainerViewPage.setVisibility(View.GONE);
					mLoadingView.setStatus(1);
				}

				@Override
				public void onGetCompleted(ProviderResult result) {
					if (result.getStatus().equals("failure") && menuId.equals(mCurMenuId)) {
						mLoadingView.setStatus(result.getMessage().equals("no_data") ? 2 : 3);
					}
				}

				@Override
				public void onDataChanged(Category data) {
					// A reply for a menu left in the meantime is dropped.
					if (!menuId.equals(mCurMenuId)) {
						return;
					}
					if (data.getContent() == null || data.getContent().getItems() == null
							|| !"slide".equals(data.getContent().getType())) {
						mLoadingView.setStatus(2);
						return;
					}
					List<String> titles = new ArrayList<String>();
					List<Fragment> pages = new ArrayList<Fragment>();
					for (CategoryItem item : data.getContent().getItems()) {
						Fragment page = item == null ? null
								: newPage(item.getParams(), menuId, true);
						if (page != null) {
							titles.add(item.getTitle());
							pages.add(page);
						}
					}
					cacheAndShow(menuId, pages, titles);
				}
			});
			String catUrl = FeedApi.getCategoryUrl(
					ConfigManager.instance().getUrlById("th.jx.feed.category"), menuId);
			provider.get(mQueue, catUrl, FeedApi.getCategoryJsonValue(menuId), Category.class);
		} else if (target.getFlavor().equals("content") && target.getParams() != null) {
			Params params = new Params();
			params.setFlavor(target.getParams().getFlavor());
			params.setId(menuId);
			Fragment page = newPage(params, menuId, false);
			if (page != null) {
				cacheAndShow(menuId, Arrays.asList(page), Arrays.asList(target.getTitle()));
			}
		}
	}

	private void cacheAndShow(String menuId, List<Fragment> pages, List<String> titles) {
		MyFragmentPagerAdatper2 adapter = new MyFragmentPagerAdatper2(
				getSupportFragmentManager(), pages, titles);
		mPagesCache.put(menuId, adapter);
		showPages(adapter);
	}

	private void showPages(MyFragmentPagerAdatper2 adapter) {
		mLoadingView.setStatus(0);
		mPage.setAdapter(adapter);
		mSlideIndicator.setViewPager(mPage);
		mSlideIndicator.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
		mSlideIndicator.notifyDataSetChanged();
		mSlideIndicator.setCurrentItem(0);
		mContainerViewPage.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * The page of one flavor, with its params and the menu id; postListContent is a tab
	 * (PostListContentFragment) or the single page (PostListContentFragment2). Null for a flavor
	 * without a page.
	 */
	private Fragment newPage(Params params, String menuId, boolean tab) {
		String flavor = params == null ? null : params.getFlavor();
		Fragment fragment;
		if ("listContent".equals(flavor)) {
			fragment = new ListContentFragment();
		} else if ("gridContent".equals(flavor)) {
			fragment = new GridContentFragment();
		} else if ("postListContent".equals(flavor)) {
			fragment = tab ? new PostListContentFragment() : new PostListContentFragment2();
		} else if ("followListContent".equals(flavor)) {
			fragment = new FollowListContentFragment();
		} else if ("filterListContent".equals(flavor)) {
			fragment = new FilterListContentFragment();
		} else if ("routeContent".equals(flavor)) {
			fragment = new RouteContentFragment();
		} else if ("lineContent".equals(flavor)) {
			fragment = new LineContentFragment();
		} else {
			return null;
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable("INTENT_KEY_PARAM", params);
		bundle.putString("INTENT_KEY_MENU_ID", menuId);
		bundle.putBoolean("FRAGMENT_KEY_POST_ENABLE", false);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem search = menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.main_search);
		search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem right = menu.add(Menu.NONE, MENU_RIGHT, Menu.NONE, R.string.main_more);
		right.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggleDrawer(GravityCompat.START);
			return true;
		case MENU_RIGHT:
			toggleDrawer(GravityCompat.END);
			return true;
		case MENU_SEARCH:
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("INTENT_KEY_MENU_ID", mCurMenuId);
			startActivityForResult(intent, 0);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void toggleDrawer(int gravity) {
		if (mDrawer.isDrawerOpen(gravity)) {
			mDrawer.closeDrawer(gravity);
		} else {
			mDrawer.closeDrawers();
			mDrawer.openDrawer(gravity);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawer.isDrawerOpen(GravityCompat.START) || mDrawer.isDrawerOpen(GravityCompat.END)) {
				mDrawer.closeDrawers();
				return true;
			}
			// Only the pages of the menu on show are asked.
			MyFragmentPagerAdatper2 adapter = mPagesCache.get(mCurMenuId);
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				Fragment page = adapter.getItem(i);
				if (page instanceof FilterListContentFragment
						&& ((FilterListContentFragment) page).onBackKeyDown()
						|| page instanceof PostListContentFragment2
						&& ((PostListContentFragment2) page).onBackKeyDown()) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
