/*
 * Fetches the latest post of five blog categories over HTTP and binds the given widget ids to a
 * stack view whose remote adapter is WidgetService. onUpdate and a "sync" broadcast both reset the
 * static title and content lists to five null slots, then start one getBlogDetails task per
 * category with its URL and its slot number as strings. Each task parses the first post of its
 * JSON reply into its slot. The task for position "4" raises the run flag and, during a sync,
 * tells AppWidgetManager to reload the stack view's data. onUpdate's handler polls that flag once
 * a second and sends the RemoteViews only after it is set.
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
import android.view.View;
import android.widget.RemoteViews;

import com.alrelor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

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

/**
 * Widget provider that fetches the latest post of five blog categories and binds them to a stack
 * view served by WidgetService. Taps on stack items come back here as TOAST_ACTION
 * broadcasts.
 */
public class MyWidgetProvider2 extends AppWidgetProvider {
    /**
     * Item taps and sync requests must both carry this action, because onReceive reads EXTRA_ITEM
     * and EXTRA_SYNC only inside this branch.
     */
    public static final String TOAST_ACTION = "com.example.gcm.TOAST_ACTION";
    /**
     * Int extra naming the tapped stack position. When the extra is missing it reads as -1, and
     * nothing is launched.
     */
    public static final String EXTRA_ITEM = "com.example.gcm.EXTRA_ITEM";
    /**
     * String extra whose value "sync" makes onReceive refetch all five categories and then refresh
     * the stack view's data.
     */
    public static final String EXTRA_SYNC = "com.example.gcm.EXTRA_SYNC";
    /**
     * These are static, so every instance shares them. Each sync and update sets them to five empty
     * slots before its fetches, and each successful fetch stores one title and one content at its
     * own position, so entries follow category order whatever order the fetches end in.
     */
    public static ArrayList<String> arr_title = new ArrayList<String>();
    public static ArrayList<String> arr_content = new ArrayList<String>();
    /**
     * Context of the last sync broadcast. The fetch task reads it only when bn_sync is set, to
     * reach AppWidgetManager.
     */
    Context cxt;
    /**
     * The fetch task sets this when the fetch for position "4", the last to finish, ends. The
     * onUpdate runnable polls it before binding the widgets.
     */
    boolean run=false;
    /**
     * Set only by a sync broadcast. It makes the task for position "4" notify the stack view that
     * its data changed. onUpdate does not set it, because onUpdate sends whole RemoteViews itself.
     */
    boolean bn_sync=false;

