/*
 * Stores recordings in one SQLite table through SQLiteOpenHelper. insert adds a row whose
 * visibility falls to the column default, queryVideos pages through rows oldest first, and
 * updateVisibility rewrites a row's path and visibility by its id.
 */
package com.selrarex.screenrecorder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrarex.screenrecorder.data.RecordingInfo;

/**
 * The recordings table: one row per recording, visibility 1 (listed) or 0 (hidden).
 */
public class RecordingDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "recordings";

    public RecordingDatabase(Context context) {
        super(context, "recordings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // file_id is AUTOINCREMENT, so SQLite never hands out an id again even after a delete; the
        // visibility default makes every new row listed until updateVisibility writes 0.
        db.execSQL("CREATE TABLE " + TABLE + " (file_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "file_name TEXT, file_path TEXT, cre_date INTEGER, visibility INTEGER DEFAULT 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(RecordingInfo info) {
        ContentValues values = new ContentValues();
        values.put("file_name", info.getName());
        values.put("file_path", info.getPath());
        values.put("cre_date", info.getTime());
        // Returns the new file_id, or -1 when SQLite rejects the row; visibility is not put here,
        // so the default 1 applies.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * count rows from offset, oldest first; hidden rows only when includeHidden.
     */
    public Cursor queryVideos(int offset, int count, boolean includeHidden) {
        // count and offset are bound parameters; ties on cre_date fall back to file_id so pages do
        // not overlap, e.g. offset 20 and count 10 return the 21st to 30th rows.
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE
                        + (includeHidden ? "" : " WHERE visibility = 1")
                        + " ORDER BY cre_date ASC, file_id ASC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(count), String.valueOf(offset)});
    }

    public void updateVisibility(String id, String path, int visibility) {
        ContentValues values = new ContentValues();
        values.put("file_path", path);
        values.put("visibility", visibility);
        // id is compared with file_id as text; an id with no matching row changes nothing.
        getWritableDatabase().update(TABLE, values, "file_id = ?", new String[]{id});
    }
}
