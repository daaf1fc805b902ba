/*
 * Prints, rather than asserts, what each library call sent. The embedded server records every
 * request as its method and URI, followed by the first line of the URL-decoded body, and each step
 * polls that queue after its call. The launcher activity set up first is the context for the
 * update prompt and the source of the application's tracker. The server is stopped in finally even
 * when a step throws.
 */
package com.lannebex.stopmotion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.comscore.streaming.ReducedRequirementsStreamingAnalytics;
import com.lanviza.activities.AutoUpdateActivity;
import com.lanviza.crash.CrashSender;
import com.lanviza.update.ProjectConfig;
import com.lanviza.update.UpdateManager;
import com.sun.net.httpserver.HttpServer;
import com.sytenex.stats.StatsLib;
import com.sytenex.stats.StatsManage;
import com.sytenex.stats.doraemon.DoraemonStatsService;
import com.sytenex.stats.model.Metadata;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What a host app does with the library calls that no screen of this app makes: a crash report and
 * an update prompt (com.lanviza), then an event, a stream tag and a Doraemon stat
 * (com.sytenex.stats). A local server stands for the crash, download and Doraemon servers.
 * Run: mvn -B -q test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port, which getAddress then gives for the base url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The \A delimiter makes next() return the whole body as one token; hasNext is false
            // for an empty body, so requests without a body are logged on one line.
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + (body.hasNext() ? "\n    " + URLDecoder.decode(body.next(), "UTF-8").split("\n")[0] : ""));
            // Every path gets the same 200 reply, which also serves as the file that the update
            // step downloads.
            byte[] reply = "APK bytes".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Activity launcher = Robolectric.buildActivity(GalleryActivity.class).setup().get();

            System.out.println("1. Crash report");
            try {
                // Provokes a real NumberFormatException, so the crash report carries a genuine
                // exception and stack trace.
                Integer.parseInt("twelve");
            } catch (NumberFormatException e) {
                ProjectConfig config = new ProjectConfig(url + "/services/", 1, 2, 3);
                CrashSender sender = new CrashSender(Thread.currentThread(), e, config, new JSONObject().put("model", "example"));
                // join waits for the sender thread, and the poll below then waits up to 10 seconds
                // for its request to reach the server.
                sender.start();
                sender.join();
            }
            System.out.println("  server received: " + received.poll(10, TimeUnit.SECONDS));

            System.out.println("2. Update prompt");
            UpdateManager updates = new UpdateManager(code -> System.out.println("  callback status: " + code));
            updates.parseUpdateInfo(new JSONObject().put("appName", "Stop Motion").put("newVersion", "2.0")
                    .put("upgradeUrl", url + "/stopmotion.apk"));
            updates.showUpdatePrompt(launcher);
            // Pressing the positive button and idling the main looper lets the prompt start its
            // activity, which is then built from that same intent.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(launcher).getNextStartedActivity();
            System.out.println("  Yes starts " + started.getComponent().getClassName() + ":");
            Activity updater = Robolectric.buildActivity(AutoUpdateActivity.class, started).setup().get();
            StartExample.print(updater.findViewById(android.R.id.content), "    ");
            ArrayList<View> install = new ArrayList<>();
            // Collects every view in the window whose text contains "Install" and clicks the first
            // one found.
            updater.getWindow().getDecorView().findViewsWithText(install, "Install", View.FIND_VIEWS_WITH_TEXT);
            install.get(0).performClick();
            // Waits up to 400 rounds of 25 ms, ten seconds, for the updater to finish; the poll
            // without a timeout prints null if no request has arrived by then.
            for (int i = 0; i < 400 && !updater.isFinishing(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("  server received: " + received.poll());

            System.out.println("3. Statistics");
            StatsManage.sendEvent("share", "video", 1);
            Metadata content = new Metadata();
            content.setAssetId("clip-1");
            content.setStationTitle("clan");
            StatsManage.playVideoContentPart(content);
            // The stat is sent to the address SERVER_URL holds at send time, so it is pointed at
            // the local server before the call.
            DoraemonStatsService.SERVER_URL = url + "/doraemon";
            StatsManage.sendDoraemonStat("clip-1", "My clip", 0, "mp4");
            System.out.println("  server received: " + received.poll(10, TimeUnit.SECONDS));
            // The short sleep lets hits queued on other threads land before the recorded hits of
            // the three trackers are printed.
            Thread.sleep(200);
            System.out.println("  Google Analytics kept: " + ((StatsLib) launcher.getApplication())
                    .getTracker(StatsLib.TrackerName.APP_TRACKER).sent);
            System.out.println("  Adobe kept: " + ADMS_Measurement.sharedInstance(launcher).hits);
            System.out.println("  comScore streaming kept: " + ReducedRequirementsStreamingAnalytics.calls);
        } finally {
            server.stop(0);
        }
    }
}
