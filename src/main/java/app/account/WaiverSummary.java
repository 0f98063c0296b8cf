/*
 * Summarizes one signed-document database row, including how many pictures it has and how many of
 * them are synced. Overall completion comes from those two counts. Error lookup checks the
 * document's own error first, then falls back to its pictures, which it loads fresh from
 * DocDatabase.
 */
package app.account;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import database.DocDatabase;

public class WaiverSummary {
    private long timestamp;
    private String title;
    private String signedDocKey;
    private boolean synced;
    private long rowId;
    private int pictureCount;
    private int syncedPictureCount;
    private String errorCode;
    private String errorMsg;

    public WaiverSummary(Cursor cursor) {
        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        synced = cursor.getInt(cursor.getColumnIndex("synced")) > 0;
        signedDocKey = cursor.getString(cursor.getColumnIndex("signedDocKey"));
        rowId = cursor.getLong(cursor.getColumnIndex("rowid"));
        pictureCount = cursor.getInt(cursor.getColumnIndex("pictureCount"));
        syncedPictureCount = cursor.getInt(cursor.getColumnIndex("syncedPictureCount"));
        errorCode = cursor.getString(cursor.getColumnIndex("errorCode"));
        errorMsg = cursor.getString(cursor.getColumnIndex("errorMsg"));
    }

    /**
     * Returns null once the document and all its pictures are synced. While the document itself is
     * unsynced, its own non-empty code wins. Otherwise the scan stops at the first unsynced
     * picture with a non-empty code. If none has one, the result is the last unsynced picture's
     * code, which may be null or empty.
     */
    public @Nullable String getFirstErrorCode() {
        if (isSynced() && allPicturesSynced()) {
            return null;
        }

        String code = null;
        if (!isSynced()) {
            code = errorCode;
        }

        if (!TextUtils.isEmpty(code)) {
            return code;
        }

        if (!allPicturesSynced()) {
            for (PictureSync pictureSync : getPictures()) {
                if (!pictureSync.isSynced()) {
                    code = pictureSync.getErrorCode();
                    if (!TextUtils.isEmpty(code)) {
                        break;
                    }
                }
            }
        }

        return code;
    }

    /**
     * Follows the same precedence as getFirstErrorCode, using messages in place of codes.
     */
    public @Nullable String getFirstErrorMsg() {
        if (isSynced() && allPicturesSynced()) {
            return null;
        }

        String msg = null;
        if (!isSynced()) {
            msg = errorMsg;
        }

        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }

        if (!allPicturesSynced()) {
            for (PictureSync pictureSync : getPictures()) {
                if (!pictureSync.isSynced()) {
                    msg = pictureSync.getErrorMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        break;
                    }
                }
            }
        }

        return msg;
    }

    /**
     * With pictures, the document must be synced and every picture counted as synced. For example,
     * pictureCount 2 with syncedPictureCount 1 is incomplete. Without pictures, the document's own
     * flag decides.
     */
    public boolean isSyncComplete() {
        boolean complete = false;
        if (hasPictures()) {
            if (synced && allPicturesSynced()) {
                complete = true;
            }
        } else {
            complete = synced;
        }

        return complete;
    }

    /**
     * Each picture's file and row are deleted first, because getPictures looks them up by this
     * document's row id, which is deleted last.
     */
    public void deleteWithPictures() {
        for (PictureSync pictureSync : getPictures()) {
            pictureSync.deleteLocalFile();
        }

        DocDatabase.getInstance().deleteResultDoc(getRowId());
    }

    public ArrayList<PictureSync> getPictures() {
        return DocDatabase.getInstance().getPictures(getRowId());
    }

    public long getRowId() {
        return rowId;
    }

    public boolean isSynced() {
        return synced;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasPictures() {
        return pictureCount > 0;
    }

    /**
     * Uses >= so that zero pictures counts as all synced. Both counts are a snapshot from the
     * cursor and are not refreshed.
     */
    public boolean allPicturesSynced() {
        return syncedPictureCount >= pictureCount;
    }

}
