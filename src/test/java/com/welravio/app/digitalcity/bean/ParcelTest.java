/*
 * Sends menu items and category params fetched from the server through a Bundle that is written to
 * a Parcel and read back, then checks their fields.
 */
package com.welravio.app.digitalcity.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.welravio.app.digitalcity.api.FeedApi;
import com.welravio.app.digitalcity.api.StandInServerTest;
import com.welravio.app.digitalcity.bean.category.Category;
import com.welravio.app.digitalcity.bean.category.Params;
import com.welravio.app.digitalcity.bean.menu.Menu;
import com.welravio.app.digitalcity.bean.menu.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The menu items and category params the server sends survive the Bundle that hands them to the
 * fragments and keeps them over a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest extends StandInServerTest {

	/**
	 * Writes the bundle and rewinds to the start, since reading begins where writing stopped. It
	 * then reads the bundle back with this class's loader so the app's Parcelable classes can be
	 * found.
	 */
	private static Bundle throughParcel(Bundle in) {
		Parcel parcel = Parcel.obtain();
		in.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle out = parcel.readBundle(ParcelTest.class.getClassLoader());
		parcel.recycle();
		return out;
	}

	@Test
	public void menuItemsAndCategoryParamsSurviveAParcel() throws Exception {
		String url = server.getBaseUrl() + "/app/terminal/terminal";
		Menu menu = fetch(url, "{\"terminal\":\"android\",\"mode\":\"mainmenu\"}", Menu.class);
		Bundle bundle = new Bundle();
		// A typed ArrayList, because putParcelableArrayList takes one rather than the array the
		// menu holds.
		bundle.putParcelableArrayList("INTENT_KEY_PARAM", new ArrayList<MenuItem>(Arrays.asList(menu.getContent().getLeft())));
		// The params of the first item of the life category.
		Params shop = fetch(url, FeedApi.getCategoryJsonValue("life"), Category.class).getContent().getItems()[0].getParams();
		bundle.putParcelable("shop", shop);

		Bundle back = throughParcel(bundle);
		ArrayList<MenuItem> items = back.getParcelableArrayList("INTENT_KEY_PARAM");
		MenuItem first = items.get(0);
		// Every menu item comes back, and nested objects such as the target view and its params
		// survive as well.
		assertEquals(menu.getContent().getLeft().length, items.size());
		assertEquals("新闻", first.getTitle());
		assertEquals("arrow.png", first.getRightIcon());
		assertTrue(first.isDefault());
		assertEquals("category", first.getTargetView().getFlavor());
		assertEquals("news", first.getTargetView().getParams().getId());
		Params params = back.getParcelable("shop");
		assertEquals("filterListContent", params.getFlavor());
		assertEquals("area", params.getFilters()[1].getKey());
		// The value keeps its JSON quotes as the server sent it.
		assertEquals("\"west\"", params.getFilters()[1].getValues()[2].getValue());
	}
}
