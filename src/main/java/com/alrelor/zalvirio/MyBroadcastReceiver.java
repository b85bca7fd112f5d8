/*
 * Turns incoming push broadcasts into status-bar notifications. onReceive first hands each intent
 * to MyIntentService. For the RECEIVE action it then reads the "notification" extra and matches
 * it, ignoring case, against fixed labels. Each label picks a target activity and, for feed
 * screens, a "filename" title and one of the urls entries. Any other text opens
 * SendMessagetoEveryone and is saved with a GMT timestamp in the "ZALVIRIO" preferences. The
 * static helpers find this app's MAIN activity and broadcast a launcher badge count for it.
 */
package com.alrelor.zalvirio;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.alrelor.R;

import java.util.Date;
import java.util.Iterator;

public class MyBroadcastReceiver extends BroadcastReceiver {
    /**
     * Branches pick entries by index (Special Service Report 0, Media Blog 1, Prophecies 2, Cell
     * Leaders Blog 4, Did you know 5), so the order here must not change.
     */
    String urls[] = {"http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=1", "http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=10", "http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=4", "http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=5", "http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=8", "http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=6"};
    /**
     * Both are reassigned on each onReceive; edit is only set in the fallback branch.
     */
    SharedPreferences preference;
    SharedPreferences.Editor edit;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Runs for every broadcast, whatever its action, before any of the checks below.
        MyIntentService.runIntentInService(context, intent);
        // Sets the broadcast result code to RESULT_OK with no result data or extras.
        setResult(Activity.RESULT_OK, null, null);

