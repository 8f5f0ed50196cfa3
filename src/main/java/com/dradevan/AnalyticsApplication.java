package com.dradevan;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: holds the one analytics Tracker the screens report to.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * synchronized so that two screens asking at the same moment share one Tracker instead of each
     * creating its own.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-placeholder");
        }
        return mTracker;
    }
}
