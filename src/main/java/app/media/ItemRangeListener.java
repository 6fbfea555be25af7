/*
 * Callbacks for ranges inserted or removed by section and row, plus queries for position validity
 * and range count.
 */
package app.media;

public interface ItemRangeListener
{
  public abstract void onRangeInserted(int section, int row, int count);

  public abstract void onRangeRemoved(int section, int row, int count);

  public abstract boolean isItemRangeValid(int position);

  public abstract int getRangeCount();
}
