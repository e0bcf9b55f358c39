/*
 * Static helpers for the recorder's files and system calls. They choose and create storage
 * folders, hide and unhide clips by swapping their extension, load video thumbnails through Glide,
 * query system services about the network and running services, and launch share and store
 * intents. Folder choice reads the "key_sdcard" preference from PrefsManager and falls back on
 * hasEnoughFreeSpace; the same three-way rule is repeated in both path methods. Thumbnails before
 * Marshmallow go through a video frame decoder, with ImageLoadListener as the fallback. Sharing
 * first waits for a media scan and then hands off to ShareScanListener.
 */
package com.selrarex.screenrecorder.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.selrarex.screenrecorder.R;
import com.selrarex.screenrecorder.view.App;

import java.io.File;
import java.io.IOException;

public class MediaUtils {


    public static boolean mediaScanPending = false;

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected; with no active network the result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = null;
        try {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {

                return true;
            }
            return false;
        } catch (final Exception e) {


            // If the first attempt threw, the check is repeated: a null context is replaced by the
            // application instance, and the manager is fetched again if it was never obtained.
            if (context == null)
                context = App.getInstance();

            if (cm == null)
                cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            return cm != null && cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected();
        }
    }


    /**
     * Picks the edited-videos folder. External storage is used when "key_sdcard" is on, which is
     * the default when the key is unset. Otherwise app-internal storage is used if more than 100
     * MB is free, and external storage again if not.
     */
    public static String getVideoDirectory(String tmpPath) {
        String recordingsDir = null;

        if (PrefsManager.getInstance(App.getInstance()).getBooleanDefaultTrue("key_sdcard")) {
            recordingsDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Edited_Recorder_videos";

        } else if (hasEnoughFreeSpace()) {
            recordingsDir = App.getInstance().getFilesDir().getPath();
        } else {

            recordingsDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Edited_Recorder_videos";

        }

        // mkdirs also creates any missing parent folders.
        File file = new File(recordingsDir);
        if (!file.exists())
            file.mkdirs();


        // The trailing slash lets callers append a file name directly.
        return file.getAbsolutePath() + "/";

    }

    /**
     * Shows the PIN dialog only when a PIN has been set; otherwise does nothing.
     */
    public static void showPinLockIfSet(Context context) {
        if (PinDialog.isPinSet()) {
            PinDialog.show(context);

        }
    }

    /**
     * Posts a fixed event code to the recording bus; what it means is decided by the bus
     * subscribers.
     */
    public static void sendStartSignal() {
        RecordingEventBus.getInstance().post(4);
    }

    /**
     * Works like sendStartSignal but posts a different code.
     */
    public static void sendStopSignal() {
        RecordingEventBus.getInstance().post(5);

    }


    /**
     * Uses the same three-way folder choice as getVideoDirectory, with the recordings folder name.
     * It returns the full path of an .mp4 named after fileName; for example, "clip1" gives
     * ".../Screen_Recorder_videos/clip1.mp4" on external storage.
     */
    public static String getRecordingFilePath(String fileName, int callType) {
        String recordingsDir = null;

        if (PrefsManager.getInstance(App.getInstance()).getBooleanDefaultTrue("key_sdcard")) {

            recordingsDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Screen_Recorder_videos";

        } else if (hasEnoughFreeSpace()) {
            recordingsDir = App.getInstance().getFilesDir().getPath();
        } else {

            recordingsDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Screen_Recorder_videos";

        }

        File file = new File(recordingsDir);
        // The .nomedia marker is written only when the folder is newly created, and it keeps media
        // scanners from indexing the folder. A failure to create the marker is ignored.
        if (!file.exists()) {
            file.mkdirs();
            File output = new File(file, ".nomedia");
            try {
                output.createNewFile();
            } catch (IOException ie) {
            }
        }

        return file.getAbsolutePath() + "/" + fileName + ".mp4";

    }

    /**
     * Renames a file so its extension becomes ".nomedia" and returns the new path; for example,
     * "/dir/clip.mp4" becomes "/dir/clip.nomedia". The cut is made at the last dot anywhere in the
     * absolute path. If the renamed file does not exist afterwards, the original name is returned.
     */
    public static String hideFile(String fileName) {
        File original = new File(fileName);
        String result = "";
        int dotIndex = original.getAbsolutePath().lastIndexOf(".");
        String baseName = original.getAbsolutePath().substring(0, dotIndex);

        File copy = new File(baseName + ".nomedia");
        try {
            // renameTo signals failure through its return value rather than an exception, so
            // success is judged by whether the target file exists.
            original.renameTo(copy);

            if (copy.exists()) {
                result = copy.getAbsolutePath();
                Logger.log("getHiddenContentFileName", "fileName>>" + result);
            } else {
                result = fileName;
            }
        } catch (Exception ie) {
            // result is still empty when the exception came before any assignment, so the original
            // name is returned.
            if (result.isEmpty()) {
                result = fileName;
            }
            ie.printStackTrace();
        }

        return result;
    }

    /**
     * Reverses hideFile by replacing the text after the last dot with ".mp4"; for example,
     * "/dir/clip.nomedia" becomes "/dir/clip.mp4". It has the same fallback to the input path.
     */
    public static String unhideFile(String fileName) {
        File original = new File(fileName);
        String result = "";
        int dotIndex = original.getAbsolutePath().lastIndexOf(".");
        String baseName = original.getAbsolutePath().substring(0, dotIndex);

        File copy = new File(baseName + ".mp4");
        try {
            original.renameTo(copy);

            if (copy.exists()) {
                result = copy.getAbsolutePath();
                Logger.log("getHiddenContentFileName", "fileName>>" + result);
            } else {
                result = fileName;
            }
        } catch (Exception ie) {
            if (result.isEmpty()) {
                result = fileName;
            }
            ie.printStackTrace();
        }

        return result;
    }


    /**
     * Below Marshmallow, the thumbnail is decoded through a video frame decoder that draws on
     * Glide's shared bitmap pool, and ImageLoadListener retries with the plain load on failure.
     * Newer versions use the plain load directly.
     */
    public static void loadThumbnail(String uri, ImageView imageView) {


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            final BitmapPool bitmapPool = Glide.get(App.getInstance()).getBitmapPool();
            final VideoBitmapDecoder videoDecoder = new VideoBitmapDecoder(6 * 1000 * 1000);

            final FileDescriptorBitmapDecoder fileDescriptorDecoder = new FileDescriptorBitmapDecoder(videoDecoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888);

            // DiskCacheStrategy.RESULT keeps only the final decoded thumbnail on disk, not the
            // source file.
            Glide.with(App.getInstance())
                    .load(uri)
                    .asBitmap()
                    .videoDecoder(fileDescriptorDecoder).listener(new ImageLoadListener(uri, imageView))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
        } else
            loadThumbnailDirect(uri, imageView);
    }

    /**
     * Package-private so ImageLoadListener can call it as its fallback; Glide chooses the decoder
     * for the URI itself.
     */
    static void loadThumbnailDirect(String uri, ImageView imageView) {
        Glide.with(App.getInstance())
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
    }

    /**
     * Asks the media scanner by broadcast to index the file at path. A true result means only that
     * the broadcast was sent, not that scanning finished.
     */
    public static boolean addToMediaGallery(Context context, String path) {

        Logger.log("FILE_DOWNLOAD", "addPictureToGallery:mCurrentPhotoPath:" + path);

        try {

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(path));
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Matches the class name and also requires the service's process to be
     * "com.selrarex.screenrecorder", so a match running in any other process is not counted.
     */
    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Passing Integer.MAX_VALUE asks for every running service the system will report.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if ("com.selrarex.screenrecorder".equals(service.process))
                    return true;
            }
        }
        return false;
    }

    public static void shareVideo(String path, Context context) {

        final File file = new File(path);

        Uri videoUri;

        // The content URI comes from the FileProvider whose authority is the package name plus
        // ".provider", so the receiving app can read the file without a raw file path.
        videoUri = FileProvider.getUriForFile(App.getInstance(), App.getInstance().getPackageName() + ".provider", file);

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String[] paths = new String[1];
        paths[0] = path;
        // The share intent is still empty here; ShareScanListener fills and sends it only after
        // the scan of this single path completes.
        MediaScannerConnection.scanFile(context, paths, null, new ShareScanListener(shareIntent, videoUri, context));

    }

    /**
     * Opens a chooser to share the app's store listing as plain text; FLAG_ACTIVITY_NEW_TASK
     * allows a context that is not an activity.
     */
    public static void shareApp(Context context) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, App.getInstance().getResources().getString(R.string.app_name));
        String storeLink = "https://play.google.com/store/apps/details?id=com.selrarex.screenrecorder";

        i.putExtra(Intent.EXTRA_TEXT, storeLink);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(i, context.getString(R.string.share_link)));
    }

    /**
     * Tries the store app's market scheme first. If no activity can handle it, the listing's web
     * page is opened instead.
     */
    public static void rateApp(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the store in its own task and keep it out of this app's back stack.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Free space is measured on the data partition, which holds the app-internal files used when
     * external storage is not chosen.
     */
    public static boolean hasEnoughFreeSpace() {

        final String dataPath = Environment.getDataDirectory().getPath();

        final StatFs stat = new StatFs(dataPath);

        final long blockSize = stat.getBlockSizeLong();

        final long availableBlocks = stat.getAvailableBlocksLong();

        // Example: 4096-byte blocks times 51200 free blocks is 209715200 bytes; divided by 1048576
        // that gives 200 MB, which passes the check below.
        final long availableMegabytes = blockSize * availableBlocks / (1024 * 1024);

        Log.d("SIZE_MEMORY", "availableMb>>" + availableMegabytes);

        // Strictly more than 100 MB is required; exactly 100 returns false.
        return availableMegabytes > 100;
    }
}
