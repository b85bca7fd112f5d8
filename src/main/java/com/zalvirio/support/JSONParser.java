package com.zalvirio.support;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

import android.util.Log;

/**
 * Posts form fields to a URL and returns the reply body, or null when the call fails.
 */
public class JSONParser {

	public String getJSONFromUrl(String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return new DefaultHttpClient().execute(post, new BasicResponseHandler());
		} catch (Exception e) {
			Log.e("JSONParser", "" + e);
			return null;
		}
	}
}
