/*
 * Answers two questions from the installed package's own data: whether a permission is requested
 * in the manifest, and whether an activity class is declared. Each check returns false instead of
 * throwing.
 */
package com.lanviza.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanviza.SdkConstants;

/**
 * Reads the app's own manifest through the package manager
 */
public final class ManifestChecks {

    private ManifestChecks() {
    }

    /**
     * True when the manifest lists the permission with uses-permission
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            // GET_PERMISSIONS is required; without it requestedPermissions is not filled in.
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // The array is null when the manifest requests no permission at all.
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (permission.equals(requested)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Can happen only if the package cannot be found; it is logged and the method falls
            // through to false.
            Log.w(SdkConstants.LOG_TAG, "Cannot read the manifest", e);
        }
        return false;
    }

    /**
     * True when the manifest declares the activity
     */
    public static boolean hasActivity(Context context, Class<?> activityClass) {
        try {
            // Looks up the component; an activity missing from the manifest makes this throw
            // NameNotFoundException.
            context.getPackageManager().getActivityInfo(new ComponentName(context, activityClass), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
