/*
 * MetricsService drives this table in a fixed cycle: insert and trim after each event, then
 * takeBatch to claim the oldest waiting rows under a fresh request id. Once the send ends, the
 * rows are deleted or released by that id. The requestid column alone marks a row in flight, with
 * NULL meaning waiting. Each call fetches the helper's database, which SQLiteOpenHelper opens on
 * first use and creates through onCreate.
 */
package com.wellato.cms.services.metrics;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The metrics client's local database: each event waits in the table "events" (as JSON text)
 * until a batch that holds it has been taken by the metrics server. A batch being sent carries its
 * request id; its events are deleted once the server has them, or freed to go out again.
 */
final class EventDatabase extends SQLiteOpenHelper {
    private static final String NAME = "konymetrics.db";

    EventDatabase(Context context) {
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow, so ordering by id gives insertion order; trim and takeBatch
        // rely on this to tell old rows from new.
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, requestid TEXT, event TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens the database; batches left half-sent by an earlier run go out again. */
    void open() {
        getWritableDatabase().execSQL("UPDATE events SET requestid = NULL");
    }

    void insert(String event) {
        getWritableDatabase().execSQL("INSERT INTO events (event) VALUES (?)", new Object[]{event});
    }

    /** Events that wait for a batch. */
    long countWaiting() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "events", "requestid IS NULL");
    }

    /** Drops the oldest waiting events beyond the newest max ones. */
    void trim(int max) {
        // SQLite reads LIMIT -1 as no limit, so this skips the newest max waiting rows and deletes
        // the rest. Example: with 1003 waiting and max 1000, the 3 lowest ids go. Rows held by a
        // batch are never touched.
        getWritableDatabase().execSQL("DELETE FROM events WHERE id IN (SELECT id FROM events WHERE requestid IS NULL ORDER BY id DESC LIMIT -1 OFFSET ?)", new Object[]{max});
    }

    /** Marks the oldest waiting events (size of them; all where size is 0) with the request id and returns them in order. */
    List<String> takeBatch(String requestId, int size) {
        SQLiteDatabase db = getWritableDatabase();
        // A size of 0 or less becomes LIMIT -1, meaning every waiting row. Example: with 25
        // waiting, size 10 marks the 10 lowest ids.
        db.execSQL("UPDATE events SET requestid = ? WHERE id IN (SELECT id FROM events WHERE requestid IS NULL ORDER BY id LIMIT ?)", new Object[]{requestId, size > 0 ? size : -1});
        List<String> events = new ArrayList<>();
        // Reading back by request id returns exactly the rows just marked, because each batch gets
        // its own id.
        Cursor cursor = db.rawQuery("SELECT event FROM events WHERE requestid = ? ORDER BY id", new String[]{requestId});
        try {
            while (cursor.moveToNext()) {
                events.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    void delete(String requestId) {
        getWritableDatabase().execSQL("DELETE FROM events WHERE requestid = ?", new Object[]{requestId});
    }

    void release(String requestId) {
        getWritableDatabase().execSQL("UPDATE events SET requestid = NULL WHERE requestid = ?", new Object[]{requestId});
    }
}
