/*
 * An app widget provider that shows the latest item of several JSON category feeds in a remote
 * list and opens a category screen when a row is tapped. Each getBlogDetails task fetches one feed
 * and appends its first item's title and content to two static lists, which the list factory in
 * WidgetService reads. onUpdate clears the lists and starts five fetches. It binds every widget
 * once the position-4 fetch finishes, then schedules an hourly refetch. A broadcast carrying the
 * sync extra refetches the five feeds and tells the widgets to reload their list data.
 */
package com.alrelor.zalvirio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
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

public class WidgetProvider extends AppWidgetProvider {

	String[] title=new String[6];
	String[] data = new String[6];
	/**
	 * Shared with the list factory, which reads entry i for row i; entries are appended as each
	 * fetch finishes, not stored by index.
	 */
	public static ArrayList<String> arr_title=new ArrayList<String>();
	public static ArrayList<String> arr_content=new ArrayList<String>();
	/**
	 * Action of the row-click template set in onUpdate; EXTRA_ITEM carries the tapped row index,
	 * and EXTRA_SYNC holds "sync" to request a refetch.
	 */
	public static final String TOAST_ACTION = "com.example.gcm.TOAST_ACTION";
	public static final String EXTRA_ITEM = "com.example.gcm.EXTRA_ITEM";
	public static final String EXTRA_SYNC= "com.example.gcm.EXTRA_SYNC";
	/**
	 * Built by updateWidgetListView and read again in the onUpdate runnable right after that call.
	 */
	Intent svcIntent;
	/**
	 * Set at the start of onReceive, before super.onReceive dispatches to onUpdate, so fetches
	 * started there can reach the AppWidgetManager when they finish.
	 */
	Context cxt;
	/**
	 * Becomes true in onPostExecute when the position-4 fetch completes; the onUpdate runnable
	 * re-posts itself until then.
	 */
	boolean run=false;
	/**
	 * When true, the next position-4 completion calls notifyAppWidgetViewDataChanged.
	 */
	boolean bn_sync=false;
	int link=0;
	int urlexe=0;
	/**
	 * Static so a later provider instance can shut down the scheduler an earlier one started.
	 */
	static ScheduledExecutorService scheduler;
	@Override
	public void onReceive(Context context, Intent intent) {
		cxt=context;				
		Log.i("ToastAction", intent.getAction());
		 if (intent.getAction().equals(TOAST_ACTION)) { 			 
			 // -1 means the intent has no row index, as with a sync-only broadcast. Rows 0, 1, 2
			 // and 4 open the category of the feed fetched at that position, and row 3 opens a
			 // separate activity.
			 int viewIndex = intent.getIntExtra(EXTRA_ITEM, -1); 	
			 if(viewIndex!=-1){
			 if(viewIndex==0){
					Intent service_list=new Intent(context,SpecialSerivceReportActivity.class);
					service_list.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service_list.putExtra("filename","Special Service Report");
					service_list.putExtra("URL", "http://www.news-portal.example/apps/webApi/feed2/index.php/json/?cat_code=1");
					context.startActivity(service_list);
				 }else if(viewIndex==1){		
							Intent service_list=new Intent(context,SpecialSerivceReportActivity.class);
							service_list.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							service_list.putExtra("URL", "http://www.news-portal.example/apps/webApi/feed2/index.php/json/?cat_code=10");
							service_list.putExtra("filename","Media Blog");
							context.startActivity(service_list);									
			         }else if(viewIndex==2){		
							Intent service_list=new Intent(context,SpecialSerivceReportActivity.class);
							service_list.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							service_list.putExtra("filename","Prophecies");
							service_list.putExtra("URL", "http://www.news-portal.example/apps/webApi/feed2/index.php/json/?cat_code=4");
							context.startActivity(service_list);			
				 }else if(viewIndex==3){		
					 	Intent service_list=new Intent(context,MinistryNewActivity.class);
						service_list.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(service_list);
			 	 }else{
			 		Intent service_list=new Intent(context,SpecialSerivceReportActivity.class);
					service_list.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service_list.putExtra("URL", "http://www.news-portal.example/apps/webApi/feed2/index.php/json/?cat_code=8");
					service_list.putExtra("filename","Cell Leaders' Blog");
					context.startActivity(service_list);
			 	 } 
			 }
			 // If EXTRA_SYNC is absent, getStringExtra gives null and the exception from logging
			 // or comparing it is caught below, so a plain row tap ends here.
			 try{
				String bn=intent.getStringExtra(EXTRA_SYNC);
				 Log.i("sync", bn);
				if(bn.equals("sync")){
					cxt=context;
					bn_sync=true;
					arr_title.clear();
					arr_content.clear();
						// These are the same five feeds as onUpdate, cleared first so they fill
						// the lists from index 0. bn_sync makes the position-4 completion refresh
						// the list views.
						for (int i = 0; i < 5; i++) {							
							if(i==0){
								new getBlogDetails().execute("http://www.news-portal.example/apps/webApi/feed2/index.php/json/?cat_code=1",String.valueOf(i));
					    	}
							if(i==1){
								new getBlogDetails().execute("http://www.news-portal.example/apps/webApi/feed2/index.php/json/?cat_code=10",String.valueOf(i));
					    	}
							if(i==2){
								new getBlogDetails().execute("http://www.news-portal.example/apps/webApi/feed2/index.php/json/?cat_code=4",String.valueOf(i));
								
					    	}
							if(i==3){
								new getBlogDetails().execute("http://www.news-portal.example/apps/webApi/feed2/index.php/json/?cat_code=5",String.valueOf(i));
								
					    	}
							if(i==4){
								new getBlogDetails().execute("http://www.news-portal.example/apps/webApi/feed2/index.php/json/?cat_code=8",String.valueOf(i));								
					    	}
						}
					}	 
					 
			 }catch(Exception e){}
			 
		 }       
		// The base class routes standard widget broadcasts, such as the update action, to
		// onUpdate.
		super.onReceive(context, intent);
	}
	
