/*
 * Shows a paged wall of posts and lets the user post a new one. getpost requests a page by start
 * index, parses the JSON "query" array and appends each post's fields to six parallel lists.
 * MyBaseAdapter renders those lists by position. The first page loads through GetPost from
 * onViewCreated. Pulling up raises listIndex by 15 and loads the next page with an inline task,
 * and tapping a row opens CommentonShareurThought with that post's fields. Postdata sends the
 * typed text through POSTCOMMENT and, on success, clears the lists and reloads from the start.
 * Background and UI callbacks share responseValue, Return and postcomments.
 */
package com.alrelor.zalvirio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrelor.R;
import com.alrelor.zalvirio.util.SelectableRoundedImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareurThoughts extends Fragment {

	ImageLoader loader;
	SelectableRoundedImageView commentorpic;
	DisplayImageOptions options;
	ImageView postmycomment;
	private PullToRefreshListView mPullRefreshListView;
	SharedPreferences preference;
	/**
	 * Return holds POSTCOMMENT's reply. It is null when the last post failed.
	 */
	String Return, picture_id;
	ListView postlists;
	
	TextView commenter_name,post_comments,comment_number,comment_time;
	MyBaseAdapter adapter;
	ProgressDialog loading;
	/**
	 * Start index of the last page requested; each pull-up adds 15, and a successful post resets
	 * it to 0.
	 */
	int listIndex = 0;
	/**
	 * Set to 1 when getpost parses a non-empty array and 0 when it parses an empty one. It keeps
	 * its previous value when the request or the parsing fails.
	 */
	int responseValue =0;
	EditText ET_Comments;
	String url_get_post = "http://www.community-portal.example/apps/webApi/portal2/index.php/jsonwall2?startindex=",
			url_my_post="http://www.community-portal.example/apps/webApi/portal2/index.php/jsonwall2/postwall/",
			url_get_cmnt = "http://www.community-portal.example/apps/webApi/portal2/index.php/jsonwall2/get_comment/";
	/**
	 * The six lists are kept in step: getpost appends one entry to each per post, so index i names
	 * the same post in all of them.
	 */
	ArrayList<String> NAME = new ArrayList<String>();
	ArrayList<String> time = new ArrayList<String>();
	ArrayList<String> number = new ArrayList<String>();
	ArrayList<String> COMMENTS = new ArrayList<String>();
	ArrayList<String> MSG_ID = new ArrayList<String>();
	ArrayList<String> PIC_ID = new ArrayList<String>();
	/**
	 * Text of the post being sent. Postdata sets it, and GetPost logs it and resets it to "".
	 */
	String postcomments = "";
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.activity_shareurthought, container,false);	
		postmycomment = (ImageView)v.findViewById(R.id.postmythought);
		ET_Comments = (EditText)v.findViewById(R.id.MyThought);
		
		
		preference = getActivity().getSharedPreferences("ZALVIRIO", getActivity().MODE_PRIVATE);
		loader=ImageLoader.getInstance();
		// The loader is a process-wide singleton, configured here with defaults before any row
		// asks it for an image.
		loader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		mPullRefreshListView = (PullToRefreshListView)v.findViewById(R.id.sharedThought);
		
		return v;
	}
	
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		
		// Only the bottom pull triggers a refresh, which is what pages further down the wall.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mPullRefreshListView.setShowIndicator(false);
		mPullRefreshListView.setPullLabel("Loading");
		postlists = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(postlists);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				listIndex = listIndex + 15;
				String wall_link=url_get_post + listIndex;
				Log.d("WALL LINK",String.valueOf(wall_link));
				new AsyncTask<String, Void, Void>() {
					String resp;
					ProgressDialog dialog;
					@Override
					protected void onPreExecute() {
						// getpost adds the next page to the lists on another thread: the list gets them in onPostExecute
						postlists.setAdapter(null);
						super.onPreExecute();
					}
					
					@Override
					protected Void doInBackground(String... params) {
						getpost(params[0]);
						
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						// Reattaching the adapter rebuilds the rows from the lists that getpost
						// has just extended.
						postlists.setAdapter(adapter);
						mPullRefreshListView.onRefreshComplete();
						 // For example, a pull with listIndex 15 that returns posts selects row
						 // 15, the first new one. An empty page scrolls back to row 0, but
						 // listIndex stays 15, so the next pull asks for 30.
						 if(responseValue > 0){
							 Log.d("WAll Size",String.valueOf(responseValue));
							 postlists.setSelection(listIndex);
							 postlists.smoothScrollToPosition(listIndex);
						 }else{
							 postlists.setSelection(listIndex - 15);
							 postlists.smoothScrollToPosition(listIndex - 15);
							 Toast.makeText(getActivity(), "No more post to read", Toast.LENGTH_LONG).show();
						 }	
						super.onPostExecute(result);
					}
					
				}.execute(url_get_post + listIndex);
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
		BitmapFactory.Options bfo=new BitmapFactory.Options();
				 bfo.inSampleSize = 3;
				 bfo.inScaled = true;
		// Shows a stub image while a picture loads and a placeholder for an empty URI, and caches
		// images in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.no_profile) // Display Stub Image
        .showImageForEmptyUri(R.drawable.no_image) // If Empty image found
        .cacheInMemory() // Cache image in MEMORY?
        .cacheOnDisc() // Cache image on DISC?
        .build();
		postmycomment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Postdata().execute();
			}
		});
				// The adapter exists before the first GetPost starts, so its onPostExecute can
				// attach it.
				adapter = new MyBaseAdapter();
		
		ConnectiveCheckingActivity connective=new ConnectiveCheckingActivity(getActivity());
		Boolean b=connective.getConnection();
		if(b){
			Log.d("PullToRefreshURL", url_get_post+String.valueOf(listIndex));
			new GetPost().execute(url_get_post+String.valueOf(listIndex));
		}else{
			connective.showalert();
		}	
		
		postlists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick (AdapterView<?> a, View vw, int index, long n) {
		    	Intent i = new Intent(getActivity(),CommentonShareurThought.class);
		    	// The clicked position is lowered by one before it indexes the parallel lists. The
		    	// six extras carry that post to the comment screen.
		    	i.putExtra("msg_id", MSG_ID.get(index - 1));
		    	i.putExtra("NAME", NAME.get(index - 1));
		    	i.putExtra("number", number.get(index - 1));
		    	i.putExtra("time", time.get(index - 1));
		    	i.putExtra("COMMENT", COMMENTS.get(index - 1));
		    	i.putExtra("pictureid", PIC_ID.get(index - 1));
				startActivity(i);
		        
		    }
		});
	}
	@Override
	public void onDestroy() {
		// a load still running when the screen goes (e.g. on rotation) must not keep its dialog
		if (loading != null)
			loading.dismiss();
		super.onDestroy();
	}
	public class GetPost extends AsyncTask<String, Void, Void>{
		ProgressDialog dialog;
		String resp;
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
			// Kept in a field so onDestroy can dismiss the dialog if the screen goes while the
			// load runs.
			loading = dialog;
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... urls) {
			getpost(urls[0]);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The dialog may already have been dismissed by onDestroy, so it is only dismissed
			// while still showing.
			if (dialog.isShowing())
				dialog.dismiss();
			mPullRefreshListView.onRefreshComplete();
			 // A non-empty postcomments means this reload follows a post; it is logged and
			 // cleared.
			 if(responseValue > 0){
				 if(postcomments.equals("")){
					 postlists.setAdapter(adapter);
				 }else{
					 Log.i("post comments", postcomments);
					 postcomments = "";
					 postlists.setAdapter(adapter);
				 }
				 
			 }else{
				 Toast.makeText(getActivity(), "No more post to read", Toast.LENGTH_LONG).show();
			 }	
			super.onPostExecute(result);
		}
		
	}
	public class MyBaseAdapter extends BaseAdapter {
		String formatted_excerpt;
		 @Override
		 public int getCount() {
		  // NAME sets the count; the other five lists have the same length.
		  return NAME.size();
		 }

		 @Override
		 public Object getItem(int i) {
		  return null;
		 }

		 @Override
		 public long getItemId(int i) {
		  return 0;
		 }

		 @Override
		 public View getView(int i, View view, ViewGroup viewGroup) {
			 LayoutInflater layoutinflater = (LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
				// A fresh row is inflated on every call, and the view argument is not reused. The
				// shared TextView fields therefore point at the most recent row.
				final View listItem = layoutinflater.inflate(R.layout.row_post_for_comments, null);
				commenter_name = (TextView)listItem.findViewById(R.id.commentername);
				post_comments = (TextView)listItem.findViewById(R.id.tv_comments);
				comment_number = (TextView)listItem.findViewById(R.id.comment_numbers);
				comment_time= (TextView)listItem.findViewById(R.id.commentetime);
				commentorpic= (SelectableRoundedImageView)listItem.findViewById(R.id.commentorpic);
				commenter_name.setText(NAME.get(i));
				comment_number.setText(" " + number.get(i));
				comment_time.setText(Constant.datetime(time.get(i)));
				// The post text is rendered as HTML, not as plain text.
				post_comments.setText(Html.fromHtml(COMMENTS.get(i)));
				try{
				// The picture id is appended to a fixed profile-picture base URL.
				loader.displayImage("http://www.community-portal.example/V2/apps/profile/profile_pics/" + PIC_ID.get(i), commentorpic,options);
				}catch(Exception e){
				}
		  return listItem;
		 }
		}
	public void getpost(String url){
		// This client is built with default parameters, not getHttpParameters, so the 30 s
		// timeouts do not apply here.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			org.apache.http.HttpResponse response = httpClient.execute(httpPost);
			HttpEntity httpentity = response.getEntity();
			if (httpentity != null) {
				String jsonresponse = convertStreamToString(httpentity.getContent());
				// convertStreamToString already drops line breaks, so this replace only matters
				// for newlines inside a single line.
				jsonresponse = jsonresponse.replace("\n", "");
				Log.d("server response is :::::", jsonresponse);
				JSONObject jmain;
				try {
					jmain = new JSONObject(jsonresponse);
					// The reply must be an object holding a "query" array. A missing key or field
					// throws JSONException, which is caught, so posts already appended before the
					// bad one stay in the lists.
					JSONArray jarray = jmain.getJSONArray("query");
					Log.d("JSON ARRAY SIZE",String.valueOf(jarray.length()));
					if(jarray.length() > 0){
						responseValue =1;
						Log.d("Wall Data Array Size",String.valueOf(jarray.length()));
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jdata = jarray.getJSONObject(i);
							String msg_id=jdata.getString("msg_id");
							String sender_title=jdata.getString("title");
							String sender_fname=jdata.getString("firstname");
							String sender_lname=jdata.getString("lastname");
							String posts=jdata.getString("message");
							String senderpic=jdata.getString("picture_id");
							// The name parts are joined with single spaces: "Dr", "Ann", "Lee"
							// becomes "Dr Ann Lee".
							NAME.add(sender_title+" "+sender_fname+" "+sender_lname);
							time.add(jdata.getString("created"));
							number.add(jdata.getString("comments_count"));
							COMMENTS.add(posts);
							MSG_ID.add(msg_id);
							PIC_ID.add(senderpic);
							Log.d("title :::::", sender_fname);
							
							Log.d("Content :::::", posts.toString());
						}
						
					}
					else {
						responseValue = 0;
						Log.d("Wall Data Array Size",String.valueOf(jarray.length()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e("Exception", "error Unsupported encoding exception");
		} catch (ClientProtocolException e1) {
			Log.e("Exception", "error client protocol exception");
			e1.printStackTrace();
		} catch (IOException e2) {
			Log.e("Exception", "error  io exception");
			e2.printStackTrace();
		}
	}
	 /**
	  * POSTCOMMENT uses these settings: 30 s to connect and 30 s to wait for data, with UTF-8
	  * content.
	  */
	 public static HttpParams getHttpParameters() {
	        // Set the timeout in milliseconds until a connection is established.
	        // The default value is zero, that means the timeout is not used.
	        int timeoutConnection = 30000;
	        HttpParams httpParameters = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
	        int timeoutSocket = 30000;
	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	        HttpProtocolParams.setContentCharset(httpParameters, "UTF-8"); 
	        HttpProtocolParams.setHttpElementCharset(httpParameters, "UTF-8"); 
	        return httpParameters;
	    }

	public class Postdata extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null Return means POSTCOMMENT failed, so the list and the typed text stay as they
			// were.
			if (Return == null) {
				// not posted: keep the typed thought so it can be sent again
				Toast.makeText(getActivity(), "Error Occured", Toast.LENGTH_LONG).show();
				return;
			}
			// The adapter is detached and every list emptied, with listIndex reset to 0, so the
			// reload rebuilds the wall from the first page.
			postlists.setAdapter(null);
			NAME.clear();
			COMMENTS.clear();
			time.clear();
			number.clear();
			MSG_ID.clear();
			PIC_ID.clear();
			listIndex = 0;
			new GetPost().execute(url_get_post);
			ET_Comments.setText("");
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) 
		{

			// The text is read into the shared field, and POSTCOMMENT sends it from there.
			postcomments = ET_Comments.getText().toString();
			Log.i("post URL", url_my_post);
			POSTCOMMENT(url_my_post);

			return null;
		}

	}
	 public void POSTCOMMENT( String Url){
	     DefaultHttpClient httpclient = new DefaultHttpClient(getHttpParameters());
	        BasicResponseHandler responseHandler = new BasicResponseHandler();
	          HttpPost httppost = new HttpPost(Url);
	          Return = null; // the server's reply once the thought is posted
	          try {
	              //add name value pairs for sending with the post method
	              List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
	              // The user id comes from preferences and is "" when none is stored.
	              nameValuePairs.add(new BasicNameValuePair("user_id",preference.getString("USERID", "")));
	              nameValuePairs.add(new BasicNameValuePair("comment",postcomments));
	              
	              // Both fields are sent as a UTF-8 form-encoded body.
	              httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	              //Making the Post to the URL, returns the response
	              String response = httpclient.execute(httppost, responseHandler);
	              Log.d("server response is :::::", response);
	              // Return is only set once execute returns a reply. A status of 300 or more makes
	              // BasicResponseHandler throw, so Return stays null.
	              Return = response;
	          }
	          catch (UnsupportedEncodingException e) {
	              e.printStackTrace();
	              Log.e("Exception", "error Unsupported encoding exception");
	          }
	          catch (ClientProtocolException e1) {
	              Log.e("Exception", "error client protocol exception");
	              e1.printStackTrace();
	          }
	          catch (IOException e2) {
	              Log.e("Exception", "error  io exception");
	              e2.printStackTrace();
	          }
	     
	     
	 }
	 /**
	  * Reads line by line and drops the line terminators, so "a\nb" becomes "ab". A read error
	  * returns whatever was read before it.
	  */
	 public String convertStreamToString(InputStream is) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();

			String line = null;

			try {

				while ((line = reader.readLine()) != null) {

					sb.append(line);

				}

			} catch (IOException e) {

				e.printStackTrace();

			}

			return sb.toString();

		}
	 

}
