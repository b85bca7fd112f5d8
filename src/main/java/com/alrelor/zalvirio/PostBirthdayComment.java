/*
 * Lists the birthday greetings posted to one user and lets the signed-in user post another.
 * onCreate reads the poster's USERID from preferences and the greeted user's Name and Userid from
 * the intent, then GetData downloads the greetings into three parallel lists that MyBaseAdapter
 * renders. The post button runs PutComment, which sends the typed text. When the reply carries
 * Respond, PutComment empties the lists, detaches the adapter and reruns GetData, whose
 * onPostExecute reattaches the adapter. Requests run in doInBackground, while clearing the lists
 * and setting the adapter happen on the UI thread.
 */
package com.alrelor.zalvirio;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrelor.R;
import com.alrelor.zalvirio.util.SelectableRoundedImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostBirthdayComment extends AppCompatActivity
{
	ImageView post;
	ListView lv_comments;
	MyBaseAdapter adapter;
	Bundle extra;
	EditText Et_Comment;
	LayoutInflater mInflater;
	/**
	 * Parallel lists: index i of NAME, CONTENT and DATE describes the same greeting, so the three
	 * lists always grow and shrink together.
	 */
	ArrayList<String> NAME = new ArrayList<String>(), CONTENT = new ArrayList<String>(), DATE = new ArrayList<String>();
	String postContent = "", user_id, Name, Return;
	TextView Name_TV;
	SharedPreferences preference;
	/**
	 * Dialog of the latest GetData, kept so that onDestroy can dismiss it.
	 */
	ProgressDialog loading;
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	@Override
	protected void onDestroy()
	{
		// a load still running when the screen goes (e.g. on rotation) must not keep its dialog
		if (loading != null)
			loading.dismiss();
		super.onDestroy();
	}
	Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		preference = getSharedPreferences("ZALVIRIO", MODE_PRIVATE);
		setContentView(R.layout.activity_postcommentbirthday);
		toolbar=(Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Birthday Comment");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		extra = this.getIntent().getExtras();
		Name_TV = (TextView) findViewById(R.id.greetingto);
		Et_Comment = (EditText) findViewById(R.id.post_comment);
		post = (ImageView) findViewById(R.id.post_btn);

		// The starting intent must carry a Name extra, and also Userid, which both tasks read
		// later. Without Name, toUpperCase fails here.
		Name_TV.setText("SEND YOUR GREETINGS TO " + extra.getString("Name").toUpperCase());
		lv_comments = (ListView) findViewById(R.id.listComments);
		user_id = preference.getString("USERID", "");
		adapter = new MyBaseAdapter();
		mInflater = getLayoutInflater();
		ConnectiveCheckingActivity con = new ConnectiveCheckingActivity(PostBirthdayComment.this);
		// The first load starts only when ConnectiveCheckingActivity reports a connection.
		// Otherwise only the alert is shown and the list gets no adapter.
		if (con.getConnection())
		{
			new GetData().execute();
		} else {
			con.showalert();
		}

		post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				new PutComment().execute();

			}
		});
	}

	/**
	 * Posts an empty form to url and appends one entry to NAME, CONTENT and DATE for each element
	 * of the reply's query array. It never clears the lists, so callers must empty them first to
	 * avoid duplicates. Every failure is only logged, and any entries added before it are kept.
	 */
	public void DownloadComments(String url)
	{

		DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());

		BasicResponseHandler responseHandler = new BasicResponseHandler();

		HttpPost postMethod = new HttpPost(url);

		try {
			List nameValuePairs = new ArrayList();
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// BasicResponseHandler throws a ClientProtocolException subclass for a status of 300
			// or above, so an error status lands in that catch and adds nothing.
			String response = httpClient.execute(postMethod, responseHandler);
			Log.d("server response is :::::", response);
			try {
				JSONObject jsnobj = new JSONObject(response);
				JSONArray jsnarray = jsnobj.getJSONArray("query");

				for (int i = 0; i < jsnarray.length(); i++) {

					JSONObject one = jsnarray.getJSONObject(i);

					// All getString calls for an entry run before any add, so a missing key throws
					// before the entry is half added and the lists stay equal in length. For
					// example, title Mr, firstname A and lastname B give the name Mr A B.
					String name_val = one.getString("title")+ " " + one.getString("firstname")+ " " + one.getString("lastname");
					String commentContent = one.getString("content");
					String date = one.getString("create_date") + " "	+ one.getString("create_time");
					NAME.add(name_val);
					CONTENT.add(commentContent);
					DATE.add(date);


				}
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}

		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			Log.e("Exception", "error Unsupported encoding exception");
		}

		catch (ClientProtocolException e)
		{
			Log.e("Exception", "error client protocol exception");
			e.printStackTrace();
		}

		catch (IOException e)
		{
			Log.e("Exception", "error  io exception");
			e.printStackTrace();
		}

	}

	/**
	 * Settings shared by both requests: 30 000 ms limits on connecting and on waiting for data,
	 * with UTF-8 for the body and headers.
	 */
	public static HttpParams getHttpParameters() {
		final HttpParams httpParameters = new BasicHttpParams();

		final int timeoutValue = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutValue);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutValue);
		HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
		HttpProtocolParams.setHttpElementCharset(httpParameters, "UTF-8");

		return httpParameters;

	}


	/**
	 * Renders the parallel lists as one row per CONTENT entry. The lists must not change while it
	 * is attached, which is why PutComment detaches it before clearing them.
	 */
	public class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount()
		{
			return CONTENT.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int index, View arg1, ViewGroup arg2) {

			LayoutInflater mInflater;
			mInflater = (LayoutInflater) PostBirthdayComment.this.getSystemService(PostBirthdayComment.this.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and the recycled view in arg1 is ignored. The
			// commenter picture in this row layout is hidden.
			View vi = mInflater.inflate(R.layout.row_blog_popup, null);

			TextView nametext = (TextView) vi.findViewById(R.id.commenter_name);
			TextView DATETEXT = (TextView) vi.findViewById(R.id.BlogDate);
			TextView commenttext = (TextView) vi.findViewById(R.id.BlogComment);
			SelectableRoundedImageView pic = (SelectableRoundedImageView) vi.findViewById(R.id.commentorpic);
			pic.setVisibility(View.GONE);
			nametext.setText(NAME.get(index));
			DATETEXT.setText(DATE.get(index));
			commenttext.setText(CONTENT.get(index));


			return vi;
		}

	}

	/**
	 * Sends the poster's user_id, the greeted user's Userid as puser_id and the field's current
	 * text, then stores the reply's Respond in Return. Return stays null on any network or JSON
	 * failure or when Respond is missing, and PutComment reads that as not posted.
	 */
	public void POSTCOMMENT(String url) {

		// Cleared first so that a Respond left by an earlier post cannot make a failed one look
		// successful.
		Return = null; // the reply's Respond once the greeting is posted
		DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());

		BasicResponseHandler responseHandler = new BasicResponseHandler();

		HttpPost postMethod = new HttpPost(url);

		try {
			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
			nameValuePairs.add(new BasicNameValuePair("puser_id", extra.getString("Userid")));
			nameValuePairs.add(new BasicNameValuePair("content", Et_Comment.getText().toString()));
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			String response = httpClient.execute(postMethod, responseHandler);
			Log.d("server response is :::::", response);
			try
			{
				JSONObject jsonobj = new JSONObject(response);
				Return = jsonobj.getString("Respond");

			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}

		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			Log.e("Exception", "error Unsupported encoding exception");
		}

		catch (ClientProtocolException e)
		{
			Log.e("Exception", "error client protocol exception");
			e.printStackTrace();
		}

		catch (IOException e)
		{
			Log.e("Exception", "error  io exception");
			e.printStackTrace();
		}

	}

	public class GetData extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(PostBirthdayComment.this);

			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
			loading = dialog;

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Fetches the greetings addressed to the user given by the Userid extra.
			DownloadComments("http://www.events-portal.example/apps/webApi/portal2/index.php/json/bcomment_e/?user_id="+ extra.getString("Userid"));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing())
				dialog.dismiss();
			// A typed comment means this load follows a post: give the list its adapter again (PutComment
			// took it away before clearing the lists this load filled) and clear the field
			if (Et_Comment.getText().toString().trim().length() > 1)
			{
				// Reached only when the trimmed text is longer than one character. A field holding
				// just x keeps its text, while the adapter is set in both branches.
				lv_comments.setAdapter(adapter);
				Et_Comment.setText("");
			} else {
				lv_comments.setAdapter(adapter);
			}

			super.onPostExecute(result);
		}

	}

	public class PutComment extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			POSTCOMMENT("http://www.events-portal.example/apps/webApi/portal2/index.php/json/birthdaycommeninsert_e");
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {
			// Return is non-null only when POSTCOMMENT parsed a Respond from the reply.
			if (Return == null) {
				// not posted: keep the typed greeting and the shown list so it can be sent again
				Toast.makeText(getBaseContext(), "Error Occured", Toast.LENGTH_LONG).show();
				return;
			}
			NAME.clear();
			CONTENT.clear();
			DATE.clear();
			// Detached before GetData starts so that the list cannot read rows from lists being
			// refilled on the background thread.
			lv_comments.setAdapter(null);
			new GetData().execute();

			super.onPostExecute(result);
		}
	}

}
