/*
 * Settings screen that mirrors boolean preferences into seven switches and writes a switch back
 * only when the user presses it. onAttach stores the activity that every preference call uses.
 * onCreateView finds the views and registers this fragment as the click and checked-change
 * listener. refreshSettings re-reads the preferences when the page becomes visible and after the
 * PIN dialog finishes. The floating switch may open the overlay permission screen, and
 * onActivityResult completes that path.
 */
package com.selrarex.screenrecorder.view.recorded;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.selrarex.screenrecorder.R;
import com.selrarex.screenrecorder.job.JobLauncher;
import com.selrarex.screenrecorder.util.Logger;
import com.selrarex.screenrecorder.util.MediaUtils;
import com.selrarex.screenrecorder.util.PinDialog;
import com.selrarex.screenrecorder.util.PrefsManager;
import com.selrarex.screenrecorder.util.RecordingNotification;
import com.selrarex.screenrecorder.service.FloatingViewService;
import com.selrarex.screenrecorder.view.App;

public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set in onAttach and used for every preference, dialog and intent call; it is null until
     * then, so no method here may run before attachment.
     */
    Activity activity;
    private Switch notificationSwitch;
    private Switch floatingSwitch;
    private Switch videoCallSwitch;
    private Switch audioCallSwitch;
    private Switch shakeStopSwitch;
    private Switch previewSwitch;
    private Switch pinSwitch;

    private Button watchButton;
    private TextView totalPointView;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.log("SettingsFragment", "isVisibleToUser:" + isVisibleToUser);
        // This hint can arrive before onCreateView, while the switch fields are still null; the
        // catch swallows that case, and the switches are refreshed on a later visible call.
        if (isVisibleToUser) {
            try {
                refreshSettings();
            }catch (Exception ignored){}
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_view, container,false);

        notificationSwitch = (Switch)v.findViewById(R.id.switch_view_notification);
        floatingSwitch = (Switch)v.findViewById(R.id.switch_view_floating);
        videoCallSwitch = (Switch)v.findViewById(R.id.switch_view_video_call);
        audioCallSwitch = (Switch)v.findViewById(R.id.switch_view_audio_call);
        shakeStopSwitch = (Switch)v.findViewById(R.id.switch_view_shake_stop);
        previewSwitch = (Switch)v.findViewById(R.id.switch_view_show_preview);
        pinSwitch = (Switch)v.findViewById(R.id.switch_view_pin);

        watchButton = (Button)v.findViewById(R.id.watch_btn);
        totalPointView = (TextView)v.findViewById(R.id.total_point);
        Button shareButton = (Button) v.findViewById(R.id.share_app_btn);
        // Share and rate are the buttons with cases in onClick below; the watch button is
        // registered with the same listener further down.
        shareButton.setOnClickListener(this);
        v.findViewById(R.id.rate_app_btn).setOnClickListener(this);


        watchButton.setOnClickListener(this);
        notificationSwitch.setOnCheckedChangeListener(this);
        floatingSwitch.setOnCheckedChangeListener(this);
        videoCallSwitch.setOnCheckedChangeListener(this);
        audioCallSwitch.setOnCheckedChangeListener(this);
        shakeStopSwitch.setOnCheckedChangeListener(this);
        previewSwitch.setOnCheckedChangeListener(this);
        pinSwitch.setOnCheckedChangeListener(this);

        return v;
    }

    /**
     * Re-reads every preference into its switch. The setChecked calls fire onCheckedChanged, but
     * onCheckedChanged ignores them because the switch is not pressed, so nothing is written back.
     * Shake-to-stop uses the DefaultTrue getter; the others use getBoolean.
     */
    final void refreshSettings(){
        notificationSwitch.setChecked(PrefsManager.getInstance(activity).getBoolean("key_noti_show"));
        floatingSwitch.setChecked(PrefsManager.getInstance(activity).getBoolean("key_floating_show"));
        videoCallSwitch.setChecked(PrefsManager.getInstance(activity).getBoolean("key_video_call"));
        audioCallSwitch.setChecked(PrefsManager.getInstance(activity).getBoolean("key_audio_call"));
        shakeStopSwitch.setChecked(PrefsManager.getInstance(activity).getBooleanDefaultTrue("key_shake_phone"));
        previewSwitch.setChecked(PrefsManager.getInstance(activity).getBoolean("key_preview"));
        pinSwitch.setChecked(PrefsManager.getInstance(activity).getBoolean("key_set_pin"));
        // Adding 0 leaves the stored total unchanged but redraws the total text from preferences.
        addTotalPoints(0);
    }

    private void addTotalPoints(int point){
        // Reads the stored total, adds point, writes it back, then shows it through the
        // total_point format string; a total of 5 plus 3 stores and shows 8.
        int totalP = PrefsManager.getInstance(activity).getInt("key_total_point");
        totalP += point;
        PrefsManager.getInstance(activity).putInt("key_total_point", totalP);
        String total = String.format(activity.getString(R.string.total_point), totalP);
        totalPointView.setText(total);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user presses get past this check; setChecked calls from refreshSettings and
        // toggleFloating also trigger this callback but write nothing.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.switch_view_notification:
                    PrefsManager.getInstance(activity).putBoolean("key_noti_show", isChecked);
                    if(isChecked){
                        // The existing notification is cancelled before it is shown again, so
                        // turning the switch on never leaves two notifications.
                        RecordingNotification.cancelRecordingNotification();
                        RecordingNotification.showRecordingNotification(false, activity);
                    }else {
                        RecordingNotification.cancelRecordingNotification();
                    }
                    break;
                case R.id.switch_view_floating:
                    // The floating case does not write the preference here; toggleFloating or
                    // onActivityResult decides it, depending on the overlay permission.
                    toggleFloating(isChecked);
                    break;
                case R.id.switch_view_video_call:
                    PrefsManager.getInstance(activity).putBoolean("key_video_call", isChecked);
                    break;
                case R.id.switch_view_audio_call:
                    PrefsManager.getInstance(activity).putBoolean("key_audio_call", isChecked);
                    break;
                case R.id.switch_view_shake_stop:
                    PrefsManager.getInstance(activity).putBoolean("key_shake_phone", isChecked);
                    break;
                case R.id.switch_view_show_preview:
                    PrefsManager.getInstance(activity).putBoolean("key_preview", isChecked);
                    break;
                case R.id.switch_view_pin:
                    togglePin(isChecked);
                    break;

            }
        }
    }

    private void togglePin(boolean isChecked) {
        // The callback keeps the requested state, and the dialog receives its inverse;
        // PinCallbackImpl then writes the preference and refreshes the switches.
        PinDialog.show(activity, new PinCallbackImpl(this, isChecked), !isChecked);
    }



    private void toggleFloating(boolean show){
        if(show) {
            Intent intent;
            // On API 23 and above without overlay permission, the user is sent to the system
            // permission page; the preference is only set later in onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)){
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + App.getInstance().getPackageName()));
                // Request code 100 is matched in onActivityResult.
                startActivityForResult(intent, 100);
            } else {
                PrefsManager.getInstance(activity).putBoolean("key_floating_show", true);
                // This branch only updates the preference and the switch; starting the floating
                // service happens in onActivityResult.
                floatingSwitch.setChecked(true);
            }
        } else{
            PrefsManager.getInstance(activity).putBoolean("key_floating_show", false);
            floatingSwitch.setChecked(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 must match the request code used in toggleFloating. The draw-over settings screen
        // returns no result, so the permission itself decides.
        if (requestCode == 100) {
            // Settings.canDrawOverlays needs API 23, and code 100 is only requested on that path,
            // so this call is reached only on API 23 and above.
            if (Settings.canDrawOverlays(this.activity)) {
                PrefsManager.getInstance(this.activity).putBoolean("key_floating_show", true);
                floatingSwitch.setChecked(true);
                // From API 26 the floating view is started through a scheduled job; older versions
                // start FloatingViewService directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    JobLauncher.schedule("floating_job");
                } else {
                    this.activity.startService(new Intent(this.activity, FloatingViewService.class));
                }
            } else {
                // Without the permission, the preference and the switch go back off.
                PrefsManager.getInstance(this.activity).putBoolean("key_floating_show", false);
                floatingSwitch.setChecked(false);
                Toast.makeText(this.activity, "Draw over other app permission not available. " +
                        "Closing the application", Toast.LENGTH_SHORT).show();
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Only share and rate have cases, so a click on any other registered view does nothing
        // here.
        switch (view.getId()) {
            case R.id.share_app_btn:
                MediaUtils.shareApp(activity);
                break;
            case R.id.rate_app_btn:
                MediaUtils.rateApp(activity);
                break;
        }
    }
}
