// Stand-in for Adobe's ADMS_Measurement (AppMeasurement analytics library), which no registry serves.
// It sends nothing: each tracked hit is kept in `hits` for a reader.
package com.adobe.adms.measurement;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADMS_Measurement {

    private static ADMS_Measurement instance;

    /** The variables set before each track() call, oldest hit first. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public String reportSuiteIDs;
    public String trackingServer;
    public boolean activityRunning;

    private final Map<String, String> vars = new HashMap<>();

    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        if (instance == null) {
            instance = new ADMS_Measurement();
        }
        return instance;
    }

    public synchronized void configureMeasurement(String reportSuiteIDs, String trackingServer) {
        this.reportSuiteIDs = reportSuiteIDs;
        this.trackingServer = trackingServer;
    }

    /**
     * This stub ignores the context and only sets a flag, while Adobe's library uses this call to
     * start its lifecycle measurement for the activity.
     */
    public synchronized void startActivity(Context context) {
        activityRunning = true;
    }

    public synchronized void stopActivity() {
        activityRunning = false;
    }

    public synchronized void setProp(int index, String value) {
        vars.put("prop" + index, value);
    }

    public synchronized void setEvar(int index, String value) {
        vars.put("eVar" + index, value);
    }

    public synchronized void setChannel(String channel) {
        vars.put("channel", channel);
    }

    public synchronized void setAppState(String appState) {
        vars.put("appState", appState);
    }

    public synchronized void setEvents(String events) {
        vars.put("events", events);
    }

    public synchronized void setContextData(String key, String value) {
        vars.put(key, value);
    }

    public synchronized void track() {
        hits.add(new HashMap<>(vars));
    }

    public synchronized void clearVars() {
        vars.clear();
    }
}
