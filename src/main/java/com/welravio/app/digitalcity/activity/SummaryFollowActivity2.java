/*
 * Shows a FollowListContentFragment for the id and menu id this activity was launched with.
 * onCreate reads both intent extras and sets up the action bar as a back bar. It then wraps the id
 * in a Params object, passes it to the fragment together with the menu id, and swaps the fragment
 * into the container. The home button closes the activity.
 */
package com.welravio.app.digitalcity.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.bean.category.Params;
import com.welravio.app.digitalcity.fragment.FollowListContentFragment;

public class SummaryFollowActivity2 extends BaseConfigFragmentActivity{
	private String followId;
	private String menuId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary_follow_activity2);
		menuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
		followId = getIntent().getStringExtra("INTENT_KEY_PARAM");
		initActionBar();
		initFragment();
	}

	private void initActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Clearing every display option first means only the masked call below decides them: up
		// and title end up on, and show-home is cleared because it is in the mask but not in the
		// value.
		actionBar.setDisplayOptions(0);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE,
				ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_TITLE);
	}
	
	private void initFragment(){
		Fragment fragment = new FollowListContentFragment();
		Params param = new Params();
		param.setId(followId);
		Bundle b = new Bundle();
		// The fragment gets these under the same keys the activity read from its intent, with the
		// raw id now wrapped in Params.
		b.putParcelable("INTENT_KEY_PARAM", param);
		b.putString("INTENT_KEY_MENU_ID", menuId);
		fragment.setArguments(b);
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// replace rather than add, so any fragment already in the container is removed.
		fragmentTransaction.replace(R.id.id_container_view, fragment);
		fragmentTransaction.commit();		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		// The up/home button simply finishes; every other item falls through to the base class and
		// its result is returned.
		case android.R.id.home:
			finish();
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
		}
		return bRet;
	}
	
}
