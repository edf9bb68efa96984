/*
 * Implements the push plugin interface with local alarms only; the remote-push methods just log.
 * addNotify reads a JSON request, and show schedules an AlarmManager broadcast to Alter carrying
 * the notification data as extras. Each alarm id and its expected fire time are recorded in the
 * aone_alarm_key preferences so that clearAllNotify can cancel them later. The context and debug
 * flag are static and shared by the static helpers, so the constructor must run before any of
 * them. configDeveloperInfo prunes past entries and prompts for notification permission; returning
 * from settings with request code 1000 reschedules the last addNotify request.
 */
package org.cocos2dx.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Localpush implements InterfacePush {
	/**
	 * Preferences file name. Keys are alarm ids as strings, and values are fire times in epoch
	 * seconds, or Integer.MAX_VALUE for repeating alarms.
	 */
	private static final String ALARM_TAG_KEY = "aone_alarm_key";
	/**
	 * Must be an Activity: it is cast for the icon lookup and the settings launch, and its class
	 * name becomes the notification's classname extra.
	 */
	private static Context mContext = null;
	protected static String LOG_TAG = "LocalpushPush";
	private static InterfacePush mAdapter = null;

	// In debug mode every alarm fires after 10 seconds and repeats every 10 seconds
	private static boolean mDebugMode = false;
	/**
	 * Holds the last request so that onActivityResult can schedule it again after notifications
	 * are enabled.
	 */
	private JSONObject notifyInfo;

	public Localpush(Context context) {
		mContext = context;
		mAdapter = this;
		// Registration lets this plugin see the result of the settings screen it opens.
		PluginWrapper.getActivityEventListener().addListener(new TMActivityEventListener());
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		if (cpInfo.containsKey("LocalPush_IsDebug")) {
			// Boolean.parseBoolean gives true only for "true" in any case; any other value turns
			// debug mode off.
			mDebugMode = Boolean.parseBoolean(cpInfo.get("LocalPush_IsDebug"));
		}
		// Overdue entries are pruned before the prompt. 1000 is the same request code that
		// onActivityResult checks for.
		checkOverdueNotifyIdFromPreferences();
		requestNotificationPermission(1000);
	}

	private boolean isHasNotificationPermission() {
		return NotificationManagerCompat.from(mContext).areNotificationsEnabled();
	}
	private void requestNotificationPermission(final int requestCode) {
			// The dialog is built on the main thread and only when notifications are currently
			// disabled.
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if(!isHasNotificationPermission()) {
						AlertDialog alertDialog = new AlertDialog.Builder(mContext)
								.setTitle("提示")
								.setMessage("请在“通知”中打开通知权限")
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// The settings page depends on the version: O and later
										// pass the package as EXTRA_APP_PACKAGE, Lollipop to N
										// pass app_package and app_uid, and KitKat opens app
										// details. The last branch covers API 15 to 18 and 20.
										Intent intent = new Intent();
										// 根据版本跳转新版本权限页面
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
											intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
											intent.putExtra(Settings.EXTRA_APP_PACKAGE,mContext.getPackageName());
										} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
											intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
											intent.putExtra("app_package", mContext.getPackageName());
											intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
										} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
											intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
											intent.addCategory(Intent.CATEGORY_DEFAULT);
											intent.setData(Uri.parse("package:" + mContext.getPackageName()));
										} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
											intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
										}
										// Start new Intent
										((Activity)mContext).startActivityForResult(intent, requestCode);
									}
								}).create();
						alertDialog.show();
						// Buttons exist only once the dialog is shown, so their colors are set
						// after show.
						alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
					}
				}
			});
	}
	@Override
	public void startPush() {
		// startPush and the other remote-push methods up to setDebugMode only log. Debug mode
		// comes solely from configDeveloperInfo.
		Log.d(LOG_TAG, "startPush, no implementaion");
	}

	@Override
	public void closePush() {
		Log.d(LOG_TAG, "closePush, no implementaion");
	}

	@Override
	public void setAlias(String alias) {
		Log.d(LOG_TAG, "setAlias, no implementaion");
	}

	@Override
	public void delAlias(String alias) {
		Log.d(LOG_TAG, "delAlias, no implementaion");
	}

	@Override
	public void setTags(String tags) {
		Log.d(LOG_TAG, "setTags, no implementaion");
	}

	@Override
	public void delTags(String tags) {
		Log.d(LOG_TAG, "delTags, no implementaion");
	}

	@Override
	public void setDebugMode(boolean debugMode) {
		Log.d(LOG_TAG, "setDebugMode, no implementaion");
	}

	@Override
	public String getSdkVersion() {
		return "1.0.0";
	}

	@Override
	public String getPluginVersion() {
		return "1.0.0";
	}

	/**
	 * Fields arrive as strings parsed to int. interval is seconds until the first fire (default
	 * 1), and repeatInterval is seconds between repeats (0 means once). Without notifyId, the id
	 * is the current epoch second, so two such requests within one second share an id and the
	 * later one replaces the earlier alarm.
	 */
	public void addNotify(JSONObject cpInfo) {
		notifyInfo = cpInfo;
		try {
			String content = "no content";
			if (cpInfo.has("content"))
				content = cpInfo.getString("content");
			String title = "no title";
			if (cpInfo.has("title"))
				title = cpInfo.getString("title");
			String tickText = "no tick text";
			if (cpInfo.has("tickText"))
				tickText = cpInfo.getString("tickText");
			int interval = 1;
			if (cpInfo.has("interval"))
				interval = Integer.parseInt(cpInfo.getString("interval"));
			int notifyId = (int)(System.currentTimeMillis()/1000);
			if (cpInfo.has("notifyId"))
				notifyId = Integer.parseInt(cpInfo.getString("notifyId"));
			int repeatInterval = 0;
			if (cpInfo.has("repeatInterval"))
				repeatInterval = Integer.parseInt(cpInfo.getString("repeatInterval"));
			show(content, title, tickText, interval, notifyId, repeatInterval);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void show(final String message, final String notificationTitle, final String tickerText, final int baseInterval, final int alarmId, final int baseRepeatInterval){
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Example: interval 60 with repeat 0 fires once 60,000 ms from now and records
				// now+60 s. Repeat 3600 fires first at +60 s, then hourly, and records MAX_VALUE.
				int interval = baseInterval;
				int repeatInterval = baseRepeatInterval;
				if (mDebugMode) {
					interval = 10;
					repeatInterval = 10;
				}
				Log.d(Localpush.LOG_TAG, "Here show a alarm and message:"+message+",interval:"+interval+",id:"+alarmId+",repeatInterval:"+repeatInterval);
				Intent intent;
				intent = new Intent(mContext, Alter.class);
				intent.putExtra("message", message);
				intent.putExtra("title", notificationTitle);
				intent.putExtra("tickerText", tickerText);
				intent.putExtra("id", alarmId);
				intent.putExtra("classname",mContext.getClass().getName());
				intent.putExtra("icon",Localpush.getMyIconId(mContext));
				// The request code is the alarm id. With FLAG_UPDATE_CURRENT, scheduling an
				// existing id again refreshes the extras and replaces that alarm rather than
				// adding one.
				PendingIntent pendIntent = PendingIntent.getBroadcast(mContext, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmMgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
				System.out.println("hhh current time is:"+SystemClock.elapsedRealtime());
				// ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device. Seconds
				// times 1000 is int arithmetic, so intervals must stay below 2,147,484 seconds.
				if(repeatInterval<=0){	//one-shot task
					System.out.println("repeatInterval--1:"+repeatInterval);
					alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval *1000, pendIntent);
				}else{	//every task
					System.out.println("repeatInterval--2:"+repeatInterval);
					alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval *1000, repeatInterval *1000,pendIntent);
				}
				// The first fire time is stored; a repeating alarm never falls due, so clearAllNotify still finds it.
				saveNotifyIdToPreferences(alarmId,repeatInterval>0 ? Integer.MAX_VALUE : (int)(System.currentTimeMillis()/1000)+interval);
			}
		});
	}
	
	/**
	 * Intent matching ignores extras, so an intent to Alter with the same request code finds the
	 * scheduled PendingIntent and cancel removes that alarm. The id's record is then dropped.
	 */
	public void clearNotify(int alarmId){
		Log.d(LOG_TAG, "cancel notify id:" + alarmId);
		Intent intent;
		PendingIntent sender;
		//新建Intent，与设置闹钟的广播一致
		intent = new Intent(mContext, Alter.class);
		intent.putExtra("id", alarmId);
		sender = PendingIntent.getBroadcast(mContext, alarmId, intent, 0);
		//AlarmManager，用于取消闹钟服务
		AlarmManager am;
		am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		//取消闹钟
		am.cancel(sender);
		cancelNotifyIdFromPreferences(alarmId);
	}

	/**
	 * Cancels each recorded id, including overdue ones not yet pruned, then empties the file.
	 * Alarms with no record are not reached.
	 */
	public void clearAllNotify(){
		Log.d(LOG_TAG, "cancel all notifications");
		
		Map<String, ?> allAlarmIds = getAllNotifyIdsFromPreferences();
		for (Map.Entry<String, ?> entry : allAlarmIds.entrySet()) {
			int notifyId = Integer.parseInt(entry.getKey());
			
			Intent intent;
			PendingIntent sender;
			
			//新建Intent，与设置闹钟的广播一致
			intent = new Intent(mContext, Alter.class);
			intent.putExtra("id", notifyId);
			sender = PendingIntent.getBroadcast(mContext, notifyId, intent, 0);
			//AlarmManager，用于取消闹钟服务
			AlarmManager am;
			am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			//取消闹钟
			am.cancel(sender);
			
			Log.d(LOG_TAG, "cancel notifyId end:"+notifyId);
		}
		
		cancelAllNotifyIdsFromPreferences();
	}

	private class TMActivityEventListener extends ActivityEventListener{
		@SuppressLint("NewApi")
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			 // Runs after returning from another activity. Only request code 1000 (the settings
			 // opened from the permission prompt) schedules the saved request again.
			 if(requestCode == 1000) {
							// Rescheduling happens only if the user really enabled notifications
							// in settings.
							NotificationManagerCompat notification =   NotificationManagerCompat.from(mContext);
							boolean isEnabled =notification.areNotificationsEnabled();
							 if(isEnabled){
								 System.out.println("onActivityResult:"+isEnabled);
								 addNotify(notifyInfo);
							 }else{
								 System.out.println("has no notification peimission");
							 }
							}
		System.out.println("onActivityResult----------loclapush");
		}

		@Override
		public void onActivityPause() {
		}

		@Override
		public void onActivityResume() {
		}
	}

	// Notification ids and their fire times (in seconds) are stored in Shared Preferences;
	// entries whose time has passed are removed here.
	public static void checkOverdueNotifyIdFromPreferences() {
		Log.d(LOG_TAG, "check overdue notifyId from perferences");
		
		Map<String, ?> allAlarmIds = getAllNotifyIdsFromPreferences();
		SharedPreferences.Editor editor = null;
		
		for (Map.Entry<String, ?> entry : allAlarmIds.entrySet()) {
		     // Values were written with putInt, so the cast holds. Times are epoch seconds, so a
		     // repeating entry stored as MAX_VALUE is never pruned.
		     int alarmTime = (Integer)entry.getValue();
		     if (alarmTime < (int)(System.currentTimeMillis()/1000)) {
		    	 String notifyId = entry.getKey();
		    	 // The editor is created lazily, so nothing is written when no entry is overdue.
		    	 if (editor == null) {
		    		 editor = mContext.getSharedPreferences(ALARM_TAG_KEY, Activity.MODE_PRIVATE).edit();
		    	 }
		    	 editor.remove(notifyId);
		    	 Log.d(LOG_TAG, "remove overdue notifyId:"+notifyId);
		     }
		}
		if (editor != null) {
			editor.commit();
		}
	}
	
	/**
	 * Keyed by the id as a string; saving the same id again overwrites its time.
	 */
	public static void saveNotifyIdToPreferences(int alarmId,int alarmTime) {
		Log.d(LOG_TAG, "saved notifyId to perferences: " + alarmId);
		
		SharedPreferences.Editor editor = mContext.getSharedPreferences(ALARM_TAG_KEY, Activity.MODE_PRIVATE).edit();
		editor.putInt(String.valueOf(alarmId), alarmTime);
		editor.commit();
	}
	
	public static void cancelNotifyIdFromPreferences(int alarmId) {
		Log.d(LOG_TAG, "remove notifyId from perferences: " + alarmId);
		
		SharedPreferences.Editor editor = mContext.getSharedPreferences(ALARM_TAG_KEY, Activity.MODE_PRIVATE).edit();
		editor.remove(String.valueOf(alarmId));
		editor.commit();
	}

	public static void cancelAllNotifyIdsFromPreferences() {
		Log.d(LOG_TAG, "remove all notifyId from perferences.");
		
		SharedPreferences.Editor editor = mContext.getSharedPreferences(ALARM_TAG_KEY, Activity.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Returns every stored id-to-time pair. An empty map means nothing is recorded.
	 */
	public static Map<String, ?> getAllNotifyIdsFromPreferences() {
		Log.d(LOG_TAG, "get all notifyId from perferences.");
		
		SharedPreferences shared = mContext.getSharedPreferences(ALARM_TAG_KEY,Activity.MODE_PRIVATE);
		return shared.getAll();
	}

	public static int getMyIconId(Context context) {
		PackageManager pm = context.getPackageManager();
		// Tries the activity icon, then the application icon. The context must be an Activity, or
		// the cast throws ClassCastException.
		ComponentName activityName = ((Activity) context).getComponentName();
		try {
			ActivityInfo ai = pm.getActivityInfo(activityName,
					PackageManager.GET_ACTIVITIES);
			int iconResId = ai.icon;

			// Try to get application icon instead, if activity icon not set
			if (iconResId <= 0) {
				ApplicationInfo info = context.getApplicationInfo();
				iconResId = info.icon;
				if (iconResId > 0) {
					return iconResId;
				}
			} else {
				return iconResId;
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Reached when both icon ids are 0 or the activity lookup fails.
		return android.R.drawable.stat_notify_voicemail;
	}
}
