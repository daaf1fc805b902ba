package com.sytenex.stats;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Singleton that counts the open screens of one Google Analytics session and keeps the time the
 * app spent paused. Views and events go through the tracker the app hands to setTracker.
 */
public class GoogleAnalyticsSessionManager {

    private static GoogleAnalyticsSessionManager _INSTANCE = null;

    private static Tracker tracker;

    private int activityCount;
    private long inicioSesion;
    private long inicioTiempoPausa;
    private long tiempoPausado;

    public static void setTracker(Tracker t) {
        tracker = t;
    }

    /**
     * Returns null until getInstance(Context, int) has run.
     */
    public static GoogleAnalyticsSessionManager getInstance() {
        return _INSTANCE;
    }

    /**
     * Creates the instance on the first call, which also sets the dispatch period in seconds.
     */
    public static synchronized GoogleAnalyticsSessionManager getInstance(Context c, int dispatchPeriod) {
        if (_INSTANCE == null) {
            _INSTANCE = new GoogleAnalyticsSessionManager();
            GoogleAnalytics.getInstance(c).setLocalDispatchPeriod(dispatchPeriod);
        }
        return _INSTANCE;
    }

    public void setActivityCount(int count) {
        activityCount = count;
    }

    /**
     * The first open screen starts the session, with no paused time, and is sent as a view.
     */
    public synchronized void incrementActivityCount(String screen) {
        if (activityCount == 0) {
            inicioSesion = System.currentTimeMillis();
            inicioTiempoPausa = 0;
            tiempoPausado = 0;
            sendView(screen);
        }
        activityCount++;
    }

    /**
     * The last screen closing ends the session and sends its time less the paused time, in ms.
     */
    public synchronized void decrementActivityCount() {
        activityCount--;
        if (activityCount == 0) {
            long tiempoSesion = System.currentTimeMillis() - inicioSesion - tiempoPausado;
            sendEvent(StatsManage.CAT_GOOGLE_ANALYTICS, "SESION", "TIEMPO", tiempoSesion);
        }
    }

    public long getInicioTiempoPausa() {
        return inicioTiempoPausa;
    }

    public void setInicioTiempoPausa(long inicioTiempoPausa) {
        this.inicioTiempoPausa = inicioTiempoPausa;
    }

    public long getTiempoPausado() {
        return tiempoPausado;
    }

    public void setTiempoPausado(long tiempoPausado) {
        this.tiempoPausado = tiempoPausado;
    }

    public void sendUUID(String uuid) {
        sendEvent(StatsManage.CAT_GOOGLE_ANALYTICS, "UUID", uuid, 0);
    }

    public static synchronized void sendView(String screen) {
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static synchronized void sendEvent(String category, String action, String label, long value) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }
}
