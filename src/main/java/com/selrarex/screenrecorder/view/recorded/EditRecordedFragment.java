/*
 * Reuses RecordedFragment's paged, database-backed grid for a screen that also lists hidden
 * recordings and carries a banner ad in place of the record button and welcome tips. Its own
 * layout and listeners replace the base setup. Its onViewCreated doesn't call the base version, so
 * the interstitial preload, the record-button state and the welcome card are skipped here.
 */
package com.selrarex.screenrecorder.view.recorded;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.selrarex.screenrecorder.R;
import com.selrarex.screenrecorder.database.RecordingDatabase;

public class EditRecordedFragment extends RecordedFragment {
    AdView adView;
    LinearLayout bannerContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.edit_recorded_fragment, container, false);
        bannerContainer = (LinearLayout) rootView.findViewById(R.id.banner_container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_video);
        recyclerView.addOnScrollListener(new EditScrollListener(this));


        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new EditRefreshListener(this, refreshLayout));
        layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        database = new RecordingDatabase(activity);
        // Set before the first load, because the load thread passes it to queryVideos and the
        // adapter built afterwards receives it too.
        includeHidden = true;
        loadBannerAd();
        refreshVideoList();
    }

    public void loadBannerAd() {
        adView = new AdView(activity, activity.getString(R.string.fb_bannar_id), AdSize.BANNER_HEIGHT_50);
        // Add the ad view to the banner container
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);

        // Request an ad
        adView.loadAd();
        // The listener only toggles bannerContainer, which already holds the ad view at this
        // point.
        adView.setAdListener(new EditAdListener(this));
    }

    @Override
    public void onDestroyView() {
        adView.destroy();
        super.onDestroyView();
    }

    /**
     * Left empty because this layout has no welcome card and this subclass never assigns
     * welcomeTips.
     */
    @Override
    protected void hideWelcomeTips() {

    }
}
