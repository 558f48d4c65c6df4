/*
 * Checks the full-screen image browser in two ways: opened from a merchant page's picture pager,
 * and started with just an array of image names. The first test follows the merchant page's intent
 * into the browser and reads its position counter from the screen text. It swipes the Gallery both
 * ways with SummaryImageJobTest's helpers, using settled to wait until each swipe has come to
 * rest. It then restarts the screen and taps to close it. The second test checks that the browser
 * starts on the first picture when no position is given.
 */
package com.welravio.app.digitalcity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The full-screen image browser, opened on the tapped picture of a merchant, or on the first
 * when no position is given.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowerJobTest {
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();

	@Test
	public void opensOnTheTappedImageHoldsEachOnceAndATapCloses() throws Exception {
		// Opens merchant c1 under the life_shop menu; its picture pager supplies what the browser
		// receives.
		Intent open = new Intent().putExtra("INTENT_KEY_PARAM", "c1").putExtra("INTENT_KEY_MENU_ID", "life_shop");
		final SummaryCommodityActivity shop = Robolectric.buildActivity(SummaryCommodityActivity.class, open).setup().get();
		AppRun.waitFor("the merchant", () -> AppRun.screenText(shop).contains("老街面馆"));
		ViewPager pictures = (ViewPager) shop.findViewById(R.id.id_content_viewpage);
		pictures.setCurrentItem(1, false);
		// Child 0 is clicked after moving to page 1, yet the browser opens at 2/2, so the position
		// sent is the pager's current item.
		pictures.getChildAt(0).performClick();
		Intent intent = shadowOf(shop).getNextStartedActivity();

		ActivityController<ImageBrowerActivity> run = Robolectric.buildActivity(ImageBrowerActivity.class, intent).setup();
		final ImageBrowerActivity browser = run.get();
		// The whole screen text is the counter, position over count, so 2/2 means the second of
		// two pictures.
		AppRun.waitFor("the second of two", () -> AppRun.screenText(browser).equals("2/2\n"));
		final Gallery gallery = (Gallery) browser.findViewById(R.id.pic_summary_gallery);
		assertEquals(1, gallery.getSelectedItemPosition());

		// with the pictures loaded, a swipe each way moves the counter with the picture
		AppRun.waitFor("the picture loaded", () -> settled(gallery, 1));
		// Dragging from 20% to 80% of the width moves back to the first picture; the next swipe
		// reverses it.
		SummaryImageJobTest.swipe(gallery, gallery.getWidth() * 0.2f, gallery.getWidth() * 0.8f);
		AppRun.waitFor("the first picture settled", () -> settled(gallery, 0));
		assertEquals("1/2\n", AppRun.screenText(browser));
		SummaryImageJobTest.swipe(gallery, gallery.getWidth() * 0.8f, gallery.getWidth() * 0.2f);
		AppRun.waitFor("the second picture settled", () -> settled(gallery, 1));
		assertEquals("2/2\n", AppRun.screenText(browser));

		// a stop and a start leave each image in the gallery once
		run.pause().stop().restart().start().resume();
		// Still two items after the restart, so starting again does not add the images a second
		// time.
		assertEquals(2, gallery.getAdapter().getCount());
		// Items are full URLs built from the server's base URL.
		assertEquals(mServer.get().getBaseUrl() + "/images/content/news.png", gallery.getAdapter().getItem(1));

		// Waits for laid-out children so that the tap lands on a picture.
		AppRun.waitFor("the images laid out again", () -> gallery.getChildCount() > 0);
		SummaryImageJobTest.tap(gallery);
		assertTrue(browser.isFinishing());
	}

	/** The gallery has come to rest on this picture, loaded and filling the screen. */
	static boolean settled(Gallery gallery, int position) {
		// A left edge of 0 means the Gallery has stopped scrolling, and a drawable means the image
		// has loaded.
		ImageView picture = (ImageView) gallery.getSelectedView();
		return gallery.getSelectedItemPosition() == position && picture.getLeft() == 0 && picture.getDrawable() != null;
	}

	@Test
	public void withoutPositionOpensOnTheFirst() throws Exception {
		// A name array with no position extra, so the browser must start at the first of three.
		Intent intent = new Intent().putExtra("INTENT_KEY_PARAM", new String[] { "post.png", "news.png", "photo.png" });
		final ImageBrowerActivity browser = Robolectric.buildActivity(ImageBrowerActivity.class, intent).setup().get();
		AppRun.waitFor("the first of three", () -> AppRun.screenText(browser).equals("1/3\n"));
		Gallery gallery = (Gallery) browser.findViewById(R.id.pic_summary_gallery);
		assertEquals(0, gallery.getSelectedItemPosition());
	}
}
