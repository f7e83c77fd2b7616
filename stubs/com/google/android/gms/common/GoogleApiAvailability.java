/*
 * Stands in for Play services' GoogleApiAvailability (play-services-base). The real check looks
 * for the Play services app signed by Google, which no host here has; push here comes from the
 * Firebase messaging stand-in, so this one reports Play services present.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
