/*
 * Sends a password request for an entered email address and shows the server's reply. onCreate
 * shows the alert when offline but still wires the button. A non-empty entry starts
 * ForgetPassword, whose background step calls login with the trimmed, URL-encoded address in the
 * query string. login stores the reply's Respond value in the shared Return field and returns it.
 * onPostExecute toasts Return and finishes the screen unless the value is null or equals the
 * incorrect-email message after trimming.
 */
package com.alrelor.zalvirio;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alrelor.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity {
 
	EditText email;
	ImageView sendmypwd;
	/**
	 * Written by login on the background thread and read in onPostExecute; it is overwritten only
	 * when a reply parses.
	 */
	String Return;
	public void onBackPressed(){
		super.onBackPressed();
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        removeTitleBar();
        setContentView(R.layout.activity_forget);
        email = (EditText)findViewById(R.id.email_Address);
        sendmypwd = (ImageView)findViewById(R.id.btn_sendpassword);
      
        ConnectiveCheckingActivity online = new ConnectiveCheckingActivity(this);
		if(!online.getConnection()){
			online.showalert();
		}
        sendmypwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(email.getText().toString()!=null && !email.getText().toString().equals(""))
					new ForgetPassword().execute("http://www.store-portal.example/apps/webApi/portal/index.php/login/forgotpw?email="+ Uri.encode(email.getText().toString().trim()));
				else
					Toast.makeText(getBaseContext(), "Email Address cannot be empty", Toast.LENGTH_LONG).show();				
			}
		});
    }
    
    public class ForgetPassword  extends AsyncTask <String,Void,Void>{
    	String resp;
		@Override
		protected Void doInBackground(String... params) {
			
			// Runs on the background thread; resp carries login's result to onPostExecute.
			resp = login(params[0]);
			
		return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// Example: a reply of " Your Email is incorrect please check and try again " after
			// trimming keeps the screen open; any other non-null reply closes it.
			if(resp == null || resp.trim().equals("Your Email is incorrect please check and try again")){
				Toast.makeText(getBaseContext(), Return, Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(getBaseContext(), Return, Toast.LENGTH_LONG).show();
				finish();
			}
			super.onPostExecute(result);
		}
    	
    }
     /**
      * Posts an empty form to url and reads the Respond string from the JSON reply. On network or
      * parse errors it logs and returns Return unchanged, which is null if no reply has ever
      * parsed.
      */
     public String login (String url) {

      	DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());
      	BasicResponseHandler responseHandler = new BasicResponseHandler();

      	HttpPost httppost = new HttpPost(url);
      	try {
      		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
      		
      		String server_resp = httpClient.execute(httppost,responseHandler);
      		Log.d("server response is :::::",server_resp);
      		
      		    try {
					JSONObject jobj = new JSONObject(server_resp);
					Return = jobj.getString("Respond");
					 Log.d("Respond:",Return);
				} catch (JSONException e) {
				
					e.printStackTrace();
				}
					
      		
      	}
      	catch (UnsupportedEncodingException e) {
      		e.printStackTrace();
      		Log.e("Exception", "error Unsupported encoding exception");
      	}
      	catch (ClientProtocolException e) {
      		Log.e("Exception", "error client protocol exception");
      		e.printStackTrace();
      	} catch (IOException e) {
      		Log.e("Exception", "error  io exception");
      		e.printStackTrace();
      	}
      	return Return;
      }


      /**
       * Sets 30-second connect and read timeouts and UTF-8 for the body and headers.
       */
      public static HttpParams getHttpParameters(){
      	HttpParams httpParameters = new BasicHttpParams();
      	HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
      	HttpConnectionParams.setSoTimeout(httpParameters, 30000);
      	HttpProtocolParams.setContentCharset(httpParameters,"UTF-8");
      	HttpProtocolParams.setHttpElementCharset(httpParameters,"UTF-8");
      	return httpParameters;
      }
      /**
       * Must be called before setContentView, because requestFeature fails once content has been
       * set.
       */
      public void removeTitleBar(){
  		
  		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
  		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
  				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
  	}
}
