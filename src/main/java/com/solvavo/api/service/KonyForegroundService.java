/*
 * Shows and updates the app's ongoing notification as a started service driven by intents whose
 * ForegroundServiceActionType extra picks the work: 1 enters foreground or refreshes the
 * notification, 2 leaves foreground, and 3 only refreshes a notification already in foreground.
 * The notification is built from a LuaTable config holding title, body, auto-hide flag and action
 * titles. Its tap and launch buttons reopen the main activity with a KEY_SERVICE_TYPE extra, and
 * other buttons broadcast their title to the connection manager's receiver. autoHideNotification
 * persists between commands, so a later leave-foreground command uses the last value received.
 */
package com.solvavo.api.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public class KonyForegroundService extends Service {
    public static String ACTION_NOTIFICATION_CLICK = "Notification OnClick";
    public static String ACTION_LAUNCH_ACTIVITY = "Launch Activity";
    public static String KEY_SERVICE_TYPE = "foregroundService";
    private NotificationManager notificationManager;
    private boolean autoHideNotification = true;

    @Override
    public void onCreate() {
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id matches the one given to the notification builder, which cannot post on a
        // channel that was never created.
        NotificationChannel chan = new NotificationChannel("channel_01",
                getString(android.R.string.unknownName), NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(chan);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The bundle must hold title and body entries, since both are read with toString without a
     * check; parseConfig in the connection manager sets both on every successful call.
     */
    private Notification buildNotification(LuaTable bundle) {
        Context context = KonyMain.getAppContext();
        String packageName = context.getPackageName();
        int smallIcon = context.getResources().getIdentifier(KonyMain.getAppIconName(),
                "drawable", packageName);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(KonyForegroundService.this, "channel_01");
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setSmallIcon(smallIcon);
        notificationBuilder.setContentTitle(
                bundle.getTable(KonyForegroundServiceConnectionManager.KEY_TITLE).toString());
        notificationBuilder.setContentText(
                bundle.getTable(KonyForegroundServiceConnectionManager.KEY_BODY).toString());

        Intent appIntent = new Intent();
        appIntent.setClassName(packageName,
                KonyMain.getMainActivityClassName());
        // Value 6 is not 5, so dispatchNotificationAction maps it to ACTION_NOTIFICATION_CLICK
        // when it is passed back.
        appIntent.putExtra(KEY_SERVICE_TYPE, 6);
        appIntent.setPackage(packageName);
        PendingIntent pending;
        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
        // there, while earlier releases get no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pending = PendingIntent
                    .getActivity(KonyForegroundService.this, 0, appIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pending = PendingIntent
                    .getActivity(KonyForegroundService.this, 0, appIntent, 0);
        }
        notificationBuilder.setContentIntent(pending);


        Object actions = bundle.getTable(KonyForegroundServiceConnectionManager.KEY_ACTIONS);
        if (actions != LuaNil.nil && actions instanceof LuaTable) {
            Vector actionData = ((LuaTable) actions).list;
            int requestCode = 0;
            for (Object action : actionData) {
                String actionTitle = action.toString();
                // The notification tap is served by the content intent above, so a click entry
                // gets no button of its own.
                if (actionTitle.equals(ACTION_NOTIFICATION_CLICK)) {
                    continue;
                }
                if (ACTION_LAUNCH_ACTIVITY.equals(actionTitle)) {
                    Intent intent = new Intent();
                    intent.setClassName(packageName,
                            KonyMain.getMainActivityClassName());
                    intent.putExtra(KEY_SERVICE_TYPE, 5);
                    intent.setPackage(packageName);
                    int flag = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        flag = PendingIntent.FLAG_IMMUTABLE;
                    }
                    // Request code 1 keeps this PendingIntent apart from the content intent's code
                    // 0, because intents that differ only in extras count as equal and would
                    // otherwise share one PendingIntent.
                    PendingIntent intent1 = PendingIntent
                            .getActivity(KonyForegroundService.this, 1,
                                    intent, flag);
                    notificationBuilder.addAction(0, actionTitle, intent1);
                } else {
                    Intent intent = new Intent(KonyForegroundService.this,
                            KonyForegroundServiceConnectionManager.KonyForegroundServiceBroadcastReceiver.class);
                    intent.putExtra("ForegroundServiceNotificationActionTitle", actionTitle);
                    intent.putExtra("ForegroundServiceActionType", 4);
                    intent.setPackage(packageName);
                    int flag = PendingIntent.FLAG_UPDATE_CURRENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        flag = flag | PendingIntent.FLAG_IMMUTABLE;
                    }
                    // Each broadcast button gets its own request code counting from 0, so with
                    // actions Stop and Pause the codes are 0 and 1; with a shared code,
                    // FLAG_UPDATE_CURRENT would rewrite both buttons to carry Pause's title.
                    PendingIntent intent1 =
                            PendingIntent.getBroadcast(this,
                                    requestCode++, intent, flag);
                    notificationBuilder.addAction(0, actionTitle, intent1);
                }
            }
        }
        return notificationBuilder.build();
    }

    /**
     * Scans the running services for this class and returns true only when its entry is marked
     * foreground, so a started but non-foreground service counts as not running.
     */
    private boolean isServiceRunning(KonyForegroundService foregroundService) {
        ActivityManager manager =
                (ActivityManager) foregroundService.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int serviceType =
                    intent.getIntExtra("ForegroundServiceActionType", 0);
            switch (serviceType) {
                case 0:
                    break;
                case 1:
                    LuaTable bundle =
                            (LuaTable) intent.getSerializableExtra("fgNotificationObject");

                    Object autoHide = CommonUtil.convertToType(bundle
                            .getTable(KonyForegroundServiceConnectionManager.KEY_AUTO_HIDE), 0);
                    if (autoHide != null) {
                        autoHideNotification = (boolean) autoHide;
                    }
                    boolean isActivityInForeground =
                            intent.getBooleanExtra("isActivityInForeground", false);
                    // With the app visible and auto-hide on, nothing is shown; the connection
                    // manager's onStop sends type 1 again later.
                    if (isActivityInForeground && autoHideNotification) {
                        //no need to set/display the notification now
                        break;
                    }
                    // startForeground is called only on the first transition; once in foreground,
                    // notify with the same id 12345678 replaces the shown notification in place.
                    boolean serviceRunning = isServiceRunning(KonyForegroundService.this);
                    if (!serviceRunning) {
                        Notification notification = buildNotification(bundle);
                        startForeground(12345678, notification);
                    } else {
                        notificationManager.notify(12345678, buildNotification(bundle));
                    }
                    break;
                case 2:
                    if (autoHideNotification) {
                        // stopForeground(true) removes the notification but leaves the service
                        // started, so a later type 1 command can show it again.
                        stopForeground(true);
                    }
                    break;
                // Unlike type 1, an update never enters foreground: if the service is not yet in
                // foreground, only the auto-hide flag from the new config is kept.
                case 3:
                    bundle =
                            (LuaTable) intent.getSerializableExtra("fgNotificationObject");

                    autoHide = CommonUtil.convertToType(bundle
                            .getTable(KonyForegroundServiceConnectionManager.KEY_AUTO_HIDE), 0);
                    if (autoHide != null) {
                        autoHideNotification = (boolean) autoHide;
                    }
                    isActivityInForeground =
                            intent.getBooleanExtra("isActivityInForeground", false);
                    if (isActivityInForeground && autoHideNotification) {
                        //no need to set/display the notification now
                        break;
                    }
                    serviceRunning = isServiceRunning(KonyForegroundService.this);
                    if (serviceRunning) {
                        notificationManager.notify(12345678, buildNotification(bundle));
                    }
                    break;
            }
        }
        // START_NOT_STICKY stops the system from restarting the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }
}
