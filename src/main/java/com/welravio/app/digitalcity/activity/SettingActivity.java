/*
 * Shows the settings screen: a LinearLayout built in code becomes the content view, a
 * SettingFragment is placed into it, and the action bar's up button closes the activity.
 */
package com.welravio.app.digitalcity.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.fragment.SettingFragment;

public class SettingActivity extends BaseConfigFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup lin = new LinearLayout(this);
		// The id 2014 is the container that replace looks up, so both values must stay equal, and
		// setContentView must run before the commit so that the container exists.
		lin.setId(2014);
		setContentView(lin);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		SettingFragment settingFrag = new SettingFragment();
		ft.replace(2014, settingFrag);
		ft.commit();
		initActionBar();
	}
	void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(0);
		// Leaving DISPLAY_SHOW_HOME out of the value but keeping it in the mask hides the home
		// icon while the up arrow and title stay visible.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
				ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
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
