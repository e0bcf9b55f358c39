package com.selrarex.screenrecorder.util;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads a recording's length and size and formats them for the list. A file that can't be read
 * gives 0 or an empty text.
 */
public class VideoFileUtils {

    private static long getDurationMillis(String path, MediaMetadataRetriever retriever) {
        try {
            retriever.setDataSource(path);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Whole seconds, e.g. 65400 ms gives 65.
     */
    public static int getVideoDuration(String path, MediaMetadataRetriever retriever) {
        return (int) Math.max(0, getDurationMillis(path, retriever) / 1000);
    }

    /**
     * Minutes and seconds, e.g. 65400 ms gives "01:05".
     */
    public static String getDuration(String path, MediaMetadataRetriever retriever) {
        long millis = getDurationMillis(path, retriever);
        if (millis < 0)
            return "";
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /**
     * e.g. 512 gives "512 B", 1536 gives "1.5 KB", 5242880 gives "5.0 MB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024)
            return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
