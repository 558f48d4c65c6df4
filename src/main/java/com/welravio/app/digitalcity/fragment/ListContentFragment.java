/*
 * Shows one content category as a pull-to-refresh list, with an auto-scrolling image gallery as
 * list header and a loading row as footer, loaded page by page over a Volley queue. onAttach reads
 * the params and menu id from the arguments. onActivityCreated builds the views, rebinds any
 * adapters kept from an earlier view through updateView, and requests page 0 when needed.
 * getAllData and getMoreData choose a URL and JSON body by menu id, and subclasses may replace the
 * body. Their responses go to dealGetAllData and dealGetMoreData, which set the page counters and
 * the footer. Lists and adapters live until onDetach, while view references are dropped in
 * onDestroyView and mViewDestoryFlag guards the callbacks in between.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.SummaryCommodityActivity;
import com.welravio.app.digitalcity.activity.SummaryImageActivity;
import com.welravio.app.digitalcity.activity.SummaryNewsActivity;
import com.welravio.app.digitalcity.activity.SummaryVideoActivity2;
import com.welravio.app.digitalcity.adapter.MyListAdapter;
import com.welravio.app.digitalcity.adapter.MyPageAdapter;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.ResultBean;
import com.welravio.app.digitalcity.bean.category.Params;
import com.welravio.app.digitalcity.bean.content.ContentData;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.content.ItemTargetView;
import com.welravio.app.digitalcity.common.DeviceUtil;
import com.welravio.app.digitalcity.common.MyLog;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.common.UiUtil;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView2;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView3;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView4;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView5;
import com.welravio.app.digitalcity.ui.ContentItemImageView;
import com.welravio.app.digitalcity.ui.ContentItemMultiImageView;
import com.welravio.app.digitalcity.ui.ContentItemPostView;
import com.welravio.app.digitalcity.ui.ContentItemTextView;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListContentFragment extends BaseFragment<Params> {
	/**
	 * Starts true so the gallery header stays until a response shows no gallery items; once false,
	 * updateView removes the header from a recreated list too.
	 */
	private boolean hasGallay = true;
	/**
	 * Tracks whether mFooterView is attached to mActureListView, so updateFooterView adds or
	 * removes it only when its state changes.
	 */
	private boolean footViewAddedFlag = false;
	
	/**
	 * Both stay -1 until a response arrives. Pages are counted from 0, and more pages exist while
	 * mCurPage + 1 < mTotalPage: with mCurPage 1 and mTotalPage 3, page 2 is fetched; after that 3
	 * < 3 fails and paging stops.
	 */
	private int mCurPage = -1;
	private int mTotalPage = -1;
	/**
	 * True while a next-page request is out, so reaching the last row again does not ask for the
	 * same page twice.
	 */
	private boolean mGetMoreFlag = false;
	
	private View mRootView;
	private PullToRefreshListView mPullListView;
	private ListView mActureListView;
	private View mGallayView,mFooterView;
	private AutoScrollViewPager mViewPage;
	private CirclePageIndicator mIndicator;
	private LoadingView mLoadingView;
	/**
	 * Row view class chosen from the type of the first item in the list.
	 */
	private Class<? extends BaseViewGroup<ContentItem>> mContentItemClass;
	
	private MyListAdapter<ContentItem> mListAdapter;
	private List<ContentItem> mListItems;
	private MyPageAdapter<ContentItem> mViewPageAdapter;
	private List<ContentItem> mViewPageItems;
	private RequestQueue mQueue;
	/**
	 * Compared against "myfollows", "myfavorites" and "mymoments" to choose the endpoint and the
	 * click and long-press behaviour, so it must be set before any request or click.
	 */
	protected String mMenuId;
	/**
	 * Set on attach with arguments and again on detach, and cleared once a first page is parsed;
	 * onActivityCreated loads only while it is set and no adapter exists.
	 */
	protected boolean mFirstAttachFlag= false;
	/**
	 * True from onDestroyView until the next onCreateView, when the view fields are null; network
	 * callbacks check it before touching views.
	 */
	protected boolean mViewDestoryFlag = false;
	/**
	 * Lets foreceUpdateAll defer its reload to the next onActivityCreated when no view exists;
	 * cleared when any full load completes.
	 */
	private boolean mForceUpdateAllFlag = false;
	
	@Override  
	public void onAttach(Activity activity) {  
	    super.onAttach(activity);  
	    Bundle bundle =  getArguments(); 
	    if(bundle != null) {
	    	setParam((Params)bundle.getParcelable("INTENT_KEY_PARAM"));
	    	mMenuId = bundle.getString("INTENT_KEY_MENU_ID");
	    	MyLog.d("onAttach  1111111 " + mParams.getId());
		    mFirstAttachFlag = true;
	    }
	}  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.d("onCreate  2222222 " + mParams.getId() + " mFirstAttachFlag=" + mFirstAttachFlag + " view=" + getView() +" adapter=" + mListAdapter);
		// Each request of this fragment goes through this queue, so the cancelAll in onDetach
		// stops all of them.
		mQueue = Volley.newRequestQueue(getActivity());		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		MyLog.d("onCreateView  33333333 " + mParams.getId() + " mFirstAttachFlag=" + mFirstAttachFlag);
		mRootView = inflater.inflate(R.layout.content_fragment_list, null);
		// Cleared so callbacks arriving from now on update the new view.
		mViewDestoryFlag = false;
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MyLog.d("onActivityCreated  4444 " + mParams.getId() + " mFirstAttachFlag=" + mFirstAttachFlag + " adapter=" + mListAdapter);
		// Loading, footer and gallery views are created before initRefreshListView, because it
		// attaches the gallery and footer to the list.
		View view =  getView();
		initLoadingView(view);
		initFooterView();
		initGallayView();
		initRefreshListView(view);
		updateView();
		
		// A first attach without a kept adapter loads page 0; a view recreated without a detach
		// reuses the kept data through updateView instead.
		if(mFirstAttachFlag && mListAdapter == null) {
			updateAllData();
		}
		if(mForceUpdateAllFlag) {
			updateAllData();
		}
	}
	
	@Override
	public void onStart() {
		if(mParams != null) {
			MyLog.d("onStart  5555 " + mParams.getId());
		}
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mParams != null) {
			MyLog.d("onResume  6666 " + mParams.getId());
			// Auto-scroll restarts only once gallery data has been bound to the pager.
			if(mViewPage != null && mViewPage.getAdapter() != null) {
				mViewPage.startAutoScroll();
			}
			if(mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		if(mParams != null) {
			MyLog.d("onPause  7777 " + mParams.getId());
			if(mViewPage != null) {
				mViewPage.stopAutoScroll();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(mParams != null) {
			MyLog.d("onStop  8888 " + mParams.getId());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mParams != null) {
			MyLog.d("onDestroyView  9999 " + mParams.getId());
		}
		// Only view references are dropped; item lists and adapters stay, so a recreated view
		// shows them again without a reload.
		mRootView = null;
		mGallayView = null;
		mViewPage = null;
		mIndicator = null;
		mPullListView = null;
		mActureListView = null;
		mContentItemClass = null;
		mFooterView = null;
		mLoadingView = null;
		mViewDestoryFlag = true;
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.d("onDestroy  10-10-10 " + mParams.getId());
	}
	
	@Override  
	public void onDetach() {
	   super.onDetach();
	   MyLog.d("onDetach  11-11-11 " + mParams.getId());
	   if(mParams != null) {
		   // Marks the fragment so the next view loads fresh data.
		   mFirstAttachFlag= true;
	   }
	   // Pending requests are cancelled and the queue stopped; onCreate builds a new queue if the
	   // fragment is used again.
	   mQueue.cancelAll();
	   mQueue.stop();
	   mQueue = null;
	   // Reset so a cancelled next-page request cannot block paging later.
	   mGetMoreFlag = false;
	   mViewPageAdapter = null;
	   mViewPageItems = null;
	   mListAdapter = null;
	   mListItems = null;
	   mMenuId = null;
	   mParams = null;
	} 
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MyLog.d("onSaveInstanceState   11,11,11," + mParams.getId());
	}

	
	private void initLoadingView(View view) {
		mLoadingView = (LoadingView)view.findViewById(R.id.id_content_loading_view);
	}
	
	private void initFooterView() {
		mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer_loading, null);
	}
	
	private void initGallayView() {
		mGallayView =  LayoutInflater.from(getActivity()).inflate(R.layout.view_gallery, null);
		mViewPage =  (AutoScrollViewPager)mGallayView.findViewById(R.id.id_content_viewpage);
		// Pages change every 4000 ms; the duration factor slows the swipe animation itself.
		mViewPage.setInterval(4000);
		mViewPage.setScrollDurationFactor(3);
		// gallery height keeps a 16:9 ratio of the screen width
		int height = DeviceUtil.getSreenWidth(getActivity()) * 9 / 16;
		// AbsListView.LayoutParams are used because the gallery becomes a list header; a
		// 1080-pixel-wide screen gives 1080 * 9 / 16 = 607 pixels.
		ViewGroup.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		mGallayView.setLayoutParams(params);
		mIndicator = (CirclePageIndicator)mGallayView.findViewById(R.id.id_content_viewpage_indicator);
	}
	
	private void initRefreshListView(View view) {
		mPullListView = (PullToRefreshListView)view.findViewById(R.id.id_content_listview);
		// Pulling down reloads page 0, which replaces the whole list.
		mPullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				updateAllData();
			}
		});
		
		mPullListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Asks for the next page only while one exists and no next-page request is still
				// pending.
				if(mCurPage + 1 < mTotalPage && !mGetMoreFlag) {
					getMoreData();
				}
			}
		});
		
		mPullListView.setOnItemClickListener(new  OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				int headCount = mActureListView.getHeaderViewsCount();
				// Click positions count the header views (the gallery, when present), so the
				// header count is subtracted to index mListItems; the loading footer's index
				// equals the list size and is skipped.
				int pos = arg2 - headCount;
				if(pos >= 0 && pos < mListItems.size()) {
					toSummaryActivity(mListItems.get(pos).getTargetView());
				}
			}
		});
		
		// Only pull from the top is enabled; further pages come from the last-item listener.
		mPullListView.setMode(Mode.PULL_FROM_START);
		mActureListView = mPullListView.getRefreshableView();
		mActureListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				boolean flag = false;
				// Only the favorites menu acts on a long press; returning true consumes the press
				// so the normal click does not fire.
				if(mMenuId.equals("myfavorites")) {
					int headCount = mActureListView.getHeaderViewsCount();
					int pos = arg2 - headCount;
					// The loading footer's index equals the list size; a press on it is not taken.
					if(pos >= 0 && pos < mListItems.size()) {
						dealOnItemLongClick(pos);
						flag = true;
					}
				}
				return flag;
			}
		});
		
		// Header and footer are added before any adapter is set in updateView below.
		mActureListView.addHeaderView(mGallayView);
		mActureListView.addFooterView(mFooterView);
		// The footer starts attached; updateFooterView removes it once the response shows the last
		// page.
		footViewAddedFlag = true;
		
		updateView();
	}
	
	/**
	 * The positive button sends the removal; the negative one only closes the dialog.
	 */
	private void dealOnItemLongClick(final int pos) {
		Dialog dialog = UiUtil.getDialog(getActivity(), R.string.notice, R.string.notice_config_cancel_favorits, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
						sendDeleteItem(pos);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		dialog.show();
	}
	
	private void sendDeleteItem(final int pos) {
		// The item object is captured now so that the later removal takes out this item by
		// identity, not by index.
		final ContentItem item = mListItems.get(pos);
		Provider<ResultBean> pd = new Provider<ResultBean>();
		pd.setOnProvderListener(new ProviderListener<ResultBean>() {
			@Override
			public void onGetStarted() {
			}
			@Override
			public void onGetCompleted(ProviderResult result) {
			}
			@Override
			public void onDataChanged(ResultBean data) {
				// On "success" the row is removed and the per-user like flag is cleared; its key
				// is user id + item id + "_like", so user "u1" and item "42" give "u142_like".
				if(data.getStatus().equals("success")) {
					Toast.makeText(getActivity(), R.string.cancel_fav_success, Toast.LENGTH_SHORT).show();
					mListItems.remove(item);
					mListAdapter.notifyDataSetChanged();
					if(item != null) {
						PreferenceUtil pu = PreferenceUtil.getInstance(getActivity());
						String id = pu.getString("preference_user_id");
						pu.setBoolean(id + item.getId() + "_like", false);
					}
					
				} else {
					Toast.makeText(getActivity(), R.string.cancel_fav_faliure, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		String url = ConfigManager.instance().getUrlById("th.jx.app");
		String jsonValue = FeedApi.getdeleteFavoritJsonValue(mParams.getId(), mListItems.get(pos).getId());
		// Sent on the fragment's queue, so onDetach cancels it too.
		pd.get(mQueue, url, jsonValue, ResultBean.class);
	}
	
	/**
	 * Does nothing while the view is destroyed; foreceUpdateAll sets a flag so the load still
	 * happens when the view returns.
	 */
	public void updateAllData() {
		if(!mViewDestoryFlag) {
			getAllData();
		}
	}

	public void foreceUpdateAll() {
		mForceUpdateAllFlag = true;
		updateAllData();
	}
	
	private void getAllData() {
		if(mParams != null) {
			String id = mParams.getId();
			Provider<ContentData> pd = new Provider<ContentData>();
			pd.setOnProvderListener(new ProviderListener<ContentData>() {
				@Override
				public void onGetStarted() {
					// The full-screen loading state replaces the list only when it is empty; a
					// refresh over existing rows keeps them visible.
					if(mListItems == null || mListItems.size() == 0) {
						mLoadingView.setStatus(1);
						mPullListView.setVisibility(View.GONE);
					}
				}

				@Override
				public void onGetCompleted(ProviderResult result) {
					// Cleared on completion whether or not the request succeeded.
					mForceUpdateAllFlag = false;
					if(!mViewDestoryFlag) {
						if(mPullListView != null) {
							mPullListView.onRefreshComplete();
						}
						// Status is set from the result message only for an empty list: 2 for
						// "no_data", 3 for "net_error", 0 otherwise; existing rows stay on any
						// failure.
						if(mListItems == null || mListItems.size() == 0) {
							if(result.getMessage().equals("no_data")) {
								mLoadingView.setStatus(2);
							} else if(result.getMessage().equals("net_error")) {
								mLoadingView.setStatus(3);
							} else {
								mLoadingView.setStatus(0);
							}
						}
					}
				}

				@Override
				public void onDataChanged(ContentData data) {
					if(!mViewDestoryFlag) {
						if(mListItems == null || mListItems.size() == 0) {
							// Shows the list again after onGetStarted hid it.
							mPullListView.setVisibility(View.VISIBLE);
						}
						dealGetAllData(data);
					}
				}
			});
			
			String url,jsonValue;
			// The three personal menus send the stored user id with the category id; any other
			// menu sends the menu id and category id; all ask for page 0.
			if(mMenuId.equals("myfollows")) {
				String uid = PreferenceUtil.getInstance(getActivity()).getString("preference_user_id");
				url = FeedApi.getMyFollowUrl(ConfigManager.instance().getUrlById("th.jx.feed.content"), id, 0);
				jsonValue = FeedApi.getMyFollowJsonValue(mParams.getId(), uid, 0);
			} else if(mMenuId.equals("myfavorites")) {
				String uid = PreferenceUtil.getInstance(getActivity()).getString("preference_user_id");
				url = FeedApi.getMyFavoriteUrl(ConfigManager.instance().getUrlById("th.jx.feed.content"), id, 0);
				jsonValue = FeedApi.getMyFavoriteJsonValue(mParams.getId(), uid, 0);
			} else if(mMenuId.equals("mymoments")) {
				String uid = PreferenceUtil.getInstance(getActivity()).getString("preference_user_id");
				url = FeedApi.getMyMomentsUrl(ConfigManager.instance().getUrlById("th.jx.feed.content"), id, 0);
				jsonValue = FeedApi.getMyMomentsJsonValue(mParams.getId(), uid, 0);
			} else {
				url = FeedApi.getContentUrl(ConfigManager.instance().getUrlById("th.jx.feed.content"), id, 0);
				jsonValue = FeedApi.getContentJsonValue(mMenuId,id, 0);					
			}
			// A subclass may supply its own body; null keeps the default one.
			String newJsonValue = changeGetAllValue(mParams.getId(), 0);
			if(newJsonValue != null) {
				jsonValue = newJsonValue;
			}
			pd.get(mQueue, url, jsonValue, ContentData.class);			
		}
	}
	
	/**
	 * Hook for subclasses; null means the default request body is used.
	 */
	public String changeGetAllValue(String menuId, int curPage) {
		return null;
	}
	
	/**
	 * A null content marks the list empty. Otherwise the counters and footer are updated before
	 * the gallery and rows are rebuilt.
	 */
	public void dealGetAllData(ContentData data) {
		if(data.getContent() == null) {
			mLoadingView.setStatus(2);
		} else {
			mTotalPage = data.getTotalPage();
			mCurPage = data.getCurrentPage();
			updateFooterView();
			ContentItem[] galleryItem = data.getContent().getGalleryItems();
			hasGallay = (galleryItem != null && galleryItem.length > 0);
			if(hasGallay) {
				initGalleryData(data.getContent().getGalleryItems());
				mGallayView.setVisibility(View.VISIBLE);
			} else {
				// Removed from this view; hasGallay false makes updateView remove it from a
				// recreated view too.
				mActureListView.removeHeaderView(mGallayView);
			}
			initListViewData(data.getContent().getItems());
			// Cleared so a recreated view reuses this data instead of reloading.
			mFirstAttachFlag = false;
		}
	}
	
	private void initGalleryData(ContentItem[] items) {
		mViewPageItems = new ArrayList<ContentItem>();
		mViewPageItems.addAll(Arrays.asList(items));
		mViewPageAdapter = new MyPageAdapter<ContentItem>(getActivity(), ContentItemImageView.class, mViewPageItems, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A click opens the item on the page currently shown.
				int i = mViewPage.getCurrentItem();
				toSummaryActivity(mViewPageItems.get(i).getTargetView());
			}
		});
		mViewPage.setAdapter(mViewPageAdapter);
		mIndicator.setViewPager(mViewPage);
		
		mViewPageAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
		// onPause stops this scrolling and onResume restarts it.
		mViewPage.startAutoScroll();
	}
	
	private void initListViewData(ContentItem[] items) {
		if(items != null && items.length > 0) {
			mLoadingView.setStatus(0);
			// Only the first item's type chooses the row class, and every row uses it. An unknown
			// type leaves mContentItemClass as it was, so while it is null no adapter is set.
			String type = items[0].getType();
			MyLog.d("initListViewData " + mParams.getId() + " type=" + type + " items size=" + items.length);
			if(type.equalsIgnoreCase("imageAndtext")) {
				mActureListView.setDividerHeight(1);
				mContentItemClass = ContentItemImageAndTextView.class;
			} else if(type.equalsIgnoreCase("text")) {
				mActureListView.setDividerHeight(1);
				mContentItemClass = ContentItemTextView.class;
			} else if(type.equalsIgnoreCase("multiImage")) {
				mActureListView.setDividerHeight(0);
				mContentItemClass = ContentItemMultiImageView.class;
			} else if(type.equalsIgnoreCase("imageAndText_2")) {
				mActureListView.setDividerHeight(1);
				mContentItemClass = ContentItemImageAndTextView2.class;
			} else if(type.equalsIgnoreCase("imageAndText_3")) {
				mActureListView.setDividerHeight(1);
				mContentItemClass = ContentItemImageAndTextView3.class;
			} else if(type.equalsIgnoreCase("imageAndText_4")) {
				mActureListView.setDividerHeight(1);
				mContentItemClass = ContentItemImageAndTextView4.class;
			} else if(type.equalsIgnoreCase("imageAndText_5")) {
				mActureListView.setDividerHeight(1);
				mContentItemClass = ContentItemImageAndTextView5.class;
			} else if(type.equalsIgnoreCase("post")) {
				mContentItemClass = ContentItemPostView.class;
			}
			if(mContentItemClass != null) {
				// A new list and adapter replace the old ones, so a refresh drops pages loaded
				// earlier.
				mListItems = new ArrayList<ContentItem>();
				mListItems.addAll(Arrays.asList(items));
				mListAdapter = new MyListAdapter<ContentItem>(getActivity(), mContentItemClass, mListItems);
				mPullListView.setAdapter(mListAdapter);
				onInitListViewDataOver(); //子类扩展操作
			}
		} else {
			// A null or empty item array shows the empty status.
			mLoadingView.setStatus(2);
		}
	}
	
	/**
	 * Runs after the list adapter is set in initListViewData.
	 */
	public void onInitListViewDataOver() {
		//供子类在ListData数据设置完成后进行一些操作
	}
	
	public List<ContentItem> getListItems() {
		return mListItems;
	}
	
	/**
	 * updateView sets this adapter again on a recreated view; clicks still index mListItems.
	 */
	public void reSetListAdapter(MyListAdapter<ContentItem> adatper) {
		mListAdapter = adatper;
		mPullListView.setAdapter(mListAdapter);
	}
	public void notifyListDataChanged() {
		mListAdapter.notifyDataSetChanged();
	}
	
	private void getMoreData() {
		String id = mParams.getId();
		// The flag is set before sending so the last-item listener does not ask for the same page
		// again.
		final int pageNum = mCurPage + 1;
		mGetMoreFlag = true;
		Provider<ContentData> pd = new Provider<ContentData>();
		pd.setOnProvderListener(new ProviderListener<ContentData>() {

			@Override
			public void onGetStarted() {
			}

			@Override
			public void onGetCompleted(ProviderResult result) {
				// Cleared on completion, success or failure, so reaching the last row again
				// retries.
				mGetMoreFlag = false;
			}

			@Override
			public void onDataChanged(ContentData data) {
				// A page that arrives after the view is gone is dropped; the recreated view asks
				// for it again.
				if(!mViewDestoryFlag) {
					dealGetMoreData(data);
				}
			}
		});
		String url,jsonValue;
		MyLog.d("mMenuid="+ mMenuId);
		if(mMenuId.equals("myfollows")) {
			String uid = PreferenceUtil.getInstance(getActivity()).getString("preference_user_id");
			url = FeedApi.getMyFollowUrl(ConfigManager.instance().getUrlById("th.jx.feed.content"), id, pageNum);
			jsonValue = FeedApi.getMyFollowJsonValue(mParams.getId(), uid, pageNum);
		} else if(mMenuId.equals("myfavorites")) {
			String uid = PreferenceUtil.getInstance(getActivity()).getString("preference_user_id");
			url = FeedApi.getMyFavoriteUrl(ConfigManager.instance().getUrlById("th.jx.feed.content"), id, pageNum);
			jsonValue = FeedApi.getMyFavoriteJsonValue(mParams.getId(), uid, pageNum);
		} else if(mMenuId.equals("mymoments")) {
			String uid = PreferenceUtil.getInstance(getActivity()).getString("preference_user_id");
			url = FeedApi.getMyMomentsUrl(ConfigManager.instance().getUrlById("th.jx.feed.content"), id, pageNum);
			jsonValue = FeedApi.getMyMomentsJsonValue(mParams.getId(), uid, pageNum);
		} else {
			url = FeedApi.getContentUrl(ConfigManager.instance().getUrlById("th.jx.feed.content"), id, pageNum);
			jsonValue = FeedApi.getContentJsonValue(mMenuId,id, pageNum);			
		}
		
		// Same hook as changeGetAllValue for next-page requests; null keeps the default body.
		String newJsonValue = changeGetMoreValue(mParams.getId(), pageNum);
		if(newJsonValue != null) {
			jsonValue = newJsonValue;
		}
		
		pd.get(mQueue, url, jsonValue, ContentData.class);			
	}
	
	public String changeGetMoreValue(String menuId, int curPage) {
		return null;
	}
	
	/**
	 * Counters and footer follow the response even with no items; new items are appended to the
	 * list the adapter already holds.
	 */
	public void dealGetMoreData(ContentData data) {
		mTotalPage = data.getTotalPage();
		mCurPage = data.getCurrentPage();
		updateFooterView();
		if(data.getContent() != null && data.getContent().getItems() != null) {
			mListItems.addAll(Arrays.asList(data.getContent().getItems()));
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Maps the target type to a detail activity; a null or unknown type opens nothing.
	 */
	private void toSummaryActivity(ItemTargetView targetView) {
		Intent intent = new Intent();
		Class<?> targetActivity = null;
		String id = targetView.getId();
		String type =targetView.getType();
		if(type != null) {
			if(type.equalsIgnoreCase("news")) {
				targetActivity = SummaryNewsActivity.class;
			} else if(type.equalsIgnoreCase("photo")) {
				targetActivity = SummaryImageActivity.class;
			} else if(type.equalsIgnoreCase("player")) {
				targetActivity = SummaryVideoActivity2.class;
			} else if(type.equalsIgnoreCase("commodity")) {
				targetActivity = SummaryCommodityActivity.class;
			}
			if(targetActivity != null) {
				intent.putExtra("INTENT_KEY_PARAM", id);
				// Favorites hold items from several menus, so the item's own menu id is passed.
				if(mMenuId.equals("myfavorites")) {
					intent.putExtra("INTENT_KEY_MENU_ID", targetView.getMenuId());
				} else {
					intent.putExtra("INTENT_KEY_MENU_ID", mMenuId);
				}
				intent.setClass(getActivity(), targetActivity);
				getActivity().startActivity(intent);
			}
		}
	}

	@Override
	public void updateView() {
		// Rebinds kept data to a recreated view and does nothing before the first page is loaded.
		if(mListAdapter != null) {
			mPullListView.setAdapter(mListAdapter);
			if(hasGallay) {
				// The gallery adapter is set again only on a new pager that has none.
				if(mViewPageAdapter != null && mViewPage.getAdapter() == null) {
					mViewPage.setAdapter(mViewPageAdapter);
					mIndicator.setViewPager(mViewPage);
					mIndicator.notifyDataSetChanged();
					mViewPage.startAutoScroll();
				}
			} else {
				mActureListView.removeHeaderView(mGallayView);
			}
			updateFooterView();
		}
	}
	
	public void setLoadingStatus(int status) {
		mLoadingView.setStatus(status);
	}
	
	private void updateFooterView() {
		// Nothing changes until a response sets mTotalPage; afterwards the footer is attached
		// exactly while another page exists.
		if(mTotalPage != -1) {
			if(mCurPage + 1 < mTotalPage) {
				if(!footViewAddedFlag) {
					mActureListView.addFooterView(mFooterView);
					footViewAddedFlag = true;
				}
			} else{
				if(footViewAddedFlag) {
					mActureListView.removeFooterView(mFooterView);
					footViewAddedFlag = false;
				}
			}
		}
		
	}
}
