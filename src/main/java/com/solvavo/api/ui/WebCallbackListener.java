/*
 * Forwards safe-browsing hits from a browser widget to the script callback stored in its table
 * under SAFE_BROWSING_CALLBACK. The message carries the widget, the hit's text and its code.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class WebCallbackListener implements KonyWeb.SafeBrowsingListener {
  private BrowserWidget browser;

  WebCallbackListener(BrowserWidget browser) {
    this.browser = browser;
  }

  @Override
  public final void onSafeBrowsingHit(String text, int code) {
    // The callback is looked up at each hit, so changing the table entry takes effect on the next
    // hit.
    Object callback = this.browser.getTable(BrowserWidget.SAFE_BROWSING_CALLBACK);
    if (callback instanceof Function && callback != LuaNil.nil) {

      Message message = Message.obtain();
      message.what = 1;
      message.obj = callback;
      Bundle bundle = new Bundle();
      bundle.putSerializable("key0", this.browser);
      bundle.putSerializable("key1", text);
      // The int code is boxed to an Integer to fit the Serializable slot.
      bundle.putSerializable("key2", code);

    // keepVKBOpen is only set on Android 10 (API level Q) and later.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
    {
        bundle.putSerializable("keepVKBOpen", true);
    }

      message.setData(bundle);
      // With no current activity the message is built but never sent.
      if (KonyMain.getActContext() != null) {
        KonyMain.getActContext();
        KonyMain.getMessageHandler().sendMessage(message);
      }

    }

  }
}
