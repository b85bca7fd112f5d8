/*
 * Lists the files of one download category and queues a tapped one for download. GetData posts to
 * the URL extra and fills four parallel lists from the reply's "query" array; only after that does
 * it attach StoresAdapter. A tap writes a Downloads row and starts DownloadService with that row's
 * NotifyID, which the service uses to look the row up again.
 */
package com.alrelor.zalvirio;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrelor.R;

import dev.env.videodownloader.download.Database;
import dev.env.videodownloader.download.Download;
import dev.env.videodownloader.download.DownloadService;

/**
 * One download-centre list (extras URL and pagename); a tap downloads the file through
 * DownloadService.
 */
public class StoresActivity extends AppCompatActivity {
	ListView listview;
	/**
	 * TITLE, FOLDER, SIZE and FILETYPE hold one entry per reply item at the same index, and that
	 * index is also the list row position.
	 */
	ArrayList<String> TITLE = new ArrayList<String>();
	ArrayList<String> FOLDER = new ArrayList<String>();
	ArrayList<String> SIZE = new ArrayList<String>();
	ArrayList<String> FILETYPE = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_view);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		String pagename = getIntent().getStringExtra("pagename");
		getSupportActionBar().setTitle(pagename);
		((TextView) findViewById(R.id.Text_page_title)).setText(pagename);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				download(position);
			}
		});
		// Without a network no request is made and the list stays empty.
		ConnectiveCheckingActivity check = new ConnectiveCheckingActivity(this);
		if (check.getConnection())
			new GetData().execute(getIntent().getStringExtra("URL"));
		else
			check.showalert();
	}

	void download(int position) {
		String folder = FOLDER.get(position);
		Download d = new Download();
		d.URL = Constant.DownloadPreLink + folder;
		// Clearing the hash's sign bit gives a non-negative id, so a hash of -5 becomes
		// 2147483643; the same URL always maps to the same id.
		d.NotifyID = d.URL.hashCode() & 0x7fffffff;
		d.Title = TITLE.get(position);
		// Saves under the app's external downloads folder using the part after the last slash, so
		// "media/psalm.mp3" becomes "psalm.mp3"; with no slash, lastIndexOf gives -1 and the whole
		// name is kept.
		d.FileName = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				folder.substring(folder.lastIndexOf('/') + 1)).getPath();
		d.TStatus = "";
		// The row must be stored before the service starts, because the service reads it back by
		// NotifyID.
		new Database(this).AddDownload(d);
		startService(new Intent(this, DownloadService.class).putExtra("NotifyID", d.NotifyID));
		Toast.makeText(this, "Downloading " + d.Title, Toast.LENGTH_SHORT).show();
	}

	public class GetData extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				String response = new DefaultHttpClient(ForgetPasswordActivity.getHttpParameters())
						.execute(new HttpPost(params[0]), new BasicResponseHandler());
				JSONArray query = new JSONObject(response).getJSONArray("query");
				for (int i = 0; i < query.length(); i++) {
					JSONObject item = query.getJSONObject(i);
					TITLE.add(item.getString("title"));
					FOLDER.add(item.getString("folder_name"));
					SIZE.add(item.getString("size"));
					FILETYPE.add(item.getString("file_type"));
				}
			} catch (Exception e) {
				// A failure is only logged; onPostExecute still attaches the adapter, showing
				// whatever items were read before the failure.
				Log.e("StoresActivity", "" + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listview.setAdapter(new StoresAdapter());
		}
	}

	public class StoresAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.row_stores, parent, false);
			((TextView) row.findViewById(R.id.media_title)).setText(TITLE.get(position));
			((TextView) row.findViewById(R.id.downloadmedia)).setText(FILETYPE.get(position) + "  " + SIZE.get(position));
			return row;
		}

		@Override
		public int getCount() {
			// The row count follows TITLE, so all four lists must grow together.
			return TITLE.size();
		}

		@Override
		public Object getItem(int position) {
			return TITLE.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
}
