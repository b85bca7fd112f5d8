package com.alrelor.zalvirio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.alrelor.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetService extends RemoteViewsService {
	  @Override
	  public RemoteViewsFactory onGetViewFactory(Intent intent) {
	    return(new StackRemoteViewsFactory(this.getApplicationContext(),intent));
	  }

	  class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	    private static final int mCount =5;
	    private List<WidgetItem> mWidgetItems = new ArrayList<WidgetItem>();
	    private Context mContext;
	        
	    String data;
	    private ArrayList<String> arr_title = WidgetProvider.arr_title, arr_content = WidgetProvider.arr_content;
	    
	    public StackRemoteViewsFactory(Context context, Intent intent) {
	      mContext = context;
	      // The stack providers name themselves, so each widget shows the lists its own provider fetched.
	      String provider = intent.getStringExtra("provider");
	      if (MyWidgetProvider.class.getName().equals(provider)) {
	        arr_title = MyWidgetProvider.arr_title; arr_content = MyWidgetProvider.arr_content;
	      } else if (MyWidgetProvider1.class.getName().equals(provider)) {
	        arr_title = MyWidgetProvider1.arr_title; arr_content = MyWidgetProvider1.arr_content;
	      } else if (MyWidgetProvider2.class.getName().equals(provider)) {
	        arr_title = MyWidgetProvider2.arr_title; arr_content = MyWidgetProvider2.arr_content;
	      }
	    }

	    @Override
	    public void onCreate() {
	      Log.i("StackWidgetService", "onCreate");
	      for (int i = 0; i < 5; i++) {
	            mWidgetItems.add(new WidgetItem(i+ "!"));
	          }	    	
	      // While this sleeps, the empty view set in WidgetProvider is shown.
	      try {
	        Thread.sleep(3000);
	      } catch (InterruptedException e) {
	        e.printStackTrace();
	      }
	    }	    

	    @Override
	    public void onDestroy() {
	       mWidgetItems.clear();   
	      Log.i("StackWidgetService", "onDestroy");
	    }

	    @Override
	    public int getCount() {	     
	    	return mCount;
	    }

	    // Builds the row for a position from its provider's title and content lists.
	    @Override
	    public RemoteViews getViewAt(int position) {
	    	Log.i("RemoteViews", "getViewAt");
	      // position will always range from 0 to getCount() - 1.
	     
	      // We construct a remote views item based on our widget item xml file, and set the
	      // text based on the position.
	      RemoteViews rv = new RemoteViews(mContext.getPackageName(),R.layout.list_row);
	      try{
	      rv.setTextViewText(R.id.heading, Html.fromHtml(arr_title.get(position)));
	      String content;
	      if(arr_content.get(position).length()>150){ 
	    	 content=arr_content.get(position).substring(0, 150)+".....";
	      }else
	    	  content=arr_content.get(position);
	      if(arr_content.get(position).endsWith("mp3"))
	    	  rv.setTextViewText(R.id.content, "Click to hear audio");
	      else if(arr_content.get(position).endsWith("mp4"))
	    	  rv.setTextViewText(R.id.content, "Click to watch video" );
	      else
	      rv.setTextViewText(R.id.content, Html.fromHtml(content));
	      }catch(Exception e){rv.setTextViewText(R.id.heading, " Loading Data");
	                          rv.setTextViewText(R.id.content, " Please Wait...");}

	      // Next, we set a fill-intent which will be used to fill-in the pending intent template
	      // which is set on the collection view in WidgetProvider.
	      try {
				System.out.println("Loading view " + position);
				Bundle extras = new Bundle();
				extras.putInt(WidgetProvider.EXTRA_ITEM, position);
				Intent fillInIntent = new Intent();
				fillInIntent.putExtras(extras);
				rv.setOnClickFillInIntent(R.id.row, fillInIntent);
				Thread.sleep(500);			
		} catch (InterruptedException e) {			
			e.printStackTrace();
		}			       

	      // Return the remote views object.
	      return rv;
	    }

	    // This allows for the use of a custom loading view which appears between the time that
	    // getViewAt(int) is called and returns. If null is returned, a default loading view
	    // will be used.
	    @Override
	    public RemoteViews getLoadingView() {
	    	  
	    	Log.i("RemoteViews", "getLoadingView");
	      return null;
	    }

	    @Override
	    public int getViewTypeCount() {
	      // Treat all items in the ListView the same
	      return 1;
	    }

	    @Override
	    public long getItemId(int position) {
	      return position;
	    }

	    @Override
	    public boolean hasStableIds() {
	      return true;
	    }

	    @Override
	    public void onDataSetChanged() {
	      // This is triggered when you call AppWidgetManager notifyAppWidgetViewDataChanged
	      // on the collection view corresponding to this factory.
	    	Log.i("onDataSetChanged", "onDataSetChanged");
	      
	    }
	    
	  }
	}
