/*
 * One-shot pre-draw hook: it runs the owner's onPreDrawLayout, then unregisters itself, and it
 * returns true so the frame still draws.
 */
package app.media;

import android.view.ViewTreeObserver;

final class PreDrawLayoutListener
  implements ViewTreeObserver.OnPreDrawListener
{
  private CollectionView owner;

  PreDrawLayoutListener(CollectionView cv)
  {
    this.owner = cv;
  }
  @Override
  public final boolean onPreDraw() {
    this.owner.onPreDrawLayout();
    this.owner.getViewTreeObserver().removeOnPreDrawListener(this);
    return true;
  }
}
