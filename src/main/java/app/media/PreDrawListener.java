/*
 * Runs just before drawing to finish the layout state and carry out the scroll the layout has
 * pending, then unregisters itself unless told to stay.
 */
package app.media;

import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;

final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
   private FlexLayout layout;

   PreDrawListener(FlexLayout layout) {
      this.layout = layout;
   }

   @Override
   public final boolean onPreDraw() {
      boolean layoutState = this.layout.computeLayoutState();
      this.layout.applyLayoutState(layoutState);
      // preDrawComplete stays false while the pending scroll runs and becomes true afterwards.
      this.layout.preDrawComplete = false;
      // Actions 1 to 4 select start, end, target and offset scrolls; with none pending, the view
      // scrolls to start unless scrollDirection is 1 or 3.
      if (this.layout.pendingScrollAction == 1) {
         this.layout.scrollToStart(this.layout.pendingScrollArgument);
      } else if (this.layout.pendingScrollAction == 2) {
         this.layout.scrollToEnd(this.layout.pendingScrollArgument);
      } else if (this.layout.pendingScrollAction == 3) {
         this.layout.scrollToTarget(this.layout.pendingScrollTarget, this.layout.animatePendingScroll);
      } else if (this.layout.pendingScrollAction == 4) {
         this.layout.scrollToOffset(this.layout.pendingOffsetX, this.layout.pendingOffsetY, this.layout.animatePendingScroll);
      } else if (this.layout.scrollDirection != 1 && this.layout.scrollDirection != 3) {
         this.layout.scrollToStart(this.layout.pendingScrollArgument);
      }

      this.layout.preDrawComplete = true;
      ViewTreeObserver observer = this.layout.getViewTreeObserver();
      boolean keepListener;
      // The listener stays registered only when KonyMain.cw and keepPreDrawListener are both true;
      // otherwise it removes itself and calls access$3200 with 0.
      if (KonyMain.cw && this.layout.keepPreDrawListener) {
         keepListener = true;
      } else {
         keepListener = false;
      }

      if (!keepListener) {
         observer.removeOnPreDrawListener(this);
         FlexLayout.access$3200(this.layout, 0);
      }

      // Returning true lets the current draw go ahead.
      return true;
   }
}
