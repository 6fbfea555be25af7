package com.wellato.sdkcommons.Database;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import android.database.sqlite.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Helper class to handle database operations with SQL cipher support.
 */

public class SQLiteCipherDatabaseHelper extends SQLiteOpenHelper implements ISQLiteDatabaseHelper {

     private static final int MAX_SQL_CACHE_SIZE = 100;
     private static final int DATABASE_VERSION = 3;


     private SQLiteDatabase sqliteDatabase;

     private SQLiteCipherDatabaseHelper(Context appContext, String DatabaseName) {
          // The hook is passed to the superclass so its postKey runs on each open of this helper's
          // database.
          super(appContext, DatabaseName, null, DATABASE_VERSION, mHook);
     }

     /**
      * Sets up the database with Encryption
      *
      * @param applicationContext app level activity context
      * @param databaseName       name for or path of the Database
      * @param encryptionKey      key for the encryption
      * @return ISQLiteDatabaseHelper instance
      */
     public static ISQLiteDatabaseHelper setupDBWithEncryption(Context applicationContext, String databaseName, String encryptionKey) throws KNYDatabaseException {
          // Opening is serialized on the class lock so two callers do not load the native
          // libraries and open the same file at once.
          synchronized (SQLiteCipherDatabaseHelper.class) {
               ISQLiteDatabaseHelper instance = getDBInstance(applicationContext, databaseName, encryptionKey);
               return instance;
          }
     }

     /**
      * Get a writable instance of the database
      *
      * @param appContext    app level activity context
      * @param databaseName  name for or path of the Database.
      * @param encryptionKey Key for encrypting the database
      * @return an instance of writable database
      */
     private static ISQLiteDatabaseHelper getDBInstance(Context appContext, String databaseName, String encryptionKey) throws KNYDatabaseException {
          return createDBConnection(appContext, databaseName, encryptionKey);
     }

     /**
      * Get a writable instance of the database without an encryption key
      *
      * @param appContext   app level activity context
      * @param databaseName name for or path of the Database.
      * @return an instance of writable database
      */
     public static ISQLiteDatabaseHelper getDBInstance(Context appContext, String databaseName) throws KNYDatabaseException {
          synchronized (SQLiteCipherDatabaseHelper.class) {
               return getDBInstance(appContext, databaseName, null);
          }
     }

     private static SQLiteDatabaseHook mHook = new SQLiteDatabaseHook() {
          public void preKey(SQLiteDatabase database) {
          }

          public void postKey(SQLiteDatabase database) {
               database.rawExecSQL("PRAGMA cipher_compatibility = 3;");
               database.rawExecSQL("PRAGMA cipher_default_compatibility = 3;");
               database.rawExecSQL("PRAGMA cipher_default_kdf_iter = 4000;");
          }
     };

     /**
      * Create a writable instance of the database, return a Database helper object
      *
      * @param appContext    app level activity context
      * @param DatabaseName  name for or path of the Database
      * @param encryptionKey Key for encrypting the database
      */
     private static ISQLiteDatabaseHelper createDBConnection(Context appContext, String DatabaseName, String encryptionKey) throws KNYDatabaseException {
          KNYLoggerUtility.getSharedInstance().logDebug("Instantiating SQLiteCipherDatabaseHelper...");
          ISQLiteDatabaseHelper mDatabaseHelper;
          try {
               mDatabaseHelper = new SQLiteCipherDatabaseHelper(appContext, DatabaseName);
          } catch (RuntimeException e) {
               throw new KNYDatabaseException(2000, "SDKCommonsDomain", "Error in initializing SQLiteCipherDatabaseHelper..", e);
          }
          // An empty or null name gives an in-memory database; the key is forced to an empty
          // string so it opens without a passphrase.
          if (KNYCommonUtility.isNullOrEmptyString(DatabaseName)) {
               KNYLoggerUtility.getSharedInstance().logWarning("DB is created in memory.defaulting connection options.");
               encryptionKey = "";
          } else {
               KNYLoggerUtility.getSharedInstance().logDebug("DBPath: " + appContext.getDatabasePath(DatabaseName).getAbsolutePath());
          }
          // The database is opened here, eagerly, so a wrong key or load failure surfaces as
          // KNYDatabaseException at setup rather than on first query.
          setDatabaseWithDBEncryption(mDatabaseHelper, encryptionKey, appContext);

          return mDatabaseHelper;
     }

