/*
 * Puts a MyFixedListView with a 3-pixel divider in a vertical LinearLayout inside a ScrollView,
 * fills it with twelve one-line rows and calls setListViewHeightBasedOnChildren. The assertions
 * require all rows to be laid out as children and the list's height to equal the rows plus the
 * dividers between them.
 */
package com.welravio.app.digitalcity.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A list inside a ScrollView grows to show all its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFixedListViewTest {

	@Test
	public void heightCoversEveryRowAndDivider() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ScrollView scroll = new ScrollView(activity);
		MyFixedListView list = new MyFixedListView(activity, null);
		// This 3 is the per-gap term in the expected height at the end.
		list.setDividerHeight(3);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		scroll.addView(content);
		activity.setContentView(scroll);
		String[] rows = new String[12];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = "row " + i;
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));

		list.setListViewHeightBasedOnChildren();
		// Idles so the new height goes through layout before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		// All twelve rows are children, so none was left unlaid.
		assertEquals(rows.length, list.getChildCount());
		int rowHeight = list.getChildAt(0).getHeight();
		assertTrue(rowHeight > 0);
		// Twelve rows and eleven gaps; with 48-pixel rows that is 12*48 + 11*3 = 609.
		assertEquals(rows.length * rowHeight + (rows.length - 1) * 3, list.getHeight());
	}
}
