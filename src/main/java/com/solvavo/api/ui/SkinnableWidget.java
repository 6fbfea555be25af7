/*
 * Skin hooks whose default bodies only write a level-0 log entry and change nothing, so
 * implementers that support skins must override them.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;

public interface SkinnableWidget extends Labelled {
   default void setSkin(DrawableStyle skin) {
      KonyApplication.getLogger().log(0, "IKonyFlexWidget", "default:setOffFocusSkin() is called");
   }

   default void setHoverSkin(DrawableStyle skin) {
      KonyApplication.getLogger().log(0, "IKonyFlexWidget", "default:setOnFocusSkin() is called");
   }

   default void applySkin() {
      KonyApplication.getLogger().log(0, "IKonyFlexWidget", "default:applySkin() is called");
   }
}
