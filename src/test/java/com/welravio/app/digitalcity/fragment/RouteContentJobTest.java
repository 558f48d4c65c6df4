/*
 * Drives the route page of MainActivity under Robolectric with the rule's server in place. setUp
 * builds the activity, waits on the default page's text, opens the traffic entry of the left menu,
 * then waits until the find button exists, so every test starts on the route page. The helpers
 * type into the two place fields, press find, and read fields and the history list, each looked up
 * by id on every call. One test walks a whole history cycle (find, swap, pick, delete, a stop and
 * restart, clean); the other checks the empty-field toasts and a RouteActivity opened from bare
 * coordinates.
 */
package com.welravio.app.digitalcity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.activity.route.RouteActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The route page of the traffic menu: two places, the map screen, and the history kept across a
 * stop and start.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteContentJobTest {
	/**
	 * A JUnit rule must be a public field; JUnit makes a new test object for each test method, so
	 * each test gets a fresh instance.
	 */
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();
	/**
	 * Kept so the test can drive lifecycle steps later, from pause through resume.
	 */
	private ActivityController<MainActivity> mController;
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		// setup() runs create, start, post-create, resume and visible, so the activity is fully
		// shown before any view lookup.
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mMain = mController.get();
		AppRun.waitFor("the default page", () -> AppRun.screenText(mMain).contains("地铁三号线开通试运营"));
		// The route views only exist after this menu click, and the next wait makes later lookups
		// of their ids non-null.
		AppRun.clickLeftMenu(mMain, "交通");
		AppRun.waitFor("the route page", () -> mMain.findViewById(R.id.content_route_bt_find) != null);
	}

	/**
	 * Sets both fields without pressing anything, so a test can clear them and check what a later
	 * click or row pick writes back.
	 */
	private void type(String start, String stop) {
		((EditText) mMain.findViewById(R.id.content_route_et_start)).setText(start);
		((EditText) mMain.findViewById(R.id.content_route_et_stop)).setText(stop);
	}

	private void find(String start, String stop) {
		type(start, stop);
		mMain.findViewById(R.id.content_route_bt_find).performClick();
	}

	/**
	 * EditText is a TextView, so the place fields are read through this too.
	 */
	private String field(int id) {
		return ((TextView) mMain.findViewById(id)).getText().toString();
	}

	/**
	 * Looked up on every call rather than cached, so it finds the list again after the restart.
	 */
	private ListView history() {
		return (ListView) mMain.findViewById(R.id.content_route_listview);
	}

	@Test
	public void findSwapPickDeleteKeepAndClean() throws Exception {
		find("火车站", "市政府");
		assertEquals("火车站 → 市政府", history().getAdapter().getItem(0));
		// getNextStartedActivity takes the intent off the shadow's queue, so a later call no
		// longer returns it.
		Intent map = shadowOf(mMain).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("火车站", map.getStringExtra("INTENT_KEY_MAP_START"));
		assertEquals("市政府", map.getStringExtra("INTENT_KEY_MAP_END"));
		// The captured intent is fed into a new RouteActivity to show its extras reach the two
		// labels.
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class, map).setup().get();
		assertEquals("火车站", ((TextView) route.findViewById(R.id.id_route_start)).getText().toString());
		assertEquals("市政府", ((TextView) route.findViewById(R.id.id_route_end)).getText().toString());

		// The change button exchanges the two fields' contents.
		mMain.findViewById(R.id.content_route_bt_change).performClick();
		assertEquals("市政府", field(R.id.content_route_et_start));
		assertEquals("火车站", field(R.id.content_route_et_stop));
		// Finding the swapped pair appends it at index 1, so new rows go to the end of the
		// history.
		mMain.findViewById(R.id.content_route_bt_find).performClick();
		assertEquals(2, history().getAdapter().getCount());
		assertEquals("市政府 → 火车站", history().getAdapter().getItem(1));

		// Clearing first shows the row click itself fills the fields, not values left from the
		// last find.
		type("", "");
		AppRun.clickRow(history(), "火车站 → 市政府");
		assertEquals("火车站", field(R.id.content_route_et_start));
		assertEquals("市政府", field(R.id.content_route_et_stop));
		// The long-click listener is called directly, with a null view and position 0; this drops
		// the first row and leaves only the swapped pair.
		history().getOnItemLongClickListener().onItemLongClick(history(), null, 0, 0);
		assertEquals(1, history().getAdapter().getCount());

		// The assertions below require the same single row after a full stop and restart.
		mController.pause().stop().restart().start().resume();
		// Runs main-looper work posted by the lifecycle calls before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, history().getAdapter().getCount());
		assertEquals("市政府 → 火车站", history().getAdapter().getItem(0));

		mMain.findViewById(R.id.content_route_bt_clean).performClick();
		// The clean button asks first; until the positive button is pressed the row stays.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(1, history().getAdapter().getCount());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("the dialog to close", () -> !ask.isShowing());
		assertEquals(0, history().getAdapter().getCount());
	}

	@Test
	public void eachEmptyFieldHasItsToastAndNoMap() throws Exception {
		// An empty start with a filled stop gives the start-place toast; the next find covers the
		// opposite case.
		find("", "市政府");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.route_start_place_input_please),
				ShadowToast.getTextOfLatestToast());
		find("火车站", "");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.route_stop_place_input_please),
				ShadowToast.getTextOfLatestToast());
		// Neither rejected find started an activity or added history.
		assertNull(shadowOf(mMain).getNextStartedActivity());
		assertEquals(0, history().getAdapter().getCount());

		// a shop's place with no fix yet
		Intent shop = new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class);
		// Coordinates go in as strings under the latitude and longitude keys, with no start or end
		// place extras.
		shop.putExtra("latitude", "30.6601");
		shop.putExtra("longitude", "104.0721");
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class, shop).setup().get();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.positioning),
				((TextView) route.findViewById(R.id.id_route_distance)).getText().toString());
	}
}
