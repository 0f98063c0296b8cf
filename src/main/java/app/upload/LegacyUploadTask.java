/*
 * Uploads one document and then its pictures, and reports a single outcome to a Callback2. start
 * resets the per-run state, registers itself as the doc's delegate and calls sync.
 * onSyncDocSuccess then becomes the listener of every picture and starts their uploads, while
 * onSyncDocFailed ends the run at once. Each picture callback updates atomic counters and re-runs
 * checkSyncComplete, which calls onComplete or onError once the doc has finished and every picture
 * is counted. The active flag is set by start and cleared on completion, and it is what isActive
 * and isUploading report.
 */
package app.upload;

import android.os.Process;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.ResultDoc;

import app.log.LogUtil;

import l3.DocSyncListener;
import l3.PictureSyncListener;

import app.account.PictureSync;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <h1>Upload strategy for docs signed by older app versions</h1>
 * <ul>
 *     <li>The doc is synced first; its pictures are uploaded after the doc has been synced successfully.</li>
 * </ul>
 */
public class LegacyUploadTask implements DocSyncListener, PictureSyncListener, UploadTask {

    /**
     * Size of the doc's picture list, fixed at start; both counters are compared against it.
     */
    private int pictureCount;
    private boolean active;
    /**
     * Set by both doc callbacks, and completion is never reported before it is true; docSucceeded
     * below is set only on success.
     */
    private boolean docSynced;
    private boolean docSucceeded;
    private List<PictureSync> pictures;
    private ResultDoc doc;
    /**
     * Counts pictures that reported either outcome; a doc failure forces it to pictureCount.
     */
    private final AtomicInteger finishedCount = new AtomicInteger(0);
    private final AtomicInteger successCount = new AtomicInteger(0);
    /**
     * Error of the most recent failure, picture or doc, handed to onError.
     */
    private ErrorInfo lastError;
    private final Callback2 callback;

    public LegacyUploadTask(Callback2 callback) {
        this.callback = callback;
    }

    private void checkSyncComplete() {
        if (docSynced) {
            // With 3 pictures, completion waits until finishedCount reaches 3; with none, the
            // check passes as soon as the doc is synced.
            if (pictureCount == finishedCount.get()) {
                active = false;
                // Success needs both the doc and every picture. For example, 3 pictures with 2
                // successes ends in onError, carrying the failed picture's error.
                if (docSucceeded && successCount.get() == pictureCount) {
                    String s = String.format(Locale.ENGLISH,
                            "[syncComplete] success, rowId: %d, title: %s, pictureCount: %d", doc.getRowid(), doc.getTitle(), pictureCount);
                    logMessage(s);
                    LogUtil.debug("DocUpload-UploadTask", s);
                    callback.onComplete(doc, this);
                } else {
                    String s = String.format(Locale.ENGLISH,
                            "[syncComplete] fail, rowId: %d, title: %s, pictureCount: %d, reason: %s", doc.getRowid(), doc.getTitle(), pictureCount, lastError);
                    logMessage(s);
                    LogUtil.debug("DocUpload-UploadTask", s);
                    callback.onError(doc, lastError);
                }
            }
        }
    }

    private void startPictureUploads() {
        LogUtil.debug("DocUpload-UploadTask",
                String.format(Locale.ENGLISH, "[startUploadPictures] rowId: %d, title: %s, pictureCount: %d", doc.getRowid(), doc.getTitle(), pictureCount));

        for (PictureSync picture : pictures) {
            // The listener is set before upload so that results from this upload reach this task.
            picture.listener = this;
            picture.upload();
        }
    }

    @Override
    public void onSyncPictureSuccess(@NonNull PictureSync waiverPicture) {
        successCount.addAndGet(1);
        finishedCount.addAndGet(1);
        String s = String.format(Locale.ENGLISH, "[syncPictureSuccess] rowId: %d, title: %s, leftPictureCount: %d", doc.getRowid(), doc.getTitle(), pictureCount - finishedCount.get());
        logMessage(s);
        LogUtil.debug("DocUpload-UploadTask", s);
        checkSyncComplete();
    }

    @Override
    public void onSyncPictureFailed(@NonNull PictureSync waiverPicture, @NonNull ErrorInfo errorInfo) {
        finishedCount.addAndGet(1);
        String s = String.format(Locale.ENGLISH, "[syncPictureFailed] rowId: %d, title: %s, leftPictureCount: %d, reason: %s", doc.getRowid(), doc.getTitle(), pictureCount - finishedCount.get(), errorInfo);
        logMessage(s);
        LogUtil.debug("DocUpload-UploadTask", s);
        lastError = errorInfo;
        checkSyncComplete();
    }

    @Override
    public void onSyncDocSuccess(ResultDoc doc) {
        String s = String.format(Locale.ENGLISH, "[syncDocSuccess] rowId: %d, title: %s, pictureCount: %d", doc.getRowid(), doc.getTitle(), pictureCount);
        logMessage(s);
        LogUtil.debug("DocUpload-UploadTask", s);
        this.docSynced = true;
        this.docSucceeded = true;
        // Pictures start only here, after the doc succeeded. The check afterward covers a doc with
        // no pictures, where no picture callback would ever run.
        startPictureUploads();
        checkSyncComplete();
    }

    @Override
    public void onSyncDocFailed(ResultDoc doc, ErrorInfo errorInfo) {
        // Logs this.doc, the one given to start, rather than the callback argument.
        String s = String.format(Locale.ENGLISH, "[syncDocFailed] rowId: %d, title: %s, pictureCount: %d, reason: %s", this.doc.getRowid(), this.doc.getTitle(), pictureCount, errorInfo);
        logMessage(s);
        LogUtil.debug("DocUpload-UploadTask", s);
        lastError = errorInfo;
        this.docSynced = true;
        // No picture upload has begun, so finishedCount would stay at 0 and the check would never
        // pass. For example, with 3 pictures, 0 becomes 3 and onError is sent.
        finishedCount.getAndSet(pictureCount);
        checkSyncComplete();
    }

    @Override
    public boolean start(@NonNull ResultDoc doc) {
        // Clears the results of any earlier run before the doc is synced.
        this.active = true;
        this.docSynced = false;
        this.docSucceeded = false;
        finishedCount.set(0);
        successCount.set(0);
        lastError = null;
        this.doc = doc;
        this.pictures = doc.getPictures();
        pictureCount = pictures.size();

        String s = String.format(Locale.ENGLISH, "[startUpload] rowId: %d, title: %s, pictureCount: %d, signedTime: %d, av: %s",
                doc.getRowid(), doc.getTitle(), pictureCount, doc.getTimestamp(), doc.getSignedAppVersion());
        logMessage(s);
        LogUtil.debug("DocUpload-UploadTask", s);
        // The delegate is set before sync so that the doc's result arrives at onSyncDocSuccess or
        // onSyncDocFailed.
        this.doc.delegate = this;
        this.doc.sync();
        return true;
    }

    private void logMessage(String s) {
        LogUtil.info("DocUpload-UploadTask", Process.myPid() + "-> " + s);
    }

    @Override
    public boolean isUploading(long docRowId) {
        // True only while a run is in progress for this exact row id; doc stays set after
        // completion, but active turns false.
        return isActive() && doc != null && doc.getRowid() == docRowId;
    }

    @Override
    public boolean isActive() {
        return active;
    }

}
