/*
 * Receives broadcasts and, when the action is the push library's notification-opened action,
 * starts MainActivity; every received intent is logged.
 */
package com.evdavo.sextips.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evdavo.sextips.MainActivity;

public class PushReceiver extends BroadcastReceiver {
	
	// Constants //////////////////////////////////////////////////////

	public static final String TAG = "PushReceiver";

	// Other Methods //////////////////////////////////////////////////

	@Override
	public void onReceive(Context context, Intent intent) {
		
		//when a notification is opened - open the main activity 
		if (intent.getAction().equals(
				"com.urbanairship.push.NOTIFICATION_OPENED")) {

			Intent launch = new Intent(context, MainActivity.class);
			// A receiver has no activity task of its own, so starting an activity from its Context
			// needs FLAG_ACTIVITY_NEW_TASK.
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
			Log.d(TAG, "notification opened");

		}
		Log.d(TAG, "onReceive " + intent.toString());
	}

}
