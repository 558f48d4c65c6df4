/*
 * Drives a PicGallery in an activity with synthetic touch events. The gallery gets a
 * GestureDetector whose listener claims double taps, a three-item adapter of full-size blank
 * views, a click listener that counts into the clicks field, and its own laid-out size as the
 * screen size. The test then checks that one tap counts one click, that a second tap soon after
 * zooms the selected picture by two without another click, and that a long drag of the zoomed
 * picture neither changes the selection nor clicks.
 */
package com.welravio.app.digitalcity.ui.galleryview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Taps, double taps and drags on the picture gallery, with the detector the picture screens give
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class PicGalleryTest {
	/**
	 * Counted by the item click listener; each tap that reaches it adds one.
	 */
	private int clicks;

	@Test
	public void doubleTapZoomsInsteadOfClickingAndZoomedDragStaysInBounds() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PicGallery gallery = new PicGallery(activity, null);
		activity.setContentView(gallery);
		gallery.setDetector(new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return true;
			}
		}));
		gallery.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = new View(activity);
				view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return view;
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicks++;
			}
		});
		// Idles the looper so the gallery lays out and has a width and a selected view.
		shadowOf(Looper.getMainLooper()).idle();
		int width = gallery.getWidth();
		// The gallery's own size is given as the screen size, so the drag bounds checked below
		// follow from its width.
		gallery.setScreenWidthAndHeight(width, gallery.getHeight());
		View picture = gallery.getSelectedView();

		// All event times come from one base: each press lasts 50 ms, and the second press comes
		// 100 ms after the first release.
		long t = SystemClock.uptimeMillis();
		touch(gallery, t, MotionEvent.ACTION_DOWN, 100, 100);
		touch(gallery, t + 50, MotionEvent.ACTION_UP, 100, 100);
		assertEquals(1, clicks);
		touch(gallery, t + 150, MotionEvent.ACTION_DOWN, 100, 100);
		touch(gallery, t + 200, MotionEvent.ACTION_UP, 100, 100);
		// The second tap, 100 ms after the first release, makes a double tap: no new click, and
		// the picture is scaled to 2.
		assertEquals(1, clicks);
		assertEquals(2f, picture.getScaleX(), 0f);

		// dragged far to the right, the zoomed picture stops where its left edge meets the screen's
		touch(gallery, t + 1000, MotionEvent.ACTION_DOWN, 10, 100);
		// Moves right by the whole gallery width.
		touch(gallery, t + 1050, MotionEvent.ACTION_MOVE, 10 + width, 100);
		touch(gallery, t + 1100, MotionEvent.ACTION_UP, 10 + width, 100);
		// At scale 2 about its centre the picture is twice the width, so putting its left edge on
		// the screen's takes half the width; with width 480 that is 240, within half a pixel.
		assertEquals(width / 2f, picture.getTranslationX(), 0.5f);
		// The drag pans the picture instead of moving to another item, so position 0 stays
		// selected.
		assertEquals(0, gallery.getSelectedItemPosition());
		assertEquals(1, clicks);
	}

	/**
	 * Builds a single-pointer event with equal down and event times, dispatches it, recycles it,
	 * and idles the looper so posted gesture work runs before the next event.
	 */
	private static void touch(View view, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
