/*
 * Abstract popup selector whose popup is a ListView filled by a private adapter, with subclasses
 * supplying the row count, titles and descriptions. The selector view itself shows the title and
 * description of the selected row in the child views named by mTitleId and mDescriptionId. Each
 * row is inflated from mItemsLayout or, without one, is a plain TextView. The adapter reports the
 * cached mCount, so subclasses call notifyDataSetChanged or notifyDataSetInvalidated after their
 * data changes, which recounts, clamps the selection and refreshes the selector. A row click
 * reaches onItemClick, which dismisses the popup and which subclasses extend.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.media.control.assist.StyleableManager;

public abstract class CommonListSelector extends CommonBaseSelector {

    private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator() {

        @Override
        protected String styleable() {
            return "M_CommonListSelector";
        }
    };

    private int mTitleId;

    private int mDescriptionId;

    private int mItemsLayout;

    private int mItemsTitleId;

    private int mItemsDescriptionId;

    private int mItemsMaximumVisibleCount;

    private LayoutInflater mLayoutInflater;

    private int mSelection;

    /**
     * Row count cached by onDataSetChanged; the adapter reads this, not getCount, so rows change
     * only after a notify.
     */
    private int mCount;

    private CommonListAdapter mAdapter;

    private OnListItemClickListener mOnListItemClickListener;

    /**
     * True only while setItemsLayout's notify runs.
     */
    private boolean mChangingLayout;

    public CommonListSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonListSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // -1 marks the selection, every id and the layout as unset; update skips any id of -1.
        mSelection = -1;
        mTitleId = mDescriptionId = -1;
        mItemsLayout = mItemsTitleId = mItemsDescriptionId = mItemsMaximumVisibleCount = -1;
        mLayoutInflater = LayoutInflater.from(context);
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            StyleableManager sm = CREATOR.create(context);
            if (sm != null) {
                TypedArray ta = context.obtainStyledAttributes(attrs, sm.array, 0, 0);
                int index = sm.getAttributeIndex("m_titleId");
                if (index != -1) {
                    mTitleId = ta.getResourceId(index, mTitleId);
                }
                index = sm.getAttributeIndex("m_descriptionId");
                if (index != -1) {
                    mDescriptionId = ta.getResourceId(index, mDescriptionId);
                }
                index = sm.getAttributeIndex("m_itemsLayout");
                if (index != -1) {
                    mItemsLayout = ta.getResourceId(index, mItemsLayout);
                }
                index = sm.getAttributeIndex("m_itemsTitleId");
                if (index != -1) {
                    mItemsTitleId = ta.getResourceId(index, mItemsTitleId);
                }
                index = sm.getAttributeIndex("m_itemsDescriptionId");
                if (index != -1) {
                    mItemsDescriptionId = ta.getResourceId(index, mItemsDescriptionId);
                }
                index = sm.getAttributeIndex("m_itemsMaximumVisibleCount");
                if (index != -1) {
                    mItemsMaximumVisibleCount = ta.getInt(index, mItemsMaximumVisibleCount);
                }
                ta.recycle();

                // Row ids fall back to the selector's own ids only on this XML path; a selector
                // built in code leaves them at -1 until setItemsIds.
                if (mItemsTitleId == -1) {
                    mItemsTitleId = mTitleId;
                }
                if (mItemsDescriptionId == -1) {
                    mItemsDescriptionId = mDescriptionId;
                }
            }
        }
    }

    @Override
    protected View createPopupContent() {
        return new ListView(getContext());
    }

    @Override
    protected void onPopupContentChanged(View view) {
        super.onPopupContentChanged(view);
        // if content is list view
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            // The adapter and click listener are made once and shared, so replacing the content
            // view rebinds the same instances.
            listView.setAdapter(getAdapter());
            listView.setOnItemClickListener(getOnItemClickListener());
        } else {
            throw new IllegalStateException("Content must extents list view.");
        }
    }

    public void setItemsLayout(int itemsLayout) {
        mItemsLayout = itemsLayout;
        // While the flag is set, getView builds new items instead of reusing recycled ones from
        // the old layout; finally clears it even if the notify throws. The list asks for its rows
        // later, so getView also rebuilds any item whose tag holds another layout.
        mChangingLayout = true;
        try {
            getAdapter().notifyDataSetChanged();
        } finally {
            mChangingLayout = false;
        }
    }

    public void setIds(int titleId, int descriptionId) {
        mTitleId = titleId;
        mDescriptionId = descriptionId;
        // Refreshes only the selector; rows keep showing the old texts until the adapter is next
        // notified.
        updateSelector();
    }

    public void setItemsIds(int titleId, int descriptionId) {
        mItemsTitleId = titleId;
        mItemsDescriptionId = descriptionId;
        getAdapter().notifyDataSetInvalidated();
    }

    public void setItemsMaximumVisibleCount(int maximum) {
        mItemsMaximumVisibleCount = maximum;
    }

    /**
     * Stores the index without a range check or refresh; onDataSetChanged clamps it and updates
     * the selector, so callers follow this with a notify.
     */
    public void setSelection(int index) {
        mSelection = index;
    }

    public int getSelection() {
        return mSelection;
    }

    public void notifyDataSetChanged() {
        onDataSetChanged();
        getAdapter().notifyDataSetChanged();
    }

    public void notifyDataSetInvalidated() {
        onDataSetChanged();
        getAdapter().notifyDataSetInvalidated();
    }

    protected void onDataSetChanged() {
        // A negative count is treated as 0. The selection is clamped to the last row: count 4 and
        // selection 5 give 3, count 0 gives -1, and -1 stays -1.
        int count = Math.max(getCount(), 0);
        mCount = count;
        mSelection = Math.min(mSelection, count - 1);
        updateSelector();
    }

    protected void onItemClick(int index) {
        dismissPopup();
    }

    protected View createItem(ViewGroup parent) {
        // Inflated rows are not attached to the parent here, since the ListView adds the returned
        // view itself.
        return mItemsLayout > 0 ?
            mLayoutInflater.inflate(mItemsLayout, parent, false) :
            new SimpleItemLayout(getContext());
    }

    protected void updateSelector(int index) {
        update(this, mTitleId, mDescriptionId, index);
    }

    protected void updateItem(View item, int index) {
        // SimpleItemLayout is not Checkable, so only inflated rows can show which one is selected.
        if (item instanceof SimpleItemLayout) {
            CharSequence title = getTitle(index);
            CharSequence description = getDescription(index);
            ((SimpleItemLayout) item).update(title, description);
        } else {
            if (item instanceof Checkable) {
                ((Checkable) item).setChecked(index == getSelection());
            }
            update(item, mItemsTitleId, mItemsDescriptionId, index);
        }
    }

    protected abstract int getCount();

    protected abstract CharSequence getTitle(int index);

    protected abstract CharSequence getDescription(int index);

    private void updateSelector() {
        int n = getSelection();
        // Nothing is updated when no row is selected or the selection lies past the cached count.
        if (n >= 0 && n < mCount) {
            updateSelector(n);
        }
    }

    private void update(View view, int titleId, int descriptionId, int index) {
        // A missing view, or one that is not a TextView, is skipped silently.
        if (titleId != -1) {
            View v;
            if ((v = view.findViewById(titleId)) instanceof TextView) {
                ((TextView) v).setText(getTitle(index));
            }
        }

        if (descriptionId != -1) {
            View v;
            if ((v = view.findViewById(descriptionId)) instanceof TextView) {
                ((TextView) v).setText(getDescription(index));
            }
        }
    }

    private CommonListAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new CommonListAdapter();
        }
        return mAdapter;
    }

    private OnListItemClickListener getOnItemClickListener() {
        if (mOnListItemClickListener == null) {
            mOnListItemClickListener = new OnListItemClickListener();
        }
        return mOnListItemClickListener;
    }

    private class CommonListAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The tag holds a boxed Integer, so the check compares by value with equals; a
            // SimpleItemLayout row is tagged with whatever mItemsLayout held, such as -1.
            if (convertView == null || mChangingLayout || !Integer.valueOf(mItemsLayout).equals(convertView.getTag())) {
                convertView = createItem(parent);
                convertView.setTag(mItemsLayout);
            }
            updateItem(convertView, position);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Rows carry no item objects; clicks and the selection work by position alone.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return mCount;
        }
    }

    private class OnListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Forwards only the position, which is the same row index that getTitle and
            // getDescription receive.
            CommonListSelector.this.onItemClick(position);
        }
    }

    private static class SimpleItemLayout extends TextView {

        SimpleItemLayout(Context context) {
            super(context);
        }

        void update(CharSequence title, CharSequence description) {
            // Joins title and description with one space: "Auto" and null give "Auto", a title and
            // "kbps" give the title followed by " kbps", and a null title shows the description
            // alone.
            if (title != null) {
                setText(title);
                if (description != null) {
                    append(" ");
                    append(description);
                }
            } else {
                setText(description);
            }
        }
    }
}
