// Replacement for the support-library PreferenceFragment (outside code that no registry serves), written from the app's calls.
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A support Fragment that shows a preference hierarchy as a list. A click on a row first runs the
 * preference's own click (a checkbox is already toggled and saved), then onPreferenceTreeClick.
 */
public abstract class PreferenceFragment extends Fragment {
	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager mPreferenceManager;
	private PreferenceScreen mPreferenceScreen;
	private ListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mList = new ListView(getActivity());
		mList.setId(android.R.id.list);
		bindPreferences();
		return mList;
	}

	@Override
	public void onDestroyView() {
		mList = null;
		super.onDestroyView();
	}

	/**
	 * Inflates the preference XML into this fragment's screen, adding to what is already there.
	 */
	public void addPreferencesFromResource(int preferencesResId) {
		mPreferenceScreen = mPreferenceManager.inflateFromResource(getActivity(), preferencesResId,
				mPreferenceScreen);
		bindPreferences();
	}

	/**
	 * Called after a row's preference has handled its click. Returns whether the click was
	 * handled; here false.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return false;
	}

	private void bindPreferences() {
		if (mList == null || mPreferenceScreen == null) {
			return;
		}
		mPreferenceScreen.bind(mList);
		// replaces the screen's own row handler, which would not reach this fragment
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (!(item instanceof Preference)) {
					return;
				}
				Preference preference = (Preference) item;
				if (!preference.isEnabled()) {
					return;
				}
				preference.performClick(mPreferenceScreen);
				onPreferenceTreeClick(mPreferenceScreen, preference);
			}
		});
	}
}
