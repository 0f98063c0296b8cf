/*
 * Drives ScanDelegateActivity as the app uses it: ScanDelegateActivity.start launches the
 * delegate, the delegate checks the camera permission and starts the scanner, and the scanner's
 * result returns to the delegate, which broadcasts it locally under the request id it was started
 * with. Setup gives the application a back camera and a receiver that records each scan-result
 * broadcast, so most tests assert on that list. Later tests open the scanner screen itself, a
 * short-answer form field that starts a scan, and the picture-attaching screen that reads a code.
 */
package com.obmenia.barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obmenia.router.commands.AttachPictureActivity;
import com.obmenia.template.component.BaseView;
import com.obmenia.template.component.FieldViewFactory;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.recentlysigned.UploadPictureActivity;

import json.JsonData;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obmenia.barcodereader.model.ScanResult;
import com.obmenia.waiverforever.utils.PermissionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

import app.ui.AppContext;

/**
 * Scanning: a scan asked for by a view (camera permission, the scanner, then the result broadcast
 * under the caller's request id, as the waiver list and AnswerView receive it), the scanner screen
 * closed to cancel (14.5), its camera switched and torch turned on (14.6, 14.7), a code scanned
 * into a short answer (14.4) and a waiver's code scanned to attach a picture to it (14.1).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanDelegateActivityTest {
    /**
     * Scan-result broadcasts received during the test, in arrival order; stays empty when nothing
     * was sent.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        AppContext.setApplication(application);
        app.ui.PermissionHelper.setRequester(new PermissionHelper());
        // A back-facing camera at id 0 gives the scanner a camera to open; the camera-switch test
        // adds a front one at id 1.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The filter holds only the scan-result action, so other local broadcasts are not
        // recorded.
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.obmenia.waiverforever.action.scan_result"));
    }

    /**
     * Starts the delegate the way callers do, for PDF417 with a prompt and the request id
     * waiver_list_scan, then builds it from the intent start() actually issued so those extras are
     * the ones under test.
     */
    private ActivityController<ScanDelegateActivity> start() {
        ScanDelegateActivity.start(application, ScanResult.TYPE_PDF417, "Scan the licence", "waiver_list_scan");
        Intent started = shadowOf(application).getNextStartedActivity();
        return Robolectric.buildActivity(ScanDelegateActivity.class, started).setup();
    }

    @Test
    public void pdf417ScanIsBroadcastUnderTheRequestId() {
        // With camera permission granted up front, the delegate goes straight to the scanner, with
        // no rationale.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ScanDelegateActivity> controller = start();

        // No Vision detector on this machine: the ZXing scanner opens for PDF417 with the tip.
        Intent scanner = shadowOf(controller.get()).getNextStartedActivity();
        // The scanner intent names CustomCaptureActivity and carries the format and prompt as
        // extras; TYPE_PDF417 is sent as the format name PDF_417.
        assertEquals(CustomCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals("PDF_417", scanner.getStringExtra("SCAN_FORMATS"));
        assertEquals("Scan the licence", scanner.getStringExtra("PROMPT_MESSAGE"));

        // Recreated while the scanner is open (e.g. rotation): the answer still carries the id.
        controller.recreate();
        // The result reaches the recreated instance, so the request id in the broadcast below
        // shows the delegate kept it across recreation.
        shadowOf(controller.get()).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "@ANSI 636000080002DL").putExtra("SCAN_RESULT_FORMAT", "PDF_417"));
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one broadcast, with success set, a ScanResult of the requested type and the raw
        // text unchanged; the delegate then finishes.
        assertEquals(1, broadcasts.size());
        Intent result = broadcasts.get(0);
        assertEquals("waiver_list_scan", result.getStringExtra("requestId"));
        assertTrue(result.getBooleanExtra("success", false));
        ScanResult data = (ScanResult) result.getSerializableExtra("data");
        assertEquals(ScanResult.TYPE_PDF417, data.type);
        assertEquals("@ANSI 636000080002DL", data.rawData);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void cancelledScanIsBroadcastWithoutSuccess() {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ScanDelegateActivity> controller = start();
        Intent scanner = shadowOf(controller.get()).getNextStartedActivity();

        // A cancelled result with no data intent still broadcasts under the request id, but with
        // no success extra at all rather than success false.
        shadowOf(controller.get()).receiveResult(scanner, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, broadcasts.size());
        assertEquals("waiver_list_scan", broadcasts.get(0).getStringExtra("requestId"));
        assertFalse(broadcasts.get(0).hasExtra("success"));
    }

    @Test
    public void refusedPermissionFinishesWithoutScanOrBroadcast() {
        // No permission is granted here, so the delegate shows a rationale dialog first.
        ActivityController<ScanDelegateActivity> controller = start();

        // The rationale comes first; cancelling it refuses the permission.
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Refusal starts no scanner, sends no broadcast and finishes the delegate, so a caller
        // waiting on the request id gets nothing.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
        assertTrue(broadcasts.isEmpty());
    }

    @Test
    public void scannerSwitchesCameraTurnsTheTorchOnAndClosesToCancel() {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // With a second camera, front-facing at id 1, the switch button is expected to be visible.
        ShadowCamera.addCameraInfo(1, front);
        ActivityController<ScanDelegateActivity> controller = start();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // The scanner is built from the delegate's own intent so it sees the same extras.
        CustomCaptureActivity scanner = Robolectric.buildActivity(CustomCaptureActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, scanner.findViewById(R.id.iv_switch_camera).getVisibility());
        scanner.findViewById(R.id.iv_switch_camera).performClick();
        // The preview is the first child of fl_preview; after the switch it asks for camera id 1,
        // the front one.
        DecoratedBarcodeView preview = (DecoratedBarcodeView) ((ViewGroup) scanner.findViewById(R.id.fl_preview)).getChildAt(0);
        assertEquals(1, preview.getBarcodeView().getCameraSettings().getRequestedCameraId());
        ImageView torch = scanner.findViewById(R.id.iv_torch);
        torch.performClick();
        // The torch icon is checked by the drawable resource it was created from.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_torch_on, shadowOf(torch.getDrawable()).getCreatedFromResId());

        // Close finishes the scanner with RESULT_CANCELED, the result the cancel test feeds to the
        // delegate.
        scanner.findViewById(R.id.iv_close).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }

    @Test
    public void scanIconFillsTheShortAnswerWithTheCode() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        // A short-answer field with prefix L- and an empty suffix, built through FieldViewFactory
        // as a form would build it.
        BaseView answer = FieldViewFactory.create(form, new JsonData("{\"type\":\"short_answer_field\",\"title_text\":\"Locker\","
                + "\"prefix_text\":\"L-\",\"suffix_text\":\"\",\"answer\":\"\"}"), false);
        form.setContentView(answer);

        // The field's scan button starts the delegate; the application's next started intent is
        // that request.
        answer.findViewById(R.id.scanButton).performClick();
        ActivityController<ScanDelegateActivity> controller = Robolectric.buildActivity(ScanDelegateActivity.class,
                shadowOf(application).getNextStartedActivity()).setup();
        Intent scanner = shadowOf(controller.get()).getNextStartedActivity();
        shadowOf(controller.get()).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "0427").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        shadowOf(Looper.getMainLooper()).idle();

        // The scanned 0427 is stored with the prefix, L- + 0427 = L-0427, in the field's JSON
        // answer.
        assertEquals("L-0427", answer.getJSONObject().getString("answer"));
    }

    @Test
    public void waiversCodeOpensTheUploadOfAPictureForIt() {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        // AttachPictureActivity starts a QR scan as soon as it is set up, permission having been
        // granted.
        AttachPictureActivity attach = Robolectric.buildActivity(AttachPictureActivity.class).setup().get();
        Intent scanner = shadowOf(attach).getNextStartedActivity();
        assertEquals("QR_CODE", scanner.getStringExtra("SCAN_FORMATS"));

        // The text after the WaiverForeverDocKey: prefix, w-1, is passed to UploadPictureActivity
        // as signedDocKey, and the attach screen finishes.
        shadowOf(attach).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "WaiverForeverDocKey:w-1").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));

        Intent upload = shadowOf(attach).getNextStartedActivity();
        assertEquals(UploadPictureActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("w-1", upload.getStringExtra("signedDocKey"));
        assertTrue(attach.isFinishing());
    }
}
