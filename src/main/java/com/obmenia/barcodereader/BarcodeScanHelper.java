/*
 * Starts a barcode scan with one of two scanners and turns the returned intent into a ScanResult.
 * startScan first stops with a toast when the device reports no camera. If the vision barcode
 * detector is available, it opens BarcodeCaptureActivity with the camera, focus, format and tip as
 * extras; if not, it falls back to the ZXing IntentIntegrator with CustomCaptureActivity.
 * getScanResult picks the parser by which result extra is present, so it handles the result from
 * either path.
 */
package com.obmenia.barcodereader;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.barcodereader.model.ScanResult;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.ui.AppContext;
import app.ui.ToastUtils;

public class BarcodeScanHelper {

    /**
     * Null means availability has not been checked yet; after the first isOperational call the
     * answer is cached, so the detector is built only once per process.
     */
    private static Boolean operational;

    public static boolean isOperational() {
        if (operational == null) {
            BarcodeDetector detector = new BarcodeDetector.Builder(AppContext.getApplication()).build();
            operational = detector.isOperational();
            // The detector is built only to ask whether it is available, so it is released right
            // away.
            detector.release();
        }
        return operational;
    }

    @Nullable
    public static ScanResult getScanResult(@Nullable Intent data) {
        if (data == null) {
            return null;
        }

        // A ScanResult already serialized under this key is returned as is; a "SCAN_RESULT" extra
        // instead marks the ZXing layout and is parsed.
        if (data.hasExtra("googleBarcodeScannerScanResult")) {
            return (ScanResult) data.getSerializableExtra("googleBarcodeScannerScanResult");

        } else if (data.hasExtra("SCAN_RESULT")) {
            // The integrator's own request code and RESULT_OK are passed so that
            // parseActivityResult accepts the data whatever codes the caller really received.
            IntentResult result = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, data);
            return ScanResult.newInstance(result);
        }
        return null;
    }

    public static void startScan(@NonNull Activity activity, int format, boolean useFrontCamera, @Nullable String tip, int requestCode) {
        if (Camera.getNumberOfCameras() == 0) {
            ToastUtils.showShort("No camera found");
            return;
        }

        if (isOperational()) {
            final Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
            intent.putExtra("useFrontCamera", useFrontCamera);
            intent.putExtra("AutoFocus", true);
            // 263 = QR code plus Code 128, Code 39 and Code 93
            intent.putExtra("formats", format == ScanResult.TYPE_TEXT ? 263 : format);
            intent.putExtra("tip", tip);
            activity.startActivityForResult(intent, requestCode);
        } else {
            // The fallback offers only two formats: PDF417 when that is requested, and QR code for
            // any other value, including TYPE_TEXT.
            String formatStr = format == ScanResult.TYPE_PDF417 ? IntentIntegrator.PDF_417 : IntentIntegrator.QR_CODE;
            // Camera id 1 is used for the front camera and 0 otherwise; the beep and saving of the
            // barcode image are turned off.
            IntentIntegrator integrator = new IntentIntegrator(activity).setCaptureActivity(CustomCaptureActivity.class).setDesiredBarcodeFormats(formatStr).setPrompt(tip).setCameraId(useFrontCamera ? 1 : 0).setBeepEnabled(false).setBarcodeImageEnabled(false);
            integrator.setRequestCode(requestCode);
            integrator.initiateScan();
        }
    }
}
