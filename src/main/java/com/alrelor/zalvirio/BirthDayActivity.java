/*
 * Shows a list of birthday entries fetched from the server and opens a comment screen for the
 * tapped person. onCreate sets up the toolbar, image loader and list, then starts GetData if a
 * connection is found. GetData shows a progress dialog, posts to the birthday endpoint off the
 * main thread, and fills five parallel lists from the JSON reply. When the task finishes,
 * MyBaseAdapter reads those lists by index to build each row, turning the date of birth into day
 * and month text and loading the profile picture by its id. Tapping a row passes that index's user
 * id and name on.
 */
package com.alrelor.zalvirio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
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

public class BirthDayActivity extends AppCompatActivity{

    ListView lvDetail;
    /**
     * These five lists are filled together, one entry per JSON object, so the same index refers to
     * the same person in each list.
     */
    ArrayList<String> NAME = new ArrayList<String>();
    ArrayList<String> DOB = new ArrayList<>();
    ArrayList<String> PICTUREID = new ArrayList<String>();
    ArrayList<String> CHURCH = new ArrayList<String>();
    ArrayList<String> USERID = new ArrayList<String>();

    /**
     * The array is indexed from 0, so a month number m from the date uses month[m - 1].
     */
    String month[] = { "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY",
            "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER",
            "DECEMBER" };

    ImageLoader loader;
    DisplayImageOptions options;

    Toolbar toolbar;
    ProgressDialog dialog;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("BIRTHDAY GREETING");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        TextView txtTitle = (TextView) findViewById(R.id.Text_page_title);
        txtTitle.setText("BIRTHDAY GREETING");
        lvDetail = (ListView) findViewById(R.id.listview);

        loader = ImageLoader.getInstance();
        // The shared loader is set up with default settings before any row asks it for an image.
        loader.init(ImageLoaderConfiguration.createDefault(BirthDayActivity.this));

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 3;
        option.inScaled = true;
        // Rows show no_profile while a picture loads and no_image when the URI is empty. Images
        // are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.no_profile)
                .showImageForEmptyUri(R.drawable.no_image)
                .cacheInMemory()
                .cacheOnDisc()
                .build();

        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        ConnectiveCheckingActivity connectionChecking = new ConnectiveCheckingActivity(BirthDayActivity.this);
        Boolean isInternetPresent = connectionChecking.getConnection();

        // Without a connection no task runs and the list gets no adapter, so it stays empty and an
        // alert is shown instead.
        if (isInternetPresent == true) {
            new GetData().execute();
        } else {
            connectionChecking.showalert();
        }

