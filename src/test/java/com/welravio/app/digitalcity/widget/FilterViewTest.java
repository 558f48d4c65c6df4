/*
 * Builds a FilterView from two FilterItem entries parsed by Gson and records what it reports.
 * getJsonValue joins each key with its current value exactly as the value's text reads, adding no
 * quotes, so a number stays bare and a value that carries quotes keeps them. Clicking a child
 * opens a popup list of that key's values; picking a different one reports the new joined string
 * once and closes the list, while picking the current value reports nothing.
 */
package com.welravio.app.digitalcity.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;
import com.welravio.app.digitalcity.bean.category.FilterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter bar of a filter page: its JSON members and the changes it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterViewTest {

	@Test
	public void choosingAnotherValueReportsTheNewMembersAndClosesTheList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FilterView view = new FilterView(activity, null);
		activity.setContentView(view);
		// The kind values are escaped twice, once for Java and once for JSON, so their text
		// includes the quotes.
		FilterItem[] items = new Gson().fromJson("[{\"key\":\"distance\",\"title\":\"距离\",\"values\":["
				+ "{\"title\":\"全部\",\"value\":\"0\"},{\"title\":\"1km\",\"value\":\"1000\"}]},"
				+ "{\"key\":\"kind\",\"title\":\"分类\",\"values\":[{\"title\":\"全部\",\"value\":\"\\\"\\\"\"},"
				+ "{\"title\":\"餐饮\",\"value\":\"\\\"food\\\"\"}]}]", FilterItem[].class);
		final List<String> reported = new ArrayList<String>();
		view.addFilterViews(items);
		view.setOnFilterValueChangedListener(new FilterView.OnFilterValueChangedListener() {
			@Override
			public void onFilterValueChanged(String value) {
				reported.add(value);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// Before any pick, each key shows its first value.
		assertEquals("\"distance\":0,\"kind\":\"\"", view.getJsonValue());

		// Child 1 is the kind filter; its click opens the value list in a popup window.
		view.getChildAt(1).performClick();
		assertTrue(view.isFilterValueViewShow());
		// The list is the content of the latest popup window Robolectric recorded for the
		// application.
		ListView values = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf(Looper.getMainLooper()).idle();
		values.performItemClick(null, 1, 1);
		assertFalse(view.isFilterValueViewShow());
		assertEquals(1, reported.size());
		// Only the kind part changes; distance keeps its first value.
		assertEquals("\"distance\":0,\"kind\":\"food\"", reported.get(0));

		// the same value again changes nothing; Back's hideListShow closes an open list
		view.getChildAt(1).performClick();
		values.performItemClick(null, 1, 1);
		assertEquals(1, reported.size());
		view.getChildAt(0).performClick();
		assertTrue(view.isFilterValueViewShow());
		view.hideListShow();
		assertFalse(view.isFilterValueViewShow());
	}
}
