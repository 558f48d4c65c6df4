/*
 * Lets the user enter a start and a stop place, start RouteActivity with them, and keep a list of
 * past routes. Views are looked up in onCreateView and wired in onActivityCreated, where the
 * history list and its adapter are also created. onStart reloads the history from PreferenceUtil
 * and onStop writes it back, so the list survives between visits. Each entry is the string "start
 * → stop", which dealItemClicked splits again to refill the two fields. View references are
 * dropped in onDestroyView, while the adapter and its backing list live until onDetach.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.route.RouteActivity;
import com.welravio.app.digitalcity.common.PreferenceUtil;
import com.welravio.app.digitalcity.common.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class RouteContentFragment extends Fragment {

    private EditText mEtStartPlace;
    private EditText mEtStopPlace;
    private View mBtFind;
    private View mBtClean;
    private View mBtChange;

    private ListView mLvHistory;
    private ArrayAdapter<String> mLvAdapter;
    /**
     * Backing list of mLvAdapter; each change to it is followed by notifyDataSetChanged so the
     * ListView redraws.
     */
    private List<String> mAdapterData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_fragment_route, null);
        mEtStartPlace = (EditText) view.findViewById(R.id.content_route_et_start);
        mEtStopPlace = (EditText) view.findViewById(R.id.content_route_et_stop);
        mLvHistory = (ListView) view.findViewById(R.id.content_route_listview);
        mBtChange = view.findViewById(R.id.content_route_bt_change);
        mBtClean = view.findViewById(R.id.content_route_bt_clean);
        mBtFind = view.findViewById(R.id.content_route_bt_find);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBtFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden on every press; only when both fields are non-empty is
                // the route recorded and RouteActivity started.
                UiUtil.hideSoftInput(getActivity());
                if (checkInputData()) {
                    addAdapterData();
                    toMapActivity();
                }
            }
        });
        mBtClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealCleanClicked();
            }
        });
        mBtChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealChangeClicked();
            }
        });

        // The adapter wraps this list itself, so edits to the list show after
        // notifyDataSetChanged; it starts empty and is filled by readAdapterData in onStart.
        mAdapterData = new ArrayList<String>();
        mLvAdapter = new ArrayAdapter<String>(getActivity(), R.layout.content_item_route_history, mAdapterData);
        mLvHistory.setAdapter(mLvAdapter);
        mLvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dealItemClicked(position);
            }
        });
        mLvHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dealItemLongClicked(position);
                // Returning true consumes the long press, so the normal item click does not also
                // refill the fields.
                return true;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        readAdapterData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving on every stop persists the additions and removals made while the fragment was
        // visible.
        saveAdapterData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These references point into the destroyed view hierarchy and are released with it.
        mEtStartPlace = null;
        mEtStopPlace = null;
        mBtFind = null;
        mBtClean = null;
        mBtChange = null;
        mLvHistory = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLvAdapter = null;
        mAdapterData = null;
    }

    /**
     * Example: "Park → Station" splits into "Park " and " Station", trimmed to "Park" and
     * "Station"; an entry without the arrow gives one part and leaves the fields unchanged.
     */
    private void dealItemClicked(int pos) {
        String[] places = mAdapterData.get(pos).split("→");
        if (places.length >= 2) {
            mEtStartPlace.setText(places[0].trim());
            mEtStopPlace.setText(places[1].trim());
        }
    }

    private void dealItemLongClicked(int pos) {
        // A long press deletes the entry at once, without confirmation; the removal is stored on
        // the next onStop.
        mAdapterData.remove(pos);
        mLvAdapter.notifyDataSetChanged();
    }

    private void dealCleanClicked() {
        // Only the positive listener clears the history; the second listener does nothing.
        Dialog dialog = UiUtil.getDialog(this.getActivity(), R.string.notice, R.string.route_clean_history_config, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cleanAllData();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    private void dealChangeClicked() {
        // Both texts are read before either is set; otherwise the first setText would overwrite
        // the value the second one needs.
        String start = mEtStartPlace.getEditableText().toString();
        String stop = mEtStopPlace.getEditableText().toString();
        mEtStartPlace.setText(stop);
        mEtStopPlace.setText(start);
    }

    private void addAdapterData() {
        String start = mEtStartPlace.getEditableText().toString();
        String stop = mEtStopPlace.getEditableText().toString();
        // Example: start "A" and stop "B" give "A → B"; the spaces around the arrow are what
        // dealItemClicked trims off. An identical entry already in the list is not added again.
        String entry = start + " → " + stop;
        if (!checkIsAdded(entry)) {
            mAdapterData.add(entry);
            mLvAdapter.notifyDataSetChanged();
        }
    }

    private void cleanAllData() {
        mAdapterData.clear();
        mLvAdapter.notifyDataSetChanged();
    }

    private void readAdapterData() {
        // Clearing first keeps a second onStart from appending the stored entries twice.
        mAdapterData.clear();
        PreferenceUtil util = PreferenceUtil.getInstance(getActivity());
        // History is stored as a count key plus one indexed key per entry,
        // preference_route_history_0 up to num-1; keys at or past num are not read.
        int num = util.getInt("preference_route_history_num");
        for (int i = 0; i < num; i++) {
            String item = util.getString("preference_route_history_" + i);
            mAdapterData.add(item);
        }
        mLvAdapter.notifyDataSetChanged();
    }

    private void saveAdapterData() {
        PreferenceUtil util = PreferenceUtil.getInstance(getActivity());
        // Writes the count, then entries 0 to size-1 in list order, the layout readAdapterData
        // reads back.
        util.setInt("preference_route_history_num", mAdapterData.size());
        for (int i = 0; i < mAdapterData.size(); i++) {
            util.setString("preference_route_history_" + i, mAdapterData.get(i));
        }
    }

    private boolean checkIsAdded(String entry) {
        for (String item : mAdapterData) {
            // Exact, case-sensitive string match.
            if (item.equals(entry)) return true;
        }
        return false;
    }

    private boolean checkInputData() {
        boolean result = false;
        String start = mEtStartPlace.getEditableText().toString();
        // The start place is checked first, so with both fields empty only the start-place toast
        // appears; whitespace-only input counts as filled.
        if (start == null || start.equals("")) {
            Toast.makeText(getActivity(), R.string.route_start_place_input_please, Toast.LENGTH_SHORT).show();
        } else {
            String stop = mEtStopPlace.getEditableText().toString();
            if (stop == null || stop.equals("")) {
                Toast.makeText(getActivity(), R.string.route_stop_place_input_please, Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        }
        return result;
    }

    private void toMapActivity() {
        Intent intent = new Intent(getActivity(), RouteActivity.class);
        // The extras carry the raw field texts, not trimmed.
        intent.putExtra("INTENT_KEY_MAP_START", mEtStartPlace.getEditableText().toString());
        intent.putExtra("INTENT_KEY_MAP_END", mEtStopPlace.getEditableText().toString());
        getActivity().startActivity(intent);
    }

}
