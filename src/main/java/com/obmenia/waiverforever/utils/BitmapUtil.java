/*
 * Turns Android bitmaps into compressed bytes or files, reads image files back into bitmaps, and
 * renders a ZXing BitMatrix as a black-and-white bitmap. The methods share no state, and each
 * works on its own from the arguments it is given.
 */
package com.obmenia.waiverforever.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.common.BitMatrix;

import app.ui.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtil {

    /**
     * Returns null when the bitmap can't be written in the format.
     */
    @Nullable
    public static byte[] compress(@NonNull Bitmap bitmap, @NonNull Bitmap.CompressFormat format, int quality) {
        // The whole encoded image is built in memory before it is returned as one array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(format, quality, out)) {
            return null;
        }
        return out.toByteArray();
    }

    /**
     * Missing parent directories are created first.
     */
    public static void saveToFile(@NonNull Bitmap bitmap, @NonNull File file, @NonNull Bitmap.CompressFormat format, int quality) throws IOException {
        File dir = file.getParentFile();
        // A path without a parent part skips this check, and an existing directory is not created
        // again.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Fail to create dir: " + dir);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (!bitmap.compress(format, quality, fos)) {
                throw new IOException("Fail to write bitmap: " + file);
            }
        } finally {
            // This runs whether compress succeeded or threw, so the stream is closed on both
            // paths.
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Returns null when the file is missing or is no image.
     */
    @Nullable
    public static Bitmap decode(@NonNull String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * One pixel per module: set modules black, the others white.
     */
    @NonNull
    public static Bitmap process(@NonNull BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // The array is row-major. For a width of 3, the module at x=2, y=1 lands at index 1*3+2 =
        // 5.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 takes the Color.BLACK and Color.WHITE ints as they are, so each module maps to
        // exactly one opaque pixel.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
