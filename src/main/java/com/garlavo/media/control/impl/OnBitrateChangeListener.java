package com.garlavo.media.control.impl;

import com.garlavo.media.core.DataType;

/**
 * Told when the user picks a bitrate; the auto row gives MediaControl.BITRATE_AUTO.
 */
public interface OnBitrateChangeListener {

    void onBitrateSelected(DataType.IdBitrate bitrate);
}