    @Override
    public void onReceive(final Context cxt, Intent intent) {
        if (intent.getAction().equals(TOAST_ACTION))
		{
			int viewIndex = intent.getIntExtra(EXTRA_ITEM, -1);
	        if(viewIndex!=-1)
	        {
	        	// Each index opens the reader for the feed its slot was fetched from, with the
	        	// same cat_code. The exception is 3, which opens MinistryNewActivity with no
	        	// extras.
	        	if(viewIndex==0)
	        	{
	        		
	        		Intent a_intent = new Intent(cxt, SpecialSerivceReportActivity.class);
	        		// NEW_TASK is needed because the activity is started from a receiver's
	        		// context, not from an activity.
	        		a_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            // SpecialSerivceReportActivity gets the display name under "filename" and the
		            // feed to load under "URL".
		            a_intent.putExtra("filename", "Special Service Report");
		    		a_intent.putExtra("URL", "http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=1");

	            	cxt.startActivity(a_intent);
	        	}
	        	else if(viewIndex==1)
	        	{
	        		Intent a_intent = new Intent(cxt, SpecialSerivceReportActivity.class);
	        		a_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		a_intent.putExtra("URL", "http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=10");
	        	    a_intent.putExtra("filename", "Media Blog");

	            	cxt.startActivity(a_intent);
	        	}
	        	else if(viewIndex==2)
	        	{
	        		Intent a_intent = new Intent(cxt, SpecialSerivceReportActivity.class);
	        		a_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	a_intent.putExtra("filename", "Prophecies");
		    		a_intent.putExtra("URL", "http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=4");

	            	cxt.startActivity(a_intent);
	        	}
	        	else if(viewIndex==3)
	        	{
	        		Intent a_intent = new Intent(cxt, MinistryNewActivity.class);
	        		a_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            
	            	cxt.startActivity(a_intent);
	        	}
	        	else 
	        	{
	        		// Any index other than -1 and 0 to 3 lands here, normally 4, so an unexpected
	        		// index still opens the cat_code=8 blog.
	        		Intent a_intent = new Intent(cxt, SpecialSerivceReportActivity.class);
	        		a_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		a_intent.putExtra("URL", "http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=8");
	        	    a_intent.putExtra("filename", "Cell Leaders' Blog");

                    cxt.startActivity(a_intent);
	        	}
	        }
	        
        	// A broadcast without EXTRA_SYNC yields null here. The NullPointerException from
        	// equals is swallowed by the empty catch, so a plain tap skips the refetch.
        	try{
	        	String syncCOnfirm = intent.getStringExtra(EXTRA_SYNC);
	        	if(syncCOnfirm.equals("sync")){
	        		// Kept so the fetch task can reach AppWidgetManager once position "4"
	        		// completes.
	        		this.cxt=cxt;
	        		bn_sync=true;
	        		// Clearing and then adding five nulls makes set(index, ...) in onPostExecute
	        		// valid for positions 0 to 4. A slot whose fetch fails stays null.
	        		arr_title.clear();
	        		arr_content.clear();
	        		arr_title.addAll(Arrays.asList(new String[5]));
	        		arr_content.addAll(Arrays.asList(new String[5]));
		        	
		        	// Starts five tasks, each with its URL and its slot number as a string.
		        	// execute returns at once, so the lists fill in later, one task at a time.
		        	for(int id=0;id<5;id++){
			       		 {
			       		      if(id==0)
			       		    	new getBlogDetails().execute("http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=1",String.valueOf(id));
			       		      if(id==1)
				       		    new getBlogDetails().execute("http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=10",String.valueOf(id));
			       		      if(id==2)
				       		    new getBlogDetails().execute("http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=4",String.valueOf(id));
			       		      if(id==3)
			       		    	new getBlogDetails().execute("http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=5",String.valueOf(id));
			       		      if(id==4)
			       		    	new getBlogDetails().execute("http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=8",String.valueOf(id));
			       		 }
			       	}
	        	}
		     }
		        catch(Exception e){}
        	
		}
        // Always forwarded, so the standard widget broadcasts still reach onUpdate and the other
        // lifecycle callbacks.
        super.onReceive(cxt, intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Starts the five fetches, then defers building the widget views until the task for position
     * "4" has finished. That way the stack view is bound only after the lists have had their
     * chance to fill.
     */
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
            final int[] appWidgetIds) {
    	
    	// Same reset as a sync: five null slots, so every task can set its own position.
    	arr_title.clear();
    	arr_content.clear();
    	arr_title.addAll(Arrays.asList(new String[5]));
    	arr_content.addAll(Arrays.asList(new String[5]));
    	 for(int id=0;id<5;id++){
    		 {
    		      if(id==0)
    		    	new getBlogDetails().execute("http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=1",String.valueOf(id));
    		      if(id==1)
	    		    new getBlogDetails().execute("http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=10",String.valueOf(id));
    		      if(id==2)
	    		    new getBlogDetails().execute("http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=4",String.valueOf(id));
    		      if(id==3)
    		    	new getBlogDetails().execute("http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=5",String.valueOf(id));
    		      if(id==4)
    		    	new getBlogDetails().execute("http://www.blogfeed.example/apps/webApi/feed2/index.php/json/?cat_code=8",String.valueOf(id));
    		 }
    	}
    	 // Created on the thread running onUpdate, so the polling runnable runs on that thread's
    	 // looper.
    	 final Handler handler = new Handler();

        // Waits until the downloads have finished before binding the widgets
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
               
            	// While run is false the runnable reposts itself every second. Once run is true it
            	// binds every widget id once and stops reposting. The last task sets run even when
            	// its fetch fails, so the polling ends either way.
            	if(run){
	            	for (int i = 0; i < appWidgetIds.length; ++i) {
	
	                    Log.i("onUpdate","onUpdate");
	
						// The adapter intent for WidgetService carries the widget id and this
						// provider's class name.
						Intent intent = new Intent(context, WidgetService.class);
	
	                                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
	                                        intent.putExtra("provider", MyWidgetProvider2.class.getName());
	
	                                        // Copies the extras into the data URI so that adapter
	                                        // intents for different widget ids do not compare
	                                        // equal. filterEquals ignores extras, so without this
	                                        // the system could reuse one adapter for all of them.
	                                        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
	
	                                        final RemoteViews rv = new RemoteViews(context
	
	                                                        .getPackageName(), R.layout.widgetlayout);
	
	                                        rv.setRemoteAdapter(appWidgetIds[i], R.id.stack_view,
	
	                                                        intent);
	                                        // Makes the pb view invisible, since the fetches have
	                                        // ended by the time this runs.
	                                        rv.setViewVisibility(R.id.pb, View.INVISIBLE);
	
	                                // empty_view is shown in place of the stack whenever the
	                                // adapter reports no items.
	                                rv.setEmptyView(R.id.stack_view, R.id.empty_view);
	
	                                // Bind the click intent for the icon on the widget
	                                Intent a_intent = new Intent(context,MyWidgetProvider2.class);
	                                // Tapping an item sends this broadcast back to onReceive. The
	                                // template holds only the action and the widget id, so
	                                // EXTRA_ITEM must come from each item's fill-in intent.
	                                a_intent.setAction(TOAST_ACTION);
	                                
	                                a_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
	
	                                intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
	
	                                PendingIntent a_pendingIntent = PendingIntent.getBroadcast(context, 
	
	                                                // The ID of the PendingIntent    
	
	                                                0,                                                                
	
	                                                a_intent,                                                 
	
	                                                PendingIntent.FLAG_UPDATE_CURRENT);
	                                rv.setPendingIntentTemplate(R.id.stack_view,
	                                              a_pendingIntent);
	
	                                // Pushes the finished views for this widget id. This provider
	                                // sends RemoteViews only from here.
	                                appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
	
	                                Log.i("appWidgetIds",appWidgetIds[i]+" "+String.valueOf(appWidgetManager));
	                }
            	}
            	else{
            		handler.postDelayed(this, 1000);
            	}
            }
        };
        
