/*
 * Supplies pager pages by creating one fragment per data item from a given fragment class, passing
 * the item as a parcelable argument, with titles taken from a parallel list. Item IDs come from a
 * map filled lazily per item, so the pager sees a stable ID for an item for as long as this
 * adapter lives.
 */
package com.welravio.app.digitalcity.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welravio.app.digitalcity.base.BaseFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MyFragmentPagerAdatper<T extends Parcelable> extends FragmentPagerAdapter {
    private List<T> mList;
    private List<String> mTitles;
    private Class<? extends BaseFragment<T>> mClass;
    /**
     * Item-to-ID cache used by getItemId, keyed by the item's equals and hashCode.
     */
    private Map<Object, Long> map;

    public MyFragmentPagerAdatper(FragmentManager fm, Class<? extends BaseFragment<T>> c, List<T> items,
            List<String> titles) {
        super(fm);
        mList = items;
        mClass = c;
        mTitles = titles;
        map = new HashMap<Object, Long>();
    }

    @Override
    public long getItemId(int position) {
        // The first call for an item draws a random long and stores it; later calls return the
        // stored value, so the same item keeps its ID across pager refreshes.
        Object object = mList.get(position);
        Long idL = map.get(object);
        if (idL == null) {
            Random r = new Random();
            idL = r.nextLong();
            map.put(object, idL);
        }
        return idL;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment<T> fragment = null;
        try {
            // newInstance needs a public no-argument constructor on the fragment class.
            fragment = mClass.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable("INTENT_KEY_PARAM", mList.get(position));
            fragment.setArguments(bundle);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

}
