/*
 * Downloads a remote document to a local file. downloadPdf reports a first indeterminate step and
 * starts the request with a PdfDownloadCallback. That callback later runs writeResponseBody in a
 * background task, which streams the body to disk while reporting percentages through the same
 * DownloadListener.
 */
package com.obmenia.waiverforever.recentlysigned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.WaiverApi;
import app.ui.AppContext;
import app.ui.IoUtils;

import com.obmenia.waiverforever.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * 下载远程的PDF到本地的文件中
 */
public class WaiverPdfDownloader {


    public interface DownloadListener {
        /**
         * 进度回调
         *
         * @param msg      进度信息
         * @param progress 0-100,-1表示进度未知
         */
        void onProgress(@NonNull String msg, int progress);

        /**
         * 整个流程处理完毕，文件路径可用
         */
        void onSuccess();

        /**
         * 下载失败
         *
         * @param message 错误文案
         * @param throwable 异常堆栈
         */
        void onFailure(@NonNull String message, @Nullable Throwable throwable);
    }


    public static void downloadPdf(@NonNull String url, @NonNull String saveFile, boolean downloadMediaOnly, @NonNull DownloadListener listener) {
        //开始获取PDF
        listener.onProgress(AppContext.getContextOrDefault().getString(R.string.parsing_resource_url), -1);
        // saveFile travels inside the callback until the body arrives.
        WaiverApi.downloadDocument(url, downloadMediaOnly, new PdfDownloadCallback(listener, saveFile));
    }


    static void writeResponseBody(ResponseBody body, String path, DownloadListener listener) throws Exception {
        byte[] buf = new byte[4096];
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            long total = body.contentLength();
            long current = 0;
            // Starts at 0, so a computed 0% is never reported; the first report comes once
            // progress differs from it.
            int lastProgress = 0;
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(new File(path));
            while (true) {
                int r = inputStream.read(buf);
                if (r == -1) {
                    break;
                }
                outputStream.write(buf, 0, r);
                current += r;
                int progress = -1;
                if (total > 0) {
                    // Percent of contentLength written so far; for example, 4096 of 8000 bytes
                    // gives 51. When the length is unknown (0 or less), progress stays -1, which
                    // is reported once.
                    progress = (int) (current * 100f / total);
                }
                if (lastProgress != progress) {
                    lastProgress = progress;
                    listener.onProgress(AppContext.getContextOrDefault().getString(R.string.downloading), progress);
                }
            }
            outputStream.flush();
        } finally {
            // Both streams are closed even when a read or write throws, and the exception still
            // reaches the caller.
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
    }


}
