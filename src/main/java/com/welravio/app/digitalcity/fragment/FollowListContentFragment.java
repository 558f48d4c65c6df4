/*
 * Shows a paged follow list in a pull-to-refresh list, fed through a Volley queue that lives from
 * onCreate to onDetach. The menu id "myfollows" selects the my-follow URL and body (with the user
 * id from preferences), turns on tap-to-open and long-press-delete, and stamps each item with the
 * stored user name and avatar; any other menu id uses the generic follow request. getAllData
 * fetches page 0 and replaces the list. When the last row shows, getMoreData appends page
 * mCurPage+1 while pages remain and no such request is pending. Each response's mCurPage and
 * mTotalPage decide whether the loading footer stays attached.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.welravio.app.digitalcity.bean.ResultBean;
import com.welravio.app.digitalcity.bean.category.Params;
import com.welravio.app.digitalcity.bean.content.ItemTargetView;
import com.welravio.app.digitalcity.bean.follow.Follow;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.common.MyLog;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.common.UiUtil;
import com.welravio.app.digitalcity.ui.FollowItemView2;
import com.welravio.app.digitalcity.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ListView内容展现类，底部有一个加载更多的按钮
 *
 */
public class FollowListContentFragment extends BaseFragment<Params> {
	/**
	 * Created in onCreate and shut down and nulled in onDetach, so every request here must be sent
	 * between those two callbacks.
	 */
	private RequestQueue mQueue;
	private View mRootView;
	private PullToRefreshListView mPullListView;
	private ListView mActureListView;
	private Class<? extends BaseViewGroup<FollowItem>> mContentItemClass;
	private MyListAdapter<FollowItem> mListAdapter;
	/**
	 * Null until a first non-empty page arrives; click handlers index it after subtracting the
	 * list's header rows.
	 */
	private List<FollowItem> mListItems;
	private View mFooterView;
	private LoadingView mLoadingView;
	private String mMenuId;
	
