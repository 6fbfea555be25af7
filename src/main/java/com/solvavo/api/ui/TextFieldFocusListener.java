/*
 * Reports focus changes of a text box to its begin-editing or end-editing callbacks. On focus gain
 * it first records the selection start and end in the widget's table. It then queues the begin
 * callback, or on focus loss the end callback, as a what 7 message carrying the widget and, when
 * the widget has a data source, the row context. A callback counts as set only when it is neither
 * null nor LuaNil.nil.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class TextFieldFocusListener implements View.OnFocusChangeListener {
  private TextBoxWidget textField;

  TextFieldFocusListener(TextBoxWidget textField) {
    this.textField = textField;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    LuaTable table = null;
    Message message;
    Bundle bundle;
    if (hasFocus) {
      // The selection is stored on every focus gain, even when no begin callback is set.
      this.textField.setTableInternally(TextBoxWidget.SELECTION_START, this.textField.inputView.getSelection()[0]);
      this.textField.setTableInternally(TextBoxWidget.SELECTION_END, this.textField.inputView.getSelection()[1]);
      // The row context is looked up only when a callback will actually be posted, so an unset
      // callback costs no data-source lookup.
      if (this.textField.onBeginEditingCallback != LuaNil.nil && this.textField.onBeginEditingCallback != null) {
        if (this.textField.dataSource != null) {
          WidgetDataSource dataSource = this.textField.dataSource;
          TextBoxView inputView = this.textField.inputView;
          table = dataSource.getRowContext((ContainerWidget) this.textField.dataContext, true);
        }

        message = Message.obtain();
        message.what = 7;
        message.obj = this.textField.onBeginEditingCallback;
        bundle = new Bundle(4);
        bundle.putSerializable("key0", this.textField);
        if (table != null) {
          bundle.putSerializable("key1", table);
        }

        bundle.putSerializable("hideProgress", Boolean.valueOf(true));
        bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
        message.setData(bundle);
        KonyMain.getActContext();
        KonyMain.getMessageHandler().sendMessage(message);
      }
    } else if (this.textField.onEndEditingCallback != LuaNil.nil && this.textField.onEndEditingCallback != null) {
      if (this.textField.dataSource != null) {
        WidgetDataSource dataSource = this.textField.dataSource;
        TextBoxView inputView = this.textField.inputView;
        table = dataSource.getRowContext((ContainerWidget) this.textField.dataContext, true);
      }

      message = Message.obtain();
      message.what = 7;
      message.obj = this.textField.onEndEditingCallback;
      bundle = new Bundle(4);
      bundle.putSerializable("key0", this.textField);
      if (table != null) {
        // key1 is left out when there is no data source or it returned no row context.
        bundle.putSerializable("key1", table);
      }

      bundle.putSerializable("hideProgress", Boolean.valueOf(true));
      bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
      message.setData(bundle);
      KonyMain.getActContext();
      KonyMain.getMessageHandler().sendMessage(message);
    }

  }
}
