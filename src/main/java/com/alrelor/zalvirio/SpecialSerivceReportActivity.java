/*
 * Downloads a list of posts from the feed URL passed in the launching intent and shows each post's
 * title, a shortened text and, except on the Noticeboard page, its comment count. onCreate sets up
 * the toolbar and views and, when a connection is available, starts GetData, which shows a
 * progress dialog, runs Downloadspecialservice off the main thread and then binds the adapter. The
 * download fills parallel lists with one entry per post at the same index, and the adapter and
 * both click handlers read them by position. The "filename" extra sets the page label, decides
 * whether a post count is stored, and decides how titles and dates are built.
 */
package com.alrelor.zalvirio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import org.apache.http.HttpEntity;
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

public class SpecialSerivceReportActivity extends  AppCompatActivity {
	ListView lvDetail;
	TextView tvtitile,tvdesc,tvread;
	String title,content;
	ImageView back;
	ProgressDialog dialog;
    SharedPreferences preference;
	/**
	 * Lets the inner task and adapter create the dialog and read preferences through the activity.
	 */
	Context context = this;
	/**
	 * Parallel lists filled by Downloadspecialservice, where index i in each list refers to the
	 * same post. NO_OF_COMMENT stays empty on the Noticeboard page.
	 */
	ArrayList<String>TITLE = new ArrayList<String>();
	ArrayList<String>CONTENT = new ArrayList<String>();
	ArrayList<String>ID = new ArrayList<String>();
	ArrayList<String>DATE_TIME = new ArrayList<String>();
	ArrayList<String>NO_OF_COMMENT = new ArrayList<String>();
	Bundle extra;
	String[] read;
	RelativeLayout Layout;
	TextView TiTle,Desc,date_time,comment_Count;

      private Toolbar toolbar;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // The dialog may never have been created, and dismissing it here keeps it from outliving
        // the activity window.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_view);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        //set toobar as action bar
        setSupportActionBar(toolbar);
        extra = getIntent().getExtras();


