/*
 * Holds a locally signed document, loaded from a DocDatabase row or created from a ContentRecord,
 * and syncs it to the server. save, removeSelf and getPictures go through the DocDatabase
 * singleton, with mRowId telling insert from update. sync reports success at once for an already
 * synced document; otherwise uploadDoc sends the content JSON plus picture metadata through
 * WaiverApi.uploadJson. On success the returned doc key is stored, the row saved and the delegate
 * told. On failure the error is stored and saved, logged with the steps kept in the transient
 * UploadRecord, and passed to the delegate.
 */
package com.obmenia.waiverforever.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.api.WaiverApi;
import app.account.ContentRecord;
import app.account.PictureSync;
import app.account.SignedDocSource;
import app.log.LogUtil;
import app.network.BaseCallback;
import app.network.TokenStore;
import user.CurrentUser;
import app.ui.CollectionUtils;
import app.ui.JsonParser;
import app.ui.NumberParser;

import com.obmenia.rn.tab.templates.OnlineDoc;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.uploaddoc.UploadDocResponse;
import com.obmenia.waiverforever.utils.NetworkUtil;
import com.json.JSONException;

import database.DocDatabase;
import l3.DocSyncListener;
import json.JsonArray;
import json.JsonData;
import retrofit2.Call;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ResultDoc implements Serializable, SignedDocSource {

    private static final String TAG = "ResultDoc";

    private long mTimestamp;
    private String mTitle;
    private String mContentJSON;
    private String mKey;
    private String mSignedDocKey;
    private boolean mSynced;
    /**
     * Stays -1 until a row id is set; save inserts while it is negative and updates afterwards.
     */
    private long mRowId = -1;
    /**
     * Picture counts mirror the pictureCount and syncedPictureCount columns; nothing in this class
     * recomputes them from getPictures.
     */
    private int mPictureCount;

    private int mSyncedPictureCount;

    /**
     * Last sync error, written by notifySyncFail, persisted through save and exposed to callers.
     */
    private String mErrorCode;
    private String mErrorMsg;
    /**
     * Not serialised with the document; used only for the connectivity check in the error report.
     */
    private transient Context mContext;
    /**
     * Collects step names and the last error for the failure log; not persisted.
     */
    private transient UploadRecord mUploadRecord = new UploadRecord();

    // store extra data
    private final Map<String, String> mExtras = new HashMap<>();

    @SuppressLint("Range")
    public ResultDoc(Cursor cursor, Context context) {
        mTimestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        mKey = cursor.getString(cursor.getColumnIndex("dockey"));
        mTitle = cursor.getString(cursor.getColumnIndex("title"));
        mContentJSON = cursor.getString(cursor.getColumnIndex("contentJSON"));
        mSignedDocKey = cursor.getString(cursor.getColumnIndex("signedDocKey"));
        mSynced = cursor.getInt(cursor.getColumnIndex("synced")) > 0;
        mRowId = cursor.getLong(cursor.getColumnIndex("rowid"));
        mPictureCount = cursor.getInt(cursor.getColumnIndex("pictureCount"));
        mSyncedPictureCount = cursor.getInt(cursor.getColumnIndex("syncedPictureCount"));
        mErrorCode = cursor.getString(cursor.getColumnIndex("errorCode"));
        mErrorMsg = cursor.getString(cursor.getColumnIndex("errorMsg"));
        String extrasJson = cursor.getString(cursor.getColumnIndex("extras"));
        if (!TextUtils.isEmpty(extrasJson)) {
            Map map = JsonParser.fromJson(extrasJson, Map.class);
            if (map != null) {
                mExtras.putAll(map);
            }
        }
        mContext = context;
    }

    /**
     * A new document starts unsynced and without a row id. It is stamped with the signed_a_v value
     * given here, which getSignedAppVersion later reads.
     */
    public ResultDoc(ContentRecord contentRecord, Context context) {
        mTimestamp = contentRecord.getTimestamp();
        mKey = contentRecord.getLabel();
        mTitle = contentRecord.getValue();
        mContentJSON = contentRecord.getRawContent();
        mSynced = false;
        mSignedDocKey = "";
        mContext = context;
        mExtras.put("signed_a_v", String.valueOf(3560400));
    }

    public boolean canEditNote() {
        return CurrentUser.getConfig().canEditWaiver();
    }

    @Override
    public String getContentJSON() {
        return mContentJSON;
    }

    @Nullable
    public String getErrorCode() {
        return mErrorCode;
    }

    @Nullable
    public String getErrorMsg() {
        return mErrorMsg;
    }

    /**
     * Scans doc_content for items of type email_field and keeps the non-empty email values in
     * order; if JSON parsing throws, the emails found so far are returned.
     */
    @NonNull
    public List<String> getEmails() {
        List<String> emails = new ArrayList<>();
        try {
            JsonArray array = new JsonData(mContentJSON).getArray("doc_content");
            for (int i = 0; i < array.length(); i++) {
                JsonData itemJsonData = array.getObject(i);
                if ("email_field".equals(itemJsonData.optString("type"))) {
                    String email = itemJsonData.optString("email");
                    if (!TextUtils.isEmpty(email)) emails.add(email);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return emails;
    }

    @NonNull
    public Map<String, String> getExtras() {
        return mExtras;
    }

    public String getKey() {
        return mKey;
    }

    public int getPictureCount() {
        return mPictureCount;
    }

    /**
     * Queries the database on every call; nothing is cached.
     */
    public ArrayList<PictureSync> getPictures() {
        return DocDatabase.getInstance().queryPictures(this);
    }

    /**
     * Local documents offer attachPicture only with edit permission; attachmentList and delete are
     * always present.
     */
    @Override
    @NonNull
    public List<OnlineDoc.WaiverAction> getOptions() {
        List<OnlineDoc.WaiverAction> actions = new ArrayList<>();
        if (CurrentUser.getConfig().canEditWaiver()) {
            actions.add(OnlineDoc.WaiverAction.attachPicture);
        }
        actions.add(OnlineDoc.WaiverAction.attachmentList);
        actions.add(OnlineDoc.WaiverAction.delete);
        return actions;
    }

    public long getRowid() {
        return mRowId;
    }

    /**
     * A missing or unparseable signed_a_v yields 0, which keeps uploadDoc from attaching picture
     * metadata.
     */
    public int getSignedAppVersion() {
        return NumberParser.parseInt(mExtras.get("signed_a_v"), 0);
    }

    @Nullable
    public String getNote() {
        return null;
    }

    @Nullable
    @Override
    public String getSignedDocKey() {
        return mSignedDocKey;
    }

    public boolean getSynced() {
        return mSynced;
    }

    public int getSyncedPictureCount() {
        return mSyncedPictureCount;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Deletes each picture's local file before the document row, while getPictures can still find
     * them through this document.
     */
    public void removeSelf() {
        ArrayList<PictureSync> pictures = getPictures();
        for (PictureSync picture : pictures) {
            picture.deleteLocalFile();
        }
        DocDatabase.getInstance().delete(this);
    }

    /**
     * Inserts when mRowId is negative, otherwise updates the existing row; marked for a worker
     * thread because it writes to the database.
     */
    @WorkerThread
    public void save() {
        if (mRowId < 0) {
            DocDatabase.getInstance().insert(this);
        } else {
            DocDatabase.getInstance().update(this);
        }
    }

    public void setContentJSON(String contentJSON) {
        mContentJSON = contentJSON;
    }

    public void setError(@Nullable String errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setPictureCount(int pictureCount) {
        mPictureCount = pictureCount;
    }

    public void setRowid(long rowid) {
        mRowId = rowid;
    }

    public void setSignedDocKey(String signedDocKey) {
        mSignedDocKey = signedDocKey;
    }

    public void setSynced(boolean synced) {
        mSynced = synced;
    }

    public void setSyncedPictureCount(int syncedPictureCount) {
        mSyncedPictureCount = syncedPictureCount;
    }

    public void setTemplateId(String templateId) {
        mExtras.put("template_id", templateId);
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Records a step, then either reports success at once for an already synced document or starts
     * uploadDoc; results reach the delegate, not a return value.
     */
    public void sync() {
        mUploadRecord.addStep("sync");
        if (getSynced()) {
            notifySyncSuccess();
        } else {
            uploadDoc();
        }
    }

    /**
     * Saves the error to the row before informing the delegate, so the failure is kept even when
     * no listener is set.
     */
    private void notifySyncFail(ErrorInfo e) {
        mErrorCode = e.code;
        mErrorMsg = e.getErrorMsg();
        save();
        reportUploadError();// 同步失败，找找原因
        if (delegate != null) {
            delegate.onSyncDocFailed(this, e);
        }
    }

    private void notifySyncSuccess() {
        if (delegate != null) {
            delegate.onSyncDocSuccess(this);
        }
    }

    /**
     * Builds one log line with title, key, network state and the recorded steps; after a missing
     * token it ends with "steps: ->sync->uploadDoc, errorMsg: No token found."
     */
    private void reportUploadError() {
        // only whether a token exists is logged, never the token itself
        String msg = String.format(Locale.ENGLISH, "token: %s, title: %s, key: %s, connected:%s, %s",
                TextUtils.isEmpty(TokenStore.getToken()) ? "empty" : "present", mTitle, mKey,
                NetworkUtil.isNetworkConnected(mContext), mUploadRecord.toString());
        LogUtil.error(TAG, msg);
    }

    /**
     * Reads the v3 token first. With a token it builds one map per stored picture and posts the
     * content JSON through WaiverApi.uploadJson, whose callbacks drive the success or failure
     * notifications.
     */
    private void uploadDoc() {
        mUploadRecord.addStep("uploadDoc");
        final String token = TokenStore.getTokenV3();
        if (!TextUtils.isEmpty(token)) {
            List<Map<String, Object>> pictures = new ArrayList<>();
            // Picture metadata is sent only when signed_a_v is at least 3220000; other documents
            // upload with an empty list.
            if (getSignedAppVersion() >= 3220000) {
                List<PictureSync> imgs = getPictures();
                if (!CollectionUtils.isEmpty(imgs)) {
                    for (PictureSync pic : imgs) {
                        final Map<String, Object> map = new HashMap<>();
                        map.put("key", pic.getSyncedKey());
                        map.put("title", pic.getTitle());
                        map.put("timestamp", pic.getTimestamp());
                        // Marks a picture as signer-uploaded only when its source equals signer.
                        map.put("is_signer_uploaded", "signer".equals(pic.getFrom()) ? true : false);
                        pictures.add(map);
                    }
                }
            }
            WaiverApi.uploadJson(getContentJSON(), pictures, new BaseCallback<UploadDocResponse>() {
                @Override
                public void onError(@NonNull Call<UploadDocResponse> call, @NonNull ErrorInfo e) {
                    super.onError(call, e);
                    mUploadRecord.setError2(e.msg, e.throwable);
                    notifySyncFail(e);
                }

                @Override
                public void onSuccess(@NonNull Call<UploadDocResponse> call, @NonNull UploadDocResponse response) {
                    // The synced flag and doc key are set before save so the persisted row already
                    // holds them when the delegate runs.
                    setSynced(true);
                    setSignedDocKey(response.docKey);
                    save();
                    notifySyncSuccess();
                }
            });
        } else {
            // Without a token no request is made, and the failure path runs synchronously on the
            // caller's thread.
            mUploadRecord.setError2("No token found.", null);
            notifySyncFail(new ErrorInfo(null, "No token found."));
        }
    }

    /**
     * Per-instance trace of sync attempts: steps appended in call order, plus the latest error
     * message and exception, rendered by toString for reportUploadError.
     */
    private static class UploadRecord {
        public List<String> steps = new ArrayList<>();
        public String errorMessage;
        public Throwable exception;

        public void setError2(@Nullable String errorMessage, @Nullable Throwable e) {
            this.errorMessage = errorMessage;
            this.exception = e;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("steps: ");
            for (String step : steps) {
                sb.append("->").append(step);
            }
            if (!TextUtils.isEmpty(errorMessage)) {
                sb.append(", errorMsg: ").append(errorMessage);
            }
            if (exception != null) {
                sb.append(", exception: ").append(exception.getLocalizedMessage());
            }
            return sb.toString();
        }

        public void addStep(@NonNull String step) {
            steps.add(step);
        }
    }

    /**
     * Receives sync results; it may stay null, which both notify methods check.
     */
    public transient DocSyncListener delegate;
}
