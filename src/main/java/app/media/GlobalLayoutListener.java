/*
 * Reacts to global layout passes of the observed view. Without a handler it only unregisters the
 * stored listener. With a handler it refreshes now and schedules follow-up tasks a delay later,
 * and the finishing task unregisters the listener.
 */
package app.media;

import android.view.View;
import android.view.ViewTreeObserver;

final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   final FlexLayout layout;

   GlobalLayoutListener(FlexLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void onGlobalLayout() {
      if (this.layout.globalLayoutEnabled && this.layout.layoutCallback != null) {
         if (this.layout.layoutHandler == null) {
            View observedView = this.layout.observedView;
            if (observedView != null && this.layout.observedView.getViewTreeObserver().isAlive()) {
               this.layout.observedView.getViewTreeObserver().removeOnGlobalLayoutListener(this.layout.globalLayoutListener);
            }

         } else {
            this.layout.layoutCallback.refresh();
            // The count comes from the layout; when it is zero or less, an extra delayed refresh
            // is queued that resets it.
            this.layout.pendingLayoutCount = FlexLayout.access$6500(this.layout);
            if (this.layout.pendingLayoutCount <= 0) {
               this.layout.layoutHandler.postDelayed(new DelayedRelayoutRunnable(this), 100L);
            }

            // This is queued on every pass that has a handler, so both tasks may run after 100 ms.
            this.layout.layoutHandler.postDelayed(new FinishLayoutRunnable(this), 100L);
         }
      }
   }
}
