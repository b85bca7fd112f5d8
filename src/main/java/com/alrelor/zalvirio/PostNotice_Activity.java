/*
 * Posts a notice with a title and content for the signed-in user and reports the server's answer.
 * The send button checks connectivity, builds a query-string URL from the USERID and USERNAME
 * preferences and the two encoded fields, and hands it to PostData. PostData's doInBackground
 * calls Postmycomment, which posts an empty form to that URL and leaves the raw reply in response
 * and its Respond in Res. onPostExecute then reads those fields on the UI thread and either shows
 * an error toast or shows Res and clears the form.
 */
package com.alrelor.zalvirio;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrelor.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class PostNotice_Activity extends AppCompatActivity{
    Bundle extra;
    Button  SEND_BTN,  SEND_CMNT;
    SharedPreferences preference;
    EditText ET_TITLE,ET_CONTENT,ET_COMMENT;
    ArrayList<String> TITLE=new ArrayList<String>(),CONTENT=new ArrayList<String>(),ID=new ArrayList<String>();
    /**
     * Written by Postmycomment on the background thread and read by PostData.onPostExecute. An
     * empty response means the post failed.
     */
    String response="",Res="";

    Toolbar toolbar;
    /**
     * Progress dialog of the latest PostData, kept so that onDestroy can dismiss it.
     */
    ProgressDialog dialog;


    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        if (dialog != null)
            dialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postnotice);

        //Initialize Global Varibale
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Notice");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        extra = this.getIntent().getExtras();
        preference = getSharedPreferences("ZALVIRIO",
                MODE_PRIVATE);

        TextView toptitle = (TextView) findViewById(R.id.page_title);
        ET_TITLE = (EditText) findViewById(R.id.ET_Title);
        ET_CONTENT = (EditText) findViewById(R.id.ET_Content);
        SEND_BTN = (Button) findViewById(R.id.btn_send_notice);


        // The intent must carry a pagename extra, which is shown as the page title.
        toptitle.setText(extra.getString("pagename").toString());
        ImageView menu_icon = (ImageView) findViewById(R.id.icon);
        // Both this icon and the toolbar's navigation button simply close the screen.
        menu_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        SEND_BTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ConnectiveCheckingActivity con = new ConnectiveCheckingActivity(
                        PostNotice_Activity.this);
                if (con.getConnection()) {

                    // Uri.encode turns characters such as spaces and & into percent escapes, so
                    // typed text cannot split the query into extra parameters. For example, a & b
                    // becomes a%20%26%20b.
                    final String content = Uri.encode(ET_CONTENT.getText().toString());
                    final String title = Uri.encode(ET_TITLE.getText().toString());
                    // All data travels in the query string, since the POST body built by
                    // Postmycomment is empty.
                    final String connect ="http://www.events-portal.example/apps/webApi/portal2/index.php/json/insetnboard_post?user_id="
                            + preference.getString("USERID", "") +"&email="+Uri.encode(preference.getString("USERNAME", ""))+"&content=" + content+"&title="+title;
                    new PostData().execute(connect);

                } else {
                    con.showalert();
                }
            }
        });
    }

    /**
     * Posts an empty form to url and parses the reply's Respond into Res. Any network failure
     * leaves response empty, including a status of 300 or above, which BasicResponseHandler raises
     * as a ClientProtocolException. A reply that is not JSON or lacks Respond keeps response set
     * but leaves Res empty.
     */
    public void Postmycomment(String url) {


        DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());

        BasicResponseHandler responseHandler = new BasicResponseHandler();

        HttpPost postMethod = new HttpPost(url);
        // only this post's reply may decide what onPostExecute shows
        response = "";
        Res = "";

        try {
            ArrayList nameValuePairs = new ArrayList();
            postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

            response = httpClient.execute(postMethod, responseHandler);
            try {
                JSONObject jsonobj = new JSONObject(response);
                Res = jsonobj.getString("Respond");
                Log.d("Respond :::::",Res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("server response is :::::", response );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("Exception", "error Unsupported encoding exception" );
        } catch (ClientProtocolException e) {
            Log.e("Exception", "error client protocol exception" );
            e.printStackTrace();
        } catch (IOException e) {

            Log.e("Exception", "error  io exception" );
            e.printStackTrace();
        }
    }


    /**
     * 30 000 ms limits on connecting and on waiting for data, with UTF-8 for the body and headers.
     */
    public static HttpParams getHttpParameters() {
        final HttpParams httpParameters = new BasicHttpParams();

        final int timeoutValue = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutValue);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutValue);
        HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
        HttpProtocolParams.setHttpElementCharset(httpParameters, "UTF-8");

        return httpParameters;

    }

    /**
     * Takes the URL as params[0] and makes one post per execute call.
     */
    public class PostData extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the activity field rather than a local so that onDestroy can reach it.
            dialog = new ProgressDialog(PostNotice_Activity.this);

            dialog.setMessage("Loading...");
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected Void doInBackground(String... params) {
            Postmycomment(params[0]);
            Log.i("URL",params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onDestroy has dismissed it if the screen went first (e.g. on rotation)
            if (dialog.isShowing())
                dialog.dismiss();

            // An empty response means no reply arrived. Any reply, even one that gave no Respond,
            // counts as success, so the form is cleared and Res is shown even when it is empty.
            if (response.equals("")){
                Toast.makeText(getBaseContext(), "Error Occured", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(getBaseContext(), Res, Toast.LENGTH_LONG).show();
                ET_TITLE.setText("");
                ET_CONTENT.setText("");
            }

            super.onPostExecute(result);
        }

    }

}
