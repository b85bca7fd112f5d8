/*
 * Receives instance-ID token refresh callbacks but does nothing with them, since both methods are
 * empty.
 */
package com.alrelor.zalvirio;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

	private static final String TAG = "MyFirebaseIIDService";

	private void sendRegistrationToServer(String token) {

	}

	@Override
    public void onTokenRefresh() {
    }
}
