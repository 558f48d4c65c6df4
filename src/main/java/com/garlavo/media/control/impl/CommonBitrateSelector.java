/*
 * Shows the loaded bitrates in a popup list headed by an "auto" row at position 0, so list index i
 * appears as row i + 1. The list and current id arrive through onBitrateLoaded, or the list is
 * dropped through onReset. The id is mapped to a row and stored as the selection before the base
 * selector refreshes. The base class calls back getCount, getTitle and getDescription to draw, and
 * a row click stores that row and hands the matching IdBitrate to the listener.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.assist.StyleableManager;
import com.garlavo.media.core.DataType;

import java.util.List;

public class CommonBitrateSelector extends CommonListSelector implements VideoController.BitrateSelector {

    private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator() {

        @Override
        protected String styleable() {
            return "M_CommonBitrateSelector";
        }
    };

    /**
     * While null the selector has no rows at all, not even the auto row.
     */
    private List<DataType.IdBitrate> mBitrates;

    private OnBitrateChangeListener mOnBitrateChangeListener;

    /**
     * Starts at 0, so a first load with id 0 changes nothing unless the list differs.
     */
    private int mId;

    private CharSequence mAutoTitle;

    private CharSequence mAutoSuffix;

    private CharSequence mSuffix;

    public CommonBitrateSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonBitrateSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * The auto suffix defaults to null, so the auto row shows its title alone; initStyleable may
     * replace all three texts.
     */
    private void initialize(Context context, AttributeSet attrs) {
        mAutoTitle = "Auto";
        mAutoSuffix = null;
        mSuffix = "kbps";
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        // Each text replaces its default only when the styleable has the attribute and the XML
        // sets it to a non-null text.
        if (attrs != null) {
            StyleableManager sm = CREATOR.create(context);
            if (sm != null) {
                TypedArray ta = context.obtainStyledAttributes(attrs, sm.array, 0, 0);
                int index = sm.getAttributeIndex("m_autoTitle");
                if (index != -1) {
                    CharSequence text = ta.getText(index);
                    if (text != null) {
                        mAutoTitle = text;
                    }
                }
                index = sm.getAttributeIndex("m_autoSuffix");
                if (index != -1) {
                    CharSequence text = ta.getText(index);
                    if (text != null) {
                        mAutoSuffix = text;
                    }
                }
                index = sm.getAttributeIndex("m_suffix");
                if (index != -1) {
                    CharSequence text = ta.getText(index);
                    if (text != null) {
                        mSuffix = text;
                    }
                }
                ta.recycle();
            }
        }
    }

    @Override
    public void onReset() {
        // Keeps the id but drops the list. With a list loaded this counts as a change: the
        // selection is set to 0, then clamped to -1 once the count falls to 0.
        onBitrateLoaded(null, mId);
    }

    @Override
    public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int bitrateId) {
        // The list is compared by reference, so editing the same list object in place refreshes
        // nothing unless the id also changes.
        boolean changed = false;
        if (mBitrates != bitrates) {
            changed = true;
            mBitrates = bitrates;
        }
        if (mId != bitrateId) {
            changed = true;
            mId = bitrateId;
        }
        if (changed) {
            // The selection is set before the notify because the notify recounts rows and clamps
            // the selection to the new count.
            setSelection(findPosition(bitrateId));
            notifyDataSetChanged();
        }
    }

    @Override
    public void setOnBitrateChangeListener(OnBitrateChangeListener listener) {
        mOnBitrateChangeListener = listener;
    }

    @Override
    protected int getCount() {
        // One extra row for auto: three bitrates give a count of 4.
        return mBitrates != null ? mBitrates.size() + 1 : 0;
    }

    @Override
    protected CharSequence getTitle(int index) {
        CharSequence title;
        if (isAuto(index)) {
            title = mAutoTitle;
        } else {
            // Rows are labelled by range rather than by number: up to 400000 takes the first
            // string, 400001 to 1000000 the second, above that the third, so 800000 gets the
            // second.
            int bitrate = findBitrate(index).bitrate;
            Resources res = getContext().getResources();
            if (bitrate <= 400000) {
                title = res.getString(R.string.M_SELECTOR_BITRATE_LIUCHANG);
            } else if (bitrate > 400000 && bitrate <= 1000000) {
                title = res.getString(R.string.M_SELECTOR_BITRATE_BIAOQING);
            } else if (bitrate > 1000000) {
                title = res.getString(R.string.M_SELECTOR_BITRATE_GAOQING);
            } else {
                title = String.valueOf(findBitrate(index).bitrate / 1000);
            }
        }
        return title;
    }

    @Override
    protected CharSequence getDescription(int index) {
        return isAuto(index) ? mAutoSuffix : mSuffix;
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        setSelection(position);
        notifyDataSetChanged();
        if (mOnBitrateChangeListener != null) {
            // Row 0 reports BITRATE_AUTO; null comes back only when no list is loaded.
            DataType.IdBitrate bitrate = findBitrate(position);
            if (bitrate != null) {
                mOnBitrateChangeListener.onBitrateSelected(bitrate);
            }
        }
    }

    protected int findPosition(int bitrateId) {
        // An id of -1, an id not in the list or a null list maps to position 0 ("auto"); a match
        // at list index i gives i + 1, e.g. index 2 gives 3.
        int position = 0;
        if (bitrateId != MediaControl.BITRATE_ID_AUTO && mBitrates != null) {
            for (DataType.IdBitrate bitrate : mBitrates) {
                position++;
                if (bitrate.id == bitrateId) {
                    return position;
                }
            }
        }
        return 0;
    }

    protected DataType.IdBitrate findBitrate(int position) {
        // Inverse of findPosition: 0 gives BITRATE_AUTO, p gives list element p - 1, and a row
        // past the end throws from List.get.
        return mBitrates == null ? null : position == 0 ? BITRATE_AUTO : mBitrates.get(position - 1);
    }

    protected static final boolean isAuto(int position) {
        return position == 0;
    }
}
