/*
 * Declares what a container widget offers the UI layer: adding and removing child views with or
 * without layout params, a DataSource and FlexContainer listeners, height limits and grid span,
 * clearing and re-running layout, horizontal and vertical modes, and clickable, enabled, focusable
 * and visible state.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import app.media.FlexContainer;

public interface ChildContainerWidget {
   void setPeriod(long first, long second, boolean flag);

   void addChildAt(View child, int index);

   void addChildAtWithParams(View child, int index, ViewGroup.LayoutParams params);

   void addChildWithParams(View child, ViewGroup.LayoutParams params);

   void setDataSource(DataSource dataSource);

   void setItemListener(FlexContainer.FlexLayoutParams params);

   void setRefreshListener(FlexContainer.ContentListener listener);

   void setMaxHeight(int height);

   void setMinHeight(int height);

   void removeChild(View child);

   void attachChild(View child);

   void setGridSpan(int rowSpan, int columnSpan);

   void setDelay(long delay);

   ViewGroup getContentContainer();

   ViewGroup getRootContainer();

   void clearLayout();

   void relayout();

   void setHorizontal(boolean enabled);

   void setVertical(boolean enabled);

   void setClickable(boolean enabled);

   void setEnabledState(boolean enabled);

   void setFocusableState(boolean enabled);

   void setVisibleState(boolean visible);
}
