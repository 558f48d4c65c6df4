/*
 * Shows a content item as a title, view and follow counts, and up to three network images, using
 * the content_item_multiimage layout. The Holder is built once and also records the first image's
 * original right margin. updateView fills image one from the first thumbnail, or the placeholder
 * when there is none. It shows images two and three only when at least three thumbnails exist.
 * Otherwise it hides them and clears the first image's margin; with three or more it puts the
 * recorded margin back.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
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
 * 一个标题，三个图片
 *
 */
public class ContentItemMultiImageView extends BaseViewGroup<ContentItem> {
	private Holder mHolder;
	/**
	 * Set once, from the layout's own margin on the first image, so it can be restored after a
	 * two-image or one-image item has set it to zero.
	 */
	private int rightMargin = 0;

	public ContentItemMultiImageView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_multiimage, this);
	}
	
	public ContentItemMultiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_multiimage, this);
	}
	
	public void updateView() {
		super.updateView();
		
		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();
		
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_multiimage_list_item_title);
			mHolder.tvFollow = (TextView) findViewById(R.id.content_multiimage_list_item_follow);
			mHolder.tvClick = (TextView) findViewById(R.id.content_multiimage_list_item_click);
			mHolder.ivImage1 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image1);
			mHolder.ivImage1.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImage2 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image2);
			mHolder.ivImage2.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImage3 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image3);
			mHolder.ivImage3.setDefaultImageResId(R.drawable.content_image_test);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mHolder.ivImage1.getLayoutParams();
			// Read before any update changes the margin, so it keeps the value defined by the
			// layout file.
			rightMargin = param.rightMargin;
		}
		
		// 设置标题
		String title = mParams.getTitle();
		if (title == null || "".equals(title)) {
			mHolder.tvTitle.setVisibility(View.GONE);
		} else {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		}
		
		// 设置浏览次数
		int clickCount = mParams.getClickCount();
		// Both counts are always shown, even when zero, unlike the single-image view that drops a
		// zero follow count.
		mHolder.tvClick.setVisibility(View.VISIBLE);
		mHolder.tvClick.setText(clickCount + " " + getContext().getString(R.string.browser));
		// 跟帖人数
		int followCount = mParams.getFollowCount();
		mHolder.tvFollow.setVisibility(View.VISIBLE);
		mHolder.tvFollow.setText(followCount + " " + getContext().getString(R.string.follow));
		
		
		if (mParams.getThumbUrls().length > 0) {
			String imageName = mParams.getThumbUrls()[0];
			if (imageName == null || imageName.equals("")) {
				mHolder.ivImage1.setImageResource(R.drawable.content_image_test);
			} else {
				mHolder.ivImage1.setVisibility(View.VISIBLE);
				String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.content.images");
				mHolder.ivImage1.setImageUrl(FeedApi.getImageUrl(baseUrl, imageName),
						imageLoader);
			}
		} else {
			mHolder.ivImage1.setImageResource(R.drawable.content_image_test);
		}
		
		// Only three or more thumbnails show the extra images. With exactly two, the second
		// thumbnail is ignored and both extra views are hidden.
		if (mParams.getThumbUrls().length > 2) {
			// 有第2,3张图片显示第2，3张图片
			String imageName = mParams.getThumbUrls()[1];
			if (imageName == null || imageName.equals("")) {
				// Visibility is set in both branches because an earlier item with fewer than three
				// thumbnails may have hidden this view.
				mHolder.ivImage2.setVisibility(View.VISIBLE);
				mHolder.ivImage2.setImageResource(R.drawable.content_image_test);
			} else {
				mHolder.ivImage2.setVisibility(View.VISIBLE);
				String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.content.images");
				mHolder.ivImage2.setImageUrl(FeedApi.getImageUrl(baseUrl, imageName),
						imageLoader);
			}
			imageName = mParams.getThumbUrls()[2];
			if (imageName == null || imageName.equals("")) {
				mHolder.ivImage3.setVisibility(View.VISIBLE);
				mHolder.ivImage3.setImageResource(R.drawable.content_image_test);
			} else {
				mHolder.ivImage3.setVisibility(View.VISIBLE);
				String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.content.images");
				mHolder.ivImage3.setImageUrl(FeedApi.getImageUrl(baseUrl, imageName),
						imageLoader);
			}
			// 修改第1张图片的margin
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mHolder.ivImage1.getLayoutParams();
			// setMargins also sets left, top and bottom to zero, replacing any values the layout
			// gave them.
			param.setMargins(0, 0, rightMargin, 0);
		} else {
			// 没有第2,3张图片则隐藏
			mHolder.ivImage2.setVisibility(View.GONE);
			mHolder.ivImage3.setVisibility(View.GONE);
			// 修改第1张图片的margin
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mHolder.ivImage1.getLayoutParams();
			// With no neighbours to the right, the first image has no right margin.
			param.setMargins(0, 0, 0, 0);
		}
	}
	
	private class Holder {
		TextView tvTitle;
		TextView tvClick;
		TextView tvFollow;
		NetworkImageView ivImage1;
		NetworkImageView ivImage2;
		NetworkImageView ivImage3;
	}

}
