package com.welravio.app.digitalcity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over ready-made views: the launcher's help pages and its last login page.
 */
public class LauncherPageAdatper extends PagerAdapter {
	private List<View> mPages;

	public LauncherPageAdatper(List<View> pages) {
		mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mPages.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
