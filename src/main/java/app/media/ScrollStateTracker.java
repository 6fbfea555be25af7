/*
 * On every scroll step, reads the first visible position from the owner's layout manager,
 * subtracts owner.pageOffset and passes the result to updateFirstVisible. For example, first
 * visible 5 and offset 2 report 3. The scroll state from the last state change is kept alongside.
 */
package app.media;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

final class ScrollStateTracker extends RecyclerView.OnScrollListener
{
  private CollectionView owner;
  private int scrollState = 0;

  ScrollStateTracker(CollectionView cv) {
    this.owner = cv;
  }
  @Override
  public final void onScrollStateChanged(RecyclerView rv, int state)
  {
    super.onScrollStateChanged(rv, state);
    this.scrollState = state;
  }
  @Override
  public final void onScrolled(RecyclerView rv, int dx, int dy) {
    super.onScrolled(rv, dx, dy);
    CollectionView collectionView = this.owner;
    // The layout manager must be a LinearLayoutManager, or the cast throws. With nothing visible
    // the call returns -1, so the reported value is -1 minus the offset.
    int firstVisible = ((LinearLayoutManager)collectionView.getLayoutManager()).findFirstVisibleItemPosition();
    int offset = this.owner.pageOffset;
    firstVisible -= offset;
    collectionView.updateFirstVisible(firstVisible);
  }
}
