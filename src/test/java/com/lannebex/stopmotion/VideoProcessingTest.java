/*
 * Tests the video editor with clips that are empty files whose size, duration and one frame are
 * registered with Robolectric's metadata retriever. open puts a new, unsaved project into
 * Constant.VideoData and sets up the screen. answerCamera checks that the camera request is the
 * only thing started and answers it. record answers the recorder intent with a clip and lays out
 * the strip, so its view holders exist.
 */
package com.lannebex.stopmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.lannebex.stopmotion.database.DBHelper;
import com.lannebex.stopmotion.model.VideoData;
import com.lannebex.stopmotion.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoProcessingTest {
    Application app = RuntimeEnvironment.getApplication();

    File clip(String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        f.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Registers a 320 by 240 bitmap as the frame at 1,000,000 microseconds, one second into
        // the 2000 ms clip.
        ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        return f;
    }

    void record(VideoProcessing screen, File f) {
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, asked.getAction());
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        RecyclerView strip = (RecyclerView) screen.findViewById(R.id.grid_item_List);
        strip.measure(0, 0);
        // Without measuring and laying out at 2000 by 200, findViewHolderForAdapterPosition
        // returns null for newly added rows.
        strip.layout(0, 0, 2000, 200);
    }

    static final String[] CAMERA = {Manifest.permission.CAMERA};

    VideoProcessing open(String... clips) {
        VideoData project = new VideoData();
        project.setVideo_id("v1");
        project.setType("video");
        project.setProject_title("V");
        project.getImage_path().addAll(Arrays.asList(clips));
        Constant.VideoData = project;
        return Robolectric.buildActivity(VideoProcessing.class).setup().get();
    }

    void answerCamera(VideoProcessing screen, boolean granted) {
        // The permission request is the only screen started: no recorder before an answer.
        assertEquals(Constant.CAMERA_PERMISSION, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        if (granted) {
            shadowOf(app).grantPermissions(CAMERA);
        }
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED; on a refusal the shadow application
        // is also left without the permission.
        screen.onRequestPermissionsResult(Constant.CAMERA_PERMISSION, CAMERA, new int[]{granted ? 0 : -1});
    }

    @Test
    public void recordedClipsAreAddedSavedAndPlayedOnTap() throws Exception {
        VideoProcessing screen = open();
        answerCamera(screen, true);
        File first = clip("a.mp4");
        File second = clip("b.mp4");
        record(screen, first);
        RecyclerView strip = (RecyclerView) screen.findViewById(R.id.grid_item_List);
        // Row 0's progress bar must be hidden once the recorded clip has been handled.
        assertEquals(View.GONE, strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.progersBar).getVisibility());
        // Row 0's add button must ask for another recording, which record then checks is a video
        // capture intent.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addPhoto).performClick();
        record(screen, second);

        // The clips are saved as project v1 in recording order, with one thumbnail per clip; the
        // first thumbnail becomes the project thumbnail and must exist as a file.
        VideoData saved = new DBHelper(app).getComposition("v1");
        assertEquals(Arrays.asList(first.getPath(), second.getPath()), saved.getImage_path());
        assertEquals(2, saved.getVideoThumb().size());
        assertEquals(saved.getVideoThumb().get(0), saved.getThumb());
        assertTrue(new File(saved.getThumb()).exists());

        ShadowVideoView player = shadowOf((VideoView) screen.findViewById(R.id.videoView));
        // After recording, the player holds the latest clip; tapping row 0 selects index 0 and
        // starts the first clip from START.
        assertEquals(second.getPath(), player.getVideoPath());
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        assertEquals(0, screen.selectedPosion);
        assertEquals(first.getPath(), player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void refusedCameraClosesOnlyAProjectWithNoClip() throws Exception {
        VideoProcessing empty = open();
        answerCamera(empty, false);
        assertTrue(empty.isFinishing());

        // answerCamera would fail if setup had also asked for the camera here, so with a clip
        // present setup asks nothing, and addNewImages raises the only request; a refusal then
        // keeps the screen open.
        VideoProcessing withClip = open(clip("a.mp4").getPath());
        withClip.addNewImages();
        answerCamera(withClip, false);
        assertFalse(withClip.isFinishing());
    }
}
