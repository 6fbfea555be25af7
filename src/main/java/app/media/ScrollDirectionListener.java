/*
 * Turns RecyclerView scroll callbacks into scroll-start, scrolling and scroll-end events on the
 * owner's eventTarget, with owner.scrollActive as the shared flag. Start fires when movement
 * arrives while scrollEventsEnabled is set and no scroll is active. Every nonzero movement then
 * sets the flag and fires scrolling, and the idle state clears the flag and fires end.
 * scrollEventsEnabled gates only the start event. Nothing happens while eventTarget is null.
 */
package app.media;

import androidx.recyclerview.widget.RecyclerView;

final class ScrollDirectionListener extends RecyclerView.OnScrollListener
{
  private CollectionView owner;

  ScrollDirectionListener(CollectionView cv)
  {
    this.owner = cv;
  }
  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int state) {
    super.onScrollStateChanged(recyclerView, state);
    if (this.owner.eventTarget == null) return;
    // State 0 is idle, so end fires once for each scroll that set the flag.
    if ((state == 0) && (this.owner.scrollActive))
    {
      this.owner.scrollActive = false;
      this.owner.eventTarget.fireEvent(AnimationEvent.onScrollEndKey);
    }
  }
  @Override
  public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    if (this.owner.eventTarget == null) return;
    // With an OrientationHost, only movement on one axis counts: orientation 1 watches dx and any
    // other orientation watches dy. Without one, movement on either axis counts.
    if ((this.owner.getLayoutManager() instanceof OrientationHost))
    {
      if (((OrientationHost)this.owner.getLayoutManager()).getOrientation() == 1)
      {
        if ((dx != 0) && (this.owner.scrollEventsEnabled) && (!this.owner.scrollActive))
        {
          CollectionView.setScrolling(this.owner, false);
          this.owner.eventTarget.fireEvent(AnimationEvent.onScrollStartKey);
        }

        if (dx != 0)
        {
          this.owner.scrollActive = true;
          this.owner.eventTarget.fireEvent(AnimationEvent.onScrollingKey);
          return;
        }
      }
      else
      {
        if ((dy != 0) && (this.owner.scrollEventsEnabled) && (!this.owner.scrollActive))
        {
          CollectionView.setScrolling(this.owner, false);
          this.owner.eventTarget.fireEvent(AnimationEvent.onScrollStartKey);
        }

        if (dy != 0)
        {
          this.owner.scrollActive = true;
          this.owner.eventTarget.fireEvent(AnimationEvent.onScrollingKey);
        }
      }
    }
    else
    {
      if (((dy != 0) || (dx != 0)) && (this.owner.scrollEventsEnabled) && (!this.owner.scrollActive))
      {
        CollectionView.setScrolling(this.owner, false);
        this.owner.eventTarget.fireEvent(AnimationEvent.onScrollStartKey);
      }

      if ((dy != 0) || (dx != 0))
      {
        this.owner.scrollActive = true;
        this.owner.eventTarget.fireEvent(AnimationEvent.onScrollingKey);
      }
    }
  }
}
