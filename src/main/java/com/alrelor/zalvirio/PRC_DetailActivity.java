/*
 * Shows one of several event information sections on a single screen, chosen by the NAME string
 * extra of the launching intent. onCreate makes that section's layout visible and then does one of
 * three things: starts a background load, opens a web page, or hands off to another activity. Each
 * load is an AsyncTask that shows the shared progress dialog and POSTs to a JSON endpoint on a
 * worker thread. It then stores the reply in activity fields or parallel lists and binds them to a
 * TextView or ListView adapter on the UI thread. The expectations section also lets the user post
 * a comment, after which its list is cleared and fetched again.
 */
package com.alrelor.zalvirio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.design.widget.TabLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrelor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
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

/**
 * All loaded data is kept in activity fields, so the inner tasks and adapters can share it
 * directly without passing it along.
 */
public class PRC_DetailActivity extends Activity {
	static final int DRAG = 1;
	static final int NONE = 0;
	static final int ZOOM = 2;
	/**
	 * Its NAME entry selects the section. Highlight, Transport and MyBaseAdapter read it again
	 * later, so it must stay the same for the activity's whole life.
	 */
	Bundle extras;
	ImageLoader loader;
	DisplayImageOptions options, optionstwo;
	/**
	 * POSTCOMMENT reads the USERID entry from these preferences and sends an empty user_id when
	 * none is stored.
	 */
	SharedPreferences preference;
	String about_title;
	String about_content = "";
	/**
	 * These are parallel lists filled by Highlight, where index i of TITLE and BODY describes the
	 * same entry. TIME is filled only for the Event updates section, which is also the only
	 * section whose rows read it.
	 */
	ArrayList<String> TITLE = new ArrayList<String>();
	ArrayList<String> BODY = new ArrayList<String>();
	ArrayList<String> TIME = new ArrayList<String>();
	/**
	 * DATE holds day-month-year strings and SESSION holds the unparsed JSON text of that day's
	 * sessions, both at the same index.
	 */
	ArrayList<String> DATE = new ArrayList<String>();
	ArrayList<String> SESSION = new ArrayList<String>();
	/**
	 * NAME, COMMENTS and PIC_ID are parallel lists for the expectations section, filled by getpost
	 * and read by MyShareAdapter at the same index.
	 */
	ArrayList<String> NAME = new ArrayList<String>();
	ArrayList<String> COMMENTS = new ArrayList<String>();
	ArrayList<String> PIC_ID = new ArrayList<String>();

