/*
 * Drives three client pieces against loopback HTTP and Robolectric's Android shadows: CrashSender
 * posting a crash report, UpdateManager showing an update dialog and reporting outcomes as numeric
 * codes, and AutoUpdateActivity downloading an APK and handing it to the installer. serve()
 * records the last request in a field that the crash tests read after run() returns, while events
 * collects the codes from UpdateManager and the install callbacks.
 */
package com.lanviza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanviza.activities.AutoUpdateActivity;
import com.lanviza.crash.CrashSender;
import com.lanviza.network.endpoint.ServerEndpoint;
import com.lanviza.update.ProjectConfig;
import com.lanviza.update.UpdateManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LanvizaTest {

    private HttpServer server;
    private String request;
    private final List<Object> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Binds port 0 so the system picks a free port, and returns the base URL; each request
     * overwrites request with its path and query, a space, then the URL-decoded body. The "\A"
     * delimiter makes the Scanner read the whole body as one token, and an empty body gives "".
     */
    private String serve(int code, String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            Scanner in = new Scanner(ex.getRequestBody()).useDelimiter("\\A");
            request = ex.getRequestURI() + " " + URLDecoder.decode(in.hasNext() ? in.next() : "", "UTF-8");
            ex.sendResponseHeaders(code, body.length());
            ex.getResponseBody().write(body.getBytes());
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // Tests that never call serve() leave server null.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void crashIsPostedToProjectServer() throws Exception {
        // The three numbers are expected in the request as projectId, buildId and testerId, in
        // that order.
        ProjectConfig config = new ProjectConfig(serve(200, "") + "/services/", 7, 8, 9);
        new CrashSender(null, new IllegalStateException("boom"), config, new JSONObject("{model:X1}")).run();
        assertTrue(request, request.startsWith("/services/?method=crash "));
        // Ten digits fits a timestamp in seconds; one in milliseconds would have thirteen.
        assertTrue(request, request.matches("(?s).*&timestamp=\\d{10}&.*"));
        // The lenient JSON {model:X1} is expected back in strict form, {"model":"X1"}.
        for (String part : new String[]{"projectId=7&buildId=8&testerId=9&deviceData={\"model\":\"X1\"}",
                "sdkVersion=", "message=boom", "stackTrace=java.lang.IllegalStateException: boom\n\tat "}) {
            assertTrue(part, request.contains(part));
        }
    }

    @Test
    public void crashGoesToEndpointAndLeavesOutMissingData() throws Exception {
        ServerEndpoint endpoint = new ServerEndpoint(serve(200, "") + "/ep/");
        // With no project config and empty device data, the request must leave out both the
        // project ids and deviceData.
        new CrashSender(null, new RuntimeException(), null, new JSONObject(), endpoint).run();
        assertTrue(request, request.startsWith("/ep/?method=crash "));
        assertFalse(request, request.contains("projectId") || request.contains("deviceData"));
    }

    private UpdateManager prompt(String json) throws Exception {
        // Each outcome code the manager reports is appended to events, so "[1]" means exactly one
        // report, with code 1.
        UpdateManager manager = new UpdateManager(events::add);
        manager.parseUpdateInfo(new JSONObject(json));
        manager.showUpdatePrompt(activity);
        return manager;
    }

    private void answer(int button) {
        // Clicking only queues the dialog's work on the main looper; idling runs it before the
        // test checks the result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lenient JSON: unquoted keys and single-quoted strings.
     */
    private static final String FULL = "{appName:A,newVersion:'2.0',upgradeUrl:'http://h/a.apk'}";

    @Test
    public void missingFieldGivesParseErrorAndNoDialog() throws Exception {
        // upgradeUrl is missing, which the test expects to give code 1 and no dialog.
        prompt("{appName:A,newVersion:'2.0'}");
        assertEquals("[1]", events.toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void yesStartsUpdaterWithExtras() throws Exception {
        UpdateManager manager = prompt(FULL);
        assertTrue(manager.hasUpdate() && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoUpdateActivity.class.getName(), started.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so reading false proves the extra was set to
        // false rather than left out.
        assertEquals("A 2.0 http://h/a.apk false", started.getStringExtra("appName") + " " + started.getStringExtra("newVersion")
                + " " + started.getStringExtra("upgradeUrl") + " " + started.getBooleanExtra("isUpgradeMandatory", true));
        assertFalse(manager.hasUpdate());
    }

    @Test
    public void noGivesDeclined() throws Exception {
        prompt(FULL);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[2]", events.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void undeclaredUpdaterGivesCodeAndNoDialog() throws Exception {
        // Removing the activity from the shadow package manager makes AutoUpdateActivity
        // unresolvable, for which the test expects code 5 instead of a dialog.
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, AutoUpdateActivity.class));
        prompt(FULL);
        assertEquals("[5]", events.toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private Activity updater;

    /**
     * Reaches a child of the activity's root layout; by the tests, 0 and 1 show app name and
     * version, 2 the status, 3 the button that starts the download and 4 the cancel button.
     */
    private View view(int index) {
        return ((ViewGroup) ((ViewGroup) updater.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    private String text(int index) {
        return ((TextView) view(index)).getText().toString();
    }

    private void install(String url, boolean mandatory) throws Exception {
        AutoUpdateActivity.setListener(new AutoUpdateActivity.UpdateListener() {
            public void onInstallStarted() {
                events.add("started");
            }

            public void onInstallCancelled() {
                events.add("cancelled");
            }
        });
        Intent intent = new Intent().putExtra("appName", "A").putExtra("newVersion", "2.0")
                .putExtra("upgradeUrl", url).putExtra("isUpgradeMandatory", mandatory);
        updater = Robolectric.buildActivity(AutoUpdateActivity.class, intent).setup().get();
        view(3).performClick();
        // Polls at most 200 times 25 ms, 5 s, while the status still reads "Downloading..." and
        // the activity is not finishing; each idle runs what the download thread posted to the
        // main looper.
        for (int i = 0; i < 200 && text(2).equals("Downloading...") && !updater.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void updaterDownloadsAndStartsInstaller() throws Exception {
        install(serve(200, "APK") + "/a.apk", true);
        assertEquals("A New version: 2.0", text(0) + " " + text(1));
        // A mandatory update hides the cancel button.
        assertEquals(View.GONE, view(4).getVisibility());
        Intent intent = shadowOf(updater).getNextStartedActivity();
        assertEquals("android.intent.action.VIEW application/vnd.android.package-archive content",
                intent.getAction() + " " + intent.getType() + " " + intent.getData().getScheme());
        assertEquals("APK", new String(Files.readAllBytes(new File(updater.getCacheDir(), "update.apk").toPath())));
        assertEquals("[started]", events.toString());
    }

    @Test
    public void failedDownloadSaysSoAndStaysUntilCancelled() throws Exception {
        // A 404 for a non-mandatory update: the status should report failure and the start button
        // be usable again, with no callback yet.
        install(serve(404, "") + "/a.apk", false);
        assertEquals("Download failed", text(2));
        assertTrue(view(3).isEnabled() && !updater.isFinishing() && events.isEmpty());
        view(4).performClick();
        assertEquals("[cancelled]", events.toString());
    }
}
