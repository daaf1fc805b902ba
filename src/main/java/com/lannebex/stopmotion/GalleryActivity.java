/*
 * Shows every stored composition in a two-column grid whose adapter shares the compositions list.
 * loadList reloads that list from DBHelper on each onResume and after each rename or delete.
 * Opening a project, or starting a video project, passes the VideoData through the static
 * Constant.VideoData for the next screen to read. clickImage picks the editor by type. The rename
 * dialog writes the new title back with updateComposition, and delete removes the composition by
 * its video id.
 */
package com.lannebex.stopmotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.lannebex.stopmotion.adapter.GridRowAdapter;
import com.lannebex.stopmotion.database.DBHelper;
import com.lannebex.stopmotion.helper.RefreshStatsHelper;
import com.lannebex.stopmotion.helper.StatsManagerHelper;
import com.lannebex.stopmotion.model.VideoData;
import com.lannebex.stopmotion.utils.Constant;
import com.sytenex.stats.StatsManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Launcher screen: the saved projects in a grid, and buttons that start a new photo or video
 * project. GridRowAdapter forwards a tap on a row to clickImage and a long press on its title to
 * getPopup.
 */
public class GalleryActivity extends Activity {

    DBHelper dbHelper;
    RecyclerView galleryList;
    GridRowAdapter adapter;
    /**
     * This same list object is given to GridRowAdapter, so loadList refills it in place rather
     * than replacing it.
     */
    ArrayList<VideoData> compositions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);
        StatsManagerHelper.sendView("GALLERY SCREEN");
        RefreshStatsHelper.initRefreshTimer(this, "/Television/Programas de TVE/Infantiles/Lunnis", "Refresco app - AP_Lunnis");
        dbHelper = new DBHelper(this);

        galleryList = (RecyclerView) findViewById(R.id.galleryList);
        galleryList.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new GridRowAdapter(this, compositions);
        galleryList.setAdapter(adapter);

        findViewById(R.id.newPhotoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without addImage, the capture screen creates the photo project itself.
                startActivity(new Intent(GalleryActivity.this, PhotoCaptureActivity.class));
            }
        });

        findViewById(R.id.newVideoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not stored here: VideoProcessing inserts it when its first clip arrives.
                VideoData videoData = new VideoData();
                // The project id is the creation time in milliseconds, written as text.
                videoData.setVideo_id(String.valueOf(System.currentTimeMillis()));
                videoData.setType("video");
                videoData.setProject_title(defaultTitle());
                // VideoProcessing reads this static field in its onCreate, so it must be set
                // before startActivity.
                Constant.VideoData = videoData;
                startActivity(new Intent(GalleryActivity.this, VideoProcessing.class));
            }
        });
    }

    /**
     * A non-empty title for a new project. GridRowAdapter throws on a null title.
     */
    public static String defaultTitle() {
        // Minute precision, so two projects made within the same minute get the same title.
        return "Project " + new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(new Date());
    }

    public void loadList() {
        // The adapter sees the new contents only once notifyDataSetChanged runs after the refill.
        compositions.clear();
        compositions.addAll(dbHelper.getAllComposition());
        adapter.notifyDataSetChanged();
    }

    public void clickImage(VideoData videoData) {
        Constant.VideoData = videoData;
        // The literal is compared first, so a null type does not throw and opens VideoProcessing,
        // as does any type other than "image".
        Class<?> editor = "image".equalsIgnoreCase(videoData.getType()) ? ImageProcessing.class : VideoProcessing.class;
        startActivity(new Intent(this, editor));
    }

    public void getPopup(final VideoData videoData) {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename);

        final FontThinEdit titleEdit = (FontThinEdit) dialog.findViewById(R.id.titleEdit);
        titleEdit.setText(videoData.getProject_title());

        dialog.findViewById(R.id.saveTitleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a title of only spaces counts as empty and is not stored.
                String title = titleEdit.getText().toString().trim();
                // An empty title would leave the row showing a recycled holder's text.
                if (!title.equals("")) {
                    videoData.setProject_title(title);
                    dbHelper.updateComposition(videoData);
                }
                // Reloads even when nothing was saved, so the row shows the title held in the
                // database.
                dialog.dismiss();
                loadList();
            }
        });

        dialog.findViewById(R.id.deleteProjectBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by video id; the reload that follows removes the row from the grid.
                dbHelper.deleteComposition(videoData.getVideo_id());
                dialog.dismiss();
                loadList();
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constant.hideSystemUI(this);
        StatsManage.resumeActivity(this);
        // Reloads on every resume, so projects saved by the capture and editor screens appear on
        // return.
        loadList();
    }

    @Override
    protected void onPause() {
        StatsManage.pauseActivity();
        super.onPause();
    }

    /**
     * The launcher is the app's root screen: finishing it ends the stats session.
     */
    @Override
    protected void onDestroy() {
        // isFinishing is false when the activity is destroyed only for a configuration change, so
        // appClose runs only when the screen really ends.
        if (isFinishing()) {
            StatsManage.appClose();
        }
        super.onDestroy();
    }
}
