/*
 * Shows a content item as a title and one network image in the content_item_image layout, always
 * keeping the follow-count view invisible. updateView runs the base update, builds the Holder once
 * and then binds the title and image. onTouchEvent only logs each touch action before passing the
 * event to the base class. Its return value, and so touch handling, stays the base class's.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.common.MyLog;

public class ContentItemImageView extends BaseViewGroup<ContentItem> {
	private Holder mHolder;

	public ContentItemImageView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_image, this);
	}
	
	public ContentItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_image, this);
	}
	
	public void updateView() {
		super.updateView();
		
		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();
		
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_image_list_item_title);
			mHolder.tvFollow = (TextView) findViewById(R.id.content_image_list_item_follow);
			mHolder.ivImage = (NetworkImageView) findViewById(R.id.content_image_list_item_image);
			// Shown until the network image loads; it is also what remains if no image URL is ever
			// set.
			mHolder.ivImage.setDefaultImageResId(R.drawable.content_image_test);
		}
		
		// 设置标题
		String title = mParams.getTitle();
		if (title == null || "".equals(title)) {
			mHolder.tvTitle.setVisibility(View.GONE);
		} else {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		}
		
		// 不显示跟帖人数
		mHolder.tvFollow.setVisibility(View.INVISIBLE);
		
		// With an empty thumbnail array nothing is set here, so the image keeps its previous
		// content or its default image.
		if (mParams.getThumbUrls().length > 0) {
			String imageName = mParams.getThumbUrls()[0];
			if (imageName == null || imageName.equals("")) {
				mHolder.ivImage.setImageResource(R.drawable.content_image_test);
			} else {
				mHolder.ivImage.setVisibility(View.VISIBLE);
				String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.content.images");
				mHolder.ivImage.setImageUrl(FeedApi.getImageUrl(baseUrl, imageName),
						imageLoader);
			}
		}
	}
	
	private class Holder {
		TextView tvTitle;
		TextView tvFollow;
		NetworkImageView ivImage;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			MyLog.d("onTouchEvent  DOWN");
			break;
		case MotionEvent.ACTION_UP:
			MyLog.d("onTouchEvent UP");
			break;
		case MotionEvent.ACTION_MOVE:
			MyLog.d("onTouchEvent MOVE");
			break;
		default:
			MyLog.d("onTouchEvent default action=" + event.getAction());
			break;
		}
		// The base class result is returned unchanged, so this override does not change which
		// touches are consumed.
		return super.onTouchEvent(event);
	}
}
