/*
 * Writes a downloaded response body to the callback's path through the executor, then reports
 * success, or logs the exception and reports failure, through the same listener.
 */
package com.obmenia.waiverforever.recentlysigned;

import crash.CrashLogger;

import okhttp3.ResponseBody;

//使用后台任务将网络数据写入本地文件
class PdfWriteTask implements Runnable {
    final PdfDownloadCallback outer;
    final ResponseBody body;

    @Override
    public void run() {
        try {
            WaiverPdfDownloader.writeResponseBody(body, outer.path, outer.listener);
            // Reached only once writeResponseBody returns without throwing.
            outer.listener.onSuccess();
        } catch (Exception e) {
            CrashLogger.log(new Throwable("PdfDownloadException", e));
            outer.listener.onFailure(e.getLocalizedMessage(), e);
        }
    }

    PdfWriteTask(PdfDownloadCallback outer, ResponseBody body) {
        this.outer = outer;
        this.body = body;
    }
}
