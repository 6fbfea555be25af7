/*
 * Receives a safe-browsing hit for the browser widget. If the widget holds a script function under
 * onSafeBrowsingHitKey, a message (what 1) carrying that function is sent to the main handler. Its
 * bundle has the widget as key0, the string argument as key1 and the integer as key2, and on API
 * 29 or later keepVKBOpen is set to true. Nothing is sent while there is no activity context.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class FailureListener implements KonyCordovaWeb.SafeBrowsingListener {
    private CordovaBrowserWidget owner;

    FailureListener(CordovaBrowserWidget cordovaBrowserWidget) {
        this.owner = cordovaBrowserWidget;
    }

    @Override
    public final void onSafeBrowsingHit2(String str, int i) {
        Object table = this.owner.getTable(CordovaBrowserWidget.onSafeBrowsingHitKey);
        if ((table instanceof Function) && table != LuaNil.nil) {
            Message obtain = Message.obtain();
            obtain.what = 1;
            obtain.obj = table;
            Bundle bundle = new Bundle();
            bundle.putSerializable("key0", this.owner);
            bundle.putSerializable("key1", str);
            bundle.putSerializable("key2", Integer.valueOf(i));
            if (Build.VERSION.SDK_INT >= 29) {
                bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
            }
            obtain.setData(bundle);
            if (KonyMain.getActContext() != null) {
                KonyMain.getActContext();
                KonyMain.getMainHandler().sendMessage(obtain);
            }
        }
    }
}
