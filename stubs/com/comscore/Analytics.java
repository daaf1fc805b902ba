// Stand-in for comScore's Analytics (analytics library; 5.x is not served). It sends nothing: it
// keeps its clients, whether it was started and whether the app is in the foreground.
package com.comscore;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Analytics {

    private static final Configuration CONFIGURATION = new Configuration();
    public static volatile boolean started;
    public static volatile boolean foreground;

    public static Configuration getConfiguration() {
        return CONFIGURATION;
    }

    public static void start(Context context) {
        started = true;
    }

    public static void notifyEnterForeground() {
        foreground = true;
    }

    public static void notifyExitForeground() {
        foreground = false;
    }

    public static class Configuration {
        public final List<PublisherConfiguration> clients = Collections.synchronizedList(new ArrayList<PublisherConfiguration>());

        public void addClient(PublisherConfiguration client) {
            clients.add(client);
        }
    }
}
