/*
 * Full-screen activity that downloads a single "Did you know" post and shows its title and a
 * numbered list of its entries. onCreate starts GetData only when a connection is available.
 * GetData's background step, DownloadDiduknow, stores the title and content of the first post in
 * fields. GetData's onPostExecute then converts the content from HTML to text, splits it into
 * entries, numbers them and displays them.
 */
package com.alrelor.zalvirio;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrelor.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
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

public class DiduknowActivity extends Activity {

	ImageView back;
	TextView Topics,Title;
	/**
	 * The worker thread writes title and content, and onPostExecute reads them afterwards; content
	 * stays null if the download or the parse fails.
	 */
	String  title,content,diduknow[];

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can only be requested before
        // content is added.
        removeTitleBar();
		setContentView(R.layout.activity_diduknow);
		Topics=(TextView)findViewById(R.id.Topics);
		Title=(TextView)findViewById(R.id.TITLE);

		back=(ImageView)findViewById(R.id.img_back);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		ConnectiveCheckingActivity connectiveCheckingActivity=new ConnectiveCheckingActivity(this);
		if(connectiveCheckingActivity.getConnection())
		{
			new GetData().execute();
		}
		else
		{
			connectiveCheckingActivity.showalert();
		}	
	}
	
	
	public class GetData extends AsyncTask<Void, Void, Void>
	{
		
		@Override
		protected Void doInBackground(Void... params) {
			
			DownloadDiduknow("http://www.sample-ministry.example/features/dyk/?json=1");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// A failed download leaves content null, and the screen then stays empty apart from
			// its back button.
			if (content == null) {
				return;
			}
			String string= Html.fromHtml(content).toString();
			// each entry begins "Did you know"; the split is at its "D", and the first piece precedes the first entry
			diduknow=string.split("D(?=id you know)");
			Log.i("Did u know",diduknow+String.valueOf(diduknow.length));
			for(int i=0;i<diduknow.length;i++)
			{
				Log.i(String.valueOf(i), String.valueOf(i)+".D"+diduknow[i]);				
			}
            String united="";
			// Starts at 1 to skip the text before the first entry. Each piece gets its number and
			// has the removed D put back, so piece 2, "id you know X", becomes "2.Did you know X".
			for(int i=1;i<=diduknow.length-1;i++)
			{
				united=united+String.valueOf(i)+".D"+diduknow[i]+"<br/><br/><br/>";
			}
			
			// The text is parsed as HTML again, which collapses its own line breaks, so the br
			// tags are what separate the entries.
			Topics.setText (Html.fromHtml(united));
			Title.setText(Html.fromHtml(title));
			super.onPostExecute(result);
		}	
		
	}


		/**
		 * Posts an empty UTF-8 form with the 30-second timeouts and, on a reply with status below
		 * 300, reads only element 0 of the posts array. A missing or empty array, or a missing
		 * field, is logged and leaves the fields as they were. Network errors and non-2xx replies
		 * are only logged.
		 */
		public void DownloadDiduknow(String param) {

			HttpClient mHttpClient = new DefaultHttpClient(getHttpParameters());
			ResponseHandler<String> resHandler = new BasicResponseHandler();
			HttpPost mpost = new HttpPost(param);

			try {

				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
						1);

				mpost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));

				String response = mHttpClient.execute(mpost, resHandler);
				Log.d("server response is :::::", response);
				try {
					JSONObject getonetopic = new JSONObject(response.toString());
					JSONArray array = getonetopic.getJSONArray("posts");
					
					JSONObject c = array.getJSONObject(0);
						title = c.getString("title");
						content = c.getString("content");
					    Log.d("title :::::", title);
						Log.d("Content :::::", content.toString());
						
					}
				   catch (JSONException e) {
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



		/**
		 * Sets connect and read timeouts of 30000 ms each and UTF-8 for both the request body and
		 * the headers.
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
		 * Called before setContentView: drops the title bar and makes the window full screen.
		 */
		public  void removeTitleBar(){
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	
	
	
}
