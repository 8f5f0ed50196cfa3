// Stand-in for Google Analytics (no service here): logs the screen and the hits it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String _trackingId;
    private String _screenName;

    Tracker(String trackingId) {
        _trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        _screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d("Tracker", _trackingId + " " + _screenName + " " + params);
    }
}
