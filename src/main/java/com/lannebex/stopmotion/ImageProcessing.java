/*
 * Shows the frames of one stop-motion composition, taken from Constant.VideoData when the screen
 * opens. The user can reorder, duplicate and delete frames, preview them as a timed slideshow with
 * an optional audio track, and export them to a video with FFmpeg. Every edit changes the same
 * path list that videoData and the HListRowAdapter share, then saves it with
 * dbHelper.updateComposition and redraws the strip. Methods share selectedPosion (the current
 * frame index), progress (frames per second) and timer (milliseconds per frame, kept at 1000 /
 * progress), and audioFile, which both the preview and the export read. The settings dialog
 * changes progress and timer, which the preview and the export then use.
 */
package com.lannebex.stopmotion;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.lannebex.stopmotion.adapter.CameraPreviewSizeAdapter;
import com.lannebex.stopmotion.adapter.FpsAdapter;
import com.lannebex.stopmotion.adapter.HListRowAdapter;
import com.lannebex.stopmotion.database.DBHelper;
import com.lannebex.stopmotion.helper.RefreshStatsHelper;
import com.lannebex.stopmotion.helper.StatsManagerHelper;
import com.lannebex.stopmotion.model.VideoData;
import com.lannebex.stopmotion.utils.Constant;
import com.lannebex.stopmotion.utils.ImageFilePath;
import com.sytenex.stats.StatsManage;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageProcessing extends Activity {
    ImageView backBtn, imageView, settingBtn, addAudio, playBtn, downloadBtn, pauseBtn;
    ImageView rightBtn, leftBtn, copyBtn, deleteBtn;
    DBHelper dbHelper;
    VideoData videoData;

    HListRowAdapter adapter;

    RecyclerView grid_item_List;
    /**
     * Index into videoData's path list of the frame on screen. clickImage sets it, the left and
     * right moves carry it along with the moved frame, and a delete resets it to 0.
     */
    public int selectedPosion = 0;
    public String recentPlayId = "";

    MediaPlayer mediaPlayer;
    /**
     * Frame rate in frames per second. The settings dialog and the export's -r argument use it;
     * the default of 8 matches the default timer of 125 ms.
     */
    public int progress = 8;
    private Dialog progressbarfull;
    private Camera camera;
    boolean camera2Support = false;
    public int cameraId;
    List<Camera.Size> finalPreviewSizes = new ArrayList<>();
    Camera.Size previewSize;
    /**
     * Delay in milliseconds between preview frames, kept at 1000 / progress with integer division:
     * 12 fps gives 83 ms, 24 fps gives 41 ms.
     */
    int timer = 125;
    /**
     * Request code for the audio picker. Request code 11 is used for the image capture screen and
     * 100 for the video player.
     */
    int SELECT_AUDIO = 10;
    /**
     * When set, it is played during the preview and muxed into the exported video.
     */
    File audioFile = null;
    boolean mp3Play = false;
    /**
     * Set to the number of frames when the composition is loaded.
     */
    int counter = 0;
    /**
     * Index of the next frame imagePlayRun shows. The play button and stopAudio both reset it to
     * 0, so each play starts at the first frame.
     */
    int currentImage = 0;
    List<Camera.Size> mSupportedPreviewSizes;
    Handler imageTimer = new Handler();
    /**
     * Each run shows frame currentImage, advances it and reposts itself after timer ms. Once the
     * index reaches the list size it calls stopAudio, which ends playback and resets the index.
     * With 3 frames at 8 fps, the frames appear at 125, 250 and 375 ms, and playback stops at 500
     * ms.
     */
    Runnable imagePlayRun = new Runnable() {
        @Override
        public void run() {
            if (currentImage != videoData.getImage_path().size()) {

                // Playback loads the "_thumb" file stored beside each image rather than the full
                // image. clickImage also moves the selection, so the strip follows the frame being
                // shown.
                clickImage("file:///" + videoData.getImage_path().get(currentImage) + "_thumb", currentImage);
                currentImage++;
                imageTimer.postDelayed(imagePlayRun, timer);
            } else {
                stopAudio();
            }
        }
    };
    String TAG = "videoConver";
    boolean autoPlay = false;
    /**
     * Storage permissions checked and requested before an export.
     */
    String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns true below API 23, where permissions are granted at install, and also when context
     * or permissions is null. Otherwise it returns false at the first permission that is not
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    public void startprogressdialog() {

        // Any showing instance is dismissed before show is called. Exceptions from either step are
        // swallowed, so calling this from a callback cannot crash the screen.
        try {
            progressbarfull.dismiss();
        } catch (Exception e) {
        }

        try {
            progressbarfull.show();
        } catch (Exception e) {
        }

    }

    public void stopprogressdialog() {
        if (progressbarfull != null) {
            try {
                progressbarfull.dismiss();
                // Clears the FLAG_NOT_FOCUSABLE flag that onCreate sets on the dialog's window.
                progressbarfull.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup order matters. The camera is probed first, the strip and buttons are wired next,
        // and the progress dialog is built before loadList shows the first frame.
        setContentView(R.layout.image_process_activity);
        StatsManagerHelper.sendView("IMAGE PROCESSING SCREEN");
        RefreshStatsHelper.initRefreshTimer(this, "/Television/Programas de TVE/Infantiles/Lunnis", "Refresco app - AP_Lunnis");
        // Camera 0 is the camera checkResolutions opens to measure sizes.
        cameraId = 0;
        checkResolutions();
        dbHelper = new DBHelper(this);
        grid_item_List = (RecyclerView) findViewById(R.id.grid_item_List);
        grid_item_List.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        grid_item_List.setLayoutManager(layoutManager);
        grid_item_List.setNestedScrollingEnabled(false);

        backBtn = (ImageView) findViewById(R.id.backBtn);
        imageView = (ImageView) findViewById(R.id.imageView);
        settingBtn = (ImageView) findViewById(R.id.settingBtn);
        addAudio = (ImageView) findViewById(R.id.addAudio);
        playBtn = (ImageView) findViewById(R.id.playBtn);
        downloadBtn = (ImageView) findViewById(R.id.downloadBtn);
        pauseBtn = (ImageView) findViewById(R.id.pauseBtn);

        leftBtn = (ImageView) findViewById(R.id.leftBtn);
        rightBtn = (ImageView) findViewById(R.id.rightBtn);
        copyBtn = (ImageView) findViewById(R.id.copyBtn);
        deleteBtn = (ImageView) findViewById(R.id.deleteBtn);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLeftItem();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRightItem();
            }
        });

        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCopyItem();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem();
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a loaded composition. If a storage permission is missing
                // it is requested with code 71, and onRequestPermissionsResult runs the export
                // once the user answers.
                if (videoData != null) {
                    int PERMISSION_ALL = 71;
                    if (!hasPermissions(ImageProcessing.this, PERMISSIONS)) {
                        ActivityCompat.requestPermissions(ImageProcessing.this, PERMISSIONS, PERMISSION_ALL);
                    } else {
                        mergeImagesUsingFFMPEG(videoData.getImage_path());
                    }
                }

            }
        });

        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setting_Dialog(ImageProcessing.this);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryAudio();
            }
        });

        //full screen dialog initialize and set style with dialog
        progressbarfull = new Dialog(ImageProcessing.this);
        // The export's progress dialog has a transparent background and no title. It does not dim
        // what is behind it, cannot be cancelled, and its window is not focusable. Only
        // stopprogressdialog closes it.
        progressbarfull.getWindow().setBackgroundDrawable(new
                ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressbarfull.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressbarfull.setContentView(R.layout.full_process_dialog);
        progressbarfull.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        progressbarfull.setCancelable(false);
        progressbarfull.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ProgressBar progressBar = (ProgressBar) progressbarfull.findViewById(R.id.progressBar1);
        // Tints the dialog's indeterminate spinner.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#00ADEF"), android.graphics.PorterDuff.Mode.MULTIPLY);

        // If Constant.VideoData is null, videoData stays null and loadList shows nothing.
        if (Constant.VideoData != null) {
            videoData = Constant.VideoData;
            counter = videoData.getImage_path().size();
        }
        loadList();

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending run first keeps a second press from starting a second chain
                // of frames. The visible pause button is also the signal audioPlayer checks to
                // tell that playback is still running.
                imageTimer.removeCallbacks(imagePlayRun);
                currentImage = 0;

                pauseBtn.setVisibility(View.VISIBLE);
                playBtn.setVisibility(View.INVISIBLE);
                playImage();
            }
        });

        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing ends both the frames and the audio and rewinds to the first frame; it
                // does not hold the position.
                stopAudio();
            }
        });

    }

    //device camera resolution
    private void checkResolutions() {
        // Opens the camera, tries each supported picture size as a preview size through
        // setParameters, and keeps the sizes the driver accepts in finalPreviewSizes. The camera
        // is released in finally whatever happens, and any exception is swallowed.
        try {
            camera = Camera.open(cameraId);
            if (null != camera) {
                Camera.Parameters params = camera.getParameters();
                mSupportedPreviewSizes = params.getSupportedPreviewSizes();
                finalPreviewSizes = new ArrayList<>();
                for (Camera.Size res : params.getSupportedPictureSizes()) {
                    // A fresh Parameters object on each pass keeps a size that was rejected from
                    // carrying over into the next attempt.
                    Camera.Parameters cameraParameters = camera.getParameters();
                    if (res != null) {
                        cameraParameters.setPreviewSize(res.width, res.height);
                    }
                    try {
                        camera.setParameters(cameraParameters);
                        finalPreviewSizes.add(res);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

                // Picks the widest accepted size. Because the test is >=, the last of several
                // sizes with equal width wins. For accepted widths 640, 1920 and 1280, previewSize
                // becomes the 1920 size.
                if (finalPreviewSizes.size() != 0) {
                    previewSize = finalPreviewSizes.get(0);
                    for (int i = 0; i < finalPreviewSizes.size(); i++) {
                        Camera.Size res = finalPreviewSizes.get(i);
                        if (res.width >= previewSize.width) {
                            previewSize = res;
                        }
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    @Override
    protected void onPause() {
        // Reports the pause to the stats library before the framework pause runs.
        StatsManage.pauseActivity();
        super.onPause();
    }


    public void playImage() {
        // Audio is started first, when one was chosen. The first frame then appears one timer
        // delay later.
        if (audioFile != null) {
            audioPlayer(audioFile.getAbsolutePath());
        }
        imageTimer.postDelayed(imagePlayRun, timer);
    }

    public void openGalleryAudio() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chosen audio comes back in onActivityResult under SELECT_AUDIO.
        startActivityForResult(Intent.createChooser(intent, "Select Audio "), SELECT_AUDIO);
    }


    public void addNewImages() {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // Each camera that is not front-facing, or whose facing is unknown, overwrites
            // camera2Support. The last such camera in the list therefore decides which capture
            // screen opens.
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                // Skip front-facing cameras.
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing == null || lensFacing != CameraCharacteristics.LENS_FACING_FRONT) {
                    try {
                        camera2Support = isHardwareLevelSupported(characteristics,
                                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        Intent intent;
        if (camera2Support) {
            intent = new Intent(ImageProcessing.this, Camera2Photo.class);
        } else {
            intent = new Intent(ImageProcessing.this, PhotoCaptureActivity.class);
        }
        // The capture screen gets the composition id, an add flag and the current frame count. Its
        // result, code 11, makes onActivityResult reload the composition from the database.
        intent.putExtra("id", videoData.getVideo_id());
        intent.putExtra("addImage", true);
        intent.putExtra("number", videoData.getImage_path().size());
        startActivityForResult(intent, 11);
    }

    /**
     * Returns true only when the device level is FULL or LEVEL_3 and at least requiredLevel. A
     * LEVEL_3 device asked for FULL returns true.
     */
    boolean isHardwareLevelSupported(CameraCharacteristics c, int requiredLevel) {
        int deviceLevel = c.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // LEGACY has a larger constant than FULL, so comparing the numbers alone would rank it
        // above FULL. Restricting deviceLevel to FULL or LEVEL_3 first leaves only levels whose
        // constants follow capability order. A FULL device asked for LEVEL_3 gives 3 <= 1, which
        // is false.
        if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                || deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
            return requiredLevel <= deviceLevel;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_AUDIO) {
            // A cancelled pick gives null data, which keeps any earlier audioFile. The content Uri
            // is turned into a file path by ImageFilePath.
            if (data != null) {
                Uri selectedAudioUri = data.getData();
                System.out.println(selectedAudioUri.toString());
                String selectedAudioPath = ImageFilePath.getPath(this, selectedAudioUri);
                audioFile = new File(selectedAudioPath);
            }
        } else if (requestCode == 11) {
            // After the capture screen, the frame list is read back from the database by id rather
            // than from the returned intent, and the new list is handed to the adapter.
            videoData = dbHelper.getComposition(videoData.getVideo_id());
            adapter.refreshView(videoData.getImage_path());
        }
    }

    /**
     * Also ends playback. The player is stopped and released, so the next play starts the audio
     * from the beginning.
     */
    public void stopAudio() {
        // Hiding the pause button matters beyond the UI: audioPlayer's UI-thread step checks it,
        // so a player that finishes preparing after this call is released instead of started.
        pauseBtn.setVisibility(View.INVISIBLE);
        playBtn.setVisibility(View.VISIBLE);
        imageTimer.removeCallbacks(imagePlayRun);
        currentImage = 0;
        recentPlayId = "";
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * An existing player is resumed. Otherwise a new one is created on a worker thread, then
     * started, with its completion listener, on the UI thread while playback still runs.
     */
    public void audioPlayer(String AudioURL) {
        Uri mUri = null;
        try {
            mUri = Uri.parse(AudioURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Uri finalMUri = mUri;
        try {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.start();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else {
                // MediaPlayer.create prepares the source synchronously, so it runs off the UI
                // thread. Only the start and the field assignment happen back on the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        // A file that cannot be decoded gives no player; the frames play on alone.
                        final MediaPlayer player = MediaPlayer.create(ImageProcessing.this, finalMUri);
                        if (player == null) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A pause, the last frame or another play's player came first.
                                if (pauseBtn.getVisibility() != View.VISIBLE || mediaPlayer != null) {
                                    player.release();
                                    return;
                                }
                                mediaPlayer = player;
                                mediaPlayer.start();
                                mp3Play = true;
                                // When the track ends, the player is released and the field
                                // cleared, so the next playImage creates a new player. The frames
                                // keep running on their own timer.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp3Play = false;
                                        mp.release();
                                        mediaPlayer = null;
                                        recentPlayId = "";
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void loadList() {
        if (videoData != null) {
            // The adapter is given the same list object that videoData holds, so edits made in
            // place and then passed to refreshView stay in step. The composition needs at least
            // one frame, because get(0) is shown at once and uses the full image, not the
            // thumbnail.
            adapter = new HListRowAdapter(this, videoData.getImage_path());
            grid_item_List.setAdapter(adapter);
            clickImage("file:///" + videoData.getImage_path().get(0), selectedPosion);
        }
    }

    public void clickImage(String image, int position) {
        // The selection is updated before the redraw at the end, so notifyDataSetChanged draws the
        // strip with the new position.
        selectedPosion = position;
        try {
            // noPlaceholder and noFade keep the previous image on screen until the next one is
            // decoded, which avoids flicker during timed playback. Load errors are ignored.
            Picasso.with(this).load(image).noPlaceholder().noFade().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }


    public void deleteItem() {
        // Copies made by setCopyItem share the same path, so the image file is deleted only when
        // no other entry uses it. The count includes the selected entry itself. For [a, b, a] with
        // index 0 selected, the count is 2, so only the entry is removed and the files stay.
        ArrayList<String> imageList = videoData.getImage_path();
        String selectedImage = imageList.get(selectedPosion);
        int repeatCount = 0;
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).contains(selectedImage))
                repeatCount++;
        }

        if (imageList.size() > 1) {
            if (repeatCount <= 1) {
                try {
                    File deleteFile = new File(imageList.get(selectedPosion));
                    File deleteThumb = new File(imageList.get(selectedPosion) + "_thumb");
                    // The thumbnail is deleted only when the main file exists.
                    if (deleteFile.exists()) {
                        deleteFile.delete();
                        deleteThumb.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            imageList.remove(selectedPosion);
            videoData.setImage_path(imageList);
            dbHelper.updateComposition(videoData);
            adapter.refreshView(imageList);
            // After a removal the selection returns to the first frame, which is shown again.
            selectedPosion = 0;
            clickImage("file:///" + videoData.getImage_path().get(0), selectedPosion);

        } else {

            // Deleting the only frame removes its files, saves the now empty list and closes the
            // screen.
            try {
                File deleteFile = new File(imageList.get(selectedPosion));
                File deleteThumb = new File(imageList.get(selectedPosion) + "_thumb");
                if (deleteFile.exists()) {
                    deleteFile.delete();
                    deleteThumb.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                imageList.remove(selectedPosion);
                videoData.setImage_path(imageList);
                dbHelper.updateComposition(videoData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }


    }

    public void setLeftItem() {


        // Swaps the selected frame with the one before it, and the selection follows the frame, so
        // repeated presses keep moving the same frame. [a, b, c] with 2 selected becomes [a, c, b]
        // with 1 selected. Each move is saved at once. The image on screen is left alone because
        // it is still the same frame.
        if (selectedPosion != 0) {
            ArrayList<String> imageList = videoData.getImage_path();
            if (imageList.size() > 1 && selectedPosion < imageList.size()) {
                int currentPos = selectedPosion;
                selectedPosion = selectedPosion - 1;
                if (selectedPosion >= 0) {
                    Collections.swap(imageList, currentPos, selectedPosion);
                    videoData.setImage_path(imageList);
                    dbHelper.updateComposition(videoData);
                    adapter.refreshView(imageList);
                }
            }
        }
    }

    public void setRightItem() {

        ArrayList<String> imageList = videoData.getImage_path();
        // Mirror of setLeftItem, guarded by the last index. [a, b, c] with 0 selected becomes [b,
        // a, c] with 1 selected.
        if (selectedPosion != imageList.size() - 1) {
            if (imageList.size() > 1 && selectedPosion < imageList.size()) {
                int currentPos = selectedPosion;
                selectedPosion = selectedPosion + 1;
                if (selectedPosion < imageList.size()) {
                    Collections.swap(imageList, currentPos, selectedPosion);
                    videoData.setImage_path(imageList);
                    dbHelper.updateComposition(videoData);
                    adapter.refreshView(imageList);
                }
            }
        }
    }


    public void setCopyItem() {
        // Inserts the same path right after the selected frame without copying any file. This
        // shared path is why deleteItem counts matches before deleting files. [a, b] with 0
        // selected becomes [a, a, b], and the selection stays on the original.
        ArrayList<String> imageList = videoData.getImage_path();
        String currentData = imageList.get(selectedPosion);
        imageList.add(selectedPosion + 1, currentData);
        videoData.setImage_path(imageList);
        dbHelper.updateComposition(videoData);
        adapter.refreshView(imageList);
    }

    private void mergeImagesUsingFFMPEG(final ArrayList<String> imagePath) {
        // The dialog stays up from here until a callback of the execute call or a failure to start
        // closes it.
        startprogressdialog();
        FFmpeg ffmpeg = FFmpeg.getInstance(ImageProcessing.this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
        }


        String fileText = "";
        // build the concat list of image files
        for (int i = 0; i < imagePath.size(); i++) {
            if (fileText.equalsIgnoreCase("")) {
                fileText = "file '" + imagePath.get(i) + "'";
            } else {
                fileText = fileText + "\nfile '" + imagePath.get(i) + "'";
            }
        }

        File listFile = Constant.addTextToFile(this, fileText);
        final String outFile = Constant.getVideoStorePath(ImageProcessing.this).getAbsolutePath();
        List<String> cmdList = new ArrayList<String>();
        cmdList.add("-y");
        // Because -r comes before the first -i, it sets the input rate, so each image lasts
        // 1/progress seconds. At 8 fps, 20 images make 2.5 s of video. "-safe 0" lets the list
        // hold absolute paths.
        cmdList.add("-r");
        cmdList.add(progress + "/1");
        cmdList.add("-f");
        cmdList.add("concat");
        cmdList.add("-safe");
        cmdList.add("0");
        cmdList.add("-i");
        cmdList.add(listFile.getAbsolutePath());

        // With audio, "-shortest" ends the output when the shorter of the two streams ends.
        if (audioFile != null) {
            cmdList.add("-i");
            cmdList.add(audioFile.getAbsolutePath());
            cmdList.add("-shortest");
        }

        cmdList.add("-c:v");
        cmdList.add("libx264");
        cmdList.add("-preset");
        cmdList.add("ultrafast");

        // The fps=25 filter resamples to a constant 25 fps by repeating images: at 8 fps each
        // image appears about 3 times. yuv420p keeps the H.264 output playable by common players,
        // and crf 15 sets the quality level.
        cmdList.add("-vf");
        cmdList.add("fps=25");

        cmdList.add("-pix_fmt");
        cmdList.add("yuv420p");
        cmdList.add("-crf");
        cmdList.add("15");


        ArrayList<String> imageList = videoData.getImage_path();


        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(imageList.get(0), bmOptions);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        String projectinheight = String.valueOf(h);
        String projectinwidth = String.valueOf(w);

        // The output path goes last, as FFmpeg's output argument; -y lets it overwrite an existing
        // file.
        cmdList.add(outFile);

        String[] cmd = cmdList.toArray(new String[cmdList.size()]);
        try {
            // Both callbacks, and a command that cannot start, close the progress dialog. It is not
            // cancelable, so they are the only way it goes away.
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.v(TAG, "---------onStart : ");
                }

                @Override
                public void onProgress(String message) {
                    Log.v(TAG, "---------onProgress : " + message);

                }

                @Override
                public void onFailure(String message) {
                    Log.v(TAG, "---------onFailure :" + message);
                    stopprogressdialog();
                    Constant.createInfoDialog(ImageProcessing.this, message);

                }

                @Override
                public void onSuccess(String message) {
                    stopprogressdialog();
                    Log.v(TAG, "---------onSuccess :" + message);
                    // The new video is added to the media gallery, then opened in the player with
                    // request code 100.
                    Constant.refreshGaller(ImageProcessing.this, new File(outFile));
                    Intent intent = new Intent(ImageProcessing.this, VideoPlayerActity.class);
                    intent.putExtra("url", outFile);
                    startActivityForResult(intent, 100);
                }

                @Override
                public void onFinish() {
                    Log.v(TAG, "---------onFinish :");
                }


            });
        } catch (Exception e) {
            stopprogressdialog();
            e.printStackTrace();
        }
    }

    public void setting_Dialog(final Context context) {
        try {
            // Any failure while building the dialog is logged and no dialog appears.
            final Dialog dialog = new Dialog(context);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable
                    (new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_video);

            final TextView fpsText = (TextView) dialog.findViewById(R.id.text2);
            final TextView resolutionText = (TextView) dialog.findViewById(R.id.text4);
            final Switch switch2 = (Switch) dialog.findViewById(R.id.switch2);
            Spinner selectFps = (Spinner) dialog.findViewById(R.id.fps);
            Spinner selectRes = (Spinner) dialog.findViewById(R.id.resolution);

            SeekBar seekBarAudioSec = (SeekBar) dialog.findViewById(R.id.seekBarAudioSec);
            // The slider covers 0 to 30 fps and starts at the current rate.
            seekBarAudioSec.setMax(30);
            seekBarAudioSec.setProgress(progress);

            final ArrayList<String> fpsRange = new ArrayList<>();
            // Preset spinner choices. The current rate is added when it is not among them, so the
            // spinner can select it.
            fpsRange.add("8");
            fpsRange.add("12");
            fpsRange.add("24");
            // A rate set on the slider joins the list; else the spinner would show and report "8".
            if (!fpsRange.contains("" + progress)) {
                fpsRange.add("" + progress);
            }

            FpsAdapter adapter = new FpsAdapter(context, fpsRange);
            selectFps.setAdapter(adapter);


            // Guards the division. 24 fps gives a timer of 41 ms.
            if (this.progress != 0) {
                fpsText.setText("" + this.progress);
                selectFps.setSelection(fpsRange.indexOf("" + this.progress));
                timer = 1000 / this.progress;
            }
            // With no previewSize, the first measured size, if any, is shown and adopted.
            if (previewSize != null) {
                resolutionText.setText(previewSize.width + " x " + previewSize.height);
            } else if (finalPreviewSizes.size() != 0) {
                resolutionText.setText(finalPreviewSizes.get(0).width + " x " + finalPreviewSizes.get(0).height);
                previewSize = finalPreviewSizes.get(0);
            }
            selectFps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    ImageProcessing.this.progress = Integer.parseInt(fpsRange.get(position));
                    timer = 1000 / ImageProcessing.this.progress;
                    fpsText.setText("" + ImageProcessing.this.progress);
                    // The local FpsAdapter hides the field's name, so the activity's frame strip
                    // is reached through ImageProcessing.this.
                    ImageProcessing.this.adapter.notifyDataSetChanged();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }

            });


            // The resolution spinner is filled only when sizes were measured. previewSize came
            // from that same list, so indexOf finds it.
            if (finalPreviewSizes.size() != 0) {
                CameraPreviewSizeAdapter sizeAdapter = new CameraPreviewSizeAdapter(context, finalPreviewSizes);
                selectRes.setAdapter(sizeAdapter);
                selectRes.setSelection(finalPreviewSizes.indexOf(previewSize));
            }

            selectRes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    resolutionText.setText(finalPreviewSizes.get(position).width + " x " + finalPreviewSizes.get(position).height);
                    previewSize = finalPreviewSizes.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }

            });

            seekBarAudioSec.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                    // A value of 0 is ignored, which keeps progress above 0 for the 1000 /
                    // progress division. The slider and the spinner write the same fields, so
                    // whichever changed last wins.
                    if (value != 0) {
                        progress = value;
                        fpsText.setText("" + progress);
                        timer = 1000 / progress;
                    }
                }
            });

            // The switch only mirrors and stores autoPlay.
            switch2.setChecked(autoPlay);
            switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    autoPlay = isChecked;
                }
            });


            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 71:
                if (!hasPermissions(this, permissions)) {
                    Toast.makeText(this, "You DENY Application require permission please ALLOW to perform action", Toast.LENGTH_SHORT).show();
                } else {
                    mergeImagesUsingFFMPEG(videoData.getImage_path());
                }

                break;
        }
    }

    /**
     * Leaving the screen ends playback, so neither the frames nor the audio go on without it.
     */
    @Override
    protected void onDestroy() {
        stopAudio();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system bars are hidden again on every resume, for example after coming back from the
        // audio picker or the player.
        Constant.hideSystemUI(this);
        StatsManage.resumeActivity(this);
    }
}
