package com.sytenex.stats.doraemon;

import android.content.Context;

import com.sytenex.stats.StatsManage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the Doraemon stat of a content item, with the app name and the device id, to the Doraemon
 * stats server as an HTTP GET.
 */
public class DoraemonStatsService {

    /**
     * Address of the Doraemon stats server, read at each send. The app sets it from the
     * doraemon_stats_url string.
     */
    public static String SERVER_URL;

    private static DoraemonStatsService _INSTANCE = null;

    private final Context context;

    private DoraemonStatsService(Context context) {
        this.context = context;
    }

    public static DoraemonStatsService newInstance(Context c) {
        _INSTANCE = new DoraemonStatsService(c.getApplicationContext());
        return _INSTANCE;
    }

    /**
     * newInstance must run first. The request runs on a new thread, and a failed one is dropped.
     */
    public static void getStats(String id, String titulo, int inicio, String formato) {
        final String url = SERVER_URL + "?id=" + encode(id) + "&titulo=" + encode(titulo) + "&inicio=" + inicio
                + "&formato=" + encode(formato) + "&app=" + encode(StatsManage.APP)
                + "&uuid=" + encode(StatsManage.getPreferencesUUID(_INSTANCE.context));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
