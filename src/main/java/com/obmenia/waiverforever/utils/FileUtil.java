/*
 * File helpers for recursive deletion, whole-file reading, text writing with parent directory
 * creation, and in-place sorting of files by modification time. The methods are independent and
 * share no state.
 */
package com.obmenia.waiverforever.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtil {

    public static void deleteRecursively(File file) {
        // Children are removed depth-first because File.delete fails on a non-empty directory;
        // listFiles returns null on an I/O error, which leaves only the final delete attempt, and
        // that result is ignored.
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File each : listFiles) {
                    deleteRecursively(each);
                }
            }
        }

        file.delete();
    }

    public static void deleteFile(@Nullable String imagePath) {
        // Null or empty paths are a no-op; any other path is deleted whether it is a single file
        // or a directory tree.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        File file = new File(imagePath);
        deleteRecursively(file);
    }

    @NonNull
    public static byte[] readBytes(File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 8192;
        byte[] buffer = new byte[bufferSize];

        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
        } finally {
            // The input stream is closed even when read throws; closing the ByteArrayOutputStream
            // has no effect on its contents.
            inputStream.close();
        }
        byteBuffer.close();

        return byteBuffer.toByteArray();
    }

    public static void writeText(@Nullable String content, @NonNull String path) throws IOException {
        FileWriter writer = null;
        try {
            File textFile = new File(path);
            File parentFile = textFile.getParentFile();
            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    throw new IOException("Can not create dir: " + parentFile.getAbsolutePath());
                }
            }

            // FileWriter truncates an existing file, so null content leaves an empty file.
            writer = new FileWriter(textFile);
            if (content != null) {
                writer.write(content);
            }
            writer.flush();
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    public static void sortByLastModified(@NonNull List<File> files, final boolean ascendant) {
        // Sorts in place; ascendant true puts the oldest file first, and equal timestamps keep
        // their order because Collections.sort is stable.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.lastModified() > o2.lastModified()) {
                    return ascendant ? 1 : -1;
                } else if (o1.lastModified() < o2.lastModified()) {
                    return ascendant ? -1 : 1;
                } else {
                    return 0;
                }
            }
        });
    }

}