     private static void setDatabaseWithDBEncryption(ISQLiteDatabaseHelper mDatabaseHelper, String encryptionKey, Context applicationContext) throws KNYDatabaseException {
          // Native libraries must be loaded before getWritableDatabase, which calls into
          // SQLCipher's native code.
          loadSQLCipherLibs(applicationContext);
          try {
               ((SQLiteCipherDatabaseHelper) mDatabaseHelper).sqliteDatabase = ((SQLiteOpenHelper) mDatabaseHelper).getWritableDatabase(encryptionKey);
          } catch (RuntimeException e) {
               KNYLoggerUtility.getSharedInstance().logFatal("Failed to open or create database. Please provide a valid encryption key");
               throw new KNYDatabaseException(2006, "SDKCommonsDomain", String.format("%s: %s", "Failed to open or create database", e.getMessage()), e);
          }
     }

     /**
      * Loads the SQL Cipher libraries into the App according to the CPU config of the device.
      *
      * @param applicationContext app level activity context
      */
     private static void loadSQLCipherLibs(Context applicationContext) throws KNYDatabaseException {
          KNYLoggerUtility.getSharedInstance().logDebug("Loading the SQL Cipher libraries..");
          // Only the first, preferred ABI decides which native library is loaded.
          String primaryABI = Build.SUPPORTED_ABIS[0];
          try {
               if(primaryABI != null) {
                    // These ABIs load crypto_3_0_2 before SQLCipher's own libraries; x86_64 skips
                    // it, and any other ABI is rejected with error 2007.
                    if(primaryABI.equals("armeabi") || primaryABI.equals("armeabi-v7a") || primaryABI.equals("arm64-v8a") || primaryABI.equals("x86")) {
                         KNYLoggerUtility.getSharedInstance().logDebug("The CPU config of the device is ARM or x86");
                          System.loadLibrary("crypto_3_0_2");
                    } else if(primaryABI.equals("x86_64")) {
                         KNYLoggerUtility.getSharedInstance().logDebug("The CPU config of the device is x86_64, not bundling FIPS complaint library");
                    } else {
                         throw new KNYDatabaseException(2007, "SDKCommonsDomain", "Failed to load the SQLCipher libraries");
                    }
               }

               // Runs for every accepted ABI, and also when the primary ABI is null.
               SQLiteDatabase.loadLibs(applicationContext);
          } catch (RuntimeException e) {
               throw new KNYDatabaseException(2007, "SDKCommonsDomain", String.format("%s: %s", "Failed to load the SQLCipher libraries", e.getMessage()), e);
          }
     }

     /**
      * Copies the necessary SQLCipher FIPS complaint native shared libraries into the app's files directory
      * @param applicationContext app level activity context
      */
     private static void copySQLCipherFIPSSharedFiles(Context applicationContext) throws KNYDatabaseException {

          String fileSeperator = "" + File.separator;
          File cacheDir = applicationContext.getCacheDir();
          String parentDataDirPath = new File(cacheDir.getParent()).getAbsolutePath();
          String dataDirPath = parentDataDirPath + fileSeperator + "files";
          File dataDir = new File(dataDirPath);
          if (!dataDir.exists()) {
               dataDir.mkdir();
          }
          String nativeLibDir = applicationContext.getApplicationInfo().nativeLibraryDir;

          String primaryABI = Build.SUPPORTED_ABIS[0];
          if(primaryABI != null) {
               String inputDataFilePath = nativeLibDir + fileSeperator + "crypto_3_0_2";
               String outputDataFilePath = dataDirPath + fileSeperator + "crypto_3_0_2";
               if (primaryABI.equals("armeabi-v7a") || primaryABI.equals("arm64-v8a") || primaryABI.equals("x86") || primaryABI.equals("x86_64")) {
                    KNYLoggerUtility.getSharedInstance().logDebug("The CPU config of the device is ARM or x86");
                    copyData(applicationContext, inputDataFilePath, outputDataFilePath);
               } else {
                    throw new KNYDatabaseException(2005, "SDKCommonsDomain", "Failed to find and load the supported assets for SQLite database encryption");
               }
          }
     }

