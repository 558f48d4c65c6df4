/*
 * Displays one episode row: it numbers the row from its Integer tag and shows the subtitle when
 * present. It implements Checkable so a list can mark the chosen row by tinting its background.
 * updateView caches the two text views once, and the checked state lives only in mChecked.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.summary.EpisodeItem;

public class EpisodeItemView extends BaseViewGroup<EpisodeItem> implements Checkable {

	public EpisodeItemView(Context context) {
		super(context);
		// 通过inflate 构造视图。设置根元素为当前控件，而且自动调用addView
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.episode_list_item, this);
	}

	public EpisodeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 通过inflate 构造视图。设置根元素为当前控件，而且自动调用addView
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.episode_list_item, this);
	}

	private Holder mHolder;
	private boolean mChecked = false;

	@Override
	public void updateView() {
		super.updateView();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvEpisode = (TextView) findViewById(R.id.textView1);
			mHolder.tvTitle = (TextView) findViewById(R.id.textView2);
		}

		// The tag is read as a zero-based position, so a tag of 2 shows " No.3 ". Without a tag
		// the row reads " No.?".
		Integer pos = (Integer) getTag();
		if (pos != null) {
			mHolder.tvEpisode.setText( " No." + (pos + 1) + " ");
		} else {
			mHolder.tvEpisode.setText(" No.?");
		}

		String title = mParams.getSubtitle();
		if (title != null && !"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
	}

	
	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		// The background changes only when the state actually flips. Checked applies a translucent
		// tint, and unchecked sets it to transparent.
		if (mChecked != checked) {
			mChecked = checked;
			if (mChecked) {
				setBackgroundColor(Color.parseColor("#330099cc"));
			} else {
				setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
	private class Holder {
		TextView tvEpisode;
		TextView tvTitle;
	}

}
