/*
 * Shows the downloads stored in Database as a list and lets the user act on one row through a
 * context menu. onCreate loads the rows once, builds a DownloadsListAdapter and starts a Timer.
 * The Timer's Updater task posts UpdateUI to the main-thread Handler every 2000 ms until onDestroy
 * cancels it. A tap stores the row and its position in SelectedItem and listposition, then opens
 * the context menu, so both menu callbacks depend on that tap coming first. Menu actions either
 * change the database and rebuild the adapter here, or send DownloadService an Action extra with
 * the row's NotifyID.
 */
package com.alrelor.zalvirio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrelor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dev.env.videodownloader.download.Database;
import dev.env.videodownloader.download.Download;
import dev.env.videodownloader.download.DownloadService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadManager extends Activity {
	
	 /**
	  * Set by the item click listener and read by both context menu callbacks.
	  */
	 Download SelectedItem;
	 ListView list;
	 /**
	  * Position of the last tap; cases 2 and 8 index a fresh GetDownloads() array with it instead
	  * of using SelectedItem.
	  */
	 int listposition;
	 DownloadsListAdapter AList;
	 Database database;
	 /**
	  * Created in onCreate on the main thread, so runnables that the Timer thread posts here run
	  * on the UI thread.
	  */
	 Handler handler;
	 TextView txtLoad;
	 /**
	  * Drives the 2-second refresh; onDestroy cancels it so the task stops posting UpdateUI after
	  * the screen is gone.
	  */
	 Timer updates;
	 
	 @Override
		public void setContentView(int layoutResID) {
		   
			super.setContentView(layoutResID);
		}
	
	    @Override
	    public void onCreate(Bundle savedInstanceState ){
	        super.onCreate(savedInstanceState );
	    	// Must come before setContentView, because window features cannot be requested once
	    	// content has been added.
	    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	setContentView(R.layout.download_manager);
	        
	    	// Google admob banner
	 		final AdView mAdView = (AdView) findViewById(R.id.adMob1);
	 		AdRequest adRequest = new AdRequest.Builder().build();
	 		mAdView.loadAd(adRequest);
	 		
	     
	        database = new Database(getBaseContext());
	        handler = new Handler();
	        
	        Intent intent = getIntent();
    	    // When launched with a NotifyID extra, the id is forwarded to DownloadService with
    	    // Action RN.
    	    if (intent.hasExtra("NotifyID")) {
    	    	Log.i("OGMod" ,"Recive NotifyID");
    	        Bundle b = intent.getExtras();
    	        int NotifyID = b.getInt("NotifyID");
    	        Intent serviceIntent = new Intent(getBaseContext(), DownloadService.class);
    	        serviceIntent.putExtra("Action", "RN");
    	        serviceIntent.putExtra("NotifyID", NotifyID);
    	        getBaseContext().startService(serviceIntent);
    	    }
    	    
    	    list = (ListView)findViewById(R.id.lstDownloads);
    	    
    	    txtLoad = (TextView)findViewById(R.id.txtLoad);
    	    // The placeholder text starts visible and the list hidden; they swap only when the
    	    // database has at least one row.
    	    txtLoad.setVisibility(View.VISIBLE);
    	    list.setVisibility(View.GONE);
    	    
    	    list.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
				@Override
				public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
					SelectedItem = AList.getItemAtPosition(pos);
					listposition = pos;
					// Registering, opening and then unregistering around each tap makes the menu
					// open on a plain click, and only for the view just tapped.
					registerForContextMenu(v);
	    			openContextMenu(v);
	    			unregisterForContextMenu(v);
						
				}
			});
    	    
    	    Download[] downloads = database.GetDownloads();
    	    AList = new DownloadsListAdapter(this, R.layout.custom_notification_layout, downloads,list);
    	    list.setAdapter(AList);
    	    
    	    if (downloads.length > 0) {
    	    	txtLoad.setText(getString(R.string.loading));
    	    	txtLoad.setVisibility(View.GONE);
    	    	list.setVisibility(View.VISIBLE);
    	    }else{ 
    	    	txtLoad.setText(getString(R.string.NoDownload));
    	    }
    	       	   
    	    Updater timer = new Updater();
    	    //every 2 seconds
    		updates = new Timer();
    		// Starts after 1 ms and repeats every 2000 ms; TimerTask.run executes on the Timer's
    		// own thread, which is why Updater posts to handler instead of touching views.
    		updates.schedule(timer, 1,2000);
	    }

	    @Override
	    protected void onDestroy() {
	    	// the list is no longer refreshed once the screen is gone
	    	updates.cancel();
	    	super.onDestroy();
	    }
	 
	 @Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
	    }
	 
		/**
		 * ArrayAdapter counts rows from the array given to its constructor, while getView reads
		 * objects, so only an equal-length array can be swapped in place. With an equal length the
		 * ListView keeps its adapter; otherwise a new adapter replaces it. Example: 3 rows shown
		 * and 4 in the database builds a new adapter. Any exception is swallowed, so a failing
		 * read just skips that tick.
		 */
		public void UpdateUI(){
			try{
			Download[] downloads = database.GetDownloads();
			if(downloads.length == AList.objects.length){
				//if list size is equal download list size, refresh data
				AList.objects = downloads;
				AList.notifyDataSetChanged();
			}else{
				//if list size is not equal download list size, recreate adapter
				AList = new DownloadsListAdapter(DownloadManager.this, R.layout.custom_notification_layout, downloads,list);
				list.setAdapter(AList);
			}
			}catch(Exception ex){};
		}

	 
	    class Updater extends TimerTask {
			public void run() {	  
	    		handler.post(new Runnable() {
					 @Override
                     public void run() {
			    			UpdateUI();
					 }
	    		});
			}
		}

	    
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        return true;
	   }
	    
		/**
		 * No item is handled; returning false leaves the selection to the default handling.
		 */
		public boolean onOptionsItemSelected(MenuItem item){
			int itemId = item.getItemId();
			return false;
		}
		
		/**
		 * Item ids, not labels, decide the action in onContextItemSelected. Id 6 appears as Stop
		 * for status 0 and as Resume for statuses 2, 3 and -1. Example: status 1 with the file
		 * present gives ids 8, 2, 4, 5; status 1 with the file gone gives 4, 5, 7.
		 */
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			File f = new File(SelectedItem.FileName);
			
			// Status 1 is a finished download, 0 one still running
			if(SelectedItem.Status == 1 && f.exists()){
				menu.add(0, 8, 0, getString(R.string.Open_Playlist));
				menu.add(0, 2, 0, "Edit");
			}

			menu.add(0, 4, 0, getString(R.string.Delete));
			
			if(SelectedItem.Status == 1 )
				menu.add(0, 5, 0, getString(R.string.DeleteFL));
			
			if(SelectedItem.Status == 0){
				menu.add(0, 6, 0, getString(R.string.Stop));
			}

			if(SelectedItem.Status == 2 || SelectedItem.Status == 3 || SelectedItem.Status == -1 ){
						menu.add(0, 6, 0, getString(R.string.Resume));
			}
			
			if(SelectedItem.Status != 0 && f.exists() == false )
				menu.add(0, 7, 0, getString(R.string.Redownload));
		}
		
		
		
		
		public boolean onContextItemSelected(MenuItem item){
			
			
			// Every id except 4, 5, 6 and 7 reaches the final return true, including 2 after its
			// break and 8.
			switch(item.getItemId()){
			
			
			case 2:
			    
			    // Copies the row's file to Video.mp4 in a videokit folder on external storage,
			    // then passes that single path to EstoreActivity in a list extra named list.
			    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				
				path = path +"/videokit";
				File dir = new File(path);
				if(!dir.exists())
					dir.mkdirs();
				
				File file = new File(dir.getAbsolutePath(), "Video.mp4");
				
				InputStream is = null;
				OutputStream os = null;
				try {
					// The row comes from a fresh read indexed by listposition, not from
					// SelectedItem.
					Download download = database.GetDownloads()[listposition];
					Log.i("filename", download.FileName);
				   is = new FileInputStream(new File(download.FileName));
				   os = new FileOutputStream(file);
				   byte[] buffer = new byte[1024];
				   int length;
				   // read returns -1 at the end of the stream, and copying stops at the first read
				   // that returns 0 or less.
				   while ((length = is.read(buffer)) > 0) {
				      os.write(buffer, 0, length);
				   }
				   is.close();
				   os.close();
			
				}catch(Exception e){
					e.printStackTrace();
				}
				
				String a = Environment.getExternalStorageDirectory().getAbsolutePath()+"/videokit/Video.mp4";
				// This local shadows the ListView field, which is why the later cases reach the
				// ListView as this.list.
				ArrayList<String> list = new ArrayList<String>();
				list.add(a);
				
								
				Intent intent = new Intent(this,EstoreActivity.class);
				
				intent.putStringArrayListExtra("list", list);
				startActivity(intent);
				break;
			
			// Removes the database row, the MediaStore video entry whose _data column equals the
			// path, and the file itself, then rebuilds the adapter the same way onCreate does.
			case 4:
				
				// The list stays hidden unless rows remain after the rebuild.
				txtLoad.setVisibility(View.VISIBLE);
				this.list.setVisibility(View.GONE);
				
				database.DeleteDownload(SelectedItem.NotifyID);
				 Log.i("","file delted" +SelectedItem.FileName);
				 String where = "_data=?";
				 getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, new String[] { SelectedItem.FileName });
				 File f = new File(SelectedItem.FileName);
				 f.delete();
				 Toast.makeText(getBaseContext(), getString(R.string.FileDeleted), Toast.LENGTH_SHORT).show();
					
				Download[] downloads = database.GetDownloads();
					AList = new DownloadsListAdapter(this, R.layout.custom_notification_layout, downloads,this.list);
	        	    this.list.setAdapter(AList);
	        	    
	        	    if (downloads.length > 0) {
	        	    	txtLoad.setText(getString(R.string.loading));
	            	    txtLoad.setVisibility(View.GONE);
	            	    this.list.setVisibility(View.VISIBLE);
	        	    }else{
	        	    	txtLoad.setText(R.string.NoDownload);
	        	    }
	        	    
				return true;

			// Like case 4, but only the database row is removed; the file and its media entry
			// stay.
			case 5:
				
				txtLoad.setVisibility(View.VISIBLE);
				this.list.setVisibility(View.GONE);
				database.DeleteDownload(SelectedItem.NotifyID);
				
				// downloads is the local declared in case 4; switch cases share one scope, so it
				// is reassigned here.
				downloads = database.GetDownloads();
		 		AList = new DownloadsListAdapter(this, R.layout.custom_notification_layout, downloads,this.list);
        	    this.list.setAdapter(AList);
        	    
        	    if (downloads.length > 0) {
        	    	txtLoad.setText(getString(R.string.loading));
            	    txtLoad.setVisibility(View.GONE);
            	    this.list.setVisibility(View.VISIBLE);
        	    }else{
        	    	txtLoad.setText(getString(R.string.NoDownload));
        	    }
				return true;

			// Sends SR with the row's NotifyID; this one id serves both the Stop and the Resume
			// labels.
			case 6:
				Intent intent2 = new Intent(getBaseContext(), DownloadService.class);
    			intent2.putExtra("Action", "SR");
    		    intent2.putExtra("NotifyID", SelectedItem.NotifyID);
    		    getBaseContext().startService(intent2);
				return true;

			// The file at the row's path is deleted before Redl is sent to the service.
			case 7:
				File dlfile = new File(SelectedItem.FileName);
				dlfile.delete();
				Intent intent3 = new Intent(getBaseContext(), DownloadService.class);
				intent3.putExtra("Action", "Redl");
				intent3.putExtra("NotifyID", SelectedItem.NotifyID);
    		    getBaseContext().startService(intent3);
				return true;
			
			// Only checks connectivity and logs the position and file name; any exception, such as
			// a position past the end of a fresh read, is ignored.
			case 8:
				try{
					boolean onlineorofline = Utils.isOnline(this);
						Log.i("pos", listposition+"" );
					Log.i("filename", (database.GetDownloads()[listposition].FileName));
				}catch(Exception e){
				}
				
			}
			
			return true;
			
		}
		
}
