/*
 * Dispatches script calls in the database namespace by function name. Opening a database builds a
 * DatabaseHandle and stores it in a static table under a numeric id derived from a hashed key.
 * Transaction, readTransaction and changeVersion take that id as their first argument and look the
 * handle up again. executeSql instead resolves its first argument through
 * DatabaseHandle.transactions and runs the statement synchronously or asynchronously, as the
 * transaction reports. Most invalid arguments raise a LuaError with code 201, and reset empties
 * the table so earlier ids stop resolving.
 */
package com.solvavo.js.api;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.db.DatabaseHandle;
import com.solvavo.api.db.IKonySQLException;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import java.util.Hashtable;

public final class DatabaseLib extends JSLibrary {
   /**
    * Open handles keyed by the id returned to scripts; the key is recomputed on every open, so
    * reopening with the same name, fifth argument and mode finds the existing entry.
    */
   private static Hashtable<Double, DatabaseHandle> handles = new Hashtable();

   @Override
   public Object[] execute(String functionName, Object[] args) {
      // Interning lets the == comparisons below match the interned string literals; without it a
      // name built at runtime would match no case and the call would return null.
      String name = functionName.intern();
      if(name == "openDatabase") {
         KonyApplication.getInstance().log(1, "JSDatabaseLib", " ENTER voltmx.db.openDatabase");
         return this.openAsync(args);
      } else {
         Object arg;
         if(name == "transaction") {
            KonyApplication.getInstance().log(1, "JSDatabaseLib", " ENTER voltmx.db.transaction");
            // The id and the transaction arguments must both be present and not LuaNil; the whole
            // args array is then handed to the handle.
            if(args == null || args.length < 2 || (arg = args[0]) == null || arg == LuaNil.nil || (arg = args[1]) == null || arg == LuaNil.nil) {
               KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.performTransaction via invalid args");
               throw new LuaError("Invalid arguments for voltmx.db.transaction()", 201);
            }

            ((DatabaseHandle)handles.get((Double)args[0])).performTransaction(args, false);
            KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.performTransaction");
         } else if(name == "readTransaction") {
            KonyApplication.getInstance().log(1, "JSDatabaseLib", " ENTER voltmx.db.readTransaction");
            // Same checks as transaction; it differs only in passing true to performTransaction.
            if(args == null || args.length < 2 || (arg = args[0]) == null || arg == LuaNil.nil || (arg = args[1]) == null || arg == LuaNil.nil) {
               KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.performReadTransaction invalid args");
               throw new LuaError("Invalid arguments for voltmx.db.readTransaction()", 201);
            }

            ((DatabaseHandle)handles.get((Double)args[0])).performTransaction(args, true);
            KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.performReadTransaction");
         } else if(name == "executeSql") {
            KonyApplication.getInstance().log(1, "JSDatabaseLib", " ENTER voltmx.db.executeSql");
            if(args == null || args.length < 2 || (arg = args[0]) == null || arg == LuaNil.nil || (arg = args[1]) == null || arg == LuaNil.nil) {
               KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.executeSql :: via inavalid args");
               throw new LuaError("Invalid arguments for voltmx.db.executeSql()", 201);
            }

            // The first argument is used as the key as it stands, without the Double cast used for
            // database handles; if it does not resolve to a Transaction the call does nothing and
            // returns null.
            Object transactionObject = DatabaseHandle.transactions.get(args[0]);
            if(transactionObject instanceof DatabaseHandle.Transaction) {
               DatabaseHandle.Transaction transaction = (DatabaseHandle.Transaction)transactionObject;
               // A synchronous transaction returns the statement result wrapped in a one-element
               // array; an asynchronous one queues the statement and the script gets null.
               if(transaction.isSynchronous()) {
                  Object[] result = new Object[]{transaction.executeSqlSync(args)};
                  KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.executeSql ");
                  return result;
               }

               transaction.executeSqlAsync(args);
               KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.executeSql ");
            }
         } else if(name == "sqlResultsetRowItem") {
            KonyApplication.getInstance().log(1, "JSDatabaseLib", " ENTER voltmx.db.sqlResultsetRowItem");
            // Needs three non-nil arguments, and unlike the other calls it reports bad input by
            // returning null rather than throwing.
            if(args == null || args.length < 3 || (arg = args[0]) == null || arg == LuaNil.nil || (arg = args[1]) == null || arg == LuaNil.nil || (arg = args[2]) == null || arg == LuaNil.nil) {
               KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.getSQLResultSetRowItem :: invalid args ");
               return null;
            }

            Object[] rowItem = DatabaseHandle.getRowItem(args);
            KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.getSQLResultSetRowItem ");
            return rowItem;
         } else if(name == "changeVersion") {
            KonyApplication.getInstance().log(1, "JSDatabaseLib", " ENTER voltmx.db.changeVersion");
            if(args == null || args.length < 3 || (arg = args[0]) == null || arg == LuaNil.nil || (arg = args[1]) == null || arg == LuaNil.nil || (arg = args[2]) == null || arg == LuaNil.nil) {
               KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.changeVersion via invalid args");
               throw new LuaError("Invalid arguments for voltmx.db.changeVersion()", 201);
            }

            DatabaseHandle database = (DatabaseHandle)handles.get((Double)args[0]);
            KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.changeVersion");
         } else if(name == "openDatabaseSync") {
            KonyApplication.getInstance().log(1, "JSDatabaseLib", " ENTER voltmx.db.openDatabaseSync");
            return this.openSync(args);
         }

         // Reached by unknown function names and by calls that give no direct value, such as
         // transactions and asynchronous executeSql.
         return null;
      }
   }