	/**
	 * Tracks whether mFooterView is currently attached to mActureListView, so the footer is added
	 * or removed only once per change.
	 */
	private boolean footViewAddedFlag = false;
	/**
	 * Both page fields are -1 until a response arrives; pages start at 0, so the next page is
	 * always mCurPage+1.
	 */
	private int mCurPage = -1;
	private int mTotalPage = -1;
	/**
	 * Set in onAttach and cleared once content arrives or on detach; onActivityCreated fetches
	 * only while it is true, so a recreated view reuses the loaded list.
	 */
	private boolean mFirstAttachFlag = false;
	// True while a next-page request is out, so reaching the bottom again does not ask for the
	// same page twice.
	private boolean mGetMoreFlag = false;

	
	@Override
	public void onAttach(Activity activity) {
		mFirstAttachFlag = true;
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Params always come from the arguments here; the copy put in outState by
		// onSaveInstanceState is not read back in this method.
		setParam((Params) bundle.getParcelable("INTENT_KEY_PARAM"));
		mMenuId = bundle.getString("INTENT_KEY_MENU_ID");
		mQueue = Volley.newRequestQueue( getActivity() );
		super.onCreate( savedInstanceState );
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyLog.d("onCreateView  33333333 " + mParams.getId());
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
		 initLoadingView(view);
		 initFooterView();
		 initRefreshListView(view);
		 if(mFirstAttachFlag){
             getAllData();
		 }
		 // On a recreated view this rebinds the adapter that already holds the loaded items.
		 updateView();
		 super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onResume() {
		// Redraws the rows from the current mListItems when the fragment resumes.
		if(mListAdapter != null){
			mListAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		mFirstAttachFlag = false;
		super.onDetach();
		mQueue.cancelAll();
		mQueue.stop();
		mQueue = null;
		// Reset so that, after a later attach, the pagination check is not blocked by a request
		// that never completed.
		mGetMoreFlag = false;
		mRootView = null;
		mPullListView = null;
		mActureListView = null;
		mContentItemClass = null;
		mListAdapter = null;
		mListItems = null;
		mFooterView = null;
		mLoadingView = null;
	}
	
	/**
	 * 初始化LoadingView
	 * @param view
	 */
	private void initLoadingView(View view) {
		mLoadingView = (LoadingView) view.findViewById(R.id.id_content_loading_view);
	}

	/**
	 * 初始化底部view
	 */
	private void initFooterView() {
		// Inflated without a parent; it is attached in initRefreshListView and later added or
		// removed by updateFooterView.
		mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer_loading, null);
	}
	
	/**
	 * 初始化Refresh加载监听
	 * @param view
	 */
	private void initRefreshListView(View view) {
		mPullListView = (PullToRefreshListView) view.findViewById(R.id.id_content_listview);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getAllData();
			}
		});
		mPullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// With mTotalPage 3: at mCurPage 0, 1 < 3 fetches page 1; at mCurPage 2, 3 < 3
				// stops. Before any response, 0 < -1 is false, so nothing is requested.
				if(mCurPage + 1 < mTotalPage && !mGetMoreFlag){
					getMoreData();
				}
			}
		});
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if(mMenuId.equals("myfollows")){//我的关注界面
					int headCount = mActureListView.getHeaderViewsCount();
					// arg2 counts header rows, so they are subtracted; the footer row gives pos ==
					// size and is rejected by the check below.
					int pos = arg2 - headCount;
					//点击头部或底部加载view时不处理
					if(mListItems != null && pos >= 0 && pos < mListItems.size()){
						toSummaryActivity(mListItems.get(pos).getTargetView());
					}
				}
			}
			});
		mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mActureListView = mPullListView.getRefreshableView();
		// The footer is always attached at first; updateView then removes it if the current page
		// data shows no more pages.
		mActureListView.addFooterView(mFooterView);
		mActureListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2,long arg3) {
				boolean bRes = false;
				if(mMenuId.equals("myfollows")){//我的关注界面
					int headCount = mActureListView.getHeaderViewsCount();
					int pos = arg2 - headCount;
					//长按头部或底部加载view时不处理
					if(mListItems != null && pos >= 0 && pos < mListItems.size()){
						deleteFollow(pos);//删除该关注
						// Returning true consumes the long press, so no item click follows it.
						bRes = true;
					}
				}
				return bRes;
			}
			});
		footViewAddedFlag = true;
		updateView();
	}
	
	/**
	 * 获取所有数据
	 */
	private void getAllData(){
		String id = mParams.getId();
		Provider<Follow> pd = new Provider<Follow>();		 
		pd.setOnProvderListener(new ProviderListener<Follow>() {			
			@Override
			public void onGetStarted() {
				 //没有数据时显示Loading
				 if(mListItems == null || mListItems.size() == 0){					 
					 // Only an empty list is hidden behind the loading view; a pull-to-refresh
					 // over shown items leaves them visible.
					 mLoadingView.setStatus(1);
					 mPullListView.setVisibility(View.GONE);
				 }
			}
			
			@Override
			public void onGetCompleted(ProviderResult result) {
				// The pull animation ends whatever the result; messages other than the two checked
				// leave the loading view's status unchanged.
				mPullListView.onRefreshComplete();
				//没有数据时显示加载失败
				if(mListItems == null || mListItems.size() == 0){
					if(result.getMessage().equals("no_data")){
						mLoadingView.setStatus(2);
					}else if(result.getMessage().equals("net_error")){
						mLoadingView.setStatus(3);
					}
				}
			}
			
			@Override
			public void onDataChanged(Follow data) {
				 if(mListItems == null || mListItems.size() == 0){
					 // The first data to arrive swaps the loading view back out for the list.
					 mLoadingView.setStatus(0);
					 mPullListView.setVisibility(View.VISIBLE);
				 }	
				 dealGetAllData(data);
			}
		});

		if(mMenuId.equals("myfollows")){//我的关注获取数据
			// Both branches share the same base URL and request page 0; they differ in the URL and
			// body builders and in the user id sent.
			String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.content");				
			String uid = PreferenceUtil.getInstance(getActivity()).getString("preference_user_id");
			String url = FeedApi.getMyFollowUrl(baseUrl, id, 0);
	    	String jsonvalue = FeedApi.getMyFollowJsonValue(mParams.getId(), uid, 0);
	        pd.get(mQueue, url, jsonvalue, Follow.class);
		}else{
			String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.content");
			String url = FeedApi.getFollowUrl(baseUrl, id, 0);
			String jsonvalue = FeedApi.getFollowJsonValue(mMenuId, mParams.getId(), 0);
			pd.get(mQueue, url, jsonvalue, Follow.class);
		}
	}

	/**
	 * 查询所有数据到达
	 * @param data
	 */
	public void dealGetAllData(Follow data) {
		// Paging fields are taken before the content check, so the footer follows the server even
		// when no content comes back.
		mTotalPage = data.getTotalPage();
		mCurPage = data.getCurrentPage();
		updateFooterView();
		Follow.Content content = data.getContent();
		// With no content, mFirstAttachFlag stays true, so the next onActivityCreated fetches
		// again.
		if(content == null){
			mLoadingView.setStatus(2);
		}else{
			initListViewData(data.getContent().getItems());
			mFirstAttachFlag = false;
		}
	}
	
	/**
	 * 初始化ListView数据
	 * @param items
	 */
	private void initListViewData(FollowItem[] items){
		// An empty page leaves any existing list and adapter untouched, so a refresh returning
		// nothing keeps the old rows.
		if( items == null || items.length == 0){
			mLoadingView.setStatus(2);
			return;
		}
		mContentItemClass = FollowItemView2.class;
		// A new list and adapter replace the old ones, so a refresh drops all pages appended
		// earlier.
		mListItems = new ArrayList<FollowItem>();
		mListItems.addAll(Arrays.asList(items));
		if(mMenuId.equals("myfollows")){
			PreferenceUtil util = PreferenceUtil.getInstance(getActivity());
			// One User instance is shared by every item in the list.
			User user = new User();
			user.setuHead(util.getString("preference_users_face_url"));
			user.setuName(util.getString("preference_user_name"));
			for(FollowItem item : mListItems){
				item.setUser(user);
			}
		}
		mListAdapter = new MyListAdapter<FollowItem>(getActivity(), mContentItemClass, mListItems);
		mPullListView.setAdapter(mListAdapter);
		onInitListViewDataOver();
	}
	
	/**
	 * ListView数据初始化完毕
	 */
	public void onInitListViewDataOver(){
		//子类可以实现此方法
	}

	/**
	 * 获取ListView的数据
	 * @return
	 */
	public List<FollowItem> getListItems(){
		return mListItems;
	}
	
	/**
	 * 获取更多数据
	 */
	private void getMoreData() {
		String id = mParams.getId();
		// Page numbers follow the last response: after page 0, this asks for page 1.
		int pageNum = mCurPage+1;
		// Set before the request and cleared in onGetCompleted, so the last-item listener skips
		// while a page is pending.
		mGetMoreFlag = true;
		Provider<Follow> pd = new Provider<Follow>();		 
		pd.setOnProvderListener(new ProviderListener<Follow>() {			
			@Override
			public void onGetStarted() {}
			
			@Override
			public void onGetCompleted(ProviderResult result) {
				mGetMoreFlag = false;
			}
			
			@Override
			public void onDataChanged(Follow data) {
				dealGetMoreData(data);
			}
		});
		if(mMenuId.equals("myfollows")){//我的关注
			String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.content");				
			String uid = PreferenceUtil.getInstance(getActivity()).getString("preference_user_id");
			String url = FeedApi.getMyFollowUrl(baseUrl, id, pageNum);
	    	String jsonvalue = FeedApi.getMyFollowJsonValue(mParams.getId(), uid, pageNum);
	        pd.get(mQueue, url, jsonvalue, Follow.class);
		}else{
			String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.content");
	    	String url = FeedApi.getFollowUrl(baseUrl, id, pageNum);
	    	String jsonvalue = FeedApi.getFollowJsonValue(mMenuId, mParams.getId(), pageNum);
	        pd.get(mQueue, url, jsonvalue, Follow.class);
		}
	}
	
	/**
	 * 请求到达,子类若需要处理更新UI操作，则重写此函数即可
	 * @param data
	 */
	public void dealGetMoreData(Follow data){
		mTotalPage = data.getTotalPage();
		mCurPage = data.getCurrentPage();
		updateFooterView();
		// Paging fields are already updated, so an empty next page still removes the footer if it
		// reports the last page.
		if(data.getContent() == null || data.getContent().getItems() == null){
			return;
		}
		mListItems.addAll(Arrays.asList(data.getContent().getItems()));
		if(mMenuId.equals("myfollows")){
			PreferenceUtil util = PreferenceUtil.getInstance(getActivity());
			User user = new User();
			user.setuHead(util.getString("preference_users_face_url"));
			user.setuName(util.getString("preference_user_name"));
			// All items, the earlier ones too, get a fresh User built from the current
			// preferences.
			for(FollowItem item : mListItems){
				item.setUser(user);
			}
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除关注
	 */
	private void deleteFollow(final int pos){
		UiUtil.getDialog(getActivity(), R.string.notice, R.string.notice_config_delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendDeleteFollow(pos);
			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}
	
	/**
	 * 发送删除某个关注请求
	 */
	private void sendDeleteFollow(final int pos){
		// Captured now, so the success branch removes this object even if the list has changed in
		// the meantime.
		final FollowItem item = mListItems.get(pos);
		Provider<ResultBean> pd = new Provider<ResultBean>();		 
		pd.setOnProvderListener(new ProviderListener<ResultBean>() {			
			@Override
			public void onGetStarted() {}
			
			@Override
			public void onGetCompleted(ProviderResult result) {}
			
			@Override
			public void onDataChanged(ResultBean data) {
				if(data.getStatus().equals("success")){
					Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
					// The item at pos when the request was sent is removed, wherever it stands now.
					mListItems.remove(item);
					mListAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(getActivity(), R.string.delete_faliure, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Deletion goes to a different configured endpoint than the list requests.
		String url = ConfigManager.instance().getUrlById("th.jx.app");
		// The item at pos identifies which follow to delete; this runs before the request, so pos
		// still refers to the shown list.
		String jsonvalue = FeedApi.getdeleteFollowJsonValue(mParams.getId(),mListItems.get(pos).getId());
		pd.get( mQueue, url, jsonvalue, ResultBean.class );
	}
	
	/**
	 * 关注列表的内容，点击item，进入相应的SummaryActivity
	 */
	private void toSummaryActivity(ItemTargetView targetView){
		Intent intent = new Intent();
		Class<?> targetActivity = null; // 将要跳转的Activity
		String id =  targetView.getId(); // 数据id
		String type = targetView.getType();
		// A null or unrecognized type opens nothing.
		if(type != null){		
			if(type.equalsIgnoreCase("news")){
				targetActivity = SummaryNewsActivity.class;
			}else if(type.equalsIgnoreCase("photo")){
				targetActivity = SummaryImageActivity.class;
			}else if(type.equalsIgnoreCase("player")){
				targetActivity = SummaryVideoActivity2.class;
			}
			if(targetActivity != null){
				intent.putExtra( "INTENT_KEY_PARAM", id );
				// The menu id passed on is this fragment's params id, not mMenuId.
				intent.putExtra( "INTENT_KEY_MENU_ID", mParams.getId() );
				intent.setClass(getActivity(), targetActivity);
				getActivity().startActivity(intent);
			}
		}
	}
	
	/**
	 * 更新ListView的内容，如果Adapter还未初始化则不处理
	 */
	@Override
	public void updateView(){
		if(mListAdapter != null){
			// The list view is new after a view recreation, so the existing adapter must be set on
			// it again.
			mPullListView.setAdapter(mListAdapter);
			updateFooterView();
		}
	}
	
	/**
	 * 更新FooterView的内容，如果还未获取到分页信息则返回
	 */
	private void updateFooterView(){
		// Example: mCurPage 1, mTotalPage 2 gives 2 < 2 false, so the footer is removed; nothing
		// changes while mTotalPage is still -1.
		if(mTotalPage != -1){
			if(mCurPage+1 < mTotalPage){
				if( !footViewAddedFlag ){
					mActureListView.addFooterView(mFooterView);
					footViewAddedFlag = true;
				}
	        }else{
	        	if( footViewAddedFlag ){
	        		mActureListView.removeFooterView(mFooterView);
	        		footViewAddedFlag = false;
	        	}
	        }
		}
	}
}
