/*
 * Runs the home screen: a grid of section tiles that open activities or fragments, a drop-down
 * action menu, and a rotating slideshow of wall images. On start it posts to a server for a JSON
 * list of image URLs and shows the first one through the image loader. It then downloads the rest
 * one at a time, each finished task starting the next, with url_value as the shared cursor. Once
 * the last URL is handled, updateUI starts a six-second loop through bitmaparray. Separately, a
 * background task stores the device id and sends it with the user's name and ids to a registration
 * endpoint.
 */
package com.alrelor.zalvirio;

import android.arch.lifecycle.Lifecycle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.alrelor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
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

public class HomeActivity extends AppCompatActivity implements OnClickListener {

	PopupWindow popupWindow;
	ImageView button;
	Animation animation;
	ImageView imageView;
	ImageView back_btn_home, Action_bar;
	String[] arrayactionbar;
	AlertDialog alertdialog;
	AlertDialog.Builder alert;
	SharedPreferences preference;
	int width;
	/**
	 * Index of the next slideshow image in bitmaparray; updateUI wraps it back to 0.
	 */
	int i;
	ProgressBar spinning;
	// Image loader...
	ImageLoader loader;
	ProgressDialog dialog;
	DisplayImageOptions options;
	int listIndex = 0;
	Bitmap[] bitmap;
	/**
	 * Each id here gets this activity as its click listener in onCreate, so onClick needs a case
	 * for each.
	 */
	int[] button_ids = { R.id.upcoming_Event, R.id.Ministry_news,
			R.id.special_features, R.id.wall, R.id.cepf_blog, R.id.estore,
			R.id.Cepfact };
	String[] SocialAction = { "Social Media", "Feedback",
			"Notification Center", "MyProfile", "Logout" };
	/**
	 * Image URLs parsed from the server reply, filled on the background thread and read by the
	 * download chain in list order.
	 */
	ArrayList<String> ImageURL = new ArrayList<String>();

	/**
	 * Static, so it is shared by every instance; onCreate and GetImageswall both clear it before a
	 * new load.
	 */
	public static ArrayList<Bitmap> bitmaparray = new ArrayList<Bitmap>();
	/**
	 * Cursor into ImageURL shared by GetImageswall and DownloadImageone; each finished step
	 * advances it by one.
	 */
	int url_value = 0;
	RefreshHandler refreshHandler = new RefreshHandler();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because a window feature cannot be requested after
		// content is added.
		removeTitleBar();
		setContentView(R.layout.activity_home);

