// Stand-in for the Facebook SDK's FacebookSdk (not served here): nothing to set up, since the
// stand-in login and sharing (LoginManager, ShareDialog) need no app id or Facebook app.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
