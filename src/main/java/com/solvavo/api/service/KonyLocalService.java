/*
 * Started service with no binding that only logs its start commands and its destruction, otherwise
 * keeping the base Service behaviour.
 */
package com.solvavo.api.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solvavo.android.KonyApplication;

public class KonyLocalService extends Service {
    private static String TAG = "KonyLocalService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KonyApplication.getInstance().log(0, TAG,
                "KonyLocalService :onStartCommand is called");
        // The restart mode is whatever the base class returns, since no START_ constant is chosen
        // here.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KonyApplication.getInstance().log(0, TAG,
                "KonyLocalService :onDestroy is called");
    }
}
