/*
 * Shows one item picked from the TITLE, CONTENT and ID lists passed in the launching intent at
 * index "pos", then loads and posts its comments. The content is rendered as HTML text, opened in
 * an external video viewer when it ends in ".mp4", or streamed in place with a seek bar when it
 * ends in ".mp3". GetData calls DownloadMistryNews on a background thread to fill the parallel
 * NAME, POSTDATE, COMMENT and PIC_ID lists from a JSON reply, and then inflates one row per
 * comment into a LinearLayout. Postdata sends the typed comment through POSTCOMMENT and, on
 * success, clears those lists and runs GetData again. The "pagename" extra equal to "Noticeboard"
 * switches both requests to other endpoints and hides commenter pictures.
 */
package com.alrelor.zalvirio;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alrelor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InDetailActivity extends AppCompatActivity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		SurfaceHolder.Callback {

	Context context = this;
	/**
	 * TITLE, CONTENT and ID are replaced by the intent's lists in onCreate, while NAME, POSTDATE,
	 * COMMENT and PIC_ID are appended to by DownloadMistryNews, so index i across them describes
	 * one comment; PIC_ID stays empty for the noticeboard.
	 */
	ArrayList<String> TITLE = new ArrayList<String>();
	ArrayList<String> CONTENT = new ArrayList<String>();
	ArrayList<String> COMMENT = new ArrayList<String>();
	ArrayList<String> ID = new ArrayList<String>();
	ArrayList<String> NAME = new ArrayList<String>();
	ArrayList<String> POSTDATE = new ArrayList<String>();
	ArrayList<String> PIC_ID = new ArrayList<String>();
	/**
	 * Text from the comment box, set on click, overwritten with its percent-encoded form in
	 * Postdata, and reset to "" by GetData.onPostExecute after a reload; its emptiness tells
	 * GetData whether it is loading for the first time or after a post.
	 */
	String postcomments = "";

	LinearLayout listview;
	MyBaseAdapter adapter;
	ProgressDialog dialog;
	Bundle extra;
	int height;
	int width;
	EditText edittext, comment;
	ImageView buttonShowDropDown;
	PopupWindow popupwindow;
	LayoutInflater mInflater;
	RelativeLayout row;
	Button playvideo;
	SeekBar audio;
	EditText fn, ctry;
	ImageLoader loader;
	DisplayImageOptions options;
	VideoView video;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	SharedPreferences preference;
	private Handler myHandler = new Handler();
	/**
	 * Last known player position in milliseconds, written by UpdateSongTime and used as the seek
	 * bar's first value once the track is prepared.
	 */
	private double startTime = 0;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blogpopup);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// comment post button

		ImageView post_comment = (ImageView) findViewById(R.id.post_comments);
		comment = (EditText) findViewById(R.id.comm);
		post_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only surrounding whitespace is trimmed; an empty box still launches Postdata.
				postcomments = comment.getText().toString().trim();
				new Postdata().execute();

			}
		});

		// Postdata reads the keys firstname, lastname, USERID and USERNAME from this store,
		// falling back to "" for each.
		preference = getSharedPreferences("ZALVIRIO", Context.MODE_PRIVATE);

		extra = getIntent().getExtras();
		TextView title = (TextView) findViewById(R.id.BLOG_TITLE);
		TextView Date = (TextView) findViewById(R.id.BLOG_DATE);
		TextView actionbar_title = (TextView) findViewById(R.id.page_title);

		TextView Content = (TextView) findViewById(R.id.BLOG_CONTENT);
		Content.setMovementMethod(LinkMovementMethod.getInstance());
		video = (VideoView) findViewById(R.id.Video_CONTENT);
		playvideo = (Button) findViewById(R.id.playvideo);
		playvideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String videopath = media_url;
				Uri uri = Uri.parse(videopath);
				Intent openfile = new Intent();
				openfile.setAction(android.content.Intent.ACTION_VIEW);
				openfile.setDataAndType(uri, "video/mp4");
				startActivity(openfile);

			}
		});
		audio = (SeekBar) findViewById(R.id.Audio_CONTENT);
		audio.setProgress(0);

		// Launching this screen needs the extras pagename, TITLE, CONTENT, ID, pos and DATETIME;
		// pos indexes all three lists, so it must be below each list's size.
		actionbar_title.setText(extra.getString("pagename").toString());

		TITLE = extra.getStringArrayList("TITLE");
		CONTENT = extra.getStringArrayList("CONTENT");

		ID = extra.getStringArrayList("ID");
		Log.i("ID", ID.toString());

		String header = TITLE.get(extra.getInt("pos"));
		title.setText(header);

		mediaPlayer = new MediaPlayer();

		// The suffix picks the branch, for example ".../clip.mp4" opens a viewer at once,
		// ".../talk.mp3" streams here, and anything else is shown as HTML; endsWith is
		// case-sensitive, so ".MP4" falls to the text branch.
		media_url = CONTENT.get(extra.getInt("pos"));

		if (media_url.endsWith(".mp4")) {
			Content.setVisibility(View.GONE);
			playvideo.setVisibility(View.VISIBLE);
			String videopath = media_url;
			Uri uri = Uri.parse(videopath);
			Intent openfile = new Intent();
			openfile.setAction(android.content.Intent.ACTION_VIEW);
			openfile.setDataAndType(uri, "video/mp4");
			// The video opens straight away, and the play button fires the same ACTION_VIEW intent
			// again when the user returns.
			startActivity(openfile);

		} else if (media_url.endsWith(".mp3")) {
			Content.setVisibility(View.GONE);
			audio.setVisibility(View.VISIBLE);

			try {
				mediaPlayer.setDataSource(media_url);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnCompletionListener(this);

				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Once buffering finishes, playback starts, the seek bar's maximum becomes the
				// duration in milliseconds (180000 for a three-minute track) and the 100 ms
				// position polling begins.
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.start();
						double finalTime = mediaPlayer.getDuration();

						audio.setMax((int) finalTime);
						audio.setProgress((int) startTime);
						myHandler.postDelayed(UpdateSongTime, 100);
					}
				});
				mediaPlayer.prepareAsync(); // buffers off the UI thread, then starts in onPrepared

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {

			// Html.fromHtml turns the markup into styled text, and the LinkMovementMethod set
			// above makes its links clickable.
			Content.setText(Html.fromHtml(CONTENT.get(extra.getInt("pos"))));

		}
		Date.setText(Constant.convert(extra.getString("DATETIME")));

		listview = (LinearLayout) findViewById(R.id.listview);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		height = dm.heightPixels;
		width = dm.widthPixels;
		Log.i("height & width", "" + height + width);

		adapter = new MyBaseAdapter();

		mInflater = getLayoutInflater();

		loader = ImageLoader.getInstance();

		// The loader must be initialised before setcommentslist calls displayImage for commenter
		// pictures.
		loader.init(ImageLoaderConfiguration.createDefault(this));

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = 3;
		o.inScaled = true;

		// Rows show the no_profile stub while a picture loads and no_image when the URI is empty;
		// loaded pictures are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_profile)
				.showImageForEmptyUri(R.drawable.no_image).cacheInMemory()
				.cacheOnDisc().build();

		// Comments are fetched only when the connection check passes; otherwise the alert is shown
		// and the list stays empty.
		ConnectiveCheckingActivity obj = new ConnectiveCheckingActivity(
				InDetailActivity.this);
		if (obj.getConnection() == true) {

			new GetData().execute();
		} else {
			obj.showalert();
		}

		ImageView icon = (ImageView) findViewById(R.id.icon);

		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		audio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// UpdateSongTime also calls setProgress every 100 ms; the fromUser check keeps
				// those ticks from seeking the player to its own position.
				if (fromUser) {
					mediaPlayer.seekTo(progress);
					audio.setProgress(progress);
				}

			}
		});

		Thread t = new Thread();
		t.start();

	}

	/**
	 * Reposts itself every 100 ms on the main-thread handler for as long as mediaPlayer is
	 * non-null; if reading the position throws, the exception is swallowed and no repost happens,
	 * which ends the polling.
	 */
	private Runnable UpdateSongTime = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null) {
				try {
					startTime = mediaPlayer.getCurrentPosition();
					audio.setProgress((int) startTime);
					myHandler.postDelayed(this, 100);
				} catch (Exception e) {

				}
			}
		}
	};

	/**
	 * Shows a blocking progress dialog, downloads the comments off the main thread, then builds
	 * the rows on the main thread in onPostExecute.
	 */
	public class GetData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new ProgressDialog(InDetailActivity.this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected void onPostExecute(Void result) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// An empty postcomments means this is the first load; otherwise this is a reload after
			// a post, so existing rows are removed before rebuilding and postcomments is reset.
			if (postcomments.equals("")) {
				setcommentslist();

			} else {
				Log.i("post comments", postcomments);

				listview.refreshDrawableState();
				listview.removeAllViewsInLayout();
				setcommentslist();
				postcomments = "";

			}
			super.onPostExecute(result);

		}

		/**
		 * Each comment becomes an inflated row_blog_popup view followed by a 4-pixel transparent
		 * spacer, so the layout gets two children per comment.
		 */
		private void setcommentslist() {
			for (int i = 0; i < COMMENT.size(); i++) {
				View tempview = mInflater.inflate(R.layout.row_blog_popup, null);
				row = (RelativeLayout) tempview.findViewById(R.id.row);

				TextView C_NAME = (TextView) tempview
						.findViewById(R.id.commenter_name);
				TextView Date = (TextView) tempview.findViewById(R.id.BlogDate);
				TextView Comment = (TextView) tempview
						.findViewById(R.id.BlogComment);
				ImageView imageView = (ImageView) tempview
						.findViewById(R.id.commentorpic);

				C_NAME.setText(NAME.get(i));
				Date.setText(Constant.datetime(POSTDATE.get(i)));
				Comment.setText(COMMENT.get(i));
				ImageView horizontalline = new ImageView(InDetailActivity.this);
				// Width wraps content and height is a fixed 4 pixels, giving the gap between rows.
				ActionBar.LayoutParams params = new ActionBar.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 4);
				horizontalline.setLayoutParams(params);
				horizontalline
						.setBackgroundResource(android.R.color.transparent);

				// Noticeboard comments carry no picture_id, so PIC_ID is empty and the picture
				// view is hidden instead of indexed.
				if (extra.getString("pagename").toString()
						.equals("Noticeboard")) {

					imageView.setVisibility(View.GONE);
				} else {

					try {
						// The picture URL is the profile-picture base path plus the comment's
						// picture_id; any failure is ignored and the row keeps its stub image.
						loader.displayImage(
								"http://www.portal.example/V2/apps/profile/profile_pics/"
										+ PIC_ID.get(i), imageView, options);
					} catch (Exception e) {
					}
				}

				listview.addView(tempview);
				listview.addView(horizontalline);

			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Noticeboard items query the nboardcomment endpoint with nboard_post_id, and all
			// others query the comment endpoint with post_id; both take the ID at pos.
			if (extra.getString("pagename").toString().equals("Noticeboard")) {

				String download_mistray_news = "http://www.portal.example/apps/webApi/portal2/index.php/json/nboardcomment/?"
						+ "nboard_post_id="
						+ ID.get(extra.getInt("pos")).toString();

				DownloadMistryNews(download_mistray_news);

				Log.i("URL", download_mistray_news);
			} else {
				String download_mistray_news = "http://www.portal.example/apps/webApi/portal2/index.php/json/comment/?"
						+ "post_id=" + ID.get(extra.getInt("pos")).toString();

				DownloadMistryNews(download_mistray_news);

				Log.i("URL", download_mistray_news);
			}

			return null;
		}

	}

	/**
	 * Builds a row from the same parallel lists by position, inflating a fresh view on every call
	 * without reusing convertView and filling only name, date and comment text.
	 */
	public class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return COMMENT.size();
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
			Log.i("Adapter", "List " + COMMENT);
			LayoutInflater layoutInflater = (LayoutInflater) InDetailActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupview = layoutInflater.inflate(R.layout.row_blog_popup,
					null);

			TextView C_NAME = (TextView) popupview
					.findViewById(R.id.commenter_name);
			TextView Date = (TextView) popupview.findViewById(R.id.BlogDate);
			TextView Comment = (TextView) popupview
					.findViewById(R.id.BlogComment);

			C_NAME.setText(NAME.get(position));
			Date.setText(Constant.datetime(POSTDATE.get(position)));
			Comment.setText(COMMENT.get(position));

			return popupview;
		}

	}

	/**
	 * Sends a POST with an empty form body, since every parameter is already in the URL, and
	 * expects an object whose "query" array holds one comment per element. Each element is
	 * appended to the lists without clearing them first, so callers must clear them before a
	 * reload, as Postdata does. For example, title "Mr", firstname "A" and lastname "B" become the
	 * NAME entry "Mr A B". A JSONException partway through keeps the elements already appended and
	 * drops the rest.
	 */
	public void DownloadMistryNews(String url) {
		DefaultHttpClient client = new DefaultHttpClient(getHttpParameters());
		BasicResponseHandler responseHandler = new BasicResponseHandler();
		HttpPost get = new HttpPost(url);

		try {

			List<NameValuePair> data = new ArrayList<NameValuePair>();

			get.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));

			String response = client.execute(get,
					responseHandler);
			// Server response after executing the request
			Log.d("server response is :::::", response);
			// Convert the response string into a JSON array of comments.

			try {
				JSONObject jObject = new JSONObject(
						response);
				JSONArray jArray = jObject.getJSONArray("query");

				for (int i = 0; i < jArray.length(); i++) {

					JSONObject oj = jArray.getJSONObject(i);

					String title = oj.getString("title");
					String firstname = oj.getString("firstname");
					String lastname = oj.getString("lastname");

					String comments = oj.getString("content");

					String posting_date = oj.getString("create_date");
					String posting_time = oj.getString("create_time");

					// Outside the noticeboard, every element must also carry picture_id; a missing
					// key throws and stops the loop at that element.
					if (!extra.getString("pagename").toString()
							.equals("Noticeboard")) {

						String picid = oj.getString("picture_id");
						Log.i("Picture_id", picid);
						PIC_ID.add(picid);
						NAME.add(title + " " + firstname + " " + lastname);
					} else {

						NAME.add(title + " " + firstname + " " + lastname);
					}
					POSTDATE.add(posting_date + " " + posting_time);
					COMMENT.add(comments);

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

	/**
	 * Both connecting and waiting for data time out after 30000 ms, and content and header text
	 * use UTF-8.
	 */
	public static HttpParams getHttpParameters() {
		// Set some connection parameters.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);

		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);
		return params;
	}

	// Percent-encodes a value for use in a query string
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			// URLEncoder form-encodes a space as "+", which is then replaced by "%20", so "a b&c"
			// becomes "a%20b%26c"; a null input returns null, which string concatenation writes as
			// "null".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	// POST DATA METHOD

	public class Postdata extends AsyncTask<Void, Void, Void> {
		/**
		 * True only when POSTCOMMENT completed the request; onPostExecute reads it to choose
		 * between the error toast and a reload.
		 */
		boolean posted;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {

			if (!posted) {
				// keep the typed comment so it can be posted again
				Toast.makeText(getBaseContext(), "Error Occured", Toast.LENGTH_LONG).show();
				return;
			}
			// DownloadMistryNews only appends, so the four lists and the row views are cleared
			// before GetData fetches the fresh set.
			comment.setText("");
			NAME.clear();
			COMMENT.clear();
			POSTDATE.clear();
			PIC_ID.clear();
			listview.removeAllViews();

			new GetData().execute();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {

			String firstname = encodeParam(preference.getString("firstname", ""));
			String lastname = encodeParam(preference.getString("lastname", ""));

			// Overwritten with the encoded text, so GetData.onPostExecute later sees a non-empty
			// value and takes its reload branch.
			postcomments = encodeParam(postcomments);

			// Both URLs are always built, and only one is sent: general posts carry post_id,
			// content and user_id, while noticeboard posts add email, title, firstname and
			// lastname and omit user_id.
			String post_comment = "https://www.portal.example/apps/webApi/portal2/index.php/json2/insetcomment/?"
					+ "post_id="
					+ ID.get(extra.getInt("pos")).toString()
					+ "&"
					+ "content="
					+ postcomments
					+ "&"
					+ "user_id="
					+ preference.getString("USERID", "");
			// post_id,content,user_id

			// UPDATE NOTICE BOARD COMMENT POST

			String post_comment_noticeboard = "https://www.portal.example/apps/webApi/portal2/index.php/json/insetnboard?"
					+ "post_id="
					+ ID.get(extra.getInt("pos"))
					+ "&"
					+ "content="
					+ postcomments
					+ "&"
					+ "email="
					+ encodeParam(preference.getString("USERNAME", ""))
					+ "&"
					+ "title="
					+ encodeParam(TITLE.get(extra.getInt("pos")))
					+ "&" + "firstname=" + firstname + "&" + "lastname=" + lastname;

			Log.i("post URL", post_comment);

			if (extra.getString("pagename").toString().equals("Noticeboard")) {
				posted = POSTCOMMENT(post_comment_noticeboard);

			} else {
				posted = POSTCOMMENT(post_comment);
			}

			return null;
		}

	}

	/**
	 * Returns true once execute returns a body; BasicResponseHandler throws HttpResponseException,
	 * a ClientProtocolException, for statuses of 300 and above, so those and I/O errors end in
	 * false.
	 */
	public boolean POSTCOMMENT(String url) {
		DefaultHttpClient client = new DefaultHttpClient(getHttpParameters());
		BasicResponseHandler responseHandler = new BasicResponseHandler();
		HttpPost get = new HttpPost(url);

		try {

			List<NameValuePair> data = new ArrayList<NameValuePair>();

			get.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));

			String response = client.execute(get,
					responseHandler);
			// Server response after executing the request
			Log.d("server response is :::::", response);
			return true;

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
		return false;
	}

	private MediaPlayer mediaPlayer;
	String media_url;
	/**
	 * Moves the seek bar to the position carried in msg.what; its only sender is run.
	 */
	private Handler threadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			audio.setProgress(msg.what);
		}
	};

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer.setDisplay(surfaceHolder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * The dialog is dismissed so it does not outlive the activity window, and the player is
	 * released afterwards.
	 */
	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
		killMediaPlayer();
	}

	@Override
	public void onBackPressed() {

		// Nulling the field after release makes UpdateSongTime stop reposting and makes
		// killMediaPlayer skip the second release.
		if (mediaPlayer != null) {

			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;

		}
		super.onBackPressed();
	}

	/**
	 * Releases the player if present; exceptions are only logged, and the field is left as it is.
	 */
	private void killMediaPlayer() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * While mediaPlayer is non-null, sends the current position in milliseconds to threadHandler
	 * as message.what.
	 */
	public void run() {

		try {

			while (mediaPlayer != null) {

				int current_position = mediaPlayer.getCurrentPosition();

				Message message = new Message();
				message.what = current_position;
				threadHandler.sendMessage(message);

			}

			Thread.sleep(100);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// MediaPlayer reports how much of the stream has buffered as a percentage, and that value
		// becomes the seek bar's secondary progress.
		audio.setSecondaryProgress(percent);

	}
}
