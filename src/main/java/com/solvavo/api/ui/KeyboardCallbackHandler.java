/*
 * Relays the five keyboard events of a text area's input view to matching script handlers stored
 * on the TextAreaWidget. Each event passes through dispatchCallback, which logs under the tag
 * "LuaTextArea2" and posts the handler to the main message handler together with the widget.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

final class KeyboardCallbackHandler implements TextBoxView.EditListener {
  private TextAreaWidget textArea;

  KeyboardCallbackHandler(TextAreaWidget textArea) {
    this.textArea = textArea;
  }

  @Override
  public final void onEditStart() {
    // Each handler field is read when the event fires, so a handler assigned later still takes
    // effect.
    this.dispatchCallback(this.textArea.onKeyboardWillAppearHandler, "about to open");
  }

  @Override
  public final void onEditBegin() {
    this.dispatchCallback(this.textArea.onKeyboardDidAppearHandler, "opened");
  }

  @Override
  public final void onComposeStart() {
    this.dispatchCallback(this.textArea.onKeyboardWillHideHandler, "about to close");
  }

  @Override
  public final void onComposeEnd() {
    this.dispatchCallback(this.textArea.onKeyboardDidHideHandler, "closed");
  }

  @Override
  public final void onKeyBack() {
    this.dispatchCallback(this.textArea.onBackKeyPressHandler, "back key pressed");
  }

  /**
   * Only a Function instance is posted, so null or any other value is just logged. For example,
   * onEditStart with a Function posts it and logs "raised keyboard callback about to open".
   */
  private void dispatchCallback(Object callback, String event) {
    if (!(callback instanceof Function)) {
      KonyApplication.getLogger().log(0, "LuaTextArea2", event + " callback is not a function instance");
    } else {
      KonyApplication.getLogger().log(0, "LuaTextArea2", "raised keyboard callback " + event);
      Message message = Message.obtain();
      message.what = 1;
      message.obj = callback;
      Bundle bundle = new Bundle(1);
      bundle.putSerializable("key0", this.textArea);
      // These flags are set on every keyboard event message this class sends.
      bundle.putSerializable("hideProgress", Boolean.valueOf(true));
      bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
      message.setData(bundle);
      KonyMain.getMessageHandler().sendMessage(message);
    }

  }
}
