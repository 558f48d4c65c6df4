/*
 * Shows one category's content feed in a pull-to-refresh grid and opens a detail screen when an
 * item is tapped. onAttach reads the category params and menu id from the arguments, and
 * onCreateView wires the grid and, while mFirstAttachFlag is set, fetches the first page through a
 * Provider on this fragment's own Volley queue. The first-page response picks one item view class
 * from the type of the first item and builds a new adapter. Reaching the last visible item asks
 * for the next page and appends its items to the same list. mCurPage and mTotalPage from the
 * latest response, with mGetMoreFlag, gate those next-page requests.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.SummaryImageActivity;
import com.welravio.app.digitalcity.activity.SummaryNewsActivity;
import com.welravio.app.digitalcity.activity.SummaryVideoActivity2;
import com.welravio.app.digitalcity.adapter.MyListAdapter;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.category.Params;
import com.welravio.app.digitalcity.bean.content.ContentData;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.content.ItemTargetView;
import com.welravio.app.digitalcity.common.MyLog;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView2;
import com.welravio.app.digitalcity.ui.ContentItemImageView2;
import com.welravio.app.digitalcity.ui.ContentItemMultiImageView;
import com.welravio.app.digitalcity.ui.ContentItemTextView;
import com.welravio.app.digitalcity.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GridContentFragment extends BaseFragment<Params> {

    /**
     * Backing list handed to the adapter: replaced by each first-page load and appended to by
     * next-page loads. It stays null until the first load with items, and the Provider callbacks
     * check for that to decide whether the loading view covers the grid.
     */
    private List<ContentItem> mGridItems;
    private PullToRefreshGridView mPullGridView;
    private MyListAdapter<ContentItem> mGirdAdapter;
    private String mMenuId;
    private LoadingView mLoadingView;
    private Class<? extends BaseViewGroup<ContentItem>> mContentItemClass;
    /**
     * Both counters start at -1, so before any response mCurPage + 1 (0) < mTotalPage (-1) is
     * false and getMoreData sends nothing.
     */
    private int mCurPage = -1;
    private int mTotalPage = -1;
    /**
     * True while a next-page request is out, so reaching the bottom again does not ask for the
     * same page twice.
     */
    private boolean mGetMoreFlag = false;
    private RequestQueue mQueue;
    /**
     * Set in onAttach and cleared once a first page with content arrives, or on detach.
     * onCreateView fetches only while it is set, so a view rebuilt after a successful load reuses
     * mGirdAdapter instead of fetching again.
     */
    private boolean mFirstAttachFlag = false;

    @Override
    public void onAttach(Activity activity) {
        MyLog.d("onAttach  new  1111111" + this.getId());
        Bundle bundle = getArguments();
        // The arguments bundle must be present, or getArguments() returns null and this line
        // throws.
        setParam(bundle.<Params>getParcelable("INTENT_KEY_PARAM"));
        mMenuId = bundle.getString("INTENT_KEY_MENU_ID");
        mFirstAttachFlag = true;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyLog.d("onCreate  2222222 " + "mParams.getId()="+mParams.getId()+"mFirstAttachFlag="+mFirstAttachFlag+"2222222");
        // The queue is owned by this fragment from onCreate until onDetach, and both the
        // first-page and next-page requests go through it.
        mQueue = Volley.newRequestQueue(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.d("onCreateView  33333333 " + mParams.getId());
        View view = inflater.inflate(R.layout.content_fragment_grid, null);
        initLoadingView(view);
        initFooterView();
        initRefreshGridView(view);
        if (mFirstAttachFlag) {
            getAllData();
        }
        updateView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MyLog.d("onActivityCreated  44444444 " + mParams.getId());
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onStart() {
        MyLog.d("onStart  555555555 " + mParams.getId());
        super.onStart();
    }

    @Override
    public void onResume() {
        MyLog.d("onResume  666666" + mParams.getId());
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        MyLog.d("onDestroyView  777777 " + mParams.getId());
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        MyLog.d("onDetach  new  9999999 " + mParams.getId());
        mFirstAttachFlag = false;
        super.onDetach();
        // Pending requests are cancelled and the queue stopped before it is dropped. mGetMoreFlag
        // is cleared so that a next-page request cut off here cannot block paging after a later
        // attach.
        mQueue.cancelAll();
        mQueue.stop();
        mQueue = null;
        mGetMoreFlag = false;
    }

    private void initLoadingView(View view) {
        mLoadingView = (LoadingView) view.findViewById(R.id.id_content_loading_view);
    }

    private void initFooterView() {
    }

    private void initRefreshGridView(View view) {
        mPullGridView = (PullToRefreshGridView) view.findViewById(R.id.id_content_gridview);
        mPullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                getAllData();
            }
        });

        // 滑到底部时加载更多
        mPullGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                getMoreData();

            }
        });

        mPullGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position indexes mGridItems directly, the same list the adapter
                // displays.
                toSummaryActivity(mGridItems.get(position).getTargetView());

            }

        });

        // Only pull-from-start refresh is enabled; loading at the bottom comes from the last-item
        // listener instead.
        mPullGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // When the view is rebuilt after data has loaded, getAllData is skipped, so the existing
        // adapter must be reattached here or the grid would be empty.
        if(mGirdAdapter != null){
            mPullGridView.setAdapter(mGirdAdapter);
        }
        
    }

    /**
     * 获取第一页内容列表
     */
    private void getAllData() {

        // Page 0 is requested. The callbacks show the loading view (status 1) only while the list
        // is empty, so a pull refresh over existing items keeps the grid visible.
        String id = mParams.getId();

        Provider<ContentData> pd = new Provider<ContentData>();
        pd.setOnProvderListener(new ProviderListener<ContentData>() {

            @Override
            public void onGetStarted() {
                if (mGridItems == null || mGridItems.size() == 0) {
                    mLoadingView.setStatus(1);
                    mPullGridView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onGetCompleted(ProviderResult result) {
                // Called on every completion so the pull indicator stops. Message "no_data" maps
                // to status 2 and "net_error" to status 3; any other message leaves the status
                // unchanged, and both are applied only while there are no items.
                mPullGridView.onRefreshComplete();
                if (mGridItems == null || mGridItems.size() == 0) {
                    if (result.getMessage().equals("no_data")) {
                        mLoadingView.setStatus(2);
                    } else if (result.getMessage().equals("net_error")) {
                        mLoadingView.setStatus(3);
                    }
                }

            }

            @Override
            public void onDataChanged(ContentData data) {
                if (mGridItems == null || mGridItems.size() == 0) {
                    mLoadingView.setStatus(0);
                    mPullGridView.setVisibility(View.VISIBLE);
                }
                // The grid is made visible before dealGetAllData replaces its contents.
                dealGetAllData(data);
            }
        });

        // Next-page requests use the same endpoint id and the same url and JSON builders; only the
        // page number differs.
        String getContentUrl = ConfigManager.instance().getUrlById("th.jx.feed.content");
        String url = FeedApi.getContentUrl(getContentUrl, id, 0);

        String jsonValue = FeedApi.getContentJsonValue(mMenuId, id, 0);
        pd.get(mQueue, url, jsonValue, ContentData.class);

    }

    public void dealGetAllData(ContentData data) {
        // The counters are updated even when content is null. mFirstAttachFlag stays set in that
        // case, so a rebuilt view tries the first page again.
        mTotalPage = data.getTotalPage();
        mCurPage = data.getCurrentPage();
        MyLog.d("data.content="+data.getContent());
        if(data.getContent() != null){
            initGridViewData(data.getContent().getItems());
            mFirstAttachFlag = false;
        }

    }

    /**
     * 根据第一项的类型选择列表项视图并填充网格
     * 
     * @param items
     */
    public void initGridViewData(ContentItem[] items) {

        // An empty or null first page sets status 2 and keeps whatever list and adapter were
        // already there.
        if (items == null || items.length == 0) {
            
            mLoadingView.setStatus(2);
            return;
        }
        // The first item's type alone decides the view class for every item on the page. The type
        // is matched case-insensitively, and a null type throws here.
        String type = items[0].getType();
        MyLog.d("type=" + type +"items size="+items.length);

        if (type.equalsIgnoreCase("imageAndtext")) {
            mContentItemClass = ContentItemImageAndTextView.class;

        } else if (type.equalsIgnoreCase("text")) {
            mContentItemClass = ContentItemTextView.class;
        } else if (type.equalsIgnoreCase("multiImage")) {
            mContentItemClass = ContentItemMultiImageView.class;
        } else if (type.equalsIgnoreCase("imageAndText_2")) {
            mContentItemClass = ContentItemImageAndTextView2.class;
        } else if (type.equalsIgnoreCase("image_2")) {
            mContentItemClass = ContentItemImageView2.class;
        }

        // An unrecognised type leaves mContentItemClass at its previous value. On the first load
        // that value is null, so no adapter is set and the grid stays empty.
        if (mContentItemClass != null) {
            MyLog.d("class name=" + mContentItemClass.getSimpleName());
            // A fresh list and adapter are built on each call, so a refresh replaces the items
            // rather than appending to them.
            mGridItems = new ArrayList<ContentItem>();
            mGridItems.addAll(Arrays.asList(items));

            mGirdAdapter = new MyListAdapter<ContentItem>(getActivity(), mContentItemClass, mGridItems);
            mPullGridView.setAdapter(mGirdAdapter);
        }
    }

	/**
     * 底部获取更多
     */
    private void getMoreData() {

        // mCurPage+1代表要获取更多的第几页
        if (mCurPage + 1 < mTotalPage && !mGetMoreFlag) {
            // Example: with current page 1 and total 3, 2 < 3 requests page 2; at current page 2,
            // 3 < 3 stops paging. The flag is set before the request so repeated bottom events
            // send only one request.
            mGetMoreFlag = true;
            String id = mParams.getId();

            int pageNum = mCurPage + 1;

            Provider<ContentData> pd = new Provider<ContentData>();
            pd.setOnProvderListener(new ProviderListener<ContentData>() {

                @Override
                public void onGetStarted() {

                }

                @Override
                public void onGetCompleted(ProviderResult result) {
                    // The flag is cleared on completion, not in onDataChanged, so the next bottom
                    // event can request again.
                    mGetMoreFlag = false;
                }

                @Override
                public void onDataChanged(ContentData data) {
                    dealGetMoreData(data);
                }
            });

            String getContentUrl = ConfigManager.instance().getUrlById("th.jx.feed.content");
            String url = FeedApi.getContentUrl(getContentUrl, id, pageNum);

            String jsonValue = FeedApi.getContentJsonValue(mMenuId, id, pageNum);
            pd.get(mQueue, url, jsonValue, ContentData.class);

        }

    }

    /**
     * 处理获取更多的结果
     * 
     * @param data
     */
    public void dealGetMoreData(ContentData data) {
        // The counters come from the response, so the next request's page number follows the
        // server's current page. An empty page keeps the counters updated but adds nothing.
        mTotalPage = data.getTotalPage();
        mCurPage = data.getCurrentPage();
        if (data.getContent() == null || data.getContent().getItems() == null) {
            return;
        }
        // Items are appended to the list the adapter already holds, and notifyDataSetChanged grows
        // the grid in place.
        mGridItems.addAll(Arrays.asList(data.getContent().getItems()));
        mGirdAdapter.notifyDataSetChanged();
    }

    /**
     * 跳转到详情
     * 
     * @param targetView
     */
    private void toSummaryActivity(ItemTargetView targetView) {

        Intent intent = new Intent();

        // The target stays null for "commodity", for any unknown type and for a null type, and
        // then nothing is started.
        Class<?> targetActivity = null;

        String id = targetView.getId();
        String type = targetView.getType();

        if(type != null){ 
	        if (type.equalsIgnoreCase("news")) {
	            targetActivity = SummaryNewsActivity.class;
	        } else if (type.equalsIgnoreCase("photo")) {
	            targetActivity = SummaryImageActivity.class;
	        } else if (type.equalsIgnoreCase("player")) {
	            targetActivity = SummaryVideoActivity2.class;
	        } else if (type.equalsIgnoreCase("commodity")) {
	        }
	        
	        if(targetActivity != null){
		        // The detail screen gets the item id under the same key this fragment reads its
		        // params from, plus this fragment's menu id.
		        intent.putExtra("INTENT_KEY_PARAM", id);
		        intent.putExtra("INTENT_KEY_MENU_ID", mMenuId);
	
		        intent.setClass(this.getActivity(), targetActivity);
		        getActivity().startActivity(intent);
	        }
        }

    }

    @Override
    public void updateView() {
    }
}
