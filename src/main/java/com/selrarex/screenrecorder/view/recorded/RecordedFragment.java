/*
 * Lists recordings from RecordingDatabase in a two-column grid and starts or stops screen
 * recording. Each load runs on its own thread, adds unseen rows to the shared videoList under its
 * lock, then posts to the UI thread, which sorts the list and creates or refreshes the
 * VideoAdapter. Starting a recording passes through the storage and audio permission request (code
 * 10), screen-capture consent (1001) and, when one is ready, an interstitial whose close callback
 * resumes the pending action. RecordingEventBus state events and tab visibility keep the record
 * button and list in step with the recorder service.
 */
package com.selrarex.screenrecorder.view.recorded;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrarex.screenrecorder.R;
import com.selrarex.screenrecorder.broadcastreceiver.RecordingBroadcastReceiver;
import com.selrarex.screenrecorder.database.RecordingDatabase;
import com.selrarex.screenrecorder.job.JobLauncher;
import com.selrarex.screenrecorder.model.VideoItem;
import com.selrarex.screenrecorder.service.ScreenRecorderService;
import com.selrarex.screenrecorder.util.InterstitialManager;
import com.selrarex.screenrecorder.util.Logger;
import com.selrarex.screenrecorder.util.MediaUtils;
import com.selrarex.screenrecorder.util.RecordingEventBus;
import com.selrarex.screenrecorder.util.RecordingNotification;
import com.selrarex.screenrecorder.util.RecordingStateListener;
import com.selrarex.screenrecorder.util.VideoFileUtils;
import com.selrarex.screenrecorder.view.App;
import com.selrarex.screenrecorder.view.activity.VideoViewActivity;
import com.selrarex.screenrecorder.view.adapter.VideoAdapter;
import com.selrarex.screenrecorder.view.adapter.VideoItemListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Display all recorded videos and provides almost essential features to play and manage any particular video.
 * Lists recordings from RecordingDatabase in a two-column grid, with paging, pull-to-refresh,
 * start/stop recording, and an optional interstitial before playback or recording.
 */
public class RecordedFragment extends Fragment implements View.OnClickListener, RecordingStateListener {
    /**
     * Assigned only by this class's onCreateView, so it stays null in subclasses that inflate
     * their own layout.
     */
    private ImageView recordButton;
    /**
     * Set by whichever onAttach overload the platform calls; used as the Context for permissions,
     * the database, the adapter and intents.
     */
    protected Activity activity;
    protected RecyclerView recyclerView;
    /**
     * Refreshes add the ids not yet present and remove none; the Recorded
     * tab's VideoAdapter drops a row it hides.
     */
    ArrayList<VideoItem> videoList = new ArrayList<>();
    VideoAdapter adapter;
    /**
     * Kept from startRecording so onActivityResult can turn the consent result into a
     * MediaProjection.
     */
    MediaProjectionManager projectionManager;
    /**
     * Held only by this instance; once true, startRecording skips the consent screen and starts
     * the service directly.
     */
    private boolean consentGranted = false;
    /**
     * Mirrors whether ScreenRecorderService runs; onClick reads it to choose between stop and
     * start, and the adapter receives it.
     */
    boolean serviceRunning = false;
    /**
     * Target for RecordedReadyListener to open after the interstitial; null means start recording
     * instead.
     */
    String pendingPath;
    protected GridLayoutManager layoutManager;
    /**
     * Shared with the scroll listeners: positive after a downward scroll, and -1 once a page has
     * been requested for that scroll.
     */
    protected int lastScrollDy;
    protected RecordingDatabase database;
    /**
     * True until the first onViewCreated; setUserVisibleHint reloads only after that, so the
     * initial load isn't run twice.
     */
    private boolean firstLoad = true;
    private CardView welcomeTips;
    /**
     * Passed to queryVideos and the VideoAdapter; EditRecordedFragment sets it to true.
     */
    protected boolean includeHidden = false;

