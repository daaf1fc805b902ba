/*
 * Posts a report of a thrown exception to a server on a background thread. The constructors only
 * store the inputs, and run() does all the work: it picks the target URL, builds URL-encoded form
 * fields from the config, device data and throwable, and sends one HTTP POST with the Apache
 * client. An Exception raised while reporting is caught and logged, so it does not escape run().
 */
package com.lanviza.crash;

import android.util.Log;

import com.lanviza.SdkConstants;
import com.lanviza.network.endpoint.ServerEndpoint;
import com.lanviza.util.ApiParams;
import com.lanviza.util.StackTraces;
import com.lanviza.update.ProjectConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Reports runtime exception to the server
 */
public class CrashSender extends Thread {

    private final Thread thread;

    private final Throwable throwable;

    private final ProjectConfig appConfig;

    private final JSONObject deviceData;

    private final ServerEndpoint endpoint;

    public CrashSender(Thread thread, Throwable throwable, ProjectConfig appConfig, JSONObject deviceData) {
        // Delegates with a null endpoint, so run() falls back to appConfig's server URL or the
        // built-in default.
        this(thread, throwable, appConfig, deviceData, null);
    }

    public CrashSender(Thread thread, Throwable throwable, ProjectConfig appConfig, JSONObject deviceData, ServerEndpoint endpoint) {
        this.thread = thread;
        this.throwable = throwable;
        this.appConfig = appConfig;
        this.deviceData = deviceData;
        this.endpoint = endpoint;
    }

    @Override
    public void run() {
        try {
            // This default is kept only when both endpoint and appConfig are null; each branch
            // appends the same method query parameter.
            String urlString = "https://app.lanviza.com/services/?method=" + ApiParams.CRASH_METHOD;

            if (endpoint == null) {
                if (appConfig != null) {
                    urlString = appConfig.getServerUrl() + "?method=" + ApiParams.CRASH_METHOD;
                } 
            } else {
                // An explicit endpoint wins even when appConfig is also set.
                urlString = endpoint.url + "?method=" + ApiParams.CRASH_METHOD;
            }

            Log.d(SdkConstants.LOG_TAG, "Sending crash to " + urlString);

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(urlString);

            // The initial capacity of 16 covers the at most eight pairs added below: three config
            // fields, device data, timestamp, SDK version, message and stack trace.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(16);

            if (this.appConfig != null) {
                nameValuePairs.add(new BasicNameValuePair("projectId", String.valueOf(appConfig.getProjectId())));
                nameValuePairs.add(new BasicNameValuePair("buildId", String.valueOf(appConfig.getBuildId())));
                nameValuePairs.add(new BasicNameValuePair("testerId", String.valueOf(appConfig.getTesterId())));
            }

            // An empty JSON object is skipped, so no empty deviceData field is sent.
            if (deviceData != null && deviceData.length() > 0) {
                nameValuePairs.add(new BasicNameValuePair("deviceData", deviceData.toString()));
            }

            // Whole Unix seconds: for example, 1,700,000,000,987 ms becomes 1,700,000,000.
            long timestampSeconds = System.currentTimeMillis() / 1000;
            nameValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf(timestampSeconds)));

            nameValuePairs.add(new BasicNameValuePair(ApiParams.SDK_VERSION, "20180502-f8f550c"));

            nameValuePairs.add(new BasicNameValuePair("message", throwable.getMessage()));
            nameValuePairs.add(new BasicNameValuePair("stackTrace", StackTraces.getStackTraceString(throwable)));

            // Sends the fields as an application/x-www-form-urlencoded body.
            postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httpClient.execute(postRequest);
            // Releases the client's connections once execute returns a response.
            httpClient.getConnectionManager().shutdown();

        } catch (Exception e) {
            // Network, encoding and other failures all end here, so a failed report only produces
            // a log line.
            Log.v(SdkConstants.LOG_TAG, "Exception within a crash, how unfortunate", e);
        }
    }

}
