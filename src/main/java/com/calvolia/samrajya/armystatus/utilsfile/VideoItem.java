/*
 * Plain holder for one row of a video list, filled through setters as the API's reply is read.
 * SearchTest reads viewType 1 as a video row and 2 as an ad slot, and passes videoId, displayName
 * and videoName on to the detail screen.
 */
package com.calvolia.samrajya.armystatus.utilsfile;

/**
 * One video of the API's lists: videoName is the video's URL, displayName its title, userView and
 * download its counts. viewType 2 marks an ad slot.
 */
public class VideoItem {
    /**
     * Passed on as the "videoId" extra when a row is opened.
     */
    private String videoId;
    private String displayName;
    private String thumbnail;
    /**
     * Passed on as the "VideoLink" extra, while displayName becomes "VideoName".
     */
    private String videoName;
    private String userView;
    private String download;
    /**
     * Left at 0 until set, which is neither a video row nor an ad slot.
     */
    private int viewType;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getUserView() {
        return userView;
    }

    public void setUserView(String userView) {
        this.userView = userView;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