        preference = context.getSharedPreferences("ZALVIRIO",
                context.MODE_PRIVATE);
        try {
            // A null action or a missing "notification" extra makes a call on null throw
            // NullPointerException. The catch at the end logs it, and then no notification is
            // shown and nothing is saved.
            if (intent.getAction().equals(
                    "com.google.android.c2dm.intent.RECEIVE")) {
                Bundle extras = intent.getExtras();

                String notify_message = extras.getString("notification");
                // Case is ignored, so "special service report" also lands here; the first matching
                // branch wins and unmatched text falls to the last else.
                if (notify_message.equalsIgnoreCase("Special Service Report")) {
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // Arguments are the small icon, the ticker text and the when time, here 0.
                    Notification mNotification = new Notification(
                            R.drawable.ic_launcher, "ZALVIRIO Mobile",
                            0L);

                    Intent newIntent = new Intent(context,
                            SpecialSerivceReportActivity.class);
                    newIntent.putExtra("filename", "Special Service Report");
                    newIntent.putExtra("URL", urls[0]);

                    // The request code is the current time in milliseconds cast to int, keeping
                    // only its low 32 bits; distinct codes keep PendingIntents for the same
                    // activity but different extras apart, and FLAG_ONE_SHOT lets each fire once.
                    PendingIntent intent1 = PendingIntent.getActivity(context,
                            (int) System.currentTimeMillis(), newIntent,
                            PendingIntent.FLAG_ONE_SHOT);
                    mNotification.contentIntent = intent1;
                    // Auto-cancel removes the notification when tapped; the OR keeps any flags
                    // already set.
                    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    mNotification.defaults |= Notification.DEFAULT_SOUND;
                    // The current time as id gives each notification its own slot instead of
                    // replacing the previous one, unless two arrive within the same millisecond.
                    notificationManager.notify(
                            (int) System.currentTimeMillis(), mNotification);
                } else if (notify_message.equalsIgnoreCase("Media Blog")) {
                    // Same construction as above, with the Media Blog title and urls[1].
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification mNotification = new Notification(
                            R.drawable.ic_launcher, "ZALVIRIO Mobile",
                            0L);
                    Intent newIntent = new Intent(context,
                            SpecialSerivceReportActivity.class);
                    newIntent.putExtra("filename", "Media Blog");
                    newIntent.putExtra("URL", urls[1]);

                    PendingIntent intent1 = PendingIntent.getActivity(context,
                            (int) System.currentTimeMillis(), newIntent,
                            PendingIntent.FLAG_ONE_SHOT);
                    mNotification.contentIntent = intent1;
                    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    mNotification.defaults |= Notification.DEFAULT_SOUND;
                    notificationManager.notify(
                            (int) System.currentTimeMillis(), mNotification);
                } else if (notify_message.equalsIgnoreCase("Prophecies")) {
                    // Same construction, with the Prophecies title and urls[2].
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification mNotification = new Notification(
                            R.drawable.ic_launcher, "ZALVIRIO Mobile",
                            0L);
                    Intent newIntent = new Intent(context,
                            SpecialSerivceReportActivity.class);
                    newIntent.putExtra("filename", "Prophecies");
                    newIntent.putExtra("URL", urls[2]);

                    PendingIntent intent1 = PendingIntent.getActivity(context,
                            (int) System.currentTimeMillis(), newIntent,
                            PendingIntent.FLAG_ONE_SHOT);
                    mNotification.contentIntent = intent1;
                    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    mNotification.defaults |= Notification.DEFAULT_SOUND;
                    notificationManager.notify(
                            (int) System.currentTimeMillis(), mNotification);
                } else if (notify_message.equalsIgnoreCase("Ministry News")) {
                    // Same construction, but the target is MinistryNewActivity.
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification mNotification = new Notification(
                            R.drawable.ic_launcher, "ZALVIRIO Mobile",
                            0L);
                    // No extras are added, since MinistryNewActivity loads its own feed.
                    Intent newIntent = new Intent(context,
                            MinistryNewActivity.class);

                    PendingIntent intent1 = PendingIntent.getActivity(context,
                            (int) System.currentTimeMillis(), newIntent,
                            PendingIntent.FLAG_ONE_SHOT);
                    mNotification.contentIntent = intent1;
                    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    mNotification.defaults |= Notification.DEFAULT_SOUND;
                    notificationManager.notify(
                            (int) System.currentTimeMillis(), mNotification);
                } else if (notify_message.equalsIgnoreCase("Cell Leaders Blog")) {
                    // Same construction, with urls[4].
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification mNotification = new Notification(
                            R.drawable.ic_launcher, "ZALVIRIO Mobile",
                            0L);
                    Intent newIntent = new Intent(context,
                            SpecialSerivceReportActivity.class);
                    // The label matched above has no apostrophe, but the title passed on does.
                    newIntent.putExtra("filename", "Cell Leaders' Blog");
                    newIntent.putExtra("URL", urls[4]);

                    PendingIntent intent1 = PendingIntent.getActivity(context,
                            (int) System.currentTimeMillis(), newIntent,
                            PendingIntent.FLAG_ONE_SHOT);
                    mNotification.contentIntent = intent1;
                    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    mNotification.defaults |= Notification.DEFAULT_SOUND;
                    notificationManager.notify(
                            (int) System.currentTimeMillis(), mNotification);
                } else if (notify_message.equalsIgnoreCase("Did you know")) {
                    // Same construction, aimed at DiduknowActivity rather than the shared feed
                    // screen.
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification mNotification = new Notification(
                            R.drawable.ic_launcher, "ZALVIRIO Mobile",
                            0L);
                    // The extras still carry a title and urls[5].
                    Intent newIntent = new Intent(context,
                            DiduknowActivity.class);
                    newIntent.putExtra("filename", "Did you know");
                    newIntent.putExtra("URL", urls[5]);
                    PendingIntent intent1 = PendingIntent.getActivity(context,
                            (int) System.currentTimeMillis(), newIntent,
                            PendingIntent.FLAG_ONE_SHOT);
                    mNotification.contentIntent = intent1;
                    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    mNotification.defaults |= Notification.DEFAULT_SOUND;
                    notificationManager.notify(
                            (int) System.currentTimeMillis(), mNotification);
                } else if (notify_message.equalsIgnoreCase("estore")) {
                    // Opens EstoreActivity with no extras; the next branch does the same for
                    // DownloadCenterActivity.
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification mNotification = new Notification(
                            R.drawable.ic_launcher, "ZALVIRIO Mobile",
                            0L);
                    Intent newIntent = new Intent(context,
                            EstoreActivity.class);

                    PendingIntent intent1 = PendingIntent.getActivity(context,
                            (int) System.currentTimeMillis(), newIntent,
                            PendingIntent.FLAG_ONE_SHOT);
                    mNotification.contentIntent = intent1;
                    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    mNotification.defaults |= Notification.DEFAULT_SOUND;
                    notificationManager.notify(
                            (int) System.currentTimeMillis(), mNotification);
                } else if (notify_message.equalsIgnoreCase("Special download center")) {
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification mNotification = new Notification(
                            R.drawable.ic_launcher, "ZALVIRIO Mobile",
                            0L);
                    Intent newIntent = new Intent(context,
                            DownloadCenterActivity.class);

                    PendingIntent intent1 = PendingIntent.getActivity(context,
                            (int) System.currentTimeMillis(), newIntent,
                            PendingIntent.FLAG_ONE_SHOT);
                    mNotification.contentIntent = intent1;
                    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    mNotification.defaults |= Notification.DEFAULT_SOUND;
                    notificationManager.notify(
                            (int) System.currentTimeMillis(), mNotification);
                } else {
                    // Fallback for every unmatched label, treated as free text for
                    // SendMessagetoEveryone.
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification mNotification = new Notification(
                            R.drawable.ic_launcher, "ZALVIRIO Mobile",
                            0L);
                    Intent newIntent = new Intent(context,
                            SendMessagetoEveryone.class);

                    PendingIntent intent1 = PendingIntent.getActivity(context,
                            (int) System.currentTimeMillis(), newIntent,
                            PendingIntent.FLAG_ONE_SHOT);
                    mNotification.contentIntent = intent1;
                    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    mNotification.defaults |= Notification.DEFAULT_SOUND;
                    notificationManager.notify(
                            (int) System.currentTimeMillis(), mNotification);
                    // Stores the latest text under "RECVD" and the time, in GMT string form, under
                    // "Time", overwriting the previous pair; commit writes synchronously before
                    // onReceive returns.
                    Date d = new Date();
                    edit = preference.edit();
                    edit.putString("RECVD", notify_message);
                    int date = d.getDate();
                    edit.putString("Time", d.toGMTString());
                    edit.commit();
                }

                // Reached only when nothing above threw.
                Log.i("message", extras.toString());
                Log.i("message", extras.getString("notification"));

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a badge-count broadcast with count i for this app's MAIN activity. It returns early,
     * doing nothing, when this package has no resolvable MAIN activity.
     */
    public static void removeBadge(Context context, int i) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        // Extras carry the count plus this app's package name and MAIN activity class.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", i);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        intent.removeCategory(Intent.CATEGORY_LAUNCHER);
        context.sendBroadcast(intent);
    }

    public static String getLauncherClassName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // ACTION_MAIN with no category is queried, so activities from every installed package can
        // match; the loop keeps only this package's.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.removeCategory(Intent.CATEGORY_LAUNCHER);
        Iterator<ResolveInfo> iterator = packageManager.queryIntentActivities(intent, 0).iterator();
        while (iterator.hasNext())
        {
            ResolveInfo resolveInfo = iterator.next();
            // The first match in the order PackageManager returns wins, and package names are
            // compared ignoring case.
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()))
                return resolveInfo.activityInfo.name;
        }
        // Null when no activity of this package answers ACTION_MAIN, which makes removeBadge
        // return early.
        return null;
    }

}
