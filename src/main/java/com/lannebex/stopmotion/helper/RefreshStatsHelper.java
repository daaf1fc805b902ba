package com.lannebex.stopmotion.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.List;

/**
 * Process-wide static timer. Every five minutes it sends a refresh statistic while the app is in
 * the foreground.
 */
public class RefreshStatsHelper {

    //Constantes globales
    private static final long FIVE_MINUTES_MILISECONDS = 300000L;

    //Campos globales
    private static Context CONTEXT = null;
    private static Handler REFRESH_STAT_HANDLER = null;
    private static boolean IS_HANDLER_INITIALIZE = false;
    private static Runnable REFRESH_STAT_RUNNABLE = null;

    /**
     * Inicia el timer de las estadisticas de refresco. Cada cinco minutos si la app está en foreground manda
     * la estadistica, si la app esta en background no se envia nada.
     * @param context, Context, contexto global
     * @param categorizacion, String, categorización de la app
     * @param pantalla, String, nombre de la pantalla
     */
    public static void initRefreshTimer(final Context context, final String categorizacion, final String pantalla){
        // Only the first call takes effect. Its context, categorisation and screen are kept, and
        // later calls are ignored because nothing here resets these fields.
        if(! IS_HANDLER_INITIALIZE && REFRESH_STAT_HANDLER == null && REFRESH_STAT_RUNNABLE == null){
            CONTEXT = context;
            IS_HANDLER_INITIALIZE = true;

            REFRESH_STAT_RUNNABLE = new Runnable() {
                @Override
                public void run() {
                    if(CONTEXT != null && isAppOnForeground(CONTEXT)){
                        StatsManagerHelper.sendRefreshStat(CONTEXT, categorizacion, pantalla);
                        Log.v("REFRESH_STAT", "Estadistica de refresco de la app X enviada");
                    }
                    // Reposts itself whether or not a stat was sent. In background the timer keeps
                    // running and just skips sending. 300000 ms is 5 minutes.
                    REFRESH_STAT_HANDLER.postDelayed(REFRESH_STAT_RUNNABLE, FIVE_MINUTES_MILISECONDS);
                }
            };

            // Handler() binds to the calling thread's Looper. That thread must have one, and the
            // runnable runs on it.
            REFRESH_STAT_HANDLER = new Handler();
            REFRESH_STAT_HANDLER.postDelayed(REFRESH_STAT_RUNNABLE, FIVE_MINUTES_MILISECONDS);
        }
    }

    /**
     * Método que devuelve si la app está en foreground o background.
     * @param context, Context, contexto global
     * @return boolean, indica si la app está en foreground.
     */
    private static boolean isAppOnForeground(Context context) {
        boolean isOnForeground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses != null) {
                String packageName = context.getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    // Only the process named after the package counts, so other processes of the
                    // app are not treated as foreground.
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                        isOnForeground = true;
                        break;
                    }
                }
            }
        }
        return isOnForeground;
    }
}
