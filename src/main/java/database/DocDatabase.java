/*
 * Keeps three SQLite tables behind one lazily made singleton. These hold waiver rows, the picture
 * rows that point at a waiver by its rowid, and template contents keyed by template id. Waiver
 * writes go through values(ResultDoc) and then postChange, so listeners on CoreHolder learn about
 * each change. Picture and content writes send no notice. Reads build model objects straight from
 * cursors. Waivers come newest rowid first, and pictures come in rowid order.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.utils.CoreHolder;

import java.util.ArrayList;
import java.util.List;

import app.account.ContentRecord;
import app.account.PictureSync;
import app.account.WaiverSummary;
import app.ui.AppContext;
import app.ui.JsonParser;

/**
 * The local store: signed waivers (ResultDoc rows), the pictures attached to them and the
 * downloaded template contents, in one SQLite file of the application. Every change of a waiver
 * row is posted on CoreHolder as TaskParams with code -1749003423 and the extras rowId and action:
 * 1000 added, 2000 changed, 3000 deleted, 4000 everything cleared.
 */
public class DocDatabase extends SQLiteOpenHelper {

    /**
     * Listeners match on this code to tell waiver change notices apart from other CoreHolder
     * posts.
     */
    public static final int CHANGED = -1749003423;
    private static final String DOC = "result_doc";
    private static final String PICTURE = "picture";
    private static final String CONTENT = "content";

    /**
     * The field is volatile, so a thread that sees it non-null also sees a fully built instance.
     */
    private static volatile DocDatabase instance;

    private final Context context;

    private DocDatabase(Context context) {
        // This is schema version 1. The constant file name means every call opens the same
        // database.
        super(context, "waiver_docs.db", null, 1);
        this.context = context;
    }

