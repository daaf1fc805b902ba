/*
 * Holds the app name, category and six tracking switches in static fields, and fans each
 * statistics call out to the enabled trackers: Adobe through TrackingHelper, Google Analytics
 * through GoogleAnalyticsSessionManager, comScore through Analytics, and video stream tags through
 * StreamTagManager. inicApplication must run first, because until it does every switch is false
 * and APC is null. Lifecycle calls come in pairs: pauseActivity records when the app left the
 * foreground, and resumeActivity adds that gap to the paused total. Views and events are sent on a
 * new thread per call, while stream-tag calls share one queue.
 */
package com.sytenex.stats;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.sytenex.stats.doraemon.DoraemonStatsService;
import com.sytenex.stats.model.Metadata;
import com.sytenex.stats.utils.Constants;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatsManage {

    //Variables globales
    public static String APP;
    public static String CAT;
    public static String CAT_GOOGLE_ANALYTICS;
    public static String NameApp;

    //Banderas de estadisticas
    public static boolean bAdobeEnabled;
    public static boolean bComScoreEnabled;
    public static boolean bGoogleEnabled;
    public static boolean bEventsEnabled;
    public static boolean bViewsEnabled;
    public static boolean bStreamTagsEnabled;

    //Variable de Application
    public static Application APC;

    // One thread for the stream tags, so that each prepare and play pair runs whole and the
    // calls reach the tracker in the order they were made.
    private static final ExecutorService STREAM_TAGS = Executors.newSingleThreadExecutor();

    /**
     * Configuration needs at least six entries, read as Adobe, comScore, Google, events, views and
     * stream tags, and a shorter array throws ArrayIndexOutOfBoundsException. Both Google category
     * fields get Constants.ANDROID prefixed to the app name.
     */
    private static void inicValues(String nameApp, String cat, boolean[] Configuration){
        APP = nameApp;
        CAT_GOOGLE_ANALYTICS = Constants.ANDROID + nameApp;
        NameApp = CAT_GOOGLE_ANALYTICS;
        CAT = cat;

        bAdobeEnabled = Configuration[0];
        bComScoreEnabled = Configuration[1];
        bGoogleEnabled = Configuration[2];
        bEventsEnabled = Configuration[3];
        bViewsEnabled = Configuration[4];
        bStreamTagsEnabled = Configuration[5];
    }

    public static void inicApplication(Application c, String nameApp, String cat, boolean[] Configuration){
        inicValues(nameApp, cat, Configuration);
        APC = c;
        if (bAdobeEnabled){
            TrackingHelper.configureAppMeasurement(c.getApplicationContext());
            TrackingHelper.newInstance(c);
            TrackingHelper.appStarted(c);
        }
        if (bGoogleEnabled){
            // Makes sure a device id is stored before reading it back, so the id sent below is the
            // stored UUID. The activity count is reset to 0 and then incremented under HOME_ plus
            // the app name.
            setPreferencesUIID(c);
            String temp = getPreferencesUUID(c);
            GoogleAnalyticsSessionManager.getInstance(c, 0).setActivityCount(0);
            GoogleAnalyticsSessionManager.getInstance().incrementActivityCount("HOME_"+APP);


            if (temp != null && GoogleAnalyticsSessionManager.getInstance(c, 0) != null){
                GoogleAnalyticsSessionManager.getInstance(c, 0).sendUUID(temp);
            }

        }

        if (bComScoreEnabled){
            final PublisherConfiguration myPublisherConfig = new PublisherConfiguration.Builder().publisherId("YOUR_PUBLISHER_ID").publisherSecret("YOUR_PUBLISHER_SECRET").usagePropertiesAutoUpdateMode(20500).build();
            Analytics.getConfiguration().addClient(myPublisherConfig);
            Analytics.start(c.getApplicationContext());
        }

        //Estadisticas de Video
        if(bStreamTagsEnabled){
            StreamTagManager.newInstance();
        }
    }

    /**
     * When a pause start was recorded, adds the time since then to the paused total. For example,
     * a pause starting at 10,000 ms, a resume at 13,500 ms and a previous total of 2,000 ms leave
     * 5,500 ms. If there is no session manager yet, one is created and its count reset, as at
     * start-up.
     */
    public static void resumeActivity(Activity a){
        long tiempoPausa;
        if (bGoogleEnabled){
            if (GoogleAnalyticsSessionManager.getInstance() != null){
                if(GoogleAnalyticsSessionManager.getInstance().getInicioTiempoPausa() != 0){
                    long ahora = System.currentTimeMillis();
                    long iniPausa = GoogleAnalyticsSessionManager.getInstance().getInicioTiempoPausa();
                    tiempoPausa = GoogleAnalyticsSessionManager.getInstance().getTiempoPausado();

                    long diferencia = ahora-iniPausa;

                    tiempoPausa+=diferencia;
                    GoogleAnalyticsSessionManager.getInstance().setTiempoPausado(tiempoPausa);
                }
            }
            else {
                GoogleAnalyticsSessionManager.getInstance(a.getApplication(), 0).setActivityCount(0);
                GoogleAnalyticsSessionManager.getInstance().incrementActivityCount("HOME_"+ APP);
            }
        }
        if (bAdobeEnabled){
            TrackingHelper.startActivity(a);
        }
        if(bComScoreEnabled){
            Analytics.notifyEnterForeground();
        }

    }

    /**
     * Records the moment the app leaves the foreground, for resumeActivity to measure against, and
     * tells Adobe and comScore that the app is no longer visible.
     */
    public static void pauseActivity(){
        if (bGoogleEnabled){
            GoogleAnalyticsSessionManager.getInstance().setInicioTiempoPausa(System.currentTimeMillis());
        }
        if (bAdobeEnabled){
            TrackingHelper.stopActivity();
        }
        if(bComScoreEnabled){
            Analytics.notifyExitForeground();
        }

    }

    public static void appClose(){
        if(GoogleAnalyticsSessionManager.getInstance() != null && bGoogleEnabled){
            GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
        }
        if (bAdobeEnabled){
            TrackingHelper.cancelTimer();
        }
        // Blocks the calling thread for half a second after the closing calls. An interrupt cuts
        // the wait short and is only printed.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a fresh thread, so the caller does not wait for the tracker calls. The screen name
     * is upper-cased for both trackers, and an ExceptionInInitializerError from them is swallowed.
     */
    public static void sendView(final String screen){
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    if (bViewsEnabled){
                        TrackingHelper.sendPantallaSimple(APC, screen.toUpperCase(), CAT);
                    }
                    if (bGoogleEnabled){
                        GoogleAnalyticsSessionManager.sendView(screen.toUpperCase());
                    }


                }catch (java.lang.ExceptionInInitializerError e) {
                }

            }
        });
        t.start();
    }

    /**
     * Works like the single-argument sendView, except that the event number goes to the Adobe
     * screen call only. Google receives just the upper-cased screen.
     */
    public static void sendView(final String screen, final int event){
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    if (bViewsEnabled){
                        TrackingHelper.sendPantallaSimple(APC, screen.toUpperCase(), CAT, event);
                    }
                    if (bGoogleEnabled){
                        GoogleAnalyticsSessionManager.sendView(screen.toUpperCase());
                    }

                }catch (java.lang.ExceptionInInitializerError e) {
                }
            }
        });
        t.start();

    }

    /**
     * Sends the action and label upper-cased to both trackers. The value is turned into a string
     * for Adobe and kept as a long for Google, whose category is CAT_GOOGLE_ANALYTICS.
     */
    public static void sendEvent(final String action, final String label, final long value){
        Thread t = new Thread(new Runnable() {
            public void run() {
                    if (bEventsEnabled){
                        TrackingHelper.trackCustomEvents(action.toUpperCase(), label.toUpperCase(), value + "");
                    }
                    if (bGoogleEnabled){
                        GoogleAnalyticsSessionManager.sendEvent(CAT_GOOGLE_ANALYTICS, action.toUpperCase(), label.toUpperCase(), value);
                    }
            }
        });
        t.start();
    }

    /** **********
     *
     * VIDEO ANALYTICS
     ************ */

    /**
     * Envío de estadísticas Medición de videos por LiveStreamFlag, CompleteEpisodeFlag, VideoAdvertisement.
     * @param metadata
     */
    public static void playVideoContentPart(final Metadata metadata) {
        if(bStreamTagsEnabled){
            STREAM_TAGS.execute(new Runnable() {
                @Override
                public void run() {
                    StreamTagManager.newInstance().prepareMetaData(metadata);
                    // A live stream takes precedence over a complete episode: metadata with both
                    // flags true is played with code 113, and metadata with neither flag with code
                    // 111.
                    if(metadata.isLiveStreamFlag()){
                        //Directo
                        StreamTagManager.newInstance().playVideoContentPart(113);
                    }else if(metadata.isCompleteEpisodeFlag()){
                        //FullEpisode
                        StreamTagManager.newInstance().playVideoContentPart(112);
                    }else{
                        //Resto de contenidos
                        StreamTagManager.newInstance().playVideoContentPart(111);
                    }
                }
            });
        }
    }

    /**
     * Queued on the same single thread as content parts, so the advertisement metadata is prepared
     * and played before any later stream-tag call starts.
     */
    public static void playVideoAdvertisement(final Metadata metadata) {
        if(bStreamTagsEnabled){
            STREAM_TAGS.execute(new Runnable() {
                @Override
                public void run() {
                StreamTagManager.newInstance().prepareMetaDataForAdvertisement(metadata);
                StreamTagManager.newInstance().playVideoAdvertisement(211);
                }
            });
        }
    }

    public static void endOfPlayback() {
        if(bStreamTagsEnabled){
            STREAM_TAGS.execute(new Runnable() {
                @Override
                public void run() {
                StreamTagManager.newInstance().endOfPlayback();
                }
            });
        }
    }

    /**
     * An inicio of -1 skips the call. Otherwise the stats service is re-instantiated with the
     * stored Application before the stats are requested.
     */
    public static void sendDoraemonStat(String Id, String titulo, int inicio, String formato) {
        if(inicio != (-1))
        {
            DoraemonStatsService.newInstance(APC);
            DoraemonStatsService.getStats(Id, titulo, inicio, formato);
        }

    }

    /**
     * Creates a random UUID only when none is stored under IDEST, so the id stays the same across
     * launches. commit writes it synchronously before returning.
     */
    public static void setPreferencesUIID(Context c) {

        SharedPreferences prefs = c.getSharedPreferences("RTVE_PREF", Context.MODE_PRIVATE);

        String temp = prefs.getString("IDEST", null);
        if (temp == null) {
            UUID uuid = UUID.randomUUID();
            prefs.edit().putString("IDEST", uuid.toString()).commit();
        }
    }


    /**
     * Returns IDNULL rather than null when no id has been stored yet.
     */
    public static String getPreferencesUUID(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("RTVE_PREF", Context.MODE_PRIVATE);
        return prefs.getString("IDEST", "IDNULL");
    }
}
