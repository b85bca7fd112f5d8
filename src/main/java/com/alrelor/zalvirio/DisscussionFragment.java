/*
 * Runs a discussion-board screen against a web API. At start GetData fills the parallel ID and
 * CATOGORY lists, which MyBaseAdapter shows. Tapping a category row runs GetCatogory, which fills
 * TITLE, CONTENT, TIME and POST_ID for MycatogoryeAdapter. A post's comment button runs
 * GetComment, whose dialog lets PostComment send a comment and reload the list, and the start
 * button opens a form whose submit runs StartDiscussion. The post id travels from the comment
 * button to PostComment through the "POST_ID" preference, and the "Font" preference picks one of
 * three text styles for every view built here.
 */
package com.alrelor.zalvirio;

import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alrelor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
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

public class DisscussionFragment extends AppCompatActivity {
	/**
	 * Name of the private preference file that LoadPref, SavePref and SpinnerAdapter read, holding
	 * keys such as "Font", "USERID" and "POST_ID".
	 */
	public static String SharedPref_filename = "ZALVIRIO";
	MyBaseAdapter adapter;
	ListView discussionlist, catogorylist, listviewcmnt;
	/**
	 * Content root of this activity; its context is used for inflating, dialogs, preferences and
	 * the image loader.
	 */
	View v;
	/**
	 * Posts of the selected category, kept index-aligned across TITLE, CONTENT, TIME and POST_ID
	 * by GetCatogory; after a JSON error POST_ID is one shorter than the other three.
	 */
	ArrayList<String> TITLE = new ArrayList<String>();
	ArrayList<String> CONTENT = new ArrayList<String>();
	/**
	 * Category names and their server ids, appended in response order by GetData and never
	 * cleared; CATOGORY feeds both the category list and the start-discussion spinner.
	 */
	ArrayList<String> CATOGORY = new ArrayList<String>();
	ArrayList<String> TIME = new ArrayList<String>();
	ArrayList<String> ID = new ArrayList<String>();
	ArrayList<String> POST_ID = new ArrayList<String>();
	/**
	 * Commenter names, comment texts and the values appended to the profile picture address,
	 * index-aligned for CommentAdapter and refilled by each GetComment.
	 */
	ArrayList<String> CMNTNAME = new ArrayList<String>();
	ArrayList<String> CMNTCOMMENTS = new ArrayList<String>();
	ArrayList<String> CMNTPIC_ID = new ArrayList<String>();
	/**
	 * Set by the start form's spinner as 9 minus the selected position; stays null until a
	 * selection is reported.
	 */
	String category_id;
	/**
	 * 0 means the next GetComment shows its progress dialog and opens a new comment dialog;
	 * GetComment sets it to 1 after showing one, so reloads after a post only update the open
	 * list.
	 */
	int alert = 0;
	LayoutInflater mInflater;
	ConnectiveCheckingActivity con;
	boolean connection;
	EditText commentonpost, ET_COMMENT;
	AlertDialog Alertdialog, alert_start;
	AlertDialog.Builder Alertbuilder;
	Button btnpost, post;
	/**
	 * Commentonpost holds the typed comment from the post button until PostComment sends it, and
	 * GetComment treats a non-empty value as a reload after posting.
	 */
	String postcomments = "", Commentonpost = "";
	ImageView Joinbtn, startbtn;
	CommentAdapter cmntadapter;
	TextView catcount, Trendingpost, catogo;
	ImageLoader loader;
	DisplayImageOptions options;
	String picture_id;
	/**
	 * Callers append "?post_id=" and the post id to load that post's comments.
	 */
	String url_get_comment = "http://www.board-host.example/apps/webApi/portal2/index.php/jsonce/dboard_comment/";
	String Discussion_title, Discussion_content;
	/**
	 * Index 0, 1 and 2 match the Font values "small", "medium" and "large"; styleheader holds the
	 * matching styles for titles and names.
	 */
	int style[] = {R.style.FontStyle_Small, R.style.FontStyle_Medium, R.style.FontStyle_Large};
	int styleheader[] = {R.style.FontStyle_title_small, R.style.FontStyle_title_medium, R.style.FontStyle_title_large};


	/**
	 * Reassigned on each LoadPref or SavePref; SpinnerAdapter reads pref directly, so LoadPref
	 * must run before one is built, as it does in onCreate.
	 */
	protected SharedPreferences.Editor editor;
	protected SharedPreferences pref;



