/*
 * Shows a content list with a filter bar above it and sends the chosen filter value and a
 * latitude/longitude pair with every page request. onActivityCreated builds the filter bar from
 * the params' filters and reads its starting value before the inherited setup runs. If no location
 * fix exists yet, it registers a listener that removes itself on the first fix and reloads.
 * updateAllData picks the coordinates first: the live fix, which is also saved to preferences, or
 * else the last saved values. The request-body methods then read those fields.
 */
package com.welravio.app.digitalcity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.GetGPS;
import com.welravio.app.digitalcity.api.GetGPS.OnLocationChangedListener;
import com.welravio.app.digitalcity.bean.category.FilterItem;
import com.welravio.app.digitalcity.common.MyLog;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.widget.FilterView;

/**
 * 具有筛选功能的列表内容
 */
public class FilterListContentFragment extends ListContentFragment
		implements FilterView.OnFilterValueChangedListener{
	private FilterView mFiterView;
	private String mCurJsonValue;
	private OnLocationChangedListener mListener;
	private String mMyLat, mMyLon;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyLog.d("onCreateView  33333333 " + mParams.getId() + " mFirstAttachFlag=" + mFirstAttachFlag);
		View view = inflater.inflate(R.layout.content_fragment_filterlist, null);
		mFiterView = (FilterView) view.findViewById(R.id.id_content_fragment_filterlist_filterview);
		mViewDestoryFlag = false;
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		FilterItem[] items = mParams.getFilters();
		// The filter bar is filled only when the params carry at least one filter; otherwise
		// mCurJsonValue stays null and is passed to FeedApi as is.
		if(items != null && items.length > 0){
			mFiterView.addFilterViews(items);
			mFiterView.setOnFilterValueChangedListener(this);
			// Read before super.onActivityCreated, so a request built during the inherited setup
			// already carries the default filter selection.
			mCurJsonValue = mFiterView.getJsonValue();
		}
		super.onActivityCreated(savedInstanceState);
		//第一次进入此页面时，需要定位，定位完成后再进行数据的获取
		final GetGPS gps = GetGPS.getInstance(getActivity());
		boolean isPositionedFlag = gps.isAlreadyPositioned();
		//如果定位不成功则注册回调事件
		if(!isPositionedFlag){
			Toast.makeText(getActivity(), R.string.positioning, Toast.LENGTH_SHORT).show();
			mListener = new OnLocationChangedListener() {
				@Override
				public void onMyLocationChanged(AMapLocation location) {
					// The listener unregisters itself on its first callback, so one registration
					// leads to exactly one reload.
					gps.removeLoationChangedListener(mListener);
					mListener = null;
					updateAllData();
				}
			};
			gps.addLoationChangedListener(mListener);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MyLog.d("onDestroyView  9999 " + mParams.getId());
		mFiterView = null;
		// A listener still waiting for the first fix goes with the view; onActivityCreated
		// registers a new one for the next view.
		if(mListener != null){
			GetGPS.getInstance(getActivity()).removeLoationChangedListener(mListener);
			mListener = null;
		}
	}

	/**
	 * 返回键处理函数
	 * 如果筛选列表控件当前有显示过滤item列表，点击返回键则隐藏之，
	 * 不退出Activity
	 */
	public boolean onBackKeyDown() {
		boolean bResult = false;
		// mFiterView is null after onDestroyView, so a back press with no view returns false and
		// is not consumed.
		if(mFiterView != null){
			if( mFiterView.isFilterValueViewShow()){
				mFiterView.hideListShow();
				bResult = true;
			}
		}
		return bResult;
	}
	
	@Override
	public void onFilterValueChanged(String value) {
		mCurJsonValue = value;
		// An empty value is still stored but triggers no reload.
		if(!TextUtils.isEmpty(mCurJsonValue)){
			updateAllData();
		}
	}
	
	@Override
	public void updateAllData() {
		PreferenceUtil util = PreferenceUtil.getInstance(getActivity());
		GetGPS gps = GetGPS.getInstance(getActivity());
		boolean isPositionedFlag = gps.isAlreadyPositioned();
		//如果定位不成功，则使用上次保存的经纬度
		if( !isPositionedFlag ){
			// These are the keys written in the else branch below; if nothing was ever saved,
			// whatever getString returns is sent as is.
			mMyLat = util.getString("preference_gps_lat");
			mMyLon = util.getString("preference_gps_lon");
		}else{
			mMyLat = gps.getMyLatitude()+"";
			mMyLon = gps.getMyLongitude() + "";
			// Saving the live fix lets a later call that runs without a fix reuse these
			// coordinates.
			util.setString("preference_gps_lat", mMyLat);
			util.setString("preference_gps_lon", mMyLon);
		}
		super.updateAllData();
	}
	
	@Override
	public String changeGetAllValue(String menuId, int curPage) {
		// Both the first-page and the next-page body come from the same call, with only curPage
		// differing.
		return FeedApi.getContentFilterJsonValue(menuId, mMyLon, mMyLat, mCurJsonValue, curPage);
	}

	@Override
	public String changeGetMoreValue(String menuId, int curPage) {
		return FeedApi.getContentFilterJsonValue(menuId, mMyLon, mMyLat, mCurJsonValue, curPage);
	}
}
