/*
 * Shows a list of blog posts fetched from the URL passed in the launching intent, and opens a
 * detail screen for the chosen post. onCreate reads the "Title" and "URL" extras, checks
 * connectivity and starts GetBlogData. GetBlogData's background step calls Retrivedata, which
 * appends one entry per post to ID, TITLE, CONTENT, EXCERPT, DATE, AUTHOR and COMMENTS, so those
 * lists stay index-aligned. onPostExecute then attaches MyBaseAdapter, which reads the lists by
 * position. Tapping a row or its read view sends that index's fields to BlogPopupActivity, plus a
 * per-post comment URL for two known page titles.
 */
package com.alrelor.zalvirio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrelor.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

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

public class BlogActivity extends Activity {
	
	/**
	 * Handed to ConnectiveCheckingActivity for the connection check and alert.
	 */
	Context context = this;
	/**
	 * Created in GetBlogData.onPreExecute, so it stays null when no connection was found and the
	 * task never started.
	 */
	ProgressDialog dialog ;
	ListView listview;
	/**
	 * Per-post parallel lists, written on the background thread by Retrivedata and read on the UI
	 * thread only after onPostExecute has attached the adapter.
	 */
	public ArrayList<String> ID = new ArrayList<String>();
	public ArrayList<String> TITLE = new ArrayList<String>();
	public ArrayList<String> CONTENT = new ArrayList<String>();
	public ArrayList<String> EXCERPT = new ArrayList<String>();
	public ArrayList<String> DATE = new ArrayList<String>();
	public ArrayList<String> AUTHOR = new ArrayList<String>();
	public ArrayList<String> COMMENTS = new ArrayList<String>();
	public ArrayList<String> NO_OF_COMMENTS = new ArrayList<String>();
	/**
	 * Launching intent extras: "Title" fills the header and picks the comment URL, and "URL" is
	 * the feed that GetBlogData downloads.
	 */
	Bundle Extra;
	ImageView back;
	PopupWindow popupWindow;
	/**
	 * Screen width in pixels, read in onCreate before popupWindow() runs, because that method
	 * sizes the popup from it.
	 */
	int width;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity if it is destroyed
		// while loading.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects requestFeature once content has
		// been set.
		removeTitleBar();
		setContentView(R.layout.activity_blog);
		