	/**
	 * Each loading task's onPreExecute puts a new dialog here; its onPostExecute, or onDestroy,
	 * dismisses it.
	 */
	ProgressDialog dialog;
	ListView listhightlight, listschedule, sharedThought;
	EditText ET_Comments;
	Button postmycomment;
	String doc = "<iframe src='http://docs.google.com/viewer?url=http://apps.portal.example/iclc/IPPCACCOMMODATION.pdf' width='100%' height='100%' style='border: none;'></iframe>";
	/**
	 * Postdata sets this from the input field, and GetPost resets it to empty after the follow-up
	 * reload. An empty value therefore means the current load is not a reload after a post.
	 */
	String postcomments = "";
	MyShareAdapter adapter;
	private TabLayout tabLayout;
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	float oldDist = 1f;
	int mode = NONE;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// a load still running when the screen goes (e.g. on rotation) must not keep its dialog
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// removeTitleBar must run before setContentView, because a window feature can no longer be
		// requested once content has been set.
		removeTitleBar();
		setContentView(R.layout.activity_prc_detail);
		preference = getSharedPreferences("ZALVIRIO", android.content.Context.MODE_PRIVATE);
		extras = getIntent().getExtras();
		// The loader has to be initialised here, before any MyShareAdapter row asks it to display
		// a commenter's picture.
		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(this));

		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inSampleSize = 3;
		op.inScaled = true;

		// options is used for commenter pictures: no_profile shows while a picture loads, and
		// no_image when its URI is empty.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.no_profile).showImageForEmptyUri(R.drawable.no_image).cacheInMemory().cacheOnDisc().build();
		optionstwo = new DisplayImageOptions.Builder().showStubImage(R.drawable.loadingpleasewait).showImageForEmptyUri(R.drawable.loadingpleasewait).cacheInMemory().cacheOnDisc().build();
		/**
		 * Internet Connection Checking
		 * */
		ConnectiveCheckingActivity cca = new ConnectiveCheckingActivity(PRC_DetailActivity.this);
		// The alert is only shown and onCreate carries on. Any load started below then fails
		// inside its task, where the I/O error is caught and logged.
		if (!cca.getConnection()) {
			cca.showalert();
		}

		/** NAME is about the main section name */
		// -----------------
		// About ICLC |
		// -----------------
		if (extras.get("NAME").equals("About ICLC")) {
			((LinearLayout) findViewById(R.id.PRC_About_us)).setVisibility(View.VISIBLE);
			// Each section test is a separate if rather than an else-if, but the NAME values all
			// differ, so at most one branch runs. The intent must carry a NAME extra, since every
			// test calls equals on it. About ICLC fills its own layout through Aboutus.
			new Aboutus().execute("http://portal.example/apps/webApi/portal2/index.php/json/about_iclc");
		
		
		}
		if (extras.get("NAME").equals("Post an Inspiration")) {
			 // HomeActivity is started without finishing this activity, so this screen stays on
			 // the back stack under it.
			 startActivity(new Intent(PRC_DetailActivity.this,HomeActivity.class));
				
		}

		
		if (extras.get("NAME").equals("ICLC Awards")) {
			((LinearLayout) findViewById(R.id.PRC_TransportionInformation)).setVisibility(View.VISIBLE);
			// Awards, transportation, access control, medical aid and FAQ all share one text
			// layout and the Transport task. Transport picks which JSON key to show from the same
			// NAME value.
			new Transport().execute("http://portal.example/apps/webApi/portal2/index.php/json/prc_iclc_award");
		
		
		}
		
		if (extras.get("NAME").equals("ICLC Blog")) {
			Intent i= new Intent(PRC_DetailActivity.this, SpecialSerivceReportActivity.class);
			// CLEAR_TOP removes any activities above an existing instance of the target. The
			// finish() below drops this screen, so pressing back from the blog does not return
			// here.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("URL", "http://www.portal.example/apps/webApi/portal2/index.php/jsonce/?cat_code=25");
			i.putExtra("filename","ICLC 2017 Blog");
			startActivity(i);
			finish();
		
		}
		if (extras.get("NAME").equals("Transportation Information")) {
			((LinearLayout) findViewById(R.id.PRC_TransportionInformation)).setVisibility(View.VISIBLE);
			new Transport().execute("http://portal.example/apps/webApi/portal2/index.php/json/trans_iclc");
		
		
		}
		if (extras.get("NAME").equals("Access Control")) {
			((LinearLayout) findViewById(R.id.PRC_TransportionInformation)).setVisibility(View.VISIBLE);
			new Transport().execute("http://portal.example/apps/webApi/portal2/index.php/json/access_control");
		
		
		}
		if (extras.get("NAME").equals("Medical Aid")) {
			((LinearLayout) findViewById(R.id.PRC_TransportionInformation)).setVisibility(View.VISIBLE);
			new Transport().execute("http://www.portal.example/apps/webApi/portal2/index.php/json/health_prc");
		
		}
		if (extras.get("NAME").equals("FAQ")) {
			((LinearLayout) findViewById(R.id.PRC_TransportionInformation)).setVisibility(View.VISIBLE);
			new Transport().execute("http://portal.example/apps/webApi/portal2/index.php/json/prc_iclc");
		
		
		}
		
		// ---------------------------------
		// Highlight [PRC,ICLC] |
		// ---------------------------------
		if (extras.get("NAME").equals("Highlight")) {
			((LinearLayout) findViewById(R.id.PRC_Highlight)).setVisibility(View.VISIBLE);
			listhightlight = (ListView) findViewById(R.id.Listhighlight);
			// Highlight and Event updates share the list layout. Highlight stores etime only for
			// Event updates, so MyBaseAdapter can show a time there and nowhere else.
			new Highlight().execute("http://portal.example/apps/webApi/portal2/index.php/json/highlights_iclc");

		}
		
		// ---------------------------------
		// Event updates [PRC,ICLC] |
		// ---------------------------------
		if (extras.get("NAME").equals("Event updates")) {
			((LinearLayout) findViewById(R.id.PRC_Highlight)).setVisibility(View.VISIBLE);
			listhightlight = (ListView) findViewById(R.id.Listhighlight);
			new Highlight().execute("http://portal.example/apps/webApi/portal2/index.php/json/event_updates_iclc");

		}
		
		
		// ---------------------------------
		// Conference Schedule |
		// ---------------------------------
		if (extras.get("NAME").equals("Conference Schedule")) {
			((LinearLayout) findViewById(R.id.PRC_Schedule)).setVisibility(View.VISIBLE);
			listschedule = (ListView) findViewById(R.id.Schedule);
			Toast.makeText(PRC_DetailActivity.this, "Kindly watch out for the conference schedule", Toast.LENGTH_LONG).show();
		}

		/*
		 * ------------------- Share Your ICLC Expectations -------------------
		 */
		if (extras.get("NAME").equals("Share Expectation")) {
			((LinearLayout) findViewById(R.id.PRC_ShareExpectation)).setVisibility(View.VISIBLE);
			
			// The adapter is created once and kept in a field, so GetPost can rebind and refresh
			// the same instance after each reload.
			adapter = new MyShareAdapter();
			sharedThought=(ListView) findViewById(R.id.sharedThought);
			
			postmycomment=(Button) findViewById(R.id.postmythought);
			ET_Comments=(EditText) findViewById(R.id.MyThought);
			postmycomment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Postdata reads the field, posts it, and only on success clears the list and
					// starts a fresh GetPost.
					new Postdata().execute();
					
				}
			});
			
			// This is the first load of the shared expectations. postcomments is still empty at
			// this point, so GetPost just binds the adapter.
			new GetPost().execute("http://portal.example/apps/webApi/portal2/index.php/json/expectation_iclcv");

		}
		
		// ---------------------------------
		// Hotel Information |
		// ---------------------------------
		if (extras.get("NAME").equals("Hotel Information")) {
			((LinearLayout) findViewById(R.id.PRC_hotel)).setVisibility(View.VISIBLE);
		
			WebChromeClient wcc = new WebChromeClient();
			WebView webv = (WebView) findViewById(R.id.hotel_information);
			
			WebViewClient wvc = new WebViewClient();
			webv.setWebChromeClient(wcc);
			webv.setWebViewClient(wvc);
			webv.getSettings().setJavaScriptEnabled(true);
			webv.getSettings().setPluginState(PluginState.ON);
			webv.getSettings().setAllowFileAccess(true);
			webv.loadUrl("http://hotel.example/");

		}
		
		// ---------------------------------
		// Gallery |
		// ---------------------------------
		if (extras.get("NAME").equals("Gallery")) {
			((LinearLayout) findViewById(R.id.PRC_gallery)).setVisibility(View.VISIBLE);
		
			WebChromeClient wcc = new WebChromeClient();
			WebView webv = (WebView) findViewById(R.id.gallery_information);
			
			WebViewClient wvc = new WebViewClient();
			webv.setWebChromeClient(wcc);
			webv.setWebViewClient(wvc);
			webv.getSettings().setJavaScriptEnabled(true);
			webv.getSettings().setPluginState(PluginState.ON);
			webv.getSettings().setAllowFileAccess(true);
			webv.loadUrl("http://www.events.example/iclc2017/gallery2.php");

		}
		
		
