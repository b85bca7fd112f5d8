/*
 * Each fetch pairs a Downloads row with a State, records it in the running map and hands it to a
 * new thread. That thread streams the body to disk, updates the row's counters and the
 * notification, and then removes the entry. Apart from "RN", a command for a running id only
 * touches its stop flag. A command for an idle id loads the row and fetches again.
 */
package dev.env.videodownloader.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alrelor.zalvirio.NotificationsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches the file of a Downloads row into its FileName on a worker thread, keeping the row and
 * its notification up to date. Status 0 while running, 1 when done, 2 on an error, 3 when stopped.
 * Actions (extra "Action", with "NotifyID"): none starts the download, "RN" removes its
 * notification, "SR" stops a running download or resumes another, "Redl" fetches it again from
 * the start.
 */
public class DownloadService extends Service {

	public static class State {
		public Download download;
		public NotificationCompat.Builder notificationBuilder;
		/**
		 * Written by onStartCommand on the main thread and read by the worker's loop, so it is
		 * volatile.
		 */
		volatile boolean stop;
	}

	Database database;
	NotificationsManager notifications;
	/**
	 * Keyed by NotifyID; the worker thread removes its own entry, so the map is concurrent.
	 */
	final Map<Integer, State> running = new ConcurrentHashMap<Integer, State>();

	@Override
	public void onCreate() {
		super.onCreate();
		database = new Database(this);
		notifications = new NotificationsManager(this, database);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int id = intent.getIntExtra("NotifyID", -1);
		String action = intent.getStringExtra("Action");
		State state = running.get(id);
		if ("RN".equals(action)) {
			notifications.RemoveNotification(id);
		} else if (state != null) {
			if ("SR".equals(action))
				state.stop = true;
		} else {
			Download download = database.GetDownloadById(id);
			if (download != null)
				fetch(download, "Redl".equals(action));
		}
		return START_NOT_STICKY;
	}

	void fetch(Download download, boolean fromStart) {
		if (fromStart) {
			new File(download.FileName).delete();
			download.Downloaded = 0;
			download.TotalBytes = 0;
		}
		download.Status = 0;
		download.Speed = 0;
		download.TStatus = "";
		final State state = new State();
		state.download = download;
		notifications.ShowNotification(state);
		running.put(download.NotifyID, state);
		new Thread(new Runnable() {
			public void run() {
				transfer(state);
			}
		}).start();
	}

	void transfer(State state) {
		Download d = state.download;
		try {
			File file = new File(d.FileName);
			file.getParentFile().mkdirs();
			// A resume happens only when the file exists, and it starts at the smaller of the
			// file's length and the recorded byte count.
			long have = file.exists() ? Math.min(file.length(), d.Downloaded) : 0;
			HttpURLConnection connection = (HttpURLConnection) new URL(d.URL).openConnection();
			if (have > 0)
				connection.setRequestProperty("Range", "bytes=" + have + "-");
			int code = connection.getResponseCode();
			if (code >= 300)
				throw new Exception("HTTP " + code);
			// A server that ignores Range answers 200, so the offset drops to 0 and the file is
			// opened without append, which overwrites it.
			if (code != HttpURLConnection.HTTP_PARTIAL)
				have = 0;
			d.Downloaded = (int) have;
			long length = connection.getContentLength();
			// The total is the offset plus the remaining length: 4096 bytes on disk and a
			// Content-Length of 10000 give 14096; an unknown length (-1) gives 0.
			d.TotalBytes = length < 0 ? 0 : (int) (have + length);
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file, have > 0);
			byte[] buffer = new byte[8192];
			long since = System.currentTimeMillis();
			int sinceBytes = d.Downloaded;
			int n;
			while (!state.stop && (n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				d.Downloaded += n;
				long now = System.currentTimeMillis();
				if (now - since >= 500) {
					// Bytes per second over the last window, so 300000 bytes in 600 ms give
					// 500000.
					d.Speed = (int) ((d.Downloaded - sinceBytes) * 1000L / (now - since));
					since = now;
					sinceBytes = d.Downloaded;
					d.TStatus = "";
					notifications.updateNotification(state);
				}
			}
			out.close();
			in.close();
			connection.disconnect();
			if (state.stop) {
				d.Status = 3;
				d.Speed = 0;
				d.TStatus = "Stopped";
			} else {
				if (d.TotalBytes == 0)
					d.TotalBytes = d.Downloaded;
				d.Status = 1;
				d.Speed = 0;
				d.TStatus = "";
			}
		} catch (Exception e) {
			Log.e("DownloadService", "" + e);
			d.Status = 2;
			d.TStatus = "Error";
		}
		// The entry is removed before the last notification, so a command that arrives afterwards
		// loads the row and fetches anew.
		running.remove(d.NotifyID);
		notifications.updateNotification(state, d.Percent());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