     /**
      * Performs a file copy from the source to the destination and loads the copied library.
      *
      * @param applicationContext app level activity context
      * @param sourcePath Source path of the input file that is to be copied
      * @param destinationPath Destination path of the output file that is to be copied into
      * @throws KNYDatabaseException
      */
     private static void copyData(Context applicationContext, String sourcePath, String destinationPath) throws KNYDatabaseException {
          InputStream inputStream = null;
          OutputStream outputStream = null;
          try {
               KNYLoggerUtility.getSharedInstance().logDebug("The input source file - " + sourcePath);
               KNYLoggerUtility.getSharedInstance().logDebug("The output destination file - " + destinationPath);
               // An existing destination file is reused as is, not overwritten; a partial copy
               // left from an earlier failure would still be loaded.
               if(!new File(destinationPath).exists()) {
                    inputStream = new FileInputStream(sourcePath);
                    outputStream = new FileOutputStream(destinationPath);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    // read returns -1 at end of stream, so the loop copies in 1024-byte chunks
                    // until it returns a value that is not positive.
                    while ((read = inputStream.read(buffer)) > 0) {
                         outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
               }
               // Loads by absolute path, which System.load requires, whether or not this call did
               // the copy.
               System.load(destinationPath);
          } catch (IOException | RuntimeException e) {
               throw new KNYDatabaseException(2008, "SDKCommonsDomain", "Error copying SQLCipher asset files to device", e);
          } finally {
               // Output is closed before input; a close failure replaces any earlier exception
               // with error 2008.
               try {
                    if(outputStream != null) {
                         outputStream.close();
                    }
                    if(inputStream != null) {
                         inputStream.close();
                    }
               } catch (IOException e) {
                    KNYLoggerUtility.getSharedInstance().logError("Failed to the close the input/output files.");
                    throw new KNYDatabaseException(2008, "SDKCommonsDomain", String.format("%s: %s", "Error copying SQLCipher asset files to device", e.getMessage()), e);
               }
          }
     }

     @Override
     public void onCreate(SQLiteDatabase sqLiteDatabase) {
          // Intentionally empty; no tables are created here.
     }

     @Override
     public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

     }

