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
 * The search icon of the main screen opens a search of the channel on show; typed words give
 * the matching rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();
	private MainActivity mMain;
	private SearchActivity mSearch;
	private EditText mField;

	@Before
	public void setUp() throws Exception {
		mMain = AppRun.startMain();
		openSearch("news");
	}

	/** Taps the main screen's search icon and opens the search it starts, of this channel. */
	private void openSearch(String menuId) {
		shadowOf(mMain).clickMenuItem(1);
		Intent intent = shadowOf(mMain).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(menuId, intent.getStringExtra("INTENT_KEY_MENU_ID"));
		mSearch = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		mField = (EditText) mSearch.getActionBar().getCustomView();
	}

	private void search(String words) {
		mField.setText(words);
		shadowOf(mSearch).clickMenuItem(2);
	}

	/** In each channel, rows of its every category: a grid's pictures are listed with the sets. */
	@Test
	public void typedWordsGiveTheMatchingRows() throws Exception {
		search("地铁");
		AppRun.waitFor("the matching row", () -> AppRun.screenText(mSearch).contains("地铁三号线开通试运营"));
		assertEquals(false, AppRun.screenText(mSearch).contains("停水通知"));

		AppRun.clickLeftMenu(mMain, "图片");
		openSearch("diagram");
		search("城市");
		AppRun.waitFor("the pictures", () -> AppRun.screenText(mSearch).contains("城市建设掠影"));
		for (String[] row : new String[][] { { "城市天际线", "ph5" }, { "城市建设掠影", "ps1" } }) {
			AppRun.clickRow(mSearch.getWindow().getDecorView(), row[0], false);
			Intent set = shadowOf(mSearch).getNextStartedActivity();
			assertEquals(SummaryImageActivity.class.getName(), set.getComponent().getClassName());
			assertEquals(row[1], set.getStringExtra("INTENT_KEY_PARAM"));
		}

		AppRun.clickLeftMenu(mMain, "生活");
		openSearch("life");
		search("套餐");
		AppRun.waitFor("the offer", () -> AppRun.screenText(mSearch).contains("双人套餐"));
		search("面馆");
		AppRun.waitFor("the shop", () -> AppRun.screenText(mSearch).contains("老街面馆"));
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
