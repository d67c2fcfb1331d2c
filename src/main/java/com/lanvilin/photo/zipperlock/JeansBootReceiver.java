/*
 * Starts the lock screen service when it receives a broadcast, unless the "checkbox" flag in the
 * SettingPreference preferences is false; a missing flag counts as enabled.
 */
package com.lanvilin.photo.zipperlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class JeansBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		SharedPreferences sharedPreferences =context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
		boolean isStart=sharedPreferences.getBoolean("checkbox", true);
		
		if(isStart)
		{
	        Intent startServiceIntent = new Intent(context,JeansLockScreenService.class);
	        context.startService(startServiceIntent);
		}
	}

}
