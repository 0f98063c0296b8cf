/*
 * Gets a picture from an in-app capture screen, the system camera or the photo album and hands a
 * Bitmap to the subclass's onPictureReady. takePicture either starts the capture path directly or
 * lets the user choose camera or album. Each path starts an activity for result with its own
 * request code, and the host activity must forward its results to onPictureActivityResult. That
 * method dispatches on the code and decodes the image: on BackgroundExecutor for the two camera
 * codes, on the calling thread for the album code. It then returns to the main thread to dismiss
 * the progress dialog and deliver the bitmap. The capture screen and album branch share the file
 * at AppUrls.pictureCachePath, while the system camera writes to tempFile.
 */
package com.obmenia.waiverforever.image;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.obmenia.barcodereader.CaptureActivity;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.app.AppUrls;
import com.obmenia.waiverforever.utils.BackgroundExecutor;
import com.obmenia.waiverforever.utils.BitmapUtil;
import com.obmenia.waiverforever.utils.ImageUtil;

import app.ui.AppContext;
import app.ui.IoUtils;
import app.ui.PermissionHelper;
import app.ui.ThreadUtils;

import java.io.File;
import java.io.InputStream;

import app.dialog.ProgressDialogHelper;

import crash.CrashLogger;

public abstract class WaiverPictureTaker {
    private final FragmentActivity activity;
    /**
     * Created once in the constructor and reused for every system-camera shot; it is null if the
     * cache directory or file could not be made.
     */
    private final File tempFile;
    private final ProgressDialogHelper progressDialog;

    public WaiverPictureTaker(@NonNull FragmentActivity activity) {
        this.activity = activity;
        this.tempFile = createTempPictureFile();
        this.progressDialog = new ProgressDialogHelper(activity);
    }

    public void takeCameraPicture() {
        this.takePicture(false);
    }

    /**
     * true shows a two-item chooser whose index 0 is camera and 1 is album, matching
     * onPhotoSourceChosen; false goes straight to the camera permission check.
     */
    public void takePicture(boolean chooseFromDisk) {
        if (chooseFromDisk) {
            new AlertDialog.Builder(activity)
                    .setItems(new String[]{
                            activity.getString(R.string.take_photo_from_camera),
                            activity.getString(R.string.take_photo_from_album)
                    }, (dialog, which) -> onPhotoSourceChosen(dialog, which)).create().show();
        } else {
            checkCameraPermissionAndCapture();
        }
    }

    private void onPhotoSourceChosen(DialogInterface dialog, int which) {
        // Any index other than 0 opens the album picker.
        if (which == 0) {
            checkCameraPermissionAndCapture();
        } else {
            launchAlbumPicker();
        }
    }

    public void checkCameraPermissionAndCapture() {
        // On grant this opens the in-app capture screen; a denial does nothing beyond what
        // PermissionHelper shows with the given tip.
        PermissionHelper.requestPermissions(activity, () -> launchCaptureActivity(), () -> ignoreDeniedPermissionSilently(), activity.getString(R.string.permission_denied_tip_for_take_photo), "android.permission.CAMERA");
    }