        // The first poll runs one second after onUpdate.
        handler.postDelayed(runnable, 1000);
        
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    /**
     * Fetches one category feed on a background thread and stores the first post's title and
     * content in the static lists. Called as execute(url, position), with position "0" to "4".
     */
    public class getBlogDetails extends AsyncTask<String, Void, String> {
        String result;
        String pos;

        @Override
        protected String doInBackground(String... params) {
        	// Kept in a field because onPostExecute receives only the body and still needs to know
        	// which slot to fill.
        	pos=params[1];
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(params[0]);
            try {

                HttpResponse httpResponse = httpClient.execute(httpGet);

                HttpEntity httpEntity = httpResponse.getEntity();
                // The whole body is read as a string, whatever the status code. On a protocol or
                // I/O error, result stays null and onPostExecute skips parsing.
                result = EntityUtils.toString(httpEntity);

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
            // A null body leaves this slot null.
            if(s != null)
        	{			
					JSONObject jObject;
					try {
						// Expects an object whose "query" member is a JSON array and uses only
						// element 0. Example: {"query":[{"title":"A","content":"B"}]} stores "A"
						// and "B" at pos. A missing "query" gives "" and an empty array has no
						// element 0; both throw JSONException and leave the slot null.
						jObject = new JSONObject(s);
						JSONArray jArray=new JSONArray(jObject.optString("query"));
						title=jArray.getJSONObject(0).optString("title");
						content=jArray.getJSONObject(0).optString("content");
						
						// pos comes from the caller's string, so it must be "0" to "4" to fit the
						// five slots.
						arr_title.set(Integer.parseInt(pos), title);
						arr_content.set(Integer.parseInt(pos), content);
	            		Log.i("contetn",pos);
					} catch (JSONException e) {
						
						e.printStackTrace();
					}							
        	}
            // Position "4" serves as the completion signal: the serial executor runs the fetches
            // in position order, so it ends last, whether it parsed or failed.
            if(pos.equals("4")){
            	run=true;
            	
            }
			// During a sync, the whole refresh is signalled once, after the last task. Every
			// instance of this provider is told that stack_view's data changed, which makes its
			// remote adapter reload.
			if(bn_sync)
				if(pos.equals("4")){
					AppWidgetManager mgr = AppWidgetManager.getInstance(cxt.getApplicationContext());
					
					ComponentName cn = new ComponentName(cxt.getApplicationContext(), com.alrelor.zalvirio.MyWidgetProvider2.class);
					mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.stack_view);
				}
        }
    }
}
