/*
 * Runnable that requests a new layout of the owning CollectionView each time it runs.
 */
package app.media;

final class RequestLayoutRunnable
  implements Runnable
{
  private CollectionView owner;

  RequestLayoutRunnable(CollectionView cv)
  {
    this.owner = cv;
  }
  @Override
  public final void run() {
    this.owner.requestLayout();
  }
}