    public static DocDatabase getInstance() {
        if (instance == null) {
            synchronized (DocDatabase.class) {
                if (instance == null) {
                    // The application context is used, so the singleton does not keep any activity
                    // alive.
                    instance = new DocDatabase(AppContext.getApplication());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The waiver and picture tables declare no key. Rows are addressed by SQLite's implicit
        // rowid, which is why the queries ask for "rowid" next to "*".
        db.execSQL("CREATE TABLE " + DOC + " (timestamp INTEGER, dockey TEXT, title TEXT, contentJSON TEXT,"
                + " signedDocKey TEXT, synced INTEGER, pictureCount INTEGER, syncedPictureCount INTEGER,"
                + " errorCode TEXT, errorMsg TEXT, extras TEXT)");
        db.execSQL("CREATE TABLE " + PICTURE + " (timestamp INTEGER, title TEXT, synced INTEGER, imageURI TEXT,"
                + " resultDocRowid INTEGER, errorCode TEXT, errorMsg TEXT, extras TEXT)");
        // The key is the primary key, so saveContent with CONFLICT_REPLACE leaves at most one row
        // per template key.
        db.execSQL("CREATE TABLE " + CONTENT + " (key TEXT PRIMARY KEY, label TEXT, value TEXT, raw TEXT,"
                + " timestamp INTEGER)");
    }

    /**
     * Upgrades leave the existing tables untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * rowId is -1 when the notice is about no single row, as in clearAll.
     */
    private void postChange(long rowId, int action) {
        Bundle extras = new Bundle();
        extras.putLong("rowId", rowId);
        extras.putInt("action", action);
        CoreHolder.getCore().post(new CoreHolder.TaskParams(CHANGED, extras));
    }

    /** Empties every table: waivers, pictures and template contents. */
    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(DOC, null, null);
        db.delete(PICTURE, null, null);
        db.delete(CONTENT, null, null);
        // One notice covers the whole wipe, and pictures and contents get none of their own.
        postChange(-1, 4000);
    }

    // ---- waivers

    private ContentValues values(ResultDoc doc) {
        ContentValues values = new ContentValues();
        values.put("timestamp", doc.getTimestamp());
        values.put("dockey", doc.getKey());
        values.put("title", doc.getTitle());
        values.put("contentJSON", doc.getContentJSON());
        values.put("signedDocKey", doc.getSignedDocKey());
        // SQLite has no boolean type, so synced is stored as 1 or 0, and the "synced = 0" queries
        // depend on that.
        values.put("synced", doc.getSynced() ? 1 : 0);
        values.put("pictureCount", doc.getPictureCount());
        values.put("syncedPictureCount", doc.getSyncedPictureCount());
        values.put("errorCode", doc.getErrorCode());
        values.put("errorMsg", doc.getErrorMsg());
        // Extras are stored as one JSON text column.
        values.put("extras", JsonParser.toJson(doc.getExtras()));
        return values;
    }

    /** Inserts the row and gives the document its row id. */
    public void insert(ResultDoc doc) {
        // SQLiteDatabase.insert returns the new rowid, or -1 if the insert fails. That value is
        // set on the doc and posted either way.
        doc.setRowid(getWritableDatabase().insert(DOC, null, values(doc)));
        postChange(doc.getRowid(), 1000);
    }

    public void update(ResultDoc doc) {
        // The affected row count is not checked, so the 2000 notice goes out even when no row
        // matched.
        getWritableDatabase().update(DOC, values(doc), "rowid = ?", new String[]{String.valueOf(doc.getRowid())});
        postChange(doc.getRowid(), 2000);
    }

    public void delete(ResultDoc doc) {
        delete(doc.getRowid());
    }

    /** Deletes the waiver row and its picture rows. */
    public void delete(long rowId) {
        SQLiteDatabase db = getWritableDatabase();
        // Picture rows go first, so no picture is left pointing at a rowid that no longer exists.
        db.delete(PICTURE, "resultDocRowid = ?", new String[]{String.valueOf(rowId)});
        db.delete(DOC, "rowid = ?", new String[]{String.valueOf(rowId)});
        postChange(rowId, 3000);
    }

    public void deleteById(long rowId) {
        delete(rowId);
    }

    public void deleteResultDoc(long rowId) {
        delete(rowId);
    }

    private List<ResultDoc> queryDocs(@Nullable String selection, @Nullable String[] args) {
        List<ResultDoc> docs = new ArrayList<>();
        // "*" does not include the implicit rowid, so it is asked for separately.
        // Try-with-resources closes the cursor even if a ResultDoc constructor throws.
        try (Cursor cursor = getReadableDatabase().query(DOC, new String[]{"rowid", "*"}, selection, args,
                null, null, "rowid DESC")) {
            while (cursor.moveToNext()) {
                docs.add(new ResultDoc(cursor, context));
            }
        }
        return docs;
    }

    @Nullable
    public ResultDoc getResultDoc(long rowId) {
        // This goes through the string lookup, so the same null-when-absent rule applies.
        return findDocByRowId(String.valueOf(rowId));
    }

    /** The waiver a picture belongs to. */
    @Nullable
    public ResultDoc getResultDoc(PictureSync picture) {
        // This returns null if the picture's waiver row was deleted.
        return getResultDoc(picture.getResultDocRowId());
    }

    @Nullable
    public ResultDoc findDocByRowId(@Nullable String rowId) {
        // A null id returns null without touching the database.
        if (rowId == null) return null;
        List<ResultDoc> docs = queryDocs("rowid = ?", new String[]{rowId});
        return docs.isEmpty() ? null : docs.get(0);
    }

    /** findDocByRowId for Kotlin callers that take the row as present. */
    public ResultDoc getDoc(String rowId) {
        // This returns whatever findDocByRowId returns, including null when no row has that id.
        return findDocByRowId(rowId);
    }

    public List<ResultDoc> loadKioskDocs() {
        // This returns every waiver row, with the highest rowid first.
        return queryDocs(null, null);
    }

    /** Waiver rows without their content, newest first. */
    private ArrayList<WaiverSummary> querySummaries(@Nullable String selection, @Nullable String[] args) {
        ArrayList<WaiverSummary> summaries = new ArrayList<>();
        // The content and extras columns are left out, so summaries stay light for list screens.
        try (Cursor cursor = getReadableDatabase().query(DOC, new String[]{"rowid", "timestamp", "title", "synced",
                "signedDocKey", "pictureCount", "syncedPictureCount", "errorCode", "errorMsg"}, selection, args,
                null, null, "rowid DESC")) {
            while (cursor.moveToNext()) {
                summaries.add(new WaiverSummary(cursor));
            }
        }
        return summaries;
    }

    public List<WaiverSummary> getAllWaivers() {
        return querySummaries(null, null);
    }

    @Nullable
    public WaiverSummary getById(long rowId) {
        // A rowid matches at most one row, so the loop returns the first and only summary, or
        // falls through to null.
        for (WaiverSummary summary : querySummaries("rowid = ?", new String[]{String.valueOf(rowId)})) {
            return summary;
        }
        return null;
    }

    /** Waivers whose own upload has not succeeded yet. */
    public List<WaiverSummary> getUnSyncedWaivers() {
        return querySummaries("synced = 0", null);
    }

    // ---- pictures

    private ContentValues values(PictureSync picture) {
        ContentValues values = new ContentValues();
        values.put("timestamp", picture.getTimestamp());
        values.put("title", picture.getTitle());
        values.put("synced", picture.isSynced() ? 1 : 0);
        values.put("imageURI", picture.getImageUri());
        values.put("resultDocRowid", picture.getResultDocRowId());
        values.put("errorCode", picture.getErrorCode());
        values.put("errorMsg", picture.getErrorMsg());
        values.put("extras", JsonParser.toJson(picture.getExtras()));
        return values;
    }

    /** Inserts the row and gives the picture its row id. */
    public void insertPicture(PictureSync picture) {
        // Unlike insert(ResultDoc), this posts no change notice.
        picture.setRowId(getWritableDatabase().insert(PICTURE, null, values(picture)));
    }

    public void updatePicture(PictureSync picture) {
        getWritableDatabase().update(PICTURE, values(picture), "rowid = ?",
                new String[]{String.valueOf(picture.getRowId())});
    }

    public void deletePicture(PictureSync picture) {
        getWritableDatabase().delete(PICTURE, "rowid = ?", new String[]{String.valueOf(picture.getRowId())});
    }

    private ArrayList<PictureSync> queryPictures(@Nullable String selection, @Nullable String[] args) {
        ArrayList<PictureSync> pictures = new ArrayList<>();
        // The order is ascending rowid, the reverse of the waiver queries.
        try (Cursor cursor = getReadableDatabase().query(PICTURE, new String[]{"rowid", "*"}, selection, args,
                null, null, "rowid")) {
            while (cursor.moveToNext()) {
                pictures.add(new PictureSync(cursor, context));
            }
        }
        return pictures;
    }

    public ArrayList<PictureSync> getPictures(long resultDocRowId) {
        // The id is compared as text bound to the resultDocRowid column.
        return queryPictures("resultDocRowid = ?", new String[]{String.valueOf(resultDocRowId)});
    }

    public ArrayList<PictureSync> queryPictures(ResultDoc doc) {
        return getPictures(doc.getRowid());
    }

    public List<PictureSync> loadKioskRecords() {
        return queryPictures(null, null);
    }

    /**
     * This covers pictures of all waivers, including those whose waiver row is already synced.
     */
    public List<PictureSync> getUnSyncedPictures() {
        return queryPictures("synced = 0", null);
    }

    // ---- template contents

    /** Keeps one content per template key; a later save replaces it. */
    public void saveContent(ContentRecord record) {
        ContentValues values = new ContentValues();
        values.put("key", record.getKey());
        values.put("label", record.getLabel());
        values.put("value", record.getValue());
        values.put("raw", record.getRawJson());
        values.put("timestamp", record.getTimestamp());
        // CONFLICT_REPLACE deletes the row with the same key and inserts the new one, so every
        // column is overwritten, not merged.
        getWritableDatabase().insertWithOnConflict(CONTENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The content stored under a template id or, for older records, a doc key. */
    @Nullable
    public ContentRecord findContent(String key) {
        try (Cursor cursor = getReadableDatabase().query(CONTENT, new String[]{"key", "label", "value", "raw",
                "timestamp"}, "key = ?", new String[]{String.valueOf(key)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The column indexes follow the projection order: key, label, value, raw, timestamp.
            return new ContentRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getLong(4));
        }
    }

    /** Drops the contents of templates that are no longer among the enabled ones. */
    public void syncTemplateIds(List<String> templateIds) {
        StringBuilder marks = new StringBuilder();
        // One placeholder is added per id. Three ids give "?,?,?", and the query becomes "key NOT
        // IN (?,?,?)".
        for (int i = 0; i < templateIds.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        // The ids are bound as arguments, not pasted into the SQL text.
        getWritableDatabase().delete(CONTENT, "key NOT IN (" + marks + ")", templateIds.toArray(new String[0]));
    }
}
