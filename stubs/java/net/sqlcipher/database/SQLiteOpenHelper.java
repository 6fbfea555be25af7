package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Stand-in for SQLCipher's SQLiteOpenHelper, over Android's SQLite (see SQLiteDatabase beside it).
 * A null or empty name gives an in-memory database. Android's SQLite does not encrypt, so the key's
 * check is kept beside the database file ("-cipherkey": a salt and the SHA-256 of salt and key,
 * written when the file is created): a key other than the one the database was created with is
 * refused as SQLCipher refuses it, with "file is not a database". No key or an empty one is a
 * plain database, and a database without a check file was made without a key.
 */
public abstract class SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final int version;
    private final SQLiteDatabaseHook hook;
    private SQLiteDatabase database;

    /**
     * The factory is ignored here; SQLCipher uses it to make the cursors of queries.
     */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, SQLiteDatabaseHook hook) {
        this.context = context;
        this.name = name;
        this.version = version;
        this.hook = hook;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null) {
            return database;
        }
        String key = password == null ? "" : password;
        android.database.sqlite.SQLiteDatabase db;
        if (name == null || name.isEmpty()) {
            db = android.database.sqlite.SQLiteDatabase.create(null);
        } else {
            File file = context.getDatabasePath(name);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            File check = new File(file.getPath() + "-cipherkey");
            if (file.exists()) {
                verifyKey(check, key);
            } else {
                writeKeyCheck(check, key);
            }
            db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        SQLiteDatabase wrapped = new SQLiteDatabase(db);
        // SQLCipher runs preKey before it applies the key and postKey after; here they run back to
        // back with no key applied between them.
        if (hook != null) {
            hook.preKey(wrapped);
            hook.postKey(wrapped);
        }
        int current = db.getVersion();
        if (current != version) {
            db.beginTransaction();
            try {
                if (current == 0) {
                    onCreate(wrapped);
                } else {
                    onUpgrade(wrapped, current, version);
                }
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        database = wrapped;
        return wrapped;
    }

    private static byte[] digest(byte[] salt, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(salt);
            return sha.digest(key.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new SQLiteException("key check: " + e.getMessage());
        }
    }

    private static void writeKeyCheck(File check, String key) {
        if (key.isEmpty()) {
            check.delete();
            return;
        }
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try (FileOutputStream out = new FileOutputStream(check)) {
            out.write(salt);
            out.write(digest(salt, key));
        } catch (IOException e) {
            throw new SQLiteException("key check: " + e.getMessage());
        }
    }

    private static void verifyKey(File check, String key) {
        boolean matches;
        if (!check.exists()) {
            matches = key.isEmpty();
        } else {
            byte[] stored = new byte[48];
            try (FileInputStream in = new FileInputStream(check)) {
                matches = in.read(stored) == 48 && Arrays.equals(Arrays.copyOfRange(stored, 16, 48), digest(Arrays.copyOf(stored, 16), key));
            } catch (IOException e) {
                matches = false;
            }
        }
        if (!matches) {
            throw new SQLiteException("file is not a database");
        }
    }
}
