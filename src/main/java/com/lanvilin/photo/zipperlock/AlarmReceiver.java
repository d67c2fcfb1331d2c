/*
 * Posts a reminder notification on weekdays, cycling through a fixed list of messages across
 * calls. The position in that list is kept in default shared preferences under "counter". It is
 * read at each broadcast and written back only after a notification is posted, so weekend
 * broadcasts leave it unchanged.
 */
package com.lanvilin.photo.zipperlock;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.util.Calendar;
import java.util.GregorianCalendar;

@SuppressLint("NewApi")
public class AlarmReceiver extends BroadcastReceiver {

	SharedPreferences pref;
	int value, counter;

	String[] titles = { "It's time to open UK Zip Lock",
			"Check for latest updates", "Check out the latest features",
			"Time to play with UK zip lock screen",
			"Would you like to use the App now" };

	@Override
	public void onReceive(Context context, Intent intent) {
		int day_of_week = GregorianCalendar.getInstance().get(Calendar.DAY_OF_WEEK);
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		value = pref.getInt("counter", 0);

		counter = value;
		// With five titles, a stored value of 5 means the last title was already shown, so the
		// cycle restarts at index 0.
		if (counter == titles.length)
			counter = 0;

		if (day_of_week != Calendar.SUNDAY && day_of_week != Calendar.SATURDAY) {

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(
							context.getResources().getString(R.string.app_name))
					.setContentText(titles[counter]);

			Intent resultIntent = new Intent(context, MainScreen.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(MainScreen.class);
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent = stackBuilder
					.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 1 makes each new reminder replace the previous one instead of stacking.
			mNotificationManager.notify(1, mBuilder.build());

			// Advance only after posting; e.g. showing titles[4] stores 5, which the next call
			// wraps back to 0.
			counter++;
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt("counter", counter);
			edit.commit();
		}
	}
}
