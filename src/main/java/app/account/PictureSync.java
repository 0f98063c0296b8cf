/*
 * Models one picture attached to a signed document, kept as a database row and uploaded to the
 * server. It can be built from explicit values, from a database cursor, or from JSON, and the JSON
 * path may first write base64 picture data to a local file. upload() picks one of two server paths
 * from the stored signed version and the parent document's signed key. Success goes through
 * markSynced, which persists the picture, bumps the parent's synced-picture count and notifies the
 * listener. Failure goes through reportError, which persists the error code and notifies the
 * listener.
 */
package app.account;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.template.component.PictureView;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.EmptyResponse;
import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.utils.FileUtil;
import com.obmenia.waiverforever.utils.NetworkUtil;
import com.json.JSONException;

import app.api.WaiverApi;
import json.JsonData;
import database.DocDatabase;
import l3.PictureSyncListener;
import app.log.LogUtil;
import app.network.BaseCallback;
import app.network.TokenStore;
import app.ui.JsonParser;
import app.ui.NumberParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PictureSync {
    private long timestamp;
    private String title;
    private boolean synced;
    private String imageUri;
    /**
     * A negative value marks a picture with no database row yet, which makes saveToDatabase insert
     * rather than update.
     */
    private long rowId;
    /**
     * Row id of the parent document; the JSON constructor leaves it 0.
     */
    private long resultDocRowId;
    private String errorMsg;
    private String errorCode;
    private Context context;

    /**
     * String map persisted as JSON text. It carries template_id, synced_key, signed_a_v and from.
     */
    private final Map<String, String> extras = new HashMap<>();
    /**
     * Optional; when set, it gets the success or failure callback of every upload attempt.
     */
    public PictureSyncListener listener;

    /**
     * A synced value above 0 counts as true. extrasStr is parsed as a JSON map, and an empty
     * string or a null parse result leaves extras empty.
     */
    public PictureSync(String title, long timestamp, int synced, String imageUri, long resultDocRowId, String extrasStr, long rowId, Context context) {
        this.timestamp = timestamp;
        this.title = title;
        this.synced = synced > 0;
        this.imageUri = imageUri;
        this.resultDocRowId = resultDocRowId;
        this.rowId = rowId;

        if (!TextUtils.isEmpty(extrasStr)) {
            Map map = JsonParser.fromJson(extrasStr, Map.class);
            if (map != null) {
                extras.putAll(map);
            }
        }

        this.context = context;
    }

    /**
     * Reads every field by column name from the current cursor row. The error code and message are
     * loaded only by this constructor.
     */
    public PictureSync(Cursor cursor, Context context) {
        rowId = -1;
        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        synced = cursor.getInt(cursor.getColumnIndex("synced")) > 0;
        imageUri = cursor.getString(cursor.getColumnIndex("imageURI"));
        resultDocRowId = cursor.getLong(cursor.getColumnIndex("resultDocRowid"));
        rowId = cursor.getLong(cursor.getColumnIndex("rowid"));
        errorCode = cursor.getString(cursor.getColumnIndex("errorCode"));
        errorMsg = cursor.getString(cursor.getColumnIndex("errorMsg"));

        String extrasStr = cursor.getString(cursor.getColumnIndex("extras"));
        if (!TextUtils.isEmpty(extrasStr)) {
            Map map = JsonParser.fromJson(extrasStr, Map.class);
            if (map != null) {
                extras.putAll(map);
            }
        }

        this.context = context;
    }

    /**
     * Delegates with a fixed default version string stored under signed_a_v.
     */
    public PictureSync(@NonNull JsonData json, @NonNull Context context) {
        this(json, context, String.valueOf(3560400));
    }

    /**
     * Builds a new, unsynced picture with rowId -1, so its first save inserts a row. A missing
     * timestamp or title is only printed, which leaves 0 or null.
     */
    public PictureSync(@NonNull JsonData json, @NonNull Context context, @Nullable String signedVersion) {
        rowId = -1;
        try {
            timestamp = json.getLong("timestamp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            title = json.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        synced = false;
        // optString falls back to "", which sends the picture data to a file. If that also fails,
        // imageUri stays "", and the upload methods treat that as a missing file.
        imageUri = json.optString("localPath", "");
        if (TextUtils.isEmpty(imageUri)) {
            saveLocalPicture(json, context);
        }
        resultDocRowId = 0;

        this.context = context;
        extras.put("signed_a_v", signedVersion);
    }

    /**
     * The synced-key upload path requires this id; without it, that path reports "Template id is
     * null".
     */
    public void setTemplateId(String id) {
        this.extras.put("template_id", id);
    }

    /**
     * Base64.decode throws on malformed input, and BitmapFactory returns null when the bytes
     * aren't a decodable image.
     */
    public static Bitmap decodeBase64Bitmap(String s) {
        byte[] decodedString = Base64.decode(s, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Returns the 32 lowercase hex digits of the MD5 of the string's default-charset bytes. It
     * falls back to the input itself if MD5 is unavailable. Identical picture data therefore
     * always maps to the same file name.
     */
    private String md5Hex(String s) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.reset();
            m.update(s.getBytes());
            byte[] digest = m.digest();

            int i;
            int j;
            int len = digest.length;
            int str_len = len << 1;
            StringBuilder sb = new StringBuilder(str_len);

            for (i = 0; i < len; i++) {
                // Masking with 0xF0 first yields a non-negative int, so the shift can't carry a
                // sign bit. For example, byte 0xA3 gives 'a' from the high nibble and '3' from the
                // low one.
                j = digest[i] & 0xF0;
                j = j >> 4;
                sb.append(Character.forDigit(j, 16));
                j = digest[i] & 0x0F;
                sb.append(Character.forDigit(j, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Writes the decoded picture to files/pictures/<md5>.jpg at quality 75, in
     * PictureView.compressFormat. A null bitmap or any write error is caught, the partial file is
     * deleted and imageUri is left unchanged.
     */
    private void saveLocalPicture(JsonData json, Context context) {
        String pictureData = json.optString("picture_data");
        if (!TextUtils.isEmpty(pictureData)) {
            Bitmap bmp = decodeBase64Bitmap(pictureData);
            String filePath = context.getFilesDir().toString() + "/pictures/";
            String hash = md5Hex(pictureData) + ".jpg";

            File f = new File(filePath, hash);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdir();
            }

            try (OutputStream fOut = new FileOutputStream(f)) {
                bmp.compress(PictureView.compressFormat, 75, fOut);
                fOut.flush();
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
                f.delete();
                return;
            }

            imageUri = filePath + "/" + hash;
        }
    }

    /**
     * An already-synced picture only passes through markSynced, which changes nothing and
     * re-notifies the listener. A signed version below 3220000 always uses the signed-key path.
     * Newer versions use the template upload unless the parent already has a signed key. With the
     * default "3560400" and no parent key, the result is uploadWithSyncedKey.
     */
    public void upload() {
        if (isSynced()) {
            markSynced();
            return;
        }

        ResultDoc resultDoc = getResultDoc();
        if (getSignedVersion() < 3220000) {
            uploadWithSignedKey(resultDoc);
        } else {
            if (TextUtils.isEmpty(resultDoc.getSignedDocKey())) {
                uploadWithSyncedKey(resultDoc);
            } else {
                uploadWithSignedKey(resultDoc);
            }
        }
    }

    /**
     * A missing local file is counted as synced instead of failing, so it is never retried. This
     * path needs the V3 token and a template id.
     */
    private void uploadWithSyncedKey(ResultDoc resultDoc) {
        String uri = getImageUri();
        if (TextUtils.isEmpty(uri) || !new File(uri).exists()) {
            LogUtil.errorFormat("Picture", "[uploadV2] error file not exists: %s", uri);
            markSynced();
            return;
        }
        File file = new File(uri);
        String token = TokenStore.getTokenV3();
        String templateId = extras.get("template_id");

        if (TextUtils.isEmpty(templateId)) {
            reportError(new ErrorInfo(null, "Template id is null"));
        } else if (TextUtils.isEmpty(token)) {
            reportError(new ErrorInfo(null, "No token found."));
        } else {
            WaiverApi.uploadTempPicture(templateId, file, new BaseCallback<Map<String, String>>() {
                @Override
                public void onSuccess(@NonNull retrofit2.Call<Map<String, String>> call, @NonNull Map<String, String> object) {
                    // The server's key is stored before markSynced so that the save inside
                    // markSynced persists it.
                    extras.put("synced_key", object.get("key"));
                    markSynced();
                }

                @Override
                public void onError(@NonNull retrofit2.Call<Map<String, String>> call, @NonNull ErrorInfo errorInfo) {
                    reportError(errorInfo);
                }
            });
        }
    }

    /**
     * The parent document must already be synced and hold a signed key; otherwise the upload fails
     * with a localized message. This path uses the older token.
     */
    private void uploadWithSignedKey(ResultDoc resultDoc) {
        if (!resultDoc.getSynced() || TextUtils.isEmpty(resultDoc.getSignedDocKey())) {
            reportError(new ErrorInfo(null, context.getString(R.string.picture_upload_fail_waiver_not_uploaded)));
            return;
        }

        final String uri = getImageUri();
        if (TextUtils.isEmpty(uri) || !new File(uri).exists()) {
            LogUtil.errorFormat("Picture", "[uploadV1] error file not exists: %s", uri);
            markSynced();
            return;
        }

        String docKey = resultDoc.getSignedDocKey();
        long timestamp = getTimestamp();
        String title = getTitle();
        File file = new File(uri);
        String token = TokenStore.getToken();

        if (TextUtils.isEmpty(token)) {
            reportError(new ErrorInfo(null, "No token found."));
        } else {
            WaiverApi.uploadWaiverPicture(docKey, timestamp, title, file, new BaseCallback<EmptyResponse>() {
                @Override
                public void onSuccess(@NonNull retrofit2.Call<EmptyResponse> call, @NonNull EmptyResponse emptyResponse) {
                    markSynced();
                }

                @Override
                public void onError(@NonNull retrofit2.Call<EmptyResponse> call, @NonNull ErrorInfo errorInfo) {
                    reportError(errorInfo);
                }
            });
        }
    }

    /**
     * Only the code is copied; errorMsg keeps whatever was loaded from the cursor. synced stays
     * false, so a later upload() tries again.
     */
    private void reportError(@NonNull ErrorInfo error) {
        errorCode = error.code;
        saveToDatabase();

        ResultDoc resultDoc = getResultDoc();
        LogUtil.error("Picture", String.format(Locale.ENGLISH, "parent waiver key: %s, signed key: %s, connected: %s, error: %s, exception: %s"
                , resultDoc.getKey()
                , resultDoc.getSignedDocKey()
                , NetworkUtil.isNetworkConnected(context)
                , error.msg
                , error.throwable));

        if (listener != null) {
            listener.onSyncPictureFailed(this, error);
        }
    }

    /**
     * The parent's synced-picture count goes up only on the first transition to synced. Repeated
     * calls only re-notify the listener, so the count is not inflated.
     */
    private void markSynced() {
        if (!synced) {
            setSynced(true);
            saveToDatabase();

            ResultDoc resultDoc = getResultDoc();
            resultDoc.setSyncedPictureCount(resultDoc.getSyncedPictureCount() + 1);
            resultDoc.save();
        }

        if (listener != null) {
            listener.onSyncPictureSuccess(this);
        }
    }

    /**
     * A missing or empty "from" entry is reported as "signer".
     */
    @NonNull
    public String getFrom() {
        String value = getExtras().get("from");
        return TextUtils.isEmpty(value) ? "signer" : value;
    }

    /**
     * Removes both the image file and the picture's database row.
     */
    public void deleteLocalFile() {
        FileUtil.deleteFile(getImageUri());
        DocDatabase.getInstance().deletePicture(this);
    }

    public void saveToDatabase() {
        if (rowId < 0) {
            DocDatabase.getInstance().insertPicture(this);
        } else {
            DocDatabase.getInstance().updatePicture(this);
        }
    }

    /**
     * Resetting to unsynced drops synced_key, so no server key from an earlier upload survives the
     * reset.
     */
    public void setSynced(boolean synced) {
        this.synced = synced;
        if (!synced) {
            extras.remove("synced_key");
        }
    }

    public @Nullable
    String getErrorCode() {
        return errorCode;
    }

    public @Nullable String getErrorMsg() {
        return errorMsg;
    }

    public @NonNull Map<String, String> getExtras() {
        return extras;
    }

    public @Nullable String getImageUri() {
        return imageUri;
    }

    /**
     * Looked up from the database on every call rather than cached.
     */
    public ResultDoc getResultDoc() {
        return DocDatabase.getInstance().getResultDoc(this);
    }

    public long getResultDocRowId() {
        return resultDocRowId;
    }

    public long getRowId() {
        return rowId;
    }

    /**
     * Parses signed_a_v with 0 as the given fallback, so pictures without it take the signed-key
     * upload path.
     */
    public int getSignedVersion() {
        return NumberParser.parseInt(extras.get("signed_a_v"), 0);
    }

    public boolean isSynced() {
        return synced;
    }

    public @Nullable String getSyncedKey() {
        return extras.get("synced_key");
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setResultDocRowId(long rowId) {
        resultDocRowId = rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

}
