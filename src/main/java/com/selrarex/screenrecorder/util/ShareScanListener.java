/*
 * Scan-completion callback that fills the share intent prepared by MediaUtils.shareVideo with the
 * video's content URI and text extras, then opens a chooser.
 */
package com.selrarex.screenrecorder.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.selrarex.screenrecorder.R;
import com.selrarex.screenrecorder.view.App;

final class ShareScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final Intent shareIntent;
    final Uri videoUri;
    final Context context;

    ShareScanListener(Intent shareIntent, Uri videoUri, Context context) {
        this.shareIntent = shareIntent;
        this.videoUri = videoUri;
        this.context = context;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {

        shareIntent.setType("video/*");
        // The read grant lets the chosen app open the FileProvider URI placed in EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, App.getInstance().getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Record via " + App.getInstance().getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Recording via " + App.getInstance().getResources().getString(R.string.app_name));
        // FLAG_ACTIVITY_NEW_TASK allows starting the chooser from a context that is not an
        // activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_video)));

    }
}
