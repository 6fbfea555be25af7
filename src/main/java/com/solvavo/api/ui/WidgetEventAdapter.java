/*
 * Turns item selection events from an ItemSelector into script callbacks on the owning
 * WidgetBridge. The selected index is sent as a double in key1 of the message. clearItem takes a
 * different path, through the owner's sendEvent.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

final class WidgetEventAdapter implements ItemSelector.ItemCallback {
  private WidgetBridge owner;

  WidgetEventAdapter(WidgetBridge owner) {
    this.owner = owner;
  }

  @Override
  public final void bindItem(ItemView.ItemStyle item, boolean selected) {
    int index = 0;

    // This needs the owner's view to be an ItemView. The match is a linear search using equals,
    // and only the first matching item is reported. For example, items [a, b, c] with item equal
    // to b sends key1 = 1.0 and key2 = selected.
    for(ArrayList<ItemView.ItemStyle> items = ((ItemView) this.owner.view).items; index < items.size(); ++index) {
      ItemView.ItemStyle current = items.get(index);
      if (current.equals(item)) {
        if (KonyMain.debugMode) {
        }

        // With no callback, the search stops at the first match and nothing is sent; if no item
        // matches, nothing is sent either.
        if (this.owner.eventCallback == null) {
          return;
        }

        Message message = Message.obtain();
        message.what = 1;
        message.obj = this.owner.eventCallback;
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("key0", this.owner);
        bundle.putDouble("key1", index);
        bundle.putBoolean("key2", selected);
        message.setData(bundle);
        KonyMain.getActContext();
        KonyMain.getMessageHandler().sendMessage(message);
        return;
      }
    }

  }

  @Override
  public final void setIndex(int index) {
    if (KonyMain.debugMode) {
    }

    if (this.owner.eventCallback == null) {
    } else {
      Message message = Message.obtain();
      message.what = 1;
      message.obj = this.owner.eventCallback;
      Bundle bundle = new Bundle(2);
      bundle.putSerializable("key0", this.owner);
      // Unlike bindItem, this message has no key2 selected flag.
      bundle.putDouble("key1", index);
      message.setData(bundle);
      KonyMain.getActContext();
      KonyMain.getMessageHandler().sendMessage(message);
    }
  }

  @Override
  public final void clearItem() {
    // Clearing is handled by the owner through sendEvent rather than by a message built here.
    this.owner.sendEvent();
  }
}
