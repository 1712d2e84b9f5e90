/*
 * Plain stand-in for the Flurry analytics service: it sends nothing anywhere.
 * It keeps the sessions open or closed and logs each event.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";
	private static int openSessions;

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		openSessions++;
		Log.d(TAG, "session started for " + context + ", open: " + openSessions);
	}

	public static synchronized void onEndSession(Context context) {
		openSessions = Math.max(0, openSessions - 1);
		Log.d(TAG, "session ended for " + context + ", open: " + openSessions);
	}

	public static synchronized void logEvent(String event) {
		Log.d(TAG, "event: " + event + (openSessions > 0 ? "" : " (no open session)"));
	}
}
