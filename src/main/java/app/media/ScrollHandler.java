package app.media;

/**
 * Contract for driving and querying scrolling of an item list. It covers fling control, the
 * visible range, offsets and limits, and jumps to either end.
 */
public interface ScrollHandler
{
  public abstract void startFling();

  public abstract void stopFling();

  public abstract void setItemLimit(int limit);

  public abstract void setItemSpacing(int spacing);

  public abstract void setFirstVisible(int position);

  public abstract void setLastVisible(int position);

  public abstract void setScrollX(int x);

  public abstract void setScrollY(int y);

  public abstract boolean canScrollBackward();

  public abstract boolean canScrollForward();

  public abstract boolean isAtStart();

  public abstract boolean isAtEnd();

  public abstract int getScrollOffset();

  public abstract int getMaxScroll();

  public abstract int getItemCount();

  public abstract int getSelectedIndex();

  public abstract void scrollToStart();

  public abstract void scrollToEnd();
}
