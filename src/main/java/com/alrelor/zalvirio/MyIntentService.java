package com.alrelor.zalvirio;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the C2DM intents MyBroadcastReceiver forwards: a registration stores its
 * registration_id as "Regid", which HomeActivity sends as the device id.
 */
public class MyIntentService extends IntentService {

	public MyIntentService() {
		super("MyIntentService");
	}

	public static void runIntentInService(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, MyIntentService.class));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String regid = intent.getStringExtra("registration_id");
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction()) && regid != null) {
			getSharedPreferences("ZALVIRIO", MODE_PRIVATE).edit().putString("Regid", regid).commit();
		}
	}
}
