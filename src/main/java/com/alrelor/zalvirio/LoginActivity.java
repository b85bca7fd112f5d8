/*
 * Runs the sign-in screen and carries a successful login through to the profile fetch and then the
 * home screen. onCreate checks connectivity and enables or disables the login and forgot-password
 * controls. A login click checks that both fields are non-empty and then starts Logincheck, which
 * calls LoginCheckXml off the UI thread to read an id and a user_id from an XML reply. A non-empty
 * id stores the credentials and starts GetData, which reads the stored USERID, loads the profile
 * with getData, then finishes this screen and opens HomeActivity. The order matters: USERID must
 * be committed before GetData reads it.
 */
package com.alrelor.zalvirio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrelor.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LoginActivity extends AppCompatActivity {

	EditText password, username;
	/**
	 * Static, so other classes can read them without an instance. getData sets both; NAME is
	 * title, first and last name joined by spaces plus "::1", so title "T", first "F" and last "L"
	 * give "T F L::1".
	 */
	public static String NAME,PICTUREID;
	boolean connection;

	ImageView Login;

	/**
	 * Shared by every step: LoginCheckXml writes USERID, Logincheck writes USERNAME and PASSWORD,
	 * GetData reads USERID, and getData writes the profile fields.
	 */
	SharedPreferences preference;
	SharedPreferences.Editor edit;

	TextView forgetpassword, Enablenetwork;

	/**
	 * Created in Logincheck.onPreExecute and dismissed in both branches of its onPostExecute.
	 */
	ProgressDialog dialog;

	TextView textLogin;

	ConnectiveCheckingActivity con;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preference = getSharedPreferences("ZALVIRIO", MODE_PRIVATE);

		setContentView(R.layout.activity_login);

		con = new ConnectiveCheckingActivity(this);

		Login = (ImageView) findViewById(R.id.btn_login);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);


		Enablenetwork = (TextView) findViewById(R.id.EnableNetwork);

		forgetpassword = (TextView) findViewById(R.id.btn_forgetpassword);

		// Read once, at creation. The click handler checks again with isNetworkAvailable before
		// each attempt.
		connection = con.getConnection();

		if (connection) {
			Login.setEnabled(true);
			forgetpassword.setEnabled(true);

		} else {
			Enablenetwork.setVisibility(View.VISIBLE);
			Login.setEnabled(false);
			forgetpassword.setEnabled(false);
		}


		forgetpassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
			}
		});


		Login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("Button", "ON CLICK");

				if (isNetworkAvailable()) {

					String userName = username.getText().toString().trim();
					String pass = password.getText().toString().trim();


					if (userName == null || userName.equals("")) {
						Toast.makeText(LoginActivity.this.getBaseContext(), "EMAIL cannot be empty", Toast.LENGTH_LONG).show();

					} else if (pass == null || pass.equals("")) {
						Toast.makeText(LoginActivity.this.getBaseContext(), "PASSWORD cannot be empty", Toast.LENGTH_LONG).show();
					} else{
					// Uri.encode keeps characters such as & or = inside a username or password
					// from splitting the query. The values are read from the fields again here and
					// trimmed the same way as userName and pass.
					new Logincheck()
							.execute("https://www.church-portal.example/apps/webApi/portal/index.php/login/?username="
									+ Uri.encode(username.getText().toString().trim())
									+ "&password="
									+ Uri.encode(password.getText().toString().trim()));
					}
				}else{
					Toast.makeText(LoginActivity.this,"Internet not available",Toast.LENGTH_LONG).show();
				}
			}
		});


	}

	// Only a SHA-256 digest of the password is kept: SplashActivity just checks that one is stored.
	private static String digest(String pass) {
		try {
			// A 32-byte SHA-256 digest becomes 44 Base64 characters, and NO_WRAP keeps them on one
			// line. Any exception returns an empty string, and that empty string is what gets
			// stored.
			return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(pass.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Runs on the background thread from Logincheck.doInBackground. It returns the first item's
	 * id, or null when the fetch, the parse or the lookup fails, because the catch below swallows
	 * every exception. As a side effect it stores USERID.
	 */
	protected String LoginCheckXml(String urlString) {
		String returnValue = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setExpandEntityReferences(false);
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();

			URL url = new URL(urlString);
			Document doc = db.parse(new InputSource(url.openStream()));
			doc.getDocumentElement().normalize();

			NodeList nl = doc.getElementsByTagName("item");
			Log.i("len", "" + nl.getLength() + "");
			// With no item element, nl.item(0) is null and the NullPointerException is caught
			// below, so an empty reply returns null, just as a network failure does.
			if (nl.item(0).hasChildNodes()) {
				Element entry = (Element) nl.item(0);
				// getValue returns "" for a missing tag, so an item without id returns "".
				// onPostExecute's length check rejects that.
				String id = getValue(entry, "id");
				String user_id = getValue(entry, "user_id");


				edit = preference.edit();
				edit.putString("USERID", user_id.trim());
				// commit writes synchronously on this background thread, so USERID is stored
				// before onPostExecute can start GetData.
				edit.commit();
				returnValue = id;
				Log.i("Status UserId", id + " " + user_id);
			}
		} catch (Exception e) {
		}

		return returnValue;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * getElementsByTagName searches all descendants, not only direct children, and getValue takes
	 * the first match in document order.
	 */
	protected String getValue(Element item, String name) {
		NodeList nodes = item.getElementsByTagName(name);
		return this.getElementValue(nodes.item(0));
	}

	/**
	 * Returns the value of the first direct child of type TEXT_NODE. A null node, a node without
	 * children, or one holding only elements or CDATA sections (CDATA_SECTION_NODE) gives "".
	 */
	public String getElementValue(Node elem) {
		Node child;
		if (elem != null) {
			if (elem.hasChildNodes()) {
				for (child = elem.getFirstChild(); child != null; child = child
						.getNextSibling()) {
					if (child.getNodeType() == Node.TEXT_NODE) {
						return child.getNodeValue();
					}
				}
			}
		}
		return "";
	}

//Getting User Profile
	public String getData(String url) {
		// Blocking network call run from GetData.doInBackground; it always returns null. Results
		// leave through the static fields and preferences. If picture_id is missing, NAME is
		// already set but PICTUREID and the stored fields are not.
		DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParameters());
		ResponseHandler<String> res = new BasicResponseHandler();
		HttpPost httppost = new HttpPost(url);


		try {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// The form body is empty; the user id travels in the URL query.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
			// BasicResponseHandler returns the body for 2xx statuses. Any other status throws
			// HttpResponseException, a ClientProtocolException, which the second catch logs.
			String strresponse = httpClient.execute(httppost, res);
			Log.d("server response is ", strresponse);
			try {

				JSONObject json = new JSONObject(strresponse);
				JSONArray jArray = json.getJSONArray("query");

				JSONObject obj = jArray.getJSONObject(0);

				String title = obj.getString("title");
				String firstName = obj.getString("firstname");
				String lastname = obj.getString("lastname");
				String email = obj.getString("email");

				NAME = title+" "+firstName + " " + lastname+"::"+"1";
				PICTUREID = obj.getString("picture_id");
				// All profile fields are applied together by the single commit below.
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("firstname", firstName);
				editor.putString("lastname", lastname);
				editor.putString("title", title);
				editor.putString("email", email);
				editor.putString("pictureid", obj.getString("picture_id"));

					editor.commit();

				Log.d("Query:", obj.getString("firstname"));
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
		return null;

	}

	public static HttpParams getHttpParameters() {

		BasicHttpParams httpParams = new BasicHttpParams();

		// 30000 ms, that is 30 s, both to connect and to wait for data on the socket.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
		HttpProtocolParams.setHttpElementCharset(httpParams, HTTP.UTF_8);
		return httpParams;
	}

	public class Logincheck extends AsyncTask<String, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that
		 * order.
		 */
		String loginId ;

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(LoginActivity.this);
			dialog.setTitle("Please wait");
			dialog.setMessage("Logging in...");
			// Non-cancelable, so the screen stays blocked until onPostExecute dismisses it.
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			loginId = LoginCheckXml(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Success needs a non-null, non-empty id. Null (any failure) and "" (no id tag) both
			// show the toast.
			if (loginId != null && loginId.length() > 0) {

				Log.i("Logined", "Successfully");
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("USERNAME", username.getText().toString().trim());
				editor.putString("PASSWORD", digest(password.getText().toString().trim()));
				editor.commit();
				dialog.dismiss();

				// Starts only after the credentials are committed. The dialog is already
				// dismissed, so the profile fetch shows no progress indicator.
				new GetData().execute();
			}

			else {
				dialog.dismiss();
				Toast.makeText(LoginActivity.this.getBaseContext(),"INVALID EMAIL & PASSWORD", Toast.LENGTH_LONG).show();

			}

			super.onPostExecute(result);
		}

	}

//Pass user id to get profile details
	public class GetData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// If USERID is absent, the default "" sends an empty user_id value.
			getData("http://www.church-portal.example/apps/webApi/portal/index.php/login/profile2/?user_id="
					+ preference.getString("USERID", ""));

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Runs whether or not getData succeeded. Calling finish takes the login screen off the
			// back stack, so Back from the home screen does not return here.
			finish();
			startActivity(new Intent(LoginActivity.this,HomeActivity.class));

			super.onPostExecute(result);

		}
	}

//check for availability of internet

	private boolean isNetworkAvailable() {

		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// False when there is no active network at all, as well as when the active one is not
		// connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();

	}

	/**
	 * Blocking download that must run off the main thread. It returns null on a malformed URL or
	 * an I/O failure. On success it returns a 100x100 copy with filtering on, which stretches the
	 * image when its aspect ratio is not square.
	 */
	public static Bitmap loadImageFromUrl(String url) {

		Bitmap bitmap = null;
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;

		try {
			URLConnection connection = new URL(url).openConnection();
			connection.connect();
			try {
				inputStream = connection.getInputStream();
			} catch (IOException e) {
				return null;
			}
			bufferedInputStream = new BufferedInputStream(inputStream);
			bitmap = BitmapFactory.decodeStream(bufferedInputStream);
			bufferedInputStream.close();
			inputStream.close();
		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, 100, 100, true);
	}


}