	/**
	 * Wires the views, image loader and click handlers, then loads the categories when a
	 * connection is reported.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussionboard);
		v = findViewById(android.R.id.content);
		con = new ConnectiveCheckingActivity(this);
		// The connection state is sampled once here, and the category-row handler keeps using this
		// value for the life of the activity.
		connection = con.getConnection();
        discussionlist = (ListView) findViewById(R.id.lv_discussion);
        catogorylist = (ListView) findViewById(R.id.lv_category);
        startbtn = (ImageView) findViewById(R.id.startdis_btn);
        Joinbtn = (ImageView) findViewById(R.id.Joindis_btn);
        // this screen shows no such labels; these three only take the font size below
        catogo = new TextView(this);
        Trendingpost = new TextView(this);
        catcount = new TextView(this);
        // Profile pictures in the comment list load through this shared loader with rounded
        // corners of radius 70, a placeholder while loading and another image for an empty
        // address, cached in memory and on disk.
        loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(v.getContext()));
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inSampleSize = 3;
        options1.inScaled = true;
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(70)).showStubImage(R.drawable.profile_circle)
                .showImageForEmptyUri(R.drawable.no_image).cacheInMemory().cacheOnDisc().build();
        cmntadapter = new CommentAdapter();

        // An absent Font preference comes back as "", which matches no branch, so the layout's own
        // text styles stay.
        String Fontsize = LoadPref("Font");
        // Builds the form anew on every tap, so the spinner lists whatever CATOGORY holds at that
        // moment.
        startbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflate = (LayoutInflater) v.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View l = inflate.inflate(R.layout.alert_startdiscussion, null);
                Spinner category = (Spinner) l.findViewById(R.id.category);
                String a1[] = new String[CATOGORY.size()];
                String items[] = CATOGORY.toArray(a1);
                SpinnerAdapter adapter = new SpinnerAdapter(DisscussionFragment.this,
                        android.R.layout.simple_spinner_item, items);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                category.setAdapter(adapter);
                category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // The spinner lists CATOGORY in server order and maps its position to an
                        // id counting down from 9: position 0 gives "9", position 8 gives "1".
                        int x = 9 - position;
                        Log.i("Category id", "" + x);
                        category_id = "" + x;

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                final EditText title = (EditText) l.findViewById(R.id.Title);
                final EditText content = (EditText) l.findViewById(R.id.body);
                // Applies the Font preference to the form's two fields; any other value keeps
                // their layout style.
                if (Fontsize.equals("small")) {
                    title.setTextAppearance(DisscussionFragment.this, style[0]);
                    content.setTextAppearance(DisscussionFragment.this, style[0]);
                } else if (Fontsize.equals("medium")) {
                    content.setTextAppearance(DisscussionFragment.this, style[1]);
                    title.setTextAppearance(DisscussionFragment.this, style[1]);
                } else if (Fontsize.equals("large")) {
                    title.setTextAppearance(DisscussionFragment.this, style[2]);
                    content.setTextAppearance(DisscussionFragment.this, style[2]);
                }
                title.setText("");
                content.setText("");
                // Sends the form off the UI thread and closes the dialog straight away;
                // StartDiscussion's result is not shown and no list is reloaded.
                l.findViewById(R.id.submit).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new StartDiscussion().execute(
                                        "http://www.board-host.example/apps/webApi/portal2/index.php/jsonce/insetnboarddboard_post/"
                                        , category_id,
                                        title.getText().toString(), content.getText().toString());
                                alert_start.dismiss();
                            }
                        });
                Alertbuilder = new AlertDialog.Builder(v.getContext());
                Alertbuilder.setView(l);
                alert_start = Alertbuilder.create();
                alert_start.show();
            }
        });
        if (Fontsize.equals("small")) {
            catogo.setTextAppearance(this, style[0]);
            Trendingpost.setTextAppearance(this, style[0]);
            catcount.setTextAppearance(this, style[0]);
        } else if (Fontsize.equals("medium")) {
            catogo.setTextAppearance(this, style[1]);
            Trendingpost.setTextAppearance(this, style[1]);
            catcount.setTextAppearance(this, style[1]);
        } else if (Fontsize.equals("large")) {
            catogo.setTextAppearance(this, style[2]);
            Trendingpost.setTextAppearance(this, style[2]);
            catcount.setTextAppearance(this, style[2]);
        }

        // A visible post list is removed from the layout; otherwise it is made invisible, still
        // taking its space, and a prompt is shown.
        Joinbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (catogorylist.getVisibility() == View.VISIBLE) {
                    catogorylist.setVisibility(View.GONE);
                } else {
                    catogorylist.setVisibility(View.INVISIBLE);
                    Toast.makeText(DisscussionFragment.this, "Kindly Select a Discussion to Join",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        discussionlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The post list is shown before the load starts; positions past 8 match no case,
                // so no request is made for them.
                catogorylist.setVisibility(View.VISIBLE);
                // Row position p requests cat_code p+1, so the first row asks for cat_code=1;
                // since MyBaseAdapter draws CATOGORY in reverse, that row shows the last loaded
                // category name.
                switch (position) {
                    case 0:
                        if (connection)
                            new GetCatogory().execute("http://www.board-host.example/apps/webApi/portal2/index.php/jsonce/dboard/?cat_code=1");
                        else
                            con.showalert();
                        break;
                    case 1:
                        if (connection)
                            new GetCatogory().execute("http://www.board-host.example/apps/webApi/portal2/index.php/jsonce/dboard/?cat_code=2");
                        else
                            con.showalert();
                        break;
                    case 2:
                        if (connection)
                            new GetCatogory().execute("http://www.board-host.example/apps/webApi/portal2/index.php/jsonce/dboard/?cat_code=3");
                        else
                            con.showalert();
                        break;
                    case 3:
                        if (connection)
                            new GetCatogory().execute("http://www.board-host.example/apps/webApi/portal2/index.php/jsonce/dboard/?cat_code=4");
                        else
                            con.showalert();
                        break;
                    case 4:
                        if (connection)
                            new GetCatogory().execute("http://www.board-host.example/apps/webApi/portal2/index.php/jsonce/dboard/?cat_code=5");
                        else
                            con.showalert();
                        break;

                    case 5:
                        if (connection)
                            new GetCatogory().execute("http://www.board-host.example/apps/webApi/portal2/index.php/jsonce/dboard/?cat_code=6");

                        else
                            con.showalert();
                        break;
                    case 6:
                        if (connection)
                            new GetCatogory().execute("http://www.board-host.example/apps/webApi/portal2/index.php/jsonce/dboard/?cat_code=7");
                        else
                            con.showalert();
                        break;
                    case 7:
                        if (connection)
                            new GetCatogory().execute("http://www.board-host.example/apps/webApi/portal2/index.php/jsonce/dboard/?cat_code=8");
                        else
                            con.showalert();
                        break;
                    case 8:
                        if (connection)
                            new GetCatogory().execute("http://www.board-host.example/apps/webApi/portal2/index.php/jsonce/dboard/?cat_code=9");
                        else
                            con.showalert();
                        break;
                }
            }
        });

        // A fresh connection check, separate from the one kept in connection, decides whether
        // categories load at start.
        ConnectiveCheckingActivity con1 = new ConnectiveCheckingActivity(v.getContext());
        if (con1.getConnection())
            new GetData().execute();
        else
            con1.showalert();
    }






	/**
	 * Returns the stored string for key, or "" when it is absent, and leaves pref and editor
	 * pointing at the preference file.
	 */
	public String LoadPref(String key) {
		pref = v.getContext().getSharedPreferences(SharedPref_filename, Context.MODE_PRIVATE);
		editor = pref.edit();
		return pref.getString(key, "");
	}

