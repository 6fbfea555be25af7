/*
 * Applies script calls to a CollectionView2 widget: adding, setting and removing items and
 * sections, reading visible items, appending layout data and scrolling. On the Android main
 * thread, execute runs the work directly. From any other thread it posts a CollectionViewTask to
 * the main looper and waits on it through awaitFinished. The task and this class share two fields:
 * result receives the operation's return value, and error receives a LuaError it threw, which
 * execute clears and rethrows on the calling thread. Wrong counts or types raise a LuaError with
 * code 11001.
 */
package com.solvavo.js.api;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.api.ui.BlockingRunnable;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.media.CollectionView2;

public final class CollectionViewLib extends JSLibrary {
   /**
    * Written by CollectionViewTask with each operation's return value and read back by execute
    * after the wait. executeOperation also returns it from every branch that produces no value of
    * its own.
    */
   Object[] result = null;
   /** The error of a call that ran on the main thread, thrown again to its caller. */
   LuaError error = null;

   public CollectionViewLib() {
   }

   @Override
   public final Object[] execute(String methodName, Object[] args) {
      Object[] ret = null;
      if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
         ret = executeOperation(methodName, args);
      } else {
         // Run on the UI thread and wait until it has finished.
         BlockingRunnable task = new BlockingRunnable(new CollectionViewTask(this, methodName, args));
         (new Handler(Looper.getMainLooper())).post(task);
         // The wait has to end before either shared field is read, because the task sets them on
         // the main thread.
         task.awaitFinished();
         if(this.error != null) {
            LuaError failure = this.error;
            // The field is reset before throwing, so the next call does not see a stale failure.
            this.error = null;
            throw failure;
         }
         // When the stored result is null, ret stays null, so the outcome is the same either way.
         Object[] pending = this.result;
         if(pending != null) {
            ret = pending;
         }
      }

