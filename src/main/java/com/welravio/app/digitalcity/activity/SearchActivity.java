/*
 * Shows a search screen: an edit field placed in the action bar takes the query, and a
 * SearchListContenFragment below it shows the results. onCreate builds that fragment with
 * list-content params for the menu id passed in the intent. Tapping the search action hands the
 * typed text to the fragment's updateAllData, while the up button closes the screen.
 */
package com.welravio.app.digitalcity.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseConfigFragmentActivity;
import com.welravio.app.digitalcity.bean.category.Params;
import com.welravio.app.digitalcity.common.MyLog;
import com.welravio.app.digitalcity.fragment.SearchListContenFragment;

public class SearchActivity extends BaseConfigFragmentActivity {
	private static final int MENU_SEARCH = 2;
	private EditText mEtSearch;
	private SearchListContenFragment mSearchFrag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		initActionBar();
		String menuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
		MyLog.d("Search menuId=" + menuId);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		mSearchFrag = new SearchListContenFragment();
		Bundle bundle = new Bundle();
		// The fragment receives the menu id twice: inside Params with flavor listContent under
		// INTENT_KEY_PARAM, and as a plain string under INTENT_KEY_MENU_ID.
		Params params = new Params();
		params.setFlavor("listContent");
		params.setId(menuId);
		bundle.putParcelable("INTENT_KEY_PARAM", params);
		bundle.putString("INTENT_KEY_MENU_ID", menuId);
		mSearchFrag.setArguments(bundle);
		transaction.replace(R.id.search_contains, mSearchFrag);
		transaction.commit();
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Clearing all options and then setting them with a mask that includes DISPLAY_SHOW_HOME
		// while the value leaves it out hides the home icon but shows the up arrow, the title and
		// the custom view.
		actionBar.setDisplayOptions(0);
		actionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		// mEtSearch has to be set here, during onCreate, because onOptionsItemSelected reads its
		// text when the search action is tapped.
		mEtSearch = (EditText) LayoutInflater.from(this).inflate(
				R.layout.search_edittext_view, null);
		mEtSearch.setHintTextColor(getResources().getColor(R.color.lightgray));
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		actionBar.setCustomView(mEtSearch, params);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem shareItem = menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE,
				"Search");
		shareItem.setIcon(R.drawable.btn_search);
		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case MENU_SEARCH:
			String key = mEtSearch.getEditableText().toString();
			// Only a non-empty query reaches the fragment; an empty field shows the search hint as
			// a toast instead.
			if (key != null && !key.equals("")) {
				mSearchFrag.updateAllData(key);
			} else
				Toast.makeText(this, R.string.search_hint, Toast.LENGTH_SHORT)
						.show();
			break;

		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
}
