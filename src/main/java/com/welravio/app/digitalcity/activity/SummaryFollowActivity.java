/*
 * Shows a list of follow items for the id passed in INTENT_KEY_PARAM. onCreate sets up the list
 * view and action bar, then getContent derives a content id, builds the follows URL and fetches a
 * Follow through Provider on a Volley queue. When data arrives, dealContent appends its items and
 * sets a MyListAdapter that renders each row with FollowItemView2. The queue is cancelled and
 * stopped in onDestroy.
 */
package com.welravio.app.digitalcity.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.MyListAdapter;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.Provider;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.follow.Follow;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.common.MyLog;
import com.welravio.app.digitalcity.ui.FollowItemView2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SummaryFollowActivity extends BaseConfigFragmentActivity {
	private String followId;
	private List<FollowItem> mListItems;
	private ListView mListView;
	private MyListAdapter<FollowItem> mListAdapter;
	private Class<? extends BaseViewGroup<FollowItem>> mListViewClass;
	private RequestQueue mQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary_follow_activity);
		followId = getIntent().getStringExtra("INTENT_KEY_PARAM");
		mQueue = Volley.newRequestQueue(this);
		initView();
		initActionBar();
		getContent(followId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.cancelAll();
		mQueue.stop();
	}

	private void initView() {
		mListItems = new ArrayList<FollowItem>();
		// Each row is rendered by FollowItemView2 through MyListAdapter.
		mListViewClass = FollowItemView2.class;
		mListView = (ListView) findViewById(R.id.summary_follow_listview);
	}

	void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(0);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
				ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
	}
	
	private void getContent(String id) {
		String baseUrl = ConfigManager.instance().getUrlById("th.jx.feed.follows");
		MyLog.d("follow origin " + baseUrl);
		// Integer division rounds the id down to a multiple of ten, and then 1 is added: id 37
		// gives 3, then 31, which replaces the contentId placeholder. A non-numeric or null id
		// throws NumberFormatException.
		int intid = Integer.valueOf(id);
		MyLog.d("intid = " + intid);
		intid = intid / 10;
		MyLog.d("intid after = " + intid);
		baseUrl = baseUrl.replace("<contentId>", String.valueOf(intid * 10 + 1));
		Provider<Follow> pvd = new Provider<Follow>();
		pvd.setOnProvderListener(new ProviderListener<Follow>() {

			@Override
			public void onGetStarted() {
				
			}

			@Override
			public void onGetCompleted(ProviderResult result) {
				if (result.getStatus().equals("failure")) {
					if (result.getMessage().equals("no_data")) {
						
					} else if (result.getMessage().equals("net_error")) {
						
					}
				}
				
			}

			@Override
			public void onDataChanged(Follow data) {
				dealContent(data);
				
			}

		});
		MyLog.d("follow url " + baseUrl);
		// The follows request is made without a JSON body.
		pvd.get(mQueue, baseUrl, Follow.class);
		
		
	}
	
	private void dealContent(Follow data) {
		MyLog.d("data = " + data);
		MyLog.d("content " + data.getContent());
		if (data.getContent() != null) {
			MyLog.d("hotFollows " + data.getContent().getItems() );
			MyLog.d("length " + data.getContent().getItems().length );
			// Items are appended to mListItems, which the adapter created just below holds as its
			// data.
			mListItems.addAll(Arrays.asList(data.getContent().getItems()));
			// A new adapter is created on each delivery and replaces the one on the list view.
			mListAdapter = new MyListAdapter<FollowItem>(this,
					mListViewClass, mListItems);
			if (mListAdapter != null) {
				mListView.setAdapter(mListAdapter);
			}
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
}
