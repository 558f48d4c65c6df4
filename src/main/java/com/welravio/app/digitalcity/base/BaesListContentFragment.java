/*
 * Shows one category's content feed as a pull-to-refresh list, with an optional auto-scrolling
 * gallery as the list header and a loading footer while more pages remain. onCreate restores the
 * category Params, and onActivityCreated builds the views and fetches page 0 only on the first
 * attach; a rebuilt view instead reuses the adapters kept in fields through updateView. getAllData
 * and getMoreData send requests through the fragment's Volley queue and pass results to
 * dealGetAllData and dealGetMoreData, which keep mCurPage and mTotalPage for paging and the
 * footer. Tapping a row or gallery page opens a detail activity chosen by the item's target type.
 */
package com.welravio.app.digitalcity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.SummaryCommodityActivity;
import com.welravio.app.digitalcity.activity.SummaryImageActivity;
import com.welravio.app.digitalcity.activity.SummaryNewsActivity;
import com.welravio.app.digitalcity.activity.SummaryVideoActivity2;
import com.welravio.app.digitalcity.adapter.MyListAdapter;
import com.welravio.app.digitalcity.adapter.MyPageAdapter;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.category.Params;
import com.welravio.app.digitalcity.bean.content.ContentData;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.content.ItemTargetView;
import com.welravio.app.digitalcity.common.MyLog;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView2;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView3;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView4;
import com.welravio.app.digitalcity.ui.ContentItemImageView;
import com.welravio.app.digitalcity.ui.ContentItemMultiImageView;
import com.welravio.app.digitalcity.ui.ContentItemPostView;
import com.welravio.app.digitalcity.ui.ContentItemTextView;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaesListContentFragment extends BaseFragment<Params> {

    private View mRootView;
    private LoadingView mLoadingView;
    private View mFooterView;
    private View mGallayView;
    private AutoScrollViewPager mViewPage;
    private CirclePageIndicator mIndicator;
    private ListView mActureListView;
    /**
     * Stays true until a response has no gallery items; updateView then keeps the gallery header
     * off the list.
     */
    private boolean hasGallay = true;
    /**
     * Records whether mFooterView is in the list, so updateFooterView adds or removes it at most
     * once per state change.
     */
    private boolean footViewAddedFlag = false;

    private PullToRefreshListView mPullListView;

    private RequestQueue mQueue;

    /**
     * Page index and page count from the last response; both stay -1 until one arrives, and while
     * mTotalPage is -1 updateFooterView leaves the footer alone and no next page is asked for.
     */
    private int mCurPage = -1;
    private int mTotalPage = -1;
    /**
     * Set on attach and cleared after the first full load, so a view rebuilt while the fragment
     * stays attached does not fetch again.
     */
    private boolean mFirstAttachFlag = false;
    // True while a next-page request is out, so reaching the bottom again does not ask for the
    // same page twice.
    private boolean mGetMoreFlag = false;

    private List<ContentItem> mViewPageItems;
    private MyPageAdapter<ContentItem> mViewPageAdapter;

    private MyListAdapter<ContentItem> mListAdapter;
    private List<ContentItem> mListItems;
    /**
     * Row view class picked from the first item's type in initListViewData.
     */
    private Class<? extends BaseViewGroup<ContentItem>> mContentItemClass;

    @Override
    public void onAttach(Activity activity) {
        MyLog.d("onAttach  new  1111111" + getId());
        mFirstAttachFlag = true;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After recreation the Params come from the saved state, otherwise from the arguments;
        // onSaveInstanceState writes them back under the same key, so every later callback can
        // read mParams.getId().
        if (savedInstanceState != null) {
            setParam((Params) savedInstanceState.getParcelable("INTENT_KEY_PARAM"));
        } else {
            setParam((Params) getArguments().getParcelable("INTENT_KEY_PARAM"));
        }
        MyLog.d("onCreate  2222222 mParams.getId()=" + mParams.getId() + "mFirstAttachFlag=" + mFirstAttachFlag);
        // Each fragment instance owns its own request queue, used by both the full load and the
        // page requests.
        mQueue = Volley.newRequestQueue(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.d("onCreateView  33333333 " + mParams.getId());
        // Inflated without a parent, so the layout's own root layout params are not applied.
        mRootView = inflater.inflate(R.layout.content_fragment_list, null);
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("INTENT_KEY_PARAM", mParams);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MyLog.d("onActivityCreated  4444 " + mParams.getId());
        View view = getView();
        // The order matters: initRefreshListView adds the gallery and footer views built just
        // before it as the list's header and footer.
        initLoadingView(view);
        initFooterView();
        initGallayView();
        initRefreshListView(view);
        // Only the first view after an attach fetches data; later rebuilds rely on updateView to
        // reattach the adapters already held.
        if (mFirstAttachFlag) {
            getAllData();
        }

        updateView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        MyLog.d("onStart  5555 " + mParams.getId());
        super.onStart();
    }

    @Override
    public void onResume() {
        MyLog.d("onResume  6666 " + mParams.getId());

        // Auto-scroll resumes only once the pager has an adapter, that is after gallery data
        // arrived or updateView restored it.
        if (mViewPage != null) {
            if (mViewPage.getAdapter() != null) {
                mViewPage.startAutoScroll();
            }
        }

        // Rebinds the visible rows on return to the screen.
        if (mListAdapter != null)
            mListAdapter.notifyDataSetChanged();

        super.onResume();
    }

    @Override
    public void onPause() {
        MyLog.d("onResume  7777 " + mParams.getId());
        // Stopped here and restarted in onResume, so the pager does not keep advancing while the
        // fragment is paused.
        if (mViewPage != null)
            mViewPage.stopAutoScroll();

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        MyLog.d("onResume  8888 " + mParams.getId());
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        MyLog.d("onDetach  new  9999 " + mParams.getId());
        mFirstAttachFlag = false;
        super.onDetach();
    }

    private void initLoadingView(View view) {
        mLoadingView = (LoadingView) view.findViewById(R.id.id_content_loading_view);
    }

    private void initFooterView() {
        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer_loading, null);
    }

    private void initGallayView() {
        mGallayView = LayoutInflater.from(getActivity()).inflate(R.layout.view_gallery, null);
        mViewPage = (AutoScrollViewPager) mGallayView.findViewById(R.id.id_content_viewpage);
        // Pages auto-advance every 3000 milliseconds, and the scroll duration factor of 3
        // stretches each page-change animation.
        mViewPage.setInterval(3000);
        mViewPage.setScrollDurationFactor(3);
        // The header is inflated without a parent, so its size is set here with ListView layout
        // params: full width and the dimension's height in pixels.
        int height = getResources().getDimensionPixelSize(R.dimen.content_list_image_height);
        ListView.LayoutParams params = new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mGallayView.setLayoutParams(params);
        mIndicator = (CirclePageIndicator) mGallayView.findViewById(R.id.id_content_viewpage_indicator);
        updateView();
    }

    private void initRefreshListView(View view) {
        mPullListView = (PullToRefreshListView) view.findViewById(R.id.id_content_listview);
        // Pulling from the top reloads page 0 and replaces the whole list.
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getAllData();
            }
        });

        mPullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Asks for the next page only when the last response reports more pages; e.g.
                // current page 1 of 3 gives 2 < 3 and loads page 2, while page 2 of 3 gives 3 < 3
                // and loads nothing. Before any response, 0 < -1 fails too.
                if (mCurPage + 1 < mTotalPage && !mGetMoreFlag) {
                    getMoreData();
                }
            }
        });

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The click position counts header rows. With one header, position 3 maps to
                // mListItems index 2; the loading footer's index equals the list size and is
                // skipped.
                int headCount = mActureListView.getHeaderViewsCount();
                int pos = arg2 - headCount;
                if (pos >= 0 && pos < mListItems.size()) {
                    toSummaryActivity(mListItems.get(pos).getTargetView());
                }
            }
        });

        // Only pull-from-start refresh is enabled; further pages come from the last-item listener,
        // not from a pull at the end.
        mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Header and footer go onto the inner ListView here, before updateView sets any adapter on
        // it.
        mActureListView = mPullListView.getRefreshableView();
        // 添加头
        mActureListView.addHeaderView(mGallayView);
        // 添加尾
        mActureListView.addFooterView(mFooterView);
        footViewAddedFlag = true;

        // On a rebuilt view this reattaches adapters kept from an earlier load; on the first view
        // it does nothing.
        updateView();
    }

    private void getAllData() {
        String id = mParams.getId();
        Provider<ContentData> pd = new Provider<ContentData>();
        pd.setOnProvderListener(new ProviderListener<ContentData>() {

            @Override
            public void onGetStarted() {
                // The loading status and hidden list apply only when nothing is shown yet, so a
                // pull-to-refresh over existing rows keeps them visible.
                if (mListItems == null || mListItems.size() == 0) {
                    mLoadingView.setStatus(1);
                    mPullListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onGetCompleted(ProviderResult result) {
                // Ends the pull indicator on success and failure alike; the error statuses replace
                // content only when the list is empty, with message "no_data" giving status 2 and
                // "net_error" status 3.
                mPullListView.onRefreshComplete();
                if (mListItems == null || mListItems.size() == 0) {
                    if (result.getMessage().equals("no_data")) {
                        mLoadingView.setStatus(2);
                    } else if (result.getMessage().equals("net_error")) {
                        mLoadingView.setStatus(3);
                    }
                }
            }

            @Override
            public void onDataChanged(ContentData data) {
                // The first data shown switches the loading view to status 0 and reveals the list
                // before the rows are built.
                if (mListItems == null || mListItems.size() == 0) {
                    mLoadingView.setStatus(0);
                    mPullListView.setVisibility(View.VISIBLE);
                }
                dealGetAllData(data);
            }
        });
        // The feed URL template is looked up by key and its <categoryId> and <pagenum>
        // placeholders are replaced; the full load always asks for page 0.
        String url = ConfigManager.instance().getUrlById("th.jx.feed.content")
                .replace("<categoryId>", id).replace("<pagenum>", "" + 0);
        MyLog.d("content=" + url);
        pd.get(mQueue, url, ContentData.class);
    }

    public void dealGetAllData(ContentData data) {
        // Page counters are stored first so updateFooterView works on the new values.
        mTotalPage = data.getTotalPage();
        mCurPage = data.getCurrentPage();
        updateFooterView();
        // A null gallery array removes the header; any non-null array, even an empty one, fills
        // the pager.
        hasGallay = data.getContent().getGalleryItems() != null;
        if (hasGallay) {
            initGalleryData(data.getContent().getGalleryItems());
            mGallayView.setVisibility(View.VISIBLE);
        } else {
            mActureListView.removeHeaderView(mGallayView);
        }
        // initListViewData builds a new item list, so a refresh drops pages loaded before.
        initListViewData(data.getContent().getItems());

        // Clearing the flag lets later view rebuilds skip the fetch in onActivityCreated.
        mFirstAttachFlag = false;
    }

    private void initGalleryData(ContentItem[] items) {
        mViewPageItems = new ArrayList<ContentItem>();
        // The click listener reads this list at the pager's current index to find the tapped item.
        mViewPageItems.addAll(Arrays.asList(items));
        mViewPageAdapter = new MyPageAdapter<ContentItem>(getActivity(), ContentItemImageView.class, mViewPageItems,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        int i = mViewPage.getCurrentItem();
                        toSummaryActivity(mViewPageItems.get(i).getTargetView());
                    }
                });
        mViewPage.setAdapter(mViewPageAdapter);
        mIndicator.setViewPager(mViewPage);
        mViewPageAdapter.notifyDataSetChanged();
        mIndicator.notifyDataSetChanged();
        mViewPage.startAutoScroll();
    }

    private void initListViewData(ContentItem[] items) {
        // The first item's type picks the row view for every item, matched ignoring case;
        // multiImage rows get divider height 0, the other matched types 1, and post leaves the
        // divider height unchanged.
        String type = items[0].getType();
        MyLog.d("type=" + type + " items size=" + items.length);
        if (type.equalsIgnoreCase("imageAndtext")) {
            mActureListView.setDividerHeight(1);
            mContentItemClass = ContentItemImageAndTextView.class;
        } else if (type.equalsIgnoreCase("text")) {
            mActureListView.setDividerHeight(1);
            mContentItemClass = ContentItemTextView.class;
        } else if (type.equalsIgnoreCase("multiImage")) {
            mActureListView.setDividerHeight(0);
            mContentItemClass = ContentItemMultiImageView.class;
        } else if (type.equalsIgnoreCase("imageAndText_2")) {
            mActureListView.setDividerHeight(1);
            mContentItemClass = ContentItemImageAndTextView2.class;
        } else if (type.equalsIgnoreCase("imageAndText_3")) {
            mActureListView.setDividerHeight(1);
            mContentItemClass = ContentItemImageAndTextView3.class;
        } else if (type.equalsIgnoreCase("imageAndText_4")) {
            mActureListView.setDividerHeight(1);
            mContentItemClass = ContentItemImageAndTextView4.class;
        } else if (type.equalsIgnoreCase("post")) {
            mContentItemClass = ContentItemPostView.class;
        }

        // If no class has been picked, the list gets no adapter and the hook is not called.
        if (mContentItemClass != null) {
            MyLog.d("class name=" + mContentItemClass.getSimpleName());
            mListItems = new ArrayList<ContentItem>();
            mListItems.addAll(Arrays.asList(items));
            mListAdapter = new MyListAdapter<ContentItem>(getActivity(), mContentItemClass, mListItems);
            mPullListView.setAdapter(mListAdapter);

            onInitListViewDataOver();
        }
    }

    /**
     * Subclass hook, called after each full load sets a new list adapter; with getListItems and
     * reSetListAdapter a subclass can swap in its own adapter over the same item list.
     */
    public void onInitListViewDataOver() {

    }

    public List<ContentItem> getListItems() {
        return mListItems;
    }

    public void reSetListAdapter(MyListAdapter<ContentItem> adatper) {
        // The replacement becomes the adapter that dealGetMoreData notifies and updateView
        // reattaches.
        mListAdapter = adatper;
        mPullListView.setAdapter(mListAdapter);
    }

    private void getMoreData() {
        String id = mParams.getId();
        // Requests the page after the last one received; e.g. mCurPage 1 asks for page 2.
        int pageNum = mCurPage + 1;
        // Cleared in onGetCompleted whether the request succeeded or not, so a failed page can be
        // asked for again on the next scroll to the bottom.
        mGetMoreFlag = true;
        Provider<ContentData> pd = new Provider<ContentData>();
        pd.setOnProvderListener(new ProviderListener<ContentData>() {

            @Override
            public void onGetStarted() {
            }

            @Override
            public void onGetCompleted(ProviderResult result) {
                mGetMoreFlag = false;
            }

            @Override
            public void onDataChanged(ContentData data) {
                dealGetMoreData(data);
            }
        });
        String tempUrl = ConfigManager.instance().getUrlById("th.jx.feed.content")
                .replace("<categoryId>", id);
        String url = tempUrl.replace("<pagenum>", pageNum + "");
        MyLog.d("content=" + url);
        pd.get(mQueue, url, ContentData.class);
    }

    public void dealGetMoreData(ContentData data) {
        mTotalPage = data.getTotalPage();
        mCurPage = data.getCurrentPage();

        // The footer updates before the null check, so a last page with no items still removes it.
        updateFooterView();
        if (data.getContent() == null || data.getContent().getItems() == null) {
            return;
        }
        // New items are appended to the list the adapter holds, and the notify call redraws it.
        mListItems.addAll(Arrays.asList(data.getContent().getItems()));
        mListAdapter.notifyDataSetChanged();
    }

    private void toSummaryActivity(ItemTargetView targetView) {
        Intent intent = new Intent();
        Class<?> targetActivity = null;
        String id = targetView.getId();
        String type = targetView.getType();
        // Types match ignoring case; a null or unknown type opens nothing, and otherwise the
        // target id is sent as a string extra under "INTENT_KEY_PARAM".
        if (type != null) {
            if (type.equalsIgnoreCase("news")) {
                targetActivity = SummaryNewsActivity.class;
            } else if (type.equalsIgnoreCase("photo")) {
                targetActivity = SummaryImageActivity.class;
            } else if (type.equalsIgnoreCase("player")) {
                targetActivity = SummaryVideoActivity2.class;
            } else if (type.equalsIgnoreCase("commodity")) {
                targetActivity = SummaryCommodityActivity.class;
            }
            if (targetActivity != null) {
                intent.putExtra("INTENT_KEY_PARAM", id);
                intent.setClass(getActivity(), targetActivity);
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void updateView() {
        // Does nothing until a list adapter exists; then it reattaches the adapters to views that
        // may have been rebuilt.
        if (mListAdapter != null) {
            mPullListView.setAdapter(mListAdapter);
            if (hasGallay) {
                // The pager adapter is set only when the pager has none, as with a newly inflated
                // gallery.
                if (mViewPageAdapter != null && mViewPage.getAdapter() == null) {
                    mViewPage.setAdapter(mViewPageAdapter);
                    mIndicator.setViewPager(mViewPage);
                    mIndicator.notifyDataSetChanged();
                    mViewPage.startAutoScroll();
                }
            } else {
                mActureListView.removeHeaderView(mGallayView);// 没有画廊元素的时候去掉画廊布局
            }
            updateFooterView();
        }
    }

    private void updateFooterView() {
        // With more pages left the footer is shown; e.g. current page 2 of 3 gives 3 < 3, so the
        // footer is removed.
        if (mTotalPage != -1) {
            if (mCurPage + 1 < mTotalPage) {
                if (!footViewAddedFlag) {
                    mActureListView.addFooterView(mFooterView);
                    footViewAddedFlag = true;
                }
            } else {
                if (footViewAddedFlag) {
                    mActureListView.removeFooterView(mFooterView);
                    footViewAddedFlag = false;
                }
            }
        }
    }
}
