package com.welravio.app.digitalcity.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;

/**
 * Volume indicator shown in the middle of the player's activity while the volume changes. It
 * hides itself a moment after the last show().
 */
public class VolumnController {
	private static final long HIDE_DELAY = 1000;

	private Activity mActivity;
	private PopupWindow mPopup;
	private TextView mText;
	private ProgressBar mProgress;
	private Handler mHandler = new Handler();
	private Runnable mHide = new Runnable() {
		@Override
		public void run() {
			mPopup.dismiss();
		}
	};

	public VolumnController(Context context) {
		mActivity = (Activity) context;
		View view = LayoutInflater.from(context).inflate(R.layout.widget_volumn, null);
		mText = (TextView) view.findViewById(R.id.widget_volumn_text);
		mProgress = (ProgressBar) view.findViewById(R.id.widget_volumn_progress);
		mPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Shows the volume in percent; values outside 0 to 100 are shown as the nearest bound.
	 */
	public void show(float percent) {
		int value = Math.round(Math.max(0f, Math.min(100f, percent)));
		mText.setText(mActivity.getString(R.string.widget_volumn, value));
		mProgress.setProgress(value);
		View decor = mActivity.getWindow().getDecorView();
		if (!mPopup.isShowing() && decor.getWindowToken() != null) {
			mPopup.showAtLocation(decor, Gravity.CENTER, 0, 0);
		}
		mHandler.removeCallbacks(mHide);
		mHandler.postDelayed(mHide, HIDE_DELAY);
	}
}
