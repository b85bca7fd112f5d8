/*
 * Shows the signed-in user's profile. onCreate wires up the toolbar and buttons, sets up a shared
 * image loader and, if a connection check passes, starts GetData. In the background, GetData posts
 * to a profile URL built from the saved USERID, and getData parses the first entry of the
 * response's "query" array into the activity's string fields. Back on the UI thread, onPostExecute
 * copies those fields into the text views, turns one-letter gender and marital codes into words,
 * dismisses the progress dialog and loads the picture named by pictureid. The update button passes
 * the same fields to Update_profile as extras, so they hold server values only after a load has
 * finished.
 */
package com.alrelor.zalvirio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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

public class Profile_Activity extends AppCompatActivity {
	/**
	 * Profile values that getData writes on the background thread and that onPostExecute and the
	 * update button read; each stays null until getData assigns it.
	 */
	String Title, FirstName, pictureid,  Surname, designation, gender, Email, Mobile,
			Yookid, Country, Martialstatus, Weddinganiversary, carddetail, Birthday;

	/**
	 * Static, so the display call in GetData uses the loader that onCreate initialises.
	 */
	public static ImageLoader loader;
	TextView txtFirstName,txtdesignation,txtgender, txtBirthday, txtEmail, txtMobile, txtYookid, txtCountry,
			txtMartialstatus,txtWeddinganiversary,txtcarddetail,txtSurname;

