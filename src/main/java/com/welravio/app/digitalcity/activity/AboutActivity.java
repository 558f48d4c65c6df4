/*
 * Shows the about screen: the version name is appended to the layout's author text, and the action
 * bar shows a back title and an up arrow that closes the screen.
 */
package com.welravio.app.digitalcity.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.common.Util;

public class AboutActivity extends BaseConfigFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		TextView tv = (TextView) findViewById(R.id.id_about_author);
		tv.setText(tv.getText() + "   版本：V" + Util.getAppVersionName(this));
		initActionBar();
	}

	void initActionBar() {
		ActionBar bar = getActionBar();
		bar.setTitle(R.string.back);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayOptions(0);
		// Clearing all display options first and then setting HOME_AS_UP and SHOW_TITLE under a
		// mask that also covers SHOW_HOME leaves the home icon hidden.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
				ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
