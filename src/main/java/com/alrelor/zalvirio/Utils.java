/*
 * Static helpers that turn byte counts into short readable sizes and ask the connectivity service
 * whether an active network is connected.
 */
package com.alrelor.zalvirio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class Utils {

	/** Bytes as "512 B", "1.5 KB", "3.2 MB", ... */
	public static String ConvertByte(long bytes) {
		if (bytes < 1024)
			return bytes + " B";
		String units = "KMGTPE";
		// The exponent picks the unit: 5,000,000 bytes gives exp 2, so the text is 5,000,000 /
		// 1024² ≈ "4.8 MB".
		int exp = (int) (Math.log(bytes) / Math.log(1024));
		return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), units.charAt(exp - 1));
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