        lvDetail.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                Intent i = new Intent(BirthDayActivity.this, PostBirthdayComment.class);
                // position indexes the parallel lists directly, which works because the adapter's
                // rows follow the same order.
                i.putExtra("Userid", USERID.get(position));
                i.putExtra("Name", NAME.get(position));
                startActivity(i);

            }

        });
    }

    /**
     * Runs on the GetData background thread. It posts a form to url, waits up to the configured
     * timeouts, and appends each entry of the reply's query array to the lists.
     */
    public void DownloadBirthday(String url) {

        DefaultHttpClient httpclient = new DefaultHttpClient(getHttpParameters());

        final ResponseHandler<String> responseHandler = new BasicResponseHandler();
        HttpPost httppost = new HttpPost(url);

        String response = "";
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // The name-value list is empty, so an empty url-encoded body is sent.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
            // BasicResponseHandler returns the body as a string. For a status of 300 or above it
            // throws HttpResponseException, which the ClientProtocolException branch catches.
            response = httpclient.execute(httppost, responseHandler);

            Log.d("server response is :::::", response);

            try {

                JSONObject jObj = new JSONObject(response);
                JSONArray jArray = jObj.getJSONArray("query");

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject jObject = jArray.getJSONObject(i);

                    // getString throws if any of these seven keys is missing, which ends the loop.
                    // Entries added before that point stay. The five lists still line up because
                    // each add happens only after every read succeeds.
                    String title = jObject.getString("title");
                    String firstname = jObject.getString("firstname");
                    String lastname = jObject.getString("lastname");
                    String picture_id = jObject.getString("picture_id");
                    String user_id = jObject.getString("user_id");
                    String dob = jObject.getString("dob");
                    String church = jObject.getString("church");

                    // The display name joins title, first name and last name with single spaces.
                    NAME.add(title + " " + firstname + " " + lastname);
                    DOB.add(dob);
                    PICTUREID.add(picture_id);
                    USERID.add(user_id);
                    CHURCH.add(church);
                }

            } catch (JSONException e) {
                // A JSON error is only logged, and the rows parsed before it are kept.
                e.printStackTrace();
            }

        } catch (UnsupportedEncodingException e) {
            // writing error to Log
            e.printStackTrace();
            Log.e("Exception", "error Unsupported encoding exception");

        } catch (ClientProtocolException e) {
            Log.e("Exception", "error client protocol exception");
            // writing exception to log
            e.printStackTrace();

        } catch (IOException e) {
            // Network failures are only logged. The lists stay as they were, so the list shows no
            // rows for that request.
            Log.e("Exception", "error  io exception");
            // writing exception to log
            e.printStackTrace();
        }

    }

    /**
     * Builds client settings with a 30,000 ms limit for connecting and another for waiting on
     * data, and sets UTF-8 for both content and header text.
     */
    public static HttpParams getHttpParameters() {
        HttpParams mHttpParameters = new BasicHttpParams();
        // connection timeout
        HttpConnectionParams.setConnectionTimeout(mHttpParameters, 30000);
        // wait for data
        HttpConnectionParams.setSoTimeout(mHttpParameters, 30000);

        HttpProtocolParams.setContentCharset(mHttpParameters, HTTP.UTF_8);
        HttpProtocolParams.setHttpElementCharset(mHttpParameters, HTTP.UTF_8);

        return mHttpParameters;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground. As a result,
     * the adapter only reads the lists after the download has finished adding to them.
     */
    public class GetData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the activity field so onDestroy can dismiss it. The user
            // cannot cancel it.
            dialog = new ProgressDialog(BirthDayActivity.this);
            dialog.setMessage("Loading...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // onDestroy has dismissed it if the screen went first (e.g. on rotation)
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // The adapter is set only here, after the download, so getCount sees the final list
            // size.
            lvDetail.setAdapter(new MyBaseAdapter());

            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            DownloadBirthday("http://www.fellowship-portal.example/apps/webApi/cepfonline/index.php/login/birthday");
            return null;
        }

    }

    public class MyBaseAdapter extends BaseAdapter {

        /**
         * The row count comes from NAME. The other lists have the same length because entries are
         * added to all of them together.
         */
        public int getCount() {
            return NAME.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {

            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            // Each call inflates a new row_stores view, and convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_stores, null);

            TextView name = (TextView) rowView.findViewById(R.id.media_title);
            name.setText(NAME.get(position));
            TextView downloadmedia = (TextView) rowView
                    .findViewById(R.id.downloadmedia);
            ImageView img_picture = (ImageView) rowView
                    .findViewById(R.id.picture);

            img_picture.setVisibility(View.VISIBLE);

            TextView church = (TextView) rowView.findViewById(R.id.church);
            church.setVisibility(View.VISIBLE);
            church.setText(CHURCH.get(position));

            // dob is "year-month-day"
            String parts[] = DOB.get(position).split("-");
            // With a month part of 03 and a day part of 21, parseInt gives 3 and 21, so the text
            // becomes 21st,MARCH.
            int i = Integer.parseInt(parts[2]);

            String str = "";
            // Days not listed in these tests take th. For example, 12 gives 12th and 22 gives
            // 22nd.
            if (i == 1 || i == 21 || i == 31) {
                str = i + "st," + month[Integer.parseInt(parts[1]) - 1];
            } else if (i == 2 || i == 22) {
                str = i + "nd," + month[Integer.parseInt(parts[1]) - 1];
            } else if (i == 3 || i == 23) {
                str = i + "rd," + month[Integer.parseInt(parts[1]) - 1];
            } else {
                str = i + "th," + month[Integer.parseInt(parts[1]) - 1];
            }
            downloadmedia.setText(str);

            img_picture.setScaleType(ScaleType.FIT_XY);
            try {
                // The image URL is the profile picture path plus the stored picture id. Any
                // exception here is ignored, so the row is still returned.
                loader.displayImage("http://www.fellowship-portal.example/V2/apps/profile/profile_pics/" + PICTUREID.get(position),img_picture, options);
            } catch (Exception e) {

            }
            return rowView;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // dialog is still null if GetData never ran, for example when there was no connection.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
