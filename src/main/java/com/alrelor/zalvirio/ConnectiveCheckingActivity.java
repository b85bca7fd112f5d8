package com.alrelor.zalvirio;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Tells whether a network is connected, and shows the "no internet connection" dialog.
 */
public class ConnectiveCheckingActivity {
	Context context;

	public ConnectiveCheckingActivity(Context context) {
		this.context = context;
	}

	public boolean getConnection() {
		return Utils.isOnline(context);
	}

	public void showalert() {
		new AlertDialog.Builder(context).setTitle("No Internet Connection")
				.setMessage("Please check your internet connection and try again.")
				.setPositiveButton("OK", null).show();
	}
}
