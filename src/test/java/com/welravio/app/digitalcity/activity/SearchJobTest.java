package com.welravio.app.digitalcity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J12: the search icon of the main screen opens a search of the channel on show; typed words give
 * the matching rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();
	private SearchActivity mSearch;
	private EditText mField;

	@Before
	public void setUp() throws Exception {
		MainActivity main = AppRun.startMain();
		shadowOf(main).clickMenuItem(1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("news", intent.getStringExtra("INTENT_KEY_MENU_ID"));
		mSearch = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		mField = (EditText) mSearch.getActionBar().getCustomView();
	}

	private void search(String words) {
		mField.setText(words);
		shadowOf(mSearch).clickMenuItem(2);
	}

	@Test
	public void typedWordsGiveTheMatchingRows() throws Exception {
		search("地铁");
		AppRun.waitFor("the matching row", () -> AppRun.screenText(mSearch).contains("地铁三号线开通试运营"));
		assertEquals(false, AppRun.screenText(mSearch).contains("停水通知"));
	}

	/** An empty field asks for words; words that match nothing show the no-data view. */
	@Test
	public void emptyFieldAndNoMatch() throws Exception {
		search("");
		assertEquals(mSearch.getString(R.string.search_hint), ShadowToast.getTextOfLatestToast());
		search("无此标题");
		AppRun.waitFor("no data", () -> AppRun.screenText(mSearch).contains(mSearch.getString(R.string.widget_no_data)));
	}
}
