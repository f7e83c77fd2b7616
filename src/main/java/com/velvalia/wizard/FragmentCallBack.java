package com.velvalia.wizard;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * The host activity of the wizard and sensor-setup fragments: a fragment hands it an action in a
 * Bundle, and video frames pass through it.
 */
public interface FragmentCallBack {
    void fragmentCallBack(Bundle bundle);

    void updateVFrame(Bitmap bmp, Object who);
}
