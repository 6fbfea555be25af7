/*
 * Declares the contract a widget view offers: lock, border and collapse flags, position and size,
 * skins, data source and listeners, padding and colours, image, alt text and hint, accessors for
 * its View, size and values, and show, hide, enable, disable, resize and detach callbacks.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.media.Refreshable;
import app.media.TouchListener;

public interface WidgetView {
   void setLocked(boolean locked);

   void setBordered(boolean bordered);

   void setCollapsed(boolean collapsed);

   void setPosition(float x, float y);

   void setSkin(DrawableStyle skin);

   void setWidgetDataSource(DataSource dataSource);

   void setPressListener(Refreshable listener);

   void setTouchListener(SelectionListener listener);

   void setLayoutListener(TouchListener listener);

   void setLeftPadding(int padding);

   void setRightPadding(int padding);

   void setTopPadding(int padding);

   void setImageSource(String source);

   void setAltText(String text);

   void setHint(String hint);

   void setHoverSkin(DrawableStyle skin);

   /**
    * Colours arrive as separate red, green and blue ints rather than as one packed value.
    */
   void setColorRgb(int red, int green, int blue);

   void setShadowColor(int red, int green, int blue);

   void setBoundsArray(int[] bounds);

   void cleanup();

   void clear();

   void setBorderColor(int red, int green, int blue);

   void setPaddingArray(int[] padding);

   void setSize(int width, int height);

   void refreshLayout();

   View getView();

   int getWidth();

   int getHeight();

   int getWeightIndex();

   int getMonth();

   int getDay();

   String getTextValue();

   View getFocusView();

   void onShow();

   void onHide();

   void onEnable();

   void onDisable();

   void onResize();

   void onDetach();

   boolean isFocused();

   void setData(Object data);

   void setFocus();

   void setHeight(int height);

   void setWeight(float weight);
}