      return ret;
   }

   /**
    * Runs one named operation on the calling thread. The widget is expected at index 0. Numeric
    * indices arrive as Double and are truncated by intValue, so 2.9 becomes 2 and -0.5 becomes 0.
    */
   final Object[] executeOperation(String methodName, Object[] args) {
      String name = methodName.intern();
      Object options;
      CollectionView2 view;
      if(name == "addAll") {
         if(args != null && 2 <= args.length) {
            if(args[0] instanceof CollectionView2 && args[1] instanceof LuaTable) {
               view = (CollectionView2)args[0];
               LuaTable data = (LuaTable)args[1];
               // Options are taken only when there are exactly three arguments; a fourth argument
               // drops them, so (view, data, opts, x) passes null.
               if(args.length == 3) {
                  options = args[2];
               } else {
                  options = null;
               }

               view.addAll(data, options);
            } else {
               throw new LuaError("Invalid type of arguments to CollectionView addAll() method", 11001);
            }
         } else {
            throw new LuaError("Invalid number of arguments to Segment addAll() method", 11001);
         }
      } else if(name == "addDataAt") {
         // addDataAt needs at least the widget, a table and an index. The widget's type is checked
         // before the argument count chooses a form.
         if(args != null && args.length >= 3) {
            if(!(args[0] instanceof CollectionView2)) {
               throw new LuaError("Invalid type of arguments to CollectionView addDataAt method", 11001);
            }

            int index;
            // With exactly three arguments the item goes in by index alone. Four or more add a
            // section read from index 3, and options need exactly five arguments.
            if(args.length == 3) {
               if(!(args[1] instanceof LuaTable) || !(args[2] instanceof Double)) {
                  throw new LuaError("Invalid type of arguments to CollectionView addDataAt method", 11001);
               }

               view = (CollectionView2)args[0];
               LuaTable data = (LuaTable)args[1];
               index = ((Double)args[2]).intValue();
               view.addDataAt(data, index);
            } else {
               if(!(args[1] instanceof LuaTable) || !(args[2] instanceof Double) || !(args[3] instanceof Double)) {
                  throw new LuaError("Invalid type of arguments to CollectionView addDataAt method", 11001);
               }

               view = (CollectionView2)args[0];
               LuaTable data = (LuaTable)args[1];
               index = ((Double)args[2]).intValue();
               int section = ((Double)args[3]).intValue();
               if(args.length == 5) {
                  options = args[4];
               } else {
                  options = null;
               }

               // Example: (view, data, 2, 1) calls addDataInSectionAt(data, 2, 1, null); adding a
               // fifth argument passes it as the options.
               view.addDataInSectionAt(data, index, section, options);
            }
         } else {
            throw new LuaError("Invalid number of arguments to CollectionView addDataAt method", 11001);
         }
      } else if(name == "setData") {
         // setData mirrors addAll: at least two arguments, with options only when there are
         // exactly three.
         if(args != null && 2 <= args.length) {
            if(args[0] instanceof CollectionView2 && args[1] instanceof LuaTable) {
               view = (CollectionView2)args[0];
               LuaTable data = (LuaTable)args[1];
               if(args.length == 3) {
                  options = args[2];
               } else {
                  options = null;
               }

               view.setData(data, options);
            } else {
               throw new LuaError("Invalid type of arguments to CollectionView setData() method", 11001);
            }
         } else {
            throw new LuaError("Invalid number of arguments to CollectionView setData() method", 11001);
         }
      } else if(name == "setDataAt") {
         if(args != null && args.length >= 3) {
            if(!(args[0] instanceof CollectionView2)) {
               throw new LuaError("Invalid type of arguments to CollectionView setDataAt  method", 11001);
            }

            int index;
            // setDataAt takes the same shapes as addDataAt: three arguments set by index, and four
            // or more add a section from index 3.
            if(args.length == 3) {
               if(!(args[1] instanceof LuaTable) || !(args[2] instanceof Double)) {
                  throw new LuaError("Invalid type of arguments to CollectionView setDataAt method", 11001);
               }

               view = (CollectionView2)args[0];
               LuaTable data = (LuaTable)args[1];
               index = ((Double)args[2]).intValue();
               view.setDataAt(data, index);
            } else {
               if(!(args[1] instanceof LuaTable) || !(args[2] instanceof Double) || !(args[3] instanceof Double)) {
                  throw new LuaError("Invalid type of arguments to CollectionView setDataAt  method", 11001);
               }

               view = (CollectionView2)args[0];
               LuaTable data = (LuaTable)args[1];
               index = ((Double)args[2]).intValue();
               int section = ((Double)args[3]).intValue();
               if(args.length == 5) {
                  options = args[4];
               } else {
                  options = null;
               }

               view.setDataInSectionAt(data, index, section, options);
            }
         } else {
            throw new LuaError("Invalid number of arguments to CollectionView setDataAt() method", 11001);
         }
      } else if(name == "removeAll") {
         // A lone widget calls removeAll with null options.
         if(args != null && 0 < args.length) {
            if(!(args[0] instanceof CollectionView2)) {
               throw new LuaError("Invalid type of arguments to CollectionView removeAll() method", 11001);
            }

            // Options count only when exactly two arguments are given.
            if(args.length == 2) {
               options = args[1];
            } else {
               options = null;
            }

            view = (CollectionView2)args[0];
            view.removeAll(options);
         } else {
            throw new LuaError("Invalid number of arguments to CollectionView removeAll() method", 11001);
         }
      } else if(name == "removeDataAt") {
         if(args != null && 2 <= args.length) {
            if(!(args[0] instanceof CollectionView2)) {
               throw new LuaError("Invalid type of arguments to CollectionView removeAt() method", 11001);
            }

            // Two arguments remove one item by index alone; three or more address a row within a
            // section instead.
            if(args.length == 2) {
               if(!(args[1] instanceof Double)) {
                  throw new LuaError("Invalid type of arguments to CollectionView removeAt() method", 11001);
               }

               view = (CollectionView2)args[0];
               int index = ((Double)args[1]).intValue();
               view.removeAt(index);
            } else {
               if(!(args[1] instanceof Double) || !(args[2] instanceof Double)) {
                  throw new LuaError("Invalid type of arguments to CollectionView removeAt() method", 11001);
               }

               int count;
               // The count is optional and defaults to 1. With four or more arguments, the count
               // is read from index 3 when it is given.
               if(args.length >= 4 && args[3] != LuaNil.nil) {
                  Object countArg = args[3];
                  if(!(countArg instanceof Double)) {
                     // A count that is present but not a number raises the count message, not the
                     // type message.
                     throw new LuaError("Invalid number of arguments to CollectionView removeAt method", 11001);
                  }

                  count = ((Double)countArg).intValue();
               } else {
                  count = 1;
               }

               // Options need exactly five arguments and follow the count.
               if(args.length == 5) {
                  options = args[4];
               } else {
                  options = null;
               }

               view = (CollectionView2)args[0];
               int index = ((Double)args[1]).intValue();
               int section = ((Double)args[2]).intValue();
               // Example: (view, 4, 1) calls removeRowsAt(4, 1, 1, null), while (view, 4, 1, 3)
               // removes three rows.
               view.removeRowsAt(index, section, count, options);
            }
         } else {
            throw new LuaError("Invalid number of arguments to CollectionView removeDataAt() method", 11001);
         }
      } else if(name == "addSectionAt") {
         if(args != null && 3 <= args.length) {
            if(!(args[0] instanceof CollectionView2) || !(args[1] instanceof LuaTable) || !(args[2] instanceof Double)) {
               throw new LuaError("Invalid type of arguments to CollectionView addSectionAt method", 11001);
            }

            view = (CollectionView2)args[0];
            LuaTable sectionData = (LuaTable)args[1];
            int sectionIndex = ((Double)args[2]).intValue();
            // Options need exactly four arguments; with five or more they are dropped.
            if(args.length == 4) {
               options = args[3];
            } else {
               options = null;
            }

            view.addSectionAt(sectionData, sectionIndex, options);
         } else {
            throw new LuaError("Invalid number of arguments to CollectionView addSectionAt method", 11001);
         }
      } else if(name == "removeSectionAt") {
         // Two arguments suffice: the widget and the first section index to remove.
         if(args != null && 2 <= args.length) {
            if(!(args[0] instanceof CollectionView2) || !(args[1] instanceof Double)) {
               throw new LuaError("Invalid type of arguments to CollectionView removeSectionAt method", 11001);
            }

            int count;
            // A third argument sets the count. With four arguments index 3 holds the options.
            if(args.length >= 3 && args[2] != LuaNil.nil) {
               Object countArg = args[2];
               if(!(countArg instanceof Double)) {
                  throw new LuaError("Invalid number of arguments to CollectionView removeSectionAt method", 11001);
               }

               count = ((Double)countArg).intValue();
            } else {
               count = 1;
            }

            if(args.length == 4) {
               options = args[3];
            } else {
               options = null;
            }

            view = (CollectionView2)args[0];
            int sectionIndex = ((Double)args[1]).intValue();
            view.removeSectionsAt(sectionIndex, count, options);
         } else {
            throw new LuaError("Invalid number of arguments to CollectionView removeSectionAt method", 11001);
         }
      } else if("setSectionAt" == name) {
         if(args != null && 3 <= args.length) {
            if(!(args[0] instanceof CollectionView2) || !(args[1] instanceof LuaTable) || !(args[2] instanceof Double)) {
               throw new LuaError("Invalid type of arguments to CollectionView.setSectionAt method", 11001);
            }

            view = (CollectionView2)args[0];
            LuaTable sectionData = (LuaTable)args[1];
            int sectionIndex = ((Double)args[2]).intValue();
            // As with addSectionAt, options are read only when there are exactly four arguments.
            if(args.length == 4) {
               options = args[3];
            } else {
               options = null;
            }

            view.setSectionAt(sectionData, sectionIndex, options);
         } else {
            throw new LuaError("Invalid number of arguments to CollectionView setSectionAt method", 11001);
         }
      } else if("getVisibleItems" == name) {
         // When index 0 is not a CollectionView2, the branch falls through and returns the shared
         // result field instead.
         if(args[0] instanceof CollectionView2) {
            // The single value is wrapped in a one-element array as the return value.
            return new Object[]{((CollectionView2)args[0]).getVisibleWidgets()};
         }
      } else if("getIndicesForVisibleItems" == name) {
         if(args[0] instanceof CollectionView2) {
            // Same shape as getVisibleItems, but it returns the widget's visible item data rather
            // than its widgets.
            return new Object[]{((CollectionView2)args[0]).getVisibleItemData()};
         }
      } else if("appendLayoutDataAt" == name) {
         // Layout data needs the table, an item index and a section index. Extra arguments are
         // ignored, and this branch takes no options.
         if(args != null && 4 <= args.length) {
            if(!(args[0] instanceof CollectionView2)) {
               throw new LuaError("Invalid type of arguments to CollectionView appendLayoutDataAt method", 11001);
            }

            if(args[1] instanceof LuaTable && args[2] instanceof Double && args[3] instanceof Double) {
               view = (CollectionView2)args[0];
               LuaTable layoutData = (LuaTable)args[1];
               int index = ((Double)args[2]).intValue();
               int section = ((Double)args[3]).intValue();
               view.appendLayoutDataAt(layoutData, index, section);
            } else {
               throw new LuaError("Invalid type of arguments to CollectionView appendLayoutDataAt method", 11001);
            }
         } else {
            throw new LuaError("Invalid number of arguments to CollectionView appendLayoutDataAt method", 11001);
         }
      } else if("scrollToItemAtIndex" == name) {
         if(args != null && 2 <= args.length) {
            if(!(args[1] instanceof LuaTable)) {
               throw new LuaError("Invalid type of arguments to CollectionView scrollToItemAtIndex method", 11001);
            }

            view = (CollectionView2)args[0];
            LuaTable indexTable = (LuaTable)args[1];
            // The index table is handed to scrollToItem as a whole; its keys are not read here.
            view.scrollToItem(indexTable);
         } else {
            throw new LuaError("Invalid number of arguments to CollectionView scrollToItemAtIndex method", 11001);
         }
      }

      // Every mutating branch ends here, so its return value is whatever the shared result field
      // holds at that moment.
      return this.result;
   }
}
