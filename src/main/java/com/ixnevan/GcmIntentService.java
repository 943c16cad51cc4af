/*
 * Handles push intents on an IntentService worker thread: it reads the message, content, badge and
 * push_id extras, posts a notification that opens LoginActivity, reports the receipt back to the
 * platform server, and updates the launcher badge. The server address is assembled from
 * platformip, platformport and platformpath in the shared preferences, and the acknowledgement
 * carries the stored user id and registration id. completeWakefulIntent runs after handling
 * whether or not the extras were empty.
 */
package com.ixnevan;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.NsstParam;

import java.util.List;

public class GcmIntentService  extends IntentService {

	/**
	 * Builds and sends a notification for an incoming push message.
	 */

	public static final int NOTIFICATION_ID = 1;

	/**
	 * Vibration pattern of alternating off and on times in milliseconds: wait 300, vibrate 100,
	 * pause 300, vibrate 100.
	 */
	long[] vibratePattern = { 300, 100, 300, 100 };

	private SharedPreferences spfs = null;
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (!extras.isEmpty()) {
			if (NsstParam.isLog) {
				Log.d("", "extras.toString() = " + extras.toString());
			}
			String push_id = extras.getString("push_id");

			// Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric
			// badge, so the count falls back to 0.
			String strbadge = extras.getString("badge");
			int intBadge = 0;
			try {
				intBadge = Integer.parseInt(strbadge);
			} catch (NumberFormatException e) {
				Log.d("", "badge not numeric: " + strbadge);
			}

			// The message extra becomes the title and the content extra the body.
			sendNotification(extras.getString("message"),
					extras.getString("content"),
					intBadge,
					push_id);

			setBadge(this,intBadge);
		}
		// Called once per intent after the work, also when the extras were empty.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String title, String body, int badgecount, String push_id) {

		// Request code 0 and an intent without extras, so every notification opens LoginActivity
		// the same way.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, LoginActivity.class), PendingIntent.FLAG_MUTABLE);
		spfs = getSharedPreferences("com.ixnevan.prefs",
				android.content.Context.MODE_PRIVATE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		builder.setSmallIcon(R.drawable.icon);
		builder.setTicker("new message");
		builder.setContentTitle(title);
		builder.setAutoCancel(true);
		builder.setContentText(body);
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
				R.drawable.icon));
		builder.setNumber(badgecount);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setVibrate(vibratePattern);
		builder.setContentIntent(contentIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Fixed id 1, so each new push replaces the previous notification instead of stacking.
		notificationManager.notify(GcmIntentService.NOTIFICATION_ID, builder.build());


		//通知伺服器已收到推播
		VolleyNetworkController volleyNC = new VolleyNetworkController(this);
		String IP = spfs.getString("platformip", null);
		String port = spfs.getString("platformport", null);
		String path = spfs.getString("platformpath", null);
		String getPath = "http://" + IP + ":" + port + "/" + path + "/"+"nsst"+"/"+"mobile"+"/";

		String mod = "login";
		String URLInc = getPath + mod + ".php";
		volleyNC.logout(new String[] { "mode", "user_id", "push_id" , "token"},
				new String[] {"comfirmPush", spfs.getString("userid", ""), push_id, spfs.getString("registration_id", "")}, URLInc,
				volleyResponseLogot, volleyResponseError);
	}

	/**
	 * Failures of the acknowledgement are only logged; the notification is already shown by then.
	 */
	private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(final VolleyError error) {
			Log.d("Volley", "logout VolleyError = " + error);
		}
	};
	/**
	 * The server's reply to the acknowledgement is only logged.
	 */
	private Response.Listener<String> volleyResponseLogot = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Log.d("Volley", "logout response : " + response);

		}

	};

	/**
	 * Broadcasts the badge count with the package name and launcher activity; does nothing when
	 * the app has no launcher activity.
	 */
	public static void setBadge(Context context, int count) {
		String launcherClassName = getLauncherClassName(context);
		if (launcherClassName == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(intent);
	}
	/**
	 * Queries activities for MAIN with the LAUNCHER category and returns the name of the first
	 * whose package equals this app's, ignoring case; null when none matches.
	 */
	public static String getLauncherClassName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resolveInfos) {
			if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
				return resolveInfo.activityInfo.name;
			}
		}
		return null;
	}
}
