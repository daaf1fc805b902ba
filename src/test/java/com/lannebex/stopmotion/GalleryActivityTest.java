/*
 * Exercises the gallery screen against a real DBHelper. setUp stores two projects, one of type
 * "image" and one of type "video", then builds and sets up GalleryActivity and runs idle, so the
 * RecyclerView has laid-out rows that row and title can fetch. The tests check the listed titles
 * and type icons, and which editor a tap opens along with what it puts in Constant.VideoData. They
 * also check renaming and deleting through the long-press dialog, with each change read back from
 * the database, the two new-project buttons, and the session-time hit sent when the screen is
 * finished and torn down.
 */
package com.lannebex.stopmotion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannebex.stopmotion.database.DBHelper;
import com.lannebex.stopmotion.model.VideoData;
import com.lannebex.stopmotion.utils.Constant;
import com.sytenex.stats.StatsLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    DBHelper db;
    ActivityController<GalleryActivity> controller;
    GalleryActivity activity;
    RecyclerView list;

    /**
     * Builds a project whose thumbnail and single image path point at "/missing/<id>" files that
     * are never created, so rows must bind without real images; for example, id "1" gives thumb
     * "/missing/1.jpg" and paths ["/missing/1"].
     */
    static VideoData project(String id, String type, String title) {
        VideoData v = new VideoData();
        v.setVideo_id(id);
        v.setType(type);
        v.setProject_title(title);
        v.setThumb("/missing/" + id + ".jpg");
        v.setImage_path(new ArrayList<>(Arrays.asList("/missing/" + id)));
        return v;
    }

    @Before
    public void setUp() {
        db = new DBHelper(RuntimeEnvironment.getApplication());
        // Both projects are inserted before the activity is built, so its first load of the list
        // already sees them; insertion order is the order the tests expect at positions 0 and 1.
        db.insertComposition(project("1", "image", "Frames"));
        db.insertComposition(project("2", "video", "Clips"));
        controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        activity = controller.get();
        list = (RecyclerView) activity.findViewById(R.id.galleryList);
        idle();
    }

    /**
     * Drains queued main-looper work, then measures the list and lays it out at 1000 by 2000
     * pixels; without the layout no row views exist and findViewByPosition returns null.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }

    /**
     * Only rows that are currently laid out are found, so callers must run idle after any change
     * to the list before reading a row again.
     */
    View row(int i) {
        return list.getLayoutManager().findViewByPosition(i);
    }

    String title(int i) {
        return ((TextView) row(i).findViewById(R.id.titleText)).getText().toString();
    }

    @Test
    public void listsStoredProjectsWithTitlesAndTypeIcons() {
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Frames", title(0));
        assertEquals("Clips", title(1));
        ImageView icon0 = (ImageView) row(0).findViewById(R.id.imageType);
        ImageView icon1 = (ImageView) row(1).findViewById(R.id.imageType);
        // Compares the resource each drawable was created from: an "image" project must show
        // ic_crop_camera and a "video" project video_crop.
        assertEquals(R.drawable.ic_crop_camera, shadowOf(icon0.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.video_crop, shadowOf(icon1.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapOpensTheEditorOfTheProjectsType() {
        row(0).findViewById(R.id.image).performClick();
        assertEquals(ImageProcessing.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Besides starting the editor, a tap stores the tapped project in the shared
        // Constant.VideoData, where its id can be read back.
        assertEquals("1", Constant.VideoData.getVideo_id());
        row(1).findViewById(R.id.image).performClick();
        assertEquals(VideoProcessing.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", Constant.VideoData.getVideo_id());
    }

    @Test
    public void renameAndDeletePersist() {
        // Long-pressing the title opens the dialog that both the rename and the delete step act
        // on; each step fetches the newest dialog through ShadowDialog.
        row(0).findViewById(R.id.titleText).performLongClick();
        ShadowDialog.getLatestDialog().<TextView>findViewById(R.id.titleEdit).setText("Renamed");
        ShadowDialog.getLatestDialog().findViewById(R.id.saveTitleBtn).performClick();
        // The list update after saving is posted, so idle must run before title(0) can see the new
        // text.
        idle();
        assertEquals("Renamed", db.getComposition("1").getProject_title());
        assertEquals("Renamed", title(0));

        row(1).findViewById(R.id.titleText).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteProjectBtn).performClick();
        idle();
        assertNull(db.getComposition("2"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void newProjectButtons() {
        activity.findViewById(R.id.newPhotoBtn).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoCaptureActivity.class.getName(), photo.getComponent().getClassName());
        // A new photo project starts capture without the addImage extra, which the image editor
        // sets when it adds frames to an existing project.
        assertFalse(photo.hasExtra("addImage"));

        activity.findViewById(R.id.newVideoBtn).performClick();
        assertEquals(VideoProcessing.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("video", Constant.VideoData.getType());
        assertFalse(Constant.VideoData.getProject_title().isEmpty());
        // The new video project exists only in Constant.VideoData at this point; the database has
        // no row for its id yet.
        assertNull(db.getComposition(Constant.VideoData.getVideo_id()));
    }

    @Test
    public void finishingTheLauncherSendsTheSessionTime() {
        // The app tracker's list of sent hits is read under its own lock below, because hits can
        // be added to it from another thread.
        List<Map<String, String>> sent = ((StatsLib) activity.getApplication()).getTracker(StatsLib.TrackerName.APP_TRACKER).sent;
        activity.finish();
        controller.pause().stop().destroy();
        boolean sessionTime = false;
        synchronized (sent) {
            for (Map<String, String> hit : sent) {
                // The |= keeps the flag true once any hit has action "SESION" and label "TIEMPO",
                // whatever its position in the list.
                sessionTime |= "SESION".equals(hit.get("action")) && "TIEMPO".equals(hit.get("label"));
            }
        }
        assertTrue(sessionTime);
    }
}
