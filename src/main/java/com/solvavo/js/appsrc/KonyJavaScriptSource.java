/*
 * Gives access to the application's script sources. getInstance reflectively creates
 * AppJavaScriptSource from the same package, which needs an accessible no-argument constructor and
 * must extend this class. If loading or instantiation fails, the stack trace is logged and a plain
 * instance is returned whose accessors report no sources: null names and arrays and a count of
 * zero.
 */
package com.solvavo.js.appsrc;

import android.util.Log;

import com.solvavo.android.KonyApplication;

public class KonyJavaScriptSource {
   // Falls back to an empty source when the generated application source class is not available
   public static KonyJavaScriptSource getInstance() {
      try {
         return (KonyJavaScriptSource)Class.forName("com.solvavo.js.appsrc.AppJavaScriptSource").newInstance();
      } catch (ClassNotFoundException e) {
         KonyApplication.getInstance().log(2, "KonyJavaScriptSource", Log.getStackTraceString(e));
      } catch (IllegalAccessException e) {
         KonyApplication.getInstance().log(2, "KonyJavaScriptSource", Log.getStackTraceString(e));
      } catch (InstantiationException e) {
         KonyApplication.getInstance().log(2, "KonyJavaScriptSource", Log.getStackTraceString(e));
      }

      return new KonyJavaScriptSource();
   }

   public String[] getSource() {
      return null;
   }

   public KonyJavaScriptSource getSource(int index) {
      return null;
   }

   public String getSourceName() {
      return null;
   }

   public int getSourceCount() {
      return 0;
   }
}
