/*
 * Runnable that tells the host listener's target widget that its animation has ended.
 */
package app.media;

final class AnimationEndRunnable implements Runnable
  {
  private AnimationStartListener host;

  AnimationEndRunnable(AnimationStartListener host)
    {
    this.host = host;
    }

  @Override
  public final void run()
    {
    host.target.widget.onWidgetAnimationEnd();
    }
  }
