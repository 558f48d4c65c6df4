/*
 * Shows a content item as an optional title above one network image, using the
 * content_item_imageandtext_2 layout. Both constructors inflate that layout into this view group
 * and keep the application object, which supplies the image loader. updateView calls the base
 * class first and then reads the item from mParams. It builds the Holder on its first call and
 * reuses it afterwards, so every later call rebinds the same child views.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;

public class ContentItemImageAndTextView2 extends BaseViewGroup<ContentItem> {
	/**
	 * Because inflate is given this view group as its root, it returns that root, so lookups
	 * through mView search this group's own children.
	 */
	private View mView;
	private Holder mHolder;
	private MyApplication mApplication;
	
	public ContentItemImageAndTextView2(Context context) {
		super(context);
		mApplication = (MyApplication) context.getApplicationContext();
		mView = LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_2, this);
	}
	
	public ContentItemImageAndTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mApplication = (MyApplication) context.getApplicationContext();
		mView = LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_2, this);
	}
	
	public void updateView() {
		super.updateView();
		
		// Built lazily and only once, so the views are looked up a single time however often the
		// item changes.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) mView.findViewById(R.id.content_imageandtext_2_title);
			mHolder.ivImageShow = (NetworkImageView) mView.findViewById(R.id.content_imageandtext_2_image);
		}
		
		// 设置标题
		String title = mParams.getTitle();
		// The title is removed with GONE and takes no space when missing. Both branches set
		// visibility because a reused view may still be hiding the title from an earlier item.
		if (title == null || "".equals(title)) {
			mHolder.tvTitle.setVisibility(View.GONE);
		} else {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		}
		
		
		// An empty thumbnail array shows the placeholder, as an empty name does.
		String imageName = mParams.getThumbUrls().length > 0 ? mParams.getThumbUrls()[0] : null;
		// This view sets no default image, so only this branch supplies the placeholder; it leaves
		// visibility as it was.
		if (imageName == null || imageName.equals("")) {
			mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
		} else {
			mHolder.ivImageShow.setVisibility(View.VISIBLE);
			// The image address comes from a base URL looked up by id on each update, passed with
			// the file name to FeedApi.getImageUrl; the loaded bitmap goes through the
			// application's shared image loader.
			String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.content.images");
			mHolder.ivImageShow.setImageUrl(FeedApi.getImageUrl(baseUrl, imageName),
					mApplication.getImageLoader());
		}
	}
	
	private class Holder {
		TextView tvTitle;
		NetworkImageView ivImageShow;
	}
}
