package com.velvalia.adapter;

import android.view.View;

/**
 * Taps on a device row. Each view carries the row's position as an Integer tag, except the
 * segment, which carries the device id.
 */
public interface DevicesListListener {
    void onScreenShotOnClick(View view);

    void onDeleteClick(View view);

    void onDeleteLongClick(View view);

    void onEventClick(View view);

    void onEventLongClick(View view);

    void onSettingClick(View view);

    void onSettingLongClick(View view);

    void onTopRightActionClick(View view);

    void onSegmentClick(View view);
}
