/*
 * Pages through a fixed list of already built fragments, titled from a parallel list.
 * getItemPosition reports a fragment's current index, or POSITION_NONE once it has left the list,
 * so the pager drops pages removed from the list when notified of a change.
 */
package com.welravio.app.digitalcity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.welravio.app.digitalcity.common.MyLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFragmentPagerAdatper2 extends FragmentPagerAdapter {
    private List<Fragment> mListFragment;
    private List<String> mTitles;
    private Map<Object, Long> map;

    public MyFragmentPagerAdatper2(FragmentManager fm, List<Fragment> items, List<String> titles) {
        super(fm);
        mListFragment = items;
        mTitles = titles;
        map = new HashMap<Object, Long>();
    }

    @Override
    public long getItemId(int position) {
        Object object = mListFragment.get(position);
        Long idL = map.get(object);
        if (idL == null) {
            // The first ID for a fragment is its hashCode turned into a decimal string and decoded
            // back, so a hash of -5 gives ID -5; the map then keeps that ID fixed for the
            // fragment.
            idL = Long.decode(object.hashCode() + "");
            map.put(object, idL);
        }
        return idL;
    }

    @Override
    public Fragment getItem(int position) {
        MyLog.d("MyFragmentPagerAdatper2 getItem pos =" + position);
        return mListFragment.get(position);
    }

    @Override
    public int getCount() {
        return mListFragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = POSITION_NONE;
        // The lookup uses equals, so a fragment keeps its page only while it, or an equal object,
        // is still in the list.
        if (mListFragment.contains(object)) {
            index = mListFragment.indexOf(object);
        }
        return index;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
