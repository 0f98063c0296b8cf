package com.obmenia.waiverforever.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import app.ui.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtil {

    /**
     * Writes src to path as a file, scaled down to fit inside width x height with its aspect ratio
     * kept. An image that already fits is written at its own size. Missing parent directories are
     * created first. src is never recycled here; the caller still owns it. Example: a 4000x3000
     * image into a 1000x1000 box gives ratios 4.0 and 3.0, so both sides are divided by 4.0,
     * giving 1000x750.
     */
    public static File saveScaledBitmap(Bitmap src, int width, int height, Bitmap.CompressFormat format, int quality, String path) throws IOException {
        File dirFile = new File(path).getParentFile();
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                throw new IOException("Fail to create dir: " + dirFile);
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            if (src.getWidth() <= width && src.getHeight() <= height) {
                src.compress(format, quality, fos);
            } else {
                float bitmapRatio = src.getWidth() * 1.0f / width;
                float bitmapRatioHeight = src.getHeight() * 1.0f / height;
                int targetWidth, targetHeight;
                // Dividing both sides by the larger ratio brings that side exactly to its limit
                // and keeps the other side inside its own.
                if (bitmapRatio >= bitmapRatioHeight) {
                    targetWidth = (int) (src.getWidth() / bitmapRatio);
                    targetHeight = (int) (src.getHeight() / bitmapRatio);
                } else {
                    targetWidth = (int) (src.getWidth() / bitmapRatioHeight);
                    targetHeight = (int) (src.getHeight() / bitmapRatioHeight);
                }
                // The target has nearly the same aspect as src, so this is mostly a scale. Int
                // truncation can crop at most about a pixel.
                Bitmap bitmap = ThumbnailUtils.extractThumbnail(src, targetWidth, targetHeight);
                bitmap.compress(format, quality, fos);
                // Only the scaled copy is recycled here.
                bitmap.recycle();
            }
        } finally {
            // Closing happens in finally, so the stream is released even if compress throws.
            IoUtils.closeQuietly(fos);
        }
        return new File(path);
    }


    /**
     * <p>
     * Reads the EXIF data for the given file. Returns 0 for Normal (or non-jpeg image), 90 for Rotate 90 CW, 180 for Rotate 180, and 270 for Rotate 270 CW
     *
     * @param fileName The decoded file path
     * @return One of the orientation 0, 90, 180, or 270.
     */
    @IntRange(from = 0, to = 270)
    public static int getExifRotation(@NonNull String fileName) {
        // Stays 0 for a normal orientation, for flipped or transposed values, and when the file
        // can't be read.
        int result = 0;

        try {
            int exifOrientation = new ExifInterface(fileName).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * <p>
     * Rotates the given bitmap by the given degrees. If a new rotated {@link Bitmap} is created, the given one is recycled.
     * If the rotation fails, the given {@link Bitmap} is returned.
     *
     * @param bitmap  The {@link Bitmap} to rotate.
     * @param degrees Degrees. Values of 0, 90, 180, 270 will work fine.
     * @return The rotate {@link Bitmap}.
     */
    public static Bitmap rotateBitmap(@NonNull Bitmap bitmap, @IntRange(from = 0, to = 270) int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedBitmap = null;
        try {
            // Passing true filters the pixels while they are resampled.
            rotatedBitmap = bitmap != null ? Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rotatedBitmap == null) {
            rotatedBitmap = bitmap;
        }
        // createBitmap may return the same object it was given. It must not be recycled then,
        // because it is what this method returns.
        if (bitmap != rotatedBitmap) {
            bitmap.recycle();
        }
        return rotatedBitmap;
    }

    private static class ScaleBitmapFailException extends Exception {
        public ScaleBitmapFailException(String detailMessage) {
            super(detailMessage);
        }
    }
}