    /**
     * Both overloads store the host: the Context one is called on newer platforms and the Activity
     * one on older ones.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * When the page becomes visible after its first view creation, re-reads whether the service
     * runs, updates the button and reloads. Before that, onViewCreated does both. Exceptions from
     * the reload are swallowed so a visibility change never throws.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug("FB_ADS", "isVisibleToUser:" + isVisibleToUser);
        if (isVisibleToUser) {
            if (!firstLoad) {
                if (MediaUtils.isServiceRunning(ScreenRecorderService.class)) {
                    serviceRunning = true;
                } else {
                    serviceRunning = false;
                }


                updateRecordButton(serviceRunning);
                try {
                    refreshVideoList();
                } catch (Exception e) {
                }
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before refreshVideoList, whose thread queries it.
        database = new RecordingDatabase(activity);
        // Preloads the interstitial so isAdReady can be true by the time a video or the record
        // button is tapped.
        InterstitialManager.getInstance().loadAd();
        // Shown by default; hideWelcomeTips removes it once a load yields rows.
        welcomeTips.setVisibility(View.VISIBLE);
        // Only the first view creation loads here; later visibility changes reload through
        // setUserVisibleHint.
        if (firstLoad) {
            refreshVideoList();
        }

        firstLoad = false;

        if (MediaUtils.isServiceRunning(ScreenRecorderService.class)) {
            serviceRunning = true;
        } else {
            serviceRunning = false;
        }


        updateRecordButton(serviceRunning);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recorded_fragment, container, false);
        welcomeTips = (CardView) rootView.findViewById(R.id.welcome_tips);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_video);
        // Two columns; loadNextPage and the scroll listener read positions from this same manager.
        layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        // A view made again for a kept fragment shows the adapter built for the earlier one.
        recyclerView.setAdapter(adapter);
        recordButton = (ImageView) rootView.findViewById(R.id.recorded_btn);
        recordButton.setOnClickListener(this);
        rootView.findViewById(R.id.edited_list_btn).setOnClickListener(new OpenEditedListListener(this));
        // Registered here and unregistered in onDestroyView(). Subclasses that replace onCreateView never
        // register.
        RecordingEventBus.getInstance().register(this);
        recyclerView.addOnScrollListener(new RecordedScrollListener(this));

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new RecordedRefreshListener(this, refreshLayout));
        return rootView;

    }

    /**
     * Stores the target before showing the ad, because RecordedReadyListener reads pendingPath
     * only once the ad completes. Passing null makes it start recording.
     */
    private void openVideoAfterCheck(String path) {
        pendingPath = path;
        InterstitialManager.getInstance().showAd(new RecordedReadyListener(this));
    }

    protected void loadNextPage() {
        // Pages hold 5 rows, the same count refreshVideoList uses for its first query. The
        // "recording running" row that leads the list while recording is not counted.
        int offset = layoutManager.findLastVisibleItemPosition() + 1;
        // For example, with the recording row at position 0 and position 5 last visible, the
        // offset is 6 - 1 = 5, the number of database rows shown.
        if (adapter != null && adapter.getItemCount() > 0 && adapter.getItemViewType(0) != 1) {
            offset--;
        }
        startLoadThread(offset, 5);
    }

    protected void refreshVideoList() {
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int recordPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);

        // Without both storage write and audio permission, a request under code 11 (which also
        // asks for read storage) replaces the load, and onRequestPermissionsResult retries it.
        if (writePermission != PackageManager.PERMISSION_GRANTED || recordPermission != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
            return;
        }

