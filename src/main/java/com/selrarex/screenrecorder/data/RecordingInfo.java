package com.selrarex.screenrecorder.data;

/**
 * One recording as stored in RecordingDatabase: its name, start time in millis and file path.
 */
public class RecordingInfo {
    private String name;
    private long time;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
