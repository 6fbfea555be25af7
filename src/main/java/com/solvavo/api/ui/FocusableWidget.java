/*
 * Adds focus control and tab ordering to skinnable, labelled widgets.
 */
package com.solvavo.api.ui;

public interface FocusableWidget extends SkinnableWidget {
   void setFocusable2(boolean enabled);

   void setTabIndex(int index);

   void resetFocus();

   boolean hasFocus2();
}
