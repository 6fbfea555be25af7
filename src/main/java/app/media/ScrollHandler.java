package app.media;

/**
 * Contract for the pull gestures of an item list: whether each edge can be pulled, the pull and
 * its distance, and the state changes, release and idle of each direction.
 */
public interface ScrollHandler
{
  public abstract boolean canPullTop();

  public abstract boolean canPullBottom();

  public abstract boolean canPullLeft();

  public abstract boolean canPullRight();

  public abstract void pullTop(int delta);

  public abstract void pullBottom(int delta);

  public abstract void pullLeft(int delta);

  public abstract void pullRight(int delta);

  public abstract int getTopPullDistance();

  public abstract int getBottomPullDistance();

  public abstract int getLeftPullDistance();

  public abstract int getRightPullDistance();

  public abstract void onHorizontalStateChanged(int state);

  public abstract void onVerticalStateChanged(int state);

  public abstract void onHorizontalRelease();

  public abstract void onVerticalRelease();

  public abstract void onHorizontalIdle();

  public abstract void onVerticalIdle();
}
