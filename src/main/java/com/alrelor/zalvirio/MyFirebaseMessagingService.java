/*
 * Turns each data message into a notification. onMessageReceived reads the "message" and
 * "cat_code" data fields and passes them to sendNotification. There the category number chooses
 * the target activity and a fixed notification title, and feed screens are also given a "filename"
 * and feed URL. Unknown codes keep the payload text and open HomeActivity. Every notification uses
 * id 0 and request code 0, so each new one replaces the one before.
 */
package com.alrelor.zalvirio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alrelor.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMsgService";

	/**
	 * Called when message is received.
	 * 
	 * @param remoteMessage
	 *            Object representing the message received from Fire Base Cloud
	 *            Messaging.
	 */

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Null when the data has no "message" key; only the fallback branch shows it, as every
		// other branch replaces it.
		String message = remoteMessage.getData().get("message");
		// A missing or non-numeric cat_code makes parseInt throw, so the value stays 0. That
		// matches no branch and opens HomeActivity.
		int catCode = 0;
		try {
			catCode = Integer.parseInt(remoteMessage.getData().get("cat_code"));
		} catch (Exception ignored) {
		}
		// getFrom gives the sender of the message.
		Log.d(TAG, "From: " + remoteMessage.getFrom().toString());
		sendNotification(message, catCode);

	}

	/**
	 * Create and show a simple notification containing the received message.
	 * 
	 * @param message
	 *            FCM message body received.
	 */
	private void sendNotification(String message, int catCode) {

		Intent intent;
		// The codes are distinct numbers, so the order of checks does not matter. Example:
		// cat_code "5" parses to 5 and opens MinistryNewActivity with no extras.
		if (catCode == 1) {
			message = "New Post in Special Service Report";
			intent = new Intent(this, SpecialSerivceReportActivity.class);
			intent.putExtra("filename", "Special Service Report");
			intent.putExtra("URL",
					"http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=1");
		} else if (catCode == 10) {
			message = "New Post in Media Blog";
			intent = new Intent(this, SpecialSerivceReportActivity.class);
			intent.putExtra("URL",
					"http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=10");
			intent.putExtra("filename", "Media Blog");
		} else if (catCode == 3) {
			message = "New Prayer Post in Prayer Blog";
			intent = new Intent(this, SpecialSerivceReportActivity.class);
			intent.putExtra("filename", "Prayer Blog");
			intent.putExtra("URL",
					"http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=3");
		} else if (catCode == 4) {
			message = "New Post in Prophecies Blog";
			intent = new Intent(this, SpecialSerivceReportActivity.class);
			intent.putExtra("filename", "Prophecies");
			intent.putExtra("URL",
					"http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=4");
		} else if (catCode == 5) {
			message = "New Post in Ministry News Blog";
			// No extras are added, since this screen loads its own feed.
			intent = new Intent(this, MinistryNewActivity.class);
		} else if (catCode == 6) {
			message = "New Post in Did you know Blog";
			intent = new Intent(this, SpecialSerivceReportActivity.class);
			intent.putExtra("filename", "Did you know");
			intent.putExtra("URL",
					"http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=6");
		} else if (catCode == 9) {
			message = "New Update on Upcoming events";
			intent = new Intent(this, UpcomingEventsActivity.class);
		} else if (catCode == 8) {
			message = "New Post in Cell Leaders' Blog";
			intent = new Intent(this, SpecialSerivceReportActivity.class);
			intent.putExtra("URL",
					"http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=8");
			intent.putExtra("filename", "Cell Leaders' Blog");
		}else if (catCode == 12) {
			message = "New Product now available in Estore";
			intent = new Intent(this, EstoreActivity.class);
		}
		else if (catCode == 17) {
			message = "New Post in CEPF Book of Acts Blog";
			intent = new Intent(this, CepfBookofAct.class);
		}
		else
		{
			// Covers 0 from a missing or unparsable code and any unlisted number, such as 2 or 7.
			intent = new Intent(this, HomeActivity.class);
		}
		// If the target activity is already in the task, activities above it are closed and it is
		// brought forward.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// With request code 0 and FLAG_UPDATE_CURRENT, an earlier pending intent for the same
		// activity has its extras replaced by these; FLAG_ONE_SHOT lets it fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /*
																		 * Request
																		 * code
																		 */,
				intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.icon).setContentTitle(message)
				.setContentText(message).setAutoCancel(true)
				.setSound(defaultSoundUri).setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id 0 makes each new notification replace the previous one rather than
		// stacking.
		notificationManager.notify(0 /* ID of notification */,
				notificationBuilder.build());

	}
}
