/*
 * Uploads a document's pictures first and syncs the document itself only after all of them
 * succeed, reporting one outcome to a Callback2. start resets the per-run state and either begins
 * the picture uploads or, when there are no pictures, goes straight to startWaiverUpload, which
 * reloads the doc from DocDatabase and syncs it. Picture callbacks update atomic counters.
 * checkSyncComplete ends the run early when all pictures have finished but any of them failed;
 * otherwise the last successful picture triggers the doc sync. A doc failure that lists missing
 * picture keys marks those pictures unsynced in the database.
 */
package app.upload;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.waivermanager.upload.ErrorCode;

import database.DocDatabase;

import app.log.LogUtil;

import l3.DocSyncListener;
import l3.PictureSyncListener;

import json.JsonArray;
import json.JsonData;

import app.account.PictureSync;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <h1>Upload strategy for docs signed by newer app versions</h1>
 * <ul>
 *     <li>Doc and pictures will be uploaded one by one, but the doc will be uploaded, after the pictures
 *     has been uploaded successfully.</li>
 * </ul>
 */
public class ModernUploadTask implements DocSyncListener, PictureSyncListener, UploadTask {

    private int pictureCount;
    private boolean active;
    private boolean docSynced;
    private boolean docSucceeded;
    private List<PictureSync> pictures;
    private ResultDoc doc;
    private final AtomicInteger finishedCount = new AtomicInteger(0);
    private final AtomicInteger successCount = new AtomicInteger(0);
    private ErrorInfo lastError;
    private final Callback2 callback;

    public ModernUploadTask(Callback2 callback) {
        this.callback = callback;
    }

    private boolean checkSyncComplete() {
        // The run is complete when the doc has synced either way, or when all pictures finished
        // with at least one failure. For example, 3 finished with 2 succeeded gives true without
        // syncing the doc, while 3 of 3 succeeded gives false so the caller moves on to the doc.
        boolean complete = (pictureCount > 0 && pictureCount == finishedCount.get() && successCount.get() != pictureCount) || docSynced;
        if (complete) {
            active = false;
            // docSucceeded stays false on the early picture-failure path, so that path always
            // reports onError.
            if (docSucceeded && successCount.get() == pictureCount) {
                LogUtil.infoFormat("DocUpload-UploadTask", "[syncComplete] success, rowId: %d, title: %s, pictureCount: %d", doc.getRowid(), doc.getTitle(), pictureCount);
                callback.onComplete(doc, this);
            } else {
                LogUtil.infoFormat("DocUpload-UploadTask", "[syncComplete] fail, rowId: %d, title: %s, pictureCount: %d, reason: %s", doc.getRowid(), doc.getTitle(), pictureCount, lastError);
                callback.onError(doc, lastError);
            }
        }
        // Returned so that onSyncPictureSuccess can tell whether the run has already ended.
        return complete;
    }

