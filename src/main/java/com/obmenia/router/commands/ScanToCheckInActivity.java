/*
 * Scans a QR code and opens the detail screen of the signed document it names. launch starts the
 * activity; onCreate scans at once when the camera permission is already granted and otherwise
 * asks for it first. The scan runs under request code 1000, onActivityResult turns the result into
 * a document id, and the activity always finishes once a result arrives. attachBaseContext applies
 * the app's locale settings so the screen's strings follow the chosen language.
 */
package com.obmenia.router.commands;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.obmenia.barcodereader.BarcodeScanHelper;
import com.obmenia.barcodereader.model.ScanResult;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.recentlysigned.WaiversDetailActivity;
import com.obmenia.waiverforever.utils.ActivityLauncher;
import com.obmenia.waiverforever.utils.SharedPrefUtils;
import com.obmenia.waiverforever.utils.WaiverUtil;

import app.ui.LocaleManager;
import app.ui.PermissionHelper;
import app.ui.ToastUtils;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * CancelAdapt marks this activity to be left out of the autosize library's screen adaptation.
 */
public class ScanToCheckInActivity extends FragmentActivity implements CancelAdapt {
    public static void launch(@NonNull Context context) {
        ActivityLauncher.startActivity(
                context,
                new Intent(context, ScanToCheckInActivity.class)
        );
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking first skips the permission helper when the camera is already allowed, so the
        // scanner opens straight away.
        int permissionGranted = getPackageManager().checkPermission(
                Manifest.permission.CAMERA,
                getPackageName()
        );
        if (permissionGranted == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            // A grant starts the scan; a refusal finishes the activity because it has nothing else
            // to show.
            PermissionHelper.requestPermissions(this, new Runnable() {
                @Override
                public void run() {
                    startScan();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, getString(R.string.permission_denied_tip_for_qr_scan), Manifest.permission.CAMERA);
        }
    }

    private void startScan() {
        // Uses the same front-camera preference key as the attach-picture scanner, defaulting to
        // false when unset.
        boolean scanWithFrontCamera = SharedPrefUtils.getBoolean(
                this,
                "scan_with_front_camera",
                false);
        BarcodeScanHelper.startScan(
                this,
                256,
                scanWithFrontCamera,
                getString(R.string.qr_scan_tip_for_check_in),
                1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than a successful result for request code 1000, such as a cancelled scan,
        // skips straight to finish.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            ScanResult result = BarcodeScanHelper.getScanResult(data);
            String id = null;
            if (result != null) {
                // The document id is taken from the scan's raw text; a null result or text with no
                // usable id leaves it empty and triggers the unrecognized-code toast.
                id = WaiverUtil.instance.extractDocId(result.rawData);
            }
            if (TextUtils.isEmpty(id)) {
                ToastUtils.showShort(R.string.unrecognized_qr_code);
            } else {
                WaiversDetailActivity.Companion.launchForDoc(this, id, null, null);
            }
        }
        // Finishes on every result so the screen never stays open after the scanner returns.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // 切换语言
        super.attachBaseContext(LocaleManager.instance.applyLocaleConfig(newBase));
    }
}
