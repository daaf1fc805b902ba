package com.sytenex.stats;

import com.google.android.gms.analytics.Tracker;

/**
 * Implemented by the app's Application, which owns the Google Analytics trackers.
 */
public interface StatsLib {

    enum TrackerName {
        APP_TRACKER
    }

    Tracker getTracker(TrackerName trackerName);
}
