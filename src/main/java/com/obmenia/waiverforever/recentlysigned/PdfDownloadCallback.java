/*
 * Takes the result of the document request started by WaiverPdfDownloader.downloadPdf and passes
 * it to the caller's listener. Errors go straight to onFailure, while a successful body is handed
 * to a PdfWriteTask that saves it to path.
 */
package com.obmenia.waiverforever.recentlysigned;

import androidx.annotation.NonNull;

import crash.CrashLogger;
import app.network.BaseCallback;
import app.ui.AppContext;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.utils.BackgroundExecutor;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 回调资源url文件下载地址
 */
class PdfDownloadCallback extends BaseCallback<ResponseBody> {
    final WaiverPdfDownloader.DownloadListener listener;
    final String path;

    @Override
    public void onError(@NonNull Call<ResponseBody> call, @NonNull ErrorInfo errorInfo) {

        // Only failures that carry a throwable are logged; message-only errors go to the listener
        // alone.
        if (errorInfo.throwable!=null){
            CrashLogger.log(new Throwable("PdfDownloadException", errorInfo.throwable));
        }
        // A null message becomes an empty string because onFailure takes a non-null message.
        listener.onFailure(errorInfo.msg==null?"":errorInfo.msg,errorInfo.throwable);
    }

    @Override
    public void onSuccess(@NonNull Call<ResponseBody> call, @NonNull ResponseBody body) {
        listener.onProgress(AppContext.getContextOrDefault().getString(R.string.downloading), -1);
        // The body is streamed to disk through BackgroundExecutor rather than inside this
        // callback.
        BackgroundExecutor.execute(new PdfWriteTask(this, body));
    }

    PdfDownloadCallback(WaiverPdfDownloader.DownloadListener listener, String path) {
        this.listener = listener;
        this.path = path;
    }
}
