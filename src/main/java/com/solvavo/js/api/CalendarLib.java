/*
 * Forwards every call in the voltmx.ui.Calendar namespace to one library object, which the first
 * constructed instance creates and all later instances share through a static field.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLibrary;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class CalendarLib extends JSLibrary {
   private static Library delegate;

   public CalendarLib() {
      if(delegate != null) {
         return;
      }

      delegate = WindowsLibrary.createFeatureLibraryOne();
   }

   @Override
   public final String getNameSpace() {
      return "voltmx.ui.Calendar";
   }

   @Override
   public final Object[] execute(String methodName, Object[] args) {
      methodName = methodName.intern();
      return delegate.execute(methodName, args);
   }
}
