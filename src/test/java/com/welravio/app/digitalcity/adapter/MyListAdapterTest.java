/*
 * Checks the two generic adapters that build each row or page from a given view class:
 * MyListAdapter for list rows and MyPageAdapter for pager pages. Both are fed a list of episodes
 * parsed from JSON with Gson.
 */
package com.welravio.app.digitalcity.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.bean.summary.EpisodeItem;
import com.welravio.app.digitalcity.ui.EpisodeItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows and pages built from a BaseViewGroup class, as the episode list of the video screen and the
 * galleries use them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyListAdapterTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Wrapped in an ArrayList because Arrays.asList has a fixed size and a test appends to the
	 * list later.
	 */
	private List<EpisodeItem> episodes(String json) {
		return new ArrayList<EpisodeItem>(Arrays.asList(new Gson().fromJson(json, EpisodeItem[].class)));
	}

	/**
	 * Reads the number label, which shows the position plus one between spaces: position 1 gives "
	 * No.2 ".
	 */
	private static String number(View row) {
		return ((TextView) row.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void rowsAreTaggedWithTheirPositionReusedAndFollowTheCallersList() {
		List<EpisodeItem> items = episodes("[{\"subtitle\":\"one\"},{\"subtitle\":\"two\"}]");
		MyListAdapter<EpisodeItem> adapter = new MyListAdapter<EpisodeItem>(context, EpisodeItemView.class, items);

		View row = adapter.getView(1, null, null);
		assertTrue(row instanceof EpisodeItemView);
		assertEquals(Integer.valueOf(1), row.getTag());
		assertEquals(" No.2 ", number(row));
		assertEquals("two", ((TextView) row.findViewById(R.id.textView2)).getText().toString());

		// a recycled row is filled again with the other item and its position
		assertSame(row, adapter.getView(0, row, null));
		// Reuse also sets the tag to the new position, 0.
		assertEquals(Integer.valueOf(0), row.getTag());
		assertEquals(" No.1 ", number(row));

		// the caller appends to its own list, as the next page does
		items.addAll(episodes("[{\"subtitle\":\"three\"}]"));
		// The adapter reads the caller's list, so appending and notifying is enough for the count
		// to reach 3.
		adapter.notifyDataSetChanged();
		assertEquals(3, adapter.getCount());
		// A convert view of another type is not reused; a fresh EpisodeItemView is built, or its
		// number label could not be found.
		assertEquals(" No.3 ", number(adapter.getView(2, new TextView(context), null)));
	}

	@Test
	public void pagesAreAddedFilledAndReportClicks() {
		List<EpisodeItem> items = episodes("[{\"subtitle\":\"one\"},{\"subtitle\":\"two\"}]");
		final List<View> clicked = new ArrayList<View>();
		MyPageAdapter<EpisodeItem> adapter = new MyPageAdapter<EpisodeItem>(context, EpisodeItemView.class, items,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clicked.add(v);
					}
				});
		FrameLayout pager = new FrameLayout(context);

		// instantiateItem adds the page view to the container itself and returns the object the
		// pager keys it by.
		Object page = adapter.instantiateItem(pager, 1);
		View view = pager.getChildAt(0);
		assertTrue(adapter.isViewFromObject(view, page));
		assertEquals(" No.2 ", number(view));
		// The listener receives the page view that was clicked.
		view.performClick();
		assertEquals(Arrays.asList(view), clicked);

		// destroyItem takes the view out of the container again.
		adapter.destroyItem(pager, 1, page);
		assertEquals(0, pager.getChildCount());
	}
}
