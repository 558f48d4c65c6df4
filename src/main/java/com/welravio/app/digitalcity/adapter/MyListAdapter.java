package com.welravio.app.digitalcity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welravio.app.digitalcity.base.BaseViewGroup;

import java.util.List;

/**
 * List adapter whose rows are instances of one BaseViewGroup class, built through its (Context)
 * constructor and reused as convertView. Each row's tag is its Integer position. The caller's own
 * list is kept, so items appended to it show after notifyDataSetChanged().
 */
public class MyListAdapter<T> extends BaseAdapter {
	private Context mContext;
	private Class<? extends BaseViewGroup<T>> mViewClass;
	private List<T> mItems;

	public MyListAdapter(Context context, Class<? extends BaseViewGroup<T>> viewClass, List<T> items) {
		mContext = context;
		mViewClass = viewClass;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewGroup<T> view;
		if (mViewClass.isInstance(convertView)) {
			view = mViewClass.cast(convertView);
		} else {
			view = newView(mContext, mViewClass);
		}
		bindView(view, position, mItems.get(position));
		return view;
	}

	/**
	 * Builds a row or page through the class's public (Context) constructor.
	 */
	static <T> BaseViewGroup<T> newView(Context context, Class<? extends BaseViewGroup<T>> viewClass) {
		try {
			return viewClass.getConstructor(Context.class).newInstance(context);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot build " + viewClass.getName(), e);
		}
	}

	/**
	 * Tags the view with its position, hands it the item and redraws it.
	 */
	static <T> void bindView(BaseViewGroup<T> view, int position, T item) {
		view.setTag(Integer.valueOf(position));
		view.setParam(item);
		view.updateView();
	}
}
