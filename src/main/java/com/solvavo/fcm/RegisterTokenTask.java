/*
 * Requests the current FCM token and reports it. While PushManager's app state is non-zero, the
 * token goes to onRegistrationSuccess. In state 0 no success callback is made; instead, if the
 * notify_new_regid resource is "true", a notification is posted whose tap intent carries the
 * token. That notification is configured from notify_new_regid_* string resources and shares the
 * push channel and most of its setup with KonyFCMService. A failed token request, or an error
 * while issuing it, goes to onRegistrationFailure.
 */
package com.solvavo.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;
import com.solvavo.api.ui.WidgetStyler;
import com.solvavo.notification.NotificationSettingsBridge;

import app.media.PushManager;
import app.media.ViewTransforms;

final class RegisterTokenTask implements Runnable {

  private KonyFCMManager manager = null;

  RegisterTokenTask(KonyFCMManager manager) {
    this.manager = manager;
  }

  @Override
  public final void run() {
    try {
      // getToken completes asynchronously and the listener handles both outcomes. The surrounding
      // try only covers errors raised while issuing the request.
      FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
        if (task.isSuccessful()) {
          String token = task.getResult();
          // A successful task with a null token ends here without any callback.
          if (token != null) {
            if (PushManager.getAppState() != 0) {
              PushManager.onRegistrationSuccess(token);
            } else {
              //App is not open Notify New RegID received.
              Context context = KonyMain.getAppContext();
              Resources resources = context.getResources();
              String packageName = context.getPackageName();
              // This lookup, like the other direct getString(getIdentifier(...)) calls, needs the
              // resource to exist, because getString throws for identifier 0.
              String notify_new_regid = context.getString(resources.getIdentifier("notify_new_regid", "string", packageName));
              if (notify_new_regid != null && notify_new_regid.equalsIgnoreCase("true")) {

                int resID = resources.getIdentifier("notify_new_regid_icon", "string", packageName);
                String notify_new_regid_icon = null;
                if (resID != 0) {
                  notify_new_regid_icon = context.getString(resID);
                }
                // A missing icon setting or the value "icon" falls back to
                // app_notify_new_regid_icon, and an unknown drawable name falls back to the app
                // icon.
                if (null == notify_new_regid_icon || notify_new_regid_icon.equals("icon"))
                  notify_new_regid_icon = context.getString(resources.getIdentifier("app_notify_new_regid_icon", "string", packageName));
                int ServiceSettingsIcon = resources.getIdentifier(notify_new_regid_icon, "drawable", packageName);
                if (ServiceSettingsIcon == 0) {
                  ServiceSettingsIcon = resources.getIdentifier(KonyMain.getAppIconName(), "drawable", packageName);
                }
                String notify_new_regid_title = context.getString(resources.getIdentifier("notify_new_regid_title", "string", packageName));
                if (notify_new_regid_title == null)
                  notify_new_regid_title = "";

                String notify_new_regid_desc = context.getString(resources.getIdentifier("notify_new_regid_desc", "string", packageName));

                if (notify_new_regid_desc == null)
                  notify_new_regid_desc = "";

                String notify_new_regid_sound = context.getString(resources.getIdentifier("notify_new_regid_sound", "string", packageName));

                String notify_new_regid_vibrate = context.getString(resources.getIdentifier("notify_new_regid_vibrate", "string", packageName));

                String notify_new_regid_lights = context.getString(resources.getIdentifier("notify_new_regid_lights", "string", packageName));

                String notify_new_regid_clear = context.getString(resources.getIdentifier("notify_new_regid_clear", "string", packageName));
                int priorityId = resources.getIdentifier("notify_new_regid_priority", "string", packageName);
                String notify_new_regid_priority = "";
                if (priorityId != 0) {
                  notify_new_regid_priority = context.getString(priorityId);
                }

                int visibilityId = resources.getIdentifier("notify_new_regid_visibility", "string", packageName);
                String notify_new_regid_visibility = "";
                if (visibilityId != 0) {
                  notify_new_regid_visibility = context.getString(visibilityId);
                }
                int notify_new_regid_bg_color_id = resources.getIdentifier("notify_new_regid_background_color", "string", packageName);
                String notify_new_regid_background_color = "";
                if (notify_new_regid_bg_color_id != 0) {
                  notify_new_regid_background_color = context.getString(notify_new_regid_bg_color_id);
                }

                // The token is stored in a Bundle under push-msg-regid, which is nested in the
                // intent extra push-notification-regid.
                Bundle pushData = new Bundle();
                pushData.putString("push-msg-regid", token);
                // Open the existing Activity
                Intent viewIntent = new Intent();
                viewIntent.putExtra("push-notification-regid", pushData);
                // The intent is implicit, so an activity must declare this package-prefixed action
                // and the default category in its intent filter to receive it.
                viewIntent.setAction(packageName + ".GCM_REGID_VIEW");
                viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Request code 0 with FLAG_UPDATE_CURRENT means a newer token replaces the extras
                // of an earlier pending intent. FLAG_IMMUTABLE is added from API 31.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, viewIntent,
                    Build.VERSION.SDK_INT < 31 ? PendingIntent.FLAG_UPDATE_CURRENT :
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder cStatusNotification = new NotificationCompat.Builder(context);
                // Title and text are always set, even when empty. The push path instead skips an
                // empty title or "New Push Message".
                cStatusNotification.setSmallIcon(ServiceSettingsIcon).setContentTitle((notify_new_regid_title)).setWhen(System.currentTimeMillis())
                    .setContentText((notify_new_regid_desc)).setAutoCancel(true).setContentIntent(pendingIntent);


                // importance stays 0 if the priority resource is missing or not an integer, and it
                // still sets the channel importance below.
                int importance = 0;
                if (notify_new_regid_priority != null && !notify_new_regid_priority.equalsIgnoreCase("")) {
                  try {
                    importance = Integer.parseInt(notify_new_regid_priority);
                    cStatusNotification.setPriority(importance);
                  } catch (NumberFormatException e) {
                    KonyApplication.getLogger().log(0, "KonyPushManager", "NumberFormatException in priority");
                  }
                }

                if (notify_new_regid_visibility != null && !notify_new_regid_visibility.equalsIgnoreCase("")) {
                  try {
                    cStatusNotification.setVisibility(Integer.parseInt(notify_new_regid_visibility));
                  } catch (NumberFormatException e) {
                    KonyApplication.getLogger().log(0, "KonyPushManager", "NumberFormatException in visibility");
                  }
                }
                // Check & set lights, sound, vibrate properties for the
                // notification.
                int notificationDefaults = 0;
                boolean noClear = false;
                if (notify_new_regid_clear != null && notify_new_regid_clear.equalsIgnoreCase("true")) {
                  // The no-clear flag goes into the built notification's flags, as in
                  // KonyFCMService.
                  noClear = true;
                }
                if (notify_new_regid_sound != null && notify_new_regid_sound.equalsIgnoreCase("true")) {
                  notificationDefaults = notificationDefaults | Notification.DEFAULT_SOUND;
                }
                boolean vibrate = false;
                if (notify_new_regid_vibrate != null && notify_new_regid_vibrate.equalsIgnoreCase("true")) {
                  notificationDefaults = notificationDefaults | Notification.DEFAULT_VIBRATE;
                  vibrate = true;
                }
                if (notify_new_regid_lights != null && notify_new_regid_lights.equalsIgnoreCase("true"))
                  notificationDefaults = notificationDefaults | Notification.DEFAULT_LIGHTS;

                // Defaults are applied only when at least one of sound, vibrate or lights is on.
                if (notificationDefaults > 0)
                  cStatusNotification.setDefaults(notificationDefaults);

                int sdkl = KonyMain.sdkVersion;

                if (sdkl >= 26) {
                  NotificationManager mNotificationManager =
                      (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                  // This is the same channel id as push messages, so the token notification lands
                  // in the push channel, built from the same notify_push_msg_channel_* resources.
                  String CHANNEL_ID = "push_" + context.getPackageName();// The id of the channel.
                  int channelNameId = context.getResources().getIdentifier("notify_push_msg_channel_title", "string", packageName);
                  String CHANNEL_NAME = "Remote Notifications";// The user-visible name of the channel.
                  if (channelNameId != 0) {
                    CHANNEL_NAME = context.getString(channelNameId);
                  }
                  int descId = context.getResources().getIdentifier("notify_push_msg_channel_desc", "string", packageName);
                  String CHANNEL_DESCRIPTION = "All remote notifications will be displayed under this category";// The user-visible description of the channel.
                  if (descId != 0) {
                    CHANNEL_DESCRIPTION = context.getString(descId);
                  }
                  NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, PushManager.toChannelImportance(importance));
                  mChannel.setDescription(CHANNEL_DESCRIPTION);
                  mChannel.enableLights(true);
                  mChannel.enableVibration(vibrate);
                  // Configure the notification channel.
                  mChannel.setShowBadge(StartupInitializer.utils.getBoolean("key_push_notification_show_badge", NotificationSettingsBridge.TRUE_VALUE));
                  mNotificationManager.createNotificationChannel(mChannel);
                  cStatusNotification.setChannelId(CHANNEL_ID);
                }
                // A colour that WidgetStyler cannot parse is ignored, and the default colour
                // stays.
                if (notify_new_regid_background_color != null && ViewTransforms.isPresent(notify_new_regid_background_color)) {
                  try {
                    cStatusNotification.setColor(WidgetStyler.parseColor(notify_new_regid_background_color));
                  } catch (Exception e) { //Ignore
                  }
                }

                Notification notification = cStatusNotification.build();
                if (noClear) {
                  notification.flags |= Notification.FLAG_NO_CLEAR;
                }
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // The fixed id 0 lies outside the push notification ids, which start at 1, so a
                // new token notification replaces only the previous token notification.
                notificationManager.notify(0, notification);
              }
            }
          }
        } else {
          // On failure, the task's exception message is passed to onRegistrationFailure.
          KonyApplication.getLogger().log(0, "KonyFCMManager", "getInstanceId failed");
          PushManager.onRegistrationFailure(task.getException().getLocalizedMessage());
        }
      });
    } catch (Exception uoe) {
      KonyApplication.getLogger().log(0, "KonyFCMManager", "" + uoe.toString());
      PushManager.onRegistrationFailure(uoe.getLocalizedMessage());
    }
  }

}
