// Replacement for AutoScrollViewPager (outside code that no registry serves), written from the app's calls.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that, once started, moves to the next page every interval on the main looper, from
 * the last page back to the first. Starting again restarts the timer; a touch holds it until the
 * finger is lifted.
 */
public class AutoScrollViewPager extends ViewPager {
	private long mInterval = 1500;
	/** How much slower than a swipe the timed slide runs; kept for the page animation only. */
	private double mScrollDurationFactor = 1;
	private boolean mAutoScroll;
	private boolean mHeldByTouch;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			mHandler.postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void setScrollDurationFactor(double factor) {
		mScrollDurationFactor = factor;
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		mHandler.removeCallbacks(mNextPage);
		mHandler.postDelayed(mNextPage, mInterval);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mHandler.removeCallbacks(mNextPage);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && mAutoScroll) {
			mHeldByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mHeldByTouch) {
			mHeldByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}
}
