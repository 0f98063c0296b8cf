package com.obmenia.barcodereader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.obmenia.app.BaseOldActivity;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.utils.BackgroundExecutor;
import com.obmenia.waiverforever.utils.BitmapUtil;
import com.obmenia.waiverforever.utils.ImageUtil;
import com.obmenia.waiverforever.widget.view.TakePictureSubView;

import java.io.File;

import app.log.LogUtil;

/**
 * In-app photo capture: a camera preview ("useFrontCamera" picks the front camera) and a shutter.
 * The photo is written upright as a JPEG to the "filePath" extra and the screen returns RESULT_OK
 * with a data intent. When no photo can be taken it returns RESULT_OK without data, which the
 * caller takes as a failed capture; closing returns RESULT_CANCELED.
 */
public class CaptureActivity extends BaseOldActivity {
    private TakePictureSubView pictureView;
    private String filePath;
    private boolean capturing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        filePath = getIntent().getStringExtra("filePath");
        pictureView = findViewById(R.id.take_picture_view);
        pictureView.cameraName = getIntent().getBooleanExtra("useFrontCamera", false) ? "front" : "back";
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
        findViewById(R.id.iv_capture).setOnClickListener(v -> takePicture());
    }

    private void takePicture() {
        if (capturing) {
            return;
        }
        capturing = true;
        Camera camera = pictureView.camera;
        if (camera == null) {
            finishWithoutPicture();
            return;
        }
        try {
            camera.takePicture(null, null, (data, cam) -> BackgroundExecutor.execute(() -> savePicture(data)));
        } catch (RuntimeException e) {
            LogUtil.error("CaptureActivity", "takePicture failed: " + e.getMessage());
            finishWithoutPicture();
        }
    }

    private void savePicture(byte[] data) {
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            bitmap = ImageUtil.rotateBitmap(bitmap, pictureRotation());
            BitmapUtil.saveToFile(bitmap, new File(filePath), Bitmap.CompressFormat.JPEG, 90);
            runOnUiThread(() -> {
                setResult(RESULT_OK, new Intent().putExtra("filePath", filePath));
                finish();
            });
        } catch (Exception e) {
            LogUtil.error("CaptureActivity", "savePicture failed: " + e.getMessage());
            runOnUiThread(this::finishWithoutPicture);
        }
    }

    private void finishWithoutPicture() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The sensor's mounting angle corrected by the display rotation, so the saved photo stands as
     * the preview showed it.
     */
    private int pictureRotation() {
        int facing = "front".equals(pictureView.cameraName) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int displayDegrees;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: displayDegrees = 90; break;
            case Surface.ROTATION_180: displayDegrees = 180; break;
            case Surface.ROTATION_270: displayDegrees = 270; break;
            default: displayDegrees = 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                        ? (info.orientation + displayDegrees) % 360
                        : (info.orientation - displayDegrees + 360) % 360;
            }
        }
        return 0;
    }
}
