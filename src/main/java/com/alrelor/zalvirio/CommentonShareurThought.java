/*
 * Shows one shared thought with its comments and lets the user add a comment of their own.
 * onCreate fills a list header from the launching intent's extras and, when a connection is
 * available, starts GetPost. GetPost's background step, getpost, downloads the comments as JSON
 * and appends each one's name, text and picture id to three parallel lists that MyBaseAdapter
 * reads by position. Tapping the send image runs Postdata, which copies the typed text into
 * postcomments and calls POSTCOMMENT. If the server replies, Postdata detaches the adapter,
 * empties the lists and starts GetPost again, whose onPostExecute clears postcomments and attaches
 * the adapter once more.
 */
package com.alrelor.zalvirio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrelor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentonShareurThought extends AppCompatActivity {
    private Toolbar toolbar;
    String pictureid;
    EditText ET_Comments;
    Bundle extra;
    ListView postlists;
    ImageLoader loader;
    MyBaseAdapter adapter;
    DisplayImageOptions options;
    SharedPreferences preference;
    ImageView profilepic, postmycomment;
    /**
     * Set to null at the start of each post and to the reply body only when the request completes,
     * so Postdata.onPostExecute can read it on the UI thread to choose between an error toast and
     * a reload.
     */
    String Return;
    /**
     * Holds the dialog of the most recent GetPost so onDestroy can dismiss it; each new GetPost
     * overwrites it.
     */
    ProgressDialog loading;


    /**
     * These row views are activity fields that every getView call overwrites, so after a layout
     * pass they refer to the last row built.
     */
    RelativeLayout comment_layout;
    TextView commenter_name;

    TextView post_comments;
    ImageView commentorpic;

    /**
     * Used with a msg_id query string appended; getpost sends it as a POST with no body.
     */
    String url_get_cmnt = "http://www.sample-ministry.example/apps/webApi/portal2/index.php/jsonwall/get_comment/";
    String url_my_cmnt = "http://www.sample-ministry.example/apps/webApi/portal2/index.php/jsonwall/postcomment";


    /**
     * Parallel lists: index i in each one describes the same comment, so they are filled together
     * in getpost and cleared together in Postdata. The adapter takes its count from NAME alone.
     */
    ArrayList<String> NAME = new ArrayList<String>();
    ArrayList<String> COMMENTS = new ArrayList<String>();
    ArrayList<String> PIC_ID = new ArrayList<String>();
    /**
     * Text of the comment being posted. It stays empty except between a post and the reload that
     * follows it, and GetPost uses that to tell a first load from a reload.
     */
    String postcomments = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentonsharethought);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Comment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // onCreate reads time, number, NAME, COMMENT, pictureid and msg_id from these extras, so
        // the launching intent must supply them.
        extra = getIntent().getExtras();
        postlists = (ListView) findViewById(R.id.sharedThought);
        postmycomment = (ImageView) findViewById(R.id.commentmythought);
        ET_Comments = (EditText) findViewById(R.id.Comment_post);
        preference = getSharedPreferences("ZALVIRIO", MODE_PRIVATE);


        // list header
        View view= getLayoutInflater().inflate(R.layout.header, null);
        profilepic=(ImageView) view.findViewById(R.id.sharecommentorpic);
        TextView name=(TextView)view.findViewById(R.id.POST_TITLE);
        TextView timesubtitle=(TextView)view.findViewById(R.id.commentetime);
        // Constant.convert reformats a value that starts with yyyy-MM-dd as MMM d, yyyy, and
        // returns an empty string when the value does not parse.
        timesubtitle.setText(Constant.convert(extra.getString("time")));
        TextView No_ofcomments=(TextView)view.findViewById(R.id.comment_numbers);
        No_ofcomments.setText(" "+extra.getString("number"));
        TextView Cmnt=(TextView)view.findViewById(R.id.POST_MESSAGE);

        name.setText(extra.getString("NAME"));
        Cmnt.setText(extra.getString("COMMENT"));

        pictureid=extra.getString("pictureid");


        // The header becomes row 0 of the ListView, ahead of the adapter's rows, and is added
        // before GetPost attaches the adapter.
        postlists.addHeaderView(view);


        postmycomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever the comment box holds. On a successful reply the whole list is
                // reloaded from the server (see Postdata).
                new Postdata().execute();
            }
        });

        // The loader is a process-wide singleton and is configured with the library defaults
        // before its first displayImage call.
        loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(this));

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 3;
        option.inScaled = true;
        // Shows no_profile while an image is loading and no_image when the uri is empty, and
        // caches images in memory and on disk.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.no_profile).showImageForEmptyUri(R.drawable.no_image).cacheInMemory().cacheOnDisc().build();


        adapter = new MyBaseAdapter();
        ConnectiveCheckingActivity connectiveCheckingActivity = new ConnectiveCheckingActivity(this);
        // Without a connection only the alert appears: no load runs, the adapter is never attached
        // and the list shows just the header.
        if (connectiveCheckingActivity.getConnection()) {
            new GetPost().execute(url_get_cmnt + "?msg_id=" + extra.getString("msg_id"));
        } else connectiveCheckingActivity.showalert();

        try {
            // Any exception from starting the header picture load is swallowed, and the view keeps
            // whatever it showed before.
            loader.displayImage("http://www.sample-ministry.example/V2/apps/profile/profile_pics/" + pictureid, profilepic, options);
        } catch (Exception e) {
        }


    }

    @Override
    protected void onDestroy() {
        // a load still running when the screen goes (e.g. on rotation) must not keep its dialog
        if (loading != null)
            loading.dismiss();
        super.onDestroy();
    }

    /**
     * Runs on GetPost's worker thread. It sends the request, joins the response lines, strips
     * newlines, then reads the object's query array and appends one entry per element to NAME,
     * COMMENTS and PIC_ID. An empty array adds nothing. A JSON error shows a toast, network errors
     * are only logged, and entries parsed before a failure stay in the lists.
     */
    public void getpost(String param) {

        try {

            HttpClient httpclient2 = new DefaultHttpClient();
            // The msg_id is already in the URL's query string, and this request carries no body
            // and uses a default client without the 30-second timeouts.
            HttpPost httppost2 = new HttpPost(param);
            HttpResponse response2 = httpclient2.execute(httppost2);
            HttpEntity entity2 = response2.getEntity();
            if (entity2 != null) {

                InputStream instream2 = entity2.getContent();
                String serverResponse = convertStreamToString(instream2).replace("\n", "");
                Log.d("server response is :::::", serverResponse);
                try {
                    JSONObject getonetopic = new JSONObject(serverResponse.toString());
                    JSONArray array = getonetopic.getJSONArray("query");
                    if (array.length() != 0) {
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject c = array.getJSONObject(i);
                            String title = c.getString("title");
                            String firstname = c.getString("firstname");
                            String lastname = c.getString("lastname");
                            String Content = c.getString("comments");

                            String pictureid = c.getString("picture_id");


                            // The display name joins title, first name and last name with single
                            // spaces; for example, title T, first name F and last name L give "T F
                            // L".
                            NAME.add(title + " " + firstname + " " + lastname);
                            COMMENTS.add(Content);
                            PIC_ID.add(pictureid);

                            Log.d("title :::::", firstname);
                            Log.d("Content :::::", Content.toString());
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // This method runs off the UI thread, and a Toast has to be shown from it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getBaseContext(), "Error Occured", Toast.LENGTH_LONG).show();
                        }
                    });
                }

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
     * Sets 30000 ms connect and read timeouts and UTF-8 for both the body and the headers;
     * POSTCOMMENT uses these settings.
     */
    public static HttpParams getHttpParameters() {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
        HttpProtocolParams.setHttpElementCharset(httpParameters, "UTF-8");

        return httpParameters;
    }

    /**
     * Form-encodes user_id, the comment text from postcomments and msg_id, then posts them.
     * BasicResponseHandler returns the body only for a status below 300 and throws otherwise, so a
     * rejected request leaves Return null just as a network failure does.
     */
    public void POSTCOMMENT(String Url) {

        HttpClient mHttpClient = new DefaultHttpClient(getHttpParameters());
        ResponseHandler<String> resHandler = new BasicResponseHandler();
        HttpPost mpost = new HttpPost(Url);
        Return = null; // the server's reply once the comment is posted
        try {


            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // An unset USERID preference is sent as an empty user_id.
            nameValuePair.add(new BasicNameValuePair("user_id", preference.getString("USERID", "")));
            nameValuePair.add(new BasicNameValuePair("comment", postcomments));
            nameValuePair.add(new BasicNameValuePair("msg_id", extra.getString("msg_id")));


            mpost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));

            String response = mHttpClient.execute(mpost, resHandler);
            Log.d("server response is :::::", response);
            // Reached only when execute returns normally; any exception skips it and leaves Return
            // null.
            Return = response;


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
     * Reads the stream line by line and appends each line with no separator, so line breaks are
     * dropped. It uses the default charset, and after a read error it returns whatever text it has
     * collected so far.
     */
    public String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Builds every row from a fresh inflate without reusing convertView. Each row shows the name
     * at that position as plain text, the comment parsed as HTML and the commenter's picture
     * loaded by id.
     */
    public class MyBaseAdapter extends BaseAdapter {

        String formatted_excerpt;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_post_for_comments, null);

            comment_layout = (RelativeLayout) view.findViewById(R.id.comment_layout);
            commenter_name = (TextView) view.findViewById(R.id.commentername);
            post_comments = (TextView) view.findViewById(R.id.tv_comments);
            commentorpic = (ImageView) view.findViewById(R.id.commentorpic);

            commenter_name.setText(NAME.get(position));
            // The row layout's comment_layout section is always hidden in this list.
            comment_layout.setVisibility(View.GONE);
            // Comment text goes through Html.fromHtml, so tags in the server's text are rendered
            // and entities are decoded.
            post_comments.setText(Html.fromHtml(COMMENTS.get(position)));



            try {
                // Picture load failures are swallowed like the header's, and the row keeps the
                // stub image.
                loader.displayImage("http://www.sample-ministry.example/V2/apps/profile/profile_pics/" + PIC_ID.get(position), commentorpic, options);
            } catch (Exception e) {
            }


            return view;

        }


        @Override
        public int getCount() {
            // The count follows NAME, so COMMENTS and PIC_ID must be at least as long or getView
            // throws an IndexOutOfBoundsException.
            return NAME.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;

        }
    }


    /**
     * Shows a non-cancelable dialog, runs getpost on a worker thread, then attaches the adapter on
     * the UI thread after the lists are filled.
     */
    public class GetPost extends AsyncTask<String, Void, Void> {
        ProgressDialog dialog;
        String resp;


        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(CommentonShareurThought.this);
            dialog.setMessage("Loading...");
            dialog.setCancelable(false);
            dialog.show();
            // Published so that onDestroy can dismiss the dialog if the activity is destroyed
            // first.
            loading = dialog;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... urls) {

            // Only the first URL is used.
            getpost(urls[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (dialog.isShowing())
                dialog.dismiss();


            // first load attaches the adapter, a reload after posting attaches it again (Postdata
            // detached it before clearing the lists this load filled)
            if (postcomments.equals("")) {
                postlists.setAdapter(adapter);
            } else {
                Log.i("post comments", postcomments);
                // Resetting it here marks the reload as finished, so the next GetPost counts as a
                // first load.
                postcomments = "";
                postlists.setAdapter(adapter);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Posts the typed comment in the background, then either shows an error or reloads the comment
     * list.
     */
    public class Postdata extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Captures the text that POSTCOMMENT sends. It stays in postcomments until a later
            // GetPost clears it.
            postcomments = ET_Comments.getText().toString();
            Log.i("post URL",url_my_cmnt);
            POSTCOMMENT(url_my_cmnt);
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            if (Return == null) {
                // not posted: keep the typed comment so it can be sent again
                Toast.makeText(getBaseContext(), "Error Occured", Toast.LENGTH_LONG).show();
                return;
            }
            // The list is rebuilt from the server instead of appending the new comment locally, so
            // the posted comment appears in whatever form and order the server returns it.
            postlists.setAdapter(null);
            NAME.clear();
            COMMENTS.clear();
            PIC_ID.clear();
            new GetPost().execute(url_get_cmnt + "?msg_id=" + extra.getString("msg_id"));
            // The box is emptied as soon as the reload starts, while the dialog is still showing.
            ET_Comments.setText("");
            super.onPostExecute(result);
        }

    }



}
