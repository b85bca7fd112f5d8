/*
 * Shows one blog category at a time in a text widget, rotating through five categories. Fetches
 * run as a chain: onUpdate and an hourly scheduled task each fetch position 0, and each finished
 * getBlogDetails task starts the next position, up to 4. Each task stores the first post's title
 * and content, as plain text, into the instance arrays title and data. A runnable, started every
 * 30 seconds by a single-thread scheduler and reposting itself every 3 seconds on a handler, waits
 * until all five titles are set. It then shows position link on every widget id, with a tap that
 * opens that category, and advances link.
 */
package com.alrelor.zalvirio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.alrelor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NormalWidget extends AppWidgetProvider {
    public static final String TOAST_ACTION = "com.example.gcm.TOAST_ACTION";
    public static final String EXTRA_ITEM = "com.example.gcm.EXTRA_ITEM";
    public static final String EXTRA_SYNC = "com.example.gcm.EXTRA_SYNC";
    public static ArrayList<String> arr_title = new ArrayList<String>();
    public static ArrayList<String> arr_content = new ArrayList<String>();
    Context cxt;
    /**
     * Post titles by position, filled by the fetch chain. Display starts only when none of the
     * five is null.
     */
    String[] title=new String[5];
    /**
     * Post contents, indexed like title and shown as the widget's text.
     */
    String[] data=new String[5];
    boolean run=false;
    boolean bn_sync=false;
    /**
     * Feed URLs by position. The tap for position 3 opens MinistryNewActivity rather than a reader
     * for cat_code=5.
     */
    String[] urls=new String[]{"http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=1",
    		"http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=10",
    		"http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=4",
    		"http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=5",
    		"http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=8"
    };
    /**
     * Position currently shown. It runs 0 to 4, reaches 5 after the last one, and the runnable's
     * next call resets it to 0.
     */
    int link=0;
    int urlexe=0;
    /**
     * Static, so a later onUpdate, even on another instance, can shut down the scheduler an
     * earlier one started.
     */
    static ScheduledExecutorService sch;
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
            final int[] appWidgetIds) {
    	 // Starts the chain at position 0. Each onPostExecute then starts the next position until
    	 // 4.
    	 new getBlogDetails().execute(urls[0],String.valueOf(0));
    	
    	// Created on the thread running onUpdate, so the runnable's reposts run on that thread's
    	// looper.
    	final Handler handler = new Handler();
      
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
               
            	// Each call with link below 5 queues itself again three seconds later. If all five
            	// titles are present, it shows position link and increments it. Example: with
            	// everything loaded, link 0 shows the cat_code=1 post, and four more three-second
            	// steps show the rest. The next call sees 5, resets link to 0 and queues nothing,
            	// so rotation resumes at the scheduler's next tick.
            	if(link<5){
	             	handler.postDelayed(this, 3000);
	            	// Until every position has parsed at least once, nothing is shown and link
	            	// stays where it is. A failed fetch leaves its slot null until a later chain
	            	// fills it.
	            	if(title[0]!=null && title[1]!=null && title[2]!=null && title[3]!=null && title[4]!=null){
	            	for (int i = 0; i < appWidgetIds.length; ++i) {
	            		int appWidgetId = appWidgetIds[i];
	            		// A fresh RemoteViews is built for each widget id and step, so each update
	            		// replaces the whole widget.
	            		RemoteViews views = new RemoteViews(context.getPackageName(),
	            		    R.layout.normalwidget);

	            		Log.i("title",title[link]);
	            		views.setTextViewText(R.id.title,Html.fromHtml(title[link]).toString());
	            		views.setTextViewText(R.id.text,Html.fromHtml(data[link]).toString());
	            		
	            		if(link==0){
	            			Intent a_intent = new Intent(context, SpecialSerivceReportActivity.class);
	            			a_intent.putExtra("filename", "Special Service Report");
	    		    		a_intent.putExtra("URL", "http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=1");
	            			
	            			// Request codes 0 to 4 match link, so the five PendingIntents stay
	            			// distinct, and FLAG_UPDATE_CURRENT refreshes the extras of the one
	            			// for this position.
	            			PendingIntent pendingIntent=PendingIntent.getActivity(context, 0, a_intent,PendingIntent.FLAG_UPDATE_CURRENT);
	            			
	            		    // The whole widget view is the tap target.
	            		    views.setOnClickPendingIntent(R.id.widget, pendingIntent);
	            		    
	            		 // Tell the AppWidgetManager to perform an update on the current app widget   		
	    	            	appWidgetManager.updateAppWidget(appWidgetId, views);
	    	            	run=false;
	            		}
	            		if(link==1){
                            
	            			Intent a_intent = new Intent(context, SpecialSerivceReportActivity.class);
	            			a_intent.putExtra("filename", "Media Blog");
	    		    		a_intent.putExtra("URL", "http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=10");
	            			
	            			PendingIntent pendingIntent=PendingIntent.getActivity(context, 1, a_intent,PendingIntent.FLAG_UPDATE_CURRENT);
	            			
	            		    views.setOnClickPendingIntent(R.id.widget, pendingIntent);
	            		    
	            		 // Tell the AppWidgetManager to perform an update on the current app widget   		
	    	            	appWidgetManager.updateAppWidget(appWidgetId, views);
	    	            	run=false;
	            		}
	            		if(link==2){
	            			
	            			Intent a_intent = new Intent(context, SpecialSerivceReportActivity.class);
	            			a_intent.putExtra("filename", "Prophecies");
	    		    		a_intent.putExtra("URL", "http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=4");
	            			
	            			PendingIntent pendingIntent=PendingIntent.getActivity(context, 2, a_intent,PendingIntent.FLAG_UPDATE_CURRENT);
	            			
	            		    views.setOnClickPendingIntent(R.id.widget, pendingIntent);
	            		    
	            		 // Tell the AppWidgetManager to perform an update on the current app widget   		
	    	            	appWidgetManager.updateAppWidget(appWidgetId, views);
	    	            	run=false;
	            		}
	            		if(link==3){
	            			
	            			// Position 3 opens MinistryNewActivity with no extras.
	            			Intent a_intent = new Intent(context, MinistryNewActivity.class);
	            			
	            			PendingIntent pendingIntent=PendingIntent.getActivity(context, 3, a_intent,PendingIntent.FLAG_UPDATE_CURRENT);
	            			
	            		    views.setOnClickPendingIntent(R.id.widget, pendingIntent);
	            		    
	            		 // Tell the AppWidgetManager to perform an update on the current app widget   		
	    	            	appWidgetManager.updateAppWidget(appWidgetId, views);
	    	            	run=false;
	            		}
	            		if(link==4){
	            			Intent a_intent = new Intent(context, SpecialSerivceReportActivity.class);
	            			a_intent.putExtra("filename", "Cell Leaders' Blog");
	    		    		a_intent.putExtra("URL", "http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=8");
	            			
	            			PendingIntent pendingIntent=PendingIntent.getActivity(context, 4, a_intent,PendingIntent.FLAG_UPDATE_CURRENT);
	            			
	            		    views.setOnClickPendingIntent(R.id.widget, pendingIntent);
	            		    
	            		 // Tell the AppWidgetManager to perform an update on the current app widget   		
	    	            	appWidgetManager.updateAppWidget(appWidgetId, views);
	    	            	run=false;
	            		}
	            	}
	            	// Advances once per call, after every widget id has been given the same
	            	// position.
	            	link++;
                }
            }
            else
            {
            	link=0;
            }
        }
        };
       // Each update replaces the previous update's scheduler instead of adding one.
       if(sch!=null){sch.shutdown();}
       sch=Executors.newScheduledThreadPool(1);
       // First run after one second, then every 30 seconds on the scheduler's single thread. Each
       // run that finds link below 5 also starts another handler chain.
       sch.scheduleAtFixedRate(runnable, 1, 30, TimeUnit.SECONDS);

        // Restarts the fetch chain from position 0 every hour, on the same scheduler. New values
        // overwrite the existing slots in place.
        sch.scheduleWithFixedDelay(new Runnable() {
		    @Override
		    public void run() {
		        // With an initial delay of 0, this first run starts a chain straight away,
		        // alongside the one started at the top of onUpdate. Both chains write the same
		        // slots.
		        new getBlogDetails().execute(urls[0],String.valueOf(0));
		    }
		}, 0, 1, TimeUnit.HOURS);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    /**
     * Fetches one feed, stores its first post into the outer arrays at pos, then starts the fetch
     * for the next position. One execute(urls[0], "0") therefore walks all five positions in
     * order.
     */
    public class getBlogDetails extends AsyncTask<String, Void, String> {
        String result;
        String pos;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(params[0]);
            // Kept in a field because onPostExecute receives only the body and still needs to know
            // which slot to fill.
            pos=params[1];
            try {

                HttpResponse httpResponse = httpClient.execute(httpGet);

                HttpEntity httpEntity = httpResponse.getEntity();
                // The whole body is read as a string. On a protocol or I/O error, result stays
                // null and parsing is skipped, but the chain still moves on.
                result = EntityUtils.toString(httpEntity);
                Log.d("response", result);
                run=true;

            } catch (ClientProtocolException cpe) {
                cpe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            String title = "",content="";
            if(s != null)
        	{			
					JSONObject jObject;
					try {
						jObject = new JSONObject(s);
						JSONArray jArray=new JSONArray(jObject.optString("query"));
						// HTML is converted to plain text and trimmed before storing. Example:
						// "<b> Title </b>" becomes " Title " and then "Title".
						title=Html.fromHtml(jArray.getJSONObject(0).optString("title")).toString();
						content=Html.fromHtml(jArray.getJSONObject(0).optString("content")).toString();
						// pos must be "0" to "4" to index the five-element arrays. A JSONException
						// leaves the slot unchanged.
						NormalWidget.this.title[Integer.parseInt(pos)]=title.trim();
						NormalWidget.this.data[Integer.parseInt(pos)]=content.trim();
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}							
        	}
            // Fetch the next category in sequence
            if(pos.equals("0")){
            	// The next fetch starts even when this one failed. "4" matches no branch, so it
            	// ends the chain. Example: pos "2" starts urls[3] as "3".
            	new getBlogDetails().execute(urls[1],"1");}
            if(pos.equals("1")){
            	new getBlogDetails().execute(urls[2],"2");}
            if(pos.equals("2")){
            	new getBlogDetails().execute(urls[3],"3");}
            if(pos.equals("3")){
            	new getBlogDetails().execute(urls[4],"4");}
       
        }
    }

}
