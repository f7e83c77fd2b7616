/*
 * Handles each received broadcast only when the tablet-mode resource is true, passing the intent
 * to NotificationHelper and logging whether AnalysisMessage returned true.
 */
package com.obsalor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.NotificationHelper;
import com.lorsatec.ipcamapi.R;

public class MQTTBroadcastReceiver extends BroadcastReceiver {
    private static final String logTag = MQTTBroadcastReceiver.class.getSimpleName();
    NotificationHelper notificationHelper;

    public MQTTBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean bResult = false;
        if(context.getResources().getBoolean(R.bool.tablet_mode_enabled))
        {
            // The helper is fetched again for each broadcast and given that broadcast's intent
            // before parsing.
            notificationHelper = NotificationHelper.getInstance(context).setMQTTIntent(intent);
            bResult = notificationHelper.AnalysisMessage();
            Log.d(logTag, "onReceive, analysis success="+bResult);
        }
    }
}
