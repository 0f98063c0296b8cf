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
 * A scan asked for by a view: camera permission, the scanner, then the result broadcast under the
 * caller's request id (as the waiver list and AnswerView receive it).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanDelegateActivityTest {
    private final List<Intent> broadcasts = new ArrayList<>();
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        AppContext.setApplication(application);
        app.ui.PermissionHelper.setRequester(new PermissionHelper());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.obmenia.waiverforever.action.scan_result"));
    }

    private ActivityController<ScanDelegateActivity> start() {
        ScanDelegateActivity.start(application, ScanResult.TYPE_PDF417, "Scan the licence", "waiver_list_scan");
        Intent started = shadowOf(application).getNextStartedActivity();
        return Robolectric.buildActivity(ScanDelegateActivity.class, started).setup();
    }

    @Test
    public void pdf417ScanIsBroadcastUnderTheRequestId() {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ScanDelegateActivity> controller = start();

        // No Vision detector on this machine: the ZXing scanner opens for PDF417 with the tip.
        Intent scanner = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CustomCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals("PDF_417", scanner.getStringExtra("SCAN_FORMATS"));
        assertEquals("Scan the licence", scanner.getStringExtra("PROMPT_MESSAGE"));

        // Recreated while the scanner is open (e.g. rotation): the answer still carries the id.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "@ANSI 636000080002DL").putExtra("SCAN_RESULT_FORMAT", "PDF_417"));
        shadowOf(Looper.getMainLooper()).idle();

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

        shadowOf(controller.get()).receiveResult(scanner, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, broadcasts.size());
        assertEquals("waiver_list_scan", broadcasts.get(0).getStringExtra("requestId"));
        assertFalse(broadcasts.get(0).hasExtra("success"));
    }

    @Test
    public void refusedPermissionFinishesWithoutScanOrBroadcast() {
        ActivityController<ScanDelegateActivity> controller = start();

        // The rationale comes first; cancelling it refuses the permission.
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
        assertTrue(broadcasts.isEmpty());
    }
}
