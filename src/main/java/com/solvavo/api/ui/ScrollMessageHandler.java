/*
 * Runs a PickerColumn's scroll animations on a Looper by reading its Scroller and re-posting
 * messages until each phase ends. Message 1729 follows a free scroll to its end and then either
 * settles or starts a bounce. 1730 moves toward a target offset and then reports the selected
 * item. 1731 followed by 1732 pushes the content out by the overshoot distance and back again.
 * Each message's arg1 carries the Y reached by the previous step, so every step moves the content
 * only by the new difference.
 */
package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Drives the picker column's scroll animation one message per step.
final class ScrollMessageHandler extends Handler {
   private PickerColumn host;

   ScrollMessageHandler(PickerColumn column, Looper looper) {
      super(looper);
      this.host = column;
   }

   @Override
   public final void handleMessage(Message message) {
      // Advances the Scroller to the current time before getCurrY is read. Without it, every step
      // would see the same position.
      this.host.scroller.computeScrollOffset();
      if(message.what == 1729) {
         int previousY = message.arg1;
         int currentY = this.host.scroller.getCurrY();
         // For example, arg1 40 with current Y 55 gives delta 15. Its absolute value is added to
         // scrolledDistance and the delta is passed to moveContent.
         int delta = currentY - previousY;
         PickerColumn column = this.host;
         column.scrolledDistance += Math.abs(delta);
         this.host.moveContent(delta);
         int finalY = this.host.scroller.getFinalY();
         // A stop request ends the loop at once, with no settle and no listener call.
         if(this.host.stopRequested) {
            this.host.setScrollingActive(false);
            this.host.animating = false;
         } else {
            if(finalY == currentY) {
               this.host.settle();
            } else if(this.host.scrollForward || this.host.scrollBackward) {
               // The bounce starts a fresh scroll from 0, and sendEmptyMessage leaves arg1 at 0,
               // so the first 1731 step measures from that same origin.
               this.host.scroller.startScroll(0, 0, 0, this.host.overshoot);
               this.host.messageHandler.sendEmptyMessage(1731);
            } else {
               Message next = Message.obtain();
               next.what = 1729;
               next.arg1 = currentY;
               this.host.messageHandler.sendMessage(next);
            }
         }
      } else if(message.what == 1730) {
         int previousY = message.arg1;
         int targetY = message.arg2;
         int currentY = this.host.scroller.getCurrY();
         int delta = currentY - previousY;
         PickerColumn column = this.host;
         column.scrolledDistance += Math.abs(delta);
         int signedDelta;
         // For direction 1037 the content moves against the Scroller's growth, so a delta of 15
         // becomes -15.
         if(this.host.direction == 1037) {
            signedDelta = -delta;
         } else {
            signedDelta = delta;
         }

         this.host.moveContent(signedDelta);
         // Reaching or passing targetY ends the move, and the item at the column's position is
         // then reported to the listener.
         if(currentY >= targetY) {
            this.host.setSelectedIndex(-1);
            this.host.animating = false;
            this.host.onScrollStopped();
            if(this.host.scrollListener != null) {
               PickerColumn.WheelItemListener listener = this.host.scrollListener;
               PickerColumn selectedColumn = this.host;
               listener.onItemSelected(selectedColumn, selectedColumn.dataSource.getItem(this.host.position));
            }

         } else {
            Message next = Message.obtain();
            next.what = 1730;
            next.arg1 = currentY;
            next.arg2 = targetY;
            this.host.messageHandler.sendMessage(next);
         }
      } else if(message.what == 1731) {
         int previousY = message.arg1;
         int currentY = this.host.scroller.getCurrY();
         int delta = currentY - previousY;
         if(this.host.scrollForward) {
            this.host.offsetContent(delta);
         } else if(this.host.scrollBackward) {
            this.host.offsetContent(-delta);
         }

         // When the outward leg reaches its end, a second scroll of the same overshoot length
         // starts from 0, and 1732 moves the content back with the opposite sign.
         if(currentY >= this.host.scroller.getFinalY()) {
            this.host.scroller.startScroll(0, 0, 0, this.host.overshoot);
            this.host.messageHandler.sendEmptyMessage(1732);
         } else {
            Message next = Message.obtain();
            next.what = 1731;
            next.arg1 = currentY;
            this.host.messageHandler.sendMessage(next);
         }
      } else if(message.what == 1732) {
         int previousY = message.arg1;
         int currentY = this.host.scroller.getCurrY();
         int delta = currentY - previousY;
         if(this.host.scrollForward) {
            this.host.offsetContent(-delta);
         } else if(this.host.scrollBackward) {
            this.host.offsetContent(delta);
         }

         if(currentY < this.host.scroller.getFinalY()) {
            Message next = Message.obtain();
            next.what = 1732;
            next.arg1 = currentY;
            this.host.messageHandler.sendMessage(next);
         } else {
            // The bounce finishes only here: the dragging, flinging, animation and scrolling flags
            // are cleared before the item at position is reported.
            this.host.setDragging(false);
            this.host.setFlinging(false);
            this.host.animating = false;
            this.host.setScrollingActive(false);
            this.host.onScrollStopped();
            if(this.host.scrollListener != null) {
               PickerColumn.WheelItemListener listener = this.host.scrollListener;
               PickerColumn selectedColumn = this.host;
               listener.onItemSelected(selectedColumn, selectedColumn.dataSource.getItem(this.host.position));
            }

         }
      }
   }
}
