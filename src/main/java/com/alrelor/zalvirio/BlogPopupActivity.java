/*
 * Shows one blog post passed in through intent extras, then downloads and lists its comments.
 * onCreate fills the header, title and HTML content, builds the comment popup and, when a
 * connection exists, starts GetData. GetData's background step calls DownloadComments with the
 * "view_URL" extra, which appends to NAME, CONTENT and DATE. Its onPostExecute then calls
 * setcommentslist to add one row per comment to a LinearLayout. The comment button opens a popup
 * whose post button only closes it.
 */
package com.alrelor.zalvirio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrelor.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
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

public class BlogPopupActivity extends Activity{

	Button buttonShowDropDown;
	LinearLayout listview;
	/**
	 * popupWindow is built in onCreate and shown by the comment button.
	 */
	PopupWindow popupWindow,popupwindow; 
	LayoutInflater mInflater;
	RelativeLayout row;
	Bundle extra;
	EditText fn,ctry,comm ,edittext ;
	Context context = this;
	/**
	 * Screen width in pixels, read in onCreate before popupWindow() runs.
	 */
	int width;
	 String[] item={"Sample Commenter","Sample Commenter","Sample Commenter","Sample Commenter",
     		"Sample Commenter","Sample Commenter","Sample Commenter","Sample Commenter"
     		};
	
	/**
	 * NAME, DATE and CONTENT are parallel lists. DownloadComments appends one entry to each
	 * per comment.
	 */
	ArrayList<String> NAME = new ArrayList<String>();
	ArrayList<String> DATE = new ArrayList<String>();
	ArrayList<String> CONTENT = new ArrayList<String>();
	TextView page_title;
	String id;
	/**
	 * Created in GetData.onPreExecute, so it stays null if no connection was found.
	 */
	ProgressDialog dialog;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity if it is destroyed
		// mid-load.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requestFeature fails once content has been set.
		removeTitleBar();
		setContentView(R.layout.activity_blogpopup);
		
		extra = getIntent().getExtras();
		TextView Blog_Title = (TextView)findViewById(R.id.BLOG_TITLE);
		TextView Blog_Content = (TextView)findViewById(R.id.BLOG_CONTENT);
		page_title = (TextView) findViewById(R.id.page_title);
		String title = extra.getString("TITLE");
		String content = extra.getString("Content");
		String date = extra.getString("date");
		String author = extra.getString("author");
		String comments = extra.getString("comments");
		
		page_title.setText(extra.getString("pagetitle"));
		Blog_Title.setText(title);
		
		// The post content is HTML and is rendered as styled text.
		Blog_Content.setText(Html.fromHtml(content)); 
		
		listview = (LinearLayout) findViewById(R.id.listview);
		comm = (EditText) findViewById(R.id.comm);
		 DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        
	        
	      
	        
	        width = metrics.widthPixels;
	        // the popup takes three quarters of this width, so it is built after reading it
	        popupWindow = popupWindow();
		
		ConnectiveCheckingActivity checking = new ConnectiveCheckingActivity(context);
		
		ImageView back = (ImageView) findViewById(R.id.icon);
		
