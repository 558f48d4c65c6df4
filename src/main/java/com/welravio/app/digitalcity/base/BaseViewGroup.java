package com.welravio.app.digitalcity.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of every list row and pager page. Subclasses inflate their layout into this group in the
 * constructor and redraw from mParams in updateView(); the adapters build them through the
 * (Context) constructor and reuse them for other items.
 */
public abstract class BaseViewGroup<T> extends FrameLayout implements InterfaceParam<T> {

	protected T mParams;

	public BaseViewGroup(Context context) {
		super(context);
	}

	public BaseViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setParam(T param) {
		mParams = param;
	}

	@Override
	public T getParam() {
		return mParams;
	}

	@Override
	public void updateView() {
	}
}
