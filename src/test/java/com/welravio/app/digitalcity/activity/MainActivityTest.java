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
import com.welravio.stubserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The side menus of the main screen: a LEFT item shows its pages in place, a RIGHT item opens
 * its own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ContentServer mServer;
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		mServer = AppRun.startServer();
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppRun.waitFor("the default page", () -> AppRun.screenText(mMain).contains("地铁三号线开通试运营"));
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Clicks the row of that title in the menu drawn in the container. */
	private void clickMenuRow(int container, String title) {
		ListView list = (ListView) mMain.findViewById(container).findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppRun.findByText(row, title) != null) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no menu row " + title);
	}

	@Test
	public void leftItemShowsItsPageInPlace() throws Exception {
		clickMenuRow(R.id.id_main_menu_left, "政务");
		AppRun.waitFor("the government page", () -> AppRun.screenText(mMain).contains("政府信息公开年报"));
		assertEquals("政务", mMain.getActionBar().getTitle());
		// one content page: no tabs
		assertEquals(View.GONE, mMain.findViewById(R.id.indicator).getVisibility());
		assertTrue(shadowOf(mMain).getNextStartedActivity() == null);
	}

	@Test
	public void rightItemsOpenTheirScreens() throws Exception {
		clickMenuRow(R.id.id_main_menu_right, "我的收藏");
		Intent slide = shadowOf(mMain).getNextStartedActivity();
		assertEquals(SlideContentActivity.class.getName(), slide.getComponent().getClassName());
		assertEquals("myfavorites", slide.getStringExtra("INTENT_KEY_MENU_ID"));
		TargetView target = slide.getParcelableExtra("INTENT_KEY_MENU_TARGETVIEW");
		assertNotNull(target);
		assertEquals("listContent", target.getParams().getFlavor());

		clickMenuRow(R.id.id_main_menu_right, "登陆账号");
		Intent login = shadowOf(mMain).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}
}