	@Override
	public void onUpdate(final Context context,final AppWidgetManager appWidgetManager,final int[] appWidgetIds) {		
		arr_title.clear();
		arr_content.clear();
	   for (int i = 0; i < 5; i++) {
			if(i==0)
				new getBlogDetails().execute("http://www.news-portal.example/apps/webApi/feed2/index.php/json/?cat_code=1",String.valueOf(i));
			if(i==1)
				new getBlogDetails().execute("http://www.news-portal.example/apps/webApi/feed2/index.php/json/?cat_code=10",String.valueOf(i));
			if(i==2)
				new getBlogDetails().execute("http://www.news-portal.example/apps/webApi/feed2/index.php/json/?cat_code=4",String.valueOf(i));
			if(i==3)
				new getBlogDetails().execute("http://www.news-portal.example/apps/webApi/feed2/index.php/json/?cat_code=5",String.valueOf(i));
			if(i==4)
				new getBlogDetails().execute("http://www.news-portal.example/apps/webApi/feed2/index.php/json/?cat_code=8",String.valueOf(i));
	    }
		
		// Poll every second until the feeds have loaded, then bind the widgets.
		final Handler handler = new Handler();
		  handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	// For each widget id, the list adapter is rebuilt and a click template is attached
		    	// before the views are pushed.
		    	if(run){
		       for (int i = 0; i < appWidgetIds.length; ++i) {
		    	   RemoteViews updateViews = updateWidgetListView(context,appWidgetIds[i]);
		           Log.i("widget", ""+appWidgetIds[i]);
		            Intent toastIntent = new Intent(context,WidgetProvider.class);
		            toastIntent.setAction(WidgetProvider.TOAST_ACTION);
		            toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetIds[i]);	           
					svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));	
					// Request code 0 with FLAG_UPDATE_CURRENT yields one shared PendingIntent for
					// every widget, and its widget id extra is overwritten by each loop pass. The
					// factory's fill-in intent adds EXTRA_ITEM to it.
					updateViews.setPendingIntentTemplate(R.id.listViewWidget,PendingIntent.getBroadcast(context, 0, toastIntent,PendingIntent.FLAG_UPDATE_CURRENT));
		            appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
		            Log.i("appWidgetIds", appWidgetIds[i]+" "+appWidgetManager);
		            
		        }
		    	}else{handler.postDelayed(this, 1000);}
		    }
		  }, 1000);	
		  // Each update replaces the previous update's scheduler instead of adding one.
		  if(scheduler!=null){scheduler.shutdown();}
		  // A single thread runs the task at once, then one hour after each run ends.
		  scheduler =
	         Executors.newScheduledThreadPool(1);
	 // Schedule the task using the ScheduledExecutorService instance       
		  scheduler.scheduleWithFixedDelay(new Runnable() {

	        // Fetches six feeds without clearing the lists, so their items are appended after
	        // entries already present. Position 4 sets bn_sync and run, and position 5 takes
	        // "Description" instead of "content".
	        public void run() {
	    	  for (int i = 0; i < 6; i++) {
				if(i==0)
					new getBlogDetails().execute("http://www.news-portal.example/apps/webApi/feed2/index.php/jsonce/?cat_code=8",String.valueOf(i));
				if(i==1)
					new getBlogDetails().execute("http://www.news-portal.example/apps/webApi/feed2/index.php/jsonce/?cat_code=5",String.valueOf(i));
				if(i==2)
					new getBlogDetails().execute("http://www.news-portal.example/apps/webApi/feed2/index.php/jsonce/?cat_code=1",String.valueOf(i));
				if(i==3)
					new getBlogDetails().execute("http://www.news-portal.example/apps/webApi/feed2/index.php/jsonce/?cat_code=4",String.valueOf(i));
				if(i==4){
					bn_sync=true;
					new getBlogDetails().execute("http://www.news-portal.example/apps/webApi/feed2/index.php/jsonce/?cat_code=9",String.valueOf(i));
				}
				if(i==5)
					new getBlogDetails().execute("http://news-portal.example/apps/webApi/feed2/index.php/jsonce/new_estore_a",String.valueOf(i));
		    }
	        }
	    }, 
	    0, 
	    1, 
	    TimeUnit.HOURS);
		  
		  
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	  /**
	   * Builds the widget layout with its list bound to WidgetService. The intent carries the
	   * widget id, and its data Uri is the intent's own URI form, so intents for different widgets
	   * do not compare equal.
	   */
	  private RemoteViews updateWidgetListView(Context context,int appWidgetId) {
		    //which layout to show on widget
		    RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout);
		    //RemoteViews Service needed to provide adapter for ListView
		    svcIntent = new Intent(context, WidgetService.class);
		    //passing app widget id to that RemoteViews Service
		    svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		    //setting a unique Uri to the intent
		    svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
		    //setting adapter to listview of the widget
		    remoteViews.setRemoteAdapter(appWidgetId, R.id.listViewWidget, svcIntent);
		    //setting an empty view in case of no data
		    remoteViews.setEmptyView(R.id.listViewWidget, R.id.empty_view);
		    return remoteViews;
		  }
	   /**
	    * Takes the feed URL and the row position as a string. pos and result are fields, written
	    * in doInBackground and read in onPostExecute.
	    */
	   public class getBlogDetails extends AsyncTask<String, Void, String> {
		String pos,result;
		
	    @Override
	    protected String doInBackground(String... url) {
	    	// Kept so onPostExecute can tell which feed finished, since positions 4 and 5 get
	    	// special handling.
	    	pos=url[1];
	    	HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url[0]);
			try {	
				HttpResponse response = httpclient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				// On an exception result stays null, so onPostExecute adds nothing to either list.
				result = EntityUtils.toString(entity);				
			} catch (ClientProtocolException e) {			
				e.printStackTrace();
			} catch (IOException e) {			
				e.printStackTrace();
			}
			return result;			
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        if(result!=null){
	        try {
	    		JSONObject obj;	    		
	    		// Expects an object whose "query" value is an array; only its first element is
	    		// read. For {"query":[{"title":"A","content":"B"}]}, "A" and "B" are appended.
	    		// optString gives "" for a missing key instead of throwing.
	    		obj = new JSONObject(result);	    	
	    		JSONArray jsonArray = new JSONArray(obj.optString("query"));	    		
	    	    String jo1 = jsonArray.getJSONObject(0).optString("title");	
	    	    arr_title.add(jo1);
	    	    // Title and content are appended together, keeping both lists the same length.
	    	    if(!pos.equals("5")){
	    	    	String jo2 = jsonArray.getJSONObject(0).optString("content");
	    	    	 arr_content.add(jo2);
	    	    	}
	    	    else{ arr_content.add(jsonArray.getJSONObject(0).optString("Description"));}
	    	    Log.i("contetn", pos);
	    	} catch (JSONException e) {	    		
			e.printStackTrace();
		    }
		    }	
	        // Position 4 marks the feeds as loaded, whether its fetch parsed or failed.
	        if(pos.equals("4")){run=true;}
	        
           // This fires only after a sync or scheduled run. It notifies every instance of this
           // provider, using the context captured in onReceive.
           if(bn_sync&&pos.equals("4")){
        	   AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(cxt.getApplicationContext());
          ComponentName thisWidget = new ComponentName(cxt.getApplicationContext(), WidgetProvider.class);
          int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
          appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listViewWidget);
			}
	    }
	}
}
