// Stand-in for Google Analytics' Tracker (not served here): send() writes the hit, with the
// tracking id and the current screen name added, to the log (android.util.Log, tag
// "GoogleAnalytics", level INFO) instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<String, String>();
        hit.put("trackingId", trackingId);
        hit.put("screenName", screenName);
        hit.putAll(params);
        Log.i("GoogleAnalytics", "hit " + hit);
    }
}
