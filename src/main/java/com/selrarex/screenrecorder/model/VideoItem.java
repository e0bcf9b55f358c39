/*
 * Mutable holder for one row of the recordings list. type is fixed at construction and picks the
 * row's layout, while id, path, texts and visibility are filled in by whoever loads the list and
 * changed by VideoAdapter when a recording is hidden or shown.
 */
package com.selrarex.screenrecorder.model;

/**
 * A row of the recordings list. type 1 is a recording; VideoAdapter's "recording running" row
 * has type 0.
 */
public class VideoItem {
    /**
     * Set once; VideoAdapter treats only 1 as a recording and any other value as the
     * running-recording row.
     */
    private final int type;
    /**
     * The database file_id as text, handed to RecordingDatabase.updateVisibility.
     */
    private String id;
    private String fileName;
    private String path;
    /**
     * Text shown as is by the list.
     */
    private String duration;
    private String size;
    private long createdDate;
    private String formattedDate;
    /**
     * Starts true, so a row is listed until setVisible(false); VideoAdapter flips it together with
     * the file rename.
     */
    private boolean visible = true;
    private int index;

    public VideoItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        // Includes only id, file name, path and visibility.
        return "VideoItem{id=" + id + ", fileName=" + fileName + ", path=" + path + ", visible=" + visible + "}";
    }
}
