package com.welravio.app.digitalcity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List that sits inside a ScrollView. After its adapter is set, setListViewHeightBasedOnChildren()
 * makes it as tall as all its rows and dividers, so every row shows and it never scrolls itself.
 */
public class MyFixedListView extends ListView {

	public MyFixedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListViewHeightBasedOnChildren() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		// Rows are measured at the list's width, or at most the screen's width before the list has
		// been laid out.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int widthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
				getWidth() > 0 ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int count = adapter.getCount();
		int height = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < count; i++) {
			View row = adapter.getView(i, null, this);
			row.measure(widthSpec, heightSpec);
			height += row.getMeasuredHeight();
		}
		if (count > 1) {
			height += getDividerHeight() * (count - 1);
		}
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		setLayoutParams(params);
	}
}