        // Starts as "no" so that a failure reading the extras falls back to the fixed title. An
        // explicit "no" selects that default too.
        String pagename="no";
        try {
           pagename = extra.getString("title");
        } catch (Exception e) {

        }
        if(pagename!=null) {
            if (pagename.equalsIgnoreCase("no")) {
                getSupportActionBar().setTitle("Special Service Report");

            } else {
                getSupportActionBar().setTitle(pagename);
            }
        }else {
            getSupportActionBar().setTitle(pagename);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvPageTitle=(TextView)findViewById(R.id.Text_page_title);


        Layout = (RelativeLayout)findViewById(R.id.topicDetail);
        TiTle = (TextView)findViewById(R.id.EntireTiTle);
        Desc  = (TextView)findViewById(R.id.EntireTopic);
        back=(ImageView)findViewById(R.id.img_back);
        preference=context.getSharedPreferences("ZALVIRIO",Context.MODE_PRIVATE);
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// When the full-topic panel is showing, back only hides it, and a second press
				// then closes the screen.
				if(Layout.getVisibility()==View.VISIBLE){
					Layout.setVisibility(View.INVISIBLE);
				}else{

					finish();
				}
			}
		});
		lvDetail=(ListView)findViewById(R.id.listview);
		tvPageTitle.setText(extra.getString("filename").toString());


		ConnectiveCheckingActivity check = new ConnectiveCheckingActivity(SpecialSerivceReportActivity.this);
		// Without a connection nothing is fetched and the list stays empty, and the helper shows
		// its alert instead.
		if(check.getConnection())
		{
			new GetData().execute();
		}
		else
		{
			check.showalert();
		}
		
		lvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Both branches send the same extras: the three whole lists plus the tapped
				// position, so the detail screen can index into them, and that post's date string.
				if(extra.getString("filename").toString().equals("Noticeboard"))
				{
					Intent intent = new Intent(SpecialSerivceReportActivity.this,InDetailActivity.class);
					intent.putStringArrayListExtra("TITLE", TITLE);
					intent.putStringArrayListExtra("CONTENT", CONTENT);
					intent.putStringArrayListExtra("ID", ID);
					intent.putExtra("DATETIME", DATE_TIME.get(position));
					intent.putExtra("pagename", extra.getString("filename").toString());
					intent.putExtra("pos", position);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(SpecialSerivceReportActivity.this,InDetailActivity.class);
					intent.putStringArrayListExtra("TITLE", TITLE);
					intent.putStringArrayListExtra("CONTENT", CONTENT);
					intent.putStringArrayListExtra("ID", ID);
					intent.putExtra("DATETIME", DATE_TIME.get(position));
					intent.putExtra("pagename", extra.getString("filename").toString());
					intent.putExtra("pos", position);
					startActivity(intent);
				}
			}
		});
	
	}
	/**
	 * Runs on the background thread from GetData.doInBackground and only appends to the lists. The
	 * adapter is built after it returns.
	 */
	public void Downloadspecialservice(String url)
	{
		
		DefaultHttpClient httpclient = new DefaultHttpClient(getHttpParameters());
        BasicResponseHandler Responsehandler = new BasicResponseHandler();
        HttpPost httpPost = new HttpPost(url);
            try {
                String response = "";
                // The POST body is an empty UTF-8 form, and the feed is chosen by the query string
                // already in the URL.
                List nameValuePairs = new ArrayList();
                HttpEntity en = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                httpPost.setEntity(en);
                // BasicResponseHandler returns the body as text and throws on a status of 300 or
                // above, which lands in the ClientProtocolException handler.
                response = httpclient.execute(httpPost,Responsehandler);
                Log.d("server response is :::::",response);
                JSONObject jobj;
                try
                {
                	jobj=new JSONObject(response);
                	// Every post sits in the "query" array. A missing key or a malformed body
                	// throws JSONException, which is caught below and leaves the lists holding
                	// whatever was added so far.
                	JSONArray delarr=jobj.getJSONArray("query");
					String str=extra.getString("filename").toString();
					// For these four page names the number of posts received is saved in
					// preferences under the page name, so 12 posts on "Prophecies" stores 12 under
					// that key.
					if(str.equalsIgnoreCase("Special Service Report")||
							str.equalsIgnoreCase("Prophecies")|| str.equalsIgnoreCase("Cell Leaders' Blog")
  						 || str.equalsIgnoreCase("Media Blog"))
					{
						SharedPreferences.Editor editor = preference.edit();
						editor.putInt(extra.getString("filename").toString(), delarr.length());
						editor.commit();
					}
                	
                	for(int i=0;i<delarr.length();i++)
                	{
                		JSONObject jobj1=delarr.getJSONObject(i);
                		content = jobj1.getString("content");
						String id = jobj1.getString("id");
                	if(!extra.getString("filename").toString().equals("Noticeboard"))
                	{
                		 title= jobj1.getString("title");
						// Only the text before the first space of create_time is kept as the date.
						// When the field is absent, optString gives an empty string, which still
						// splits into one element.
						String dateTime[] = jobj1.optString("create_time").split(" ");

						NO_OF_COMMENT.add(jobj1.optString("comment"));

                		DATE_TIME.add(dateTime[0]);
                	}
				  if(extra.getString("filename").toString().equals("Noticeboard"))
                	{
						// Noticeboard titles append the author's first and last name, and the date
						// entry joins create_date and create_time with a space.
						title= jobj1.getString("title")+" "+jobj1.getString("firstname")+" "+jobj1.getString("lastname");
						String DateTime = jobj1.getString("create_date")+" "+jobj1.optString("create_time");
						DATE_TIME.add(DateTime);
                	}
                		
					// These adds happen after every required field of the post has been read, so a
					// JSONException on a post adds nothing for it to any list.
					CONTENT.add(content);
					TITLE.add(title);

					ID.add(id);
                		Log.d("title :::::",title);
						Log.d("Content :::::",content.toString());
                	}
                }
               catch (JSONException e)
               {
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
            // Also reached after every caught error, so the client's connections are released in
            // those cases too.
            httpclient.getConnectionManager().shutdown();
	}

    /**
     * Both the connect timeout and the read timeout are 30 seconds (30 × 1000 ms), and request and
     * header text use UTF-8.
     */
    public static HttpParams getHttpParameters(){
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
        HttpConnectionParams.setSoTimeout(params, 30 * 1000);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);
        return params;
    }
	/**
	 * onPreExecute and onPostExecute run on the main thread around the background download, so the
	 * adapter reads the lists only after they are fully filled.
	 */
	public class GetData extends AsyncTask<Void, Void, Void>
	{

		 @Override
		 protected void onPreExecute() {
		  super.onPreExecute();
		  dialog=new ProgressDialog(context);
			dialog.setMessage("Loading...");
			// Not cancelable, so the user waits on the dialog until onPostExecute dismisses it.
			dialog.setCancelable(false);
					dialog.show();
		  super.onPreExecute();
		 }
		@Override	 
		 protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The adapter is handed the activity's own TITLE and CONTENT lists.
			lvDetail.setAdapter(new MyBaseAdapter(TITLE,CONTENT));
		  super.onPostExecute(result);
		 }
		 
		 @Override
		 protected Void doInBackground(Void... params) {
		  Downloadspecialservice(extra.getString("URL").toString());
		  return null;
		 }
	}
	
	/**
	 * The row count follows the title list. The date and comment lists are read at the same
	 * position, so they must be at least as long.
	 */
	public class MyBaseAdapter extends BaseAdapter
	{
		ArrayList<String>Title;
		ArrayList<String>Content;
		public MyBaseAdapter(ArrayList<String>TitLe,ArrayList<String>CoNTentT)
		{
			Title=TitLe;
			Content=CoNTentT;
		}
		@Override
		public int getCount() {
			return Title.size();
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
		public View getView(final int position, View convertView, ViewGroup arg2) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on each call, and the activity-level view fields are pointed
			// at this row's views.
			convertView = inflater.inflate(R.layout.viewb, null);
			tvtitile = (TextView)convertView.findViewById(R.id.tvtitle);
			tvdesc   = (TextView)convertView.findViewById(R.id.tvdesc);
			tvread   = (TextView)convertView.findViewById(R.id.tvread);
			date_time= (TextView)convertView.findViewById(R.id.date_time);
			comment_Count = (TextView)convertView.findViewById(R.id.comnt_count);
			tvtitile.setText(Title.get(position));
			if(extra.getString("filename").toString().equals("Noticeboard")){
				RelativeLayout rl_date_time = (RelativeLayout)convertView.findViewById(R.id.RL_date_time);
				rl_date_time.setVisibility(View.GONE);
			}else {
				date_time.setText(DATE_TIME.get(position));
				date_time.setVisibility(View.GONE);
				comment_Count.setText(NO_OF_COMMENT.get(position));
			}
			
			// HTML markup is stripped for the preview, but the media checks below test the raw
			// content.
			String descip = Html.fromHtml(Content.get(position)).toString();
			// Content ending in .mp3 or .mp4 gets a prompt instead of a text preview.
			if(Content.get(position).toString().endsWith(".mp3")){
				tvdesc.setText("Click to hear audio");
				
			}
			else if(Content.get(position).toString().endsWith(".mp4")){
				tvdesc.setText("Click to watch video");
				
			}
			else{
			int length=descip.length();
			Log.i("length",length+"");
			// Under 100 characters the text is shown whole. Otherwise the first 100 are kept and
			// "..." is added, so 250 characters show as 100 plus the ellipsis, and exactly 100
			// also gets the ellipsis.
			if(length<100)
			{
				tvdesc.setText(descip);
				
			}
			else{
				
				tvdesc.setText(descip.substring(0,100)+"...");
			}
			}
			
			// The read link opens the detail screen with the same extras as tapping the row.
			tvread.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					if(extra.getString("filename").toString().equals("Noticeboard"))
					{
						Intent intent = new Intent(SpecialSerivceReportActivity.this,InDetailActivity.class);
						intent.putStringArrayListExtra("TITLE", TITLE);
						intent.putStringArrayListExtra("CONTENT", CONTENT);
						intent.putStringArrayListExtra("ID", ID);
						intent.putExtra("DATETIME", DATE_TIME.get(position));
						intent.putExtra("pagename", extra.getString("filename").toString());
						intent.putExtra("pos", position);
						startActivity(intent);
					}
					else
					{	Intent intent = new Intent(SpecialSerivceReportActivity.this,InDetailActivity.class);
						intent.putStringArrayListExtra("TITLE", TITLE);
						intent.putStringArrayListExtra("CONTENT", CONTENT);
						intent.putStringArrayListExtra("ID", ID);
						intent.putExtra("DATETIME", DATE_TIME.get(position));
						intent.putExtra("pagename", extra.getString("filename").toString());
						intent.putExtra("pos", position);
						startActivity(intent);	
					}
				}
			});
			return convertView;
		}
		
	}


}
