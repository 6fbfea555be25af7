/*
 * When a page load ends, picks the widget's success or failure function and, if it is not nil,
 * sends a message (what 1) carrying it to the main handler. The bundle holds the widget as key0
 * and hideProgress as the inverse of showProgressIndicator, so true becomes false. On API 29 or
 * later keepVKBOpen is set to true.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class PageCallback implements KonyCordovaWeb.PageStateListener {
    private CordovaBrowserWidget owner;

    PageCallback(CordovaBrowserWidget cordovaBrowserWidget) {
        this.owner = cordovaBrowserWidget;
    }

    @Override
    public final void onPageLoadChanged(boolean success) {
        LuaNil luaNil = LuaNil.nil;
        Object table;
        if (success) {
            table = this.owner.getTable(CordovaBrowserWidget.onSuccessKey);
        } else {
            table = this.owner.getTable(CordovaBrowserWidget.onFailureKey);
        }
        if (table != LuaNil.nil) {
            Message obtain = Message.obtain();
            obtain.what = 1;
            obtain.obj = table;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", this.owner);
            bundle.putSerializable("hideProgress", Boolean.valueOf(this.owner.showProgressIndicator ^ true));
            if (Build.VERSION.SDK_INT >= 29) {
                bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
            }
            obtain.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getMainHandler().sendMessage(obtain);
        }
    }
}
