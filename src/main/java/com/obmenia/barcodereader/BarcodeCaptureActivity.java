/*
 * Detection runs as a chain: the BarcodeDetector hands frames to a MultiProcessor, which gives
 * each barcode its own tracker from the factory, and each tracker reports new barcodes back to
 * this screen through onBarcodeDetected. The camera is tied to the preview surface: it starts when
 * the surface is created, stops when it is destroyed, and is released in onDestroy. The delivered
 * flag makes the first reported barcode the only result.
 */
package com.obmenia.barcodereader;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.obmenia.app.BaseOldActivity;
import com.obmenia.barcodereader.model.ScanResult;
import com.obmenia.barcodereader.ui.camera.GraphicOverlay;
import com.obmenia.waiverforever.R;

import java.io.IOException;

import app.log.LogUtil;

/**
 * The Google Vision scanner. Extras: "useFrontCamera", "AutoFocus", "formats" (Barcode format
 * bits) and "tip". The first barcode found is returned with RESULT_OK as the ScanResult extra
 * "googleBarcodeScannerScanResult"; leaving without one returns RESULT_CANCELED.
 */
public class BarcodeCaptureActivity extends BaseOldActivity implements BarcodeGraphicTracker.BarcodeUpdateListener {
    private CameraSource cameraSource;
    private SurfaceView preview;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;
    /**
     * Read and set only inside the runOnUiThread block, so barcodes reported together from the
     * detector's thread still yield one result.
     */
    private boolean delivered = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);
        preview = findViewById(R.id.sv_preview);
        graphicOverlay = findViewById(R.id.graphic_overlay);
        ((TextView) findViewById(R.id.tv_prompt)).setText(getIntent().getStringExtra("tip"));

        // Without the "formats" extra every format is searched for.
        BarcodeDetector detector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(getIntent().getIntExtra("formats", Barcode.ALL_FORMATS))
                .build();
        detector.setProcessor(new MultiProcessor.Builder<>(new BarcodeTrackerFactory(graphicOverlay, this)).build());
        boolean front = getIntent().getBooleanExtra("useFrontCamera", false);
        // The preview size and rate are requests; the size actually used is read back from the
        // camera source after it starts.
        cameraSource = new CameraSource.Builder(this, detector)
                .setFacing(front ? CameraSource.CAMERA_FACING_FRONT : CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .setAutoFocusEnabled(getIntent().getBooleanExtra("AutoFocus", false))
                .build();

        // start needs a ready surface, so the camera starts from surfaceCreated rather than from
        // onCreate.
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                startCamera(holder);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                cameraSource.stop();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
    }

    private void startCamera(SurfaceHolder holder) {
        try {
            cameraSource.start(holder);
            Size size = cameraSource.getPreviewSize();
            // The preview size can be null; the overlay's camera info is then left unset.
            if (size != null) {
                // The preview stands in portrait, so its sides are swapped for the overlay.
                graphicOverlay.setCameraInfo(Math.min(size.getWidth(), size.getHeight()),
                        Math.max(size.getWidth(), size.getHeight()), cameraSource.getCameraFacing());
            }
        } catch (IOException | RuntimeException e) {
            // finish without setResult returns RESULT_CANCELED, as when the user closes the
            // screen.
            LogUtil.error("BarcodeCapture", "camera failed to start: " + e.getMessage());
            finish();
        }
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        // Detections arrive on the detector's thread; the result and finish must run on the UI
        // thread.
        runOnUiThread(() -> {
            if (delivered) {
                return;
            }
            delivered = true;
            setResult(RESULT_OK, new Intent().putExtra("googleBarcodeScannerScanResult", ScanResult.newInstance(barcode)));
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the camera and detector; stop alone, in surfaceDestroyed, only halts the preview.
        cameraSource.release();
    }
}
