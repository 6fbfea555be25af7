/*
 * Routes voltmx.ui.Canvas calls to a CanvasWidget passed as the first argument: adding, updating
 * and removing shapes described by a Lua table, or clearing all shapes. Each branch checks the
 * argument count first and then the types, raising a LuaError with code 11001 for either. Unknown
 * names and successful calls all return null.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import app.media.CanvasWidget;

public final class CanvasLib extends JSLibrary {
   private Object[] pendingResult = null;

   public CanvasLib() {
   }

   @Override
   public final String getNameSpace() {
      return "voltmx.ui.Canvas";
   }

   @Override
   public final Object[] execute(String methodName, Object[] args) {
      // Interned so the == checks against string literals match by identity.
      String name = methodName.intern();
      CanvasWidget canvas;
      if(name == "addShapes") {
         // Arguments beyond the first two are accepted and ignored, here and in the update and
         // remove branches.
         if(args != null && 2 <= args.length) {
            if(args[0] instanceof CanvasWidget && args[1] instanceof LuaTable) {
               try {
                  canvas = (CanvasWidget)args[0];
                  canvas.addShapes((LuaTable)args[1]);
               } catch (LuaError e) {
                  throw new LuaError(6001, "Invalid shapesData", e.getMessage());
               }
            } else {
               throw new LuaError("Invalid type of arguments to Canvas addShapes() method", 11001);
            }
         } else {
            throw new LuaError("Invalid number of arguments to Canvas addShapes() method", 11001);
         }
      } else if(name == "updateShapes") {
         if(args != null && 2 <= args.length) {
            if(args[0] instanceof CanvasWidget && args[1] instanceof LuaTable) {
               canvas = (CanvasWidget)args[0];
               canvas.updateShapes((LuaTable)args[1]);
            } else {
               throw new LuaError("Invalid type of arguments to Canvas updateShapes() method", 11001);
            }
         } else {
            throw new LuaError("Invalid number of arguments to Canvas updateShapes() method", 11001);
         }
      } else if(name == "removeShapes") {
         if(args != null && 2 <= args.length) {
            if(args[0] instanceof CanvasWidget && args[1] instanceof LuaTable) {
               canvas = (CanvasWidget)args[0];
               canvas.removeShapes((LuaTable)args[1]);
            } else {
               throw new LuaError("Invalid type of arguments to Canvas removeShapes() method", 11001);
            }
         } else {
            throw new LuaError("Invalid number of arguments to Canvas removeShapes() method", 11001);
         }
      } else if(name == "clear") {
         // clear needs exactly one argument, so passing a widget plus anything else is a count
         // error.
         if(args != null && 1 == args.length) {
            if(args[0] instanceof CanvasWidget) {
               ((CanvasWidget)args[0]).clearShapes();
            } else {
               throw new LuaError("Invalid type of arguments to Canvas clear() method", 11001);
            }
         } else {
            throw new LuaError("Invalid number of arguments to Canvas clear() method", 11001);
         }
      }

      return null;
   }
}
