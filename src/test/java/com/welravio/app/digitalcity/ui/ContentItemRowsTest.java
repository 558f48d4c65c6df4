/*
 * Binds content list rows through MyListAdapter, with items parsed from JSON by Gson and each row
 * taken from getView. Passing a row already returned as convertView checks that binding another
 * item resets what the earlier bind set, not only the first bind. The cases are the placeholder
 * image when an item has no thumbnails, a commodity's distance label that depends on stored GPS
 * preferences and on the item's own coordinates, and post rows with their author head and picture
 * grid.
 */
package com.welravio.app.digitalcity.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.MyListAdapter;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.LruImageCache;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.common.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Content list rows bound through MyListAdapter, first and when recycled for another item.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentItemRowsTest {
	/**
	 * The Robolectric application context, used for the adapters and for the preferences.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** An adapter of one row class over the items in json. */
	private MyListAdapter<ContentItem> adapter(Class<? extends BaseViewGroup<ContentItem>> row, String json) {
		// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before it
		// reaches the adapter.
		return new MyListAdapter<ContentItem>(context, row,
				new ArrayList<ContentItem>(Arrays.asList(new Gson().fromJson(json, ContentItem[].class))));
	}

	/**
	 * Reads, through the Robolectric shadow, which resource id the ImageView's current drawable
	 * was created from.
	 */
	private static int shownRes(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowsWithoutThumbnailsShowThePlaceholder() {
		// Each pair is a row class and the id of its image view; all five must show the same
		// placeholder drawable.
		Object[][] rows = { { ContentItemImageView2.class, R.id.content_video_image_list_item_image },
				{ ContentItemImageAndTextView.class, R.id.content_imageandtext_list_image_iv },
				{ ContentItemImageAndTextView2.class, R.id.content_imageandtext_2_image },
				{ ContentItemImageAndTextView3.class, R.id.content_imageandtext_3_image },
				{ ContentItemImageAndTextView4.class, R.id.content_imageandtext_4_image } };
		for (Object[] r : rows) {
			@SuppressWarnings("unchecked")
			View row = adapter((Class<? extends BaseViewGroup<ContentItem>>) r[0],
					"[{\"title\":\"t\",\"thumbUrls\":[]}]").getView(0, null, null);
			// The class name is the failure message, so a failure names the row class that broke.
			assertEquals(r[0].toString(), R.drawable.content_image_test, shownRes(row, (Integer) r[1]));
		}
	}

	@Test
	public void commodityDistanceShowsOnceAPositionIsStoredAndOnlyWithCoordinates() {
		// Item 0 has both coordinates; item 1 has an empty longitude and no latitude, the case
		// that must hide the label.
		MyListAdapter<ContentItem> adapter = adapter(ContentItemImageAndTextView3.class, "[{\"thumbUrls\":[\"\"],"
				+ "\"commodity\":{\"longitude\":\"116.40\",\"latitude\":\"39.90\"}},"
				+ "{\"thumbUrls\":[\"\"],\"commodity\":{\"longitude\":\"\"}}]");
		View row = adapter.getView(0, null, null);
		View distance = row.findViewById(R.id.content_imageandtext_3_tv3);
		// No position is stored yet, so the label stays gone even though the item has coordinates.
		assertEquals(View.GONE, distance.getVisibility());

		PreferenceUtil prefs = PreferenceUtil.getInstance(context);
		// Both preference keys hold the device position as strings; once both are set, the next
		// bind shows the label.
		prefs.setString("preference_gps_lon", "116.41");
		prefs.setString("preference_gps_lat", "39.91");
		// Rebinding the same row view picks up the stored position without creating a new view.
		adapter.getView(0, row, null);
		assertEquals(View.VISIBLE, distance.getVisibility());

		// Reusing the row for item 1 must hide the label again, since that item lacks coordinates.
		adapter.getView(1, row, null);
		assertEquals(View.GONE, distance.getVisibility());
	}

	@Test
	public void postRowsShowNineCellsAndTheDefaultHeadForAnAuthorWithout() {
		// Item 0's user has no head, item 1's has a head file name, and item 2 has ten thumbnails,
		// one more than the grid shows.
		MyListAdapter<ContentItem> adapter = adapter(ContentItemPostView.class, "[{\"user\":{\"uName\":\"a\"}},"
				+ "{\"user\":{\"uName\":\"b\",\"uHead\":\"b.png\"}},"
				+ "{\"thumbUrls\":[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\",\"10\"]}]");
		View row = adapter.getView(0, null, null);
		// Measured at 480 wide and laid out, so the head view has the width and height that go
		// into the image cache key.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 480, row.getMeasuredHeight());
		View head = row.findViewById(R.id.content_item_post_image_iv);
		// Builds the URL item 1's head image comes from, then caches a small bitmap under the key
		// for that URL at the head's laid-out size.
		String url = FeedApi.getImageUrl(ConfigManager.instance().getUrlById("th.jx.feed.content.images"), "b.png");
		LruImageCache.instance().putBitmap(ImageLoader.getCacheKey(url, head.getWidth(), head.getHeight()),
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// Item 1 then item 0 on the same view: the author without a head must get ic_user back,
		// not keep item 1's picture.
		adapter.getView(1, row, null);
		adapter.getView(0, row, null);
		assertEquals(R.drawable.ic_user, shownRes(row, R.id.content_item_post_image_iv));

		// Ten thumbnails are bound, and counting the visible grid children checks that only nine
		// cells show.
		adapter.getView(2, row, null);
		ViewGroup grid = (ViewGroup) row.findViewById(R.id.content_item_post_gridLayout);
		int shown = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			shown += grid.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(9, shown);
	}
}
