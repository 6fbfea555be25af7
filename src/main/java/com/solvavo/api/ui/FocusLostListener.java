/*
 * Queues a text area's done handler when its view loses focus. The message carries the widget and,
 * if there is a data source, the row context. Unlike the begin and end editing paths, it sets no
 * hideProgress or keepVKBOpen flag.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class FocusLostListener implements View.OnFocusChangeListener {
  private TextAreaWidget textArea;

  FocusLostListener(TextAreaWidget textArea) {
    this.textArea = textArea;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    // Focus gain is ignored here, and so is a handler equal to LuaNil.nil.
    if (!hasFocus && this.textArea.onDoneHandler != LuaNil.nil) {
      LuaTable table = null;
      if (this.textArea.dataSource != null) {
        WidgetDataSource dataSource = this.textArea.dataSource;
        TextBoxView inputView = this.textArea.textArea;
        table = dataSource.getRowContext((ContainerWidget) this.textArea.dataContext, true);
      }

      Message message = Message.obtain();
      message.what = 1;
      message.obj = this.textArea.onDoneHandler;
      Bundle bundle = new Bundle(2);
      bundle.putSerializable("key0", this.textArea);
      if (table != null) {
        bundle.putSerializable("key1", table);
      }

      message.setData(bundle);
      KonyMain.getActContext();
      KonyMain.getMessageHandler().sendMessage(message);
    }

  }
}
