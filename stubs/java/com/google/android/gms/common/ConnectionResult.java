// Stand-in for Google Play services' ConnectionResult (not served here): why GoogleApiClient did
// not connect. The stand-in never has a resolution (no account picker is shown), so
// startResolutionForResult throws SendIntentException, the signal to retry connect().
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
    }

    @Override
    public String toString() {
        return "{ConnectionResult errorCode:" + errorCode + " resolution:none}";
    }
}
