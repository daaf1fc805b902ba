/*
 * Creates bare AlertDialog builders bound to the activity for callers to configure and show.
 */
package com.lanviza.util;

import android.app.Activity;
import android.app.AlertDialog;

public final class DialogFactory {

    private DialogFactory() {
    }

    public static AlertDialog.Builder createBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }
}
