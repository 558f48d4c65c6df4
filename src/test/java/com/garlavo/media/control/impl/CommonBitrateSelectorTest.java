/*
 * Checks how CommonBitrateSelector picks its selected row from the current bitrate id. It also
 * checks that its open popup list rebuilds its rows when setItemsLayout is called while the list
 * shows.
 */
package com.garlavo.media.control.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.garlavo.media.R;
import com.garlavo.media.core.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonBitrateSelectorTest {

    @Test
    public void marksTheRowOfTheCurrentBitrateAndAutoForAnUnknownId() {
        CommonBitrateSelector selector = new CommonBitrateSelector(RuntimeEnvironment.getApplication());
        List<DataType.IdBitrate> bitrates = Arrays.asList(new DataType.IdBitrate(1, 300000),
                new DataType.IdBitrate(2, 800000), new DataType.IdBitrate(3, 1500000));

        // With ids 1, 2, 3 and current id 2, the expected selection is 2, although id 2 sits at
        // list index 1. The selector's rows therefore run one ahead of the bitrates, which matches
        // the popup below showing three rows for two bitrates.
        selector.onBitrateLoaded(bitrates, 2);
        assertEquals(2, selector.getSelection());

        // Id 7 matches no entry, so the selection falls back to row 0.
        selector.onBitrateLoaded(bitrates, 7);
        assertEquals(0, selector.getSelection());
    }

    @Test
    public void theShowingRowsTakeANewItemsLayout() {
        // The selector needs an activity window so that performClick can open a popup, which
        // Robolectric records as the latest popup window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonBitrateSelector selector = new CommonBitrateSelector(activity);
        activity.setContentView(selector);
        selector.onBitrateLoaded(Arrays.asList(new DataType.IdBitrate(1, 300000), new DataType.IdBitrate(2, 800000)), 2);
        selector.performClick();
        // Idling lets the popup's list lay out its children before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(3, list.getChildCount());

        // The layout is swapped while the popup shows. After an idle, the same ListView keeps the
        // same row count, and every row is a CheckedTextView from the new layout.
        selector.setItemsLayout(R.layout.m_selector_item);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(list.getChildAt(i) instanceof CheckedTextView);
        }
    }
}
