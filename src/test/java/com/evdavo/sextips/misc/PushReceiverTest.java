/*
 * Sends the two push actions as app broadcasts and reads what the application started. An opened
 * notification must start MainActivity with exactly FLAG_ACTIVITY_NEW_TASK, while a received push
 * must start nothing.
 */
package com.evdavo.sextips.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evdavo.sextips.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// Broadcasts are delivered through the main looper, so it is idled before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void openedNotificationStartsTheMenuInANewTask() {
		Intent started = broadcast("com.urbanairship.push.NOTIFICATION_OPENED");
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
		assertNull(broadcast("com.urbanairship.push.PUSH_RECEIVED"));
	}
}
