/*
 * Holds one child's flex layout input and the output a layout strategy writes back for it: the
 * encoded lengths and grid spans are set by whoever builds the child, while bounds and, when
 * requested, computedParams hold the strategy's results from the last pass. By default every
 * length is UNSET, the child draws at z-index 1, and a grid child takes all 12 columns in both
 * orientations with no offset.
 */
package app.media;

import android.view.ViewGroup;

/**
 * Layout parameters of a child of a flex container. Every length is a value encoded by
 * FlexLayout.FlexMath (a number and its unit in one long); FlexLayout.FlexMath.UNSET means the
 * length was not given. The long width and height hide the int fields of ViewGroup.LayoutParams:
 * flex containers size their children from these, never from the inherited ones.
 */
public class FlexLayoutParams extends ViewGroup.LayoutParams {
   public long left = FlexLayout.FlexMath.UNSET;
   public long top = FlexLayout.FlexMath.UNSET;
   public long right = FlexLayout.FlexMath.UNSET;
   public long bottom = FlexLayout.FlexMath.UNSET;
   public long width = FlexLayout.FlexMath.UNSET;
   public long height = FlexLayout.FlexMath.UNSET;
   public long centerX = FlexLayout.FlexMath.UNSET;
   public long centerY = FlexLayout.FlexMath.UNSET;
   public long minWidth = FlexLayout.FlexMath.UNSET;
   public long maxWidth = FlexLayout.FlexMath.UNSET;
   public long minHeight = FlexLayout.FlexMath.UNSET;
   public long maxHeight = FlexLayout.FlexMath.UNSET;
   /** Scrollable content size of a scroll container; UNSET means the children's extent. */
   public long contentWidth = FlexLayout.FlexMath.UNSET;
   public long contentHeight = FlexLayout.FlexMath.UNSET;
   /** Drawing order among siblings: higher values draw above lower ones. */
   public int zIndex = 1;
   /** Responsive grid (layout type 4): columns taken and columns skipped, out of 12. */
   public short portraitSpan = 12;
   public short landscapeSpan = 12;
   public short portraitOffset = 0;
   public short landscapeOffset = 0;
   /** Frame computed by the layout strategy in the last pass. */
   public FlexLayout.Bounds bounds = new FlexLayout.Bounds();
   /** When not null, the strategy records the pixel values it computed here (see prepareChild). */
   public FlexLayout.Overrides computedParams;
   /** Run after the child has been placed by a recycler-backed container. */
   public LayoutCallback layoutCallback;

   public interface LayoutCallback {
      void doLayout();
   }

   /**
    * Passes WRAP_CONTENT to the inherited int size, but flex containers do not read those ints, so
    * every long length here stays UNSET until it is set.
    */
   public FlexLayoutParams() {
      super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
   }

   public FlexLayoutParams(int width, int height) {
      super(width, height);
   }

   /**
    * Copies the fields one by one. layoutCallback is shared by reference, and computedParams is
    * not copied, so the copy's computedParams stays null until something sets it.
    */
   public FlexLayoutParams(FlexLayoutParams source) {
      super(source);
      this.left = source.left;
      this.top = source.top;
      this.right = source.right;
      this.bottom = source.bottom;
      this.width = source.width;
      this.height = source.height;
      this.centerX = source.centerX;
      this.centerY = source.centerY;
      this.minWidth = source.minWidth;
      this.maxWidth = source.maxWidth;
      this.minHeight = source.minHeight;
      this.maxHeight = source.maxHeight;
      this.contentWidth = source.contentWidth;
      this.contentHeight = source.contentHeight;
      this.zIndex = source.zIndex;
      this.portraitSpan = source.portraitSpan;
      this.landscapeSpan = source.landscapeSpan;
      this.portraitOffset = source.portraitOffset;
      this.landscapeOffset = source.landscapeOffset;
      // Gives the copy its own Bounds, so a layout pass that writes the copy's frame leaves the
      // source's frame unchanged.
      this.bounds = new FlexLayout.Bounds(source.bounds);
      this.layoutCallback = source.layoutCallback;
   }
}
