/*
 * Drives a home-screen stack widget that shows the latest post from five feed categories and opens
 * a matching screen when an item is tapped. Both onUpdate and a "sync" broadcast reset the two
 * static lists and start one getBlogDetails fetch per category, each tagged with its position 0 to
 * 4. Each fetch parses the first entry of its JSON response and writes that entry's title and
 * content at its position. When position 4 finishes, onUpdate's polling Runnable builds each
 * widget's RemoteViews. After a sync, existing stack views are told to reload instead.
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

public class MyWidgetProvider extends AppWidgetProvider {
	/**
	 * MyWidgetProvider1 declares the same three strings. The tap template below names this class
	 * explicitly, so its broadcasts reach only this provider.
	 */
	public static final String TOAST_ACTION = "com.example.gcm.TOAST_ACTION";
	public static final String EXTRA_ITEM = "com.example.gcm.EXTRA_ITEM";
	public static final String EXTRA_SYNC = "com.example.gcm.EXTRA_SYNC";

	/**
	 * Shared by every instance of this class. Each sync and update sets them to five empty slots,
	 * and each fetch stores its title and content at its own position, the index a tap opens.
	 */
	public static ArrayList<String> arr_title = new ArrayList<String>();
	public static ArrayList<String> arr_content = new ArrayList<String>();
	/**
	 * Set to true when the fetch for position "4", the last to finish, ends. The polling Runnable
	 * in onUpdate waits for it before building any widget view.
	 */
	boolean run = false;
	/**
	 * Context saved by the sync branch of onReceive. onPostExecute reads it only when bn_sync is
	 * true, and bn_sync is set in the same step.
	 */
	Context cxt;
	/**
	 * Set only by a "sync" broadcast. While it is true, the position-4 fetch also tells existing
	 * widgets that the stack data changed.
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
		// Tap handling and sync both arrive with TOAST_ACTION. Every other action falls straight
		// through to the superclass, which dispatches the standard widget callbacks such as
		// onUpdate.
		if (intent.getAction().equals(TOAST_ACTION)) {
			// -1 marks a broadcast without an item index, such as a sync request, so no screen is
			// opened.
			int viewIndex = intent.getIntExtra(EXTRA_ITEM, -1);

			if (viewIndex != -1) {
				// The index picks the category: 0, 1 and 2 open the report screen with cat_code 1,
				// 10 and 4. Index 3 opens MinistryNewActivity with no extras, and every other
				// index, 4 included, opens cat_code 8. For example, index 2 starts the report
				// screen titled Prophecies.
				if (viewIndex == 0) {
					Intent i = new Intent(cxt,
							SpecialSerivceReportActivity.class);
					// A receiver's Context is not an Activity, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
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
				// With no EXTRA_SYNC extra, getStringExtra returns null and the equals call
				// throws. The empty catch below swallows that, so a plain tap starts no fetches.
				if (intent.getStringExtra(EXTRA_SYNC).equals("sync")) {
					this.cxt = cxt;
					bn_sync = true;
					arr_title.clear();
					arr_content.clear();
					// Five null slots give set() in onPostExecute valid indexes 0 to 4 before any
					// fetch can finish.
					arr_title.addAll(Arrays.asList(new String[5]));
					arr_content.addAll(Arrays.asList(new String[5]));
					// Uses the same position-to-category order as onUpdate: positions 0 to 4
					// request cat_code 1, 10, 4, 5 and 8.
					for (int i = 0; i < 5; i++) {
						if (i == 0) {
							new getBlogDetails()
									.execute("http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=1",
											String.valueOf(i));
						}
						if (i == 1) {
							new getBlogDetails()
									.execute("http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=10",
											String.valueOf(i));
						}
						if (i == 2) {
							new getBlogDetails()
									.execute("http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=4",
											String.valueOf(i));
						}
						if (i == 3) {
							new getBlogDetails()
									.execute("http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=5",
											String.valueOf(i));
						}
						if (i == 4) {
							new getBlogDetails()
									.execute("http://www.ministryfeed.example/apps/webApi/feed2/index.php/json/?cat_code=8",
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
	 * onUpdate and every onPostExecute run on the main thread, so run is set and polled on the
	 * same thread.
	 */
	@Override
	public void onUpdate(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		// Fetches start in the same position order as the sync branch. The serial executor runs
		// them in that order, so position 4, the last, marks the data as ready.
		arr_title.clear();
		arr_content.clear();
		arr_title.addAll(Arrays.asList(new String[5]));
		arr_content.addAll(Arrays.asList(new String[5]));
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
		// The Runnable reposts itself every 1000 ms while run is false, so widgets keep their
		// current views until position 4 ends. For example, if the fifth fetch finishes after 3.2
		// s, the views are built on the fourth tick, at about 4 s.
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
						// Passes this provider's class name to WidgetService alongside the widget
						// id.
						intent.putExtra("provider", MyWidgetProvider.class.getName());
						// Intent equality ignores extras. Encoding the intent, id included, into
						// its data URI keeps each widget's adapter intent distinct, so the system
						// does not reuse one intent for every id.
						intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
						RemoteViews widget = new RemoteViews(
								context.getPackageName(), R.layout.widgetlayout);
						widget.setRemoteAdapter(appWidgetIds[i],
								R.id.stack_view, intent);
						// The pb view is hidden only here, once the data is ready.
						widget.setViewVisibility(R.id.pb, View.INVISIBLE);
						// stack_view shows empty_view when its adapter reports no items.
						widget.setEmptyView(R.id.stack_view, R.id.empty_view);
						Intent toastIntent = new Intent(context,
								MyWidgetProvider.class);
						toastIntent.setAction(MyWidgetProvider.TOAST_ACTION);
						toastIntent.putExtra(
								AppWidgetManager.EXTRA_APPWIDGET_ID,
								appWidgetIds[i]);
						intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
						// Every widget uses request code 0 with the same action and target, so all
						// of them resolve to one PendingIntent. FLAG_UPDATE_CURRENT overwrites its
						// extras with the latest widget id.
						PendingIntent toastPendingIntent = PendingIntent
								.getBroadcast(context, 0, toastIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						// When an item is tapped, its fill-in Intent is merged into this template,
						// and the resulting broadcast reaches onReceive with TOAST_ACTION.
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
	 * One fetch per category. params[0] is the feed URL and params[1] is the slot position as a
	 * string, "0" to "4".
	 */
	public class getBlogDetails extends AsyncTask<String, Void, String> {
		String result;
		String pos;

		@Override
		protected String doInBackground(String... params) {

			// pos is written on the worker thread and read in onPostExecute. AsyncTask makes this
			// write visible on the main thread.
			pos = params[1];
			HttpClient httpclient = new DefaultHttpClient();

			HttpGet httpget = new HttpGet(params[0]);
			try {
				HttpResponse response = httpclient.execute(httpget); // Executes
																		// it
				HttpEntity entity = response.getEntity();
				// Reads the whole response body into one String, whatever the status code.
				result = EntityUtils.toString(entity);// Create a String
														// response

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// This is null if the request threw. onPostExecute then skips parsing and leaves this
			// position's slot empty.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String desc = null;
			String title = null;
			if (result != null) {
				try {
					// Expects an object whose "query" value is a JSON array or that array's text;
					// optString turns either into text for the JSONArray constructor. A missing
					// key yields an empty string, which throws JSONException, and an empty array
					// throws at getJSONObject(0).
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jarray = new JSONArray(
							jsonObject.optString("query"));

					// A missing title or content key gives an empty string, not null.
					title = jarray.getJSONObject(0).optString("title");
					desc = jarray.getJSONObject(0).optString("content");
					// pos "0" to "4" parses to the slot index. For example, the cat_code=4 fetch
					// has pos "2" and fills index 2 of both lists.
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

			// Only a sync reloads existing widgets here. After onUpdate, the polling Runnable
			// builds them instead.
			if (bn_sync) {
				if (pos.equals("4")) {
					AppWidgetManager man = AppWidgetManager
							.getInstance(cxt.getApplicationContext());
					int[] ids = man.getAppWidgetIds(new ComponentName(
							cxt.getApplicationContext(),
							MyWidgetProvider.class));
					// Asks every widget of this provider to reload stack_view's data from its
					// adapter.
					man.notifyAppWidgetViewDataChanged(ids,
							R.id.stack_view);
				}

			}
		}

	}
}
