/*
 * Hosts the list of edited recordings in a fragment and makes leaving the screen wait for an
 * interstitial ad when one is due. Both the on-screen back button and the back key go through
 * onBackPressed.
 */
package com.selrarex.screenrecorder.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.selrarex.screenrecorder.R;
import com.selrarex.screenrecorder.util.InterstitialManager;
import com.selrarex.screenrecorder.view.recorded.EditRecordedFragment;

public class EditedVideoListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_list_activity);
        // After a configuration change the fragment manager restores the list fragment itself.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The tag lets the fragment be looked up again by name.
            ft.add(R.id.frame_layout, new EditRecordedFragment(), "edited_list");
            ft.commit();
        }
        ImageView backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new EditedVideoBackClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // When an ad is due, the screen is not closed here; the callback finishes it once the ad
        // completes. Otherwise the default back handling closes it.
        if (InterstitialManager.getInstance().shouldShowAd()) {
            InterstitialManager.getInstance().showAd(new EditedVideoFinishCallback(this));
        } else {
            super.onBackPressed();
        }
    }
}
