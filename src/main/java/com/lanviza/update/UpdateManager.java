/*
 * Drives an optional in-app update. parseUpdateInfo reads the app name, version and download URL
 * from a server JSON object. showUpdatePrompt then checks for an activity, for the install
 * permission on newer Android, and for AutoUpdateActivity in the manifest before showing a
 * non-cancelable Yes/No dialog. On Yes, AutoUpdateActivity starts in a new task with the parsed
 * values. Each outcome that stops or ends the flow reaches the UpdateCallback as one of the
 * private integer codes. parseUpdateInfo must run first: updateUnavailable starts true, and until
 * a parse succeeds the prompt does nothing.
 */
package com.lanviza.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.lanviza.SdkConstants;
import com.lanviza.activities.AutoUpdateActivity;
import com.lanviza.util.DialogFactory;
import com.lanviza.util.ManifestChecks;
import com.lanviza.util.StoragePermissions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prompts the user to install a new build and launches AutoUpdateActivity
 */
public class UpdateManager {

    /**
     * No activity to show the update dialog
     */
    private static final int CODE_NO_ACTIVITY = 0;

    /**
     * Cannot parse remote data
     */
    private static final int CODE_PARSE_ERROR = 1;

    /**
     * User declined to update
     */
    private static final int CODE_DECLINED = 2;

    /**
     * Reported through the AutoUpdateActivity listener when installation begins; code 4 is
     * reported when it is cancelled there.
     */
    private static final int CODE_INSTALL_STARTED = 3;

    private static final int CODE_INSTALL_CANCELLED = 4;

    /**
     * <code>AutoUpdateActivity</code> not listed in Manifest
     */
    private static final int CODE_ACTIVITY_NOT_DECLARED = 5;

    /**
     * <code>android.permission.REQUEST_INSTALL_PACKAGES</code> not listed in Manifest
     */
    private static final int CODE_PERMISSION_NOT_DECLARED = 6;

    /**
     * Parsed values
     */
    private String appName;
    private String newVersion;
    private String upgradeUrl;

    /**
     * Stays true until a successful parse, and a failed parse sets it back to true, so
     * showUpdatePrompt returns silently in both cases.
     */
    private boolean updateUnavailable = true;

    /**
     * If we prompt a dialog, it's going to be stored here
     */
    private AlertDialog dialog;

    private final UpdateCallback callback;

    public UpdateManager(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * All three keys are required, since getString throws for a missing key. For example, an
     * object without upgradeUrl still assigns appName and newVersion, but it leaves
     * updateUnavailable true and reports code 1.
     */
    public void parseUpdateInfo(JSONObject result) {
        try {
            this.appName = result.getString("appName");
            this.newVersion = result.getString("newVersion");
            this.upgradeUrl = result.getString("upgradeUrl");

            updateUnavailable = false;
        } catch (JSONException e) {
            updateUnavailable = true;
            Log.d(SdkConstants.LOG_TAG, "Fail to update, can parse data", e);
            callback.onStatus(CODE_PARSE_ERROR);
        }
    }

    public void showUpdatePrompt(final Activity activity) {

        // Returns without any callback, unlike the failure branches below.
        if (updateUnavailable) {
            return;
        }

        if (activity == null) {
            Log.d(SdkConstants.LOG_TAG, "Fail to update, there is no Activity to show the 'New version is ready' Dialog");
            callback.onStatus(CODE_NO_ACTIVITY);
            return;
        }

        // Only above API 25, that is Android 8.0 and later, must the app declare
        // REQUEST_INSTALL_PACKAGES to install packages, so older versions skip this check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            if (!ManifestChecks.hasPermission(activity, "android.permission.REQUEST_INSTALL_PACKAGES")) {
                Log.w(SdkConstants.LOG_TAG, "android.permission.REQUEST_INSTALL_PACKAGES is not listed in your Manifest, AutoUpdate will not be available. Please add <uses-permission android:name=\"android.permission.REQUEST_INSTALL_PACKAGES\"/>");
                callback.onStatus(CODE_PERMISSION_NOT_DECLARED);
                return;
            }
        }

        // The launched activity must be declared in the manifest, otherwise startActivity would
        // throw ActivityNotFoundException.
        if (!ManifestChecks.hasActivity(activity, AutoUpdateActivity.class)) {
            Log.w(SdkConstants.LOG_TAG, "AutoUpdateActivity is not listed in your Manifest, AutoUpdate will not be available. Please add <activity android:name=\"com.lanviza.activities.AutoUpdateActivity\"/>");
            callback.onStatus(CODE_ACTIVITY_NOT_DECLARED);
            return;
        }

        String message;

        // Storage permission is only mentioned in the text here; it is not requested.
        if (!StoragePermissions.hasStoragePermission(activity)) {
            message = "Would you like to download and install the new version? (Storage permission will be required)";
        } else {
            message = "Would you like to download and install the new version?";
        }

        // Because setCancelable(false) is set, back or an outside tap cannot dismiss the dialog;
        // only Yes or No closes it, and both clear the stored dialog and appName.
        dialog = DialogFactory.createBuilder(activity)
                .setTitle("New version is available")
                    .setMessage(message)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_popup_sync)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This must run before appName is cleared, because
                            // launchUpdateActivity copies appName into the intent.
                            launchUpdateActivity(activity);
                            UpdateManager.this.dialog = null;
                            // Clearing appName makes hasUpdate() return false once the user has
                            // answered.
                            appName = null;
                        }

                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UpdateManager.this.dialog = null;
                            appName = null;
                            // Only No reports a status immediately; after Yes, status comes later
                            // from the AutoUpdateActivity listener.
                            callback.onStatus(CODE_DECLINED);
                        }
                    })
                    .create();
        dialog.show();
    }

    /**
     * Does nothing when no prompt is stored, so repeated calls have no effect.
     */
    public void dismissDialog() {

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Checks appName rather than updateUnavailable, so it returns false after the prompt is
     * answered even though updateUnavailable stays false.
     */
    public boolean hasUpdate() {
        return appName != null;
    }

    private void launchUpdateActivity(final Activity activity) {
        // Checked again because the activity may have started finishing while the dialog was open.
        if (activity == null || activity.isFinishing()) {
            Log.d(SdkConstants.LOG_TAG, "Fail to update, there is no Activity");
            callback.onStatus(CODE_NO_ACTIVITY);
            return;
        }

        // The listener is stored on AutoUpdateActivity before startActivity, so the new activity
        // can report install start or cancellation back to this callback.
        AutoUpdateActivity.setListener(new AutoUpdateActivity.UpdateListener() {
            @Override
            public void onInstallStarted() {
                callback.onStatus(CODE_INSTALL_STARTED);
            }

            @Override
            public void onInstallCancelled() {
                callback.onStatus(CODE_INSTALL_CANCELLED);
            }
        });

        Intent i = new Intent(activity, AutoUpdateActivity.class);
        // NEW_TASK combined with CLEAR_TASK clears the existing task, so AutoUpdateActivity
        // becomes its root and the caller's activities are removed.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        i.putExtra("appName", appName);
        i.putExtra("newVersion", newVersion);
        i.putExtra("upgradeUrl", upgradeUrl);
        // Updates started here are always marked as not mandatory.
        i.putExtra("isUpgradeMandatory", false);

        activity.startActivity(i);
    }


    /**
     * Receives one of the codes 0 to 6 defined above.
     */
    public interface UpdateCallback {
        void onStatus(int code);
    }

}
