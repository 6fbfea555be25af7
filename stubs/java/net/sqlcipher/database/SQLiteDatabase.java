/*
 * Unlike SQLCipher's CursorFactory, which declares newCursor, the one here declares no method at
 * all.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

/**
 * Stand-in for SQLCipher's SQLiteDatabase (net.zetetic:android-database-sqlcipher 4.5.4, whose
 * native library is built for Android's C library and does not load on this JVM). It runs the calls
 * that com.wellato.sdkcommons.Database.SQLiteCipherDatabaseHelper makes on Android's own SQLite,
 * unencrypted; the key's check stays in the SQLiteOpenHelper stand-in beside it. The rest of the
 * library (Cursor, SQLiteDatabaseHook) comes from the real AAR.
 */
public class SQLiteDatabase {
    /** Makes the cursors of a query; SQLiteCipherDatabaseHelper passes none. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /** Nothing to load: Android's SQLite is part of the platform. */
    public static void loadLibs(Context context) {
    }

    /** Runs a statement that may give rows (a PRAGMA), as SQLCipher runs its cipher settings. */
    public void rawExecSQL(String sql) {
        android.database.Cursor cursor = database.rawQuery(sql, null);
        try {
            cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(database.compileStatement(sql));
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new RowCursor(database.rawQuery(sql, selectionArgs));
    }

    android.database.sqlite.SQLiteDatabase getDatabase() {
        return database;
    }

    private static final class RowCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        RowCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
