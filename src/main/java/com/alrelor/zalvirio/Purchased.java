/*
 * Shows the packages the server reports for the user saved in shared preferences, with a title
 * search over them, and opens a detail fragment for the tapped row. When the view is created and a
 * connection was detected, Getpurchaseids posts the user id and IMEI and stores the returned
 * purchase item in purchase_id. Its inherited onPostExecute then clears the package lists and
 * starts GetData, which fills parallel lists from the server's JSON and sets MyBaseAdapter. The
 * search button filters those lists by title into parallel SEARCH lists and shows them with
 * MysearchAdapter. Across each family of lists, index i describes the same package, and every step
 * that adds or copies entries keeps that alignment.
 */
package com.alrelor.zalvirio;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.alrelor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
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
 * Holds the list, search box and button views, the loaded package data in index-aligned lists, and
 * the background tasks that fill them. The tasks run their network work off the UI thread and
 * touch the views only in onPreExecute and onPostExecute.
 */
public class Purchased extends Fragment {
	ListView lvDetail;
	EditText search_Et;
	Button search_btn;
	static final String ITEM_SKU = "android.test.purchased";
	private static final String TAG = "com.zalvirio.inappbilling";
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The container is passed only for layout parameters; with attachToRoot false, the
		// fragment manager adds the view itself.
		View mRoot = inflater.inflate(R.layout.activity_estore, container,
				false);

		// Both fields read the same private preferences file: preference supplies USERID, IMEI and
		// Font, and pref supplies email.
		preference = getActivity().getSharedPreferences(
				"ZALVIRIO", Context.MODE_PRIVATE);
		pref = getActivity().getSharedPreferences("ZALVIRIO",
				Context.MODE_PRIVATE);
		// The dialog is not cancelable, so the list cannot be used while it is showing during a
		// load or search.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);

		lvDetail = (ListView) mRoot.findViewById(R.id.listview);
		search_Et = (EditText) mRoot.findViewById(R.id.search_et);
		// Both search widgets are forced visible, whatever their default visibility in the shared
		// layout.
		search_Et.setVisibility(View.VISIBLE);
		search_btn = (Button) mRoot.findViewById(R.id.search_btn);
		search_btn.setVisibility(View.VISIBLE);

		// The shared ImageLoader is initialised with default settings each time the view is
		// created, before either adapter calls displayImage.
		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
		bitmapOption.inSampleSize = 3;
		bitmapOption.inScaled = true;

		// Rows whose image is still loading, or whose URI is empty, show no_image. Loaded images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_image)
				.showImageForEmptyUri(R.drawable.no_image).cacheInMemory()
				.cacheOnDisc().build();

		// Connectivity is checked once here. Every later branch on connection reuses this value
		// and does not check again.
		con = new ConnectiveCheckingActivity(getActivity());
		connection = con.getConnection();


