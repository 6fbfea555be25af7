/*
 * Keeps a blurred backdrop current while a list scrolls. When a drag starts and
 * ContainerWidget2.highlightCount is positive, it walks up from the RecyclerView's parent to the
 * nearest FlexLayout with a blur overlay and remembers that overlay's BlurView. Every later scroll
 * step marks that view uncached and invalidates it, so the blur is redrawn.
 */
package app.media;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.BlurOverlay.BlurView;
import com.solvavo.api.ui.ContainerWidget2;
import com.solvavo.api.ui.KonyFormLayout;

final class HighlightScrollListener extends RecyclerView.OnScrollListener
{
  private BlurView highlightedWidget = null;
  private View currentView;
  private CollectionView owner;

  HighlightScrollListener(CollectionView cv)
  {
    this.owner = cv;
  }
  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int state) {
    super.onScrollStateChanged(recyclerView, state);
    // State 1 is RecyclerView's dragging state, so the search runs only when a touch drag begins.
    if ((state == 1) && (ContainerWidget2.highlightCount > 0))
    {
      this.currentView = ((View)recyclerView.getParent());
      // Walk up the parents until a layout with a blur overlay or the form is reached
      while (this.currentView != null)
      {
        if ((this.currentView instanceof FlexLayout) && (((FlexLayout)this.currentView).blurOverlay != null))
        {
          this.highlightedWidget = ((FlexLayout)this.currentView).blurOverlay.getBlurView();
          return;
        }
        // The walk also stops at a parent that is not a View, such as the top of the hierarchy,
        // and at the form layout.
        if (!(this.currentView.getParent() instanceof View))
          break;
        if (this.currentView instanceof KonyFormLayout)
          break;
        this.currentView = ((View)this.currentView.getParent());
      }
    }
  }
  @Override
  public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    if (this.highlightedWidget != null)
    {
      this.highlightedWidget.cached = false;
      this.highlightedWidget.invalidate();
    }
  }
}
