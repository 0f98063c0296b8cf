/*
 * Bridges a scan request to a local broadcast. start launches it with the format, tip, request id
 * and the saved front-camera setting. onCreate asks for the camera permission and then calls
 * BarcodeScanHelper.startScan with request code 1000, or finishes if the permission is refused.
 * onActivityResult then sends the scan_result action tagged with the request id and finishes. The
 * success flag and the data are added only for an OK result that parses into a successful
 * ScanResult.
 */
package com.obmenia.barcodereader;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.obmenia.barcodereader.model.ScanResult;
import com.obmenia.waiverforever.utils.SharedPrefUtils;

import app.ui.LocaleManager;
import app.ui.PermissionHelper;
import app.ui.ToastUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ScanDelegateActivity extends FragmentActivity {

    private String requestId = null;

    public static void start(@NonNull Context activity, int format, @Nullable String tip, String requestId) {
        Intent starter = new Intent(activity, ScanDelegateActivity.class);
        starter.putExtra("format", format);
        boolean sfc = SharedPrefUtils.getBoolean(activity, "scan_with_front_camera", false);
        starter.putExtra("useFrontCamera", sfc);
        starter.putExtra("tip", tip);
        starter.putExtra("requestId", requestId);
        // The flag is needed because the given context may be something other than an Activity,
        // such as the application context.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(starter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Intent scanIntent = new Intent("com.obmenia.waiverforever.action.scan_result");
        scanIntent.putExtra("requestId", requestId);

        // 1000 matches the code passed in onCreate. A cancelled scan or any other code skips this
        // block but still broadcasts with only the request id. For example, backing out of the
        // scanner gives RESULT_CANCELED and a reply without success.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            ScanResult scanResult = BarcodeScanHelper.getScanResult(data);
            // On failure the toast is shown, but the broadcast still goes out without the success
            // extra, so listeners are not left waiting.
            if (scanResult == null || !scanResult.success) {
                ToastUtils.showShort(StringResIds.scanFailed);
            } else {
                scanIntent.putExtra("success", true);
                scanIntent.putExtra("data", scanResult);
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(scanIntent);

            finish();
            return;
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(scanIntent);

        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the check below, so a recreated activity still tags its broadcast.
        requestId = getIntent().getStringExtra("requestId");
        // The scan was already started before the activity was recreated
        if (savedInstanceState != null) {
            return;
        }

        // A missing format falls back to 0, which startScan passes on unchanged.
        final int format = getIntent().getIntExtra("format", 0);
        final boolean useFrontCamera = getIntent().getBooleanExtra("useFrontCamera", false);
        final String tip = getIntent().getStringExtra("tip");

        PermissionHelper.requestPermissions(this, new Runnable() {
            @Override
            public void run() {
                BarcodeScanHelper.startScan(ScanDelegateActivity.this, format, useFrontCamera, tip, 1000);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // A refused permission ends the activity without sending any broadcast.
                finish();
            }
        }, getString(StringResIds.cameraPermissionTip), Manifest.permission.CAMERA);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.instance.applyLocaleConfig(newBase));
    }
}