	SharedPreferences preference;
	SharedPreferences.Editor edit;
	/**
	 * options shows the no_profile drawable while an image loads and no_image for an empty URI;
	 * both builders cache in memory and on disc.
	 */
	public static DisplayImageOptions options, option;
	ImageView profilepic, changepassword;


Toolbar toolbar;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_userdetails);
		toolbar = (Toolbar) (findViewById(R.id.toolbar));
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Profile");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				finish();
			}
		});

		profilepic=(ImageView)findViewById(R.id.profilepic);
		txtFirstName = (TextView) findViewById(R.id.Name);
		txtdesignation = (TextView) findViewById(R.id.Designation);
		txtgender = (TextView) findViewById(R.id.Gender);
		txtBirthday = (TextView) findViewById(R.id.Birthday);
		txtEmail = (TextView) findViewById(R.id.Email);
		txtMobile = (TextView) findViewById(R.id.Mobile);
		txtYookid = (TextView) findViewById(R.id.Yookos);
		txtCountry = (TextView) findViewById(R.id.Country);
		txtMartialstatus = (TextView) findViewById(R.id.Marital);
		txtWeddinganiversary = (TextView) findViewById(R.id.Wedding);
		txtcarddetail = (TextView) findViewById(R.id.Carddetails);
		// Private preferences file whose USERID entry becomes the user_id query parameter of the
		// profile request.
		preference = getSharedPreferences("ZALVIRIO", MODE_PRIVATE);
		changepassword=(ImageView)findViewById(R.id.changepassword);
		changepassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Profile_Activity.this,ChangePassword.class));
			}
		});

		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(this));
		BitmapFactory.Options bo = new BitmapFactory.Options();
		bo.inSampleSize = 3;
		bo.inScaled = true;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_profile)
				.showImageForEmptyUri(R.drawable.no_image).cacheInMemory()
				.cacheOnDisc().build();
		option = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();


		ImageView update=(ImageView)findViewById(R.id.updateprofile);
		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Extras carry whatever values are loaded at the moment of the click; before
				// GetData completes they are null.
				Intent inn = new Intent(Profile_Activity.this,Update_profile.class);

				inn.putExtra("Title", Title);
				inn.putExtra("firstname", FirstName);
				inn.putExtra("lastname", Surname);
				inn.putExtra("gender", gender);
				inn.putExtra("designation", designation);
				inn.putExtra("mobile", Mobile);
				inn.putExtra("EmailID", Email);
				inn.putExtra("birthdate",Birthday);
				inn.putExtra("yookid",Yookid);
				inn.putExtra("country",Country);
				inn.putExtra("Martialstatus",Martialstatus);
				inn.putExtra("Weddinganiversary",Weddinganiversary);
				inn.putExtra("carddetail",carddetail);
				inn.putExtra("pictureid",pictureid);
				startActivity(inn);
			}
		});
		ImageView back=(ImageView)findViewById(R.id.icon);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The profile is fetched only when a connection is available; otherwise the alert is shown
		// and the views keep their layout defaults.
		ConnectiveCheckingActivity isconnected = new ConnectiveCheckingActivity(this);
		if (isconnected.getConnection()) {
			new GetData().execute();
		} else {
			isconnected.showalert();
		}

	}


	/**
	 * Sends a POST with an empty UTF-8 form body, because the parameters travel in the query
	 * string of uri. Parse, encoding and network errors are each caught and logged, so the caller
	 * sees no exception and the result is null on every path.
	 */
	public String getData(String uri) {
		DefaultHttpClient httpclient = new DefaultHttpClient(getHttpParameters());
		ResponseHandler<String> responseHandler = new BasicResponseHandler();

		HttpPost httppost = new HttpPost( uri);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			String response = httpclient.execute(httppost, responseHandler);

			Log.d("server response is :::::", response);

			try {



				JSONObject json = new JSONObject(response);
				JSONArray array=json.getJSONArray("query");
				// Only the first record is read. getString throws JSONException for a missing key,
				// which stops parsing and leaves every later field with its previous value.
				JSONObject object=array.getJSONObject(0);

				Title = object.getString("title");
				FirstName = object.getString("firstname");
				Surname = object.getString("lastname");
				designation =  object.getString("designation");
				gender =  object.getString("gender");
				Birthday= object.getString("dob");
				pictureid= object.getString("picture_id");

				Email = object.getString("email");
				Mobile = object.getString("mobile");
				Yookid = object.getString("yookos_id");

				Country = object.getString("country");
				Martialstatus = object.getString("marital_status");
				Weddinganiversary= object.getString("wedding_anniversary");
				carddetail = object.getString("lwcard_number");

				Log.d("Query:",object.getString("firstname"));
			}

			 catch (JSONException e) {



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
		return null;
	}
	/**
	 * Both the connect and read timeouts are 30000 ms (30 s), and content and header charsets are
	 * set to UTF-8. Being static, the method builds fresh params on each call.
	 */
	public static HttpParams getHttpParameters() {

		HttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);

		HttpConnectionParams.setSoTimeout(httpParameters, 30000);

		HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);
		HttpProtocolParams.setHttpElementCharset(httpParameters, HTTP.UTF_8);

		return httpParameters;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	public void removeTitleBar() {
		// Android requires requestFeature to run before setContentView, so this method works only
		// if called before the layout is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}



	public class GetData extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it blocks the screen until onPostExecute
			// dismisses it.
			dialog = new ProgressDialog(Profile_Activity.this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();

		}
		@Override
		protected Void doInBackground(Void... params) {

				// If no USERID is saved, the id defaults to an empty string and the URL ends in
				// "user_id=".
				getData("http://www.church-portal.example/apps/webApi/portal/index.php/login/profile2/?user_id="+preference.getString("USERID", ""));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground. For example, Title "Dr", FirstName "A"
			// and Surname "B" give "Dr A B"; any unset part appears as "null".
			txtFirstName.setText(Title +" "+ FirstName + " " + Surname);
			txtdesignation.setText(designation);
			// The comparison ignores case, so "M" or "m" shows Male and "F" or "f" shows Female.
			// Any other value is shown unchanged; calling equalsIgnoreCase on the literal also
			// copes with a null gender.
			if ("m".equalsIgnoreCase(gender)){
				txtgender.setText("Male");
			}
			else if ("f".equalsIgnoreCase(gender)){
				txtgender.setText("Female");
			}
			else{
				txtgender.setText(gender);
			}
			txtBirthday.setText(Birthday);
			txtEmail.setText(Email);
			txtMobile.setText(Mobile);
			txtYookid.setText(Yookid);

			txtCountry.setText(Country);
			// The same pattern for marital status: "m" shows Married, "s" shows Single, and
			// anything else is shown as it is.
			if ("m".equalsIgnoreCase(Martialstatus)){
				txtMartialstatus.setText("Married");
			}
			else if ("s".equalsIgnoreCase(Martialstatus)){
				txtMartialstatus.setText("Single");
			}
			else{
				txtMartialstatus.setText(Martialstatus);

			}
			txtWeddinganiversary.setText(Weddinganiversary);
			txtcarddetail.setText(carddetail);
			// The dialog is dismissed before the image request, so the screen is usable while the
			// picture loads asynchronously.
			dialog.dismiss();
			try {
				// The picture URL ends with pictureid, and the no_profile stub appears while
				// loading. Any exception from displayImage is caught and ignored, leaving the view
				// as it was.
				loader.displayImage("http://www.church-portal.example/V2/apps/profile/profile_pics/"+pictureid, profilepic,options);


			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}

}