// The icon view closes the screen in every section, whichever layout is showing.
findViewById(R.id.icon).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private Drawable LoadImageFromWebOperations(String urlString) {
		try {
			InputStream is = (InputStream) new URL(urlString).getContent();
			Drawable d = Drawable.createFromStream(is, "src name");
			return d;
		} catch (Exception e) {
			System.out.println("Exc=" + e);
			return null;
		}
	}

	/**
	 * Hides the title bar and makes the window full screen by passing FLAG_FULLSCREEN as both the
	 * flag value and the mask.
	 */
	public void removeTitleBar() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Builds client parameters with a 30000 ms (30 second) limit for connecting and for each wait
	 * for data, plus UTF-8 as the content and header charset. Highlight, Transport, Aboutus,
	 * Shedule and POSTCOMMENT hand these to their clients.
	 */
	public static HttpParams getHttpParameters() {
		int timeout = 30000;
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = timeout;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = timeout;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);
		HttpProtocolParams.setHttpElementCharset(httpParameters, HTTP.UTF_8);
		return httpParameters;
	}

	/**
	 * Runs on GetPost's worker thread: it POSTs an empty request to uri, parses the reply's query
	 * array, and appends one entry per element to NAME, COMMENTS and PIC_ID. A name is title,
	 * first name and last name joined by single spaces, so title T, firstname F and lastname L
	 * give "T F L". Network errors are logged and add nothing. After a JSONException, the entries
	 * parsed before it stay in the lists.
	 */
	public void getpost(String uri) {
		String responseText = null;
		String title="";
		String firstName="";
		String lastName="";
		String comment="";
		String picId="";
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(uri);

		

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();
			// With no response body nothing is parsed, and the lists are left as they were.
			if (resEntity != null) {
				responseText = convertStreamToString(resEntity.getContent()).replace("\n", "");
				
				Log.d("server response is :::::", "" + responseText);
				JSONObject o;
				try {
					o = new JSONObject(responseText);
			JSONArray array=o.getJSONArray("query");
			// A missing key throws from getString before any add, so a half-read entry never makes
			// the three lists differ in length.
			for(int i=0;i<array.length();i++){
				JSONObject o2=array.getJSONObject(i);
				 title=o2.getString("title");
				 firstName =o2.getString("firstname");
				 lastName=o2.getString("lastname");
				 comment=o2.getString("comment");
				 picId=o2.getString("picture_id");
				 
				NAME.add(title + " "+ firstName + " " + lastName);
				COMMENTS.add(comment);
				PIC_ID.add(picId);
				Log.d("title :::::",  firstName);
				Log.d("Content :::::",   comment.toString());
				
			}
			
			} catch (JSONException e) {
					e.printStackTrace();
				}
				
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
	 * Joins the stream's lines with no separator, because readLine strips line endings, so "a\nb"
	 * becomes "ab". On an IOException partway through, it returns whatever was read so far.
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
	
	
	/**
	 * Sends user_id from the preferences and comment from postcomments as a UTF-8 form body.
	 * BasicResponseHandler returns the body only for status codes below 300 and throws otherwise.
	 * That exception and any I/O failure are caught here, so a null result means the post did not
	 * succeed, which is what Postdata checks.
	 */
	public String POSTCOMMENT(String url)
	{
		
		 DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());
		 String responseText = null;
		 
		 ResponseHandler<String> handler = new BasicResponseHandler();
		 HttpPost httpPost = new HttpPost(url);
		 try {
			 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			 
			 nameValuePairs.add(new BasicNameValuePair("user_id", preference.getString("USERID", "")));
			
			 
			 nameValuePairs.add(new BasicNameValuePair("comment",postcomments));
			
			 
			 httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			 responseText = httpClient.execute(httpPost, handler);
			 
			 Log.d("server response is :::::", ""+responseText);
			 
			 
			 
			 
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
		 return responseText;
	}

	/* Post the data to server when user make a click on comment button */
	public class Postdata extends AsyncTask<Void, Void, Void> {
		/**
		 * Set by doInBackground; a null value tells onPostExecute that the post failed.
		 */
		String response;
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (response == null) {
				// not posted: the typed text stays in its field for another try
				Toast.makeText(PRC_DetailActivity.this, "Error Occured", Toast.LENGTH_LONG).show();
				return;
			}
			// The lists are cleared and the adapter detached before reloading. This way the reload
			// does not append onto the old entries, and the list draws no rows from the emptied
			// data while GetPost fetches again.
			NAME.clear();
			COMMENTS.clear();
			PIC_ID.clear();
			sharedThought.setAdapter(null);
			new GetPost().execute("http://portal.example/apps/webApi/portal2/index.php/json/expectation_prcv");
			ET_Comments.setText("");
			
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The typed text is copied into postcomments, where POSTCOMMENT reads it and GetPost
			// later uses it to tell a post follow-up from the first load.
			postcomments=ET_Comments.getText().toString();
			response = POSTCOMMENT("http://portal.example/apps/webApi/portal2/index.php/json/expectation_prc_insert");
			return null;
		}
		
		
	}
	
	/**
	 * Loads the expectations list off the UI thread through getpost, blocking input with the
	 * shared dialog, then binds the result to sharedThought.
	 */
	public class GetPost extends AsyncTask<String, Void, Void> {
		String resp;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(PRC_DetailActivity.this);
			dialog.setMessage("Loading...");
			// Because the dialog cannot be cancelled, back does not close it; it stays until
			// onPostExecute or onDestroy dismisses it.
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// params[0] is the endpoint, so execute must be given at least one URL; any extra ones
			// are ignored.
			getpost(params[0]);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
				// A non-empty postcomments means this load followed a post. It is reset so the
				// next load counts as a first load, and the adapter is told its data changed.
				if (postcomments.equals("")) {
					sharedThought.setAdapter(adapter);
				} else {
					Log.i("post comments", postcomments);
					postcomments = "";
					sharedThought.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				
			
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Shows one row per NAME entry, reading COMMENTS and PIC_ID at the same index. getItem and
	 * getItemId return null and 0, which the shown code never reads.
	 */
	public class MyShareAdapter extends BaseAdapter {
		String formatted_excerpt;
		@Override
		public int getCount() {
			return NAME.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view=((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_post_for_comments, null);
			
			TextView tv_NAME=(TextView) view.findViewById(R.id.commentername);
			TextView tv_COMMENT=(TextView) view.findViewById(R.id.tv_comments);
			ImageView COMMENTOR_PIC=(ImageView) view.findViewById(R.id.commentorpic);
			tv_NAME.setText(NAME.get(position));
			// Comments are rendered as HTML, so tags in the server text become formatting.
			tv_COMMENT.setText(Html.fromHtml(COMMENTS.get(position)));
			try{	
				// The picture URL is the fixed profile folder plus the stored picture id. Any
				// exception from displayImage is swallowed, so the row still shows its name and
				// comment.
				loader.displayImage("http://www.portal.example/V2/apps/profile/profile_pics/"+PIC_ID.get(position), COMMENTOR_PIC, options);
			
			}catch(Exception e){}
			
			 return view;
		}

	}

	public class MySheduleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return DATE.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = ((LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_schedule, null);
			((TextView) view.findViewById(R.id.SheduleDate)).setText(DATE.get(position));
			LinearLayout donwlay = ((LinearLayout) view.findViewById(R.id.Scheduleindetail));

			try {
				// Each day's sessions are kept as raw JSON text and parsed again every time the
				// row is built. One sub-row is added per session.
				final JSONArray sa = new JSONArray(SESSION.get(position));
				for (int k = 0; k < sa.length(); k++) {
					final JSONObject o = sa.getJSONObject(k);
					View inflated = ((LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_schedule_time, null);

					TextView tite = ((TextView) inflated.findViewById(R.id.title));
					TextView time = ((TextView) inflated.findViewById(R.id.time));
					TextView descrip = ((TextView) inflated.findViewById(R.id.description));
					TextView note = ((TextView) inflated.findViewById(R.id.note));
					TextView location_text= ((TextView) inflated.findViewById(R.id.location));
					ImageView line = ((ImageView) inflated.findViewById(R.id.line));
					
					Button btn_s=((Button) inflated.findViewById(R.id.Sync));
					
					btn_s.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent calIntent = new Intent(Intent.ACTION_INSERT);
							calIntent.setType("vnd.android.cursor.item/event");
							
							try {
								calIntent.putExtra(Events.TITLE, o.getString("title"));
								calIntent.putExtra(Events.DESCRIPTION, o.getString("description"));
								calIntent.putExtra(Events.EVENT_LOCATION, o.getString("location"));
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String s=DATE.get(position);
							String date[]=s.split("-");
							Calendar cal = new GregorianCalendar(Integer.parseInt(date[2]),Integer.parseInt(date[1]),Integer.parseInt(date[0]));
						
							
							calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
							calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis());
							calIntent.putExtra(Events.ALL_DAY, true);
							calIntent.putExtra(Events.ACCESS_LEVEL, Events.ACCESS_PRIVATE);
							calIntent.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
							
							
							startActivity(calIntent);
						}
					});
					// The divider is hidden under the last session of the day, so it only appears
					// between sessions.
					if (k == sa.length() - 1) {
						line.setVisibility(View.GONE);
					} else {
						line.setVisibility(View.VISIBLE);
					}

					tite.setText(o.getString("title"));
					int start_hours = Integer.parseInt(o.getString("start_hour"));
					String start_miniutes = o.getString("start_miniute");
					String end_miniutes = o.getString("end_miniute");
					int end_hours = Integer.parseInt(o.getString("end_hour"));
					if (start_miniutes.length() == 1) {
						start_miniutes = start_miniutes + "0";
					}
					if (end_miniutes.length() == 1) {
						end_miniutes = end_miniutes + "0";
					}
					String start = "";

					// Hours are shown on a 12-hour clock: 13 becomes 1 PM, 12 stays 12 PM, and 9
					// stays 9 AM.
					if (start_hours >= 12) {
						if (start_hours > 12)
							start_hours = start_hours - 12;
						start = start_hours + ":" + start_miniutes + " PM";
					} else {
						start = start_hours + ":" + start_miniutes + " AM";
					}
					String end = "";

					if (end_hours >= 12) {
						if (end_hours > 12)
							end_hours = end_hours - 12;
						end = end_hours + ":" + end_miniutes + " PM";
					} else {
						end = end_hours + ":" + end_miniutes + " AM";
					}

					time.setText("TIME:  " + start + " to " + end);
					descrip.setText(o.getString("description"));
					note.setText("NOTE:" + o.getString("note"));
					location_text.setText("LOCATION:"+o.getString("location"));

					donwlay.addView(inflated);
				}
			} catch (JSONException e) {

			}
			return view;
		}

	}

	/**
	 * Rows come from TITLE and BODY at the same index. The time view is filled only for Event
	 * updates, the one section for which Highlight filled TIME, so TIME.get never runs past its
	 * end.
	 */
	public class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return TITLE.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = ((LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_highlight, null);
			TextView title = ((TextView) view.findViewById(R.id.Title));
			TextView body = ((TextView) view.findViewById(R.id.Content));
			TextView date= ((TextView) view.findViewById(R.id.Time));
			title.setText(TITLE.get(position));
			body.setText(Html.fromHtml(BODY.get(position)));
			if(extras.get("NAME").equals("Event updates"))
			{
				date.setVisibility(View.VISIBLE);
				date.setText(TIME.get(position));
			}
			return view;
		}

	}

	public class Shedule extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(PRC_DetailActivity.this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// The adapter is bound only after the worker thread has finished appending to DATE and
			// SESSION.
			listschedule.setAdapter(new MySheduleAdapter());
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());
			ResponseHandler<String> handler = new BasicResponseHandler();
			String resp = null;
			HttpPost httpost = new HttpPost(params[0]);
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				resp = httpClient.execute(httpost, handler);
				Log.d("server response is :::::", "" + resp);
				try {
					JSONObject o = new JSONObject(resp);
					JSONArray a = o.getJSONArray("days");
					for (int i = 0; i < a.length(); i++) {
						JSONObject obj = a.getJSONObject(i);
						// Each day is stored as a day-month-year string, such as 3-7-2020 for day
						// 3, month 7 and year 2020.
						DATE.add(obj.getString("day") + "-" + obj.getString("month") + "-" + obj.getString("year"));
						SESSION.add(obj.getString("sessions"));
						Log.i("DETAIL", DATE.get(i) + " " + SESSION.get(i));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				;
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
			return null;
		}

	}

	/**
	 * Get the datas from server for displying on HightLight & TIme Updates tab
	 * */
	public class Highlight extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(PRC_DetailActivity.this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// Binding only after the load means the adapter never reads the lists while the worker
			// thread is still appending to them.
			listhightlight.setAdapter(new MyBaseAdapter());
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			// POSTs an empty UTF-8 form to params[0], so the endpoint decides what to return from
			// its path alone. It then appends one entry per element of the reply's query array. A
			// status of 300 or above, or an I/O error, is logged and adds nothing, so the list
			// shows no rows.
			DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());
			ResponseHandler<String> handler = new BasicResponseHandler();
			String resp = null;
			HttpPost httpost = new HttpPost(params[0]);
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				resp = httpClient.execute(httpost, handler);
				Log.d("server response is :::::", "" + resp);
				try {
					JSONObject o = new JSONObject(resp);
					JSONArray a = o.getJSONArray("query");
					for (int i = 0; i < a.length(); i++) {
						JSONObject obj = a.getJSONObject(i);
						// The NAME check is made for each element. For Event updates etime is
						// stored too, which keeps TIME the same length as TITLE.
						if (extras.get("NAME").equals("Event updates"))
						{
							TITLE.add(obj.getString("title"));
							BODY.add(obj.getString("content"));
							TIME.add(obj.getString("etime"));
						
						}
						else
						{
							TITLE.add(obj.getString("title"));
							BODY.add(obj.getString("content"));
						}
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				;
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
			return null;
		}

	}

	/* Loads the text content of the single-page sections */
	public class Transport extends AsyncTask<String, Void, Void> {
		/**
		 * Stays empty if the load fails or no branch below matches, and then shows as an empty
		 * text view.
		 */
		String contenttext = "";

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(PRC_DetailActivity.this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		/**
		 * The text is rendered as HTML, so markup from the server becomes formatting in the shared
		 * text view.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			((TextView) findViewById(R.id.transport_content)).setText(Html.fromHtml(contenttext));

			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());
			ResponseHandler<String> handler = new BasicResponseHandler();
			String resp = null;
			HttpPost httpost = new HttpPost(params[0]);
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				resp = httpClient.execute(httpost, handler);
				Log.d("server response is :::::", "" + resp);
				try {
					JSONObject o = new JSONObject(resp);
					JSONArray a = o.getJSONArray("query");
					// Each element overwrites contenttext, so when the array has several elements
					// only the last one is shown. Whether the key read is body or content depends
					// on the section.
					for (int i = 0; i < a.length(); i++) {
						JSONObject obj = a.getJSONObject(i);
						if (extras.get("NAME").equals("About ICLC"))
						{
							contenttext = obj.getString("body");
						}else if(extras.get("NAME").equals("ICLC Awards"))
						{
							contenttext = obj.getString("content");
						}else if(extras.get("NAME").equals("Transportation Information"))
						{
							contenttext = obj.getString("body");
						}else if(extras.get("NAME").equals("Access Control"))
						{
							contenttext = obj.getString("body");
						}else if(extras.get("NAME").equals("Medical Aid"))
						{
							contenttext = obj.getString("content");
						}else if(extras.get("NAME").equals("FAQ"))
						{
							contenttext = obj.getString("body");
						}else if(extras.get("NAME").equals("Highlight"))
						{
							contenttext = obj.getString("content");
						}else if(extras.get("NAME").equals("Event updates"))
						{
							contenttext = obj.getString("content");
						}
						else if(extras.get("NAME").equals("Medical Aid"))
						{
							contenttext = obj.getString("content");
						}
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				;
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
			return null;
		}

	}
	
	/* For about ICLC */
		public class Aboutus extends AsyncTask<String, Void, Void> {
		

			@Override
			protected void onPreExecute() {
				// Like the other tasks, this replaces the shared dialog field, so onDestroy
				// dismisses whichever dialog was created last.
				dialog = new ProgressDialog(PRC_DetailActivity.this);
				dialog.setMessage("Loading...");
				dialog.setCancelable(false);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void result) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				((TextView) findViewById(R.id.about_title)).setText(about_title);
				((TextView) findViewById(R.id.about_content)).setText(Html.fromHtml(about_content));
				super.onPostExecute(result);
			}

			@Override
			protected Void doInBackground(String... params) {
				DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());
				ResponseHandler<String> handler = new BasicResponseHandler();
				String resp = null;
				HttpPost httpost = new HttpPost(params[0]);
				try {
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
					resp = httpClient.execute(httpost, handler);
					Log.d("server response is :::::", "" + resp);
					try {
						JSONObject o = new JSONObject(resp);
						JSONArray a = o.getJSONArray("query");
						for (int i = 0; i < a.length(); i++) {
							JSONObject obj = a.getJSONObject(i);

							// As in Transport, later elements overwrite earlier ones, so the last
							// title and body are shown. The values go into activity fields that
							// onPostExecute reads on the UI thread once this method has returned.
							about_title = obj.getString("title");
							about_content = obj.getString("body");

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					;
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
				return null;
			}

		}


	

	
}
