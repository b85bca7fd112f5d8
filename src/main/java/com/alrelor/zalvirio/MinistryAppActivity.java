/*
 * Lists apps loaded from a server, with a button per row that opens each app's store page.
 * onCreate checks connectivity: when online it starts GetData, otherwise it shows the alert from
 * ConnectiveCheckingActivity and the list stays empty. GetData shows a dialog, fills three
 * parallel lists in the background through DownloadMistryNews, then sets MyBaseAdapter. For each
 * row the adapter takes the package name from the stored link and asks PackageManager whether it
 * is installed, which picks the button label.
 */
package com.alrelor.zalvirio;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.R;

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

public class MinistryAppActivity extends AppCompatActivity {
    Toolbar toolbar;
    ListView listview;
    Context context=this;
    String[] item={"Pastor Chris Digital Library", "CEPF Digital Library","Healing School Mobile",
            "Rhapsody Reader","Yookos Mobile","Live TV Mobile 2.0"
            ,"Pastor Chris Online","LoveWorld Music Store","LoveWorld SAT Mobile","Pastor Chris Online"};

    String[] play_store_packages={"org.lwnm.digitallib","org.lwnm.cepdigitallib","net.manageapps.app_28110","com.rhapsodyreader","com.yookos.mobileapp","com.celivetv.mobile2","com.asish.onlinepc","com.christembassylwmusic.store","com.loveworldsat.app","com.asish.onlinepc"};

    /**
     * Parallel lists: index i of each comes from the i-th object of the "query" array. They are
     * filled on the background thread and read by the adapter only after onPostExecute. The
     * adapter counts rows by NAME and needs DESC and LINK to have an entry at every such index.
     */
    ArrayList<String>NAME=new ArrayList<>();
    ArrayList<String>DESC=new ArrayList<>();
    ArrayList<String>LINK=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ministryapp);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        // Setting toolbar as the ActionBar with setSupportActionBar() call
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Ministry Apps");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listview= (ListView) findViewById(R.id.listview);
        // con is used only for this check and for showalert; offline, no adapter is ever set.
        final ConnectiveCheckingActivity con=new ConnectiveCheckingActivity(this);
        boolean connection=con.getConnection();

        if (connection){
            new GetData().execute();
        }
        else{
           con.showalert();
        }

        // Row taps do nothing; all interaction goes through each row's button.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }

        });

        ImageView imageView= (ImageView) findViewById(R.id.icon);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * getItem returns null and getItemId returns 0, so only getView and getCount carry data. Each
     * getView inflates a new row and ignores convertView.
     */
    public class MyBaseAdapter extends BaseAdapter{

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return NAME.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater=(LayoutInflater) MinistryAppActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_minapp, null);

            TextView commentername= (TextView) convertView.findViewById(R.id.commentername);
            TextView tv_comments= (TextView) convertView.findViewById(R.id.tv_comments);
            Button install= (Button) convertView.findViewById(R.id.install);
            String link=LINK.get(position);
            // The link must contain "=" with the package name right after the first one: a link
            // ending in "details?id=pkg.name" splits into two parts, and index 1 is "pkg.name".
            final String[] splitcheck= link.trim().split("=");
            // Checked each time a row is bound, so after scrolling the label reflects the current
            // install state.
            boolean installed =   appInstalledOrNot(splitcheck[1]);


            // Only the label changes; both labels open the same store page.
            if(installed){
                install.setText(" UNINSTALL ");
            }else{
                install.setText(" INSTALL ");
            }

            install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + splitcheck[1])));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + splitcheck[1])));
                    }
                }
            });

            commentername.setText(NAME.get(position));
            tv_comments.setText(DESC.get(position));

            return convertView;
        }
    }
    public class GetData extends AsyncTask<Void, Void, Void>
    {
        /**
         * A new dialog for each task run, shown in onPreExecute and dismissed in onPostExecute.
         */
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog= new ProgressDialog(MinistryAppActivity.this);
            dialog.setMessage("Loading...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            // Set even when the download failed, giving an empty or partial list. The lists are
            // appended to and never cleared, so another run on the same instance would add
            // duplicates.
            listview.setAdapter(new MyBaseAdapter());
            super.onPostExecute(result);

        }

        @Override
        protected Void doInBackground(Void... params) {

            DownloadMistryNews("http://www.church-portal.example/apps/webApi/portal2/index.php/json/Minapp");

            return null;
        }
    }




    /**
     * Runs on GetData's background thread. It posts an empty form and appends one entry per
     * "query" object. A failure is logged and leaves the lists with whatever was added before it.
     */
    public void DownloadMistryNews(String url) {
        DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());
        ResponseHandler<String> res = new BasicResponseHandler();
        HttpPost httppost = new HttpPost(url);


        try {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
            String strresponse = httpClient.execute(httppost, res);
            Log.d("server response is :::::", strresponse);
            try {

                JSONObject json = new JSONObject(strresponse);
                JSONArray jArray = json.getJSONArray("query");
                // With three objects, each list gains three entries in array order.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject obj = jArray.getJSONObject(i);


                    NAME.add(obj.getString("Name"));
                    DESC.add(obj.getString("Description"));
                    LINK.add(obj.getString("Androidlink"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            Log.e("Exception", "error Unsupported encoding exception");

        } catch (ClientProtocolException e2) {
            Log.e("Exception", "error client protocol exception");
            e2.printStackTrace();
        } catch (IOException e3) {
            Log.e("Exception", "error  io exception");
            e3.printStackTrace();
        }

    }
    public static HttpParams getHttpParameters() {

        BasicHttpParams httpParams = new BasicHttpParams();

        // 30 s for the connection and 30 s for each wait on socket data, as in LoginActivity.
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        HttpProtocolParams.setHttpElementCharset(httpParams, HTTP.UTF_8);
        return httpParams;
    }
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the only signal used. The GET_ACTIVITIES flag only changes what info comes
     * back, and that info is discarded.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }
}
