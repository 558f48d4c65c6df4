/*
 * Binds a ContentItem to a text list row showing its title, date and click count. updateView
 * caches the three text views in a Holder on first use. It then always shows the click count, and
 * shows the title and date only when they are present.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.common.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ContentItemTextView extends BaseViewGroup<ContentItem> {  
	
	public ContentItemTextView(Context context) {
		super(context);
		// 通过inflate 构造视图。设置根元素为当前控件，而且自动调用addView
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.content_item_text_list, this);
	}

	public ContentItemTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 通过inflate 构造视图。设置根元素为当前控件，而且自动调用addView
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.content_item_text_list, this);
	}

	private Holder mHolder;  

	@Override
	public void updateView() {
		super.updateView();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_text_list_item_title);
			mHolder.tvDate = (TextView) findViewById(R.id.content_text_list_item_date);
			mHolder.tvClick = (TextView) findViewById(R.id.content_text_list_item_click);
		}

		String title = mParams.getTitle();
		String date = mParams.getDate();
		int clickCount = mParams.getClickCount();

		mHolder.tvClick.setVisibility(View.VISIBLE);
		// The count always shows, even at zero: a count of 12 reads "12 " followed by the browser
		// string.
		mHolder.tvClick.setText(clickCount + " " + getContext().getString(R.string.browser));
		if (title != null && !"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}

		// A date shows only when TimeUtil.strToDate can parse it, reformatted as yyyy-MM-dd.
		// Unparseable or empty dates hide the view instead of showing the raw string.
		if (date != null && !"".equals(date)) {
			mHolder.tvDate.setVisibility(View.VISIBLE);
			Date dd = TimeUtil.strToDate(date);
			if (dd != null) {
				// The pattern holds only numeric fields and dashes, so the locale does not change
				// the output.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
				mHolder.tvDate.setText(format.format((dd)));
				
			} else {
				mHolder.tvDate.setVisibility(View.GONE);
			} 
		} else {
			mHolder.tvDate.setVisibility(View.GONE);
		}
	}

	private class Holder {
		TextView tvTitle;
		TextView tvDate;
		TextView tvClick;
	}

}