		preference = getSharedPreferences("ZALVIRIO", MODE_PRIVATE);
		imageView = (ImageView) findViewById(R.id.imageView);
		back_btn_home = (ImageView) findViewById(R.id.back_btn_home);
		Action_bar = (ImageView) findViewById(R.id.action_bar_home);
		spinning = (ProgressBar) findViewById(R.id.loadingimage);
		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(this));
		bitmaparray.clear();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 3;
		opts.inScaled = true;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_image).cacheInMemory()
				.cacheOnDisc()
				.build();

		for (int id : button_ids) {

			button = (ImageView) findViewById(id);
			button.setOnClickListener(this);
		}

		animation = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.rotate);

		imageView.startAnimation(animation);

		back_btn_home.setOnClickListener(this);

		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int height = metrics.heightPixels;
		width = metrics.widthPixels;

		Log.i("WIDTH", String.valueOf(width));

		// Built only after width is measured, since the popup width is derived from it; built
		// earlier it would get width 0.
		popupWindow = popupWindow();
		OnTouchListener on_toch_appload = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (v.getId() == R.id.action_bar_home) {
					popupWindow.showAsDropDown(v, -5, 0);
				}

				// Returning false leaves the touch unconsumed, so other handling of the event
				// still runs.
				return false;
			}
		};
		Action_bar.setOnTouchListener(on_toch_appload);

		ConnectiveCheckingActivity checkwall = new ConnectiveCheckingActivity(
				HomeActivity.this);
		// Without a connection no image fetch starts, so the slideshow never begins; the device
		// registration below still runs.
		if (checkwall.getConnection()) {
			GetImageswall task = new GetImageswall();
			task.execute();
		} else {
			checkwall.showalert();
		}
		sendIdOnOverServer del = new sendIdOnOverServer();
		del.execute();
		startService(new Intent(this, ScheduleExecutor.class));
	}

	/** Shows a section's fragment over the tiles; back returns to them. */
	void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container_tab, fragment).addToBackStack(null).commit();
	}

	public void updateUI() {

		// A message queued before destruction can still arrive; returning here also ends the loop,
		// because no new message is queued.
		if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
			return;
		}
		// Queues the next call before showing this image, so the slideshow advances every 6000 ms;
		// with three bitmaps, i shows 0, 1 and 2, then wraps to 0.
		refreshHandler.sleep(6000);

		// With an empty list nothing is shown, but the loop keeps polling every six seconds.
		if (i < bitmaparray.size()) {
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setImageBitmap(bitmaparray.get(i));
			i++;

			if (i == bitmaparray.size()) {
				i = 0;
			}
		}
	}

	public void removeTitleBar() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Tiles for events, news, the store and the book open new activities; special features, wall
	 * and blog replace the container with a fragment; the back button closes this activity.
	 */
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.upcoming_Event:

			Intent i1 = new Intent(HomeActivity.this,
					UpcomingEventsActivity.class);

			startActivity(i1);
			break;

		case R.id.Ministry_news:

			Intent i2 = new Intent(HomeActivity.this,
					MinistryNewActivity.class);
			startActivity(i2);

			break;

		case R.id.special_features:

			showFragment(new SpecialFeaturesActivity());
			break;

		case R.id.wall:

			showFragment(new ShareurThoughts());

			break;

		case R.id.cepf_blog:
			showFragment(new BlogparentActivity());
			break;

		case R.id.estore:
			Intent i6 = new Intent(HomeActivity.this, EstoreActivity.class);
			startActivity(i6);
			break;

		case R.id.Cepfact:

			Intent i7 = new Intent(HomeActivity.this, CepfBookofAct.class);
			startActivity(i7);

			break;

		case R.id.back_btn_home:
			finish();
			break;

		}

	}

	public class GetImageswall extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the fetch, so a rerun starts from empty lists.
			bitmaparray.clear();
			ImageURL.clear();
			super.onPreExecute();
		}

		protected Void doInBackground(Void... arg0) {
			Downloadurl("http://apps.mobileapp.example/pix.php");
			return null;

		}

		protected void onPostExecute(Void result) {

			imageView.setScaleType(ScaleType.FIT_XY);

			try {

				// An empty URL list makes get throw here; that is caught, url_value then becomes
				// 1, and no download chain starts.
				loader.displayImage(ImageURL.get(url_value), imageView,
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason arg0) {

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap arg0) {
								// The rotating placeholder stops once the first image arrives; its
								// bitmap joins bitmaparray whenever the loader finishes,
								// independent of the download chain.
								animation.cancel();
								bitmaparray.add(arg0);

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Example with three URLs: index 0 went to the loader, url_value becomes 1 and
			// DownloadImageone fetches 1, then 2.
			url_value++;
			if (url_value < ImageURL.size()) {
				DownloadImageone imageone = new DownloadImageone();
				imageone.execute(ImageURL.get(url_value));
			}

			super.onPostExecute(result);

		}

	}

	public PopupWindow popupWindow() {
		PopupWindow popupWindow = new PopupWindow(this);

		ListView listView = new ListView(this);

		listView.setDividerHeight(0);
		listView.setAdapter(new ActionAdapter(this));

		listView.setOnItemClickListener(new ActionBar_ClickListener());
		popupWindow.setFocusable(true);
		// Three quarters of the screen width, divided first: a width of 1080 gives 270 * 3 = 810
		// pixels.
		popupWindow.setWidth(((width / 4) * 3));
		popupWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(listView);

		return popupWindow;
	}

	/**
	 * Posts an empty form to the given URL and appends the "pix" string of each entry in the
	 * reply's "query" array to ImageURL; it runs on the background thread.
	 */
	public void Downloadurl(String val) {

		HttpClient httpClient = new DefaultHttpClient(getHttpParameters());

		ResponseHandler<String> responseHandler = new BasicResponseHandler();

		HttpPost httpPost = new HttpPost(val);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			// Making HTTP Request
			String response = httpClient.execute(httpPost, responseHandler);

			Log.d("server response is :::::", response);

			try {
				JSONObject jsonObj = new JSONObject(response);
				JSONArray jsonresult = jsonObj.getJSONArray("query");

				// This i is local and does not touch the slideshow index field.
				for (int i = 0; i < jsonresult.length(); i++) {

					JSONObject jObj = jsonresult.getJSONObject(i);

					String path = jObj.getString("pix");
					ImageURL.add(path);

				}

			} catch (JSONException e) {
				e.printStackTrace();

			}

		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
			Log.e("Exception", "error Unsupported encoding exception");
		} catch (ClientProtocolException e3) {
			Log.e("Exception", "error client protocol exception");
			e3.printStackTrace();
		}

		catch (IOException e4) {
			Log.e("Exception", "error  io exception");
			e4.printStackTrace();
		}

	}

	/**
	 * Sets both timeouts to 30 seconds: one for connecting and one for waiting on data.
	 */
	public static HttpParams getHttpParameters() {
		BasicHttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);

		HttpConnectionParams.setSoTimeout(httpParameters, 30000);

		HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);

		HttpProtocolParams.setHttpElementCharset(httpParameters, HTTP.UTF_8);

		return httpParameters;
	}

	/**
	 * Drives the slideshow: each message calls updateUI, which queues the next one.
	 */
	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			updateUI();

		}

		public void sleep(long delayMillis) {
			// Clears any pending message first, so repeated calls keep only one loop scheduled.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		
	}

	
	public class DownloadImageone extends AsyncTask<String, Void, Bitmap> {

		Bitmap bitmap = null;

		@Override
		protected Bitmap doInBackground(String... arg0) {

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decodes at half the width and height, a quarter of the pixels; for example, 1200x800
			// becomes 600x400.
			opts.inSampleSize = 2;

			try {
				URL url = new URL(arg0[0]);

				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(input, null, opts);
				input.close();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Null if the connection or the decode fails.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			super.onPostExecute(result);

			// Adds the field, which stays null when the fetch failed, so a failed URL adds a null
			// entry.
			bitmaparray.add(bitmap);
			Log.i("Downloaded", "Successfully :" + bitmaparray);
			url_value++;
			// Same test as url_value < size; after the last URL, the spinner hides and the
			// slideshow starts.
			if (url_value <= ImageURL.size() - 1) {
				DownloadImageone imageone = new DownloadImageone();
				imageone.execute(ImageURL.get(url_value));
			} else {
				if (spinning.getVisibility() == View.VISIBLE) {
					spinning.setVisibility(View.INVISIBLE);
				}
				updateUI();
			}
		}

	}

	public class sendIdOnOverServer extends AsyncTask<String, Void, Void> {

		/**
		 * Field initializers run when the task is constructed on the UI thread, so the preferences
		 * are read then; the name is title, first name and last name joined with spaces and
		 * URL-encoded.
		 */
		String name = Uri.encode(preference.getString("title", "") + " "
				+ preference.getString("firstname", "") + " "
				+ preference.getString("lastname", ""));

		String userid = preference.getString("USERID", "");

		TelephonyManager mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		protected Void doInBackground(String... params) {

			try {
				SharedPreferences.Editor editor = preference.edit();
				// A null device id throws NullPointerException here, which is caught below, so
				// nothing is stored or sent.
				editor.putString("IMEI", mngr.getDeviceId().toString());

				editor.commit();
				BasicHttpParams httpParameters = new BasicHttpParams();

				HttpClient client = new DefaultHttpClient(httpParameters);

				// The query carries the stored registration id, the device id, the user id and the
				// name; only the name is encoded.
				String url_datas = "https://apps.mobileapp.example/GCM/api.php?action=putGCM&deviceid="
						+ preference.getString("Regid", "")
						+ "&imei="
						+ mngr.getDeviceId()
						+ "&userid="
						+ userid + "&name=" + name;
				Log.i("Send URL:", url_datas);

				Log.i("DEVICE_ID", preference.getString("Regid", ""));
				HttpGet request = new HttpGet(url_datas);
				HttpResponse response = client.execute(request);

				/*
				 * Checking response
				 */
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				String line;
				// The reply is only logged line by line; nothing is parsed or stored.
				while ((line = in.readLine()) != null) {
					/*
					 * Printing response
					 */
					Log.d("****Status Log***", "Webservice: " + line);
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

	}

}
