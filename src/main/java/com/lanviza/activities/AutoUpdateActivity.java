/*
 * Shows the update screen for a new app version and installs it. onCreate builds the layout in
 * code from the intent extras appName, newVersion, upgradeUrl and isUpgradeMandatory. Install runs
 * download on a background thread, which writes the APK into the cache directory and then returns
 * to the UI thread. From there startInstaller hands the file to the system installer through a
 * FileProvider URI, or the screen reports the failure and re-enables its buttons. The static
 * listener is told when the installer is launched or when Cancel is pressed.
 */
package com.lanviza.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanviza.SdkConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the new version, downloads it on Install and hands it to the system's package installer
 */
public class AutoUpdateActivity extends Activity {

    /**
     * MIME type the installer intent uses to mark its data as an APK.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Static, so it is set before the activity starts and is shared by every instance; it is
     * null-checked before each call.
     */
    private static UpdateListener listener;

    /**
     * Kept as a field because download and its UI-thread callback change the text after onCreate.
     */
    private TextView statusText;

    private Button installButton;

    private Button cancelButton;

    public static void setListener(UpdateListener updateListener) {
        listener = updateListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at density 2.0 this is 32 px, and the cast truncates any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView nameText = new TextView(this);
        nameText.setTextSize(22);
        nameText.setText(intent.getStringExtra("appName"));
        layout.addView(nameText);

        TextView versionText = new TextView(this);
        versionText.setText("New version: " + intent.getStringExtra("newVersion"));
        layout.addView(versionText);

        statusText = new TextView(this);
        layout.addView(statusText);

        installButton = new Button(this);
        installButton.setText("Install");
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from the captured intent at click time, not stored earlier.
                download(intent.getStringExtra("upgradeUrl"));
            }
        });
        layout.addView(installButton);

        cancelButton = new Button(this);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInstallCancelled();
                }
                finish();
            }
        });
        // For a mandatory upgrade Cancel is hidden with GONE, so it takes no space and
        // onInstallCancelled cannot be reached from this screen.
        if (intent.getBooleanExtra("isUpgradeMandatory", false)) {
            cancelButton.setVisibility(View.GONE);
        }
        layout.addView(cancelButton);

        setContentView(layout);
    }

    private void download(final String upgradeUrl) {
        // Both buttons stay disabled while the thread writes the file, which blocks a second
        // download or a cancel halfway through; only a failure re-enables them.
        installButton.setEnabled(false);
        cancelButton.setEnabled(false);
        statusText.setText("Downloading...");
        // A fixed file name in the app's cache directory, so each download overwrites the previous
        // one.
        final File apk = new File(getCacheDir(), "update.apk");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Becomes true only after the whole body has been copied; any other status or
                // exception leaves it false.
                boolean done = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(upgradeUrl).openConnection();
                    try {
                        // Any status other than 200 skips the copy, so the file is not opened and
                        // the attempt counts as failed.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream in = connection.getInputStream();
                            OutputStream out = new FileOutputStream(apk);
                            try {
                                // Copies in 8 KB chunks until read returns -1 at the end of the
                                // stream.
                                byte[] buffer = new byte[8192];
                                int read;
                                while ((read = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, read);
                                }
                                done = true;
                            } finally {
                                // Runs even when a read or write throws, so neither stream stays
                                // open.
                                out.close();
                                in.close();
                            }
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Covers I/O errors and a malformed or null URL; the user sees the failure
                    // through the UI-thread branch below.
                    Log.w(SdkConstants.LOG_TAG, "Fail to download the new version", e);
                }

                // Copied into a final local so the UI Runnable can capture it.
                final boolean downloaded = done;
                // The views may only be changed on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloaded) {
                            startInstaller(apk);
                        } else {
                            statusText.setText("Download failed");
                            installButton.setEnabled(true);
                            cancelButton.setEnabled(true);
                        }
                    }
                });
            }
        }).start();
    }

    private void startInstaller(File apk) {
        // The authority is the package name plus this suffix. It must match a FileProvider
        // declared in the manifest whose paths cover the cache directory, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".lanviza.fileprovider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, APK_TYPE);
        // The read grant lets the installer open the content URI; NEW_TASK starts it in its own
        // task.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);

        if (listener != null) {
            listener.onInstallStarted();
        }
        // The screen closes once the installer is launched, whatever the install's outcome.
        finish();
    }

    /**
     * Told when the user starts or cancels the install
     */
    public interface UpdateListener {
        /**
         * Called once the installer intent is sent, before any install result is known.
         */
        void onInstallStarted();

        /**
         * Called only from the Cancel button.
         */
        void onInstallCancelled();
    }
}
