/*
 * Binds a content item offering a commodity to the content_item_imageandtext_4 layout. The title
 * and image are filled as in the other item views. Then come the deadline, info, current price,
 * struck-through original price and view count. The two format patterns for old price and view
 * count are read from resources once, in the constructor. updateView formats them with the
 * commodity's normal price and the item's click count on each call.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.graphics.Paint;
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
import com.welravio.app.digitalcity.bean.content.Commodity;
import com.welravio.app.digitalcity.bean.content.ContentItem;

public class ContentItemImageAndTextView4 extends BaseViewGroup<ContentItem> {
	private Holder mHolder;
	/**
	 * Format pattern for the original price, filled by String.format with getNormalPrice.
	 */
	private String mOldPriceStr;
	/**
	 * Format pattern for the view count, filled with the item's click count, not a commodity
	 * field.
	 */
	private String mClickNumStr;
	
	public ContentItemImageAndTextView4(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_4, this);
		mOldPriceStr = context.getResources().getString(R.string.old_price);
		mClickNumStr = context.getResources().getString(R.string.viewed_num);
	}
	
	public ContentItemImageAndTextView4(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_4, this);
		mOldPriceStr = context.getResources().getString(R.string.old_price);
		mClickNumStr = context.getResources().getString(R.string.viewed_num);
	}
	
	public void updateView() {
		super.updateView();
		
		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();
		
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_imageandtext_4_title);
			mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.content_imageandtext_4_image);
			// Shown by NetworkImageView until the requested image has loaded.
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.tv1 = (TextView) findViewById(R.id.content_imageandtext_4_tv1);
			mHolder.tv2 = (TextView) findViewById(R.id.content_imageandtext_4_tv2);
			mHolder.tv3 = (TextView) findViewById(R.id.content_imageandtext_4_tv3);
			mHolder.tv4 = (TextView) findViewById(R.id.content_imageandtext_4_tv4);
			// This runs once, at holder creation. The strike-through flag is added to the paint's
			// other flags.
			mHolder.tv4.getPaint().setFlags(mHolder.tv4.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			mHolder.tv5 = (TextView) findViewById(R.id.content_imageandtext_4_tv5);
		}
		
		// 设置标题
		String title = mParams.getTitle();
		if (title == null || "".equals(title)) {
			mHolder.tvTitle.setVisibility(View.GONE);
		} else {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		}
		
		// An empty thumbnail array shows the placeholder, as an empty name does.
		String imageName = mParams.getThumbUrls().length > 0 ? mParams.getThumbUrls()[0] : null;
		if (imageName == null || imageName.equals("")) {
			mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
		} else {
			mHolder.ivImageShow.setVisibility(View.VISIBLE);
			String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.content.images");
			mHolder.ivImageShow.setImageUrl(FeedApi.getImageUrl(baseUrl, imageName), imageLoader);
		}
		
		Commodity cmd = mParams.getCommodity();
		// With no commodity, the five detail fields keep the text of an earlier update.
		if (cmd != null) {
			// 过期时间, 如果是超长则显示永久
			if (cmd.getDeadline() != null && cmd.getDeadline().contains("2099")) {
				mHolder.tv1.setText(R.string.unlimited_duration);
			} else {
				mHolder.tv1.setText(cmd.getDeadline());
			}
			mHolder.tv2.setText(cmd.getInfo());
			// 现价
			mHolder.tv3.setText(cmd.getPrice() + "");
			// 原价
			String str = String.format(mOldPriceStr, cmd.getNormalPrice());
			mHolder.tv4.setText(str);
			// 被浏览的次数
			String viewedNum = String.format(mClickNumStr, mParams.getClickCount());
			mHolder.tv5.setText(viewedNum);
		}
	}
	
	private class Holder {
		TextView tvTitle;
		NetworkImageView ivImageShow;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
	}
}
