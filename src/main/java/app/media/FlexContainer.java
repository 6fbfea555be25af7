/*
 * Container contract the layout helpers work against: sizes, edges, a default layout key, child
 * access, and hooks to measure and lay out one child.
 */
package app.media;

import android.view.View;

public interface FlexContainer {
   int getContainerWidth();

   int getContainerHeight();

   long getDefaultLayoutKey();

   int getChildCount();

   int getRightEdge();

   int getBottomEdge();

   View getChildAt(int index);

   void layoutChild(View child);

   int[] measureChild(View child, FlexLayoutParams params);
}
