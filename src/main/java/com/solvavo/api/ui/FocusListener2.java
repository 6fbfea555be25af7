/*
 * Queues a text area's begin-editing or end-editing handler when its view gains or loses focus.
 * Both paths post a message with what 7, carrying the widget and, when the widget has a data
 * source, the row context of its data context. Both also set the hideProgress and keepVKBOpen
 * flags.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class FocusListener2 implements View.OnFocusChangeListener {
  private TextAreaWidget textArea;

  FocusListener2(TextAreaWidget textArea) {
    this.textArea = textArea;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    LuaTable table = null;
    // The row context is only looked up when there is a data source and at least one handler is
    // set, so it is null otherwise. A handler counts as set only if it is neither null nor
    // LuaNil.nil.
    if (this.textArea.dataSource != null && (this.textArea.onBeginEditingHandler != LuaNil.nil && this.textArea.onBeginEditingHandler != null || this.textArea.onEndEditingHandler != LuaNil.nil && this.textArea.onEndEditingHandler != null)) {
      WidgetDataSource dataSource = this.textArea.dataSource;
      TextBoxView inputView = this.textArea.textArea;
      table = dataSource.getRowContext((ContainerWidget) this.textArea.dataContext, true);
    }

    Message message;
    Bundle bundle;
    // Focus gained picks the begin handler and focus lost picks the end handler; if the chosen one
    // is unset, nothing is posted.
    if (hasFocus) {
      if (this.textArea.onBeginEditingHandler != LuaNil.nil && this.textArea.onBeginEditingHandler != null) {
        message = Message.obtain();
        message.what = 7;
        message.obj = this.textArea.onBeginEditingHandler;
        bundle = new Bundle(4);
        bundle.putSerializable("key0", this.textArea);
        if (table != null) {
          // key1 is omitted entirely when there is no row context, rather than stored as null.
          bundle.putSerializable("key1", table);
        }

        bundle.putSerializable("hideProgress", Boolean.valueOf(true));
        bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
        message.setData(bundle);
        KonyMain.getActContext();
        KonyMain.getMessageHandler().sendMessage(message);
      }
    } else if (this.textArea.onEndEditingHandler != LuaNil.nil && this.textArea.onEndEditingHandler != null) {
      message = Message.obtain();
      message.what = 7;
      message.obj = this.textArea.onEndEditingHandler;
      bundle = new Bundle(4);
      bundle.putSerializable("key0", this.textArea);
      if (table != null) {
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
