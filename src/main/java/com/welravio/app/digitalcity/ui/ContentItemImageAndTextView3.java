/*
 * Binds a content item with commodity details (title, image, star rating, average price, info and
 * distance) to the content_item_imageandtext_3 layout. updateView runs the base class update and
 * builds the Holder once. It then fills the title and image from the item and the remaining fields
 * from its Commodity. The distance is computed from GPS coordinates kept in PreferenceUtil and the
 * commodity's own coordinates, and is formatted by MapUtil.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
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
import com.welravio.app.digitalcity.common.MapUtil;
import com.welravio.app.digitalcity.common.PreferenceUtil;

public class ContentItemImageAndTextView3 extends BaseViewGroup<ContentItem> {
	private Holder mHolder;

	public ContentItemImageAndTextView3(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_3, this);
	}
	
	public ContentItemImageAndTextView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_3, this);
	}
	
	public void updateView() {
		super.updateView();
		
		// Fetched from the application object on every update rather than stored in a field.
		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();
		
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_imageandtext_3_title);
			mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.content_imageandtext_3_image);
			// NetworkImageView shows this resource until a requested network image arrives.
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ratBar = (RatingBar) findViewById(R.id.content_imageandtext_3_ratingBar1);
			mHolder.tv1 = (TextView) findViewById(R.id.content_imageandtext_3_tv1);
			mHolder.tv2 = (TextView) findViewById(R.id.content_imageandtext_3_tv2);
			mHolder.tv3 = (TextView) findViewById(R.id.content_imageandtext_3_tv3);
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
		// With no commodity, none of the rating or text fields below are touched, so they keep
		// whatever an earlier update put there.
		if (cmd != null) {
			mHolder.ratBar.setRating(cmd.getStar());
			// The average_price resource is a format pattern with the price as its only argument.
			String str = String.format(getContext().getResources().getString(R.string.average_price), cmd.getPrice());
			mHolder.tv1.setText(str);
			mHolder.tv2.setText(cmd.getInfo());
			
			// The coordinates are stored as strings under the preference_gps_lon and
			// preference_gps_lat keys.
			PreferenceUtil util = PreferenceUtil.getInstance(getContext());
			String lon = util.getString("preference_gps_lon");
			String lat = util.getString("preference_gps_lat");
			// The distance is hidden unless both stored and both commodity coordinates are non-empty.
			if (TextUtils.isEmpty(lon) || TextUtils.isEmpty(lat)
					|| TextUtils.isEmpty(cmd.getLongitude()) || TextUtils.isEmpty(cmd.getLatitude())) {
				mHolder.tv3.setVisibility(View.GONE);
			} else {
				mHolder.tv3.setVisibility(View.VISIBLE);
				// The preferences are read a second time here. Non-numeric text in any of the four
				// strings makes Double.parseDouble throw NumberFormatException, and nothing here
				// catches it. Each point is passed longitude first, then latitude: the stored
				// position, then the commodity's.
				double distance = MapUtil.GetShortDistance(Double.parseDouble(util.getString("preference_gps_lon")),
						Double.parseDouble(util.getString("preference_gps_lat")),
						Double.parseDouble(cmd.getLongitude()), Double.parseDouble(cmd.getLatitude()));
				mHolder.tv3.setText(MapUtil.getDistanceString(distance));
			}
		}
	}
	
	private class Holder {
		TextView tvTitle;
		NetworkImageView ivImageShow;
		RatingBar ratBar;
		TextView tv1;
		TextView tv2;
		TextView tv3;
	}
}
