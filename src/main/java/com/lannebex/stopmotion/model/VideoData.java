/*
 * Plain holder of one composition's fields. The list getters return the lists themselves, so
 * callers add paths in place.
 */
package com.lannebex.stopmotion.model;

import java.util.ArrayList;

/**
 * One composition: a photo project ("image") whose image_path holds the frames, or a video
 * project ("video") whose image_path holds the clips.
 */
public class VideoData {
    private String video_id;
    /**
     * Starts empty rather than null, so size checks work on a new object.
     */
    private ArrayList<String> image_path = new ArrayList<>();
    private String vedeo_path;
    private String thumb;
    /**
     * Paths of the clip thumbnail files; VideoProcessing uses the first one as the project thumb.
     */
    private ArrayList<String> videoThumb = new ArrayList<>();
    /**
     * "image" or "video"; GalleryActivity opens any type other than "image" in VideoProcessing.
     */
    private String type;
    private String project_title;

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public ArrayList<String> getImage_path() {
        return image_path;
    }

    public void setImage_path(ArrayList<String> image_path) {
        // Replaces the list reference, so a list fetched earlier no longer belongs to this object.
        this.image_path = image_path;
    }

    public String getVedeo_path() {
        return vedeo_path;
    }

    public void setVedeo_path(String vedeo_path) {
        this.vedeo_path = vedeo_path;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public ArrayList<String> getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(ArrayList<String> videoThumb) {
        this.videoThumb = videoThumb;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProject_title() {
        return project_title;
    }

    public void setProject_title(String project_title) {
        this.project_title = project_title;
    }
}
