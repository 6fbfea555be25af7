/*
 * Receives the app's local-notification broadcasts and acts by action. A show request is either
 * forwarded to LocalNotificationManager as a tap or built into a system notification from string
 * resources, intent extras and category data in NotificationStore. A clear request drops the id
 * from ScheduledNotifications, and boot completion re-schedules the stored entries through
 * LocalNotificationManager. Two static counters, shared across broadcasts within the process, pick
 * request codes that double as notification ids, so posted notifications and their PendingIntents
 * reuse a bounded set of slots.
 */
package com.solvavo.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;
import com.solvavo.api.ui.WidgetStyler;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import app.media.PushManager;
import app.media.ViewTransforms;

public class KonyLocalNotificationBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Last notification request code handed out; it cycles from 1 up to getNotificationsCount().
	 */
	private static int localRequestCode = 0;
	/**
	 * Last action request code, kept in a range above the notification codes so action
	 * PendingIntents and content PendingIntents get different keys.
	 */
	private static int actionRequestCode = 0;
	/**
	 * Compared with the third field of an action's stored info: 0 shows the action on the wearable
	 * only.
	 */
	private static Integer ACTION_VISIBLEON_WATCH_ONLY = Integer.valueOf(0);
	private static Integer ACTION_VISIBLEON_PHONE = Integer.valueOf(1);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(context.getPackageName() + ".localnotifications")) {

			// Mirrors KonyMain.appState into the inForeground flag on every show broadcast, before
			// either branch below runs.
			if(KonyMain.appState == 1) {
				KonyMain.inForeground = true;
			}else {
				KonyMain.inForeground = false;
			}

			// When PushManager reports state 1, nothing is posted; the id and category go in a
			// LuaTable to LocalNotificationManager.handleNotificationTap instead.
			if (PushManager.getAppState() == 1) {
				Bundle extras = intent.getExtras();
				String notificationId = extras.getString("notificationId");
				String categoryId = extras.getString("categoryId");
				LuaTable result = new LuaTable();
				result.setTable("notificationId", notificationId);
				result.setTable("categoryId", categoryId);
				LocalNotificationManager.handleNotificationTap(result);
			} else {
				String pkg = context.getPackageName();
				Bundle extras = intent.getExtras();
				String alertMsg = extras.getString("message");
				String alertTitle = extras.getString("title");
				String categoryId = extras.getString("categoryId");
				String backgroundColorHex = extras.getString("backgroundColor");
				// Posting is switched on by the notify_local_msg resource; any value other than
				// "true" (case ignored) ends the broadcast without a notification.
				String showNotification = context.getString(context.getResources().getIdentifier("notify_local_msg", "string", pkg));
				if (showNotification != null && showNotification.equalsIgnoreCase("true")) {
					String iconNameResourceString;

					// Icon lookup falls back in steps: the notify_local_msg_icon string, then
					// app_notify_local_msg_icon when that is absent or equals "icon", then the
					// drawable named by KonyMain.getAppIconName() when no drawable has the chosen
					// name.
					int iconIdResource = context.getResources().getIdentifier("notify_local_msg_icon", "string",
							pkg);
					if (iconIdResource != 0) {
						iconNameResourceString = context.getString(iconIdResource);
					} else {
						iconNameResourceString = null;
					}
					if (iconNameResourceString == null || iconNameResourceString.equals("icon")) {
						iconNameResourceString = context.getString(context.getResources().getIdentifier(
								"app_notify_local_msg_icon", "string", pkg));
					}
					int notifyIconResource = context.getResources().getIdentifier(iconNameResourceString,
							"drawable", pkg);
					if (notifyIconResource == 0) {
						notifyIconResource = context.getResources().getIdentifier(KonyMain.getAppIconName(),
								"drawable", pkg);
					}

					String enableSound = context.getString(context.getResources().getIdentifier(
							"notify_local_msg_sound", "string", pkg));
					String enableVibrate = context.getString(context.getResources().getIdentifier(
							"notify_local_msg_vibrate", "string", pkg));
					// These optional resources start as empty strings, which the later checks
					// treat as unset.
					String priority = "";
					String visibilityResourceIdentifier = "";
					String notifyLocalMsgBackgroundColorHexResourceString = "";
					int locationResourceId = context.getResources().getIdentifier(
							"notify_local_msg_priority", "string", pkg);
					if (locationResourceId != 0) {
						priority = context.getString(locationResourceId);
					}

					locationResourceId = context.getResources().getIdentifier(
							"notify_local_msg_visibility", "string", pkg);
					if (locationResourceId != 0) {
						visibilityResourceIdentifier = context.getString(locationResourceId);
					}

					locationResourceId = context.getResources().getIdentifier(
							"notify_local_msg_background_color", "string", pkg);
					if (locationResourceId != 0) {
						notifyLocalMsgBackgroundColorHexResourceString = context.getString(locationResourceId);
					}

					String enableLights = context.getString(context.getResources().getIdentifier(
							"notify_local_msg_lights", "string", pkg));
					String cleardata = context.getString(context.getResources().getIdentifier("notify_local_msg_clear",
							"string", pkg));
					// Advance and wrap the shared counter; with the count resource at 3 it yields
					// 1, 2, 3, then 1 again, so the fourth notification takes the first one's
					// slot.
					KonyLocalNotificationBroadcastReceiver.localRequestCode++;
					if (KonyLocalNotificationBroadcastReceiver.localRequestCode > KonyLocalNotificationBroadcastReceiver
							.getNotificationsCount(context)) {
						KonyLocalNotificationBroadcastReceiver.localRequestCode = 1;
					}
					int requestCode = KonyLocalNotificationBroadcastReceiver.localRequestCode;
					// A tap opens an activity through the LOCAL_MSG_VIEW action, carrying all
					// original extras plus the request code; FLAG_UPDATE_CURRENT with a reused
					// code replaces the extras of the earlier PendingIntent in that slot.
					Intent broadcastIntent = new Intent();
					broadcastIntent.putExtras(intent.getExtras());
					broadcastIntent.putExtra("requestCode", requestCode);
					broadcastIntent.setAction(pkg + ".LOCAL_MSG_VIEW");
					broadcastIntent.addCategory("android.intent.category.DEFAULT");
					PendingIntent contentIntent;
					// From API 31, PendingIntents need an explicit mutability flag, so
					// FLAG_IMMUTABLE is added there.
					if (Build.VERSION.SDK_INT >= 31) {
						contentIntent = PendingIntent.getActivity(context,
								requestCode,
								broadcastIntent,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

					} else {
						contentIntent = PendingIntent.getActivity(context,
								requestCode,
								broadcastIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);

					}
					// The incoming intent is reused as the delete intent, so dismissing the
					// notification sends it back to this receiver's clear branch with the same
					// notificationId. Its extras were already copied into broadcastIntent, and the
					// action intents below copy the same extras.
					intent.setAction(KonyMain.getAppContext().getPackageName() + ".localnotificationclear");
					intent.setPackage(KonyMain.getAppContext().getPackageName());
					int flag = PendingIntent.FLAG_UPDATE_CURRENT;
					if (Build.VERSION.SDK_INT >= 31) {
						flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
					}
					PendingIntent deleteIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), requestCode, intent,
							flag);
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
							.setSmallIcon(notifyIconResource)
							.setContentTitle(alertTitle)
							.setAutoCancel(true)
							.setContentText(alertMsg)
							.setWhen(System.currentTimeMillis())
							.setContentIntent(contentIntent)
							.setDeleteIntent(deleteIntent);
					ArrayList<NotificationCompat.Action> wearActions = new ArrayList<>();
					ArrayList<NotificationCompat.Action> actions = new ArrayList<>();

					// priorityInt is overwritten in order by the priority resource, a category
					// "priority" property and the "priority" extra; the last one present wins and
					// also sets the channel importance on API 26+.
					int priorityInt = NotificationCompat.PRIORITY_DEFAULT;

					NotificationStore store = new NotificationStore();
					// A non-numeric resource value is logged and leaves the builder's priority
					// unchanged.
					if (priority != null && !priority.equalsIgnoreCase("")) {
						try {
							priorityInt = Integer.parseInt(priority);
							builder.setPriority(priorityInt);
						} catch (NumberFormatException ex) {
							KonyApplication.getInstance().log(0,
									"KonyLocalNotificationBroadcastReceiver",
									"NumberFormatException in priority");
						}
					}
					if (visibilityResourceIdentifier != null && !visibilityResourceIdentifier.equalsIgnoreCase("")) {
						try {
							builder.setVisibility(Integer.parseInt(visibilityResourceIdentifier));
						} catch (NumberFormatException ex) {
							KonyApplication.getInstance().log(0,
									"KonyLocalNotificationBroadcastReceiver",
									"NumberFormatException in visibility");
						}
					}

					// An empty or missing backgroundColor extra falls back to the
					// notify_local_msg_background_color resource.
					if (backgroundColorHex == null || backgroundColorHex.equalsIgnoreCase("")) {
						backgroundColorHex = notifyLocalMsgBackgroundColorHexResourceString;
					}
					// Actions come from the category stored in NotificationStore; each action's
					// info holds the title at index 0, an icon file name at 1 and the visibility
					// flag at 2.
					if (categoryId != null && categoryId.length() > 0) {
						String[] actionIds = store.getCategoryActionIds(categoryId);

						if (actionIds != null) {
							for (String actionId : actionIds) {
								if (actionId.length() > 0) {
									String[] actionInfo = store.getActionInfo(actionId);
									if (actionInfo != null) {
										Integer ishidden = Integer.parseInt(actionInfo[2]);
										Intent actionBroadcastIntent = new Intent();
										actionBroadcastIntent.putExtras(intent.getExtras());
										actionBroadcastIntent.setAction(context.getPackageName() + ".LOCAL_MSG_VIEW");
										actionBroadcastIntent.putExtra("actionId", actionId);
										actionBroadcastIntent.addCategory("android.intent.category.DEFAULT");
										// Action request codes cycle in a range above the notification request codes
										int lowerBounds = getNotificationsCount(context) + 1;
										int upperBounds = (getNotificationsCount(context) * 3) + 1;

										// With count N the codes run from N+1 to 3N+1: a counter
										// at or below N jumps to N+1, otherwise it advances and
										// wraps past 3N+1. For N = 2 the sequence is 3, 4, 5, 6,
										// 7, 3.
										if (KonyLocalNotificationBroadcastReceiver.actionRequestCode > KonyLocalNotificationBroadcastReceiver
												.getNotificationsCount(context)) {
											++KonyLocalNotificationBroadcastReceiver.actionRequestCode;
										} else {
											KonyLocalNotificationBroadcastReceiver.actionRequestCode = lowerBounds;
										}
										if (KonyLocalNotificationBroadcastReceiver.actionRequestCode > upperBounds) {
											KonyLocalNotificationBroadcastReceiver.actionRequestCode = lowerBounds;
										}

										int actionRequestCode = KonyLocalNotificationBroadcastReceiver.actionRequestCode;
										// The extra holds the notification's requestCode, while
										// actionRequestCode only keys the PendingIntent.
										actionBroadcastIntent.putExtra("requestCode", requestCode);
										int flags = PendingIntent.FLAG_UPDATE_CURRENT;
										if (Build.VERSION.SDK_INT >= 31) {
											flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
										}
										PendingIntent actionPendingIntent = PendingIntent.getActivity(context,
												actionRequestCode,
												actionBroadcastIntent,
												flags);

										// The drawable name is the file name up to its first dot,
										// e.g. "reply.png" gives "reply"; a name without a dot
										// throws in substring and the icon stays 0.
										int actionIcon = 0;
										try {
											actionIcon = context.getResources().getIdentifier(
													actionInfo[1].substring(0, actionInfo[1].indexOf(".")), "drawable",
													context.getPackageName());
										} catch (Exception ex) {
										}

										NotificationCompat.Action action = new NotificationCompat.Action.Builder(
												actionIcon,
												actionInfo[0],
												actionPendingIntent).build();
										// A flag of 0 puts the action on the wearable only; any
										// other value puts it on both the wearable and the phone.
										if(ishidden == ACTION_VISIBLEON_WATCH_ONLY) {
											wearActions.add(action);
										} else {
											wearActions.add(action);
											actions.add(action);
										}
									}
								}
							}
							// Wearable actions go into a WearableExtender; phone actions are added
							// to the builder in stored order.
							builder.extend(new NotificationCompat.WearableExtender().addActions(wearActions));
							for (NotificationCompat.Action action : actions) {
								builder.addAction(action);
							}
						}

						// Only a "priority" key is used; it is stored as numeric text, so "1.0" is
						// truncated to 1.
						HashMap<String, Object> properties = store.getProperties(categoryId);
						store.close();
						if (properties != null && properties.size() > 0) {
							Iterator<String> keyIterator = properties.keySet().iterator();

							while (keyIterator.hasNext()) {
								String key = keyIterator.next();
								Object value = properties.get(key);

								if (key.equalsIgnoreCase("priority")) {
									priorityInt = (int) Double.parseDouble((String) value);
									builder.setPriority(priorityInt);
								}
							}

						}
					}

					// An explicit "priority" extra overrides both the resource and the category
					// values.
					if (intent.hasExtra("priority")) {
						priorityInt = extras.getInt("priority");
						builder.setPriority(priorityInt);
					}
					int defaults = 0;
					boolean vibrateflag = false;
					boolean noClear = false;
					// notify_local_msg_clear set to "true" makes the notification non-dismissable
					// through FLAG_NO_CLEAR, which is applied after build.
					if (cleardata != null && cleardata.equalsIgnoreCase("true")) {
						noClear = true;
					}

					// Sound, vibration and lights bits are OR-ed from their resources; the
					// "vibrate" extra then sets or clears only the vibrate bit, and vibrateflag
					// follows it for the channel.
					if (enableSound != null && enableSound.equalsIgnoreCase("true")) {
						defaults |= Notification.DEFAULT_SOUND;
					}

					if (enableVibrate != null && enableVibrate.equalsIgnoreCase("true")) {
						defaults |= Notification.DEFAULT_VIBRATE;
						vibrateflag = true;
					}
					if (enableLights != null && enableLights.equalsIgnoreCase("true")) {
						defaults |= Notification.DEFAULT_LIGHTS;
					}
					if (intent.hasExtra("vibrate")) {
						vibrateflag = extras.getBoolean("vibrate");
						if (vibrateflag) {
							defaults |= Notification.DEFAULT_VIBRATE;
						} else {
							defaults &= ~Notification.DEFAULT_VIBRATE;
						}
					}
					// setDefaults is skipped when no bit is set.
					if(defaults > 0) {
						builder.setDefaults(defaults);
					}

					// On API 26+ a channel is required. When
					// use_same_channel_details_for_local_notifications is "true", the id is
					// push_<package> and the push badge preference applies; otherwise the id is
					// local_<package> with the local badge preference.
					if (KonyMain.sdkVersion >= 26) {
						NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						String isChannelDetailsUsed = null;
						Boolean showBadge = NotificationSettingsBridge.TRUE_VALUE;
						int resId = context.getResources().getIdentifier("use_same_channel_details_for_local_notifications", "string", pkg);

						String notificationType = "local";
						if (resId != 0) {
							isChannelDetailsUsed = context.getString(resId);
						} else {
							isChannelDetailsUsed = "false";
						}

						if (isChannelDetailsUsed != null && isChannelDetailsUsed.equalsIgnoreCase("true")) {
							notificationType = "push";

							showBadge = StartupInitializer.utils.getBoolean(
									"key_push_notification_show_badge",
									NotificationSettingsBridge.TRUE_VALUE);
						} else {

							showBadge = StartupInitializer.utils.getBoolean(
									"key_local_notification_show_badge",
									NotificationSettingsBridge.TRUE_VALUE);
						}
						String channelId = notificationType + "_" + context.getPackageName();
						String channelTitle = "Local Notifications";
						String channelDescription = "All local notifications will be displayed under this category";
						// Title and description come from the notify_<type>_msg_channel_title and
						// _desc resources when present.
						locationResourceId = context.getResources().getIdentifier("notify_" + notificationType
								+ "_msg_channel_title", "string", pkg);
						if (locationResourceId != 0) {
							channelTitle = context.getString(locationResourceId);
						}

						locationResourceId = context.getResources().getIdentifier("notify_" + notificationType
								+ "_msg_channel_desc", "string", pkg);
						if (locationResourceId != 0) {
							channelDescription = context.getString(locationResourceId);
						}

						// Importance is derived from the final priorityInt; recreating a channel
						// with an existing id does not change the importance it already has.
						NotificationChannel channel = new NotificationChannel(channelId, channelTitle,
								PushManager.toChannelImportance(priorityInt));
						channel.setDescription(channelDescription);
						channel.enableLights(true);
						channel.enableVibration(vibrateflag);
						channel.setShowBadge(showBadge);
						notificationManager.createNotificationChannel(channel);
						builder.setChannelId(channelId);
					}

					// A "visibility" extra overrides the visibility resource applied earlier.
					if (intent.hasExtra("visibility")) {
						builder.setVisibility(extras.getInt("visibility"));
					}

					// Colour parse failures are swallowed, and the notification is posted without
					// a colour.
					if (backgroundColorHex != null && ViewTransforms.isPresent(backgroundColorHex)) {
						try {
							builder.setColor(WidgetStyler.parseColor(backgroundColorHex));
						}catch(Exception e){};
					}
					Notification n = builder.build();
					if (noClear) {
						n.flags |= Notification.FLAG_NO_CLEAR;
					}
					NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
					// Posting under requestCode replaces any notification still shown in the same
					// slot.
					notificationManager.notify(requestCode, n);
				}
			}
		} else if (intent.getAction().equals(context.getPackageName() + ".localnotificationclear")) {
			// Dismissal sends back the original extras, so notificationId names the entry to drop
			// from the schedule store.
			Bundle extras = intent.getExtras();
			String notificationId = extras.getString("notificationId");
			ScheduledNotifications sn = new ScheduledNotifications();
			sn.remove(notificationId);
			sn.close();
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Each stored schedule is passed to LocalNotificationManager.scheduleNotification
			// again, since the system clears alarms at reboot.
			ScheduledNotifications sn = new ScheduledNotifications();
			String[] scheduledIds = sn.getScheduledIds();
			if (scheduledIds != null) {
				for (String id : scheduledIds) {
					String[] scheduledInfo = sn.getScheduledInfo(id);
					if (scheduledInfo != null) {
						// Stored fields are the message, action, sound, date text, its
						// SimpleDateFormat pattern (parsed in Locale.US) and the request code;
						// longer records carry four more values, passed through unchanged.
						String message = scheduledInfo[0];
						String action = scheduledInfo[1];
						String sound = scheduledInfo[2];
						String dateString = scheduledInfo[3];
						String format = scheduledInfo[4];
						SimpleDateFormat dateFormatter = new SimpleDateFormat(format, Locale.US);
						Date scheduledDate = null;
						try {
							scheduledDate = dateFormatter.parse(dateString);
						} catch (ParseException ex) {
							// A date that fails to parse skips only that entry.
							continue;
						}
						long scheduleTime = scheduledDate.getTime();
						int requestCode = Integer.parseInt(scheduledInfo[5]);
						if (scheduledInfo.length > 6) {
							LocalNotificationManager.scheduleNotification(id, message, action, sound, scheduleTime,
									requestCode, scheduledInfo[6], scheduledInfo[7], scheduledInfo[8],
									scheduledInfo[9]);
						} else {
							LocalNotificationManager.scheduleNotification(id, message, action, sound, scheduleTime,
									requestCode, null, null, null, null);
						}
					}
				}
			}
			sn.close();

		}
	}

	/**
	 * Reads notify_local_msg_notifications_count, capped at 50: "80" gives 50, while a missing
	 * resource or text such as "abc" gives 1. Zero or negative values pass through unchanged.
	 */
	private static int getNotificationsCount(Context context) {
		String pkg = context.getPackageName();
		int locationResourceId = context.getResources().getIdentifier(
				"notify_local_msg_notifications_count", "string", pkg);
		if (locationResourceId != 0) {
			String noOfNotifications = context.getString(locationResourceId);
			try {
				int count = Integer.parseInt(noOfNotifications);
				return count > 50 ? 50 : count;
			} catch (Exception e) {
			}
		}
		return 1;
	}
}
