package com.lannebex.stopmotion.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannebex.stopmotion.model.VideoData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shared state and helpers of the app's screens.
 */
public class Constant {

    /**
     * The composition that the editors open.
     */
    public static VideoData VideoData;

    /**
     * The request code with which the screens ask for the camera.
     */
    public static final int CAMERA_PERMISSION = 72;

    public static String setJsonArrayImage(ArrayList<String> list) {
        return new Gson().toJson(list);
    }

    /**
     * Reads a list stored by setJsonArrayImage. Null or empty text gives an empty list.
     */
    public static ArrayList<String> getListImage(String json) {
        if (json == null || json.equals("")) {
            return new ArrayList<>();
        }
        ArrayList<String> list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
        return list != null ? list : new ArrayList<String>();
    }

    /**
     * Writes the text to the app's concat list file and returns that file.
     */
    public static File addTextToFile(Context context, String text) {
        File file = new File(context.getFilesDir(), "concat_list.txt");
        try {
            FileWriter writer = new FileWriter(file);
            writer.write(text);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * A new .mp4 file in the app's movies folder.
     */
    public static File getVideoStorePath(Context context) {
        return new File(getAppDir(context, Environment.DIRECTORY_MOVIES), "StopMotion_" + System.currentTimeMillis() + ".mp4");
    }

    /**
     * The app's own folder of this type (e.g. Environment.DIRECTORY_PICTURES), made if missing.
     */
    public static File getAppDir(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes the bitmap to the file as a JPEG thumb (quality 80).
     */
    public static void writeThumb(Bitmap thumb, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
    }

    /**
     * Tells the media scanner about the file so that galleries list it.
     */
    public static void refreshGaller(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    /**
     * Asks for the camera. The answer reaches the activity's onRequestPermissionsResult with
     * CAMERA_PERMISSION.
     */
    public static void askCamera(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
    }

    public static void createInfoDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void hideSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The whole screen's size in pixels, as [width, height].
     */
    public static ArrayList<Integer> getRealSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        ArrayList<Integer> list = new ArrayList<>();
        list.add(size.x);
        list.add(size.y);
        return list;
    }
}
