/*
 * Shows one news feed as a list. onCreate wires the toolbar and back button, checks connectivity,
 * and starts GetData only when online. GetData shows a blocking progress dialog and runs
 * DownloadMistryNews off the UI thread. That method POSTs to the feed URL and fills five parallel
 * lists that share indices. GetData then binds MyBaseAdapter on the UI thread. Tapping a row or
 * its read view opens InDetailActivity with the whole title, content and id lists plus the tapped
 * position. The item count is also saved to shared preferences.
 */
package com.alrelor.zalvirio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrelor.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinistryNewActivity extends AppCompatActivity {
	/**
	 * Scratch values overwritten on each pass of the parse loop in DownloadMistryNews, so after a
	 * load they hold the last item's fields.
	 */
	String title, content;
	Context context = this;
	Toolbar toolbar;
	ProgressDialog dialog;
	ListView lvDetail;
	TextView date_time, comment_Count;
	ImageView back;
	RelativeLayout Layout;
	TextView TiTle, Desc, tvtitile, tvdesc, tvread;

	/**
	 * Parallel lists filled together in DownloadMistryNews: index i in each holds the same feed
	 * item, and the adapter and click handlers rely on that by reading all of them with one
	 * position.
	 */
	ArrayList<String> TITLE = new ArrayList<String>();
	ArrayList<String> CONTENT = new ArrayList<String>();
	ArrayList<String> ID = new ArrayList<String>();
	ArrayList<String> DATE_TIME = new ArrayList<String>();
	ArrayList<String> NO_OF_COMMENT = new ArrayList<String>();
	String[] read;
	SharedPreferences preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list_view);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setTitle("Ministry News");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvDetail = (ListView) findViewById(R.id.listview);
		Layout = (RelativeLayout) findViewById(R.id.topicDetail);
		TiTle = (TextView) findViewById(R.id.EntireTiTle);
		Desc = (TextView) findViewById(R.id.EntireTopic);
		back = (ImageView) findViewById(R.id.img_back);

		// This is the same "ZALVIRIO" preferences file that MyBroadcastReceiver writes to.
		preference = getSharedPreferences("ZALVIRIO", Context.MODE_PRIVATE);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Close the detail panel first, otherwise leave the screen
				if (Layout.getVisibility() == View.VISIBLE) {
					Layout.setVisibility(View.INVISIBLE);

				} else {
					finish();
				}

			}
		});
		// When offline no task starts, the lists stay empty and no adapter is ever set, so the
		// list shows nothing behind the alert.
		ConnectiveCheckingActivity connectivity = new ConnectiveCheckingActivity(
				MinistryNewActivity.this);
		if (connectivity.getConnection()) {
			new GetData().execute();

		} else {
			connectivity.showalert();

		}

		// Position is a valid index into DATE_TIME because the adapter was built from these same
		// lists; the whole lists go along so the detail screen can move between items starting at
		// pos.
		lvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MinistryNewActivity.this,
						InDetailActivity.class);
				intent.putStringArrayListExtra("TITLE", TITLE);
				intent.putStringArrayListExtra("CONTENT", CONTENT);
				intent.putStringArrayListExtra("ID", ID);
				intent.putExtra("DATETIME", DATE_TIME.get(position));
				intent.putExtra("pos", position);
				intent.putExtra("pagename", "Ministry News");
				startActivity(intent);

			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onDestroy() {
		// dialog is only created once GetData starts, so it is null when the screen was opened
		// offline.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	public class GetData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it blocks the screen until onPostExecute
			// dismisses it, or onDestroy does when the screen goes first (e.g. on rotation).
			dialog = new ProgressDialog(MinistryNewActivity.this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground returns, including after a failed
			// download; the adapter then shows whatever items were parsed, possibly none.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			lvDetail.setAdapter(new MyBaseAdapter(TITLE, CONTENT));

			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The blocking network call runs on the background thread; the lists it fills are only
			// read by the UI after onPostExecute.
			DownloadMistryNews("http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=5");
			return null;
		}
	}

	public void DownloadMistryNews(String url) {
		DefaultHttpClient httpclient;
		HttpParams my_httpParams = getHttpParameters();
		httpclient = new DefaultHttpClient(my_httpParams);

		BasicResponseHandler response_handler = new BasicResponseHandler();
		HttpPost httppost = new HttpPost(url);
		try {
			// The form body is empty: the request carries no parameters, and the category comes
			// only from the URL's query string.
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			httppost.setEntity(new UrlEncodedFormEntity(postParameters,
					"UTF-8"));
			// BasicResponseHandler returns the body as a string for 2xx replies and throws
			// HttpResponseException, a ClientProtocolException, for status 300 or above, which the
			// catch below logs.
			String response = httpclient.execute(httppost, response_handler);

			Log.d("server response is :::::", response);
			// Parse result
			try {
				// Expects an object holding a "query" array; if the body is not such JSON, nothing
				// is added and the lists stay empty.
				JSONObject jObject = new JSONObject(response);
				JSONArray jArray = jObject.getJSONArray("query");

				SharedPreferences.Editor editor = preference.edit();
				// The array length is stored before the loop, so it counts every item in the reply
				// even if a later item fails to parse.
				editor.putInt("MinistryNews", jArray.length());
				editor.commit();
				for (int i = 0; i < jArray.length(); i++) {
					jObject = jArray.getJSONObject(i);

					// getString throws JSONException when title, content or id is absent, which
					// ends the loop; the lists are appended only after all reads for an item
					// succeed, so they always stay the same length.
					title = jObject.getString("title");
					content = jObject.getString("content");
					// optString gives an empty string when create_time is missing; split then
					// yields one empty part, so the stored date is empty. A value "day time" keeps
					// only "day".
					String date_time = jObject.optString("create_time");
					String[] parts = date_time.split(" ");
					date_time = parts[0];
					String cmnt_count = jObject.optString("comment");
					String id = jObject.getString("id");

					TITLE.add(title);
					ID.add(id);
					CONTENT.add(content);
					DATE_TIME.add(date_time);
					NO_OF_COMMENT.add(cmnt_count);

					Log.d("title :::::", title);
					Log.d("Content :::::", content.toString());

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

	}

	/* Timeouts and charset for the HTTP client */
	public static HttpParams getHttpParameters() {
		// Both timeouts are in milliseconds: 30000 means 30 seconds to connect and 30 seconds of
		// silence while reading.
		int timeoutConnection = 30000;
		int timeoutSocket = 30000;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
		HttpProtocolParams.setHttpElementCharset(httpParameters, "UTF-8");

		return httpParameters;
	}

	/**
	 * Row count and titles come from the lists passed in, but dates, comment counts and click
	 * extras come straight from the activity's lists, so all must hold the same number of entries.
	 */
	public class MyBaseAdapter extends BaseAdapter {

		ArrayList<String> Title;
		ArrayList<String> Content;

		public MyBaseAdapter(ArrayList<String> Title, ArrayList<String> content2) {
			this.Title = Title;
			this.Content = content2;

		}

		@Override
		public int getCount() {
			return Title.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; the click listeners work from position
			// alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row is inflated on every call and convertView is not reused; the activity
			// fields tvtitile, tvdesc and the rest are pointed at this row, so afterwards they
			// refer to the most recently built one.
			View row = inflater.inflate(R.layout.view, null);

			tvtitile = (TextView) row.findViewById(R.id.tvtitle);
			tvdesc = (TextView) row.findViewById(R.id.tvdesc);
			tvread = (TextView) row.findViewById(R.id.tvread);
			date_time = (TextView) row.findViewById(R.id.date_time);
			comment_Count = (TextView) row.findViewById(R.id.comnt_count);

			tvtitile.setText(Title.get(position));
			String Temp = Content.get(position);
			// fromHtml strips markup to plain text, which is passed through fromHtml again before
			// the ellipsis is added; when the stripped text is empty, the description view keeps
			// its layout default.
			String my_desc = Html.fromHtml(Temp).toString();
			if (my_desc != null && !my_desc.isEmpty()) {
				if (my_desc.length() > 0) {
					tvdesc.setText(Html.fromHtml(my_desc).toString() + "...");
				}
			}
			// The date is hidden but still set, so the view holds it if made visible.
			date_time.setVisibility(View.GONE);
			date_time.setText(DATE_TIME.get(position));
			comment_Count.setText(NO_OF_COMMENT.get(position));
			// Same extras as the list's item click, so both paths open the detail screen the same
			// way.
			tvread.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MinistryNewActivity.this,
							InDetailActivity.class);
					intent.putStringArrayListExtra("TITLE", TITLE);
					intent.putStringArrayListExtra("CONTENT", CONTENT);
					intent.putStringArrayListExtra("ID", ID);
					intent.putExtra("DATETIME", DATE_TIME.get(position));
					intent.putExtra("pos", position);
					intent.putExtra("pagename", "Ministry News");
					startActivity(intent);

				}
			});
			return row;

		}

	}

}
