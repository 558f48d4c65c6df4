/*
 * Keeps three parallel arrays indexed by filter: the items, the chosen value index of each, and
 * the tab text views. addFilterViews rebuilds all three together. One PopupWindow holding a
 * ListView is shared by every tab. The list's tag holds the index of the filter whose values it
 * shows, or -1 when nothing is shown, and both click handlers read it. Choosing a new value
 * updates the chosen index and the tab text, then reports the combined string from getJsonValue.
 */
package com.welravio.app.digitalcity.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.bean.category.FilterItem;

import org.json.JSONObject;

/**
 * Filter bar with one selector per FilterItem. Tapping a selector opens the list of its values
 * below the bar; choosing another value reports the new getJsonValue() to the listener. Each
 * filter starts at its first value.
 */
public class FilterView extends LinearLayout {

	public interface OnFilterValueChangedListener {
		void onFilterValueChanged(String value);
	}

	private FilterItem[] mItems = new FilterItem[0];
	private int[] mChosen = new int[0];
	private TextView[] mTabs = new TextView[0];
	private PopupWindow mPopup;
	private OnFilterValueChangedListener mListener;

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		if (getBackground() == null) {
			setBackgroundResource(R.color.widget_filter_bar);
		}
	}

	public void addFilterViews(FilterItem[] items) {
		// Closes any list still open for the old items before the arrays it indexes are replaced.
		hideListShow();
		removeAllViews();
		mItems = items;
		mChosen = new int[items.length];
		mTabs = new TextView[items.length];
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < items.length; i++) {
			final int index = i;
			mTabs[i] = (TextView) inflater.inflate(R.layout.widget_filter_tab, this, false);
			mTabs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the tab whose list is open just closes it. Tapping another tab
					// closes that list and opens this one. The tag is -1 whenever no list is
					// shown, so a closed list never matches.
					boolean open = isFilterValueViewShow()
							&& index == (Integer) mPopup.getContentView().getTag();
					hideListShow();
					if (!open) {
						showList(index);
					}
				}
			});
			updateTab(i);
			addView(mTabs[i]);
		}
		ListView list = new ListView(getContext());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = (Integer) parent.getTag();
				hideListShow();
				// Picking the value that is already chosen only closes the list; the listener is
				// not called.
				if (mChosen[index] != position) {
					mChosen[index] = position;
					updateTab(index);
					if (mListener != null) {
						mListener.onFilterValueChanged(getJsonValue());
					}
				}
			}
		});
		// -1 means no filter is shown; showList stores the real index before opening.
		list.setTag(-1);
		mPopup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.widget_filter_list)));
	}

	public void setOnFilterValueChangedListener(OnFilterValueChangedListener listener) {
		mListener = listener;
	}

	/**
	 * The chosen values as bare JSON members, "key":value joined by commas, with no braces; the
	 * values are raw JSON as the server gives them.
	 */
	public String getJsonValue() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mItems.length; i++) {
			FilterItem.Value[] values = mItems[i].getValues();
			// A filter with no values adds nothing, which also keeps stray commas out. For
			// example, keys dist and sort with chosen values 1000 and "new" give
			// "dist":1000,"sort":"new".
			if (values == null || values.length == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			// The key is quoted and escaped by JSONObject.quote; the value is appended unchanged,
			// as raw JSON.
			sb.append(JSONObject.quote(mItems[i].getKey())).append(':').append(values[mChosen[i]].getValue());
		}
		return sb.toString();
	}

	public boolean isFilterValueViewShow() {
		return mPopup != null && mPopup.isShowing();
	}

	public void hideListShow() {
		if (mPopup == null) {
			return;
		}
		mPopup.dismiss();
		// Resetting the tag keeps a later tab click from treating the list as still open for that
		// filter.
		mPopup.getContentView().setTag(-1);
		for (TextView tab : mTabs) {
			tab.setTextColor(getResources().getColor(R.color.widget_filter_text));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		hideListShow();
		super.onDetachedFromWindow();
	}

	private void showList(int index) {
		FilterItem.Value[] values = mItems[index].getValues();
		// A filter without values opens nothing, and its tab keeps the normal text colour.
		if (values == null || values.length == 0) {
			return;
		}
		String[] titles = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			titles[i] = values[i].getTitle();
		}
		ListView list = (ListView) mPopup.getContentView();
		list.setTag(index);
		list.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.widget_filter_value, titles));
		mTabs[index].setTextColor(getResources().getColor(R.color.widget_filter_text_open));
		// Anchored to the whole bar, so the list drops down at full width rather than under the
		// tapped tab.
		mPopup.showAsDropDown(this);
	}

	/**
	 * Shows the filter's title and its chosen value, e.g. "距离 1km".
	 */
	private void updateTab(int index) {
		FilterItem.Value[] values = mItems[index].getValues();
		String text = mItems[index].getTitle();
		if (values != null && values.length > 0) {
			text += " " + values[mChosen[index]].getTitle();
		}
		mTabs[index].setText(text + " ▾");
	}
}
