package com.welravio.app.digitalcity.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;

/**
 * Overlay over a page's content. Status 0 hides it and shows the content, 1 shows a spinner, 2
 * the "no data" message and 3 the network error message. Without a background from XML it is
 * white, so it covers the content below it.
 */
public class LoadingView extends FrameLayout {
	private ProgressBar mProgress;
	private TextView mText;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_loading_view, this);
		mProgress = (ProgressBar) findViewById(R.id.widget_loading_progress);
		mText = (TextView) findViewById(R.id.widget_loading_text);
		if (getBackground() == null) {
			setBackgroundColor(Color.WHITE);
		}
		// loading, though a layout may start it hidden (android:visibility) until a fetch begins
		int visibility = getVisibility();
		setStatus(1);
		setVisibility(visibility);
	}

	public void setStatus(int status) {
		switch (status) {
		case 0:
			setVisibility(GONE);
			return;
		case 1:
			mProgress.setVisibility(VISIBLE);
			mText.setText(R.string.widget_loading);
			break;
		case 2:
			mProgress.setVisibility(GONE);
			mText.setText(R.string.widget_no_data);
			break;
		default:
			mProgress.setVisibility(GONE);
			mText.setText(R.string.widget_net_error);
			break;
		}
		setVisibility(VISIBLE);
	}
}
