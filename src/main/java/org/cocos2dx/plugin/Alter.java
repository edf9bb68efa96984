/*
 * Receives the alarm broadcasts that Localpush.show schedules and turns their extras (title,
 * message, classname, icon, id) into a posted notification. Tapping the notification opens the
 * activity named by classname. On Android O and later, a channel keyed by the package name is
 * created before posting. A notification is posted only when the id extra is non-zero, and the id
 * lets each scheduled push replace only its own earlier notification.
 */
package org.cocos2dx.plugin;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

public class Alter extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("localpush", "alert onReceive");
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		Intent notificationIntent = new Intent();
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// classname is the activity class recorded by Localpush.show from its context, so the tap
		// reopens that activity.
		notificationIntent.setClassName(context, intent.getStringExtra("classname"));
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		
		// The small icon falls back to the drawable named ic_launcher only when the icon extra is
		// absent.
		Notification.Builder notification = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(contentIntent)
				.setSmallIcon(
						intent.getIntExtra("icon",
								context.getResources().getIdentifier("ic_launcher", "drawable",
										context.getPackageName())))
				.setWhen(System.currentTimeMillis());
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Every push uses one channel whose id is the package name. Its name is the app label
			// and its description is the latest message.
			notification.setChannelId(context.getPackageName());
			System.out.println("appName:"+getAppName(context));
			NotificationChannel mNotificationChannel = new NotificationChannel(context.getPackageName(),
					getAppName(context),NotificationManager.IMPORTANCE_MAX);
			mNotificationChannel.setDescription(message+"");
			mNotificationChannel.enableLights(true);
			mNotificationChannel.setLightColor(Color.RED);
			mNotificationChannel.enableVibration(true); 
			mNotificationChannel.setVibrationPattern(new long[]{100, 200,
					300, 400, 500, 400,300, 200, 400}); 
			mNotificationManager.createNotificationChannel(mNotificationChannel);
		}
		// Priority is what ranks the notification on devices older than O, where no channel
		// exists.
		notification.setPriority(Notification.PRIORITY_MAX);
		Notification n = notification.build();
			// After build, the icon field is set again from the icon extra, or to 0 when that
			// extra is absent.
			n.icon = intent.getIntExtra("icon", 0);
		int id = intent.getIntExtra("id", 0);		//用id区分不同推送
		System.out.println("createNotificationChannel");
		// A missing id extra reads as 0, so such broadcasts are logged and dropped instead of
		// posted.
		if (id != 0){
			mNotificationManager.notify(id, n);		//通知标示id
		}
		else{
			System.out.println("error id !");
		}
		
	}
	/**
	 * Casts the package label to String and uses it as the channel's visible name.
	 */
	private static String getAppName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		PackageManager packageManager = context.getPackageManager();
		String appName = (String) packageManager.getApplicationLabel(applicationInfo);
		System.out.println("appName:"+appName);
		return appName;
	}

}
