/*
 * Gives PicGallery one NetworkImageView per URL from the list passed to setData. When the gallery
 * offers a view back for reuse, it is reset to scale 1 with no offset. Each view is pointed at its
 * URL through the application's shared image loader.
 */
package com.welravio.app.digitalcity.ui.galleryview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of PicGallery: one full-screen picture per image URL, loaded through the application's
 * image loader.
 */
public class GalleryAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mUrls = new ArrayList<String>();

	public GalleryAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<String> urls) {
		// The given list is kept as it is, not copied, and must not be null, since getCount reads
		// its size.
		mUrls = urls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, because the URLs carry no ids of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetworkImageView view;
		if (convertView instanceof NetworkImageView) {
			view = (NetworkImageView) convertView;
			// a reused picture may still be zoomed or moved
			PicGallery.resetZoom(view);
		} else {
			view = new NetworkImageView(mContext);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		MyApplication app = (MyApplication) mContext.getApplicationContext();
		// NetworkImageView drops a request it holds for a different earlier URL before loading
		// this one, so a reused view doesn't show a stale picture.
		view.setImageUrl(mUrls.get(position), app.getImageLoader());
		return view;
	}
}
