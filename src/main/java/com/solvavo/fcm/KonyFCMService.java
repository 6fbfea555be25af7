/*
 * Receives FCM data messages and routes them by app state. In the foreground the payload goes
 * straight to PushManager, content-available messages are passed on as background messages, and
 * all others become a status-bar notification. splitPayloadKeysAndValues turns the payload map
 * into parallel key and value arrays, which both the PushManager calls and the notification
 * intents reuse. showPushMessageNotification takes its look and behaviour from string resources
 * and NotificationStore categories. Static counters cycle the notification ids and action request
 * codes, so older notifications are replaced once the configured count is reached.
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

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;
import com.solvavo.api.service.KonyLocalService;
import com.solvavo.api.ui.WidgetStyler;
import com.solvavo.notification.NotificationSettingsBridge;
import com.solvavo.notification.NotificationStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.media.ViewTransforms;
import app.media.PushManager;

public class KonyFCMService extends FirebaseMessagingService {

  private String TAG = "KonyFCMService";
  /**
   * These values are matched against the third field of a stored action. A watch-only action goes
   * only to the wearable extender; any other value also shows the action on the phone.
   */
  public static final Integer ACTION_VISIBLEON_WATCH_ONLY = 0;
  public static final Integer ACTION_VISIBLEON_BOTH = 1;
  /**
   * Last notification id used. It is shared by every message in the process and kept between 1 and
   * getNotificationsCount, so ids wrap and reuse old slots.
   */
  private static int pushNotificationId = 0;
  /**
   * Last request code given to an action PendingIntent. It is kept above the notification id
   * range, so action intents never reuse a content intent's request code.
   */
  private static int pendingIntentRequestCode = 0;

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);
    KonyApplication.getLogger().log(0, TAG, "KonyFCMService.onMessageReceived() called");
    // The two arrays are computed once and reused by both PushManager calls below.
    ArrayList parsedPayload = splitPayloadKeysAndValues(remoteMessage.getData());
    // In app state 1 the payload is delivered directly and no notification is shown.
    if (PushManager.getAppState() == 1) {
      PushManager.notifyMessageReceived((String[]) parsedPayload.get(0),
          (String[]) parsedPayload.get(1), null);
    } else {
      // launchModeActive mirrors whether appLaunchMode is 1, and it is set before any background
      // delivery or notification.
      if (KonyMain.appLaunchMode == 1) {
        KonyMain.launchModeActive = true;
      } else {
        KonyMain.launchModeActive = false;
      }
      // The key check runs first so that get never passes null into equals. Only the exact string
      // "1" counts as a background message.
      if (remoteMessage.getData().keySet().contains("content-available") &&
          remoteMessage.getData().get("content-available").equals("1")) {
        // The service is started only if it is not yet started and either the target or the device
        // SDK level is below 26. The flag stops repeat starts for later messages.
        if (!KonyMain.localServiceStarted && (KonyMain.targetSdkVersion < 26 || KonyMain.sdkVersion < 26)) {
          Intent intent = new Intent(getApplicationContext(), KonyLocalService.class);
          getApplicationContext().startService(intent);
          KonyMain.localServiceStarted = true;
        }
        PushManager.notifyBackgroundMessageReceived((String[]) parsedPayload.get(0),
            (String[]) parsedPayload.get(1), null);

      } else {
        // Any other data message is shown as a notification, which appears only if the
        // notify_push_msg resource is "true".
        showPushMessageNotification(getApplicationContext(), remoteMessage.getData());
      }

    }

  }

  @Override
  public void onNewToken(String token) {
    // Only the base class handles a refreshed token; nothing here passes it to PushManager.
    super.onNewToken(token);
  }

  /**
   * Returns a list of exactly two entries: index 0 holds the keys and index 1 the values at
   * matching positions, in the map's iteration order. For {a=1, b=2} it gives [a, b] and [1, 2].
   * For an empty map both entries are null, so callers must allow null arrays.
   */
  private static ArrayList<String[]> splitPayloadKeysAndValues(final Map<String, String> payloadMap) {
    String[] keyTmp = null;
    String[] valueTmp = null;
    ArrayList<String[]> keyValueTmp = new ArrayList<String[]>(2);
    Set<String> keys = payloadMap.keySet();
    if (null == keys || keys.isEmpty() || null == keys.iterator() || !keys.iterator().hasNext()) {
      keyValueTmp.add(keyTmp);
      keyValueTmp.add(valueTmp);
      return keyValueTmp;
    } else {
      keyTmp = new String[keys.size()];
      valueTmp = new String[keys.size()];
      if (keyTmp == null || valueTmp == null)
        return keyValueTmp;
    }

    int i = 0;
    String keyStr;

    Iterator<String> iter = keys.iterator();
    while (iter.hasNext()) {
      // Null keys are skipped without advancing i, so the arrays keep their full size and the
      // unused last slots stay null.
      if (null != (keyStr = iter.next())) {
        keyTmp[i] = keyStr;
        valueTmp[i] = payloadMap.get(keyStr);
        i++;
      }
    }
    keyValueTmp.add(keyTmp);
    keyValueTmp.add(valueTmp);

    return keyValueTmp;

  }

  /**
   * Builds and posts one notification for a data message, and does nothing unless the
   * notify_push_msg string resource is "true". Title, text, icon, sound, vibration, lights,
   * priority, visibility, colour and actions each come from resources, the payload or the stored
   * category, with fallbacks when one is missing.
   */
  public void showPushMessageNotification(Context context,
      Map<String, String> payloadMap) {
    // Get Sound, vibrate, lights, custom msg and icon MetaData
    Resources resources = context.getResources();
    String packageName = context.getPackageName();
    // This lookup, like the other direct getString(getIdentifier(...)) calls, needs the resource
    // to exist, because getString throws when the identifier is 0.
    String notify_push_msg = context.getString(resources.getIdentifier("notify_push_msg", "string", packageName));
    if (notify_push_msg != null && notify_push_msg.equalsIgnoreCase("true")) {
      int resID = resources.getIdentifier("notify_push_msg_icon", "string", packageName);
      String notify_push_msg_icon = null;
      if (resID != 0) {
        notify_push_msg_icon = context.getString(resID);
      }
      // A missing icon setting or the placeholder value "icon" falls back to
      // app_notify_push_msg_icon. If no drawable has the resulting name, the app icon is used.
      if (null == notify_push_msg_icon || notify_push_msg_icon.equals("icon"))
        notify_push_msg_icon = context.getString(resources.getIdentifier("app_notify_push_msg_icon", "string", packageName));
      int ServiceSettingsIcon = resources.getIdentifier(notify_push_msg_icon, "drawable", packageName);
      if (ServiceSettingsIcon == 0) {
        ServiceSettingsIcon = resources.getIdentifier(KonyMain.getAppIconName(), "drawable", packageName);
      }
      String notify_push_msg_title_from_pyload = context.getString(resources.getIdentifier("notify_push_msg_title_from_payload", "string", packageName));
      String pushTitle = null;
      String pushDesc = null;
      // When this setting is true, the payload's title and content keys are tried first; otherwise
      // the fallbacks below decide.
      Boolean respectDefaultKeys = Boolean.valueOf(
              StartupInitializer.utils.getBoolean("respect_default_push_title_and_description_keys",
                      NotificationSettingsBridge.respectDefaultPushTitle.booleanValue()));

      if(respectDefaultKeys) {
        pushTitle = payloadMap.get("title");
        pushDesc = payloadMap.get("content");
      }
      if (null == pushTitle) {
        if (notify_push_msg_title_from_pyload != null && notify_push_msg_title_from_pyload.equalsIgnoreCase("true")) {
          int id = resources.getIdentifier("notify_push_msg_title_keys", "string", packageName);
          if (id != 0) {
            String notify_push_msg_title_keys = context.getString(id);
            if(null!= notify_push_msg_title_keys && notify_push_msg_title_keys.trim().length() > 0) {
              // Keys are split on commas without trimming, so "subject, heading" looks up "
              // heading". The first key with a non-null value wins: keys "subject,heading" and a
              // payload holding only heading=Hi give the title Hi.
              String[] notify_push_msg_title_keysList = notify_push_msg_title_keys.split(",");

              for (int i = 0; i < notify_push_msg_title_keysList.length; i++) {
                pushTitle = payloadMap.get(notify_push_msg_title_keysList[i]);
                if (null != pushTitle) {
                  break;
                }
              }
            }
          }

        }
        // The title falls back in this order: configured keys, then notify_push_msg_default_title,
        // then the payload's own title key.
        if (null == pushTitle) {
          pushTitle = context.getString(resources.getIdentifier("notify_push_msg_default_title", "string", packageName));
        }
        if (null == pushTitle) {
          pushTitle = payloadMap.get("title");
        }
      }
      String notify_push_msg_desc_from_pyload = context.getString(resources.getIdentifier("notify_push_msg_desc_from_payload", "string", packageName));
      if (null == pushDesc) {
        if (notify_push_msg_desc_from_pyload != null && notify_push_msg_desc_from_pyload.equalsIgnoreCase("true")) {
          int id = resources.getIdentifier("notify_push_msg_desc_keys", "string", packageName);
          if (id != 0) {
            String notify_push_msg_desc_keys = context.getString(id);
            if(null!= notify_push_msg_desc_keys && notify_push_msg_desc_keys.trim().length() > 0){
              String[] notify_push_msg_desc_keysList = notify_push_msg_desc_keys.split(",");

              for (int i = 0; i < notify_push_msg_desc_keysList.length; i++) {
                pushDesc = payloadMap.get(notify_push_msg_desc_keysList[i]);
                if (null != pushDesc) {
                  break;
                }

              }
            }
          }

          // Inside the desc-from-payload branch, the description falls back to the content key and
          // then to the value of the first key the map yields.
          if (null == pushDesc){
            pushDesc = payloadMap.get("content");
          }
          if(null == pushDesc){
            Set<String> keys = payloadMap.keySet();
            Iterator<String> iter = null;
            String key = null;
            if(null != keys && !keys.isEmpty() && (iter = keys.iterator()) !=null && iter.hasNext()){
              key = iter.next();
            }
            pushDesc = payloadMap.get(key);
          }
        }
        // The default description applies whether or not payload lookups were enabled.
        if (null == pushDesc) {
          pushDesc = context.getString(resources.getIdentifier("notify_push_msg_default_desc", "string", packageName));
        }
      }
      String notify_push_msg_sound = context.getString(resources.getIdentifier("notify_push_msg_sound", "string", packageName));
      String notify_push_msg_vibrate = context.getString(resources.getIdentifier("notify_push_msg_vibrate", "string", packageName));
      String notify_push_msg_lights = context.getString(resources.getIdentifier("notify_push_msg_lights", "string", packageName));
      String notify_push_msg_clear = context.getString(resources.getIdentifier("notify_push_msg_clear", "string", packageName));

      // Priority, visibility and background colour are optional. A missing resource leaves an
      // empty string, which the checks below treat as not set.
      int priorityId = resources.getIdentifier("notify_push_msg_priority", "string", packageName);
      String notify_push_msg_priority = "";
      if (priorityId != 0) {
        notify_push_msg_priority = context.getString(priorityId);
      }
      int visibilityId = resources.getIdentifier("notify_push_msg_visibility", "string", packageName);
      String notify_push_msg_visibility = "";
      if (visibilityId != 0) {
        notify_push_msg_visibility = context.getString(visibilityId);
      }
      int notify_push_msg_bg_color_id = resources.getIdentifier("notify_push_msg_background_color", "string", packageName);
      String notify_push_background_color = "";
      if (notify_push_msg_bg_color_id != 0) {
        notify_push_background_color = context.getString(notify_push_msg_bg_color_id);
      }
      // Cycle the notification id within the configured notifications count

      ++pushNotificationId;
      // Ids run from 1 to the configured count and then wrap. With a count of 3, the fourth
      // message gets id 1 again and replaces the first notification.
      if (pushNotificationId > getNotificationsCount(context))
        pushNotificationId = 1;
      final int notificationId = pushNotificationId;

      // Open the existing Activity
      PendingIntent pendingIntent = createNotificationPendingIntent(context, payloadMap, notificationId);

      // Build the notification
      NotificationCompat.Builder cStatusNotification = new NotificationCompat.Builder(
          context);
      cStatusNotification.setSmallIcon(ServiceSettingsIcon).setAutoCancel(true).setContentText(pushDesc)
          .setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent);
      // The title is left unset when it is empty or equals "New Push Message", ignoring case.
      if (pushTitle != null && (!pushTitle.equalsIgnoreCase("New Push Message") && !pushTitle.isEmpty())) {
        cStatusNotification.setContentTitle(pushTitle);
      }
      // Check & set the Lights, Vibrate, Sound and other notification
      // properties.
      int notificationDefaults = 0;
      boolean noClear = false;
      if (notify_push_msg_clear != null && notify_push_msg_clear.equalsIgnoreCase("true")) {
        // The no-clear flag is applied to the built notification's flags, not to the DEFAULT_*
        // bits handed to setDefaults.
        noClear = true;
      }
      if (notify_push_msg_sound != null && notify_push_msg_sound.equalsIgnoreCase("true")) {
        notificationDefaults = notificationDefaults | Notification.DEFAULT_SOUND;
      }
      boolean vibrate = false;
      if (notify_push_msg_vibrate != null && notify_push_msg_vibrate.equalsIgnoreCase("true")) {
        notificationDefaults = notificationDefaults | Notification.DEFAULT_VIBRATE;
        vibrate = true;
      }
      if (notify_push_msg_lights != null && notify_push_msg_lights.equalsIgnoreCase("true"))
        notificationDefaults = notificationDefaults | Notification.DEFAULT_LIGHTS;

      // setDefaults is called only when at least one of sound, vibrate or lights is enabled;
      // otherwise the builder keeps its own defaults.
      if (notificationDefaults > 0)
        cStatusNotification.setDefaults(notificationDefaults);


      ArrayList<NotificationCompat.Action> wearableActions = new ArrayList<NotificationCompat.Action>();
      ArrayList<NotificationCompat.Action> globalActions = new ArrayList<NotificationCompat.Action>();
      String category = payloadMap.get("category");
      NotificationStore notificationStore = new NotificationStore();
      // importance starts at 0 and can be overwritten by the resource priority and then by a
      // category priority. Its final value also sets the channel importance.
      int importance = 0;
      if (notify_push_msg_priority != null && !notify_push_msg_priority.equalsIgnoreCase("")) {
        try {
          importance = Integer.parseInt(notify_push_msg_priority);
          cStatusNotification.setPriority(importance);
        } catch (NumberFormatException e) {
          KonyApplication.getLogger().log(0, TAG, "NumberFormatException in priority");
        }
      }

      if (notify_push_msg_visibility != null && !notify_push_msg_visibility.equalsIgnoreCase("")) {
        try {
          cStatusNotification.setVisibility(Integer.parseInt(notify_push_msg_visibility));
        } catch (NumberFormatException e) {
          KonyApplication.getLogger().log(0, TAG, "NumberFormatException in visibility");
        }
      }


      if (category != null && category.length() > 0) {

        // Each action id maps to an info array read as title, icon file name and visibleOn code. A
        // visibleOn value that is not an integer makes Integer.valueOf throw.
        String[] actionIds = notificationStore.getCategoryActionIds(category);
        if (null != actionIds) {
          for (String actionId : actionIds) {
            if (actionId.length() > 0) {
              String[] actionInfo = notificationStore.getActionInfo(actionId);
              if (null != actionInfo && actionInfo != null) {
                Integer visibleOn = Integer.valueOf(actionInfo[2]);
                PendingIntent actionIntent = createNotificationPendingIntentForAction(context, payloadMap, actionId, notificationId);
                int icon = 0;
                try {
                  // The icon name is the file name up to its first dot, so "reply.png" looks up
                  // the drawable reply. A name without a dot makes substring throw, and the action
                  // gets icon 0.
                  icon = context.getResources().getIdentifier(actionInfo[1].substring(0, actionInfo[1].indexOf(".")) //This fetches icon name
                      , "drawable", context.getPackageName());
                } catch (Exception e) {
                  icon = 0;
                }
                NotificationCompat.Action action = new NotificationCompat.Action.Builder(icon, actionInfo[0], actionIntent).build();
                // Integer.equals compares values, so a visibleOn of 0 keeps the action on the
                // wearable only; every other value adds it to both lists.
                if (visibleOn.equals(ACTION_VISIBLEON_WATCH_ONLY)) {
                  wearableActions.add(action);
                } else {
                  wearableActions.add(action);
                  globalActions.add(action);
                }
              }
            }
          }
          // The wearable extender and phone actions are added only when the category has action
          // ids.
          cStatusNotification.extend(new NotificationCompat.WearableExtender().addActions(wearableActions));
          for (NotificationCompat.Action action : globalActions) {
            cStatusNotification.addAction(action);
          }
        }

        // Properties are read before the store is closed. A priority property overrides the
        // resource priority; it is parsed as a double and truncated, so "1.0" and "1.9" both give
        // 1.
        HashMap<String, Object> properties = notificationStore.getProperties(category);
        notificationStore.close();
        if (null != properties && properties.size() > 0) {
          Iterator<String> keyList = properties.keySet().iterator();
          while (keyList.hasNext()) {
            String key = keyList.next();
            Object value = properties.get(key);
            if (key.equalsIgnoreCase("priority")) {
              importance = (int) Double.parseDouble((String) value);
              cStatusNotification.setPriority(importance);
            }
          }
        }

      }

      int sdkl = KonyMain.sdkVersion;
      // Channel setup is keyed on KonyMain.sdkVersion. From level 26 a notification needs a
      // channel to be shown.
      if (sdkl >= 26) {
        NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // The channel id is fixed per package and shared with the token notification in
        // RegisterTokenTask, so both kinds of notification use one channel.
        String CHANNEL_ID = "push_" + getPackageName();// The id of the channel.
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
        // Channel importance is derived from the final importance value through
        // PushManager.toChannelImportance.
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, PushManager.toChannelImportance(importance));
        mChannel.setDescription(CHANNEL_DESCRIPTION);
        mChannel.enableLights(true);
        // Channel vibration follows the vibrate resource, while lights are always enabled on the
        // channel.
        mChannel.enableVibration(vibrate);
        // Configure the notification channel.
        mChannel.setShowBadge(StartupInitializer.utils.getBoolean
            ("key_push_notification_show_badge",
                NotificationSettingsBridge.TRUE_VALUE));
        mNotificationManager.createNotificationChannel(mChannel);

        cStatusNotification.setChannelId(CHANNEL_ID);
      }

      // The colour is applied only when ViewTransforms.isPresent accepts the string. A value
      // WidgetStyler cannot parse is ignored, and the default colour stays.
      if (notify_push_background_color != null && ViewTransforms.isPresent(notify_push_background_color)) {
        try {
          cStatusNotification.setColor(WidgetStyler.parseColor(notify_push_background_color));
        } catch (Exception e) { //Ignore

        }
      }

      Notification decNotification = cStatusNotification.build();
      // FLAG_NO_CLEAR is set on the built notification because it is a notification flag, not a
      // builder default.
      if (noClear) {
        decNotification.flags |= Notification.FLAG_NO_CLEAR;
      }
      // Post a notification to be shown in the status bar
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
      // Posting with a reused id replaces the notification currently in that slot.
      notificationManager.notify(notificationId, decNotification);
    }
  }

  /**
   * Reads notify_push_msg_notifications_count and caps it at 50, so "80" gives 50. A missing or
   * non-numeric resource gives 1, so "abc" gives 1. Values of 0 or below are returned as they are.
   */
  private static int getNotificationsCount(Context context) {
    int pushNotificationsCount = 1;
    String packageName = context.getPackageName();
    int notifyPushMsgNotificationsCountID = context.getResources().getIdentifier("notify_push_msg_notifications_count", "string", packageName);
    if (notifyPushMsgNotificationsCountID != 0) {
      String notifyPushMsgNotificationsCount = context.getString(notifyPushMsgNotificationsCountID);
      try {
        pushNotificationsCount = Integer.parseInt(notifyPushMsgNotificationsCount);
        if (pushNotificationsCount > 50) {
          pushNotificationsCount = 50;
        }
      } catch (Exception ex) {
        // Do nothing here.
      }
    }
    return pushNotificationsCount;
  }

  /**
   * Builds the PendingIntent for one action button. It opens the main activity with the split
   * payload, the action id and the owning notification id.
   */
  protected final PendingIntent createNotificationPendingIntentForAction(final Context context, final Map<String, String> payloadMap,
      final String actionId, int notificationId) {
    ArrayList parsedPayload = splitPayloadKeysAndValues(payloadMap);
    String[] payloadKey = (String[]) parsedPayload.get(0);
    String[] payloadValue = (String[]) parsedPayload.get(1);
    Bundle pushData = new Bundle();
    pushData.putStringArray("push-msg-keys", payloadKey);
    pushData.putStringArray("push-msg-values", payloadValue);
    // Open the existing Activity
    Intent viewIntent = new Intent();
    viewIntent.putExtra("push-notification-msg", pushData);
    viewIntent.setClassName(context.getPackageName(), KonyMain.getMainActivityClassName());
    viewIntent.putExtra("actionId", actionId);
    final int notificationIdGroup = 3;
    // Action request codes cycle from count + 1 to count * 3 + 1, above every notification id.
    // With a count of 5 the first call gives 6, later calls give 7, 8 and so on up to 16, and the
    // next one wraps back to 6.
    final int pendingIntentRequestInitialCode = (getNotificationsCount(context) + 1);
    final int pendingIntentRequestFinalCode =
        (getNotificationsCount(context) * notificationIdGroup + 1);
    // A counter still at or below the count, as on first use, restarts at the initial code instead
    // of incrementing.
    if (pendingIntentRequestCode > getNotificationsCount(context)) {
      pendingIntentRequestCode++;
    } else {
      pendingIntentRequestCode = pendingIntentRequestInitialCode;
    }
    if (pendingIntentRequestCode > pendingIntentRequestFinalCode) {
      pendingIntentRequestCode = pendingIntentRequestInitialCode;
    }
    // The requestCode extra carries the owning notification's id, not the PendingIntent request
    // code.
    viewIntent.putExtra("requestCode", notificationId);
    // FLAG_IMMUTABLE is added from API 31, where a mutability flag is required.
    // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the same request code.
    return PendingIntent.getActivity(context, pendingIntentRequestCode, viewIntent,
        Build.VERSION.SDK_INT < 31 ? PendingIntent.FLAG_UPDATE_CURRENT :
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

  }

  /**
   * Builds the content PendingIntent that opens the main activity with the split payload. Its
   * request code is the notification id, so reusing an id slot also replaces the old intent's
   * extras through FLAG_UPDATE_CURRENT.
   */
  protected final PendingIntent createNotificationPendingIntent(final Context context, final Map<String, String> payloadMap,
      int notificationId) {
    ArrayList parsedPayload = splitPayloadKeysAndValues(payloadMap);
    String[] payloadKey = (String[]) parsedPayload.get(0);
    String[] payloadValue = (String[]) parsedPayload.get(1);
    Bundle pushData = new Bundle();
    pushData.putStringArray("push-msg-keys", payloadKey);
    pushData.putStringArray("push-msg-values", payloadValue);
    // Open the existing Activity
    Intent viewIntent = new Intent();
    viewIntent.putExtra("push-notification-msg", pushData);
    viewIntent.setClassName(context.getPackageName(), KonyMain.getMainActivityClassName());

    viewIntent.putExtra("requestCode", notificationId);
    return PendingIntent.getActivity(context, notificationId, viewIntent,
        Build.VERSION.SDK_INT < 31 ? PendingIntent.FLAG_UPDATE_CURRENT :
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

}
