/*
 * Turns IME editor actions on a text box into a queued done callback, and for the done action
 * closes the keyboard if the field is still composing. The listener reads the callback fields and
 * input-view state of the TextBoxWidget it was built with.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class EditorActionListener implements TextView.OnEditorActionListener {
  private TextBoxWidget textField;

  EditorActionListener(TextBoxWidget textField) {
    this.textField = textField;
  }

  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    // Any action other than 0 (EditorInfo's unspecified action) queues the done callback;
    // LuaNil.nil means no callback is set.
    if (actionId != 0 && this.textField.onDoneCallback != LuaNil.nil) {
      Message message = Message.obtain();
      message.what = 1;
      message.obj = this.textField.onDoneCallback;
      Bundle bundle = new Bundle(3);
      bundle.putSerializable("key0", this.textField);
      // Next (5), or previous (7) on SDK 11 and later, also flags the message so the keyboard
      // stays open.
      if (actionId == 5 || KonyMain.sdkVersion >= 11 && actionId == 7) {
        bundle.putSerializable("hideProgress", Boolean.valueOf(true));
        bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
      }

      message.setData(bundle);
      KonyMain.getActContext();
      KonyMain.getMessageHandler().sendMessage(message);
    }

    // 6 is the done action.
    if (actionId == 6) {
      TextBoxWidget widget;
      // This only acts while the view is in its composing state, and then sets it to idle, so a
      // repeated done action does nothing more.
      if (this.textField.inputView.editState == this.textField.inputView.composingState) {
        if (this.textField.inputView.editListener != null) {
          widget = this.textField;
          widget.keyboardCallbacks.onComposeStart();
          this.textField.keyboardCallbacks.onComposeEnd();
        }

        KonyMain.hideKeyboard(this.textField.inputView);
        widget = this.textField;
        widget.inputView.editState = widget.inputView.idleState;
      }
    }

    // Returning false leaves the event unconsumed, so the default IME handling still runs.
    return false;
  }
}
