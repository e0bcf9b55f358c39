/*
 * Runs the barcode scanner screen under Robolectric, with the test standing in for the camera and
 * the user. Each test registers one camera, builds the activity and waits until the scanner's
 * camera thread has opened the camera and posted it back to the main thread. Preview frames are
 * built as NV21 bytes, with a QR code drawn pixel for pixel into the scanner's framing rectangle,
 * so decoding runs on real image data. The tests check the result dialog and its OK button, the
 * toolbar's back button, and that pausing releases the camera while resuming opens a new one.
 */
package com.selrarex.screenrecorder;

import android.app.Dialog;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selrarex.screenrecorder.view.activity.BarcodeScannerActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest {
    /**
     * Kept so that one test can pause and resume the same activity instance.
     */
    private ActivityController<BarcodeScannerActivity> controller;
    private ZXingScannerView scanner;
    private Camera camera;

    /** The device has a back camera; the scanner opens it on its own thread and posts it back. */
    @Before
    public void setUp() {
        TestSupport.reset();
        // Without a registered camera info there is no camera to open; a default CameraInfo has
        // facing 0, which is CAMERA_FACING_BACK.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        controller = Robolectric.buildActivity(BarcodeScannerActivity.class).setup();
        scanner = controller.get().findViewById(R.id.zxingscanner);
        // Read only after setup, because the camera is opened asynchronously and is not there when
        // setup returns.
        camera = openedCamera();
    }

    private Camera openedCamera() {
        // The open runs on the scanner's private camera thread, so that looper is drained first;
        // the main looper is then idled so the camera posted back lands in the wrapper. The
        // reverse order would leave mCamera null.
        shadowOf(ReflectionHelpers.<HandlerThread>getField(scanner, "mCameraHandlerThread").getLooper()).idle();
        TestSupport.idle();
        return ReflectionHelpers.<CameraWrapper>getField(scanner, "mCameraWrapper").mCamera;
    }

    /** A preview frame (NV21) of a white scene with text as a QR code inside the viewfinder. */
    private byte[] frame(String text) throws Exception {
        // The framing rectangle is computed for this preview size, so the frame must use the same
        // width and height.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        Rect finder = scanner.getFramingRectInPreview(w, h);
        // A null text gives a blank frame; the code is encoded at exactly the viewfinder's size,
        // so each matrix cell maps to one preview pixel with no scaling.
        BitMatrix code = text == null ? null
                : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, finder.width(), finder.height());
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; for a 4x2 preview
        // that is 8 plus 4, so 12 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Chroma 128 is neutral, so the frame has no colour and only the luma plane carries the
        // code.
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        // Dark modules get luma 16 and every other pixel 235, the video-range black and white;
        // pixels outside the viewfinder are always white.
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                nv21[y * w + x] = (byte) (code != null && finder.contains(x, y)
                        && code.get(x - finder.left, y - finder.top) ? 16 : 235);
        return nv21;
    }

    @Test
    public void qrFrameShowsResultAndOkCloses() throws Exception {
        String text = "https://example.org/scan?id=42";
        // Robolectric's surface never becomes valid, so the first frame goes to the view directly.
        scanner.onPreviewFrame(frame(null), camera);
        // Lets anything the blank frame posted run; a frame with no code must not open any dialog.
        TestSupport.idle();
        assertNull(ShadowDialog.getLatestDialog());
        // A frame without a code asks the camera for the next one, which carries the code.
        shadowOf(camera).invokePreviewCallback(frame(text));
        TestSupport.idle();
        // The decoded frame opens the result dialog, which must be the newest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Scan result", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(text, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing OK must both dismiss the dialog and finish the scanner activity.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void toolbarBackClosesScanner() {
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
        // The toolbar's navigation button is one of its ImageButton children, so every ImageButton
        // child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void leavingScannerReleasesCameraAndReturningOpensItAgain() {
        assertFalse(shadowOf(camera).isReleased());
        // Pausing must release the camera it had opened.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        // Resuming opens a new camera through the same camera thread, so openedCamera reads the
        // new instance, not the one released above.
        assertFalse(shadowOf(openedCamera()).isReleased());
    }
}
