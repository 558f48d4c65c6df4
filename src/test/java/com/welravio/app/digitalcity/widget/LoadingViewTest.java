/*
 * Builds a LoadingView and sets its integer status in the order 1, 3, 0, 2, reading the overlay's
 * visibility, the progress view's visibility and the message text after each. Status 1 shows the
 * progress view, 3 and 2 hide it and show a message, and 0 hides the whole overlay.
 */
package com.welravio.app.digitalcity.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The loading overlay's four statuses, in the order a page goes through them.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

	@Test
	public void statusesShowSpinnerMessagesAndHideForContent() {
		LoadingView view = new LoadingView(RuntimeEnvironment.getApplication(), null);
		View progress = view.findViewById(R.id.widget_loading_progress);
		TextView text = (TextView) view.findViewById(R.id.widget_loading_text);

		view.setStatus(1);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(View.VISIBLE, progress.getVisibility());

		// Status 3 keeps the overlay shown but replaces the progress view with its message.
		view.setStatus(3);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals("网络错误，请检查网络", text.getText().toString());

		view.setStatus(0);
		assertEquals(View.GONE, view.getVisibility());

		// a reload after content was shown brings the overlay back
		view.setStatus(2);
		// The overlay comes back from gone, so a status change must reset the overlay's own
		// visibility, not only its children's.
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals("暂无数据", text.getText().toString());
	}
}
