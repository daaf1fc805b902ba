/*
 * Robolectric tests of the frame-capture flow. The first test checks that a frame captured from
 * the editor is appended to the existing project with its "_thumb" file, and that the editor's
 * grid shows it once the result arrives. The second checks that capturing without a project
 * creates an "image" project with its own thumbnail and opens the editor. The third checks that a
 * back-facing camera at FULL hardware level makes the editor launch Camera2Photo. Tests share the
 * database and the static Constant.VideoData.
 */
package com.lannebex.stopmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.support.v7.widget.RecyclerView;

import com.lannebex.stopmotion.database.DBHelper;
import com.lannebex.stopmotion.model.VideoData;
import com.lannebex.stopmotion.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * JUnit creates a new test instance per method, so each test gets these fields afresh.
     */
    Application app = RuntimeEnvironment.getApplication();
    DBHelper db = new DBHelper(app);

    @Before
    public void setUp() {
        // Grants the camera permission up front so the activities' permission checks pass without
        // a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Saves a one-frame project "p1" and makes it the current project in Constant.VideoData before
     * the editor activity is built, created and resumed. f0.jpg is only a path; no file is written
     * for it.
     */
    ImageProcessing editor() {
        VideoData project = new VideoData();
        project.setVideo_id("p1");
        project.setType("image");
        project.setProject_title("P");
        project.getImage_path().add(new File(app.getFilesDir(), "f0.jpg").getPath());
        db.insertComposition(project);
        Constant.VideoData = project;
        return Robolectric.buildActivity(ImageProcessing.class).setup().get();
    }

    /**
     * Builds the capture activity with the given intent, takes one frame and presses Done.
     */
    PhotoCaptureActivity captureOne(Intent intent) {
        PhotoCaptureActivity capture = Robolectric.buildActivity(PhotoCaptureActivity.class, intent).setup().get();
        capture.findViewById(R.id.captureBtn).performClick();
        capture.findViewById(R.id.doneBtn).performClick();
        return capture;
    }

    @Test
    public void addedFrameIsSavedWithThumbAndShownInEditor() {
        ImageProcessing editor = editor();
        // With no camera registered in the shadow CameraManager, the editor is expected to open
        // PhotoCaptureActivity.
        editor.addNewImages();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(PhotoCaptureActivity.class.getName(), intent.getComponent().getClassName());

        assertEquals(Activity.RESULT_OK, shadowOf(captureOne(intent)).getResultCode());
        VideoData saved = db.getComposition("p1");
        // Two paths: the original f0.jpg plus the frame just captured.
        assertEquals(2, saved.getImage_path().size());
        // Each captured frame gets a thumbnail file next to it, named with the "_thumb" suffix.
        assertTrue(new File(saved.getImage_path().get(1) + "_thumb").exists());
        // Adding a frame leaves the project thumbnail as saved, and "p1" was inserted without one.
        assertNull(saved.getThumb());

        // Delivers the result for the same intent so the editor's pending request matches and it
        // reloads its list.
        shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(2, ((RecyclerView) editor.findViewById(R.id.grid_item_List)).getAdapter().getItemCount());
    }

    @Test
    public void newProjectIsInsertedAndOpensInEditor() {
        // An intent with no extras starts a new project rather than adding to one.
        PhotoCaptureActivity capture = captureOne(new Intent(app, PhotoCaptureActivity.class));
        assertEquals(ImageProcessing.class.getName(),
                shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
        // The new project's id comes from Constant.VideoData, which the capture flow sets.
        VideoData saved = db.getComposition(Constant.VideoData.getVideo_id());
        assertEquals("image", saved.getType());
        assertEquals(1, saved.getImage_path().size());
        String frame = saved.getImage_path().get(0);
        // The project thumbnail is a separate file, not the frame's own "_thumb" file.
        assertNotEquals(frame + "_thumb", saved.getThumb());
        // Both deletes must succeed, which proves the frame and its thumbnail were written.
        assertTrue(new File(frame).delete() && new File(frame + "_thumb").delete());
        // The project thumbnail survives deleting the frame files, confirming it is its own copy.
        assertTrue(new File(saved.getThumb()).exists());
    }

    @Test
    public void fullBackCameraChoosesCamera2() {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(c).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        // Registers camera "0" so the editor finds a full-level back camera, unlike the first
        // test, which has none.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", c);
        ImageProcessing editor = editor();
        editor.addNewImages();
        assertEquals(Camera2Photo.class.getName(),
                shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
