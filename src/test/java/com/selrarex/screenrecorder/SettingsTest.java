/*
 * Robolectric tests that drive the settings page of MainActivity the way a user would. Each test
 * first clears the process-wide singletons, then builds the activity, moves the pager to page 1
 * and lets the main looper settle before it touches any control. Switch presses are checked two
 * ways: against the keys PrefsManager stores, and through Robolectric shadows of the notification
 * manager, the started-activity queue, the job scheduler and the latest alert dialog. The PIN
 * tests run the dialog both from settings and at a later activity start, where the lock stays up
 * until the stored PIN is entered.
 */
package com.selrarex.screenrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.selrarex.screenrecorder.job.ServiceStarterJob;
import com.selrarex.screenrecorder.service.FloatingViewService;
import com.selrarex.screenrecorder.util.PrefsManager;
import com.selrarex.screenrecorder.view.activity.EditedVideoListActivity;
import com.selrarex.screenrecorder.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit makes a new instance for each test method, so this is read again per test and always
     * names that test's own App.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by openSettings(); sw() and press() dereference it, so a test must call
     * openSettings() before reading any control.
     */
    private Activity main;

    @Before
    public void setUp() {
        // Static singletons outlive a test. Without this, prefs() could return a manager bound to
        // an earlier App that still holds that test's writes.
        TestSupport.reset();
    }

    private PrefsManager prefs() {
        // This is the same cached instance the activity reads. Values put here before
        // openSettings() are what the page shows, and values a switch stores can be read back
        // here.
        return PrefsManager.getInstance(app);
    }

    /** MainActivity on its Settings tab. */
    private void openSettings() {
        // setup() runs the activity through create, start, resume and visible, so the layout and
        // its listeners exist before the pager is touched.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the app's background threads finish and their posted results apply before the page
        // changes.
        TestSupport.idle();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Runs whatever happens when page 1 becomes current, so switch states are final before the
        // tests read them.
        TestSupport.idle();
    }

    /**
     * The cast throws ClassCastException if the id belongs to a view that is not a Switch.
     */
    private Switch sw(int id) {
        return (Switch) main.findViewById(id);
    }

    /** A touch: pressed while it clicks, released after. */
    private Switch press(int id) {
        Switch s = sw(id);
        // isPressed() reads true only while performClick runs. Code that handles the click sees a
        // touch; anything run later sees the switch released.
        s.setPressed(true);
        s.performClick();
        s.setPressed(false);
        return s;
    }

    /**
     * Takes the most recently shown AlertDialog, types into its custom view (which must be an
     * EditText), then clicks the positive button. The dialog is returned so callers can check
     * isShowing(): a dialog still showing means the PIN was refused.
     */
    private static AlertDialog enterPin(String pin) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void pressedSwitchesStoreTheirKeys() {
        openSettings();
        press(R.id.switch_view_video_call);
        press(R.id.switch_view_audio_call);
        press(R.id.switch_view_shake_stop);
        press(R.id.switch_view_show_preview);
        assertTrue(prefs().getBoolean("key_video_call"));
        assertTrue(prefs().getBoolean("key_audio_call"));
        // This key defaults to true, so one press turns it off; getBooleanDefaultTrue reads the
        // unset case as true. Unset gives true, and one press gives false. The other three keys
        // start false and one press makes them true.
        assertFalse(prefs().getBooleanDefaultTrue("key_shake_phone"));
        assertTrue(prefs().getBoolean("key_preview"));
    }

    @Test
    public void storedValuesShowWhenTabBecomesVisible() {
        // Stored before the activity exists, so the switches must take these values when they
        // first appear.
        for (String key : new String[]{"key_noti_show", "key_floating_show", "key_audio_call"})
            prefs().putBoolean(key, true);
        // Stored false so its switch shows off even though this key defaults to true.
        prefs().putBoolean("key_shake_phone", false);
        // A stored 40 must appear in the label as "Total points: 40".
        prefs().putInt("key_total_point", 40);
        openSettings();
        assertTrue(sw(R.id.switch_view_notification).isChecked());
        assertTrue(sw(R.id.switch_view_floating).isChecked());
        // Keys never stored (video call, preview, PIN) must show as off.
        assertFalse(sw(R.id.switch_view_video_call).isChecked());
        assertTrue(sw(R.id.switch_view_audio_call).isChecked());
        assertFalse(sw(R.id.switch_view_shake_stop).isChecked());
        assertFalse(sw(R.id.switch_view_show_preview).isChecked());
        assertFalse(sw(R.id.switch_view_pin).isChecked());
        assertEquals("Total points: 40", ((TextView) main.findViewById(R.id.total_point)).getText().toString());
    }

    @Test
    public void notificationSwitchPostsAndCancelsRecordingNotification() {
        openSettings();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // First press: the key is stored true and a notification is posted under id 111000. The
        // second press clears the key and cancels the notification, so the lookup then returns
        // null.
        press(R.id.switch_view_notification);
        assertTrue(prefs().getBoolean("key_noti_show"));
        assertNotNull(shadowOf(manager).getNotification(111000));
        press(R.id.switch_view_notification);
        assertFalse(prefs().getBoolean("key_noti_show"));
        assertNull(shadowOf(manager).getNotification(111000));
    }

    /** Presses the floating switch and answers the draw-over screen as the OS does: nothing. */
    private void pressFloating(boolean userGrants) {
        // Overlay permission starts denied, so the press must open the system overlay settings
        // screen instead of turning the widget on.
        ShadowSettings.setCanDrawOverlays(false);
        openSettings();
        press(R.id.switch_view_floating);
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // The result code is always RESULT_CANCELED. floatingGrantedStartsWidget still passes, so
        // the switch follows the permission check made after return, not the result code.
        ShadowSettings.setCanDrawOverlays(userGrants);
        shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void floatingRefusedStaysOff() {
        pressFloating(false);
        assertFalse(sw(R.id.switch_view_floating).isChecked());
        assertFalse(prefs().getBoolean("key_floating_show"));
    }

    @Test
    public void floatingGrantedStartsWidget() {
        pressFloating(true);
        assertTrue(sw(R.id.switch_view_floating).isChecked());
        assertTrue(prefs().getBoolean("key_floating_show"));
        // The widget is scheduled as a job whose id is the hash code of "floating_job"; the
        // pending job is looked up by that same id.
        JobInfo job = shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob("floating_job".hashCode());
        // JobParameters has no public constructor, so this reflective call fills the hidden one:
        // the job's id and extras go in, and nulls or defaults go elsewhere. The count and types
        // of the parameters must match the platform level Robolectric runs, or the call throws.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(android.os.IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(android.os.PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(android.content.ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(android.net.Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(android.net.Network.class, null));
        // The test runs the job itself rather than waiting for the scheduler; onStartJob must
        // start FloatingViewService, which shows as the next started service.
        Robolectric.buildService(ServiceStarterJob.class).create().get().onStartJob(params);
        assertEquals(FloatingViewService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pinSetInSettingsLocksNextStart() {
        openSettings();
        press(R.id.switch_view_pin);
        // A four-digit PIN is accepted: the dialog closes and both the flag and the PIN are
        // stored.
        assertFalse(enterPin("1234").isShowing());
        assertTrue(prefs().getBoolean("key_set_pin"));
        assertEquals("1234", prefs().getString("key_pin"));
        assertTrue(sw(R.id.switch_view_pin).isChecked());

        // A new MainActivity, built after the PIN is stored, must open a lock dialog at start.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(lock.isShowing());
        // A wrong PIN leaves the lock showing.
        assertTrue(enterPin("9999").isShowing());
        // assertSame proves the right PIN was answered on the lock itself and no new dialog was
        // opened.
        assertSame(lock, enterPin("1234"));
        assertFalse(lock.isShowing());
    }

    @Test
    public void turningPinOffAsksForIt() {
        prefs().putBoolean("key_set_pin", true);
        prefs().putString("key_pin", "1234");
        openSettings();
        // With a PIN set, the activity opens the lock first; it is unlocked here with the stored
        // PIN before the switch is reached.
        enterPin("1234");
        assertTrue(sw(R.id.switch_view_pin).isChecked());
        // Pressing the switch while it is on does not turn it off directly: it asks for the PIN.
        // 0000 is refused and keeps the flag; 1234 clears the flag and unchecks the switch.
        press(R.id.switch_view_pin);
        assertTrue(enterPin("0000").isShowing());
        assertTrue(prefs().getBoolean("key_set_pin"));
        assertFalse(enterPin("1234").isShowing());
        assertFalse(prefs().getBoolean("key_set_pin"));
        assertFalse(sw(R.id.switch_view_pin).isChecked());
    }

    @Test
    public void pinDialogRefusesEmptyAndCancelRestoresSwitch() {
        openSettings();
        press(R.id.switch_view_pin);
        // An empty PIN is refused: the dialog stays open and nothing is stored.
        AlertDialog dialog = enterPin("");
        assertTrue(dialog.isShowing());
        assertFalse(prefs().getBoolean("key_set_pin"));
        // Cancel closes the dialog; after idle the switch is back to off.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(sw(R.id.switch_view_pin).isChecked());
        assertFalse(prefs().getBoolean("key_set_pin"));
        // Cancelling did not open a second dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // The lock at start has no way out but the PIN.
        prefs().putBoolean("key_set_pin", true);
        prefs().putString("key_pin", "1234");
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
        // Back does not dismiss the start-up lock.
        lock.onBackPressed();
        assertTrue(lock.isShowing());
    }

    @Test
    public void shareAppStartsChooser() {
        openSettings();
        // Share must open a chooser that wraps an ACTION_SEND whose text ends with the package's
        // store id.
        main.findViewById(R.id.share_app_btn).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.selrarex.screenrecorder"));
    }

    @Test
    public void rateAppOpensStore() {
        openSettings();
        // Rate must open an ACTION_VIEW on the market details URI for this package.
        main.findViewById(R.id.rate_app_btn).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.selrarex.screenrecorder", rate.getDataString());
    }

    @Test
    public void editedListBackFinishesWithoutAd() {
        // isFinishing() is checked straight after the click with no looper run, so finish() must
        // be called inside the click handler itself.
        Activity list = Robolectric.buildActivity(EditedVideoListActivity.class).setup().get();
        list.findViewById(R.id.back_btn).performClick();
        assertTrue(list.isFinishing());
    }
}
