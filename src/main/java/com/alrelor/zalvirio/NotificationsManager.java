/*
 * Creates and refreshes the system notification for one download, keyed by the download's
 * NotifyID, and passes the download to Database.UpdateDownload after changes. ShowNotification
 * must run first: it builds the NotificationCompat.Builder and stores it in the state.
 * updateNotification reuses that builder to change the text, progress bar, icon and tap intent.
 * RemoveNotification cancels a notification by the same id.
 */
package com.alrelor.zalvirio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alrelor.R;

import dev.env.videodownloader.download.Database;
import dev.env.videodownloader.download.DownloadService;

public class NotificationsManager {
	NotificationManager mNM;
	Database database;
	Context mCtx;
	/**
	 * Looks up a resource id by name and type in the app's own package. Returns 0 when there is no
	 * such resource.
	 */
	public int getResID(String name, String res){
    	return mCtx.getResources().getIdentifier(name, res, mCtx.getPackageName());
	}

	/**
	 * Keeps the given context for building notifications and intents, and keeps the database that
	 * receives each shown or updated download.
	 */
	public NotificationsManager(Context ctx, Database db){
		super();
		ctx.getApplicationContext();
		mNM = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		mCtx = ctx;
		database = db;
	};
	
	/**
	 * Returns the same state object, which now holds the builder that updateNotification needs.
	 */
	public DownloadService.State ShowNotification(DownloadService.State state)
	{
		
		 // Create a notification builder
		 NotificationCompat.Builder nBuilder = new NotificationCompat.Builder( mCtx);
		 // save the notification builder object
		 state.notificationBuilder = nBuilder;
		// Create the notification content
		 state.notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		 state.notificationBuilder.setContentTitle(state.download.Title);
		 // An empty TStatus falls back to the app name as the text.
		 if (!state.download.TStatus.equals(""))
		    state.notificationBuilder.setContentText(state.download.TStatus);
		 else
			 state.notificationBuilder.setContentText(mCtx.getText(R.string.app_name));
		 state.notificationBuilder.setSmallIcon(R.drawable.ic_download);
    	 // setDefaults(0) turns off the default sound, vibration and lights for this notification.
    	 if (state.download.Downloaded >= 0)
    		 nBuilder.setDefaults(0);
		 // Creates an explicit intent for an Activity in your app
		 Intent resultIntent = new Intent(mCtx, DownloadManager.class);
		 resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		 // NotifyID is used as the request code, so each download's tap target is a separate
		 // PendingIntent.
		 PendingIntent resultPendingIntent = PendingIntent.getActivity(
		 	mCtx,
		 	state.download.NotifyID,
		 	resultIntent,
		 	0
		 	);
		 nBuilder.setContentIntent(resultPendingIntent);
	     // Issue the initial notification
	     mNM.notify(state.download.NotifyID, nBuilder.build());
	     // The download is written to the database after the notification is posted.
	     database.UpdateDownload(state.download);
	     return state;
	}
	
	/**
	 * Same as passing progress 0, and that value is used only when TStatus is non-empty.
	 */
	public void updateNotification(DownloadService.State state)
	{
		updateNotification(state,0);
	}
	
	/**
	 * With a non-empty TStatus, shows it with the given progress out of 100. Otherwise it builds
	 * the status text from the download's figures and stores it in TStatus, so later calls take
	 * the first branch until TStatus is empty again.
	 */
	public void updateNotification(DownloadService.State state, int progress)
	{
		if (!state.download.TStatus.equals(""))
		{
			state.notificationBuilder.setContentText(state.download.TStatus);
    	    state.notificationBuilder.setProgress(100, progress, false);
		}
		else {
			   Log.i("notifypercent",state.download.Percent()+"");
				 // The text reads "percent% (downloaded / total) - speed/s", with each byte count
				 // formatted by Utils.ConvertByte.
				 state.download.TStatus =  state.download.Percent()+"% ("+ Utils.ConvertByte(state.download.Downloaded) +" / " + Utils.ConvertByte(state.download.TotalBytes)+")" + " - "+Utils.ConvertByte(state.download.Speed)+"/s";
				 state.notificationBuilder.setContentText(state.download.TStatus);
				 state.notificationBuilder.setProgress(100, state.download.Percent(), false);
			}
		// For status 0 or 5 only the defaults are cleared. The icon and tap intent stay as they
		// were.
		if (state.download.Status == 0 || state.download.Status == 5){
			state.notificationBuilder.setDefaults(0);
		}
	    else{
	    	if (state.download.Status == 1)
	    	{
	    		state.notificationBuilder.setSmallIcon(R.drawable.ic_dled);
	    		// A max of 0 removes the progress bar. This case also plays the default
	    		// notification sound and blinks the light blue, 500 ms on and 500 ms off.
	    		state.notificationBuilder.setProgress(0, 0, false);
	    		state.notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	    		state.notificationBuilder.setLights(Color.BLUE, 500, 500);
	    	}
	    	else if (state.download.Status == 2)
	    	{
	    		state.notificationBuilder.setSmallIcon(R.drawable.ic_error);
	    	}
	    	else if (state.download.Status == 3)
	    	{
	    		state.notificationBuilder.setSmallIcon(R.drawable.ic_stopped);
	    	}
	    	else{
	    		state.notificationBuilder.setSmallIcon(R.drawable.ic_download);
	    	}
	    	// Creates an explicit intent for an Activity in your app
			 Intent resultIntent = new Intent(mCtx, DownloadManager.class);
			 resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 // The request code is the NotifyID, so each download keeps its own PendingIntent.
			 resultIntent.putExtra("NotifyID", state.download.NotifyID);
			 PendingIntent resultPendingIntent = PendingIntent.getActivity(
			 	mCtx,
			 	state.download.NotifyID,
			 	resultIntent,
			 	PendingIntent.FLAG_UPDATE_CURRENT
			 	);
			 state.notificationBuilder.setContentIntent(resultPendingIntent);
	    }
		// Status 4 still changes the builder in memory, but it neither saves the download nor
		// reposts the notification.
		if (state.download.Status != 4)
		{
			 database.UpdateDownload(state.download);
		     mNM.notify(state.download.NotifyID, state.notificationBuilder.build());
		}
	   }
	
	/**
	 * Cancels the notification posted under this id.
	 */
	public void RemoveNotification(int NotifyID)
	{
		mNM.cancel(NotifyID);
	}
	
}