    private void handlePictureNotExist(ErrorInfo errorInfo) {
        try {
            // Reads the keys_not_exist array from the error's data; any exception is caught and
            // logged, so the doc failure is still reported afterward.
            JsonArray array = new JsonData(errorInfo.data).getJsonArray("keys_not_exist");
            Set<String> keys = new HashSet<>();
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.getString(i));
            }
            for (PictureSync picture : pictures) {
                // Pictures are matched by their synced key. Each match is flagged unsynced, saved
                // to the database, and taken off successCount.
                if (keys.contains(picture.getSyncedKey())) {
                    picture.setSynced(false);
                    picture.saveToDatabase();
                    successCount.decrementAndGet();
                }
            }
        } catch (Exception e) {
            LogUtil.errorWithCause("DocUpload-UploadTask", "[onPictureNotExist] error", e);
        }
    }

    private void startPictureUploads() {
        LogUtil.infoFormat("DocUpload-UploadTask",
                "[startUploadPictures] rowId: %d, title: %s, pictureCount: %d", doc.getRowid(), doc.getTitle(), pictureCount);

        for (PictureSync picture : pictures) {
            picture.listener = this;
            picture.upload();
        }
    }

    private void startWaiverUpload() {
        LogUtil.debugFormat("DocUpload-UploadTask", "[startUploadWaiver] rowId: %d, title: %s, pictureCount: %d", doc.getRowid(), doc.getTitle(), pictureCount);
        // The doc is read again by row id once the pictures have finished, and the fresh copy
        // replaces this.doc for syncing, logging and isUploading.
        ResultDoc newDoc = DocDatabase.getInstance().findDocByRowId(String.valueOf(doc.getRowid()));
        if (newDoc == null) {
            // UploadManager.onError reads errorInfo.code, so the error must not be null.
            lastError = new ErrorInfo(null, "Waiver not found.");
            // Treated as a finished doc sync with docSucceeded false, so checkSyncComplete sends
            // onError with this error.
            this.docSynced = true;
            checkSyncComplete();
            return;
        }
        this.doc = newDoc;
        this.doc.delegate = this;
        this.doc.sync();
    }

    @Override
    public void onSyncPictureSuccess(@NonNull PictureSync waiverPicture) {
        successCount.addAndGet(1);
        finishedCount.addAndGet(1);
        LogUtil.infoFormat("DocUpload-UploadTask", "[syncPictureSuccess] rowId: %d, title: %s, leftPictureCount: %d", doc.getRowid(), doc.getTitle(), pictureCount - finishedCount.get());
        // The doc sync starts only if the run is not over and this was the last picture. Because
        // any failure makes the check true, reaching here with all pictures finished means all of
        // them succeeded.
        if (!checkSyncComplete()) {
            if(finishedCount.get() == pictureCount) {
                startWaiverUpload();
            }
        }
    }

    @Override
    public void onSyncPictureFailed(@NonNull PictureSync waiverPicture, @NonNull ErrorInfo errorInfo) {
        finishedCount.addAndGet(1);
        LogUtil.errorFormat("DocUpload-UploadTask", "[syncPictureFailed] rowId: %d, title: %s, leftPictureCount: %d, reason: %s", doc.getRowid(), doc.getTitle(), pictureCount - finishedCount.get(), errorInfo);
        lastError = errorInfo;
        // No doc sync starts here; once the last picture finishes, the check sees the success
        // shortfall and ends the run with this error.
        checkSyncComplete();
    }

    @Override
    public void onSyncDocSuccess(ResultDoc doc) {
        LogUtil.infoFormat("DocUpload-UploadTask", "[syncDocSuccess] rowId: %d, title: %s, pictureCount: %d", doc.getRowid(), doc.getTitle(), pictureCount);
        this.docSynced = true;
        // Together with a full successCount, these flags make the check report success.
        this.docSucceeded = true;
        checkSyncComplete();
    }

    @Override
    public void onSyncDocFailed(ResultDoc doc, ErrorInfo errorInfo) {
        LogUtil.errorFormat("DocUpload-UploadTask", "[syncDocFailed] rowId: %d, title: %s, pictureCount: %d, reason: %s", this.doc.getRowid(), this.doc.getTitle(), pictureCount, errorInfo);
        // Only the picture-not-exist error code triggers the repair of the picture flags.
        if (ErrorCode.WAIVER_PICTURE_NOT_EXIST.getCode().equals(errorInfo.code)) {
            handlePictureNotExist(errorInfo);
        }
        lastError = errorInfo;
        this.docSynced = true;
        // Keeps the counters consistent with a finished run; docSynced alone already makes the
        // check pass.
        finishedCount.getAndSet(pictureCount);
        checkSyncComplete();
    }

    @Override
    public boolean start(@NonNull ResultDoc doc) {
        this.active = true;
        this.docSynced = false;
        this.docSucceeded = false;
        finishedCount.set(0);
        successCount.set(0);
        lastError = null;
        this.doc = doc;
        this.pictures = doc.getPictures();
        pictureCount = pictures.size();
        LogUtil.infoFormat("DocUpload-UploadTask", "[startUpload] rowId: %d, title: %s, pictureCount: %d, signedTime: %d, av: %s",
                doc.getRowid(), doc.getTitle(), pictureCount, doc.getTimestamp(), doc.getSignedAppVersion());
        // With no pictures, no picture callback would ever arrive, so the doc sync is started
        // directly.
        if (pictureCount > 0) {
            startPictureUploads();
        } else {
            startWaiverUpload();
        }
        return true;
    }

    @Override
    public boolean isUploading(long docRowId) {
        return isActive() && doc != null && doc.getRowid() == docRowId;
    }

    @Override
    public boolean isActive() {
        return active;
    }

}
