package com.lannebex.stopmotion;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.lannebex.stopmotion.adapter.HListVideoRowAdapter;
import com.lannebex.stopmotion.database.DBHelper;
import com.lannebex.stopmotion.helper.RefreshStatsHelper;
import com.lannebex.stopmotion.helper.StatsManagerHelper;
import com.lannebex.stopmotion.model.VideoData;
import com.lannebex.stopmotion.utils.Constant;
import com.lannebex.stopmotion.utils.ImageFilePath;
import com.sytenex.stats.StatsManage;

import java.io.File;
import java.util.ArrayList;

/**
 * Video project screen. It edits Constant.VideoData, whose image list holds the clip paths: a strip
 * of clips (HListVideoRowAdapter), a VideoView that plays the selected clip, and the device's video
 * recorder to add clips.
 */
public class VideoProcessing extends Activity {
    View backBtn;
    VideoView videoView;
    RecyclerView grid_item_List;
    HListVideoRowAdapter adapter;
    DBHelper dbHelper;
    VideoData videoData;
    public int selectedPosion = 0;
    int SELECT_VIDEO = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_process_activity);
        StatsManagerHelper.sendView("VIDEO PROCESSING SCREEN");
        RefreshStatsHelper.initRefreshTimer(this, "/Television/Programas de TVE/Infantiles/Lunnis", "Refresco app - AP_Lunnis");
        dbHelper = new DBHelper(this);
        backBtn = findViewById(R.id.backBtn);
        videoView = (VideoView) findViewById(R.id.videoView);
        grid_item_List = (RecyclerView) findViewById(R.id.grid_item_List);
        grid_item_List.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoData = Constant.VideoData;
        adapter = new HListVideoRowAdapter(this, videoData.getImage_path());
        grid_item_List.setAdapter(adapter);
        // The strip's add button is on its last clip, so an empty project asks for a clip at once.
        if (videoData.getImage_path().size() == 0) {
            addNewImages();
        } else {
            clickImage(videoData.getImage_path().get(0), 0);
        }
    }

    public Bitmap videoThumb(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    public void clickImage(String path, int position) {
        selectedPosion = position;
        videoView.setVideoPath(path);
        videoView.start();
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts the recorder once the camera is granted; until then, asks for it.
     */
    public void addNewImages() {
        if (ImageProcessing.hasPermissions(this, Manifest.permission.CAMERA)) {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), SELECT_VIDEO);
        } else {
            Constant.askCamera(this);
        }
    }

    /**
     * A refused camera closes a project with no clip, as a cancelled recording does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != Constant.CAMERA_PERMISSION) {
            return;
        }
        if (ImageProcessing.hasPermissions(this, Manifest.permission.CAMERA)) {
            addNewImages();
        } else if (videoData.getImage_path().size() == 0) {
            finish();
        }
    }

    /**
     * Appends the recorded clip, saves its thumbnail as a file into the project's video thumbs (the
     * first is the project's thumb) and stores the project. A project left with no clip is closed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SELECT_VIDEO) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = ImageFilePath.getPath(this, data.getData());
        }
        if (path == null) {
            if (videoData.getImage_path().size() == 0) {
                finish();
            }
            return;
        }
        ArrayList<String> clips = videoData.getImage_path();
        clips.add(path);
        saveThumb(path);
        if (dbHelper.CheckCompositionExist(videoData.getVideo_id())) {
            dbHelper.updateComposition(videoData);
        } else {
            dbHelper.insertComposition(videoData);
        }
        adapter.refreshView(clips);
        clickImage(path, clips.size() - 1);
    }

    void saveThumb(String path) {
        Bitmap bitmap = videoThumb(path);
        if (bitmap == null) {
            return;
        }
        File dir = Constant.getAppDir(this, Environment.DIRECTORY_PICTURES);
        try {
            File file = File.createTempFile("clip_", ".jpg", dir);
            Constant.writeThumb(bitmap, file);
            videoData.getVideoThumb().add(file.getAbsolutePath());
            videoData.setThumb(videoData.getVideoThumb().get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsManage.resumeActivity(this);
        Constant.hideSystemUI(this);
    }

    @Override
    protected void onPause() {
        StatsManage.pauseActivity();
        super.onPause();
    }
}