	/**
	 * Posts an empty UTF-8 form to uri and returns the response body as text. BasicResponseHandler
	 * throws for a status of 300 or above, which is caught here like any I/O failure, so the
	 * caller gets null.
	 */
	public String webservice(String uri) {
		String response = null;
		// Create default HTTPClient
		DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());

		// Create response handler
		BasicResponseHandler responsehandler = new BasicResponseHandler();

		// Create HTTP Post request
		HttpPost httppost = new HttpPost(uri);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			// Execute HTTP Post Request
			response = httpClient.execute(httppost, responsehandler);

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

		return response;

	}

	/**
	 * Both the connect and the read timeout are 30000 ms, so a request fails after 30 seconds
	 * without a connection or without data; bodies and headers use UTF-8.
	 */
	public static HttpParams getHttpParameters() {
		HttpParams htpp;
		htpp = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(htpp, 30000);
		HttpConnectionParams.setSoTimeout(htpp, 30000);
		HttpProtocolParams.setContentCharset(htpp, "UTF-8");
		HttpProtocolParams.setHttpElementCharset(htpp, "UTF-8");

		return htpp;
	}

	/**
	 * Counts whole days by integer division of the elapsed milliseconds, truncating toward zero.
	 * 2.9 days gives "2", under one day gives "Today", and a date more than a day ahead gives a
	 * negative count such as "-1".
	 */
	private String getDaysAgo(Date pastDate) {
		Date now = new Date();
		long diff = (now.getTime() - pastDate.getTime()) / DateUtils.DAY_IN_MILLIS;
		Log.i("Days", "" + diff);
		if (diff == 0)
			return "Today";
		else if (diff == 1)
			return "Yesterday";
		else
			return String.valueOf(diff);
	}

	/**
	 * commit writes synchronously, so a later LoadPref, even from a background task, sees the
	 * value.
	 */
	public void SavePref(String key, String value) {
        pref = v.getContext().getSharedPreferences(SharedPref_filename, Context.MODE_PRIVATE);
		editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Posts user_id from the USERID preference, post_id and the comment as a UTF-8 form. Returns
	 * the body, or null when the request fails or the status is 300 or above.
	 */
	public String POSTCOMMENTONCOMMENT(String post_id, String uri,String comment) {
		String response = null;
		// Create default HTTPClient
		DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());

		// Create response handler
		BasicResponseHandler responsehandler = new BasicResponseHandler();

		// Create HTTP Post request
		HttpPost httppost = new HttpPost(uri);
        Log.i("post cmnt",post_id+" "+uri+" "+comment);
		try {
			// Create NameValuePairs and add to array
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("user_id",LoadPref("USERID")));
			nameValuePairs.add(new BasicNameValuePair("post_id", post_id));
			nameValuePairs.add(new BasicNameValuePair("content", comment));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			// Execute HTTP Post Request
			response = httpClient.execute(httppost, responsehandler);
			Log.d("server response is :::::",response);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e("Exception", "error Unsupported encoding exception");
		} catch (ClientProtocolException e) {
			Log.e("Exception", "error client protocol exception");
			// For a protocol or status failure, the connectivity alert is raised only when the
			// device reports no connection.
			ConnectiveCheckingActivity con = new ConnectiveCheckingActivity(DisscussionFragment.this);
			if (!con.getConnection())
				con.showalert();
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Exception", "error  io exception");
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * Posts user_id from the USERID preference with category_id, title and content as a UTF-8
	 * form; the response is only logged and nothing is returned.
	 */
	public void STARTDISSCUSSION(String uri, String catogory,String title,String content) {
		String response = null;
		// Create default HTTPClient
		DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());

		// Create response handler
		BasicResponseHandler responsehandler = new BasicResponseHandler();

		// Create HTTP Post request
		HttpPost httppost = new HttpPost(uri);
		try {
			// Create NameValuePairs and add to array
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("user_id",LoadPref("USERID")));
			nameValuePairs.add(new BasicNameValuePair("category_id", catogory));
			nameValuePairs.add(new BasicNameValuePair("title", title));
			nameValuePairs.add(new BasicNameValuePair("content", content));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			// Execute HTTP Post Request
			response = httpClient.execute(httppost, responsehandler);
			Log.d("server response is :::::",response);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e("Exception", "error Unsupported encoding exception");
		} catch (ClientProtocolException e) {
			Log.e("Exception", "error client protocol exception");
			ConnectiveCheckingActivity con = new ConnectiveCheckingActivity(DisscussionFragment.this);
			if (!con.getConnection())
				con.showalert();
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Exception", "error  io exception");
			e.printStackTrace();
		}
	}
	/**
	 * Unlike webservice, this uses a client without the 30-second timeouts and reads the body
	 * whatever the status code, so an error page comes back as text. Returns null only when the
	 * request throws or the response has no body.
	 */
	public String getcomments(String uri) {
		String result = null;

		// Create HTTP Post request
		HttpPost httppost = new HttpPost(uri);

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httppost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				result = convertStreamToString(instream);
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
		return result;
	}

	/**
	 * Joins the lines without separators, so line breaks are dropped; a read error returns
	 * whatever was read before it.
	 */
	public String convertStreamToString(InputStream is) {
		String line = "";
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return total.toString();
	}

	/**
	 * Draws one row per TITLE entry for the selected category, with the author line, the body and
	 * a relative age from TIME; every call inflates a new row.
	 */
	public class MycatogoryeAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return TITLE.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			LayoutInflater mInflater = (LayoutInflater) v.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = mInflater.inflate(R.layout.row_special_features2, null);
			TextView SpecFeaTitle = (TextView) row.findViewById(R.id.SpecFeaTitle);
			TextView SpecFeaTime = (TextView) row.findViewById(R.id.SpecFeaTime);
			TextView SpecFeaPost = (TextView) row.findViewById(R.id.SpecFeaPost);
			TextView comment_count = (TextView) row.findViewById(R.id.comment_count);
			TextView View_count = (TextView) row.findViewById(R.id.View_count);
			TextView action_button = (TextView) row.findViewById(R.id.cmnt_TV);
			TextView view = (TextView) row.findViewById(R.id.view);
			// Opens this row's comments: alert is reset so GetComment shows its progress and a new
			// dialog, and the post id is saved for PostComment to read when a comment is sent.
			action_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// the "NO NEW POST" row of an unreadable reply has no post to comment on
					if (position >= POST_ID.size())
						return;
					alert = 0;
                    Log.i("Post_id",POST_ID.get(position));
					new GetComment().execute(url_get_comment + "?post_id=" + POST_ID.get(position));
                    SavePref("POST_ID",POST_ID.get(position));
				}
			});
			String font = LoadPref("Font");

			if (font.equals("small")) {
				SpecFeaTitle.setTextAppearance(DisscussionFragment.this, styleheader[0]);
				SpecFeaTime.setTextAppearance(DisscussionFragment.this, style[0]);
				SpecFeaPost.setTextAppearance(DisscussionFragment.this, style[0]);
				comment_count.setTextAppearance(DisscussionFragment.this, style[0]);
				View_count.setTextAppearance(DisscussionFragment.this, style[0]);
				action_button.setTextAppearance(DisscussionFragment.this, style[0]);
				view.setTextAppearance(DisscussionFragment.this, style[0]);
			} else if (font.equals("medium")) {
				SpecFeaTitle.setTextAppearance(DisscussionFragment.this, styleheader[1]);
				SpecFeaTime.setTextAppearance(DisscussionFragment.this, style[1]);
				SpecFeaPost.setTextAppearance(DisscussionFragment.this, style[1]);
				comment_count.setTextAppearance(DisscussionFragment.this, style[1]);
				View_count.setTextAppearance(DisscussionFragment.this, style[1]);
				action_button.setTextAppearance(DisscussionFragment.this, style[1]);
				view.setTextAppearance(DisscussionFragment.this, style[1]);
			} else if (font.equals("large")) {
				SpecFeaTitle.setTextAppearance(DisscussionFragment.this, styleheader[2]);
				SpecFeaTime.setTextAppearance(DisscussionFragment.this, style[2]);
				SpecFeaPost.setTextAppearance(DisscussionFragment.this, style[2]);
				comment_count.setTextAppearance(DisscussionFragment.this, style[2]);
				View_count.setTextAppearance(DisscussionFragment.this, style[2]);
				action_button.setTextAppearance(DisscussionFragment.this, style[2]);
				view.setTextAppearance(DisscussionFragment.this, style[2]);
			}




			SpecFeaTitle.setText(TITLE.get(position));
			SpecFeaPost.setText(CONTENT.get(position));
			// Parsing with yyyy-MM-dd reads the leading date and ignores any trailing text such as
			// a time of day.
			String date_in = TIME.get(position);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Only "Today" and "Yesterday" are shown as returned; any other result is a day
				// count handled below.
				if (getDaysAgo(sdf.parse(date_in)).equals("Today")
						||
						getDaysAgo(sdf.parse(date_in)).equals("Yesterday"))
					SpecFeaTime.setText(getDaysAgo(sdf.parse(date_in)));
				else {
					// Older dates show as days up to 31 and as whole 30-day months above that: 31
					// gives "31 days ago", 45 gives "1 months ago", 95 gives "3 months ago".
					int day = Integer.parseInt(getDaysAgo(sdf.parse(date_in)));
					Log.i("Days", "" + day);
					if (day > 31)
						SpecFeaTime.setText(day / 30 + " months ago");
					else
						SpecFeaTime.setText(day + " days ago");

				}
			} catch (ParseException e) {
				// The placeholder "NULL" time of an unreadable reply lands here, leaving the time
				// view with its layout text.
				Log.i("I catch time","In catch");
				e.printStackTrace();
			}
			return row;
		}
	}

	/**
	 * One row per CATOGORY entry, inflated anew each call, with the name in the header style for
	 * the Font preference.
	 */
	public class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CATOGORY.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("CATOGORY", CATOGORY.size() + CATOGORY.get(position));

			LayoutInflater mInflater = (
					LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = mInflater.inflate(R.layout.rowblogparent2, null);
			// With 9 categories, position 0 shows index 8 and position 8 shows index 0.
			TextView Name = (TextView) row.findViewById(R.id.catogoryname);

            // categories are listed in reverse order
            Name.setText(CATOGORY.get(CATOGORY.size() - (position + 1)));


            String font = LoadPref("Font");
			if (font.equals("small"))
				Name.setTextAppearance(DisscussionFragment.this, styleheader[0]);
			else if (font.equals("medium"))
				Name.setTextAppearance(DisscussionFragment.this, styleheader[1]);
			else if (font.equals("large"))
				Name.setTextAppearance(DisscussionFragment.this, styleheader[2]);
			return row;
		}
	}

	/**
	 * Loads the categories once at start: shows a non-cancelable progress dialog, posts to the
	 * category endpoint in the background and attaches MyBaseAdapter when done.
	 */
	public class GetData extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(v.getContext());
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String response = webservice("http://www.board-host.example/apps/webApi/portal2/index.php/jsonce/dboard_cart/");
			// A failed request still reaches onPostExecute, which attaches an adapter over
			// whatever CATOGORY holds.
			if (response == null)
				return null;
			JSONObject result = null;
			try {
				result = new JSONObject(response);
				JSONArray jsonarray = null;
				jsonarray = result.getJSONArray("query");
				String categoryname;
				String ID1;
				// Expects a "query" array of objects with "category_name" and "id"; entries are
				// appended without clearing, and on a JSON error the ones read before it stay.
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonObject = jsonarray.getJSONObject(i);
					categoryname = jsonObject.getString("category_name");
					ID1 = jsonObject.getString("id");
					ID.add(ID1);
					CATOGORY.add(categoryname);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// the screen has gone (e.g. on rotation) and taken its dialog
			if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
				return;
			}
			dialog.dismiss();
			// The adapter is attached only after the background loop ends, so the list never reads
			// CATOGORY while it is still growing.
			discussionlist.setAdapter(new MyBaseAdapter());
			super.onPostExecute(result);
		}

	}

	/**
	 * Loads the posts of one category from the given address into TITLE, CONTENT, TIME and POST_ID
	 * and shows them with MycatogoryeAdapter.
	 */
	public class GetCatogory extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(v.getContext());
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
			TITLE.clear();
			CONTENT.clear();
			TIME.clear();
			POST_ID.clear();
			// Detaching the adapter while the lists are emptied and refilled in the background
			// keeps the post list from drawing them mid-load.
			catogorylist.setAdapter(null);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			String response = webservice(params[0]);
			if (response == null)
				return null;
			try {
				JSONObject json = new JSONObject(response);
				JSONArray jarray = json.getJSONArray("query");
				String Title;
				String id;
				String content;
                String create_date;
                String firstname;
                String lastname;
                String title2;
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    id = object.getString("id");
                    Title = object.getString("title");
                    content = object.getString("content");
                    create_date = object.getString("create_date");
                    firstname = object.getString("zalvirio_user_firstname");
                    lastname = object.getString("zalvirio_user_lastname");
                    title2 = object.getString("zalvirio_user_title");
                    // The author line reads as the post title, " by ", then the user title, first
                    // name and last name separated by spaces.
                    TITLE.add(Title+" by "+ title2 + " " + firstname +" "+ lastname);
                    CONTENT.add(content);
                    TIME.add(create_date);
                    POST_ID.add(id);

                }
            } catch (JSONException e) {
                // Rows read before the error stay, and one placeholder row is added to TITLE,
                // CONTENT and TIME but not POST_ID; a null response instead leaves all four lists
                // empty.
                TITLE.add("NO NEW POST");
                CONTENT.add("NO NEW CONTENT");
                TIME.add("NULL");
                e.printStackTrace();
            }
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// the screen has gone (e.g. on rotation) and taken its dialog
			if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
				return;
			}
			dialog.dismiss();
			catogorylist.setAdapter(new MycatogoryeAdapter());
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads one post's comments and, on a first load, opens the comment dialog with its post box;
	 * a reload after posting only refreshes the list already on screen.
	 */
	public class GetComment extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog;
		// read in the background; the adapter's lists take them in onPostExecute
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> comments = new ArrayList<String>();
		ArrayList<String> pics = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			// the progress dialog is only shown for the first load of a post's comments
			if (alert == 0) {
				dialog = new ProgressDialog(v.getContext());
				dialog.setMessage("Loading...");
				dialog.setCancelable(false);
				dialog.show();
			}
			// The shared lists are cleared on the UI thread and the adapter told at once, so an
			// open comment list never keeps a stale count while the new ones load.
			CMNTNAME.clear();
			CMNTCOMMENTS.clear();
			CMNTPIC_ID.clear();
			cmntadapter.notifyDataSetChanged();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// getcomments returns error pages as text too, so a non-JSON body ends in the JSON
			// catch below with no comments.
			String response = getcomments(params[0]);
			if (response == null)
				return null;
			try {
				JSONObject json = new JSONObject(response);
				JSONArray jarray = json.getJSONArray("query");
				String Title;
				String firstname;
				String lastname;
				String content;
				String user_id;
				// Each comment needs title, firstname, lastname, content and email; a missing key
				// stops the loop and keeps the comments read before it. The email value is what
				// CommentAdapter appends to the profile picture address.
				if (jarray.length() != 0)
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject object = jarray.getJSONObject(i);
						Title = object.getString("title");
						firstname = object.getString("firstname");
						lastname = object.getString("lastname");
						content = object.getString("content");
						user_id = object.getString("email");
						names.add(Title+" "+firstname +" "+lastname);
						comments.add(content);
						pics.add(user_id);
						Log.d("title :::::CMNTNAME",firstname);
						Log.d("Content :::::CMNTCOMMENTS",content.toString());
					}
			} catch (JSONException e) {
				e.printStackTrace();
				ConnectiveCheckingActivity con1 = new ConnectiveCheckingActivity(DisscussionFragment.this);
				if (!con1.getConnection())
					con1.showalert();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// the screen has gone (e.g. on rotation) and taken its dialog
			if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
				return;
			}
			// Mirrors the check in onPreExecute, so the progress dialog is dismissed only when it
			// was created.
			if (alert == 0) {
				dialog.dismiss();
			}
			CMNTNAME.addAll(names);
			CMNTCOMMENTS.addAll(comments);
			CMNTPIC_ID.addAll(pics);
			cmntadapter.notifyDataSetChanged();
			// A new layout and dialog are built on every run, but the dialog is shown only when
			// alert is 0; otherwise the open dialog's list follows through the shared cmntadapter.
			LayoutInflater inflate = (LayoutInflater) v.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View l = inflate.inflate(R.layout.dialogwindow_comments, null);
			listviewcmnt = (ListView) l.findViewById(R.id.lvcomments);
			commentonpost = (EditText) l.findViewById(R.id.ETcommentonthought);
			btnpost = (Button) l.findViewById(R.id.Btncommentonthought);

			String font = LoadPref("Font");

			if (font.equals("small")) {
				commentonpost.setTextAppearance(DisscussionFragment.this, style[0]);
				btnpost.setTextAppearance(DisscussionFragment.this, style[0]);
			} else if (font.equals("medium")) {
				commentonpost.setTextAppearance(DisscussionFragment.this, style[1]);
				btnpost.setTextAppearance(DisscussionFragment.this, style[1]);
			} else if (font.equals("large")) {
				commentonpost.setTextAppearance(DisscussionFragment.this, style[2]);
				btnpost.setTextAppearance(DisscussionFragment.this, style[2]);
			}
			btnpost.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-reads the field from this click's own layout, since later GetComment runs
					// point commentonpost at the field of a layout that is never shown.
					commentonpost = (EditText) l.findViewById(R.id.ETcommentonthought);
					Commentonpost = commentonpost.getText().toString();
					new PostComment().execute("http://www.board-host.example/apps/webApi/portal2/index.php/jsonce/dboard_insetcomment/");
				}
			});


			// An empty Commentonpost marks a first load and attaches the adapter to this layout's
			// list; after a post it still holds the sent text, so the field is cleared and the
			// text reset for the next round.
			if (Commentonpost.equals(""))
				listviewcmnt.setAdapter(cmntadapter);
            else {
                cmntadapter.notifyDataSetChanged();
                commentonpost.setText("");
                Commentonpost = "";
            }
            Alertbuilder = new AlertDialog.Builder(v.getContext());
            Alertbuilder.setTitle("Comment on this post");
            Alertbuilder.setView(l);
            Alertdialog = Alertbuilder.create();
            // At most one dialog opens per comment-button tap; alert stays 1 until that button is
            // tapped again.
            if (alert == 0) {
                alert = 1;

                Alertdialog.show();
            }
            super.onPostExecute(result);
        }

    }


	/**
	 * Draws one row per CMNTNAME entry with the commenter's name, the text and a profile picture
	 * from the image loader; rows are inflated anew each call.
	 */
	public class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CMNTNAME.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) v.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = mInflater.inflate(R.layout.row_wall_comments, null);
			TextView CommentorName = (TextView) row.findViewById(R.id.CommentorName);
			TextView Comment = (TextView) row.findViewById(R.id.Comment);
			ImageView pic = (ImageView) row.findViewById(R.id.CommentorPic);

			String font = LoadPref("Font");

			if (font.equals("small")) {
				CommentorName.setTextAppearance(DisscussionFragment.this, styleheader[0]);
				Comment.setTextAppearance(DisscussionFragment.this, style[0]);
			} else if (font.equals("medium")) {
				CommentorName.setTextAppearance(DisscussionFragment.this, styleheader[1]);
				Comment.setTextAppearance(DisscussionFragment.this, style[1]);
			} else if (font.equals("large")) {
				CommentorName.setTextAppearance(DisscussionFragment.this, styleheader[2]);
				Comment.setTextAppearance(DisscussionFragment.this, style[2]);
			}
			CommentorName.setText(CMNTNAME.get(position));
			Comment.setText(CMNTCOMMENTS.get(position));
			try {
				// picture_id keeps the last bound value, and the picture address is the profile
				// endpoint with that value appended as q; any exception here is ignored and the
				// row is still returned.
				picture_id = CMNTPIC_ID.get(position);
				loader.displayImage("http://www.board-host.example/V2/apps/profile/index.php?r=profilePic/showPics&q=" + CMNTPIC_ID.get(position), pic, options);
			} catch (Exception io){}
			return row;
		}
	}

	/**
	 * Sends the typed comment for the post id in the POST_ID preference, then on success reloads
	 * that post's comments and clears the input.
	 */
	public class PostComment extends AsyncTask<String, Void, Void> {
		String response;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Commentonpost was set by the post button just before this task started.
			response = POSTCOMMENTONCOMMENT(LoadPref("POST_ID"), params[0], Commentonpost);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (response == null) {
				// not posted: the typed comment stays in its field; cleared as after a post, so the next comment list opens as a first load
				Toast.makeText(DisscussionFragment.this, "Error Occured", Toast.LENGTH_LONG).show();
				Commentonpost = "";
				return;
			}
			// alert is still 1 from the dialog that sent the comment, so this reload refreshes the
			// open list without a progress or second dialog.
			new GetComment().
					execute(url_get_comment + "?post_id=" +
							LoadPref("POST_ID"));
			commentonpost.setText("");
			super.onPostExecute(result);
		}

	}

	/**
	 * Sends a new discussion in the background, with params in the order address, category id,
	 * title, content; no result reaches the UI.
	 */
	public class StartDiscussion extends AsyncTask<String, Void, Void> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			STARTDISSCUSSION(params[0], params[1],params[2],params[3]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Draws each item as black text on white in the size from the Font preference, for both the
	 * closed spinner and its drop-down.
	 */
	public class SpinnerAdapter extends ArrayAdapter<String> {
		Context context;
		String[] items = new String[]{};
		/**
		 * Read once when the adapter is built, defaulting to "small" where LoadPref defaults to
		 * ""; it reads pref, so LoadPref must have run first.
		 */
		String fontsize = pref.getString("Font","small");
		/**
		 * Takes the items from the string array resource whose id is passed as textViewResourceId.
		 */
		public SpinnerAdapter(final Context context,
							  final int textViewResourceId, final int resId) {
			super(context, textViewResourceId, resId);
			items = context.getResources().getStringArray(textViewResourceId);
		}

		/**
		 * The form in onCreate uses this constructor; it keeps the given array and the context
		 * used to inflate rows.
		 */
		public SpinnerAdapter(final Context context,
							  final int textViewResourceId, final String[] objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView,
									ViewGroup parent) {
			// A recycled row is reused, and only its text, colors and style are set again.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						android.R.layout.simple_spinner_item, parent, false);
			}

			TextView tv = (TextView) convertView
					.findViewById(android.R.id.text1);
			tv.setText(items[position]);
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
			if(fontsize.equals("small"))
				tv.setTextAppearance(DisscussionFragment.this, style[0]);
			else if(fontsize.equals("medium"))
				tv.setTextAppearance(DisscussionFragment.this, style[1]);
			else if(fontsize.equals("large"))
				tv.setTextAppearance(DisscussionFragment.this, style[2]);

			return convertView;
		}

		/**
		 * Draws the same way as the drop-down, so the closed spinner matches its list.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						android.R.layout.simple_spinner_item, parent, false);
			}

			TextView tv = (TextView) convertView
					.findViewById(android.R.id.text1);
			tv.setText(items[position]);
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
			if(fontsize.equals("small"))
				tv.setTextAppearance(DisscussionFragment.this, style[0]);
			else if(fontsize.equals("medium"))
				tv.setTextAppearance(DisscussionFragment.this, style[1]);
			else if(fontsize.equals("large"))
				tv.setTextAppearance(DisscussionFragment.this, style[2]);
			return convertView;
		}

	}
}
