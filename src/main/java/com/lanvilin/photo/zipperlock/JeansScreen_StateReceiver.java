/*
 * Tracks screen state in wasScreenOn and launches the lock screen when the screen turns off or
 * boot completes.
 */
package com.lanvilin.photo.zipperlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JeansScreen_StateReceiver extends BroadcastReceiver {
	public static boolean wasScreenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

			wasScreenOn = false;
			Intent j = new Intent(context, JeansScreenLockActivity.class);
			// NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP clears
			// anything above an existing lock screen instance.
			j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(j);

		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			// Screen on only updates the flag; this branch starts nothing.
			wasScreenOn = true;
			Intent j = new Intent(context, JeansScreenLockActivity.class);
			j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Intent j = new Intent(context, JeansScreenLockActivity.class);
			j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(j);
		}
	}

}
