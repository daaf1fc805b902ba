/*
 * Checks the composition store against a Robolectric application's database: each test writes
 * projects built by project(), reads them back by id or as a list, and fixes which columns each
 * update changes and which projects the list returns.
 */
package com.lannebex.stopmotion.database;

import com.lannebex.stopmotion.model.VideoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    /**
     * Derives the other fields from the id, so project("1", "/a", "/b") gives title "title1",
     * thumb "/thumb1", type "image" and frames [/a, /b]; the frames are copied into an ArrayList,
     * so the object holds a growable list.
     */
    private static VideoData project(String id, String... frames) {
        VideoData v = new VideoData();
        v.setVideo_id(id);
        v.setProject_title("title" + id);
        v.setType("image");
        v.setThumb("/thumb" + id);
        v.setImage_path(new ArrayList<>(Arrays.asList(frames)));
        return v;
    }

    @Test
    public void insertThenReadOneAndAll() {
        db.insertComposition(project("1", "/a", "/b"));
        db.insertComposition(project("2"));

        VideoData one = db.getComposition("1");
        assertEquals(Arrays.asList("/a", "/b"), one.getImage_path());
        assertEquals("title1", one.getProject_title());
        assertEquals("image", one.getType());
        assertEquals("/thumb1", one.getThumb());
        // The video path was never set, so it reads back as null.
        assertNull(one.getVedeo_path());
        // An id that was never inserted gives null rather than an empty object.
        assertNull(db.getComposition("3"));

        // Project 2 has no frames, and the test expects the list to leave it out, so only project
        // 1 comes back.
        List<VideoData> all = db.getAllComposition();
        assertEquals(1, all.size());
        assertEquals("1", all.get(0).getVideo_id());
    }

    @Test
    public void updatesChangeOnlyTheirColumns() {
        db.insertComposition(project("1", "/a"));
        db.updateVideoPath("1", "/v.mp4");
        VideoData changed = project("1", "/b", "/a");
        changed.setType("video");
        changed.setProject_title("renamed");
        // The changed object carries new frames, title and type, but the asserts below expect only
        // frames and title to be written: the type stays "image" and the video path from
        // updateVideoPath survives.
        db.updateComposition(changed);

        VideoData read = db.getComposition("1");
        assertEquals(Arrays.asList("/b", "/a"), read.getImage_path());
        assertEquals("renamed", read.getProject_title());
        assertEquals("/v.mp4", read.getVedeo_path());
        assertEquals("image", read.getType());
    }

    @Test
    public void deleteThenNoLongerExists() {
        db.insertComposition(project("1", "/a"));
        assertTrue(db.CheckCompositionExist("1"));
        db.deleteComposition("1");
        assertFalse(db.CheckCompositionExist("1"));
        assertNull(db.getComposition("1"));
    }
}
