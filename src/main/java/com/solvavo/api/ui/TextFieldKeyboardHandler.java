/*
 * Relays the five keyboard events of a text box's input view to matching script callbacks stored
 * on the TextBoxWidget. Each event goes through dispatchCallback, which logs under
 * TextBoxWidget.TAG and posts the callback to the main message handler together with the widget.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

final class TextFieldKeyboardHandler implements TextBoxView.EditListener {
  private TextBoxWidget textField;

  TextFieldKeyboardHandler(TextBoxWidget textField) {
    this.textField = textField;
  }

  @Override
  public final void onEditStart() {
    // The callback field is read when the event fires, so reassigning it on the widget takes
    // effect at once.
    this.dispatchCallback(this.textField.keyboardAboutToOpenCallback, "about to open");
  }

  @Override
  public final void onEditBegin() {
    this.dispatchCallback(this.textField.keyboardOpenedCallback, "opened");
  }

  @Override
  public final void onComposeStart() {
    this.dispatchCallback(this.textField.keyboardAboutToCloseCallback, "about to close");
  }

  @Override
  public final void onComposeEnd() {
    this.dispatchCallback(this.textField.keyboardClosedCallback, "closed");
  }

  @Override
  public final void onKeyBack() {
    this.dispatchCallback(this.textField.backKeyCallback, "back key pressed");
  }

  /**
   * Only a Function is posted, so null or any other value is logged and dropped. For example,
   * onKeyBack with a Function logs "raised keyboard callback back key pressed" and posts it.
   */
  private void dispatchCallback(Object callback, String event) {
    if (!(callback instanceof Function)) {
      KonyApplication.getLogger().log(0, TextBoxWidget.TAG, event + " callback is not a function instance");
    } else {
      KonyApplication.getLogger().log(0, TextBoxWidget.TAG, "raised keyboard callback " + event);
      Message message = Message.obtain();
      message.what = 1;
      message.obj = callback;
      Bundle bundle = new Bundle(1);
      bundle.putSerializable("key0", this.textField);
      bundle.putSerializable("hideProgress", Boolean.valueOf(true));
      bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
      message.setData(bundle);
      KonyMain.getMessageHandler().sendMessage(message);
    }

  }
}
