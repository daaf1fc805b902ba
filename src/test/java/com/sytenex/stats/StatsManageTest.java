package com.sytenex.stats;

import android.app.Activity;
import android.app.Application;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.comscore.streaming.ReducedRequirementsStreamingAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lannebex.stopmotion.helper.StatsManagerHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sytenex.stats.doraemon.DoraemonStatsService;
import com.sytenex.stats.model.Metadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class StatsManageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Tracker tracker = ((StatsLib) app).getTracker(StatsLib.TrackerName.APP_TRACKER);

    /** Waits up to 5 s for a kept hit whose key has the value: the stats calls send on other threads. */
    private static Map<String, String> await(List<Map<String, String>> hits, String key, String value) throws InterruptedException {
        // 500 rounds of 10 ms make the 5 s limit. The list is locked while iterating because other
        // threads add to it, and a synchronized list's iterator does not take that lock by itself.
        for (int i = 0; i < 500; i++) {
            synchronized (hits) {
                for (Map<String, String> hit : hits) {
                    if (value.equals(hit.get(key))) {
                        return hit;
                    }
                }
            }
            Thread.sleep(10);
        }
        // fail throws, so the return after it is never reached.
        fail("nothing sent with " + key + "=" + value);
        return null;
    }

    @Test
    public void appStartSessionThenViewsAndEventsReachTheTrackers() throws Exception {
        // The app's start is expected to send the home screen view on its own.
        await(tracker.sent, "screen", "HOME_Stop Motion");
        StatsManagerHelper.sendView("Gallery screen");
        // The screen name reaches both trackers upper-cased: "Gallery screen" becomes "GALLERY
        // SCREEN".
        await(tracker.sent, "screen", "GALLERY SCREEN");
        await(ADMS_Measurement.sharedInstance(app).hits, "appState", "GALLERY SCREEN");
        StatsManage.sendEvent("play", "clip", 3);
        // Action and label are upper-cased too, and the value 3 arrives as the string "3".
        Map<String, String> event = await(tracker.sent, "action", "PLAY");
        assertEquals("Android_Stop Motion", event.get("category"));
        assertEquals("CLIP", event.get("label"));
        assertEquals("3", event.get("value"));
    }

    @Test
    public void pauseThenResumeAddsThePausedTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        GoogleAnalyticsSessionManager session = GoogleAnalyticsSessionManager.getInstance();
        assertEquals(0, session.getTiempoPausado());
        StatsManage.pauseActivity();
        Thread.sleep(50);
        StatsManage.resumeActivity(activity);
        long paused = session.getTiempoPausado();
        // Paused time is counted in milliseconds by this check: the 50 ms sleep sets the lower
        // bound.
        assertTrue("paused " + paused, paused >= 50 && paused < 5000);
    }

    @Test
    public void refreshStatFillsCategorisationSlots() throws Exception {
        // The path "A/B/C" is split on slashes: A goes to channel and prop3, B to eVar4, C to
        // prop5, and the screen "Home" becomes eVar17 "Pantalla Home".
        StatsManagerHelper.sendRefreshStat(app, "A/B/C", "Home");
        Map<String, String> hit = await(ADMS_Measurement.sharedInstance(app).hits, "eVar17", "Pantalla Home");
        assertEquals("A", hit.get("channel"));
        assertEquals("A", hit.get("prop3"));
        assertEquals("B", hit.get("eVar4"));
        assertEquals("C", hit.get("prop5"));
        assertEquals("Android Movil", hit.get("prop27"));
    }

    @Test
    public void streamTagsMapStationAndContentType() throws Exception {
        Metadata content = new Metadata();
        content.setAssetId("clip-9");
        content.setStationTitle("clan");
        content.setCompleteEpisodeFlag(true);
        content.setExtraContentFlag(true);
        // Calendar months count from zero, so month 2 is March and the expected date is 2018-03-05
        // at 15:30.
        content.setTvAirDate(new GregorianCalendar(2018, 2, 5, 15, 30).getTime());
        StatsManage.playVideoContentPart(content);
        Map<String, String> hit = await(ReducedRequirementsStreamingAnalytics.calls, "ns_st_ci", "clip-9");
        // The station and the two content flags are expected to map to content type 112, station
        // code 5065 and type 0003.
        assertEquals("content:112", hit.get("call"));
        assertEquals("5065", hit.get("ns_st_stc"));
        assertEquals("0003", hit.get("ns_st_ty"));
        assertEquals("1", hit.get("ns_st_ce"));
        assertEquals("VIDEO_CLIENT_ID", hit.get("c2"));
        assertEquals("2018-03-05 15:30", hit.get("ns_st_tdt") + " " + hit.get("ns_st_tm"));

        Metadata ad = new Metadata();
        ad.setClipLenght(15000L);
        StatsManage.playVideoAdvertisement(ad);
        hit = await(ReducedRequirementsStreamingAnalytics.calls, "ns_st_cl", "15000");
        assertEquals("ad:211", hit.get("call"));
        // Only the clip length and the "call" entry are kept, so the ad carries no other metadata.
        assertEquals(2, hit.size());
    }

    @Test
    public void doraemonStatReachesLocalServerOnlyWithAStart() throws Exception {
        final BlockingQueue<String> queries = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doraemon", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                queries.add(exchange.getRequestURI().getRawQuery());
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            // The static server URL is pointed at the local server so the request can be read
            // back.
            DoraemonStatsService.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/doraemon";
            // A start of -1 is expected to send nothing; the 300 ms poll afterwards confirms that
            // only the second call reached the server.
            StatsManage.sendDoraemonStat("7", "Sin inicio", -1, "mp4");
            StatsManage.sendDoraemonStat("8", "El clip", 30, "mp4");
            // The query is form-encoded, so spaces become "+".
            assertEquals("id=8&titulo=El+clip&inicio=30&formato=mp4&app=Stop+Motion&uuid="
                    + StatsManage.getPreferencesUUID(app), queries.poll(10, TimeUnit.SECONDS));
            assertNull(queries.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void deviceIdStaysTheSameAndIsSentAtStart() throws Exception {
        String id = StatsManage.getPreferencesUUID(app);
        assertNotEquals("IDNULL", id);
        // Setting the id again must not replace one already stored.
        StatsManage.setPreferencesUIID(app);
        assertEquals(id, StatsManage.getPreferencesUUID(app));
        assertEquals("UUID", await(tracker.sent, "label", id).get("action"));
    }
}