		  back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});
		 mInflater = getLayoutInflater();
		 
		 // The id check limits the popup to the comment button.
		 final OnClickListener click = new OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                if( view.getId() == R.id.btn) {
	                    // Shows the popup under the button, shifted 5 pixels left.
	                    popupWindow.showAsDropDown(view, -5, 0);
	                }
	            }
	        };
	        
	        buttonShowDropDown = (Button)findViewById(R.id.btn);
	        buttonShowDropDown.setOnClickListener(click);
	        
	        // Without a connection no comments are downloaded, and only the alert is shown.
	        if(checking.getConnection())
			{	
				new GetData().execute();
			}
	        else
	        {
	        	checking.showalert();
	        }
	}
	/**
	 * Inflates R.layout.popup into a focusable popup that is three quarters of the screen wide. A
	 * 720-pixel screen gives (720*3)/4 = 540 pixels. The post_comments button only dismisses the
	 * popup.
	 */
	public PopupWindow popupWindow() {

        

    	   // initialize a pop up window type
	        final PopupWindow popupWindow = new PopupWindow(this);
	        popupWindow.setFocusable(true);
	        popupWindow.setWidth((width * 3)/4);
	        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
	    
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			
			View layout = inflater.inflate(R.layout.popup, null);
			
			popupWindow.setContentView(layout);
			
			Button btn = (Button) layout.findViewById(R.id.post_comments);
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					popupWindow.dismiss();
				}
			});
	        return popupWindow;
    }
	/**
	 * Touches views, so it must run on the UI thread after DownloadComments has filled the lists,
	 * as onPostExecute does. It loops over CONTENT and reads NAME and DATE at the same index. Each
	 * comment adds two children, the row and a spacer, so 5 comments add 10 views. A second call
	 * would add the rows again.
	 */
	private void setcommentslist() {

		for(int i = 0; i < CONTENT.size();i++)
		{
			
			View rowitem = mInflater.inflate(R.layout.row_blog_popup, null);
			
            row=(RelativeLayout)rowitem.findViewById(R.id.row);
           
			TextView commenter_name = (TextView)rowitem.findViewById(R.id.commenter_name);
			
			TextView BlogComment = (TextView)rowitem.findViewById(R.id.BlogComment);
			
			TextView BlogDate = (TextView)rowitem.findViewById(R.id.BlogDate);
			
			commenter_name.setText(NAME.get(i));
			
			BlogComment.setText(Html.fromHtml(CONTENT.get(i)));
			
			BlogDate.setText(DATE.get(i));
			
			ImageView img = new ImageView(this);	
			// A transparent spacer 4 pixels tall that separates consecutive comment rows.
			img.setLayoutParams(new  ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,4));
			img.setBackgroundResource(android.R.color.transparent);
			
			
			listview.addView(rowitem);
			listview.addView(img);
            }

		
	}
	
	
	/**
	 * Runs on the background thread. It POSTs an empty form and expects an object whose "post"
	 * object holds a "comments" array, each entry with name, content and date. All three fields
	 * are read before any is added, so a JSON error stops the loop without misaligning the lists,
	 * and comments added earlier remain.
	 */
	public void DownloadComments(String url)
	{
		DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());
		  ResponseHandler<String> responseHandler = new BasicResponseHandler();
		  HttpPost httpPost = new HttpPost(url);
		 
		  try {
		   ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		   httpPost.setEntity(new UrlEncodedFormEntity(postParameters,HTTP.UTF_8));
		 
		   // A status of 300 or more makes BasicResponseHandler throw a ClientProtocolException,
		   // which is caught below.
		   String response = httpClient.execute(httpPost,responseHandler);
		   Log.d("server response is :::::", response);
		   try {
			JSONObject jo = new JSONObject(response);
			JSONObject jpost = jo.getJSONObject("post");
			JSONArray array = jpost.getJSONArray("comments");
			for(int i = 0; i < array.length(); i++)
			{
				JSONObject ja = array.getJSONObject(i);
				String name = ja.getString("name");
				String content = ja.getString("content");
				String date = ja.getString("date");
				NAME.add(name);
				CONTENT.add(content);
				DATE.add(date);
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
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
		  httpClient.getConnectionManager().shutdown();
	}
	/**
	 * Uses 30-second connection and socket timeouts, with UTF-8 for both body and headers.
	 */
	public static HttpParams getHttpParameters() {

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
		HttpProtocolParams.setHttpElementCharset(httpParameters, "UTF-8");

		return httpParameters;

	}
	  public void removeTitleBar()
	    {
	    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
														WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }
	  
	  /**
	   * Shows a non-cancelable dialog, downloads the comments off the UI thread, then dismisses
	   * the dialog and builds the rows.
	   */
	  public class GetData extends AsyncTask<Void, Void, Void>
		{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				

				
				dialog = new ProgressDialog(BlogPopupActivity.this);
				dialog.setMessage("Loading...");
				dialog.setCancelable(false);
				dialog.show();
				super.onPreExecute();
			}
	
			protected void onPostExecute(Void result) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				setcommentslist();
				super.onPostExecute(result);
			}

			
	
			@Override
			protected Void doInBackground(Void... arg0) {
				// view_URL is the per-post comment URL placed in the intent by BlogActivity.
				DownloadComments(extra.getString("view_URL").toString());
				return null;
		}
		

		}
	
	
	
	
	
	/**
	 * Gives one row per NAME entry, using the same row layout and fields as setcommentslist.
	 */
	public class MyBaseAdapter extends BaseAdapter
	{	
		
		@Override
		public int getCount() {
			return NAME.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_blog_popup, null);
			
			TextView commenter_name = (TextView)view.findViewById(R.id.commenter_name);
			
			TextView BlogComment = (TextView)view.findViewById(R.id.BlogComment);
			
			TextView BlogDate = (TextView)view.findViewById(R.id.BlogDate);
			
			commenter_name.setText(NAME.get(position));
			
			BlogComment.setText(Html.fromHtml(CONTENT.get(position)));
			
			BlogDate.setText(DATE.get(position));
			
			return view;
		}
	}
	
	
}
