package com.welravio.app.digitalcity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.ui.ContentItemPostView;

import java.util.List;

/**
 * List adapter for post rows: every row reports its actions, with its position tag, to the given
 * listener.
 */
public class MyPostListAdapter extends MyListAdapter<ContentItem> {
	private ContentItemPostView.OnPostActionListener mListener;

	public MyPostListAdapter(Context context, Class<? extends BaseViewGroup<ContentItem>> viewClass,
			List<ContentItem> items, ContentItemPostView.OnPostActionListener listener) {
		super(context, viewClass, items);
		mListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((ContentItemPostView) view).setOnPostActionListener(mListener);
		return view;
	}
}
