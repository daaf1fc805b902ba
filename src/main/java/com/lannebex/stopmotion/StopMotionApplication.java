/*
 * Points the stats service at the URL from resources, hands the application to StatsManagerHelper,
 * and creates its single tracker lazily.
 */
package com.lannebex.stopmotion;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lannebex.stopmotion.helper.StatsManagerHelper;
import com.sytenex.stats.StatsLib;
import com.sytenex.stats.doraemon.DoraemonStatsService;

/**
 * Starts the statistics library with the app, and owns its Google Analytics tracker.
 */
public class StopMotionApplication extends Application implements StatsLib {

    private static final String TRACKING_ID = "YOUR_TRACKING_ID";

    private Tracker appTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initStatsManager, so the URL is already set when stats start.
        DoraemonStatsService.SERVER_URL = getString(R.string.doraemon_stats_url);
        StatsManagerHelper.initStatsManager(this, this);
    }

    @Override
    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (appTracker == null) {
            appTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return appTracker;
    }
}
