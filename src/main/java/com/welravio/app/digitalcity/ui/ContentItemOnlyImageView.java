/*
 * Shows a single feed image for a String image name, and hides the title and follow text of the
 * content_item_image layout. The constructors inflate that layout into this view and make it
 * clickable. On every call, updateView builds the image URL from the configured content-images
 * base and the name, or hides the image when the name is null or empty.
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

public class ContentItemOnlyImageView extends BaseViewGroup<String> {

	private Holder mHolder;

	public ContentItemOnlyImageView(Context context) {
		super(context);
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.content_item_image, this);
		setClickable(true);
	}

	public ContentItemOnlyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.content_item_image, this);
		setClickable(true);
	}

	@Override
	public void updateView() {
		super.updateView();
		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();

		// Child views are looked up once and cached, so later calls on a reused view skip
		// findViewById. The default drawable shows until Volley has loaded the URL.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_image_list_item_title);
			mHolder.tvFollow = (TextView) findViewById(R.id.content_image_list_item_follow);
			mHolder.ivImage = (NetworkImageView) findViewById(R.id.content_image_list_item_image);
			mHolder.ivImage.setDefaultImageResId(R.drawable.content_image_test);
		}

		// Only the image is used here, so both text views are hidden on every call.
		mHolder.tvFollow.setVisibility(View.GONE);
		mHolder.tvTitle.setVisibility(View.GONE);
		String imageUrl = null;

		String imageName = mParams;

		if (imageName != null && !imageName.equals("")) {
			mHolder.ivImage.setVisibility(View.VISIBLE);
			String baseUrl = ConfigManager.instance().getUrlById(
					"th.jx.feed.content.images");

			imageUrl = FeedApi.getImageUrl(baseUrl, imageName);
			mHolder.ivImage.setImageUrl(imageUrl, imageLoader);
		} else {
			mHolder.ivImage.setVisibility(View.GONE);
		}
	}

	private class Holder {
		TextView tvTitle;
		TextView tvFollow;
		NetworkImageView ivImage;
	}

}
