package com.welravio.app.digitalcity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.welravio.app.digitalcity.base.BaseViewGroup;

import java.util.List;

/**
 * Pager adapter whose pages are instances of one BaseViewGroup class, one per item. Every page
 * gets the same click listener, which finds the page through the pager's current item.
 */
public class MyPageAdapter<T> extends PagerAdapter {
	private Context mContext;
	private Class<? extends BaseViewGroup<T>> mViewClass;
	private List<T> mItems;
	private View.OnClickListener mListener;

	public MyPageAdapter(Context context, Class<? extends BaseViewGroup<T>> viewClass, List<T> items,
			View.OnClickListener listener) {
		mContext = context;
		mViewClass = viewClass;
		mItems = items;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BaseViewGroup<T> view = MyListAdapter.newView(mContext, mViewClass);
		MyListAdapter.bindView(view, position, mItems.get(position));
		view.setOnClickListener(mListener);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
