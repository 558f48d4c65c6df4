/*
 * Shows a content item as a title, a combined view-and-follow count line and one network image,
 * using the content_item_image_2 layout. updateView calls the base class update, builds the Holder
 * once and rebinds all three views for the current item. The count line always starts with the
 * click count. The follow count is added only when it is positive.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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

/**
 * 图文列表的样式
 *
 */
public class ContentItemImageView2 extends BaseViewGroup<ContentItem> {
	private Holder mHolder;

	public ContentItemImageView2(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_image_2, this);
	}
	
	public ContentItemImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_image_2, this);
	}
	
	public void updateView() {
		super.updateView();
		
		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();
		
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_video_image_list_item_title);
			mHolder.tvFollow = (TextView) findViewById(R.id.content_video_image_list_item_follow);
			mHolder.ivImage = (NetworkImageView) findViewById(R.id.content_video_image_list_item_image);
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
		
		// 设置浏览和跟帖人数
		int followCount = mParams.getFollowCount();  // 跟帖人数
		int clickCount = mParams.getClickCount();  // 浏览人数
		// For clicks 30 and follows 0 the text is "30 " plus the browser string. With follows 5, a
		// space, "5 " and the follow string are appended after it.
		StringBuilder str = new StringBuilder();
		str.append(clickCount + " " + getContext().getString(R.string.browser));
		// A zero or negative follow count is left out of the text entirely.
		if (followCount > 0) {
			str.append(" ");
			str.append(followCount + " " + getContext().getString(R.string.follow));
		}
		mHolder.tvFollow.setText(str.toString());
		
		// An empty thumbnail array shows the placeholder, as an empty name does.
		String imageName = mParams.getThumbUrls().length > 0 ? mParams.getThumbUrls()[0] : null;
		// When a name is empty, the placeholder is set directly; when it is not, the view is made
		// visible and the URL is loaded through the shared loader.
		if (imageName == null || imageName.equals("")) {
			mHolder.ivImage.setImageResource(R.drawable.content_image_test);
		} else {
			mHolder.ivImage.setVisibility(View.VISIBLE);
			String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.content.images");
			mHolder.ivImage.setImageUrl(FeedApi.getImageUrl(baseUrl, imageName),
					imageLoader);
		}
	}
	
	private class Holder {
		TextView tvTitle;
		TextView tvFollow;
		NetworkImageView ivImage;
	}

}