		TextView PAGE_TITLE = (TextView)findViewById(R.id.PAGE_TITLE);
		listview = (ListView)findViewById(R.id.listview);
		Extra=getIntent().getExtras();
		PAGE_TITLE.setText(Extra.getString("Title"));
		back = (ImageView) findViewById(R.id.icon);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				finish();
			}
		});
		 ImageView actionBar = (ImageView) findViewById(R.id.action_bar);
		 

	        DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        
	        int	height = metrics.heightPixels;
        
	        // Width is stored in the field so that popupWindow() below can use it.
	        width = metrics.widthPixels;
	      

	        // Built once and reused for every tap on the action-bar image.
	        popupWindow = popupWindow();

	        actionBar.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                if( view.getId() == R.id.action_bar ) {
	                    // Anchors the popup under the tapped image, shifted 5 pixels left.
	                    popupWindow.showAsDropDown(view, -5, 0);
	                }
	            }
	        });
		 ConnectiveCheckingActivity checking = new ConnectiveCheckingActivity(context);
		
		// Without a connection no download starts, so the list stays empty and only the alert is
		// shown.
		if(checking.getConnection())
		{
			new GetBlogData().execute(); 
		}
		else
		{
			 checking.showalert();
		}
		listview.setOnItemClickListener(new OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
					// Sends every field at the tapped index, which relies on the lists being
					// appended together in Retrivedata.
					Intent intent= new Intent(BlogActivity.this,BlogPopupActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("TITLE", TITLE.get(position));
					intent.putExtra("Content", CONTENT.get(position));
					intent.putExtra("date", DATE.get(position));
					intent.putExtra("author", AUTHOR.get(position));
					intent.putExtra("comments", COMMENTS.get(position));
					intent.putExtra("pagetitle", Extra.getString("Title"));
					
					
					// view_URL is set only for these two page titles and puts the post's ID into
					// the query. BlogPopupActivity downloads the post's comments from that URL.
					if(Extra.getString("Title").equals("Cell Leaders' Blog"))
					{
						intent.putExtra("view_URL","http://www.church-portal.example/leadersblog/?p="+ID.get(position)+"&json=1");
					}
					else 
					if(Extra.getString("Title").equals("Media blog"))
					{
						intent.putExtra("view_URL","http://www.church-portal.example/vblog/?p="+ID.get(position)+"&json=1");
					}
				
				startActivity(intent);
			}
		});
	}
	  public void removeTitleBar()
	    {
	    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
														WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }
	  /**
	   * Builds a focusable popup that holds a ListView backed by ActionAdapter, and its item
	   * clicks do nothing. The width is three quarters of the screen, so a 1080-pixel screen gives
	   * (1080*3)/4 = 810 pixels, and the height wraps the list.
	   */
	  public PopupWindow popupWindow() {
	        final PopupWindow popupWindow = new PopupWindow(this);
	        ListView listView = new ListView(this);
	        ActionAdapter actionAdapter = new ActionAdapter(this);
	        listView.setAdapter(actionAdapter);

	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            }
	        });

	        // Focusable lets the popup take input such as the back key, which closes it.
	        popupWindow.setFocusable(true);
	        popupWindow.setWidth((width * 3)/4);
	        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
	        popupWindow.setContentView(listView);

	        return popupWindow;
	    }
	
	/**
	 * Runs on the background thread from doInBackground. It POSTs an empty form, expects a JSON
	 * object with a "posts" array, and appends each post's fields to the lists. Every field of a
	 * post is read before anything is added, so a JSON error inside one post stops the loop
	 * without leaving the lists misaligned, and posts added earlier remain. Network and JSON
	 * errors are only logged.
	 */
	public void Retrivedata(String url)
	{
		DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());
		  ResponseHandler<String> responseHandler = new BasicResponseHandler();
		  HttpPost httpPost = new HttpPost(url);
		 
		  try {
		   // The parameter list is empty, so the POST body is an empty form.
		   ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		   httpPost.setEntity(new UrlEncodedFormEntity(postParameters,HTTP.UTF_8));
		 
		   // BasicResponseHandler returns the body as a string and throws an
		   // HttpResponseException, which is a ClientProtocolException, on a status of 300 or
		   // more. The catch below handles that.
		   String response = httpClient.execute(httpPost,responseHandler);
		   Log.d("server response is :::::", response);
		   try {
			   JSONObject jo= new JSONObject(response);
			   JSONArray ja =  jo.getJSONArray("posts");
			   String formattedDate = null;
			   for(int i = 0; i < ja.length(); i++)
			   {
				   JSONObject j = ja.getJSONObject(i);
				   String title = j.getString("title");
				   String excerpt = j.getString("excerpt");
				   String content = j.getString("content");
				   String date = j.getString("date");
				   String id = j.getString("id");
				   try {
					    // Parsing and then formatting with the same pattern normalises the text.
					    // On a ParseException, formattedDate keeps the previous post's value, or
					    // null for the first post.
					    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					    Date d = sdf.parse(date);
					   formattedDate = sdf.format(d);
					    
					} catch (ParseException e) {
					    e.printStackTrace();
					}
				  
				   JSONObject jauthor = j.getJSONObject("author");
				   String author = jauthor.getString("name");
				   
				   JSONArray jcomments = j.getJSONArray("comments");
				   // Only the count is kept, so a post with 3 comments stores "3 Comments" in
				   // COMMENTS.
				   int no_of_comments = jcomments.length();
				   
				   TITLE.add(title);
				   CONTENT.add(content);
				   EXCERPT.add(excerpt);
				   AUTHOR.add(author);
				   DATE.add(formattedDate);
				   COMMENTS.add(no_of_comments+" Comments");
				   ID.add(id);
					
				   Log.d("title :::::",title);
				   Log.d("Content :::::",content.toString());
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
	 * Both the connection and the socket timeout are 30000 ms, which is 30 seconds, and content
	 * and header charsets are set to UTF-8.
	 */
	public static HttpParams getHttpParameters() {

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
		HttpProtocolParams.setHttpElementCharset(httpParameters, "UTF-8");

		return httpParameters;

	} 
	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground fills the lists through
	 * Retrivedata, and onPostExecute dismisses the dialog and attaches the adapter.
	 */
	public class GetBlogData extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(BlogActivity.this);
			dialog.setMessage("Loading...");
			// Not cancelable, so the user cannot dismiss it while the download is running.
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			  Retrivedata(Extra.getString("URL"));
			return null;
		}
		
		protected void onPostExecute(Void result) {
			
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// The adapter is attached only after loading, so getCount already sees the final
				// list size.
				listview.setAdapter(new MyBaseAdapter());
			
			super.onPostExecute(result);
		}
	
}
	/**
	 * Gives one row per TITLE entry. getItem and getItemId return fixed values, because the click
	 * handlers work from the position alone. Each getView call inflates a new row instead of
	 * reusing the recycled view.
	 */
	public class MyBaseAdapter extends BaseAdapter
	{	String formatted_excerpt ; 
		
		@Override
		public int getCount() {
			return TITLE.size();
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
			view = inflater.inflate(R.layout.row_blog, null);
			TextView Blog_Title = (TextView)view.findViewById(R.id.Blog_Title);
			TextView Blog_read = (TextView)view.findViewById(R.id.Blog_read);
			Blog_Title.setText(TITLE.get(position));
			TextView Blog_excerpt=(TextView)view.findViewById(R.id.Blog_excerpt);
			
			TextView DATE_TIME = (TextView)view.findViewById(R.id.date_time);
			TextView COMNT_COUNT = (TextView)view.findViewById(R.id.comnt_count);
		
			DATE_TIME.setText(DATE.get(position));
			COMNT_COUNT.setText(COMMENTS.get(position));
			
			try {
				String excerpt = EXCERPT.get(position).toString();
				if((excerpt != null) || (!excerpt.equals("")))
					{
					// keep only the text before the first line break
					formatted_excerpt = excerpt.substring(0,excerpt.indexOf("<br"));
				}
				Log.i("test", ""+formatted_excerpt);
			} catch (Exception e) {
				
					// Reached when the excerpt is null or contains no "<br". In that case indexOf
					// gives -1 and substring throws, so the row shows a paragraph holding a single
					// dot.
					formatted_excerpt="<p>.</p>\n";
					
				
			}
			// Html.fromHtml renders the HTML markup of the cut excerpt as styled text.
			Blog_excerpt.setText(Html.fromHtml(formatted_excerpt));
			// Sends the same extras as the row click set up in onCreate, so a change to either
			// handler needs the same change in the other.
			Blog_read.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent= new Intent(BlogActivity.this,BlogPopupActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("TITLE", TITLE.get(position));
					intent.putExtra("Content", CONTENT.get(position));
					intent.putExtra("date", DATE.get(position));
					intent.putExtra("author", AUTHOR.get(position));
					intent.putExtra("comments", COMMENTS.get(position));
					intent.putExtra("pagetitle", Extra.getString("Title"));
					if(Extra.getString("Title").equals("Cell Leaders' Blog"))
						{
							intent.putExtra("view_URL","http://www.church-portal.example/leadersblog/?p="+ID.get(position)+"&json=1");
						}
						else 
						if(Extra.getString("Title").equals("Media blog"))
						{
							intent.putExtra("view_URL","http://www.church-portal.example/vblog/?p="+ID.get(position)+"&json=1");
						}
					 
					
					startActivity(intent);
					
				}
			});
			
			
			return view;
		}
	}}
