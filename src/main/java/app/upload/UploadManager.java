/*
 * Schedules document uploads across three reusable task slots and acts as the Callback2 that
 * receives every task's outcome. doUpload, the scheduling pass, collects the row ids of unsynced
 * docs and of docs that own unsynced pictures. It puts requested ids first, drops ids already
 * attempted in this round, and starts an idle slot for each remaining id until no slot is free.
 * onComplete and onError update the attempt and pending bookkeeping, notify the optional Listener
 * and queue another pass on BackgroundExecutor. startUpload begins a fresh round by forgetting
 * attempts, and upload queues specific rows.
 */
package app.upload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.login.LoginManager;
import com.obmenia.waiverforever.utils.BackgroundExecutor;
import com.obmenia.waiverforever.utils.NetworkUtil;
import com.obmenia.waiverforever.waivermanager.model.Template;
import com.obmenia.waiverforever.waivermanager.upload.ErrorCode;

import database.DocDatabase;

import app.ui.AppContext;

import app.log.LogUtil;

import app.waiver.core.TemplateManager;

import app.account.PictureSync;
import app.account.WaiverSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <h1>Upload strategy</h1>
 * <ul>
 *     <li>Up to three docs are uploaded in parallel, each by its own task.</li>
 *     <li>Docs requested via {@link #upload(List)} are uploaded first.</li>
 *     <li>Other docs that were already attempted since the last {@link #startUpload(String)} are skipped;
 *     the rest are ordered by their count of attempts, fewer first.</li>
 *     <li>The uploading task can NOT be replaced in any case.</li>
 * </ul>
 */
public class UploadManager implements UploadTask.Callback2 {

    private static final UploadManager INSTANCE ;

    static {
        INSTANCE = new UploadManager();
    }

    /**
     * Attempts per row id in the current round. doUpload skips an id that has an entry unless the
     * id is pending; entries are removed on success and cleared by startUpload.
     */
    private final Map<Long, Integer> uploadAttempts = new ConcurrentHashMap<>();
    /**
     * Row ids requested through upload, in request order and without duplicates, scheduled ahead
     * of everything else.
     */
    private final List<Long> pendingRowIds = new CopyOnWriteArrayList<>();
    /**
     * Fixed at three proxies by the constructor; a proxy without a running delegate is idle.
     */
    private final List<UploadTaskProxy> tasks = new ArrayList<>();
    private Listener listener;
    private ErrorInfo lastError;

    private boolean limitReached;

    private UploadManager() {
        tasks.add(new UploadTaskProxy(this));
        tasks.add(new UploadTaskProxy(this));
        tasks.add(new UploadTaskProxy(this));
    }

    private synchronized void doUpload() {
        // is network not connected
        if (!NetworkUtil.isNetworkConnected(AppContext.getApplication())) return;
        // is not logged in
        if (!LoginManager.instance.isLoggedIn()) return;
        // get a idle UploadTask
        UploadTaskProxy idleTask = getIdleTask();
        //no any idle task, do NOT upload
        if (idleTask == null) return;

        // fetch waiver need to sync
        List<WaiverSummary> unSyncedDocs = DocDatabase.getInstance().getUnSyncedWaivers();
        //fetch picture need to upload
        List<PictureSync> unSyncedPictures = DocDatabase.getInstance().getUnSyncedPictures();

        // Doc ids come first, then the ids of docs that only have unsynced pictures, each id once.
        List<Long> allUnSyncedRowIds = new ArrayList<>();
        //merge
        for (WaiverSummary summary : unSyncedDocs) {
            allUnSyncedRowIds.add(summary.getRowId());
        }
        for (PictureSync unSyncedPicture : unSyncedPictures) {
            if (!allUnSyncedRowIds.contains(unSyncedPicture.getResultDocRowId())) {
                allUnSyncedRowIds.add(unSyncedPicture.getResultDocRowId());
            }
        }

        // remove all data that invalid
        pendingRowIds.retainAll(allUnSyncedRowIds);

        //remove all data that in the pending queue, because it will upload it firstly.
        allUnSyncedRowIds.removeAll(pendingRowIds);

        // Rows attempted in this round are dropped, but pending rows were already taken out above,
        // so they bypass this filter. For example, unsynced [5, 7, 9], pending [9] and attempts
        // {7=1} leave [5], and with the pending ids put in front the order is [9, 5].
        allUnSyncedRowIds.removeAll(uploadAttempts.keySet());

        // Fewer attempts come first; Collections.sort is stable, so equal counts keep database
        // order.
        Collections.sort(allUnSyncedRowIds, this::compareAttempts);
        allUnSyncedRowIds.addAll(0, pendingRowIds);

        if (allUnSyncedRowIds.isEmpty()) {
            LogUtil.debug("DocUpload-UploadManager", "[doUpload] no doc and picture need to be uploaded");
            return;
        }

        LogUtil.debugFormat("DocUpload-UploadManager", "[doUpload] try to start, unSyncedCount: %s", allUnSyncedRowIds.size());

        boolean upload = false;

        for (Long docRowId : allUnSyncedRowIds) {
            // A row already held by a slot is not started twice.
            if (isUploading(docRowId)) {
                LogUtil.debugFormat("DocUpload-UploadManager", "[doUpload] uploading, ignore: %s", docRowId);
                continue;
            }
            // failed to get a idle task, break
            UploadTaskProxy task = getIdleTask();
            // The pass stops once all three slots are busy; the remaining rows wait for the next
            // pass, which a task callback queues.
            if (task == null) {
                LogUtil.debugFormat("DocUpload-UploadManager", "[doUpload] no idling task, ignore: %s", docRowId);
                break;
            }
            ResultDoc doc = DocDatabase.getInstance().findDocByRowId(String.valueOf(docRowId));
            // A row with no doc record is skipped without counting an attempt.
            if (doc == null) continue;
            Template template = TemplateManager.getInstance().findTemplateById((String) doc.getExtras().get("template_id"), false);
            // A disabled template saves an invalid-template error on the doc and skips the row
            // without counting an attempt; an unknown template does not block the upload.
            if (template != null && template.isDisabled) {
                doc.setError(ErrorCode.INVALID_TEMPLATE.getCode(), null);
                doc.save();
                LogUtil.debugFormat("DocUpload-UploadManager", "[doUpload] ignore, template disabled. title: %s, id: %s", doc.getTitle(), doc.getRowid());
                continue;
            }
            Integer attempts = uploadAttempts.get(doc.getRowid());
            // The first attempt records 1, and each later one adds 1.
            attempts = attempts == null ? Integer.valueOf(1) : (Integer.valueOf(attempts + 1));

            uploadAttempts.put(doc.getRowid(), attempts);
            if (listener != null) {
                listener.onUploadStateChanged(doc.getRowid(), true);
            }
            // The delegate sets itself active at the first step of start, so later getIdleTask
            // calls in this loop pass over this proxy while its run lasts.
            task.start(doc);
            upload = true;
        }

        // onQueueChanged fires once per pass, and only if some upload started.
        if (upload) {
            if (listener != null) {
                listener.onQueueChanged();
            }
        }
    }

    /**
     * Returns the first proxy that is not active, or null when all three are busy.
     */
    private UploadTaskProxy getIdleTask() {
        for (UploadTaskProxy task : tasks) {
            if (!task.isActive()) {
                return task;
            }
        }
        return null;
    }

    private int compareAttempts(Long rowId1, Long rowId2) {
        Integer attempts1 = uploadAttempts.get(rowId1);
        Integer attempts2 = uploadAttempts.get(rowId2);
        // Rows never attempted count as 0.
        attempts1 = attempts1 == null ? Integer.valueOf(0) : attempts1;
        attempts2 = attempts2 == null ? Integer.valueOf(0) : attempts2;
        return Integer.compare(attempts1, attempts2);
    }

    @Override
    public synchronized void onError(@NonNull ResultDoc doc, @NonNull ErrorInfo errorInfo) {
        LogUtil.errorFormat("DocUpload-UploadManager",
                "[onError] title: %s, error: %s", doc.getTitle(), errorInfo);
        lastError = errorInfo;
        // The row leaves the pending queue, but its attempt entry stays, so later passes skip it
        // until startUpload runs or upload requests it again. The long row id boxes to Long, so
        // this removes by value.
        pendingRowIds.remove(doc.getRowid());

        limitReached = "WAIVER_SHEET_LIMIT".equals(errorInfo.code);

        if (listener != null) {
            listener.onUploadStateChanged(doc.getRowid(), false);
            listener.onQueueChanged();
        }

        // The task cleared its active flag before calling back, so the next pass can reuse its
        // slot.
        BackgroundExecutor.execute(this::doUpload);
    }

    @Override
    public synchronized void onComplete(@NonNull ResultDoc doc, @NonNull UploadTask task) {
        LogUtil.debugFormat("DocUpload-UploadManager",
                "[onComplete] id: %s, title: %s", doc.getRowid(), doc.getTitle());
        limitReached = false;
        // Dropping the entry lets the row be picked again in this round if it becomes unsynced
        // later.
        uploadAttempts.remove(doc.getRowid());
        pendingRowIds.remove(doc.getRowid());
        if (listener != null) {
            listener.onUploadStateChanged(doc.getRowid(), false);
            listener.onQueueChanged();
        }

        BackgroundExecutor.execute(this::doUpload);
    }

    public boolean hasActiveTask() {
        for (UploadTaskProxy task : tasks) {
            if (task.isActive()) return true;
        }
        return false;
    }

    public boolean isUploading(long rowId) {
        for (UploadTaskProxy task : tasks) {
            if (task.isUploading(rowId)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void startUpload(String from) {
        LogUtil.debugFormat("DocUpload-UploadManager", "[startUpload] from: %s", from);
        // Forgets all attempts, so every unsynced row is eligible again in this pass.
        uploadAttempts.clear();
        doUpload();
    }

    public synchronized void upload(List<Long> docRowIds) {
        List<Long> rowIds = new ArrayList<>(docRowIds);
        LogUtil.debugFormat("DocUpload-UploadManager", "[upload] docRowIds: %s", rowIds);
        // Walks backward and removes by int index, so a removal does not shift the elements still
        // to be checked.
        for (int i = rowIds.size() - 1; i >= 0; i--) {
            if (isUploading(rowIds.get(i))) {
                rowIds.remove(i);
            }
        }
        // removeAll followed by addAll moves re-requested ids to the end of the queue instead of
        // duplicating them.
        pendingRowIds.removeAll(rowIds);
        pendingRowIds.addAll(rowIds);
        // No pass runs when every requested row was already uploading.
        if (rowIds.isEmpty()) return;
        doUpload();
    }

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    @Nullable
    public ErrorInfo getLastError() {
        return lastError;
    }

    public void setListener(@Nullable UploadManager.Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        /**
         * uploading is true when a task starts for the row, and false when the task completes or
         * fails.
         */
        void onUploadStateChanged(long rowId, boolean uploading);

        /**
         * Sent after a pass that started at least one upload, and after each completion or error.
         */
        void onQueueChanged();

    }
}
