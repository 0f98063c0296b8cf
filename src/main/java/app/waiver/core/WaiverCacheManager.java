/*
 * Groups waiver storage and upload operations around DocDatabase, WaiverApi and UploadManager:
 * counting waivers not fully synced, clearing the database along with picture and PDF files,
 * sending a filled form, fetching a waiver as a ContentRecord, and starting background uploads. It
 * is a lazily created singleton bound to the application context. uploadIfAutoEnabled and
 * scheduleUpload both end in UploadManager.startUpload on a background thread.
 */
package app.waiver.core;

import android.content.Context;

import androidx.annotation.NonNull;

import database.DocDatabase;

import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.utils.BackgroundExecutor;
import com.obmenia.waiverforever.utils.Callback2;
import com.obmenia.waiverforever.utils.FileUtil;
import com.obmenia.waiverforever.utils.SharedPrefUtils;
import com.json.JSONException;

import app.account.ContentRecord;
import app.account.WaiverSummary;
import app.api.WaiverApi;
import json.JsonData;
import app.network.BaseCallback;
import app.ui.AppContext;
import app.upload.UploadManager;

import java.io.File;
import java.util.List;

import retrofit2.Call;

public class WaiverCacheManager {

    private static volatile WaiverCacheManager instance;

    private Context context;

    private WaiverCacheManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static WaiverCacheManager getInstance() {
        if (instance == null) {
            synchronized (WaiverCacheManager.class) {
                if (instance == null) {
                    instance = new WaiverCacheManager(AppContext.getApplication());
                }
            }
        }
        return instance;
    }

    /**
     * Creates the doc/pdf folder under the external cache on demand and returns its absolute path.
     */
    private String getPdfDirectory() {
        File file = new File(context.getExternalCacheDir(), "doc/pdf");

        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    /**
     * Clears all database records, then deletes the pictures folder under filesDir and the PDF
     * cache folder. getPdfDirectory recreates the PDF folder the next time it is used.
     */
    public void clearCaches() {
        DocDatabase.getInstance().clearAll();

        // 删除图片
        FileUtil.deleteRecursively(new File(context.getFilesDir().toString() + "/pictures/"));

        // 删除PDF缓存
        FileUtil.deleteRecursively(new File(getPdfDirectory()));
    }

    /**
     * Counts a waiver when its record or any of its pictures is unsynced. For example, 3 waivers
     * with one unsynced record and one unsynced picture on another give 2. The whole database is
     * read on the calling thread.
     */
    public int getUnuploadedCount() {


        int count = 0;

        List<WaiverSummary> list = DocDatabase.getInstance().getAllWaivers();
        for (WaiverSummary record : list) {
            if (!record.isSynced() || !record.allPicturesSynced()) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * force skips the auto_upload preference, which counts as true when it was never set.
     */
    public void uploadIfAutoEnabled(@NonNull Context context, boolean force, String docKey) {

        if (force || SharedPrefUtils.getBoolean(context, "auto_upload", true)) {
            scheduleUpload(docKey);
        }
    }

    /**
     * Sends the filled form with fixed is_embed_waiver, token and platform values; success reports
     * null to the callback.
     */
    public void uploadDoc(ResultDoc resultDoc, Callback2<Void> callback) {
        try {
            JsonData data = new JsonData();
            data.put("filled_form", resultDoc.getContentJSON());
            data.put("is_embed_waiver", "no");
            data.put("token", "external_signed");
            data.put("platform", "android");

            WaiverApi.uploadPendingWaiver(data.toString(), new BaseCallback() {
                @Override
                public void onSuccess(@NonNull Call call, @NonNull Object response) {
                   callback.onSuccess(null);
                }

                @Override
                public void onError(@NonNull Call call, @NonNull ErrorInfo errorInfo) {
                    callback.onError("0", errorInfo.msg, errorInfo.throwable);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void uploadInBackground(String currentDoc) {
        UploadManager.getInstance().startUpload(currentDoc);
    }

    /**
     * Example: docKey "abc" gives <external cache>/doc/pdf/abc.pdf. The folder is created, but the
     * file is not.
     */
    public String getPdfPath(@NonNull String docKey) {
        File file = new File(getPdfDirectory(), docKey + ".pdf");

        return file.getAbsolutePath();
    }

    /**
     * Requests the waiver through getPendingWaiver and wraps its content object under raw_content.
     * The stored content then has the same raw_content wrapper as the records TemplateDownloadTask
     * saves.
     */
    public void fetchTemplate(@NonNull String templateId, @NonNull Callback2<ContentRecord> callback) {
        WaiverApi.getPendingWaiver(templateId, new BaseCallback<String>() {
            @Override
            public void onSuccess(@NonNull Call<String> call, @NonNull String response) {
                try {

                    JsonData fdf = new JsonData(response).getObject("content");
                    JsonData tmp = new JsonData();
                    tmp.put("raw_content", fdf);
                    // doc_id is read with optString, but any exception while reading doc_key,
                    // doc_title or the timestamp, or while parsing the timestamp as a number, ends
                    // in onError with "invalid template".
                    ContentRecord contentRecord = new ContentRecord(fdf.optString("doc_id"),
                            fdf.getString("doc_key"),
                            fdf.getString("doc_title"),
                            tmp.toString(),
                            Long.valueOf(fdf.getString("doc_define_timestamp")));

                    callback.onSuccess(contentRecord);
                }

                catch (Exception e) {
                    e.printStackTrace();
                    callback.onError("0", "invalid template", e);
                }

            }

            @Override
            public void onError(@NonNull Call<String> call, @NonNull ErrorInfo errorInfo) {
                callback.onError("0", errorInfo.msg, errorInfo.throwable);

            }
        });
    }

    /**
     * Counts every stored waiver, whether synced or not.
     */
    public int getDocCount() {
        return DocDatabase.getInstance().getAllWaivers().size();
    }

    public void scheduleUpload(@NonNull String docKey) {
        // 在后台线程中开始上传
        BackgroundExecutor.execute(() -> uploadInBackground(docKey));
    }
}
