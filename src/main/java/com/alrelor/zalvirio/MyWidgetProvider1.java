/*
 * Runs a second stack-widget provider that works like MyWidgetProvider but keeps its own static
 * lists and names itself in every intent it builds. As a result, its widgets load, tap and sync
 * independently of the first provider's. onUpdate or a "sync" broadcast clears the lists to five
 * slots and starts five getBlogDetails fetches, one per category. Each fetch writes the first
 * post's title and content at its position. Once position 4 ends, the polling Runnable builds the
 * widget views, and after a sync the existing stack views are told to reload instead.
 */
package com.alrelor.zalvirio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.alrelor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWidgetProvider1 extends AppWidgetProvider {
	/**
	 * These three keys repeat MyWidgetProvider's strings. The tap template below targets this
	 * class by name, so this provider's own broadcasts come back here.
	 */
	public static final String TOAST_ACTION = "com.example.gcm.TOAST_ACTION";
	public static final String EXTRA_ITEM = "com.example.gcm.EXTRA_ITEM";
	public static final String EXTRA_SYNC = "com.example.gcm.EXTRA_SYNC";

	/**
	 * These lists are separate from MyWidgetProvider's. Each sync and update sets them to five
	 * empty slots, and onPostExecute stores a title and content pair at its fetch's position.
	 */
	public static ArrayList<String> arr_title = new ArrayList<String>();
	public static ArrayList<String> arr_content = new ArrayList<String>();
	/**
	 * Set to true when the position "4" fetch, the last to finish, ends. The onUpdate polling loop
	 * checks it.
	 */
	boolean run = false;
	/**
	 * Context of the last sync broadcast, used by onPostExecute to reach AppWidgetManager. It is
	 * read only when bn_sync is set, which happens alongside it.
	 */
	Context cxt;
	/**
	 * True only after a "sync" broadcast. The position-4 fetch then notifies this provider's
	 * widgets.
	 */
	boolean bn_sync = false;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@SuppressWarnings("unused")
	@Override
	public void onReceive(Context cxt, Intent intent) {
		// Tap and sync requests share TOAST_ACTION. Every other action goes straight to the
		// superclass for the standard widget callbacks.
		if (intent.getAction().equals(TOAST_ACTION)) {
			// Without EXTRA_ITEM the index is -1, as for a sync-only broadcast, and no activity
			// starts.
			int viewIndex = intent.getIntExtra(EXTRA_ITEM, -1);

			if (viewIndex != -1) {
				// Mapping: 0 opens cat_code 1, 1 opens 10, 2 opens 4, 3 opens MinistryNewActivity
				// without extras, and any other value opens 8. For example, index 7 still opens
				// Cell Leaders' Blog.
				if (viewIndex == 0) {
					Intent i = new Intent(cxt,
							SpecialSerivceReportActivity.class);
					// Starting an activity from a receiver's Context needs FLAG_ACTIVITY_NEW_TASK,
					// since that Context is not an Activity.
					i.setFlags(i.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("filename", "Special Service Report");
					i.putExtra("URL",
							"http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=1");
					cxt.startActivity(i);

				} else if (viewIndex == 1) {
					Intent i = new Intent(cxt,
							SpecialSerivceReportActivity.class);
					i.setFlags(i.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("URL",
							"http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=10");
					i.putExtra("filename", "Media Blog");
					cxt.startActivity(i);
				}

				else if (viewIndex == 2) {
					Intent i = new Intent(cxt,
							SpecialSerivceReportActivity.class);
					i.setFlags(i.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("filename", "Prophecies");
					i.putExtra("URL",
							"http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=4");
					cxt.startActivity(i);
				}

				else if (viewIndex == 3) {
					Intent i = new Intent(cxt, MinistryNewActivity.class);
					i.setFlags(i.FLAG_ACTIVITY_NEW_TASK);
					cxt.startActivity(i);
				}

				else {
					Intent i = new Intent(cxt,
							SpecialSerivceReportActivity.class);
					i.setFlags(i.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("URL",
							"http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=8");
					i.putExtra("filename", "Cell Leaders' Blog");
					cxt.startActivity(i);
				}
			}

			try {
				// A null EXTRA_SYNC makes equals throw, and the empty catch swallows it. Only
				// broadcasts whose extra is exactly "sync" reset the lists and refetch.
				if (intent.getStringExtra(EXTRA_SYNC).equals("sync")) {
					this.cxt = cxt;
					bn_sync = true;
					arr_title.clear();
					arr_content.clear();
					// Filling both lists with five nulls before any execute means set() at
					// positions 0 to 4 never runs past the list end.
					arr_title.addAll(Arrays.asList(new String[5]));
					arr_content.addAll(Arrays.asList(new String[5]));
					// Position strings "0" to "4" tag the five categories. "4" (cat_code=8), the
					// last, marks completion.
					for (int i = 0; i < 5; i++) {
						if (i == 0) {
							new getBlogDetails().execute(
									"http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=1",
									String.valueOf(i));
						}
						if (i == 1) {
							new getBlogDetails().execute(
									"http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=10",
									String.valueOf(i));
						}
						if (i == 2) {
							new getBlogDetails().execute(
									"http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=4",
									String.valueOf(i));
						}
						if (i == 3) {
							new getBlogDetails().execute(
									"http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=5",
									String.valueOf(i));
						}
						if (i == 4) {
							new getBlogDetails().execute(
									"http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=8",
									String.valueOf(i));
						}

					}
				}

			} catch (Exception e) {
			}

		}

		super.onReceive(cxt, intent);
	}

	/**
	 * onUpdate and every onPostExecute run on the main thread, so run is written and polled on the
	 * same thread.
	 */
	@Override
	public void onUpdate(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		// Position 4 sets run. The widgets are built only after that last fetch ends.
		arr_title.clear();
		arr_content.clear();
		arr_title.addAll(Arrays.asList(new String[5]));
		arr_content.addAll(Arrays.asList(new String[5]));
		// Slots map to categories as in onReceive: positions 0 to 4 fetch cat_code 1, 10, 4, 5 and
		// 8.
		for (int i = 0; i < 5; i++) {
			if (i == 0) {
				new getBlogDetails().execute("http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=1",
						String.valueOf(i));
			}
			if (i == 1) {
				new getBlogDetails().execute("http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=10",
						String.valueOf(i));
			}
			if (i == 2) {
				new getBlogDetails().execute("http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=4",
						String.valueOf(i));
			}
			if (i == 3) {
				new getBlogDetails().execute("http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=5",
						String.valueOf(i));
			}
			if (i == 4) {
				new getBlogDetails().execute("http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=8",
						String.valueOf(i));
			}

		}
		// Poll every second until the fetch at position 4 has ended, then build the widgets
		final Handler handler = new Handler();
		// The first check comes after 1000 ms, then one per second. For example, if the position-4
		// fetch ends after 2.5 s, the third check, near 3 s, builds the views.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (run) {
					for (int i = 0; i < appWidgetIds.length; i++) {
						Log.i("onUpdate", "onUpdate");
						Intent intent = new Intent(context,
								WidgetService.class);
						intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
								appWidgetIds[i]);
						// The widget id and this provider's class name are handed to WidgetService
						// as extras.
						intent.putExtra("provider", MyWidgetProvider1.class.getName());
						// Extras do not count in Intent equality. Setting the intent's own URI
						// form as its data gives every widget id a distinct adapter intent.
						intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
						RemoteViews widget = new RemoteViews(
								context.getPackageName(), R.layout.widgetlayout);
						widget.setRemoteAdapter(appWidgetIds[i],
								R.id.stack_view, intent);
						// The pb view is hidden only here, after the data is ready.
						widget.setViewVisibility(R.id.pb, View.INVISIBLE);
						// empty_view replaces stack_view when the adapter has no items.
						widget.setEmptyView(R.id.stack_view, R.id.empty_view);
						Intent toastIntent = new Intent(context,
								MyWidgetProvider1.class);
						toastIntent.setAction(MyWidgetProvider1.TOAST_ACTION);
						toastIntent.putExtra(
								AppWidgetManager.EXTRA_APPWIDGET_ID,
								appWidgetIds[i]);
						intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
						// Request code 0 with one action and target makes every widget share a
						// single PendingIntent. FLAG_UPDATE_CURRENT replaces that PendingIntent's
						// extras on each pass.
						PendingIntent toastPendingIntent = PendingIntent
								.getBroadcast(context, 0, toastIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						// Tapped items merge their fill-in extras into this template, which
						// broadcasts TOAST_ACTION back to onReceive.
						widget.setPendingIntentTemplate(R.id.stack_view,
								toastPendingIntent);

						appWidgetManager.updateAppWidget(appWidgetIds[i],
								widget);
						Log.i("appWidgetIds", appWidgetIds[i] + " "
								+ String.valueOf(appWidgetManager));
					}
					
				} else {
					handler.postDelayed(this, 1000);
					
				}
			}

		}, 1000);

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * params[0] is the category URL and params[1] is the slot, "0" to "4". Each execute uses a new
	 * instance, since an AsyncTask runs only once.
	 */
	public class getBlogDetails extends AsyncTask<String, Void, String> {
		String result;
		String pos;

		@Override
		protected String doInBackground(String... params) {

			// Set on the worker thread; AsyncTask makes it visible to onPostExecute on the main
			// thread.
			pos = params[1];
			HttpClient httpclient = new DefaultHttpClient();

			HttpGet httpget = new HttpGet(params[0]);
			try {
				HttpResponse response = httpclient.execute(httpget); // Executes
																		// it
				HttpEntity entity = response.getEntity();
				// The body is read whatever the status code. A non-JSON body then fails in
				// onPostExecute's parse.
				result = EntityUtils.toString(entity);// Create a String
														// response

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A failed request leaves this null, so its position's slot stays empty.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String desc = null;
			String title = null;
			if (result != null) {
				try {
					// Throws JSONException if the body is not a JSON object, which leaves this
					// slot null.
					JSONObject jsonObject = new JSONObject(result);
					// Only the first object of the "query" array is used. A missing key or an
					// empty array throws JSONException and stores nothing.
					JSONArray jarray = new JSONArray(
							jsonObject.optString("query"));

					// optString gives an empty string for a missing title or content.
					title = jarray.getJSONObject(0).optString("title");
					desc = jarray.getJSONObject(0).optString("content");
					// For example, the cat_code=10 fetch carries pos "1", so its title and content
					// land at index 1.
					arr_title.set(Integer.parseInt(pos), title);
					arr_content.set(Integer.parseInt(pos), desc);
					Log.i("contetn", pos);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Position 4 ends last, whether its fetch parsed or failed.
			if (pos.equals("4")) {
				run = true;
			}

			// A sync refreshes existing widgets in place, while onUpdate's loop builds fresh
			// views.
			if (bn_sync) {
				if (pos.equals("4")) {
					AppWidgetManager man = AppWidgetManager
							.getInstance(cxt.getApplicationContext());
					int[] ids = man.getAppWidgetIds(new ComponentName(
							cxt.getApplicationContext(),
							MyWidgetProvider1.class));
					// Asks every widget of this provider to reload stack_view's data from its
					// adapter.
					man.notifyAppWidgetViewDataChanged(ids,
							R.id.stack_view);
				}

			}
		}

	}
}
