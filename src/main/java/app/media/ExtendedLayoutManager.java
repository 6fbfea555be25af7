/*
 * Abstract RecyclerView layout manager that sets a flag once RecyclerView reports a completed
 * layout. It declares the hooks its subclasses must supply: scroll offsets, visible count, page
 * and edge queries, range fill, trim and scroll over long bounds, view recycling and detaching,
 * child measure and layout, and binding of CollectionView2 item and scroll callbacks.
 */
package app.media;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ExtendedLayoutManager extends RecyclerView.LayoutManager
{
  /**
   * Starts false and becomes true on the first completed layout; this class never resets it.
   */
  boolean layoutCompleted = false;
  public boolean smoothScrollEnabled;

  @Override
  public void onLayoutCompleted(RecyclerView.State state)
  {
    this.layoutCompleted = true;
    super.onLayoutCompleted(state);
  }

  abstract int getScrollOffsetX();

  abstract int getScrollOffsetY();

  abstract int getVisibleCount();

  abstract boolean isFirstPage();

  abstract boolean isLastPage();

  abstract boolean hasPrevious();

  abstract boolean hasNext();

  abstract boolean canLayoutStart();

  abstract boolean canLayoutEnd();

  abstract void bindItemData(CollectionView2.ItemCallback listener);

  abstract void resetLayoutState();

  abstract void fillRange(long start, long end);

  abstract void trimRange(long start, long end);

  abstract void scrollRangeBy(long start, long end);

  abstract void recycleAllViews();

  abstract void detachChildView(View view);

  abstract void measureChild(int width, int height);

  abstract void layoutChild(int x, int y);

  abstract void bindScrollCallback(CollectionView2.ScrollCallback callback);
}