   /**
    * Builds the key from the database name in args[0], which must be a String, then appends the
    * decimal hash of a fifth argument when one is given, then a mode suffix. Example: name "app"
    * with no fifth argument in sync mode gives "appSync", whose String hash becomes the id; the
    * same name in async mode gives "appASync" and so a separate handle. An existing entry is
    * returned unchanged, so the other arguments of later opens are ignored.
    */
   private static double registerHandle(Object[] args, boolean sync) {
      String key = (String)args[0];
      if(args.length > 4 && args[4] != LuaNil.nil && args[4] != null) {
         key = key + args[4].toString().hashCode();
      }

      if(sync) {
         key = key + "Sync";
      } else {
         key = key + "ASync";
      }

      double handleId = (double)key.hashCode();
      DatabaseHandle database = (DatabaseHandle)handles.get(Double.valueOf(handleId));
      if(database == null) {
         database = new DatabaseHandle(args);
         // The flag is set only at creation; an async open never reaches a sync entry because the
         // suffixes make the key strings differ.
         if(sync) {
            database.synchronous = true;
         }

         handles.put(Double.valueOf(handleId), database);
      }

      return handleId;
   }

   /**
    * Requires at least three arguments, with the first three neither null nor LuaNil, otherwise it
    * logs and throws LuaError 201. Returns a one-element array holding the id as a Double, or null
    * after logging the stack trace when registration throws IKonySQLException.
    */
   private Object[] openAsync(Object[] args) {
      if(args != null && args.length >= 3) {
         Object value = args[0];
         if(value != null && value != LuaNil.nil) {
            value = args[1];
            if(value != null && value != LuaNil.nil) {
               value = args[2];
               if(value != null && value != LuaNil.nil) {
                  try {
                     Object[] result = new Object[]{Double.valueOf(registerHandle(args, false))};
                     KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT  voltmx.db.opendatabase ");
                     return result;
                  } catch (IKonySQLException e) {
                     KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT  voltmx.db.opendatabase via sqliteexception");
                     KonyApplication.getInstance().log(2, "JSDatabaseLib", Log.getStackTraceString(e));
                     return null;
                  }
               }
            }
         }
      }

      KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT  voltmx.db.opendatabase via invalid  params");
      throw new LuaError("Invalid arguments for for voltmx.db.openDatabase()", 201);
   }

   /**
    * Same validation and results as openAsync, but registers in sync mode, so the handle gets its
    * own id and its synchronous flag set.
    */
   private Object[] openSync(Object[] args) {
      if(args != null && args.length >= 3) {
         Object value = args[0];
         if(value != null && value != LuaNil.nil) {
            value = args[1];
            if(value != null && value != LuaNil.nil) {
               value = args[2];
               if(value != null && value != LuaNil.nil) {
                  try {
                     Object[] result = new Object[]{Double.valueOf(registerHandle(args, true))};
                     KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT  voltmx.db.opendatabase ");
                     return result;
                  } catch (IKonySQLException e) {
                     KonyApplication.getInstance().log(2, "JSDatabaseLib", Log.getStackTraceString(e));
                     KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT  voltmx.db.opendatabase via sqlite exception");
                     return null;
                  }
               }
            }
         }
      }

      KonyApplication.getInstance().log(1, "JSDatabaseLib", " EXIT  voltmx.db.opendatabaseSync via invalid number of params");
      throw new LuaError("Invalid arguments for for voltmx.db.openDatabaseSync()", 201);
   }

   /**
    * Drops every registered handle and the current transaction; ids handed out earlier then find
    * no handle.
    */
   public static void reset() {
      handles.clear();
      DatabaseHandle.currentTransaction = null;
   }

   @Override
   public final String getNameSpace() {
      return "voltmx.db";
   }
}
