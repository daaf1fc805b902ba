package com.sytenex.stats;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adobe.adms.measurement.ADMS_Measurement;

/**
 * Adobe calls of the stats library, made on the shared ADMS_Measurement instance. Each report sets
 * its variables, tracks, then clears them so nothing carries into the next report.
 */
public class TrackingHelper {

    private static final String REPORT_SUITE_ID = "YOUR_REPORT_SUITE_ID";
    private static final String TRACKING_SERVER = "YOUR_TRACKING_SERVER";

    // A pause ends the Adobe session only when no screen resumes within this time, so moving
    // between screens keeps one session.
    private static final long STOP_DELAY_MILISECONDS = 5000L;

    private static ADMS_Measurement measurement;
    private static Handler handler;

    private static final Runnable STOP_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            measurement.stopActivity();
        }
    };

    public static void configureAppMeasurement(Context c) {
        ADMS_Measurement.sharedInstance(c).configureMeasurement(REPORT_SUITE_ID, TRACKING_SERVER);
    }

    public static void newInstance(Context c) {
        measurement = ADMS_Measurement.sharedInstance(c);
        handler = new Handler(Looper.getMainLooper());
    }

    public static void appStarted(Context c) {
        measurement.startActivity(c);
    }

    public static void startActivity(Activity a) {
        handler.removeCallbacks(STOP_RUNNABLE);
        measurement.startActivity(a);
    }

    public static void stopActivity() {
        handler.postDelayed(STOP_RUNNABLE, STOP_DELAY_MILISECONDS);
    }

    /**
     * Drops the pending delayed stop and ends the session now.
     */
    public static void cancelTimer() {
        handler.removeCallbacks(STOP_RUNNABLE);
        measurement.stopActivity();
    }

    public static void sendPantallaSimple(Context c, String pantalla, String categoria) {
        ADMS_Measurement m = ADMS_Measurement.sharedInstance(c);
        synchronized (m) {
            m.setChannel(categoria);
            m.setAppState(pantalla);
            m.track();
            m.clearVars();
        }
    }

    /**
     * Same as above, with the Adobe event number sent as "event" + number.
     */
    public static void sendPantallaSimple(Context c, String pantalla, String categoria, int evento) {
        ADMS_Measurement m = ADMS_Measurement.sharedInstance(c);
        synchronized (m) {
            m.setEvents("event" + evento);
            sendPantallaSimple(c, pantalla, categoria);
        }
    }

    public static void trackCustomEvents(String accion, String etiqueta, String valor) {
        synchronized (measurement) {
            measurement.setChannel(StatsManage.CAT);
            measurement.setEvents(accion);
            measurement.setContextData("etiqueta", etiqueta);
            measurement.setContextData("valor", valor);
            measurement.track();
            measurement.clearVars();
        }
    }
}
