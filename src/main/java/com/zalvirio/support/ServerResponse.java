/*
 * Sends registration details and uploads to fixed endpoints as form pairs. Each method builds an
 * ordered list of name-value pairs and passes it, with its endpoint, to JSONParser.getJSONFromUrl.
 * It returns that call's string unchanged.
 */
package com.zalvirio.support;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServerResponse {
	//sends user details and uploads to the server
	
	private static String registerURL = "https://data.registry-host.example/api.php?action=putReg";
	private static String UploadURL = "https://data.registry-host.example/api.php?action=putEntry";

	private JSONParser jsonParser = new JSONParser();
	
	/**
	 * Sends the name and email plus three slots, each holding a child name and a birth date. The
	 * list holds all eight pairs in this fixed order on every call, whatever the values are.
	 */
	public String registerUser(String name, String mail, String child1Name, String child2Name, String child3Name, String child1DateofBirth,
			String child2DateofBirth, String child3DateofBirth) {
		 Log.i("", "Server Act"+name+mail);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", mail));
		params.add(new BasicNameValuePair("child1Name", child1Name));
		params.add(new BasicNameValuePair("child2Name", child2Name));
		params.add(new BasicNameValuePair("child3Name", child3Name));
		params.add(new BasicNameValuePair("child1DateofBirth", child1DateofBirth));
		params.add(new BasicNameValuePair("child2DateofBirth", child2DateofBirth));
		params.add(new BasicNameValuePair("child3DateofBirth", child3DateofBirth));
		Log.i("", "params"+params);
		
		return jsonParser.getJSONFromUrl(registerURL,params);
	}
	
	/**
	 * Sends the user key together with the image, sound, child and image name strings as five form
	 * fields. The values are passed on exactly as given, with no checks here.
	 */
	public String UploadUser(String Userkey,String Image,String Sound,String Child,String ImageName) {
		 
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userkey", Userkey));
		params.add(new BasicNameValuePair("image", Image));
		params.add(new BasicNameValuePair("sound", Sound));
		params.add(new BasicNameValuePair("child", Child));
		params.add(new BasicNameValuePair("imagename", ImageName));
		Log.i("", "upload params"+params);
		
		return jsonParser.getJSONFromUrl(UploadURL,params);
	}
	
	
}
