/*
 * Tells whether external-storage write access is held at runtime, as opposed to being listed in
 * the manifest.
 */
package com.lanviza.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class StoragePermissions {

    private StoragePermissions() {
    }

    /**
     * True when writing to external storage has been granted
     */
    public static boolean hasStoragePermission(Context context) {
        // checkCallingOrSelfPermission also accepts a permission held by the calling process
        // during an IPC call.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
