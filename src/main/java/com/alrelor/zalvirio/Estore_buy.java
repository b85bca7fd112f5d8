/*
 * Fetches store items for the PACKAGE_ID extra and shows them in a ListView. onCreate checks
 * connectivity; if offline it shows the alert and makes no request. If online, it runs GetData,
 * whose background step posts to the web API and appends each object in the response's query array
 * to seven parallel lists, one per JSON field. onPostExecute then sets MyBaseAdapter, which reads
 * index i of each list to draw row i.
 */
package com.alrelor.zalvirio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrelor.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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

public class Estore_buy extends Activity{

	/**
	 * Appended on the background thread by DownloadMistryNews and read only after onPostExecute,
	 * once the task has finished.
	 */
	ArrayList<String> TITLE = new ArrayList<String>();
	ArrayList<String> VALUE = new ArrayList<String>();
	ArrayList<String> ID = new ArrayList<String>();
	ArrayList<String> FILETYPE = new ArrayList<String>();
	ArrayList<String> DATETIME = new ArrayList<String>();
	ArrayList<String> FOLDERNAME = new ArrayList<String>();
	ArrayList<String> SIZE = new ArrayList<String>();
	ArrayList<String> PRICE = new ArrayList<String>();
	ArrayList<String> PACKAGE_ID = new ArrayList<String>();
	ListView lvDetail;
	RelativeLayout detail;
	TextView  Title,Value,Filetype,Size,Price;
	Bundle extra;
	String title,value,filetype,size,price;

	public void onBackPressed(){
		super.onBackPressed();
	}

	
		@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			// Runs before setContentView, because requestFeature fails once content has been set.
			removeTitleBar();
			setContentView(R.layout.activity_estore);

	 		extra = getIntent().getExtras();

	 		lvDetail = (ListView)findViewById(R.id.listview);

	 		((TextView)findViewById(R.id.Text_page_title)).setText("E-Store");
			
			ImageView img_back = (ImageView)findViewById(R.id.img_back);
			img_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			
			ConnectiveCheckingActivity online = new ConnectiveCheckingActivity(Estore_buy.this);
			if(online.getConnection()){
				new GetData().execute();
			}else{
				online.showalert();
			}

		}

		public void removeTitleBar(){
			
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		}
		
		/**
		 * Runs DownloadMistryNews off the main thread, then attaches the adapter on the main
		 * thread.
		 */
		public class GetData extends AsyncTask<Void, Void, Void>
		{
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void result) {

				// An adapter is set even when the request failed; getCount is then 0 and the list
				// stays empty.
				lvDetail.setAdapter(new MyBaseAdapter());
				super.onPostExecute(result);
			}

			@Override
			protected Void doInBackground(Void... params) {

				DownloadMistryNews("http://www.store-portal.example/apps/webApi/portal2/index.php/json/estore/?package_id="+extra.getString("PACKAGE_ID"));
				return null;

			}

		}
		/**
		 * Expects an object with a query array whose elements carry seven string fields. All seven
		 * are read before any list is appended, so a missing field throws JSONException, ends the
		 * loop, and keeps the lists equal in length with the earlier items. Network and encoding
		 * errors are logged and leave the lists as they were.
		 */
		public void DownloadMistryNews (String url) {

			DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());
			BasicResponseHandler responseHandler = new BasicResponseHandler();

			HttpPost httppost = new HttpPost(url);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The body is an empty form; the package id travels in the URL query string.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				// Execute HTTP Post Request
				String server_resp = httpClient.execute(httppost,responseHandler);

				Log.d("server response is :::::",server_resp);

				try {

					JSONObject json = new JSONObject(server_resp);
					JSONArray jsonArray = json.getJSONArray("query");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject c = jsonArray.getJSONObject(i);

						String  title =  c.getString("title");
						String value = c.getString("value");
						String filetype = c.getString("file_type");
						String ID =  c.getString("id");
						String foldername = c.getString("folder_name");
						String size =  c.getString("size");
						String price =  c.getString("price");


						TITLE.add(title);
						VALUE.add(value);
						// this.ID reaches the list field, because the local String ID shadows it.
						this.ID.add(ID);
						FILETYPE.add(filetype);
						FOLDERNAME.add(foldername);
						SIZE.add(size);
						PRICE.add(price);


						Log.d("server response is :::::",title);
						Log.d("server response is :::::",filetype);
						Log.d("server response is :::::",ID);

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e("Exception", "error Unsupported encoding exception");
			}
			catch (ClientProtocolException e) {
				Log.e("Exception", "error client protocol exception");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("Exception", "error  io exception");
				e.printStackTrace();
			}

		}



		/**
		 * Sets 30-second connect and read timeouts and UTF-8 for the body and headers.
		 */
		public static HttpParams getHttpParameters(){
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			HttpProtocolParams.setContentCharset(httpParameters,"UTF-8");
			HttpProtocolParams.setHttpElementCharset(httpParameters,"UTF-8");
			return httpParameters;
		}

		/**
		 * The row count follows ID; getItem returns null and getItemId returns 0 for every row, so
		 * rows cannot be identified through them.
		 */
		public class MyBaseAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				return ID.size();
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
			public View getView(int arg0, View v, ViewGroup arg2) {
				// Inflates a new row with no parent on each call and ignores the recycled view v.
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.row_estore,null);


				TextView Title =(TextView)view.findViewById(R.id.Estore_Title);
				TextView Value =  (TextView)view.findViewById(R.id.Estore_Value);
				TextView FileType = (TextView)view.findViewById(R.id.Estore_filetype);
				TextView Size = (TextView)view.findViewById(R.id.Estore_Size);
				TextView Price = (TextView)view.findViewById(R.id.Estore_Price);

				// This is the same view as Price above; the line only forces it visible, along
				// with the fileprice label.
				TextView fileprice =(TextView)view.findViewById(R.id.Estore_Price);
				fileprice.setVisibility(View.VISIBLE);
				TextView fileprice2 =(TextView)view.findViewById(R.id.fileprice);
				fileprice2.setVisibility(View.VISIBLE);

				Log.i("Title",TITLE.get(arg0));

				Title.setText(TITLE.get(arg0));
				Value.setText(VALUE.get(arg0));	

				FileType.setText(FILETYPE.get(arg0));

				Size.setText(SIZE.get(arg0));
				Price.setText(PRICE.get(arg0));


				return view;

			}

		}

}
