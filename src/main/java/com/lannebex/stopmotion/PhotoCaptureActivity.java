package com.lannebex.stopmotion;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.lannebex.stopmotion.database.DBHelper;
import com.lannebex.stopmotion.helper.RefreshStatsHelper;
import com.lannebex.stopmotion.helper.StatsManagerHelper;
import com.lannebex.stopmotion.model.VideoData;
import com.lannebex.stopmotion.utils.Constant;
import com.sytenex.stats.StatsManage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Captures frames for a photo project with android.hardware.Camera. Started by ImageProcessing with
 * "id", "addImage" and "number" to add frames to a saved project, or with no extras for a new
 * project. Each frame is saved with a smaller "_thumb" JPEG beside it, and the project is stored
 * after every capture. Camera2Photo reuses the screen and the saving through camera2.
 */
public class PhotoCaptureActivity extends Activity implements SurfaceHolder.Callback {
    SurfaceView surfaceView;
    TextView captureBtn, doneBtn, countText;
    DBHelper dbHelper;
    VideoData videoData;
    boolean addImage = false;
    boolean surfaceReady = false;
    boolean permissionAsked = false;
    private Camera camera;
    int THUMB_WIDTH = 320;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_capture_activity);
        StatsManagerHelper.sendView("PHOTO CAPTURE SCREEN");
        RefreshStatsHelper.initRefreshTimer(this, "/Television/Programas de TVE/Infantiles/Lunnis", "Refresco app - AP_Lunnis");
        dbHelper = new DBHelper(this);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        captureBtn = (TextView) findViewById(R.id.captureBtn);
        doneBtn = (TextView) findViewById(R.id.doneBtn);
        countText = (TextView) findViewById(R.id.countText);
        surfaceView.getHolder().addCallback(this);

        addImage = getIntent().getBooleanExtra("addImage", false);
        if (addImage) {
            videoData = dbHelper.getComposition(getIntent().getStringExtra("id"));
        }
        if (videoData == null) {
            videoData = new VideoData();
            videoData.setVideo_id(String.valueOf(System.currentTimeMillis()));
            videoData.setType("image");
            videoData.setProject_title(GalleryActivity.defaultTitle());
        }
        showCount();

        captureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    /**
     * Adding frames returns RESULT_OK to the editor, which reloads the project. A new project with
     * frames opens in the editor; one without frames is dropped.
     */
    public void done() {
        if (addImage) {
            setResult(RESULT_OK);
        } else if (videoData.getImage_path().size() != 0) {
            Constant.VideoData = videoData;
            startActivity(new Intent(this, ImageProcessing.class));
        }
        finish();
    }

    void showCount() {
        countText.setText("" + videoData.getImage_path().size());
    }

    public void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        startPreview();
    }

    public void startPreview() {
        if (camera != null && surfaceReady) {
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void takePicture() {
        if (camera == null) {
            return;
        }
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    saveFrame(data);
                    // The preview stops after each picture.
                    startPreview();
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Writes the JPEG into the app's pictures folder and a THUMB_WIDTH wide "_thumb" JPEG beside
     * it, and appends the frame to the project. The project's first frame also gives the project a
     * thumb file of its own, which editing the frames never removes. Then the project is stored.
     */
    public void saveFrame(byte[] jpeg) {
        File dir = Constant.getAppDir(this, Environment.DIRECTORY_PICTURES);
        try {
            File file = File.createTempFile("frame_", ".jpg", dir);
            FileOutputStream out = new FileOutputStream(file);
            out.write(jpeg);
            out.close();

            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH,
                    Math.max(1, THUMB_WIDTH * bitmap.getHeight() / bitmap.getWidth()), true);
            Constant.writeThumb(thumb, new File(file.getAbsolutePath() + "_thumb"));
            if (videoData.getImage_path().size() == 0) {
                File projectThumb = File.createTempFile("project_", ".jpg", dir);
                Constant.writeThumb(thumb, projectThumb);
                videoData.setThumb(projectThumb.getAbsolutePath());
            }

            videoData.getImage_path().add(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (dbHelper.CheckCompositionExist(videoData.getVideo_id())) {
            dbHelper.updateComposition(videoData);
        } else {
            dbHelper.insertComposition(videoData);
        }
        showCount();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constant.hideSystemUI(this);
        StatsManage.resumeActivity(this);
        if (ImageProcessing.hasPermissions(this, Manifest.permission.CAMERA)) {
            openCamera();
        } else if (!permissionAsked) {
            // Asked once: the permission dialog pauses and resumes this screen.
            permissionAsked = true;
            Constant.askCamera(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constant.CAMERA_PERMISSION && ImageProcessing.hasPermissions(this, permissions)) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        StatsManage.pauseActivity();
        super.onPause();
    }
}
