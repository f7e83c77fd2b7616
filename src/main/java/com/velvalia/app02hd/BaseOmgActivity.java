package com.velvalia.app02hd;

import android.app.Activity;

/**
 * The common base of the OV series screens (live view, SD event list, playback and advanced
 * settings). Each of them sets up its own window and content, some before calling onCreate here,
 * so this base adds nothing to the Activity lifecycle.
 */
public class BaseOmgActivity extends Activity {
}