    public void onPictureActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped before any progress dialog is shown.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        // 34300 is the code launchCaptureActivity uses. A result without data is treated as a
        // failed capture and falls back to the system camera; otherwise the file the capture
        // screen wrote is decoded off the main thread.
        if (requestCode == 34300) {
            if (data == null) {
                recoverCameraCapture();
            } else {
                progressDialog.showProgress(null);
                BackgroundExecutor.execute(() -> {
                    processAppFileAsync();
                });
            }
            return;
        }
        // 34200 is the system camera started by launchSystemCamera, which wrote into tempFile
        // rather than returning data.
        if (requestCode == 34200) {
            progressDialog.showProgress(null);
            BackgroundExecutor.execute(() -> {
                processCameraFile();
            });
            return;
        }
        // 34400 is the album picker. Unlike the camera codes, this branch decodes on the calling
        // thread and only posts the delivery to the main thread.
        if (requestCode == 34400 && resultCode == android.app.Activity.RESULT_OK) {
            progressDialog.showProgress(null);
            InputStream inputStream = null;
            try {
                Uri uri = data.getData();
                inputStream = activity.getContentResolver().openInputStream(uri);
                int rotation = 0;
                Cursor cursor = null;
                // The EXIF rotation is read from the file path in the media store's DATA column;
                // any failure here leaves rotation at 0, so the image is delivered unrotated.
                try {
                    cursor = activity.getContentResolver().query(uri, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                        rotation = ImageUtil.getExifRotation(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // The picked image is passed with 480, 480, JPEG and quality 75 to
                // ImageUtil.saveScaledBitmap, written to the shared cache path and recycled. Only
                // the copy decoded back from that path is delivered, rotated first when rotation
                // is nonzero, for example by 90.
                ImageUtil.saveScaledBitmap(bitmap, 480, 480, Bitmap.CompressFormat.JPEG, 75, AppUrls.pictureCachePath);
                bitmap.recycle();
                if (rotation != 0) {
                    bitmap = ImageUtil.rotateBitmap(BitmapFactory.decodeFile(AppUrls.pictureCachePath), rotation);
                } else {
                    bitmap = BitmapFactory.decodeFile(AppUrls.pictureCachePath);
                }
                final Bitmap result = bitmap;
                ThreadUtils.postToMainThread(() -> deliverBitmap(result));
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismissProgress();
            } finally {
                IoUtils.closeQuietly(inputStream);
            }
        }
    }

    private void recoverCameraCapture() {
        // Reports the missing-data case to CrashLogger, then asks for camera permission again and
        // launches the system camera.
        CrashLogger.report(new TakePictureBySystemCameraException());
        PermissionHelper.requestPermissions(activity, () -> launchSystemCamera(), () -> ignoreDeniedPermission(), activity.getString(R.string.permission_denied_tip_for_take_photo), "android.permission.CAMERA");
    }

    private void deliverBitmap(Bitmap result) {
        progressDialog.dismissProgress();
        onPictureReady(result);
    }

    private void processCameraFile() {
        // Runs on BackgroundExecutor, so all UI work below is posted back with runOnUiThread.
        Bitmap decoded = BitmapUtil.decode(tempFile.getAbsolutePath());
        // A file that does not decode only closes the progress dialog, as in the album branch.
        if (decoded == null) {
            ThreadUtils.runOnUiThread(() -> progressDialog.dismissProgress());
            return;
        }
        // createScaledBitmap produces exactly 480 by 480 with filtering, whatever the source's
        // aspect ratio.
        final Bitmap result = Bitmap.createScaledBitmap(decoded, 480, 480, true);
        ThreadUtils.runOnUiThread(() -> onCameraBitmapReady(result));
    }

    private void onCameraBitmapReady(Bitmap result) {
        // Reports the successful system-camera path to CrashLogger before delivering.
        CrashLogger.report(new TakePictureBySystemCameraSuccessException());
        progressDialog.dismissProgress();
        onPictureReady(result);
    }

    private void processAppFileAsync() {
        // Decodes the file the capture screen wrote, with the same null handling and 480 by 480
        // scaling as processCameraFile.
        Bitmap decoded = BitmapUtil.decode(AppUrls.pictureCachePath);
        if (decoded == null) {
            ThreadUtils.runOnUiThread(() -> progressDialog.dismissProgress());
            return;
        }
        final Bitmap result = Bitmap.createScaledBitmap(decoded, 480, 480, true);
        ThreadUtils.runOnUiThread(() -> deliverCompressedPhoto(result));
    }

    private void deliverCompressedPhoto(Bitmap result) {
        progressDialog.dismissProgress();
        onPictureReady(result);
    }

    private static void ignoreDeniedPermission() {
    }

    private static void ignoreDeniedPermissionSilently() {
    }

    private void launchCaptureActivity() {
        Intent intent = new Intent(activity, CaptureActivity.class);
        // Asks the capture screen for the front camera and names the output path, which is the
        // path processAppFileAsync later decodes.
        intent.putExtra("useFrontCamera", true);
        intent.putExtra("filePath", AppUrls.pictureCachePath);
        activity.startActivityForResult(intent, 34300);
    }

    public void launchAlbumPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 34400);
    }

    /**
     * Makes the external cache's image folder if needed, deletes any leftover file and creates an
     * empty one. Any failure along the way returns null.
     */
    private File createTempPictureFile() {
        try {
            File cacheDir = new File(AppContext.getApplication().getExternalCacheDir(), "image");
            File tempFile = new File(cacheDir, "temp_picture.jpg");
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    return null;
                }
            }
            if (tempFile.exists()) {
                if (!tempFile.delete()) {
                    return null;
                }
            }
            if (tempFile.createNewFile()) {
                return tempFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void launchSystemCamera() {
        try {
            File tempFile = this.tempFile;

            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            Uri uri;
            // From Android N a file URI cannot be handed to another app, so the file goes through
            // the FileProvider authority and the camera app gets read and write grants. Older
            // versions pass the plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, "com.obmenia.waiverforever.file_provider", tempFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(tempFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            activity.startActivityForResult(intent, 34200);
        } catch (Exception e) {
            e.printStackTrace();
            CrashLogger.report(new TakePictureBySystemCameraFailException(e));
        }
    }

    /**
     * Called on the main thread with the final bitmap, after the progress dialog has been
     * dismissed.
     */
    public abstract void onPictureReady(@NonNull Bitmap result);

    /**
     * These exception types carry nothing but their class and, here, the cause; they are only
     * created to be passed to CrashLogger.report.
     */
    private static class TakePictureBySystemCameraFailException extends Exception {
        public TakePictureBySystemCameraFailException(Exception e) {
            super(e);
        }
    }

    private static class TakePictureBySystemCameraSuccessException extends Exception {
    }

    private static class TakePictureBySystemCameraException extends Exception {
    }
}
