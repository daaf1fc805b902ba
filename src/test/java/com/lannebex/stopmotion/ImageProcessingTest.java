/*
 * Drives the image editor over a project built from real frames. open renders n solid red 64 by 48
 * JPEGs with the ffmpeg command-line tool, copies each one to its "_thumb" file, saves them all as
 * project p1 and puts the stored project into Constant.VideoData before setting up
 * ImageProcessing. Tests work the editor's own fields and buttons directly and read results back
 * through saved(), which reloads p1's image paths from the database. run needs ffmpeg and ffprobe
 * on the PATH and fails the test on a non-zero exit code.
 */
package com.lannebex.stopmotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.lannebex.stopmotion.adapter.HListRowAdapter;
import com.lannebex.stopmotion.database.DBHelper;
import com.lannebex.stopmotion.model.VideoData;
import com.lannebex.stopmotion.utils.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
    List<String> frames = new ArrayList<>();
    ActivityController<ImageProcessing> screen;

    /**
     * Stderr is merged into stdout, so one read drains both and the process cannot block on a full
     * pipe; the trimmed output becomes the assertion message when the exit code is not 0.
     */
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** Saves n frames as project p1 and opens it as the gallery does. */
    ImageProcessing open(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            String f = tmp.getRoot() + "/f" + i + ".jpg";
            run("ffmpeg", "-f", "lavfi", "-i", "color=c=red:s=64x48", "-frames:v", "1", f);
            // Each frame needs a thumbnail stored next to it under the frame's path plus "_thumb";
            // the delete test checks that both files go.
            Files.copy(new File(f).toPath(), new File(f + "_thumb").toPath());
            frames.add(f);
        }
        VideoData v = new VideoData();
        v.setVideo_id("p1");
        v.setType("image");
        v.setImage_path(new ArrayList<>(frames));
        db.insertComposition(v);
        // The project is read back from the database rather than taken from v, so the editor gets
        // it as stored; index 0 is p1 because Robolectric starts each test with fresh app data.
        Constant.VideoData = db.getAllComposition().get(0);
        screen = Robolectric.buildActivity(ImageProcessing.class).setup();
        return screen.get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    List<String> saved() {
        return db.getComposition("p1").getImage_path();
    }

    /**
     * Creates and binds a new holder for position i instead of reading the laid-out strip, so any
     * position can be inspected without layout; clicks on the returned view reach the editor
     * through the listeners bound to it.
     */
    static View row(ImageProcessing a, int i) {
        HListRowAdapter.SingleItemRowHolder h = a.adapter.createViewHolder(a.grid_item_List, 0);
        a.adapter.bindViewHolder(h, i);
        return h.itemView;
    }

    static void chooseAudio(ImageProcessing a, String path) {
        a.addAudio.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("audio/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
    }

    /** Plays, then gives the audio player once it plays, or null. */
    static MediaPlayer play(ImageProcessing a) throws Exception {
        a.playBtn.performClick();
        // Allows up to 100 rounds of 20 ms, about two seconds, for the player to start, since it
        // may be prepared off the main thread; each round also runs posted main-looper work.
        for (int i = 0; i < 100 && (a.mediaPlayer == null || !a.mediaPlayer.isPlaying()); i++) {
            Thread.sleep(20);
            idle(0);
        }
        return a.mediaPlayer;
    }

    @Test
    public void stripLabelsGroupsOfFpsAndTintsTheTappedFrame() throws Exception {
        ImageProcessing a = open(10);
        View r8 = row(a, 8);
        // With 10 frames, row 8 carries the label "2:1" and no add-photo button; only the last
        // row, 9, shows that button.
        assertEquals("2:1", ((TextView) r8.findViewById(R.id.titleText)).getText().toString());
        assertEquals(View.GONE, r8.findViewById(R.id.addPhoto).getVisibility());
        assertEquals(View.VISIBLE, row(a, 9).findViewById(R.id.addPhoto).getVisibility());

        row(a, 3).findViewById(R.id.image).performClick();
        // The tapped frame is tinted by multiplying with the selected colour; the filter is
        // compared by value against a newly made one, and row 0 must not carry it.
        PorterDuffColorFilter tint = new PorterDuffColorFilter(a.getColor(R.color.selected), PorterDuff.Mode.MULTIPLY);
        assertEquals(tint, ((ImageView) row(a, 3).findViewById(R.id.imageViewItem)).getColorFilter());
        assertNotEquals(tint, ((ImageView) row(a, 0).findViewById(R.id.imageViewItem)).getColorFilter());
    }

    @Test
    public void moveCopyAndDeleteAreSaved() throws Exception {
        ImageProcessing a = open(3);
        String f0 = frames.get(0), f1 = frames.get(1), f2 = frames.get(2);
        // Selects the second frame as a tap would, passing its file URI and index 1; the move,
        // copy and delete buttons act on this selection.
        a.clickImage("file:///" + f1, 1);
        // Moving left from index 1 swaps the frame with index 0, and each move is saved at once,
        // as the database read right after shows.
        a.leftBtn.performClick();
        assertEquals(Arrays.asList(f1, f0, f2), saved());
        // Three presses right take f1 from index 0 to the end: [f1,f0,f2] becomes [f0,f1,f2], then
        // [f0,f2,f1], and the third press at the last index leaves that order unchanged.
        for (int i = 0; i < 3; i++) {
            a.rightBtn.performClick();
        }
        assertEquals(Arrays.asList(f0, f2, f1), saved());

        // Copy adds a second entry for the same file right after the selected one; deleting one of
        // the two entries removes only the entry, and the file stays while another entry still
        // lists it.
        a.copyBtn.performClick();
        assertEquals(Arrays.asList(f0, f2, f1, f1), saved());
        a.deleteBtn.performClick();
        assertEquals(Arrays.asList(f0, f2, f1), saved());
        assertTrue(new File(f1).exists());
        // Deleting the last entry that lists f1 removes both the file and its thumbnail.
        a.clickImage("file:///" + f1, 2);
        a.deleteBtn.performClick();
        assertFalse(new File(f1).exists() || new File(f1 + "_thumb").exists());
        // Two more deletes empty the project; with no frames left the editor finishes and p1 is
        // gone from the database.
        a.deleteBtn.performClick();
        a.deleteBtn.performClick();
        assertTrue(a.isFinishing());
        assertTrue(db.getAllComposition().isEmpty());
    }

    @Test
    public void playAndPauseWithoutAndWithChosenAudio() throws Exception {
        ImageProcessing a = open(3);
        // Playback steps through frames on main-looper timers: after 300 ms the selection has
        // moved from 0 to 1, and while paused it stays at 1 for a whole second.
        a.playBtn.performClick();
        assertEquals(View.VISIBLE, a.pauseBtn.getVisibility());
        idle(300);
        assertEquals(1, a.selectedPosion);
        a.pauseBtn.performClick();
        assertEquals(View.VISIBLE, a.playBtn.getVisibility());
        idle(1000);
        assertEquals(1, a.selectedPosion);
        // Resuming continues from frame 1 and, with 3 frames, stops on the last one, 2, hiding the
        // pause button instead of looping.
        a.playBtn.performClick();
        idle(1000);
        assertEquals(2, a.selectedPosion);
        assertEquals(View.INVISIBLE, a.pauseBtn.getVisibility());

        // An unreadable audio file must crash no thread: a default handler records any uncaught
        // exception, and play must end with no player.
        Throwable[] crash = {null};
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        chooseAudio(a, tmp.newFile("bad.mp3").getPath());
        assertNull(play(a));
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crash[0]);

        String audio = tmp.getRoot() + "/a.wav";
        run("ffmpeg", "-f", "lavfi", "-i", "sine=d=1", audio);
        chooseAudio(a, audio);
        // Robolectric's media player only prepares a source it has media info for, here 1000 ms
        // long, so this registration is what lets playback start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, Uri.parse(audio)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = play(a);
        assertTrue(player.isPlaying());
        a.pauseBtn.performClick();
        // Pausing puts the player in the END state, that is, releases it; tearing the screen down
        // does the same to a playing player and resets currentImage to 0.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        player = play(a);
        screen.pause().stop().destroy();
        idle(300);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(0, a.currentImage);
    }

    @Test
    public void settingsDialogSetsFpsResolutionAndAutoplay() throws Exception {
        ImageProcessing a = open(3);
        a.settingBtn.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView fpsText = d.findViewById(R.id.text2);
        ((Spinner) d.findViewById(R.id.fps)).setSelection(2);
        idle(0);
        // Choosing fps item 2 gives progress 24 and timer 41, and setting the seek bar to 10 gives
        // 10 and 100; in both cases timer is 1000 / progress rounded down, and text2 shows
        // progress.
        assertEquals("24 41 24", a.progress + " " + a.timer + " " + fpsText.getText());
        ((SeekBar) d.findViewById(R.id.seekBarAudioSec)).setProgress(10);
        assertEquals("10 100 10", a.progress + " " + a.timer + " " + fpsText.getText());

        ((Spinner) d.findViewById(R.id.resolution)).setSelection(1);
        idle(0);
        // Choosing resolution item 1 sets previewSize, and text4 shows it as "width x height".
        assertEquals(a.previewSize.width + " x " + a.previewSize.height,
                ((TextView) d.findViewById(R.id.text4)).getText().toString());
        ((Switch) d.findViewById(R.id.switch2)).setChecked(true);
        d.dismiss();
        // Clearing the cached sizes and previewSize checks that the dialog still reopens without
        // them and keeps the autoplay switch and the fps of 10.
        a.finalPreviewSizes.clear();
        a.previewSize = null;
        a.settingBtn.performClick();
        idle(0);
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing() && ((Switch) d.findViewById(R.id.switch2)).isChecked());
        assertEquals(10, a.progress);
    }

    @Test
    public void addFramesReloadsTheProjectAndTheCameraIsFree() throws Exception {
        ImageProcessing a = open(2);
        // After setup the editor must not hold the camera: the instance in its private camera
        // field is already released.
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(a, "camera")).isReleased());
        row(a, 1).findViewById(R.id.addPhoto).performClick();
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        // Adding frames starts capture for a result with the project id, addImage set to true and
        // the current frame count, here 2.
        assertEquals("p1 true 2", capture.getStringExtra("id") + " " + capture.getBooleanExtra("addImage", false)
                + " " + capture.getIntExtra("number", 0));

        // Appends a frame to the stored project as the capture screen would, so the result handler
        // can only reach 3 items by reloading p1 from the database.
        VideoData v = db.getComposition("p1");
        v.getImage_path().add(frames.get(0));
        db.updateComposition(v);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(3, a.adapter.getItemCount());
    }

    /** Exports with access granted: the started activity, or null on a dialog. */
    static Intent export(ImageProcessing a) throws Exception {
        a.downloadBtn.performClick();
        // Export first asks for storage access with request code 71; the test then grants both
        // permissions and delivers the answer itself.
        assertEquals(71, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a).clearNextStartedActivities();
        String[] perms = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        shadowOf(a.getApplication()).grantPermissions(perms);
        a.onRequestPermissionsResult(71, perms, new int[]{0, 0});
        // Export ends asynchronously, so this polls up to 600 times at 100 ms, about a minute,
        // returning the started activity or null once an alert dialog appears.
        for (int i = 0; i < 600; i++) {
            idle(0);
            Intent started = shadowOf(a).getNextStartedActivity();
            if (started != null || ShadowAlertDialog.getLatestAlertDialog() != null) {
                return started;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("export did not end");
    }

    @Test
    public void exportMakesAnH264VideoAtTheChosenFpsAndPlaysIt() throws Exception {
        ImageProcessing a = open(6);
        a.settingBtn.performClick();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.fps)).setSelection(1);
        idle(0);
        Intent player = export(a);
        assertEquals(VideoPlayerActity.class.getName(), player.getComponent().getClassName());
        String url = player.getStringExtra("url");
        assertEquals("h264\n0.5", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name:format=duration",
                "-of", "default=nw=1:nk=1", url).replaceAll("(\\.\\d)\\d*", "$1"));
        // The first broadcast must announce the exported file to the media scanner, with the file
        // URI of url as its data.
        Intent scan = shadowOf(a.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE + Uri.fromFile(new File(url)), scan.getAction() + scan.getData());
    }

    @Test
    public void exportFailureShowsFfmpegsMessage() throws Exception {
        ImageProcessing a = open(2);
        File bad = tmp.newFile("bad.mp3");
        chooseAudio(a, bad.getPath());
        // An empty file chosen as audio makes the ffmpeg run fail, so export starts nothing and
        // shows an alert whose message contains the bad path.
        assertNull(export(a));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertTrue(shadowOf(d).getMessage().toString().contains(bad.getPath()));
    }
}
