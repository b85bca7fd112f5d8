/*
 * Sends the typed text to a server script and shows the last received message. onCreate reads the
 * stored message and time from the "ZALVIRIO" preferences, and the send button starts GetData.
 * GetData builds a URL whose query carries the percent-encoded message and the sender's title,
 * first and last name, then calls SendMessage. SendMessage leaves the server reply in the shared
 * field response, or null on any failure. onPostExecute reads that field to choose between an
 * error toast and clearing the input box.
 */
package com.alrelor.zalvirio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import org.apache.http.protocol.HTTP;

public class SendMessagetoEveryone extends Activity {
	
	EditText ET_message;
	SharedPreferences preference;
	SharedPreferences.Editor edit;
	Button Send;
	TextView recvd_mesg;
	/**
	 * Written by SendMessage on the background thread and read by GetData.onPostExecute; null
	 * means the last send failed.
	 */
	String response;
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only works before content is added, so this call must stay ahead of
		// setContentView.
		removeTitleBar();
		preference=getSharedPreferences("ZALVIRIO", MODE_PRIVATE);
		setContentView(R.layout.activity_sendmessage);
		ET_message=(EditText) findViewById(R.id.message);
		recvd_mesg=(TextView)findViewById(R.id.Recived);
		TextView recvdTime=(TextView)findViewById(R.id.Recived_time);
		// The defaults apply until a message has been stored: "No new message", and an empty time.
		recvd_mesg.setText(preference.getString("RECVD", "No new message"));
		recvdTime.setText(preference.getString("Time", ""));
		
		Send=(Button)findViewById(R.id.send);
		Send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new GetData().execute();
			}
		});
		ImageView back = (ImageView)findViewById(R.id.icon);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// The check does not stop the screen from opening; when it reports no connection, only the
		// alert is shown.
		ConnectiveCheckingActivity connective=new ConnectiveCheckingActivity(SendMessagetoEveryone.this);
		Boolean b=connective.getConnection();
		if(!b){
			connective.showalert();
		}
	}
	
	public class GetData extends AsyncTask<Void, Void, Void>{
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=new ProgressDialog(SendMessagetoEveryone.this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			if (response == null) {
				// not sent: keep the typed message so it can be sent again
				Toast.makeText(getBaseContext(), "Error Occured", Toast.LENGTH_LONG).show();
			} else {
				ET_message.setText("");
			}
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			dialog.dismiss();
			// Each part is encoded, joined with "%20" and then upper-cased, so "Dr", "ann", "lee"
			// becomes "DR%20ANN%20LEE".
			String sender_name=Uri.encode(preference.getString("title", ""))+"%20"+Uri.encode(preference.getString("firstname", ""))+"%20"+Uri.encode(preference.getString("lastname", ""));
			String message=ET_message.getText().toString();
			// Uri.encode escapes spaces and reserved characters, so "hi all" becomes "hi%20all"
			// and the text cannot break the query string.
			message=Uri.encode(message);
		
			// All the data travels in the query string; the form body that SendMessage attaches is
			// empty.
			SendMessage("http://apps.community-portal.example/GCM/send_message.php?action="+message+"%20by%20"+sender_name.toUpperCase());
			
			return null;
		}
		
	}
	 public void SendMessage( String Url){
	     DefaultHttpClient httpclient = new DefaultHttpClient(getHttpParameters());
	     BasicResponseHandler responseHandler = new BasicResponseHandler();
	          HttpPost httppost = new HttpPost(Url);
	          // Reset first, so an earlier success cannot hide a failure in this call.
	          response = null;
	          try {
	              // The list stays empty, so the POST body carries no fields.
	              List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
	              httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	              //Making the Post to the URL, returns the response
	              response = httpclient.execute(httppost, responseHandler);
	              // BasicResponseHandler throws for a status of 300 or more, and that lands in the
	              // ClientProtocolException branch. Every catch leaves response null.
	              Log.d("server response is :::::", response);
	          }
	          catch (UnsupportedEncodingException e) {
	              e.printStackTrace();
	              Log.e("Exception", "error Unsupported encoding exception");
	          }
	          catch (ClientProtocolException e1) {
	              Log.e("Exception", "error client protocol exception");
	              e1.printStackTrace();
	          }
	          catch (IOException e2) {
	              Log.e("Exception", "error  io exception");
	              e2.printStackTrace();
	          }
	     
	     
	 }
	 /**
	  * Connect and read timeouts are both 30000 ms (30 s). A stalled server makes execute throw an
	  * IOException after that time, instead of waiting without end.
	  */
	 public static HttpParams getHttpParameters() {
	        // Set the timeout in milliseconds until a connection is established.
	        // The default value is zero, that means the timeout is not used.
	        int timeoutConnection = 30000;
	        HttpParams httpParameters = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
	        int timeoutSocket = 30000;
	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	        HttpProtocolParams.setContentCharset(httpParameters, "UTF-8"); 
	        HttpProtocolParams.setHttpElementCharset(httpParameters, "UTF-8"); 
	        return httpParameters;
	    }
	 public void removeTitleBar()
		{		 
			 	requestWindowFeature(Window.FEATURE_NO_TITLE);
		        // Fullscreen also hides the status bar, on top of the title bar removed above.
		        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
}