     @Override
     public void executeQueries(List<String> queries, boolean IsRollback) throws KNYDatabaseException {
          try {
               KNYLoggerUtility.getSharedInstance().logDebug("Executing queries:" + queries);
               long startTime = System.currentTimeMillis();
               sqliteDatabase.beginTransaction();
               int totalNumberOfQueries = queries.size();
               for (int i = 0; i < totalNumberOfQueries; i++) {
                    String query = queries.get(i);
                    try {
                         sqliteDatabase.execSQL(query);
                    } catch (SQLiteException e) {
                         // With rollback on, the exception escapes before
                         // setTransactionSuccessful, so the finally block's endTransaction rolls
                         // back every earlier statement in the list.
                         if (IsRollback) {
                              KNYLoggerUtility.getSharedInstance().logDebug("Failed to executeQuery in executeQueries " + e.getMessage());
                              throw new KNYDatabaseException(2003, "SDKCommonsDomain", String.format("%s: %s", "An error occurred while executing a SQL transaction with rollback on error enabled", e.getMessage()), e);
                         } else {
                              // With rollback off, the failing statement is only logged and the
                              // loop continues; the rest still commit together.
                              KNYLoggerUtility.getSharedInstance().logWarning("An error occurred while executing a SQL transaction with no rollback on error enabled 2002 " + e.toString());
                         }
                    }
               }
               // Reached only when no exception escaped; without this call endTransaction would
               // roll back the whole batch.
               sqliteDatabase.setTransactionSuccessful();
               KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executeQueries " +
                       KNYPerformanceUtils.getElapsedTimeSince(startTime));
          } finally {
               // endTransaction runs in finally so a thrown exception still closes the transaction
               // opened by beginTransaction.
               if (sqliteDatabase != null) {
                    sqliteDatabase.endTransaction();
               }
          }
     }

     /**
      * Executes the given SQL statements and is performed within a transaction.
      *
      * @param queries    List of KNYPreparedStatements to execute
      * @param IsRollback to decide whether to rollback transaction incase of execution failure
      * @throws KNYDatabaseException KNYDatabaseException
      */
     @Override
     public void executePreparedStatements(List<KNYPreparedStatement> queries, boolean IsRollback) throws KNYDatabaseException {
          long startTime = System.currentTimeMillis();
          sqliteDatabase.beginTransaction();
          KNYPreparedStatement query;
          try {
               // A null list opens and then ends a transaction without marking it successful, so
               // nothing is committed and no error is raised.
               if (queries != null) {
                    int queriesSize = queries.size();
                    for (int i = 0; i < queriesSize; i++) {
                         query = queries.get(i);
                         executePreparedStatement(query, IsRollback);
                    }
                    sqliteDatabase.setTransactionSuccessful();
                    KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executePreparedStatements " +
                            KNYPerformanceUtils.getElapsedTimeSince(startTime));
               }
          } finally {
               if (sqliteDatabase != null) {
                    sqliteDatabase.endTransaction();
               }
          }
     }

     /**
      * Executes a single insert query performed within a transaction and returns the inserted row id.
      *
      * @param query KNYPreparedStatement to execute
      * @return long
      */
     @Override
     public long executeSingleInsertStatement(KNYPreparedStatement query) throws KNYDatabaseException {
          long startTime = System.currentTimeMillis();
          long rowId;
          sqliteDatabase.beginTransaction();
          try {
               // Passing true makes any insert failure throw, so the transaction is rolled back
               // and no rowId is returned.
               rowId = executeInsertPreparedStatement(query, true);
               sqliteDatabase.setTransactionSuccessful();
               KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executePreparedStatements " +
                       KNYPerformanceUtils.getElapsedTimeSince(startTime));
          } finally {
               if (sqliteDatabase != null) {
                    sqliteDatabase.endTransaction();
               }
          }
          return rowId;
     }


     /**
      * Executes the SQL statement represented by this class
      *
      * @param query    KNYPreparedStatements to execute
      * @param IsRollback to decide whether to rollback transaction incase of execution failure
      * @throws KNYDatabaseException KNYDatabaseException
      */
     private void executePreparedStatement(KNYPreparedStatement query, boolean IsRollback) throws KNYDatabaseException {
          try {

               String sqlQuery = query.getQuery();
               // The cast assumes every statement given here is a KNYCUDPreparedStatement; any
               // other type throws ClassCastException, which is handled like an execution failure.
               KNYCUDPreparedStatement preparedStatement = (KNYCUDPreparedStatement) query;
               ArrayList<Pair<KNYSQLType, Object>> values = preparedStatement.getValuesWithType();
               // A null value list skips the statement entirely, with no error and no execution.
               if (values != null) {
                    compileAndBindSQLiteStatement(values, sqlQuery).execute();
               }
          } catch (Exception e) {
               performRollbackOperation(IsRollback, e);
          }
     }

     /**
      * Executes the Insert type SQL statement represented by this class
      *
      * @param query    KNYPreparedStatements to execute
      * @param IsRollback to decide whether to rollback transaction incase of execution failure
      */
     private long executeInsertPreparedStatement(KNYPreparedStatement query, boolean IsRollback) throws KNYDatabaseException {
          // Stays -1 when values is null or, with rollback off, when the insert fails; callers
          // must treat -1 as no row inserted.
          long rowId = -1;
          try {
               String sqlQuery = query.getQuery();
               KNYCUDPreparedStatement preparedStatement = (KNYCUDPreparedStatement) query;
               ArrayList<Pair<KNYSQLType, Object>> values = preparedStatement.getValuesWithType();
               if (values != null) {
                    rowId = compileAndBindSQLiteStatement(values, sqlQuery).executeInsert();
               }
          } catch (Exception e) {
               performRollbackOperation(IsRollback, e);
          }
          return rowId;
     }

     /**
      * Compiles the SQL Query and binds the values based on the KNYSQLType in preparation for execution
      *
      * @param values List of Pairs with each pair containing the value and its respective KNYSQLType
      * @param sqlQuery SQl Query to be executed
      * @return SQLiteStatement
      */
     private SQLiteStatement compileAndBindSQLiteStatement(ArrayList<Pair<KNYSQLType, Object>> values, String sqlQuery) {

          SQLiteStatement sqLiteStatement = sqliteDatabase.compileStatement(sqlQuery);
          KNYLoggerUtility.getSharedInstance().logDebug("Compiling SQL query to prepared statement: " + sqlQuery);
          // Bind indices are 1-based in SQLite, so index runs 1..size while the list is read at
          // index - 1; e.g. three values bind positions 1, 2 and 3.
          for (int index = 1; index <= values.size(); index++) {
               Pair<KNYSQLType, Object> value = values.get(index - 1);
               // A null pair stops binding; every later placeholder stays unbound and so binds as
               // NULL when executed.
               if (value == null) {
                    break;
               }
               KNYSQLType columnType = value.first;
               switch (columnType) {
               case SQLTEXT:
                    sqLiteStatement.bindString(index, String.valueOf(value.second));
                    break;
               case SQLINT:
                    // The value goes through String.valueOf then Long.valueOf, so it must be a
                    // decimal in long range; "12.5" or a value past 9223372036854775807 throws
                    // NumberFormatException, which the caller's catch turns into a rollback
                    // decision.
                    sqLiteStatement.bindLong(index, Long.valueOf(String.valueOf(value.second)));
                    break;
               case SQLREAL:
                    sqLiteStatement.bindDouble(index, Double.valueOf(String.valueOf(value.second)));
                    break;
               case SQLBLOB:
                    // The blob is the String form of the value encoded with the platform default
                    // charset, and executeRawQuery decodes blobs back with new String, so both
                    // sides must keep the same charset.
                    sqLiteStatement.bindBlob(index, String.valueOf(value.second).getBytes());
                    break;
               default:
                    // Any type other than the four handled ones binds SQL NULL rather than
                    // failing.
                    sqLiteStatement.bindNull(index);
                    KNYLoggerUtility.getSharedInstance().logDebug("KNYSQLType: " + columnType.toString());
               }
          }
          return sqLiteStatement;
     }

     /**
      * Throwing here is what aborts the caller's transaction; the non-rollback branch only logs,
      * so the surrounding batch keeps going.
      */
     private void performRollbackOperation(boolean IsRollback, Exception e) throws KNYDatabaseException {
          if (IsRollback) {
               KNYLoggerUtility.getSharedInstance().logError("Failed to execute prepared statement. Error: " + e.getMessage());
               throw new KNYDatabaseException(2003, "SDKCommonsDomain", String.format("%s: %s", "An error occurred while executing a SQL transaction with rollback on error enabled", e.getMessage()), e);
          } else {
               KNYLoggerUtility.getSharedInstance().logWarning(String.format("%s: %s", "An error occurred while executing a SQL transaction with no rollback on error enabled", 2002) + " " + e.toString());
          }
     }

     @Override
     public List<HashMap<String, Object>> executeSelectQuery(String query) throws KNYDatabaseException {
          return executeRawQuery(sqliteDatabase, query);
     }

     @Override
     public List<HashMap<String, Object>> executeSelectPreparedStatements(String sqlQuery, String... values) throws KNYDatabaseException {
          return executeRawQuery(sqliteDatabase, sqlQuery, values);
     }

     private static List<HashMap<String, Object>> executeRawQuery(SQLiteDatabase database, String query, String... filters) throws KNYDatabaseException {
          List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(32);
          Cursor cursor = null;
          try {
               KNYLoggerUtility.getSharedInstance().logDebug("Executing raw select query: " + query + ", with arguments: " + (filters != null ? Arrays.toString(filters) : ""));
               cursor = database.rawQuery(query, filters);
               // moveToFirst on an empty result leaves the cursor after the last row, so the loop
               // never runs and an empty list is returned.
               cursor.moveToFirst();
               while (!cursor.isAfterLast()) {
                    HashMap<String, Object> row = new HashMap<String, Object>(32);
                    for (String column : cursor.getColumnNames()) {
                         int columnIndex = cursor.getColumnIndex(column);
                         int dataType = cursor.getType(columnIndex);
                         switch (dataType) {
                         case Cursor.FIELD_TYPE_STRING:
                              row.put(column, cursor.getString(columnIndex));
                              break;
                         case Cursor.FIELD_TYPE_INTEGER:
                              // Values within int range are returned as Integer; larger ones
                              // are returned as Long so no high bits are lost.
                              long longValue = cursor.getLong(columnIndex);
                              if (longValue == (int) longValue) {
                                   row.put(column, (int) longValue);
                              } else {
                                   row.put(column, longValue);
                              }
                              break;
                         case Cursor.FIELD_TYPE_BLOB:
                              // Blobs are returned as Strings decoded with the platform default
                              // charset, matching how compileAndBindSQLiteStatement encodes them.
                              row.put(column, new String(cursor.getBlob(columnIndex)));
                              break;
                         case Cursor.FIELD_TYPE_FLOAT:
                              row.put(column, cursor.getDouble(columnIndex));
                              break;
                         default:
                              row.put(column, cursor.getString(columnIndex));
                              break;
                         }
                    }
                    list.add(row);
                    cursor.moveToNext();
               }
               // Closed here and again in finally; the second close covers the exception path.
               cursor.close();
          } catch (SQLiteException e) {
               KNYLoggerUtility.getSharedInstance().logDebug("Failed to executeRawQuery. Error: " + e.getMessage());
               throw new KNYDatabaseException(2001, "SDKCommonsDomain", String.format("%s: %s", "An error occurred while executing select query", e.getMessage()), e);
          } finally {
               if (cursor != null) {
                    cursor.close();
               }
          }
          return list;
     }

     @Override
     public boolean isTableFound(String tableName) throws KNYDatabaseException {
          // The table name is bound as an argument instead of being concatenated into the SQL
          String select_master = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
          Cursor cursor = null;
          try {
               // String.valueOf turns a null table name into the text "null", so it is looked up
               // as that name instead of failing.
               cursor = sqliteDatabase.rawQuery(select_master, new String[]{String.valueOf(tableName)});
               if (cursor == null) {
                    return false;
               }
               // A count of zero means no table with that exact name exists in sqlite_master.
               if (cursor.getCount() <= 0) {
                    cursor.close();
                    return false;
               }
               cursor.close();
          } catch (SQLiteException e) {
               KNYLoggerUtility.getSharedInstance().logError("Cannot find " + tableName + " table::" + e.getMessage());
               throw new KNYDatabaseException(2000, "SDKCommonsDomain", "Cannot find " + tableName + " table::", e);
          } finally {
               if (cursor != null) {
                    cursor.close();
               }
          }
          return true;
     }
}
