/*
 * Shows a list of menu items that come from the fragment arguments, or from saved state after
 * recreation, and styles it for the "LEFT" or "RIGHT" menu type. A tap on a row passes that item's
 * TargetView and the menu type to the hosting activity. The hosting activity must implement
 * MenuItemClickListern, because onAttach casts it to that interface. onCreateView restores the
 * type and items, and onActivityCreated then styles the list, builds the adapter and, on first
 * creation only, fires the callback for the first item marked default. When the list contains an
 * item whose flavor is "login", onStart rewrites that item's title and icon from the stored login
 * state.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.MyListAdapter;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.bean.menu.MenuItem;
import com.welravio.app.digitalcity.bean.menu.TargetView;
import com.welravio.app.digitalcity.common.MyLog;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.ui.MenuItemView;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment<ArrayList<MenuItem>> {

	private ListView mListView;
	/**
	 * Receives item taps; it is null after onDetach, so taps arriving then are dropped by the null
	 * check in the click handler.
	 */
	private MenuItemClickListern listern = null;
	private MyListAdapter<MenuItem> mAdapter;
	private TextView mTitle;
	private TextView mAllRight;
	private String mType;
	/**
	 * The item whose target flavor is "login", found by updateView; it stays null if no item has
	 * that flavor, and onStart then skips the login refresh.
	 */
	private MenuItem mLoginMenuItem;
	private String oldTitle;
	private String oldLeftIconUrl;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement MenuItemClickListern.
		listern = (MenuItemClickListern) activity;
	}

	public interface MenuItemClickListern {
		void onMenuItemclicked(TargetView view, String type);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ArrayList<MenuItem> param = null;
		// Saved state takes priority over the arguments, and it uses the same two keys that
		// onSaveInstanceState writes.
		if (savedInstanceState != null) {
			mType = savedInstanceState.getString("FRAGMENT_KEY_MENU_TYPE");
			param = savedInstanceState.getParcelableArrayList("INTENT_KEY_PARAM");
			setParam(param);
		} else {
			Bundle bundle = getArguments();
			param = bundle.getParcelableArrayList("INTENT_KEY_PARAM");
			setParam(param);
			mType = bundle.getString("FRAGMENT_KEY_MENU_TYPE");
		}

		View view = inflater.inflate(R.layout.menu_list, null);
		mListView = (ListView) view.findViewById(android.R.id.list);
		mListView.setSelected(true);
		mTitle = (TextView) view.findViewById(R.id.id_menu_title);
		mAllRight = (TextView) view.findViewById(R.id.id_menu_allright);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("INTENT_KEY_PARAM",
				mParams);
		outState.putString("FRAGMENT_KEY_MENU_TYPE", mType);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Needs mType set by onCreateView and the views found there.
		setViewStyle(mType);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (null != listern) {
					listern.onMenuItemclicked(
							mParams.get(position).getTargetView(), mType);
				}
			}
		});

		// Builds mAdapter here, before onStart, which calls notifyDataSetChanged on it.
		updateView();

		// The default item is auto-clicked only on first creation, so a restored fragment does not
		// fire the callback again; an index of -1 means no item is marked default.
		if (savedInstanceState == null && null != listern) {
			int index = getDefaultItemIndex();
			if (index != -1) {
				MenuItem item = mParams.get(index);
				// This highlights the row only under the single-choice mode that setViewStyle sets
				// for "LEFT".
				mListView.setItemChecked(index, true);
				if (null != item) {
					listern.onMenuItemclicked(item.getTargetView(), mType);
				}
			}
		}
	}

	@Override
	public void onStart() {
		MyLog.d("onStart MenuFragment ... ");
		if (mLoginMenuItem != null) {
			PreferenceUtil instance = PreferenceUtil.getInstance(getActivity());
			final boolean isLogin = instance
					.getBoolean("preference_key_is_login");
			boolean isChanged = instance
					.getBoolean("preference_users_face_is_changed");
			MyLog.d("onStart MenuFragment ... isLogin, isChanged" + isLogin
					+ isChanged);
			// When logged in, the stored user name and face URL replace the login item's title and
			// icon; otherwise both are reset to fixed values.
			if (isLogin) {
				MyLog.d("onStart MenuFragment ... update head");
				String name = instance
						.getString("preference_user_name");
				String headUrl = instance
						.getString("preference_users_face_url");
				mLoginMenuItem.setTitle(name);
				mLoginMenuItem.setLeftIcon(headUrl);
			} else {
				mLoginMenuItem.setTitle("登陆账号");
				mLoginMenuItem.setLeftIcon("http:null");
			}
			// The adapter's list holds the same MenuItem objects as mParams, so the changes to
			// mLoginMenuItem appear once the adapter is notified.
			mAdapter.notifyDataSetChanged();
		}
		super.onStart();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listern = null;
		mAdapter = null;
		mListView = null;
		mTitle = null;
		mAllRight = null;
		mType = null;
		mLoginMenuItem = null;
		oldTitle = null;
		oldLeftIconUrl = null;
	}

	/**
	 * Copies the item references into a new list for a fresh adapter, and records the login item
	 * with its title and icon as they were at that moment; if several items have the login flavor,
	 * the last one wins.
	 */
	@Override
	public void updateView() {
		List<MenuItem> itemList = new ArrayList<MenuItem>();
		for (MenuItem item : mParams) {
			String flavor = item.getTargetView().getFlavor();
			if (flavor != null && flavor.equals("login")) {
				mLoginMenuItem = item;
				oldTitle = mLoginMenuItem.getTitle();
				oldLeftIconUrl = mLoginMenuItem.getLeftIcon();
			}
			itemList.add(item);
		}
		mAdapter = new MyListAdapter<MenuItem>(getActivity(),
				MenuItemView.class, itemList);

		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void setViewStyle(String mType) {
		// "LEFT" gives a transparent 2-pixel divider and single choice, and "RIGHT" hides both
		// header texts and disables choice; any other type leaves the list as inflated.
		if (mType.equals("LEFT")) {

			mListView
					.setDivider(getActivity().getResources().getDrawable(
							android.R.color.transparent));
			mListView.setDividerHeight(2);

			mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		} else if (mType.equals("RIGHT")) {
			mTitle.setVisibility(View.GONE);
			mAllRight.setVisibility(View.GONE);
			mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
	}

	/**
	 * Returns the index of the first item whose isDefault is true, or -1 when none is, including
	 * for an empty list; for example, with defaults at 2 and 4 it returns 2.
	 */
	private int getDefaultItemIndex() {
		for (int i = 0; i < mParams.size(); i++) {
			MenuItem item = mParams.get(i);
			if (item.isDefault()) {
				return i;
			}
		}
		return -1;
	}
}
