/*
 * Backs a RecyclerView with a rows list that setVideos rebuilds from the caller's list: a type-0
 * row first while recordingActive, then each recording that passes the includeHidden filter. Row
 * types choose the layout, and RowHolder routes taps to share, hide/show, open or stop recording.
 * Hiding goes through toggleVisibility, which renames the file, writes the database and updates
 * both lists before refreshing. setRecordingActive only stores the flag; it shows at the next
 * setVideos.
 */
package com.selrarex.screenrecorder.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrarex.screenrecorder.R;
import com.selrarex.screenrecorder.database.RecordingDatabase;
import com.selrarex.screenrecorder.model.VideoItem;
import com.selrarex.screenrecorder.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings grid: one row per recording with share and hide/show buttons, led by a
 * "recording running" row while a recording is active. Without includeHidden, hidden recordings
 * are left out.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.RowHolder> {
    private final Context context;
    private final VideoItemListener listener;
    private final boolean includeHidden;
    /**
     * Opened per adapter; toggleVisibility is its only user here.
     */
    private final RecordingDatabase database;
    private boolean recordingActive;
    private final List<VideoItem> rows = new ArrayList<>();
    /**
     * The caller's list itself, kept by reference, so removals in toggleVisibility change it too.
     */
    private List<VideoItem> videos = new ArrayList<>();

    public VideoAdapter(Context context, VideoItemListener listener, boolean recordingActive, boolean includeHidden) {
        this.context = context;
        this.listener = listener;
        this.recordingActive = recordingActive;
        this.includeHidden = includeHidden;
        database = new RecordingDatabase(context);
    }

    public void setRecordingActive(boolean recordingActive) {
        this.recordingActive = recordingActive;
    }

    public void setVideos(List<VideoItem> videos) {
        this.videos = videos;
        // Rows are rebuilt from scratch, so calling again reflects new visibility and the
        // recording flag; this method does not notify the view, so the caller has to.
        rows.clear();
        // The running row goes first at position 0, e.g. two visible recordings give three rows.
        if (recordingActive)
            rows.add(new VideoItem(0));
        for (VideoItem video : videos) {
            if (includeHidden || video.isVisible())
                rows.add(video);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the recording layout; any other type gets the running-recording layout.
        int layout = viewType == 1 ? R.layout.video_item : R.layout.recording_item;
        return new RowHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        VideoItem video = rows.get(position);
        holder.video = video;
        // The running row has nothing to fill; its holder's child view fields stay null.
        if (video.getType() != 1)
            return;
        holder.name.setText(video.getFileName());
        holder.duration.setText(video.getDuration());
        holder.size.setText(video.getSize());
        holder.date.setText(video.getFormattedDate());
        holder.hideButton.setImageResource(video.isVisible() ? R.drawable.hide_video : R.drawable.show_video);
        MediaUtils.loadThumbnail(video.getPath(), holder.thumb);
    }

    /**
     * Hides a visible recording (or shows a hidden one): renames its file and stores the new path
     * and visibility. Without includeHidden, a hidden recording also leaves the given list, so a
     * later load reads it again once it is shown.
     */
    void toggleVisibility(VideoItem video) {
        // The current visibility picks the direction: a visible row is hidden, a hidden one shown.
        boolean hide = video.isVisible();
        String path = hide ? MediaUtils.hideFile(video.getPath()) : MediaUtils.unhideFile(video.getPath());
        // The renamed path is stored with the new visibility so the row and the file on disk stay
        // matched.
        database.updateVisibility(video.getId(), path, hide ? 0 : 1);
        video.setPath(path);
        video.setVisible(!hide);
        // A shown recording stays in both lists; only hiding while hidden rows are filtered out
        // removes it.
        if (hide && !includeHidden) {
            rows.remove(video);
            // The given list is the one RecordedFragment's load threads add to under its lock.
            synchronized (videos) {
                videos.remove(video);
            }
        }
        // A full refresh, since positions shift after a removal; the screen is told afterwards.
        notifyDataSetChanged();
        listener.onItemChanged();
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        VideoItem video;
        ImageView thumb;
        TextView name;
        TextView duration;
        TextView size;
        TextView date;
        ImageView hideButton;

        RowHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            thumb = (ImageView) view.findViewById(R.id.iv_thumb);
            // A layout without iv_thumb stops here with only the root tap bound, so the other
            // fields stay null for that row.
            if (thumb == null)
                return;
            name = (TextView) view.findViewById(R.id.tv_name);
            duration = (TextView) view.findViewById(R.id.tv_duration);
            size = (TextView) view.findViewById(R.id.tv_size);
            date = (TextView) view.findViewById(R.id.tv_date);
            hideButton = (ImageView) view.findViewById(R.id.hide_btn);
            hideButton.setOnClickListener(this);
            view.findViewById(R.id.share_btn).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Any tap on a non-recording row, the running row, asks the screen to stop recording.
            if (video.getType() != 1) {
                listener.onStopRecording();
            } else if (v.getId() == R.id.share_btn) {
                MediaUtils.shareVideo(video.getPath(), context);
            } else if (v.getId() == R.id.hide_btn) {
                toggleVisibility(video);
            } else {
                // A tap elsewhere on a recording row passes its path to onVideoClick.
                listener.onVideoClick(video.getPath());
            }
        }
    }
}
