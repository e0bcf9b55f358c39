/*
 * Main screen with two tabs, recordings and settings, in a view pager, plus a banner ad and
 * control of the floating overlay. The tab to show comes from the "selected_tab" extra, both at
 * creation and when a running instance is brought forward through onNewIntent. It is kept in
 * selectedTab, which the page listener also updates, and a posted runnable applies it after a
 * short delay. While "key_floating_show" is on, the overlay is stopped whenever this screen
 * resumes and started again when it pauses.
 */
package com.selrarex.screenrecorder.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.selrarex.screenrecorder.R;
import com.selrarex.screenrecorder.job.JobLauncher;
import com.selrarex.screenrecorder.util.InterstitialManager;
import com.selrarex.screenrecorder.util.Logger;
import com.selrarex.screenrecorder.util.PrefsManager;
import com.selrarex.screenrecorder.util.MediaUtils;
import com.selrarex.screenrecorder.service.FloatingViewService;
import com.selrarex.screenrecorder.view.App;
import com.selrarex.screenrecorder.view.adapter.TabPagerAdapter;
import com.selrarex.screenrecorder.view.recorded.RecordedFragment;
import com.selrarex.screenrecorder.view.recorded.SettingsFragment;

public class MainActivity extends AppCompatActivity {
    AdView adView;
    protected LinearLayout bannerContainer;
    ViewPager viewPager;
    /**
     * Index of the tab to show: 0 is recordings and 1 is settings, matching the order pages are
     * added in setupViewPager.
     */
    int selectedTab = 0;

    private TabLayout tabLayout;
    private RecordedFragment recorderFragment;
    private SettingsFragment settingsFragment;

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.log("MainActivity", "onNewIntent>>>>");
        super.onNewIntent(intent);
        // Keeps the current tab when the new intent carries no extra.
        selectedTab = intent.getIntExtra("selected_tab", selectedTab);
        selectTabLater();

        if (PrefsManager.getInstance(App.getInstance()).getBoolean("key_floating_show")) {
            // From Android O a job is scheduled instead of starting the service directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JobLauncher.schedule("floating_job");
            } else {
                startService(new Intent(this, FloatingViewService.class));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // setupViewPager uses tabLayout, so it must come after the lookups above.
        setupViewPager(viewPager);

        MediaUtils.showPinLockIfSet(this);
        setupBannerAd();
    }

    public void setupBannerAd() {
        adView = new AdView(this, getString(R.string.fb_bannar_id), AdSize.BANNER_HEIGHT_50);
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);
        adView.loadAd();
        // The listener shows the container when the ad loads and hides it on error.
        adView.setAdListener(new MainAdListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The overlay is stopped while this screen is visible and restarted in onPause. A start
        // still pending from onPause or onNewIntent is dropped, so it cannot come after this stop.
        if (PrefsManager.getInstance(App.getInstance()).getBoolean("key_floating_show")) {
            JobLauncher.cancel("floating_job");
            stopService(new Intent(this, FloatingViewService.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (PrefsManager.getInstance(App.getInstance()).getBoolean("key_floating_show")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JobLauncher.schedule("floating_job");
            } else {
                startService(new Intent(this, FloatingViewService.class));
            }
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        Logger.log("MainActivity", "setupViewPager>>>>");
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        recorderFragment = new RecordedFragment();
        settingsFragment = new SettingsFragment();

        adapter.addFragment(recorderFragment, getString(R.string.recorder_video));
        adapter.addFragment(settingsFragment, getString(R.string.settings));

        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments attached while either one is
        // shown.
        viewPager.setOffscreenPageLimit(2);

        viewPager.addOnPageChangeListener(new MainPageChangeListener(this));
        tabLayout.setupWithViewPager(this.viewPager);
        // Tab titles are set again from the adapter after setupWithViewPager builds the tabs.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(adapter.getPageTitle(i));
        }

        // Reads the launching intent's extra and falls back to 0 when it is absent.
        selectedTab = getIntent().getIntExtra("selected_tab", selectedTab);
        selectTabLater();
    }

    /**
     * Posts the switch 100 ms later on the pager's message queue. The runnable reads selectedTab
     * only when it runs, so the last value set before then is the one applied. Nothing is posted
     * while viewPager is null.
     */
    private void selectTabLater() {
        if (viewPager != null) {
            viewPager.postDelayed(new MainSelectTabRunnable(this), 100L);
        }
    }

    public static void startVideoList(Context context) {
        Logger.log("MainActivity", "startVideoListFragment");
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("selected_tab", 0);
        // REORDER_TO_FRONT brings a running instance forward instead of creating a new one, so the
        // tab extra then arrives through onNewIntent. NEW_TASK lets a context that is not an
        // activity start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static void startSettings(Context context) {
        Logger.log("MainActivity", "startSettingsFragment");
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("selected_tab", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Releases the shared interstitial and the banner created in setupBannerAd.
        InterstitialManager.getInstance().release();
        adView.destroy();
        super.onDestroy();
    }
}
