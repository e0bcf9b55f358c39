package com.selrarex.screenrecorder;

import android.media.MediaRecorder;

import com.selrarex.screenrecorder.service.ScreenRecorderService;
import com.selrarex.screenrecorder.view.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingFlowTest {
    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantRecordingPermissions();
    }

    @Test
    public void serviceWithProjectionStartsRecorder() {
        TestSupport.grantProjection();
        assertNotNull(App.getMediaProjection());
        ScreenRecorderService service = Robolectric.buildService(ScreenRecorderService.class).create().startCommand(0, 1).get();
        MediaRecorder recorder = ReflectionHelpers.getField(service, "mediaRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        System.out.println("output " + shadow.getOutputPath());
    }
}
