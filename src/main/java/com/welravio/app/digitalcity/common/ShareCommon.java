package com.welravio.app.digitalcity.common;

import android.content.Context;
import android.content.Intent;

/**
 * Shares an item through the system share sheet: a chooser over ACTION_SEND with the item's
 * title as text.
 */
public class ShareCommon {
	private static ShareCommon mInstance;

	public static synchronized ShareCommon getInstance() {
		if (mInstance == null) {
			mInstance = new ShareCommon();
		}
		return mInstance;
	}

	public void showShare(Context context, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title);
		context.startActivity(Intent.createChooser(intent, title));
	}
}
