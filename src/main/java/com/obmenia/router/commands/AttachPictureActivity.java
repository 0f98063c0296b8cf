/*
 * Scans a QR code with the camera and opens the picture-upload screen for the signed document it
 * names. onCreate asks for the camera permission, startScan launches the scanner under request
 * code 1000, and onActivityResult turns the scanned text into a document key. The activity
 * finishes after the scan whatever the outcome, and right away if permission is refused.
 */
package com.obmenia.router.commands;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obmenia.barcodereader.BarcodeScanHelper;
import com.obmenia.barcodereader.model.ScanResult;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.app.BaseFragmentActivity;
import com.obmenia.waiverforever.recentlysigned.UploadPictureActivity;
import com.obmenia.waiverforever.utils.SharedPrefUtils;
import com.obmenia.waiverforever.utils.WaiverUtil;

import app.log.LogUtil;
import app.ui.PermissionHelper;
import app.ui.ToastUtils;

public class AttachPictureActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first runnable runs once the camera permission is granted, the second when it is
        // refused; refusal closes this screen because it has nothing else to show.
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

    private void startScan() {
        // The front-camera preference defaults to false when it has never been saved.
        boolean scanWithFrontCamera = SharedPrefUtils.getBoolean(
                this,
                "scan_with_front_camera",
                false);
        BarcodeScanHelper.startScan(
                this,
                256,
                scanWithFrontCamera,
                getString(R.string.qr_scan_tip_for_attach_picture),
                1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug("AttachPicture", "onActivityResult()->requestCode:" + requestCode + " resultCode:" + resultCode);

        // Only a successful result for the scan's request code 1000 is processed; a cancelled scan
        // or any other code falls through to the plain finish below.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                ScanResult scanResult = BarcodeScanHelper.getScanResult(data);
                String docKey = null;
                if (scanResult != null) {
                    // A missing result or text from which no document id can be taken leaves
                    // docKey empty or null, which is reported with a toast instead of opening the
                    // upload screen.
                    docKey = WaiverUtil.instance.extractDocId(scanResult.rawData);
                }
                if (TextUtils.isEmpty(docKey)) {
                    ToastUtils.showShort(R.string.unrecognized_qr_code);
                } else {
                    UploadPictureActivity.startBySignedDocKey(
                            this,
                            docKey,
                            2000
                    );
                }
                // Finishes after the upload screen is started, so this scan screen does not stay
                // in the back stack.
                finish();
                return;
            }
        }
            finish();
    }
}