		return mRoot;
	}

	@Override
	public void onViewCreated(View view,
			@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Shows the dialog before the chain starts. GetData dismisses it again when the package
		// list arrives.
		if (connection) {
			dialog.show();
			Getpurchaseids purchase_ids=new Getpurchaseids();
			purchase_ids.execute("http://apps.store-host.example/app_gcm/update_purchase.php");
		} else {
			con.showalert();
		}
		// Clearing the adapter first empties the list while the search runs. The flag records that
		// results may now be on screen.
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lvDetail.setAdapter(null);
				search = "SEARCHED";
				if (connection) {
					new searchasync().execute();
				} else {
					con.showalert();
				}
			}
		});
		lvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The detail fragment replaces the tab container and is added to the back stack,
				// so Back returns to this list.
				Fragment fragment = new Purchased_Item_Show();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();

				ft.replace(R.id.container_tab, fragment);
				Bundle bundle = new Bundle();
				// positions refer to the search results while they are shown
				if (parent.getAdapter() instanceof MysearchAdapter) {
					bundle.putString("packageid", SEARCHPACKAGE_ID.get(position));
				} else {
					bundle.putString("packageid", PACKAGE_ID.get(position));
				}
				fragment.setArguments(bundle);
				ft.addToBackStack("d");
				ft.commit();

			}
		});
		// The adapters compare this value with small, medium and large. Any other value leaves the
		// row layout's own text appearance.
		Fontsize = preference.getString("Font", "small");
	}

	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	String SKU = "";
	Bundle skuDetails;
	String token;
	ProgressDialog dialog;
	String Fontsize;
	int exe = 0;
	/**
	 * Parallel lists filled by DownloadMistryNews, one entry per package per list. The adapter and
	 * the search read the same index i across all of them.
	 */
	ArrayList<String> TITLE = new ArrayList<String>();
	ArrayList<String> ID = new ArrayList<String>();
	ArrayList<String> FILETYPE = new ArrayList<String>();
	ArrayList<String> DATETIME = new ArrayList<String>();
	ArrayList<String> PRICE = new ArrayList<String>();
	ArrayList<String> DICS = new ArrayList<String>();
	ArrayList<String> PICS = new ArrayList<String>();
	ArrayList<String> SIZE = new ArrayList<String>();
	ArrayList<String> PACKAGE_ID = new ArrayList<String>();
	ArrayList<String> url_part = new ArrayList<String>();
	/**
	 * Filtered copies of the lists above, rebuilt by searchasync. They keep the same index
	 * alignment among themselves.
	 */
	ArrayList<String> SEARCHTITLE = new ArrayList<String>();
	ArrayList<String> SEARCHID = new ArrayList<String>();
	ArrayList<String> SEARCHFILETYPE = new ArrayList<String>();
	ArrayList<String> SEARCHDATETIME = new ArrayList<String>();
	ArrayList<String> SEARCHPRICE = new ArrayList<String>();
	ArrayList<String> SEARCHDICS = new ArrayList<String>();
	ArrayList<String> SEARCHPICS = new ArrayList<String>();
	ArrayList<String> SEARCHSIZE = new ArrayList<String>();
	ArrayList<String> SEARCHPACKAGE_ID = new ArrayList<String>();
	SharedPreferences preference, pref;
	String sku;
	String search = "NOT SEARCHED";
	DisplayImageOptions options;
	ImageLoader loader;
	String purchase_id;
	boolean connection;
	ConnectiveCheckingActivity con;
	/**
	 * Indexed 0 for small, 1 for medium and 2 for large. Body text uses style and the title uses
	 * styleheader.
	 */
	int[] style = { R.style.FontStyle_Small, R.style.FontStyle_Medium,
			R.style.FontStyle_Large };
	int[] styleheader = { R.style.FontStyle_title_small,
			R.style.FontStyle_title_medium, R.style.FontStyle_title_large };

	public void alert(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Home finishes the hosting activity as a whole rather than popping this fragment's back
	 * stack.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			getActivity().finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onBackPressed() {

	}

	// Fetches the purchase ids of the user
	// and reloads the packages as Updatepurchaseids does, clearing the lists first.
	public class Getpurchaseids extends Updatepurchaseids {
		/**
		 * Only the request body differs from the parent task: action Getdata, the saved user id
		 * and the IMEI, with empty strings when a key is missing. onPostExecute is inherited, so
		 * the package list loads even when this request fails.
		 */
		@Override
		protected Void doInBackground(String... params) {
			DefaultHttpClient httpclient = new DefaultHttpClient(
					getHttpParameters());
			// Create response handler
			ResponseHandler<String> responsehandler = new BasicResponseHandler();

			HttpPost httppost = new HttpPost(params[0]);
			Log.i(" ", " purchase get "+params[0]);
			try {
				// form parameters
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("action", "Getdata"));
				nameValuePairs.add(new BasicNameValuePair("userid", preference
						.getString("USERID", "")));
				nameValuePairs.add(new BasicNameValuePair("imei", preference
						.getString("IMEI", "")));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				final String response = httpclient.execute(httppost,
						responsehandler);

				try {
					// The reply must be a top-level JSON array. An empty array makes
					// getJSONObject(0) throw, which is caught, and purchase_id then keeps its
					// previous value.
					JSONArray json = new JSONArray(response);

					JSONObject lo = json.getJSONObject(0);
					purchase_id = lo.getString("purchase_item");
					Log.i("purchase_id Getpurchaseids ", lo.getString("purchase_item"));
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
			return null;
		}
	}

	/**
	 * Posts the current purchase_id and replaces it with the value the server returns.
	 * onPostExecute runs on the UI thread and clears the lists before GetData appends to them, so
	 * repeated loads do not duplicate rows.
	 */
	public class Updatepurchaseids extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			TITLE.clear();
			ID.clear();
			FILETYPE.clear();
			url_part.clear();
			PRICE.clear();
			DICS.clear();
			PICS.clear();
			PACKAGE_ID.clear();
			// Uses the connection flag from onCreateView. Without a connection the alert is shown
			// and the lists stay empty.
			if (connection) {
				new GetData().execute("http://www.store-host.example/apps/webApi/storeapi/index.php/jsonce/packages_transactions/");
			} else {
				con.showalert();
			}
			super.onPostExecute(result);

		}

		@Override
		protected Void doInBackground(String... params) {
			DefaultHttpClient httpclient = new DefaultHttpClient(
					getHttpParameters());
			// Create response handler
			ResponseHandler<String> responsehandler = new BasicResponseHandler();

			HttpPost httppost = new HttpPost(params[0]);
			Log.i(" ", " update get "+params[0]);
			try {
				// form parameters
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The purchase item sent here is whatever the last reply left in purchase_id.
				nameValuePairs.add(new BasicNameValuePair("action",
						"updatepurchaseid"));
				nameValuePairs.add(new BasicNameValuePair("userid", preference.getString("USERID", "")));
				nameValuePairs.add(new BasicNameValuePair("purchaseitem", purchase_id));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				final String response = httpclient.execute(httppost,
						responsehandler);

				try {
					JSONArray json = new JSONArray(response);

					JSONObject lo = json.getJSONObject(0);
					purchase_id = lo.getString("purchase_item");
					Log.i("purchase_id Updatepurchaseids ", lo.getString("purchase_item"));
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
			return null;
		}
	}

	// Get Data Task
	public class GetData extends AsyncTask<String, Void, Void> {
		/**
		 * Set after the download so that onPostExecute can tell which endpoint this run fetched.
		 */
		String url = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Show progress dialog
			dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismiss the progress dialog
			dialog.dismiss();
			if (connection) {
				// Only the transactions endpoint leads to display. A run started with any other
				// URL fetches the transactions endpoint next, and that run appends to the same
				// lists, so the first run's rows are shown too.
				if (url.equals("http://www.store-host.example/apps/webApi/storeapi/index.php/jsonce/packages_transactions/")) {
					lvDetail.setAdapter(new MyBaseAdapter());
				} else {
					new GetData().execute("http://www.store-host.example/apps/webApi/storeapi/index.php/jsonce/packages_transactions/");
				}
				// Counts the runs that finished with a connection.
				exe++;
			} else {
				con.showalert();
			}

			super.onPostExecute(result);

		}

		@Override
		protected Void doInBackground(String... params) {
			dialog.dismiss();
			DownloadMistryNews(params[0]);
			url = params[0];
			return null;
		}
	}

	/*
	 * get data from server through API
	 */
	public void DownloadMistryNews(String url) {
		// Posts the saved email and expects an object whose query array holds one package per
		// element. Each element appends to every list at the same index, and its id goes into both
		// ID and PACKAGE_ID.
		DefaultHttpClient httpclient = new DefaultHttpClient(getHttpParameters());
		// Create response handler
		ResponseHandler<String> responsehandler = new BasicResponseHandler();

		HttpPost httppost = new HttpPost(url);
		try {
			// form parameters
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			pref.getString("email", "");
			nameValuePairs.add(new BasicNameValuePair("email", pref.getString(
					"email", "")));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			final String response = httpclient.execute(httppost, responsehandler);

			try {

				JSONObject json = new JSONObject(response);
				// If parsing stops partway, the elements already appended stay in the lists.
				JSONArray jarray = json.getJSONArray("query");

				for (int i = 0; i < jarray.length(); i++) {
					JSONObject lo = jarray.getJSONObject(i);
					String id = lo.getString("id");
					String title = lo.getString("title");
					PRICE.add(lo.getString("price"));
					String imageUrl = lo.getString("package_art");
					String package_id = lo.getString("id");
					String Discription = lo.getString("description");
					final String MEDIATYPE = lo.getString("media_type");

					TITLE.add(title);
					ID.add(id);
					FILETYPE.add(MEDIATYPE);
					DICS.add(Discription);
					PICS.add(imageUrl);
					PACKAGE_ID.add(package_id);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		catch (UnsupportedEncodingException e) {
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
	 * Each request gets a fresh set of parameters: 30 000 ms to connect and 30 000 ms of socket
	 * inactivity before a read fails. UTF-8 is used for both the body and the header elements.
	 */
	public static HttpParams getHttpParameters() {
		// set HTTP timeouts
		int timeoutConnection = 30000; // 30 SEC
		int timeoutSocket = 30000; // 30 SEC
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);
		HttpProtocolParams.setHttpElementCharset(httpParameters, HTTP.UTF_8);
		return httpParameters;
	}

	// Adapter for the search results
	public class MysearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return SEARCHID.size();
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
			// A new row is inflated on every call and convertView is never reused.
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.rowestore, null);
			TextView title = (TextView) row.findViewById(R.id.Estore_Title);
			TextView date = (TextView) row.findViewById(R.id.Estore_Price);
			TextView desc = (TextView) row.findViewById(R.id.Estore_desc);
			ImageView image = (ImageView) row.findViewById(R.id.imageicon);
			TextView file = (TextView) row.findViewById(R.id.fileprice);
			TextView description = (TextView) row.findViewById(R.id.Description);
			// Example: with Fontsize "medium", body fields get style[1] and the title gets
			// styleheader[1].
			if (Fontsize.equals("small")) {
				description.setTextAppearance(getActivity(), style[0]);
				desc.setTextAppearance(getActivity(), style[0]);
				file.setTextAppearance(getActivity(), style[0]);
				date.setTextAppearance(getActivity(), style[0]);
				title.setTextAppearance(getActivity(), styleheader[0]);
			} else if (Fontsize.equals("medium")) {
				description.setTextAppearance(getActivity(), style[1]);

				desc.setTextAppearance(getActivity(), style[1]);
				file.setTextAppearance(getActivity(), style[1]);
				date.setTextAppearance(getActivity(), style[1]);
				title.setTextAppearance(getActivity(), styleheader[1]);
			} else if (Fontsize.equals("large")) {
				description.setTextAppearance(getActivity(), style[2]);

				desc.setTextAppearance(getActivity(), style[2]);
				file.setTextAppearance(getActivity(), style[2]);
				date.setTextAppearance(getActivity(), style[2]);

				title.setTextAppearance(getActivity(), styleheader[2]);
			}

			title.setText(SEARCHTITLE.get(position));
			date.setText("$ " + SEARCHPRICE.get(position));
			desc.setText(SEARCHDICS.get(position));
			// A media type of exactly "a" is labelled Audio, and any other value is labelled
			// Video.
			if (SEARCHFILETYPE.get(position).equals("a")) {
				file.setText("Audio :");
			} else {
				file.setText("Video :");
			}
			// The stored image name is appended to a fixed base path. Any exception is swallowed
			// so that one bad image cannot stop the row from rendering.
			try {
				loader.displayImage("http://store-host.example/apps/webApi/storeapi/images/"
						+ SEARCHPICS.get(position), image, options);
			} catch (Exception ex) {

			}

			return row;
		}
	}

	// Adapter for the purchased packages
	public class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return ID.size();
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
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.rowestore, null);
			TextView title = (TextView) row.findViewById(R.id.Estore_Title);
			TextView date = (TextView) row.findViewById(R.id.Estore_Price);
			TextView desc = (TextView) row.findViewById(R.id.Estore_desc);
			ImageView image = (ImageView) row.findViewById(R.id.imageicon);

			TextView file = (TextView) row.findViewById(R.id.fileprice);
			TextView description = (TextView) row.findViewById(R.id.Description);
			if (Fontsize.equals("small")) {
				description.setTextAppearance(getActivity(), style[0]);
				desc.setTextAppearance(getActivity(), style[0]);
				file.setTextAppearance(getActivity(), style[0]);
				date.setTextAppearance(getActivity(), style[0]);
				title.setTextAppearance(getActivity(), styleheader[0]);
			} else if (Fontsize.equals("medium")) {
				description.setTextAppearance(getActivity(), style[1]);

				desc.setTextAppearance(getActivity(), style[1]);
				file.setTextAppearance(getActivity(), style[1]);
				date.setTextAppearance(getActivity(), style[1]);
				title.setTextAppearance(getActivity(), styleheader[1]);
			} else if (Fontsize.equals("large")) {
				description.setTextAppearance(getActivity(), style[2]);

				desc.setTextAppearance(getActivity(), style[2]);
				file.setTextAppearance(getActivity(), style[2]);
				date.setTextAppearance(getActivity(), style[2]);

				title.setTextAppearance(getActivity(), styleheader[2]);
			}

			title.setText(TITLE.get(position));

			// The price text is shown with a dollar sign prefix and is not formatted as a number.
			date.setText("$ " + PRICE.get(position));
			desc.setText(DICS.get(position));
			if (FILETYPE.get(position).equals("a")) {
				file.setText("Audio :");
			} else {
				file.setText("Video :");
			}

			try {
				// Images for this adapter use a different base path from the one in
				// MysearchAdapter.
				loader.displayImage("http://www.store-host.example/V2/apps/stores/demos/"
						+ PICS.get(position), image, options);
			} catch (Exception ex) {

			}

			return row;
		}
	}

	// Search Data Task
	public class searchasync extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
			// The result lists are cleared on the UI thread before filtering, so each search
			// starts empty instead of adding to the last one.
			SEARCHTITLE.clear();
			SEARCHID.clear();
			SEARCHFILETYPE.clear();
			SEARCHPRICE.clear();
			SEARCHDICS.clear();
			SEARCHPICS.clear();
			SEARCHPACKAGE_ID.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Matching is a case-insensitive substring test on the title: query "pi" matches
			// "Piano Basics". An empty query matches every title, so every package is copied.
			for (int i = 0; i < ID.size(); i++) {
				if (StringUtils.containsIgnoreCase(TITLE.get(i), search_Et
						.getText().toString())) {
					// All seven fields are copied from the same index i, which keeps the SEARCH
					// lists aligned with each other.
					SEARCHTITLE.add(TITLE.get(i));
					SEARCHID.add(ID.get(i));
					SEARCHFILETYPE.add(FILETYPE.get(i));
					SEARCHPRICE.add(PRICE.get(i));
					SEARCHDICS.add(DICS.get(i));
					SEARCHPICS.add(PICS.get(i));
					SEARCHPACKAGE_ID.add(PACKAGE_ID.get(i));
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismiss the progress dialog
			dialog.dismiss();

			// The result adapter is set even when nothing matched, which shows an empty list.
			lvDetail.setAdapter(new MysearchAdapter());

			super.onPostExecute(result);

		}
	}

	/****************************************************************************************************************************
	 * Requests a buy intent for the selected SKU and launches it
	 */
	class BuyIntent extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Asks the billing service, API version 3, for a buy intent for the current sku as
				// an in-app item. It passes the package name and a fixed developer payload string.
				Bundle buyIntentBundle = mService.getBuyIntent(3, getActivity()
						.getPackageName(), sku, "inapp",

				"bGoa+V7gyqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");

				PendingIntent pendingIntent = buyIntentBundle
						.getParcelable("BUY_INTENT");
				// The pending intent is launched from the hosting activity with request code 100,
				// so its result arrives in that activity's onActivityResult. Remote and send
				// failures are only logged.
				if (pendingIntent != null) {
					getActivity().startIntentSenderForResult(
							pendingIntent.getIntentSender(), 100,
							new Intent(), 0,
							0, 0);
				}
			} catch (RemoteException e1) {
				e1.printStackTrace();
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
