/*
 * Shows one vote option's title beside a check box. The Checkable calls go straight to that box,
 * so the list's choice mode and the visible check always agree. The title is taken from the bound
 * Item each time updateView runs.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.summary.Item;

/**
 * Vote option row shown before voting. It implements Checkable so the list's single or multiple
 * choice mode checks it; the check mark shows that state.
 */
public class VoteItemView extends BaseViewGroup<Item> implements Checkable {
	private CheckBox mCheck;
	private TextView mTitle;

	public VoteItemView(Context context) {
		super(context);
		init(context);
	}

	public VoteItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Both constructors end here. The layout is inflated into this view itself, so both child
	 * views exist before updateView or any Checkable call reaches them.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_vote_item, this);
		mCheck = (CheckBox) findViewById(R.id.widget_vote_item_check);
		mTitle = (TextView) findViewById(R.id.widget_vote_item_title);
	}

	@Override
	public void updateView() {
		super.updateView();
		mTitle.setText(mParams.getTitle());
	}

	@Override
	public boolean isChecked() {
		return mCheck.isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		mCheck.setChecked(checked);
	}

	@Override
	public void toggle() {
		mCheck.toggle();
	}
}
