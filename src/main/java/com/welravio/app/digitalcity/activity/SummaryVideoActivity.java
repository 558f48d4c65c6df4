/*
 * Fetches a content summary by id and derives a playback path from it. onCreate creates the Volley
 * queue, reads the summary id from the intent, looks up the progress bar and text views, then
 * calls getSummary. getSummary builds the request URL from a configured template and registers a
 * listener. The listener toggles the progress bar around the request and toasts when the status is
 * failure. When data arrives it sets type and path, then calls play. onDestroy cancels and stops
 * the queue.
 */
package com.welravio.app.digitalcity.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.common.MyLog;

public class SummaryVideoActivity extends Activity {
	private RequestQueue mQueue;
	private ProgressBar pb;
	private TextView downloadRateView, loadRateView;

	private Uri uri;
	private String path = "";
	private String type = "";
	private String summaryId = "";

	private void getSummary() {
		Provider<Summary> pd = new Provider<Summary>();
		pd.setOnProvderListener(new ProviderListener<Summary>() {
			@Override
			public void onGetStarted() {
				pb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onGetCompleted(ProviderResult result) {
				pb.setVisibility(View.GONE);
				// The toast shows only for a status of exactly failure; the progress bar is hidden
				// in every case.
				if (result.getStatus().equals("failure")) {
					Toast.makeText(SummaryVideoActivity.this, R.string.error_get_video, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onDataChanged(Summary data) {
				// A reply without content (a refusal) has nothing to play.
				if (data.getContent() == null) {
					return;
				}
				type = data.getContent().getType();
				// A live type plays the URL from the reply as it is. A video type substitutes the
				// reply's value into the configured template: a template ending in <imageName> and
				// a value a.mp4 give a path ending in a.mp4.
				if (type.equals("live")) {
					path = data.getContent().getVideoUrl();
				} else if (type.equals("video")) {
					String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.video");
					path = baseUrl.replace("<imageName>", data.getContent().getVideoUrl());
				} else {
					// Any other type has already overwritten type, but path keeps its previous
					// value and play is not reached.
					return;
				}
				MyLog.d(type + " path=" + path);
				play();
			}
		});

		String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.summary");
		// The intent's id replaces the <contentId> placeholder in the configured summary URL.
		String url = baseUrl.replace("<contentId>", summaryId);
		MyLog.d(type + " get url=" + url);
		pd.get(mQueue, url, Summary.class);
	}

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		this.setContentView(R.layout.summary_video_activity);

		mQueue = Volley.newRequestQueue(this);

		path = "/storage/extSdCard/001.rm";
		summaryId = getIntent().getStringExtra("INTENT_KEY_PARAM");

		// init progress bar and text
		pb = (ProgressBar) this.findViewById(R.id.probar);
		downloadRateView = (TextView) this.findViewById(R.id.download_rate);
		loadRateView = (TextView) this.findViewById(R.id.load_rate);

		getSummary();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling pending requests before stopping the queue keeps the listener above from
		// firing after the activity is gone.
		mQueue.cancelAll();
		mQueue.stop();
	}

	private void play() {
	}
}
