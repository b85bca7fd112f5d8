/*
 * A started service that counts the items in five JSON feeds and posts a notification for each
 * feed whose count has grown. On each start, the Getfirstprefrence chain fetches the feeds one
 * after another and stores their counts in the "ZALVIRIO" preferences as baselines. It also
 * schedules a task that, one minute later and then every 30 minutes, reloads those baselines and
 * runs the GetData chain. GetData fetches the feeds again, compares the counts and calls the
 * matching notification method. Both chains share value, the index of the feed being fetched, and
 * blogs, the counts, so the running flag lets only one chain run at a time.
 */
package com.alrelor.zalvirio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alrelor.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleExecutor extends Service {
    /**
     * Baselines read from the preferences, one per feed, which GetData compares with the fresh
     * counts in blogs.
     */
    int Special_Service_Report, Media_Blog, Prophecies, MinistryNews, Cell_leaders_Blog;
    /**
     * Static, so it is shared by every instance. Each onStart replaces it, and onDestroy shuts it
     * down.
     */
    public static ScheduledExecutorService scheduleTaskExecutor;
    SharedPreferences preference;
    /**
     * blogs[i] holds the item count of urls[i]. The index order matches the preference keys: 0
     * Special Service Report, 1 Media Blog, 2 Prophecies, 3 MinistryNews, 4 Cell Leaders' Blog.
     */
    int[] blogs;
    /**
     * Index of the feed being fetched, from 0 to 4. DownloadMistryNews writes blogs[value];
     * onPostExecute advances it, and it returns to 0 when a chain ends.
     */
    int value = 0;
    /**
     * True while a chain runs. As the chains share value, a chain starts only when none is running.
     */
    AtomicBoolean running = new AtomicBoolean();
  /******** Array Of All Type Blog Url ****************/
    String[] urls = {"http://www.church.example/apps/webApi/feed/index.php/json/?cat_code=1",
            "http://www.church.example/apps/webApi/feed/index.php/json/?cat_code=10",
            "http://www.church.example/apps/webApi/feed/index.php/json/?cat_code=4",
            "http://www.church.example/apps/webApi/feed/index.php/json/?cat_code=5",
            "http://www.church.example/apps/webApi/feed/index.php/json/?cat_code=8"};

    @Override
    public void onCreate() {
        // Allocated before any onStart, so the first chain always has a slot for each of the five
        // feeds.
        blogs = new int[5];
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Stops further scheduled rounds; an AsyncTask chain already running continues to its end.
        scheduleTaskExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Assigned before the task is scheduled, because the task reads the baselines from it.
        preference = getSharedPreferences("ZALVIRIO", MODE_PRIVATE);
        //param urls[value] ---------- value =0
        if (running.compareAndSet(false, true)) {
            // Skipped if a chain is already running, so a repeated start does not reset or
            // interleave the shared index.
            new Getfirstprefrence().execute(urls[value]);
        }
        // A new start replaces the earlier pool, whose periodic task would otherwise keep running.
        if (scheduleTaskExecutor != null) {
            scheduleTaskExecutor.shutdown();
        }
        // Five threads, though each round only posts an AsyncTask and returns.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
        // This schedules a task to run every 30 minutes:
        Runnable task = new Runnable() {
            public void run() {
                Log.i("Service Called", "Service Called");
                // A round that comes while a chain still runs is skipped.
                if (!running.compareAndSet(false, true)) {
                    return;
                }
                // Reloads the baselines saved by the last Getfirstprefrence chain before GetData
                // compares against them.
                Special_Service_Report = preference.getInt("Special Service Report", 0);
                Media_Blog = preference.getInt("Media Blog", 0);
                Prophecies = preference.getInt("Prophecies", 0);
                MinistryNews = preference.getInt("MinistryNews", 0);
                Cell_leaders_Blog = preference.getInt("Cell Leaders' Blog", 0);
                // The chain starts at urls[value], which is 0 here, since each chain resets value
                // to 0 before it clears running.
                new GetData().execute(urls[value]);

            }
        };
        // The first round runs one minute after the start, then one every 30 minutes, timed from
        // each round's start.
        scheduleTaskExecutor.scheduleAtFixedRate(task, 1, 30, TimeUnit.MINUTES);

        super.onStart(intent, startId);
    }

    /**
     * Baseline chain: fetches all five feeds in turn and saves their counts as the new baselines.
     */
    public class Getfirstprefrence extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Runs on a worker thread; value changes only in onPostExecute, so it stays fixed for
            // the whole fetch.
            DownloadMistryNews(params[0]);
            return null;
        }

        protected void onPostExecute(Void result) {
            // Steps through the feeds: value 0 fetches urls[0], its completion sets value to 1 and
            // fetches urls[1], and after urls[4] value reaches 5, which ends the chain.
            value++;
            if (value < 5) {
                new Getfirstprefrence().execute(urls[value]);
            } else {
                for (int i = 0; i < 5; i++) {
                    Log.i("I VALUE", blogs[i] + "");
                }
                // A feed whose fetch failed keeps its old blogs entry, 0 on the first pass, and
                // that entry is saved as its baseline.
                SharedPreferences.Editor editor = preference.edit();
                editor.putInt("Special Service Report", blogs[0]);
                editor.putInt("Media Blog", blogs[1]);
                editor.putInt("Prophecies", blogs[2]);
                editor.putInt("MinistryNews", blogs[3]);
                editor.putInt("Cell Leaders' Blog", blogs[4]);
                // commit writes synchronously, so the reads that follow see the new values.
                editor.commit();

                // Re-read only for the log lines below; they now equal blogs.
                Special_Service_Report = preference.getInt("Special Service Report", 0);
                Media_Blog = preference.getInt("Media Blog", 0);
                Prophecies = preference.getInt("Prophecies", 0);
                MinistryNews = preference.getInt("MinistryNews", 0);
                Cell_leaders_Blog = preference.getInt("Cell Leaders' Blog", 0);
                Log.i("I Special_Service_Report", Special_Service_Report + "");
                Log.i("I Media_Blog", Media_Blog + "");
                Log.i("I Prophecies", Prophecies + "");
                Log.i("I MinistryNews", MinistryNews + "");
                Log.i("I Cell_leaders_Blog", Cell_leaders_Blog + "");

                // Reset before running is cleared, so the next chain starts at feed 0.
                value = 0;
                running.set(false);

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Check chain: fetches all five feeds the same way and notifies for each one whose count went
     * up.
     */
    public class GetData extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            DownloadMistryNews(params[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Void result) {
            // Same stepping as Getfirstprefrence: each completion fetches the next feed until
            // value reaches 5.
            value++;
            if (value < 5) {
                new GetData().execute(urls[value]);
            } else {
                for (int i = 0; i < 5; i++) {
                    Log.i("I VALUE", blogs[i] + "");
                }
                Log.i("I Special_Service_Report", Special_Service_Report + "");
                Log.i("I Media_Blog", Media_Blog + "");
                Log.i("I Prophecies", Prophecies + "");
                Log.i("I MinistryNews", MinistryNews + "");
                Log.i("I Cell_leaders_Blog", Cell_leaders_Blog + "");
                // A feed notifies only when its count beats its baseline; a baseline of 10 and a
                // count of 12 notifies, while 10 or fewer does not. This chain does not write the
                // baselines, so while a count stays above them, each round notifies again under
                // the same id and replaces the earlier notification.
                if (blogs[0] > Special_Service_Report) {
                    notificationssr(0, "Special Service Report");
                }
                if (blogs[1] > Media_Blog) {
                    notificationscb(1, "Media Blog");
                }
                if (blogs[2] > Prophecies) {
                    notificationProphecies(2, "Prophecies");
                }
                if (blogs[3] > MinistryNews) {
                    notificationministry(3, "Ministry News");
                }
                if (blogs[4] > Cell_leaders_Blog) {
                    notificationPastorBlog(4, "Cell Leader's Blog");
                }


                value = 0;
                running.set(false);

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Posts to the feed URL, parses the reply's "query" array and stores its length in
     * blogs[value]. A network failure, a non-2xx status (BasicResponseHandler throws) or bad JSON
     * leaves blogs[value] unchanged.
     */
    public void DownloadMistryNews(String fetchdata) {
        DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());
        BasicResponseHandler responseHandler = new BasicResponseHandler();
        HttpPost httppost = new HttpPost(fetchdata);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The empty pair list makes an empty form-encoded body, so the request is a POST with
            // no fields.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            String response = httpClient.execute(httppost, responseHandler);
            Log.d("server response is :::::", response);
            try {
                JSONObject object = new JSONObject(response);
                JSONArray array = object.getJSONArray("query");
                Log.i("Length" + value, array.length() + "");
                blogs[value] = array.length();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("Exception", "error Unsupported encoding exception");
        } catch (ClientProtocolException e) {
            Log.e("Exception", "error client protocol exception");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Exception", "error  io exception");
            e.printStackTrace();
        }
    }

    /**
     * Both the connect timeout and the read timeout are 30 seconds, and content and header
     * charsets are UTF-8.
     */
    public static HttpParams getHttpParameters() {
        HttpParams params = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 30 * 1000;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 30 * 1000;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);
        return params;
    }

    /**
     * The notification id passed in is the feed index, so each feed has its own slot, and a repeat
     * for the same feed replaces it.
     */
    public void notificationministry(int notification, String msgg) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("ZALVIRIO ")
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText("New post in " + msgg);
        Log.i(msgg, msgg);
        Intent notificationIntent = new Intent(this, MinistryNewActivity.class);
        // Request code 0 matches notificationssr, but the Intents target different activities, so
        // they stay separate PendingIntents.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id allows the notification to be updated later on.
        mNotificationManager.notify(notification, builder.build());
    }

    public void notificationssr(int notification, String msgg) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("ZALVIRIO ")
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText("New post in " + msgg);
        Log.i(msgg, msgg);
        Log.i(msgg, msgg);
        Intent notificationIntent = new Intent(this, SpecialSerivceReportActivity.class);
        notificationIntent.putExtra("filename", "Special Service Report");
        notificationIntent.putExtra("URL", urls[0]);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent. The request codes
        // (0, 1, 2, 3 across these methods) keep each feed's extras separate, because Intents that
        // differ only in extras count as the same.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id allows the notification to be updated later on.
        mNotificationManager.notify(notification, builder.build());
    }

    public void notificationscb(int notification, String msgg) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("ZALVIRIO ")
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText("New post in " + msgg);
        Log.i(msgg, msgg);
        Intent notificationIntent = new Intent(this, SpecialSerivceReportActivity.class);
        notificationIntent.putExtra("filename", "Media Blog");
        notificationIntent.putExtra("URL", urls[1]);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id allows the notification to be updated later on.
        mNotificationManager.notify(notification, builder.build());
    }

    public void notificationProphecies(int notification, String msgg) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("ZALVIRIO ")
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText("New post in " + msgg);
        Log.i(msgg, msgg);
        Intent notificationIntent = null;
        // GetData passes "Prophecies", so this branch builds the Intent.
        if (msgg.equals("Prophecies")) {
            Log.i(msgg, msgg);
            notificationIntent = new Intent(this, SpecialSerivceReportActivity.class);
            notificationIntent.putExtra("filename", "Prophecies");
            notificationIntent.putExtra("URL", urls[2]);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(contentIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id allows the notification to be updated later on.
        mNotificationManager.notify(notification, builder.build());
    }

    public void notificationPastorBlog(int notification, String msgg) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("ZALVIRIO ")
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText("New post in " + msgg);
        Log.i(msgg, msgg);
        Log.i(msgg, msgg);
        Intent notificationIntent = new Intent(this, SpecialSerivceReportActivity.class);
        notificationIntent.putExtra("filename", "Cell Leaders' Blog");
        notificationIntent.putExtra("URL", urls[4]);
        // Request code 3 differs from this feed's notification id of 4; only its uniqueness among
        // SpecialSerivceReportActivity intents matters.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 3, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id allows the notification to be updated later on.
        mNotificationManager.notify(notification, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
    	
        // Returning null means the service can be started but not bound.
        return null;
    }

}