        // Starts again at offset 0 with a page of five, however many pages were loaded before.
        startLoadThread(0, 5);
    }

    /**
     * Each call spawns its own thread, so a refresh and a page load can overlap. The re-check
     * under the videoList lock in loadVideosFromDb keeps each id once.
     */
    private void startLoadThread(final int offset, final int count) {
        Thread videoLoadThread = new Thread() {
            @Override
            public void run() {
                Logger.debug("FB_ADS", "loadVideoList>>offset:" + offset + ":count:" + count);
                loadVideosFromDb(offset, count);
                // Posts even when this load added nothing, so the adapter still gets the current
                // recording flag.
                updateVideoList();
            }
        };
        videoLoadThread.start();
    }

    private void updateVideoList() {
        // With no host attached there is no UI thread to post to, and the loaded rows wait in
        // videoList for the next update.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sorting and handing on run under the lock that the load threads add under.
                    synchronized (videoList) {
                        // An empty list leaves the grid as it was and the welcome card shown.
                        if (videoList.size() > 0) {

                            // Orders oldest first by createdDate; equal dates put the higher index
                            // first. For example, dates 200 and 100 sort to 100, 200, and two
                            // items dated 100 with indexes 1 and 3 sort as 3, 1.
                            Collections.sort(videoList, new Comparator<VideoItem>() {
                                @Override
                                public int compare(VideoItem v1, VideoItem v2) {
                                    if (v2.getCreatedDate() < v1.getCreatedDate()) {
                                        return 1;
                                    } else if (v2.getCreatedDate() > v1.getCreatedDate()) {
                                        return -1;
                                    } else {
                                        if (v1.getIndex() < v2.getIndex()) {
                                            return 1;
                                        } else if (v1.getIndex() > v2.getIndex()) {
                                            return -1;
                                        }
                                    }

                                    return 0;
                                }
                            });
                            recyclerView.setVisibility(View.VISIBLE);
                            // The adapter is built once, with the recording flag of that moment
                            // and includeHidden; later loads update the flag and hand over the
                            // same list again.
                            if (adapter == null) {
                                adapter = new VideoAdapter(activity, new VideoItemListener() {
                                    @Override
                                    public void onVideoClick(String path) {
                                        // Plays at once when no interstitial is ready; otherwise
                                        // the ad shows first and RecordedReadyListener opens the
                                        // path afterwards.
                                        if (InterstitialManager.getInstance().isAdReady()) {
                                            openVideoAfterCheck(path);
                                        } else {
                                            openVideo(path);
                                        }
                                    }

                                    @Override
                                    public void onStopRecording() {
                                        stopRecording();
                                    }

                                    @Override
                                    public void onItemChanged() {

                                    }
                                }, serviceRunning, includeHidden);
                                adapter.setVideos(videoList);
                                recyclerView.setAdapter(adapter);

                            } else {
                                adapter.setRecordingActive(serviceRunning);
                                adapter.setVideos(videoList);
                                adapter.notifyDataSetChanged();
                            }
                            hideWelcomeTips();
                        }
                    }
                }
            });
        }
    }

    /**
     * Only ever hides the card; onViewCreated is what makes it visible. Subclasses without the
     * card replace this method.
     */
    protected void hideWelcomeTips() {
        if (videoList.size() > 0) {
            welcomeTips.setVisibility(View.GONE);
        }
    }

    /**
     * Only the record button routes here. While recording it stops; otherwise it starts, going
     * through the interstitial with a null path when one is ready.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recorded_btn) {
            if (serviceRunning) {
                stopRecording();
            } else {
                if (InterstitialManager.getInstance().isAdReady()) {
                    openVideoAfterCheck(null);
                } else {
                    startRecording();
                }

            }

        }
    }

    final void startRecording() {

        //we need to request video and audio permission to be able to record video with audio
        int videoPermissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );

        int audioPermissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO
        );

        // PERMISSION_GRANTED is 0 and a denial is -1, so the sum is 0 only when both storage write
        // and audio are granted.
        if ((videoPermissionCheck + audioPermissionCheck) != PackageManager.PERMISSION_GRANTED) {


            Logger.debug("FB_ADS", "1");
            // When a rationale is due, the Snackbar's Enable action re-asks under code 10 and this
            // attempt ends without a request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Logger.debug("FB_ADS", "2");
                Snackbar.make(activity.findViewById(android.R.id.content), R.string.permission,
                        Snackbar.LENGTH_INDEFINITE).setAction(R.string.enable,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestPermissions(
                                        new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                , Manifest.permission.RECORD_AUDIO
                                        }, 10);
                            }
                        }).show(); // Don’t forget to show!

                return;
            }
            // No rationale is due, e.g. on the first attempt, so the permissions are asked for
            // directly under the Snackbar's request code.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 10);
            return;
        }


        // The consent result arrives in onActivityResult under 1001, which then starts the
        // service.
        if (!consentGranted) {
            projectionManager = (MediaProjectionManager) activity.getSystemService
                    (Context.MEDIA_PROJECTION_SERVICE);
            Intent intent = projectionManager.createScreenCaptureIntent();
            startActivityForResult(intent, 1001);
        } else {
            startRecorderService();
        }


    }

    /**
     * On Android O and later a JobLauncher job is scheduled under the given tag instead of
     * starting the service, so restartIntent is used only below O.
     */
    private void startRecorderService() {
        Intent restartIntent = new Intent(activity, ScreenRecorderService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Here's where I start the job service
            JobLauncher.schedule("cleaner_service_job_tag");
        } else {
            activity.startService(restartIntent);
        }
        // Leaves this screen after starting, as if Back had been pressed.
        activity.onBackPressed();
    }

    /**
     * Sends the notification's stop action to RecordingBroadcastReceiver through an explicit
     * intent and also signals through MediaUtils. The application context only names the
     * receiver's component.
     */
    final void stopRecording() {
        Context context = App.getInstance();
        Intent stopIntent = new Intent(context, RecordingBroadcastReceiver.class);
        stopIntent.setAction(RecordingNotification.stopAction);
        activity.sendBroadcast(stopIntent);
        MediaUtils.sendStopSignal();
    }

    void openVideo(String path) {
        Intent intent = new Intent(activity, VideoViewActivity.class);
        intent.putExtra("video_path", path);
        intent.putExtra("is_auto_start", true);
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //region detect request code
        switch (requestCode) {
            case 1001:
                // On consent the projection is stored in App and consentGranted spares later
                // starts from asking again; a refusal only shows a toast.
                boolean accessAllowed = resultCode == Activity.RESULT_OK;
                if (accessAllowed) {
                    consentGranted = true;
                    App.setMediaProjection(projectionManager.getMediaProjection
                            (resultCode, data));
                    startRecorderService();

                } else {
                    Toast.makeText(activity, "Screen Cast Permission Denied", Toast.LENGTH_SHORT)
                            .show();

                }

                break;
            // Other request codes are only logged.
            default:
                Logger.debug("FB_ADS", "Unknown request code: " + requestCode);
                return;
        }
        //endregion
    }

    /**
     * Receive permission result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 10 comes from startRecording and the rationale Snackbar. It uses the
            // same sum rule as startRecording, where only 0 means both permissions were granted;
            // startRecording then asks for capture consent when none is held yet.
            case 10:
                if (grantResults.length > 0
                        && (grantResults[0] + grantResults[1]) == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    Snackbar
                            .make(activity.findViewById(android.R.id.content),
                                    getString(R.string.permission),
                                    Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.enable),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            requestPermissions(
                                                    new String[]{
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                            , Manifest.permission.RECORD_AUDIO
                                                    }, 10);
                                        }
                                    }).show();

                }
                break;
            // Code 11 comes from refreshVideoList. Only the first result, storage write, decides
            // whether the list reloads, and a denial leaves the list as it is.
            case 11: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    refreshVideoList();
                }
            }


        }
    }

    /**
     * Reads one page from the cursor and appends rows whose ids aren't listed yet. The id check
     * comes first, so rows already listed skip the file size and metadata reads. Rows whose file
     * size isn't positive are left out. Any exception ends the page early with a stack trace, and
     * the cursor is closed in finally.
     */
    final void loadVideosFromDb(int offset, int count) {


        Cursor c = null;
        try {
            c = database.queryVideos(offset, count, includeHidden);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String id = c.getString(c.getColumnIndex("file_id"));
                        String fileName = c.getString(c.getColumnIndex("file_name"));
                        if (!isVideoListed(id)) {
                            String path = c.getString(c.getColumnIndex("file_path"));
                            long dateTime = c.getLong(c.getColumnIndex("cre_date"));
                            long size = VideoFileUtils.getFileSize(path);
                            int visibility = c.getInt(c.getColumnIndex("visibility"));
                            // Only the value 1 counts as visible; any other stored value marks the
                            // item hidden.
                            boolean isVisible = visibility == 1;
                            Logger.debug("FB_ADS", "getVideoListFromDirectory>>size:" + size + ":visibility:" + isVisible);
                            if (size > 0) {
                                VideoItem item = new VideoItem(1);
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                                // A blank stored name falls back to the id.
                                if (!TextUtils.isEmpty(fileName)) {
                                    item.setFileName(fileName);
                                } else {
                                    item.setFileName(id);
                                }
                                item.setId(id);
                                item.setVisible(isVisible);
                                item.setDuration(VideoFileUtils.getDuration(path, retriever));
                                item.setSize(VideoFileUtils.formatSize(size));
                                item.setPath(path);
                                item.setCreatedDate(dateTime);
                                item.setFormattedDate(VideoFileUtils.formatDate(dateTime));
                                Logger.debug("FB_ADS", "VideoAlbum:" + item.toString());
                                // Checked again under the lock, since another load may have
                                // added the row meanwhile.
                                synchronized (videoList) {
                                    if (!isVideoListed(id)) {
                                        videoList.add(item);
                                    }
                                }
                            }
                        }
                    } while (c.moveToNext());

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Matches ids without regard to case; items with a null id never match. Java monitors are
     * reentrant, so calling this inside loadVideosFromDb's synchronized block doesn't block.
     */
    private boolean isVideoListed(String id) {
        synchronized (videoList) {
            for (VideoItem video : videoList) {
                Logger.debug("FB_ADS", "isExist>>>" + video.getId() + ": id:" + id);
                if (video.getId() != null && video.getId().equalsIgnoreCase(id)) {
                    Logger.debug("FB_ADS", "isExist>>>return");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Also stores the flag in serviceRunning before touching the view. The swallowed exception
     * covers subclasses such as EditRecordedFragment, where recordButton is null but
     * setUserVisibleHint still calls this.
     */
    private void updateRecordButton(boolean recordButtonStatus) {
        serviceRunning = recordButtonStatus;
        try {
            if (recordButtonStatus) {
                recordButton.setImageResource(R.drawable.stop_rec);
            } else {
                recordButton.setImageResource(R.drawable.start_recording);
            }
        } catch (Exception ex) {

        }

    }

    /**
     * State 4 shows the recorder as running and 5 as stopped; any other value is ignored. Both
     * reload the list so the adapter receives the new flag.
     */
    @Override
    public void onRecordingStateChanged(int state) {
        switch (state) {
            case 4:
                updateRecordButton(true);
                refreshVideoList();
                break;
            case 5:
                updateRecordButton(false);
                refreshVideoList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters from RecordingEventBus before super.onDestroyView().
        RecordingEventBus.getInstance().unregister(this);

        super.onDestroyView();
    }
}
