package com.garlavo.media.control.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garlavo.media.core.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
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

        selector.onBitrateLoaded(bitrates, 2);
        assertEquals(2, selector.getSelection());

        selector.onBitrateLoaded(bitrates, 7);
        assertEquals(0, selector.getSelection());
    }
}
