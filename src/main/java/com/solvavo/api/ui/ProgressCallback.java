/*
 * On each progress change, if the widget's progressFunction is not nil, sends a message (what 1)
 * carrying that function to the main handler. The bundle holds the progress value as key0 and
 * hideProgress set to true, and on API 29 or later keepVKBOpen is also set to true.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class ProgressCallback implements KonyCordovaWeb.ProgressListener {
    private CordovaBrowserWidget owner;

    ProgressCallback(CordovaBrowserWidget cordovaBrowserWidget) {
        this.owner = cordovaBrowserWidget;
    }

    @Override
    public final void onProgressChanged2(int i) {
        if (this.owner.progressFunction != LuaNil.nil) {
            Message obtain = Message.obtain();
            obtain.what = 1;
            obtain.obj = this.owner.progressFunction;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", Integer.valueOf(i));
            bundle.putSerializable("hideProgress", Boolean.valueOf(true));
            if (Build.VERSION.SDK_INT >= 29) {
                bundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
            }
            obtain.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getMainHandler().sendMessage(obtain);
        }
    }
}
