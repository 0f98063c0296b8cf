/*
 * Exercises the picture taker inside a Robolectric host activity and reads its outcome through a
 * subclass that stores the delivered bitmap in a field. Each test starts a flow through the taker,
 * then plays the part of the started screen or of the content provider. It hands the result back
 * through onPictureActivityResult, as the host would on an activity result. Delivery happens off
 * the main thread, so the tests poll with waitFor until the bitmap field is set, then assert on
 * its size.
 */
package com.obmenia.waiverforever.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.obmenia.barcodereader.CaptureActivity;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.app.AppUrls;
import com.obmenia.waiverforever.utils.PermissionHelper;
import com.obmenia.waiverforever.widget.view.TakePictureSubView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import app.ui.AppContext;

/**
 * A photo for a waiver (signing screen, upload picture): the app's capture screen first, the
 * system camera when that screen brings no photo back (14.8); or one picked from the album (14.9).
 */
@RunWith(RobolectricTestRunner.class)
public class WaiverPictureTakerTest {
    private FragmentActivity host;
    private WaiverPictureTaker taker;
    private Bitmap received;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        // Each test has its own files dirs; FileProvider keeps the first ones it saw, as a process would.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        AppContext.setApplication(application);
        app.ui.PermissionHelper.setRequester(new PermissionHelper());
        // Camera permission is granted before the host and taker exist, so every test begins with
        // it already held.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Overriding onPictureReady is how results leave the taker; received stays null until a
        // bitmap arrives, which is what the waits below look for.
        taker = new WaiverPictureTaker(host) {
            @Override
            public void onPictureReady(@NonNull Bitmap result) {
                received = result;
            }
        };
    }

    /** Lets the background work finish and its results reach the main thread. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, about five seconds in all, idling the main
        // looper each round so posted callbacks run; on timeout it returns quietly and the
        // following assertions report the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The capture screen the taker opens, with the front camera it asks for. */
    private CaptureActivity openCaptureScreen() {
        taker.takeCameraPicture();
        // The taker starts the screen for a result on the host, so the host's shadow holds the
        // recorded intent whose extras are checked here.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("useFrontCamera", false));
        assertEquals(AppUrls.pictureCachePath, intent.getStringExtra("filePath"));
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    @Test
    public void photoTakenInTheCaptureScreenArrivesAs480Square() throws Exception {
        // Registers one front-facing camera at index 0 so the front camera the screen asks for
        // exists; the fallback test registers none.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        CaptureActivity capture = openCaptureScreen();
        ((TakePictureSubView) capture.findViewById(R.id.take_picture_view)).surfaceCreated(null);

        capture.findViewById(R.id.iv_capture).performClick();
        // The screen finishes asynchronously after the shutter, so the test waits for it before
        // reading its result code and data.
        waitFor(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        taker.onPictureActivityResult(34300, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        waitFor(() -> received != null);

        // Both sides come out at 480, a square, whatever size the camera's frame had.
        assertEquals(480, received.getWidth());
        assertEquals(480, received.getHeight());
    }

    @Test
    public void captureScreenWithoutACameraHandsOverToTheSystemCamera() {
        // The preview never got a camera: the shutter brings no photo back.
        CaptureActivity capture = openCaptureScreen();
        capture.findViewById(R.id.iv_capture).performClick();
        // With no camera the screen finishes at once and still reports RESULT_OK, so no wait is
        // needed here.
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        taker.onPictureActivityResult(34300, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

        // The empty result makes the taker start a second activity for result: the system capture
        // action, writing to a content URI under the app's FileProvider authority.
        Intent system = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, system.getAction());
        Uri output = system.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.obmenia.waiverforever.file_provider", output.getAuthority());
    }

    @Test
    public void pictureChosenFromTheAlbumArrives() throws Exception {
        taker.takePicture(true);
        // Item 1 of the chooser dialog is the album choice, as the ACTION_PICK intent asserted
        // next confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());

        // The gallery's picture, as its provider serves it.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 320 by 240 JPEG at quality 90 is registered for the URI, so the taker's reads through
        // the content resolver get those bytes.
        Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(host.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
        taker.onPictureActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().setData(picture));
        waitFor(() -> received != null);

        // Only the width is checked: the album picture keeps its 320 pixels, unlike the 480 square
        // the capture path delivers.
        assertEquals(320, received.getWidth());
    }
}
