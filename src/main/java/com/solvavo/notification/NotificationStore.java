/*
 * Persists notification actions, categories, category registrations and per-category properties in
 * a private SQLite database opened by the constructor. Each save method creates its table on first
 * use and replaces an existing row by deleting and then inserting, except registerCategory, which
 * inserts only when the id is missing. SQL errors are caught and dropped. If the database could
 * not be opened, every method does nothing and the getters return null. After close the instance
 * behaves the same way, so callers open a new instance for each operation.
 */
package com.solvavo.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public final class NotificationStore
{

  /**
   * Null when opening failed or after close; every method checks it before running SQL.
   */
  private SQLiteDatabase database;

  public NotificationStore()
  {
    super();
    database = null;
    try
    {
      database = KonyMain.getAppContext().openOrCreateDatabase(
          "konynotification.db", Context.MODE_PRIVATE, null);
    }
    catch (SQLException e)
    {

    }
  }

  /**
   * The lookup and delete make an existing ACTIONID get all four new values instead of a
   * primary-key conflict. visibleOn is bound as a Double into an INTEGER-affinity column, so
   * SQLite stores 1.0 as integer 1, which getActionInfo reads back as "1".
   */
  public final void saveAction(Object actionId, Object label, Object image,
      Double visibleOn)
  {
    if (database != null)
    {
      try
      {
        database.execSQL("CREATE TABLE IF NOT EXISTS ACTIONS("
            + "ACTIONID VARCHAR PRIMARY KEY, "
            + "LABEL VARCHAR,"
            + "IMAGE VARCHAR, "
            + "VISIBLEON INTEGER);");
        // Check if entry already exist
        Cursor cursor = database.rawQuery(
            "SELECT * FROM ACTIONS WHERE ACTIONID = ?;", new String[]
            { (String) actionId });
        boolean exists = cursor != null && cursor.getCount() > 0;
        if (cursor != null) { cursor.close(); }
        if (exists)
        {
          database.execSQL("DELETE FROM ACTIONS WHERE ACTIONID = ?;",
              new Object[]
          { actionId });
        }
        database
            .execSQL("INSERT INTO ACTIONS("
                + "ACTIONID, "
                + "LABEL, "
                + "IMAGE, "
                + "VISIBLEON) VALUES " + "(?,?,?,?);",
                new Object[]
                { actionId, label, image, visibleOn });

      }
      catch (SQLException e)
      {

      }
    }
  }

  public final void saveCategory(Object categoryId, String actionIds)
  {
    if (database != null)
    {
      try
      {
        // CATEGORIES has no key constraint, so one row per id depends on the delete that precedes
        // each insert.
        database.execSQL("CREATE TABLE IF NOT EXISTS CATEGORIES("
            + "CATEGORYID VARCHAR, "
            + "ACTIONIDS VARCHAR);");
        // Check if entry already exist
        Cursor cursor = database.rawQuery(
            "SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;", new String[]
        { (String) categoryId });
        boolean exists = cursor != null && cursor.getCount() > 0;
        if (cursor != null) { cursor.close(); }
        if (exists)
        {
          database.execSQL("DELETE FROM CATEGORIES WHERE CATEGORYID = ?;",
              new Object[]
          { categoryId });
        }
        database.execSQL("INSERT INTO CATEGORIES ("
            + "CATEGORYID, "
            + "ACTIONIDS) VALUES " + "(?,?);",
            new Object[]
            { categoryId, actionIds });
      }
      catch (SQLException e)
      {

      }
    }
  }

  public final void registerCategory(Object categoryId)
  {
    if (database != null)
    {
      try
      {
        database.execSQL("CREATE TABLE IF NOT EXISTS REGISTERS("
            + "CATEGORYID VARCHAR PRIMARY KEY);");
        // Check if entry already exist
        Cursor cursor = database.rawQuery(
            "SELECT * FROM REGISTERS WHERE CATEGORYID = ?;", new String[]
        { (String) categoryId });

        // A null cursor is treated as absent and the id is inserted; an existing row leaves the
        // table unchanged.
        boolean missing = cursor == null || cursor.getCount() == 0;
        if (cursor != null) { cursor.close(); }
        if (missing)
        {
          database
              .execSQL("INSERT INTO REGISTERS ("
                  + "CATEGORYID) VALUES " + "(?);",
                  new Object[]
                  { categoryId });
        }
      }
      catch (SQLException e)
      {

      }

    }
  }

  /**
   * Each key is upserted separately inside one try, so an SQLException on one key stops the loop,
   * keeping keys already written and skipping the rest.
   */
  public final void saveProperties(Hashtable<String, Object> properties,
      Object categoryId)
  {
    if (database != null)
    {
      Set<String> keys = properties.keySet();
      Iterator<String> iterator = keys.iterator();
      String key;
      Object value;
      try
      {
        database.execSQL("CREATE TABLE IF NOT EXISTS PROPERTIES("
            + "CATEGORYID VARCHAR, "
            + "KEY VARCHAR, "
            + "VALUE VARCHAR,"
            + "PRIMARY KEY(CATEGORYID, KEY));");
        while (iterator.hasNext())
        {
          key = iterator.next();
          value = properties.get(key);
          // Check if entry already exist
          Cursor cursor = database.rawQuery(
              "SELECT * FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;",
              new String[]
              { (String) categoryId, key });
          boolean exists = cursor.getCount() > 0;
          cursor.close();
          if (exists)
          {
            database.execSQL(
                "DELETE FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;",
                new Object[]
                { categoryId, key });
          }

          database.execSQL("INSERT INTO PROPERTIES ("
              + "CATEGORYID, "
              + "KEY, " + "VALUE"
              + ") VALUES " + "(?,?,?);", new Object[]
          { categoryId, key, value });
        }
      }
      catch (SQLException e)
      {

      }

    }

  }

  /**
   * Returns null unless the category is registered and has a CATEGORIES row. Otherwise it splits
   * the first row's ACTIONIDS (column 1) on colons; split drops the trailing empty piece, so
   * 'a:ab:' gives {"a", "ab"}.
   */
  public final String[] getCategoryActionIds(String categoryId)
  {
    if (database != null)
    {
      try
      {
        Cursor cursor = database.rawQuery(
            "SELECT * FROM REGISTERS WHERE CATEGORYID = ?;", new String[]
        { categoryId });
        boolean registered = cursor.getCount() > 0;
        cursor.close();
        if (registered)
        {
          cursor = database.rawQuery(
              "SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;", new String[]
          { categoryId });
          try
          {
            while (cursor.moveToNext())
            {
              String actionIds = cursor.getString(1);
              return actionIds.split(":");
            }
          }
          finally
          {
            cursor.close();
          }

        }
      }
      catch (SQLException e)
      {

      }
    }
    return null;
  }

  /**
   * Returns label, image and visibleOn as strings from columns 1 to 3, since column 0 is ACTIONID.
   * An unknown id yields an array of three nulls; null itself means the database is unavailable.
   */
  public final String[] getActionInfo(String actionId)
  {
    if (database != null)
    {
      String[] actionInfo = new String[3];
      try
      {
        Cursor cursor = database.rawQuery(
            "SELECT * FROM ACTIONS WHERE ACTIONID = ?;", new String[]
        { actionId });
        if (cursor.getCount() > 0)
        {
          if (cursor.moveToNext())
          {
            actionInfo[0] = cursor.getString(1);
            actionInfo[1] = cursor.getString(2);
            actionInfo[2] = String.valueOf(cursor.getInt(3));
          }

        }
        cursor.close();
      }
      catch (SQLException e)
      {

      }
      return actionInfo;
    }
    return null;
  }

  public final HashMap<String,Object> getProperties(String categoryId)
  {
    if (database != null)
    {
      // An unknown category or an SQL error gives an empty map rather than null.
      HashMap<String,Object> resultTable = new HashMap<String,Object>();
      try
      {
        Cursor cursor = database.rawQuery(
            "SELECT * FROM PROPERTIES WHERE CATEGORYID = ?;", new String[]
        { categoryId });
        if (cursor.getCount() > 0)
        {
          while (cursor.moveToNext())
          {
            // Column 1 is KEY and column 2 is VALUE, and each value comes back as a String.
            resultTable.put(cursor.getString(1), cursor.getString(2));
          }
        }
        cursor.close();
      }
      catch (SQLException e)
      {

      }
      return resultTable;
    }
    return null;
  }

  public final void close() {
    if(database != null) {
      database.close();
      // Clearing the field turns a repeated close, or any later call, into a no-op instead of
      // using a closed database.
      database = null;
    }
  }

}
