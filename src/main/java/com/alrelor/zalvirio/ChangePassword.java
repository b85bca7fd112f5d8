/*
 * Lets a signed-in user change the password. The button checks the two new-password fields
 * locally, then the Change task posts the user id, the old password and the new password to the
 * portal's change endpoint on a background thread. It shows the server's answer, or an error text,
 * as a toast. The user id is read from the "ZALVIRIO" preferences.
 */
package com.alrelor.zalvirio;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alrelor.R;

/**
 * Changes the signed-in user's password: old, new and retyped password, posted to the login API.
 */
public class ChangePassword extends Activity {

	EditText oldpwd, newpwd, retypepwd;
	SharedPreferences preference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		preference = getSharedPreferences("ZALVIRIO", MODE_PRIVATE);
		oldpwd = (EditText) findViewById(R.id.oldpwd);
		newpwd = (EditText) findViewById(R.id.newpwd);
		retypepwd = (EditText) findViewById(R.id.retypepwd);
		findViewById(R.id.btn_changepassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newpassword = newpwd.getText().toString().trim();
				// Both new fields are trimmed before they are compared, so trailing spaces cause
				// no mismatch; an empty new password is refused here, while the old one is left
				// for the server to judge.
				if (newpassword.equals("") || !newpassword.equals(retypepwd.getText().toString().trim())) {
					Toast.makeText(getBaseContext(), "The new passwords do not match", Toast.LENGTH_LONG).show();
				} else {
					// Argument order matters: doInBackground reads params[0] as the old password
					// and params[1] as the new one.
					new Change().execute(oldpwd.getText().toString().trim(), newpassword);
				}
			}
		});
	}

	public class Change extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpPost httppost = new HttpPost("https://www.church-portal.example/apps/webApi/portal/index.php/login/changepw");
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// An absent USERID is sent as an empty string rather than left out.
				nameValuePairs.add(new BasicNameValuePair("user_id", preference.getString("USERID", "")));
				nameValuePairs.add(new BasicNameValuePair("oldpassword", params[0]));
				nameValuePairs.add(new BasicNameValuePair("newpassword", params[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				String server_resp = new DefaultHttpClient(ForgetPasswordActivity.getHttpParameters())
						.execute(httppost, new BasicResponseHandler());
				// BasicResponseHandler throws for statuses of 300 and above, so only a successful
				// reply reaches this parse, and its "Respond" field becomes the toast text.
				return new JSONObject(server_resp).getString("Respond");
			} catch (Exception e) {
				Log.e("ChangePassword", "" + e);
				return "Error Occured";
			}
		}

		@Override
		protected void onPostExecute(String respond) {
			Toast.makeText(getBaseContext(), respond, Toast.LENGTH_LONG).show();
		}
	}
}
