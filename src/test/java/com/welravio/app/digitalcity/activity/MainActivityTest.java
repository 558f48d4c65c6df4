/*
 * Checks how the main screen reacts to its side menus. A left item swaps its content in place,
 * sets the title and starts nothing. Right items start SlideContentActivity, with the menu id and
 * a parcelable target view, or LoginActivity. Each test gets a fresh main screen from
 * AppRun.startMain.
 */
package com.welravio.app.digitalcity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.bean.menu.TargetView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The side menus of the main screen: a LEFT item shows its pages in place, a RIGHT item opens
 * its own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		mMain = AppRun.startMain();
	}

	/** Clicks the row of that title in the RIGHT menu. */
	private void clickRightMenu(String title) {
		// The list sits inside the right menu container, and its rows are matched by title.
		AppRun.clickRow((ListView) mMain.findViewById(R.id.id_main_menu_right).findViewById(android.R.id.list), title);
	}

	@Test
	public void leftItemShowsItsPageInPlace() throws Exception {
		AppRun.clickLeftMenu(mMain, "政务");
		AppRun.waitFor("the government page", () -> AppRun.screenText(mMain).contains("政府信息公开年报"));
		// The action bar takes the left item's title.
		assertEquals("政务", mMain.getActionBar().getTitle());
		// one content page: no tabs
		assertEquals(View.GONE, mMain.findViewById(R.id.indicator).getVisibility());
		// Showing a left item in place starts no other activity.
		assertTrue(shadowOf(mMain).getNextStartedActivity() == null);
	}

	@Test
	public void rightItemsOpenTheirScreens() throws Exception {
		clickRightMenu("我的收藏");
		Intent slide = shadowOf(mMain).getNextStartedActivity();
		assertEquals(SlideContentActivity.class.getName(), slide.getComponent().getClassName());
		// The row's menu id and its target view travel as extras.
		assertEquals("myfavorites", slide.getStringExtra("INTENT_KEY_MENU_ID"));
		TargetView target = slide.getParcelableExtra("INTENT_KEY_MENU_TARGETVIEW");
		assertNotNull(target);
		// The target's params carry the listContent flavor.
		assertEquals("listContent", target.getParams().getFlavor());

		clickRightMenu("登陆账号");
		Intent login = shadowOf(mMain).getNextStartedActivity();
		// The sign-in row starts the login screen.
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}
}
