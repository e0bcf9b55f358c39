/*
 * Drives the floating widget, a window the service adds over other apps, with the show-widget
 * preference switched on for each test. Tests start FloatingViewService directly or run the job
 * the app scheduled, take the last view added to the window manager as the widget, and then send
 * it touch events and button clicks. Helpers act as the OS by running a scheduled JobService and
 * returning the service it started, and assert the collapsed or expanded layout and the record
 * icons. The cases cover showing and stopping the widget around the main screen, tap versus drag,
 * starting and stopping a recording, the buttons that open activities, and closing.
 */
package com.selrarex.screenrecorder;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selrarex.screenrecorder.service.FloatingViewService;
import com.selrarex.screenrecorder.service.ScreenRecorderService;
import com.selrarex.screenrecorder.util.PrefsManager;
import com.selrarex.screenrecorder.view.App;
import com.selrarex.screenrecorder.view.activity.BarcodeScannerActivity;
import com.selrarex.screenrecorder.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the running service controller, so the close test can destroy the same service it
     * started.
     */
    private ServiceController<FloatingViewService> widget;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The widget is only expected with this preference on; the close test checks that the
        // close button turns it back off.
        PrefsManager.getInstance(App.getInstance()).putBoolean("key_floating_show", true);
    }

    /** The OS's part: runs the JobService named by the job scheduled under tag. */
    private Intent runJob(String tag) throws Exception {
        // Jobs are looked up under the tag's hashCode as their id; a null result here means the
        // app never scheduled that job.
        JobInfo job = shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(tag.hashCode());
        // The JobService class comes from the job's component name, so whatever service the app
        // named is built, created and started with a parameters object carrying only the job id
        // and extras.
        JobService service = Robolectric.buildService(Class.forName(job.getService().getClassName())
                .asSubclass(JobService.class)).create().get();
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        // The service the job started; consuming it here means the next call sees only later
        // starts.
        return shadowOf(app).getNextStartedService();
    }

    private List<View> windows() {
        // The shadow lists views in the order they were added, so the newest window is last.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    private View startWidget(Intent intent) {
        // Flags 0 and start id 1; a null intent starts the service with no extras at all.
        widget = Robolectric.buildService(FloatingViewService.class, intent).create().startCommand(0, 1);
        // The widget window must be the last one added and must be the root_container layout, not
        // some other overlay.
        View view = windows().get(windows().size() - 1);
        assertEquals(R.id.root_container, view.getId());
        return view;
    }

    private static void touch(View widget, int action, int x, int y) {
        // Down and event times are both 0 and meta state 0; only action and position vary between
        // calls.
        widget.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(View widget) {
        touch(widget, MotionEvent.ACTION_DOWN, 100, 100);
        // The finger moves 6 px right and 3 px down, which must still count as a tap; the drag
        // test shows 10 px sideways already counts as a drag.
        touch(widget, MotionEvent.ACTION_UP, 106, 103);
    }

    private static void assertExpanded(View widget, boolean expanded) {
        // The collapsed view and the expanded container always have opposite visibilities.
        assertEquals(expanded ? View.GONE : View.VISIBLE, widget.findViewById(R.id.collapse_view).getVisibility());
        assertEquals(expanded ? View.VISIBLE : View.GONE, widget.findViewById(R.id.expanded_container).getVisibility());
    }

    private static void assertIcons(View widget, int drawable) {
        // Both the collapsed icon and the record button must show the same drawable, compared by
        // the resource it was inflated from.
        for (int id : new int[]{R.id.collapsed_iv, R.id.record_btn})
            assertEquals(drawable, shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void leavingMainScreenShowsWidgetAndReturningStopsIt() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Leaving the main screen schedules the job that starts the widget.
        main.pause();
        Intent started = runJob("floating_job");
        assertEquals(FloatingViewService.class.getName(), className(started));
        View view = startWidget(started);
        // A widget started this way shows collapsed.
        assertExpanded(view, false);
        main.resume();
        // Returning to the main screen stops the widget service.
        assertEquals(FloatingViewService.class.getName(), className(shadowOf(app).getNextStoppedService()));
        // Brought to front by the widget's list button: no start may still be pending once shown.
        main.pause().newIntent(new Intent(app, MainActivity.class).putExtra("selected_tab", 0)).resume();
        // After the round trip no show job may be left pending, or the widget would appear again
        // over the main screen.
        assertNull(shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob("floating_job".hashCode()));
    }

    @Test
    public void tapExpandsAndCollapseButtonCollapses() {
        View view = startWidget(null);
        // A tap turns the collapsed icon into the expanded panel, and the panel's close button
        // turns it back.
        tap(view);
        assertExpanded(view, true);
        view.findViewById(R.id.close_button).performClick();
        assertExpanded(view, false);
    }

    @Test
    public void dragMovesWindowByFingerOffsetAndIsNoTap() {
        View view = startWidget(null);
        // The window's live layout params; moving the widget changes x and y here.
        WindowManager.LayoutParams window = view.getViewRootImpl().mWindowAttributes;
        touch(view, MotionEvent.ACTION_DOWN, 200, 300);
        touch(view, MotionEvent.ACTION_MOVE, 350, 260);
        touch(view, MotionEvent.ACTION_UP, 350, 260);
        // The finger moved 150 right and 40 up from (200, 300); with the asserted values the
        // window starts at x 0, y 100, giving x 150 and y 60.
        assertEquals(150, window.x);
        assertEquals(60, window.y);
        // The next drag starts where the window is now; 10 px is already a drag, not a tap.
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_MOVE, 10, 0);
        touch(view, MotionEvent.ACTION_UP, 10, 0);
        assertEquals(160, window.x);
        assertEquals(60, window.y);
        // Neither drag may expand the widget.
        assertExpanded(view, false);
    }

    @Test
    public void recordStartsThenStopsRecordingAndIconFollows() throws Exception {
        View view = startWidget(null);
        tap(view);
        // From the expanded panel the record button schedules the job that starts the recorder
        // service.
        view.findViewById(R.id.record_btn).performClick();
        assertEquals(ScreenRecorderService.class.getName(), className(runJob("cleaner_service_job_tag")));
        // Starting a recording switches both icons to the stop drawable and collapses the widget.
        assertIcons(view, R.drawable.stop_rec);
        assertExpanded(view, false);
        tap(view);
        // The second press, on the stop icon, stops the service and both icons go back to the
        // start drawable.
        view.findViewById(R.id.record_btn).performClick();
        TestSupport.idle(); // the stop broadcast reaches RecordingBroadcastReceiver
        assertEquals(ScreenRecorderService.class.getName(), className(shadowOf(app).getNextStoppedService()));
        assertIcons(view, R.drawable.start_recording);
    }

    @Test
    public void listAndSettingsOpenMainScreenOnTheirTabs() {
        View view = startWidget(null);
        // Each pair is a button id and the main-screen tab it must open: list and open go to tab
        // 0, settings to tab 1.
        int[][] buttonTab = {{R.id.video_list_btn, 0}, {R.id.open_button, 0}, {R.id.settings_btn, 1}};
        for (int[] c : buttonTab) {
            view.findViewById(c[0]).performClick();
            // Each call takes the next started activity off the queue, so every pass sees the
            // intent of its own click.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), className(intent));
            assertEquals(c[1], intent.getIntExtra("selected_tab", -1));
            // Activities started from a service context need FLAG_ACTIVITY_NEW_TASK, so each
            // intent must carry it.
            assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Test
    public void scannerButtonOpensScanner() {
        startWidget(null).findViewById(R.id.bar_code_btn).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BarcodeScannerActivity.class.getName(), className(intent));
        // Same rule as the tab buttons: a service may only start the scanner in a new task.
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void closeTurnsSettingOffAndStopsWidget() {
        View view = startWidget(null);
        // Closing switches the preference off and stops the service by itself.
        view.findViewById(R.id.close_btn).performClick();
        assertFalse(PrefsManager.getInstance(App.getInstance()).getBoolean("key_floating_show"));
        assertTrue(shadowOf(widget.get()).isStoppedBySelf());
        // Only destroying the service removes its window, which is checked next.
        widget.destroy();
        assertFalse(windows().contains(view));
    }
}
