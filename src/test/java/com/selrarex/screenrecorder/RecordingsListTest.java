/*
 * Tests the recordings lists, the player and the welcome card on a screen 411 dp wide and 891 dp
 * high. Recordings are seeded through TestSupport.addRecording with a name, a number that sets
 * their order and a visibility flag, and each activity is built and the main looper idled so
 * loading finishes. Rows are read after forcing the list into a very tall layout, so every adapter
 * position has a bound view. The cases cover ordering, permission prompts, hiding and showing
 * files, sharing through the FileProvider after a media scan, opening the player, paging by
 * scrolling while a recording runs, the welcome pager's timing, and tab selection by intent.
 */
package com.selrarex.screenrecorder;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.selrarex.screenrecorder.database.RecordingDatabase;
import com.selrarex.screenrecorder.service.ScreenRecorderService;
import com.selrarex.screenrecorder.view.activity.EditedVideoListActivity;
import com.selrarex.screenrecorder.view.activity.MainActivity;
import com.selrarex.screenrecorder.view.activity.VideoViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recorded tab, the edited list and the welcome card, on a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RecordingsListTest {
    /** The media scanner: keeps the caller's listener, for the test to finish the scan. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * The last listener passed in; static, so the share test reads it after clicking share.
         */
        static MediaScannerConnection.OnScanCompletedListener listener;

        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener l) {
            // The scan never completes by itself, so nothing depending on it happens until the
            // test calls the listener.
            listener = l;
        }
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantRecordingPermissions();
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idles the main looper so work posted during setup, such as loading the list, has run
        // before the test reads anything.
        TestSupport.idle();
        return activity;
    }

    private static Activity main() {
        return start(MainActivity.class, null);
    }

    /** The list's rows in adapter order, laid out tall enough for all of them. */
    private static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycle_view_video);
        // An exact 800 by 20000 px layout binds every row; in a shorter one
        // findViewHolderForAdapterPosition returns null for rows off screen.
        list.measure(makeMeasureSpec(800, EXACTLY), makeMeasureSpec(20000, EXACTLY));
        list.layout(0, 0, 800, 20000);
        List<View> rows = new ArrayList<>();
        // No adapter yet, for example before permissions are granted, gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++)
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        return rows;
    }

    /** The names on the recordings' rows, in list order. */
    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            TextView name = row.findViewById(R.id.tv_name);
            // Rows without a name view are skipped, so only recordings are listed.
            if (name != null)
                names.add(name.getText().toString());
        }
        return names;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void recordedTabListsRecordingsOldestFirstAndHidesWelcome() throws Exception {
        TestSupport.addRecording("c", 300, true);
        TestSupport.addRecording("a", 100, true);
        TestSupport.addRecording("b", 200, true);
        Activity activity = main();
        // Added as c, a, b, they must be listed by their order number, 100, 200, 300.
        assertEquals(Arrays.asList("a", "b", "c"), names(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.welcome_tips).getVisibility());
        // The pager's part when the page scrolls off and back: the tab's view is made again.
        FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment tab = fragments.getFragments().get(0);
        fragments.beginTransaction().detach(tab).commitNow();
        // commitNow runs each step at once; the rebuilt view must show the same three rows, not an
        // empty or doubled list.
        fragments.beginTransaction().attach(tab).commitNow();
        assertEquals(Arrays.asList("a", "b", "c"), names(activity));
    }

    @Test
    public void listAsksForPermissionsThenLoads() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        TestSupport.addRecording("a", 100, true);
        Activity activity = main();
        // With permissions denied nothing is loaded yet.
        assertTrue(names(activity).isEmpty());
        TestSupport.grantRecordingPermissions();
        TestSupport.answerPermissions(activity, 0, 0, 0);
        TestSupport.idle();
        // Granting the permissions and answering the request loads the list.
        assertEquals(Arrays.asList("a"), names(activity));
    }

    @Test
    public void hiddenRecordingOnlyInEditedList() throws Exception {
        TestSupport.addRecording("shown", 100, true);
        TestSupport.addRecording("hidden", 200, false);
        Activity activity = main();
        // The main list leaves out the hidden recording.
        assertEquals(Arrays.asList("shown"), names(activity));
        activity.findViewById(R.id.edited_list_btn).performClick();
        Intent intent = nextStarted();
        assertEquals(EditedVideoListActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<EditedVideoListActivity> edited = Robolectric.buildActivity(EditedVideoListActivity.class, intent).setup();
        TestSupport.idle();
        // The edited list shows both, hidden ones included, in the same order.
        assertEquals(Arrays.asList("shown", "hidden"), names(edited.get()));
        edited.recreate(); // turned: the restored list stays the only one
        TestSupport.idle();
        // The activity recreated on rotation must not add a second list fragment on top of the
        // restored one.
        assertEquals(1, edited.get().getSupportFragmentManager().getFragments().size());
        assertEquals(Arrays.asList("shown", "hidden"), names(edited.get()));
    }

    @Test
    public void hideAndShowRenameFileAndUpdateRow() throws Exception {
        File mp4 = TestSupport.addRecording("a", 100, true);
        File hidden = new File(mp4.getParent(), "a.nomedia");
        Activity activity = main();
        rows(activity).get(0).findViewById(R.id.hide_btn).performClick();
        // Hiding renames the .mp4 file to a .nomedia file in the same folder and drops the row
        // from the main list.
        assertTrue(hidden.exists() && !mp4.exists());
        assertEquals(0, rows(activity).size());
        // The database keeps the new path with visibility 0.
        assertEquals(hidden.getPath(), storedPath(0));

        Activity edited = start(EditedVideoListActivity.class, null);
        rows(edited).get(0).findViewById(R.id.hide_btn).performClick();
        // Showing again from the edited list renames the file back, keeps the row there and stores
        // visibility 1.
        assertTrue(mp4.exists() && !hidden.exists());
        assertEquals(1, rows(edited).size());
        assertEquals(mp4.getPath(), storedPath(1));

        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        // The main list's refresh listener is private, so it is called directly instead of by a
        // swipe.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        TestSupport.idle();
        // After the refresh the shown recording is back in the main list.
        assertEquals(Arrays.asList("a"), names(activity));
    }

    /** The stored path of the only recording, checking its stored visibility. */
    private static String storedPath(int visibility) {
        // The first row of the query; only one recording exists in this test.
        try (Cursor c = new RecordingDatabase(RuntimeEnvironment.getApplication()).queryVideos(0, 5, true)) {
            assertTrue(c.moveToFirst());
            assertEquals(visibility, c.getInt(c.getColumnIndex("visibility")));
            return c.getString(c.getColumnIndex("file_path"));
        }
    }

    @Test
    @Config(shadows = Scanner.class)
    public void shareStartsChooserWithContentUri() throws Exception {
        File file = TestSupport.addRecording("a", 100, true);
        // As on a device, the app's external files lie inside the external storage (the
        // provider's external-path); the provider reads its roots afresh.
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getApplication()
                .getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().toPath());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Activity activity = main();
        rows(activity).get(0).findViewById(R.id.share_btn).performClick();
        // Nothing starts until the media scan finishes.
        assertNull(nextStarted());
        // Finishing the scan with a media content URI lets the share continue.
        Scanner.listener.onScanCompleted(file.getPath(), Uri.parse("content://media/external/video/media/1"));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI of the app's own provider, not a file URI.
        assertEquals("com.selrarex.screenrecorder.provider", uri.getAuthority());
        // Reading through the provider must reach the recording's file, 2048 bytes.
        assertEquals(2048, activity.getContentResolver().openInputStream(uri).available());
    }

    @Test
    public void tapOpensPlayerOnThatPath() throws Exception {
        TestSupport.addRecording("a", 100, true);
        File file = TestSupport.addRecording("b", 200, true);
        // The second row is "b", the later recording.
        rows(main()).get(1).performClick();
        Intent intent = nextStarted();
        assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file.getPath(), intent.getStringExtra("video_path"));
    }

    @Test
    public void playerPlaysRotatesAndCloses() throws Exception {
        File file = TestSupport.addRecording("a", 100, true);
        Activity player = start(VideoViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("video_path", file.getPath()));
        View thumb = player.findViewById(R.id.image_view_thumb);
        View play = player.findViewById(R.id.play_btn);
        assertEquals(View.VISIBLE, play.getVisibility());
        // Playing hides the thumbnail and the play button and plays the file on its path.
        play.performClick();
        assertEquals(View.GONE, thumb.getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(file.getPath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
        player.findViewById(R.id.imb_rotate).performClick();
        // Rotate asks for sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.close_btn).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void scrollingToTheEndLoadsNextPage() throws Exception {
        for (int i = 1; i <= 7; i++)
            TestSupport.addRecording("r" + i, i, true);
        Activity activity = main();
        RecyclerView list = activity.findViewById(R.id.recycle_view_video);
        // Seven recordings exist but the first page holds five.
        assertEquals(5, list.getAdapter().getItemCount());
        drag(list);
        // The drag loads the second page, and all seven are listed in order.
        assertEquals(Arrays.asList("r1", "r2", "r3", "r4", "r5", "r6", "r7"), names(activity));
    }

    /** A finger drawn upwards over the list, far past its end. */
    private static void drag(View view) {
        long t = SystemClock.uptimeMillis();
        // The finger starts on the list's bottom pixel row and moves 100 px up every 10 ms fifty
        // times, 5000 px in all, then lifts at 600 ms.
        float x = view.getWidth() / 2f, y = view.getHeight() - 1;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 50; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 5000, 0));
        TestSupport.idle();
    }

    @Test
    public void welcomePagerTurnsByItselfAndSkipShowsLastPage() {
        View welcome = main().findViewById(R.id.welcome_tips);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        // One interval (2 s from the start; the next turn waits another 2 s and the scroll).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(1, pager.getCurrentItem());
        welcome.findViewById(R.id.tv_skip).performClick();
        // Skip jumps to the last page, index 2.
        assertEquals(2, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After skip the pager stops turning; ten more seconds leave it on the last page.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void selectedTabOpensThatTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("selected_tab", 1)).setup();
        TestSupport.idle();
        ViewPager tabs = controller.get().findViewById(R.id.viewpager);
        // The selected_tab extra picks the tab when the activity is created.
        assertEquals(1, tabs.getCurrentItem());
        // A new intent to the running activity switches the tab the same way.
        controller.newIntent(new Intent().putExtra("selected_tab", 0));
        TestSupport.idle();
        assertEquals(0, tabs.getCurrentItem());
    }

    /** Rules: size 0 rows are left out, a refresh adds only unlisted ids, and sorts them in. */
    @Test
    public void refreshAddsOnlyNewNonEmptyRecordingsInDateOrder() throws Exception {
        TestSupport.addRecording("c", 300, true);
        TestSupport.addRecording("b", 200, true);
        // Opening the file for writing and closing it empties it, so this recording has size 0 and
        // is left out.
        new FileOutputStream(TestSupport.addRecording("empty", 250, true)).close();
        Activity activity = main();
        assertEquals(Arrays.asList("b", "c"), names(activity));
        // Added after the first load, with the smallest order number.
        TestSupport.addRecording("a", 100, true);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // Switching to the other tab and back refreshes the list, which must put "a" first.
        tabs.getTabAt(0).select();
        TestSupport.idle();
        assertEquals(Arrays.asList("a", "b", "c"), names(activity));
    }

    /** Rule: the next page's offset counts recordings only, not the "recording running" row. */
    @Test
    public void pagingWhileRecordingSkipsNoRecording() throws Exception {
        for (int i = 1; i <= 7; i++)
            TestSupport.addRecording("r" + i, i, true);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), ScreenRecorderService.class);
        // The process name is the app's package, as it would be for the recorder service.
        running.process = "com.selrarex.screenrecorder";
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setServices(Collections.singletonList(running));
        Activity activity = main();
        RecyclerView list = activity.findViewById(R.id.recycle_view_video);
        // Five recordings plus the row for the running recording, six items.
        assertEquals(6, list.getAdapter().getItemCount());
        drag(list);
        // All seven appear: the next page starts at offset 5, the recordings already loaded; an
        // offset of 6 would have skipped r6.
        assertEquals(Arrays.asList("r1", "r2", "r3", "r4", "r5", "r6", "r7"), names(activity));
    }
}
