package com.solvavo.api.ui;

/**
 * Adds focus and tab-order control to a skinnable widget.
 */
public interface FocusableWidget extends SkinnableWidget {
   void setFocusEnabled(boolean enabled);

   void setTabIndex(int index);

   void resetFocus();

   boolean hasWidgetFocus();
}
