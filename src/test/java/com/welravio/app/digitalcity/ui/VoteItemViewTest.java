/*
 * Checks vote rows bound through MyListAdapter. One test puts VoteItemView rows in a
 * MyFixedListView inside an activity and clicks them by position, first in single and then in
 * multiple choice mode, reading both the list's checked positions and each row's Checkable state.
 * The other binds two VoteItemView2 result rows, the second reusing the first's view, and reads
 * the result bar's layout params.
 */
package com.welravio.app.digitalcity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.MyListAdapter;
import com.welravio.app.digitalcity.bean.summary.Item;
import com.welravio.app.digitalcity.widget.MyFixedListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Choosing vote options in the news detail's list: the rows show what the list has checked. Result
 * rows size their bars by percent.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteItemViewTest {

	@Test
	public void rowsShowTheListsSingleAndMultipleChoice() {
		// getChildAt only returns rows after the list is attached and laid out, hence a real
		// activity.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyFixedListView list = new MyFixedListView(activity, null);
		activity.setContentView(list);
		Item[] items = new Gson().fromJson("[{\"id\":\"a\",\"title\":\"A\"},{\"id\":\"b\",\"title\":\"B\"},"
				+ "{\"id\":\"c\",\"title\":\"C\"}]", Item[].class);
		// Single choice keeps only the last clicked position checked.
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new MyListAdapter<Item>(activity, VoteItemView.class, new ArrayList<Item>(Arrays.asList(items))));
		// Idles the main looper so the list lays out its rows before any getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("B", ((TextView) list.getChildAt(1).findViewById(R.id.widget_vote_item_title)).getText().toString());

		// Clicking 0 then 2 must leave only 2 checked, and row 0's view must drop its check as
		// well.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getCheckedItemPosition());
		assertFalse(((Checkable) list.getChildAt(0)).isChecked());
		assertTrue(((Checkable) list.getChildAt(2)).isChecked());

		// In multiple mode, clicking 0, then 1, then 0 again toggles row 0 off and leaves row 1
		// on.
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((Checkable) list.getChildAt(0)).isChecked());
		assertTrue(((Checkable) list.getChildAt(1)).isChecked());
		assertTrue(list.getCheckedItemPositions().get(1));
	}

	@Test
	public void aReusedResultRowFillsItsBarAtAHundredPercent() {
		Item[] items = new Gson().fromJson("[{\"title\":\"A\",\"percent\":\"40\"},"
				+ "{\"title\":\"B\",\"percent\":\"100\"}]", Item[].class);
		MyListAdapter<Item> adapter = new MyListAdapter<Item>(RuntimeEnvironment.getApplication(), VoteItemView2.class,
				new ArrayList<Item>(Arrays.asList(items)));
		// Row 0 at 40 percent is bound first and its view reused for row 1 at 100, so the bar must
		// not keep row 0's sizing.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) row.findViewById(R.id.summary_news_vote_result_slip)
				.getLayoutParams();
		// Width 0 with weight 1 lets the linear layout size the bar by weight alone.
		assertEquals(0, lp.width);
		assertEquals(1f, lp.weight, 0f);
	}
}
