/*
 * Checks the reminder notification AlarmReceiver posts, reached either through the alarm
 * MainScreen schedules or by calling onReceive directly. The receiver reads the real date, so each
 * test branches on today's day of the week. On weekdays, notification 1 is posted with
 * titles[counter], and the counter in the default SharedPreferences moves on, wrapping back to the
 * first title after the last. On weekends nothing is posted and the counter is left as it was.
 */
package com.lanvilin.photo.zipperlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/** The receiver reads the real date, so the rule is judged against today. */
	private static boolean weekday() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * The expected texts are read from a receiver instance's titles array.
	 */
	private final String[] titles = new AlarmReceiver().titles;

	private Notification posted() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 is where the receiver posts; null when nothing was posted.
		return shadowOf(nm).getNotification(1);
	}

	@Test
	public void homeAlarmPostsTheNextTitleOnWeekdaysOnly() throws Exception {
		pref.edit().putInt("counter", 2).commit();
		Robolectric.setupActivity(MainScreen.class);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Sending the scheduled PendingIntent delivers the broadcast as the alarm would, and
		// idling lets the receiver run.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		if (weekday()) {
			Notification n = posted();
			assertEquals(titles[2], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals("Zipper Lock", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(MainScreen.class.getName(), shadowOf(n.contentIntent).getSavedIntent()
					.getComponent().getClassName());
			// With counter 2, titles[2] is posted and the counter is stored as 3.
			assertEquals(3, pref.getInt("counter", 0));
		} else {
			assertNull(posted());
			assertEquals(2, pref.getInt("counter", 0));
		}
	}

	@Test
	public void counterWrapsAfterTheLastTitle() {
		// A counter equal to titles.length is one past the last index, so the receiver posts
		// titles[0] and stores 1, the index after the one it used; the intent passed is null.
		pref.edit().putInt("counter", titles.length).commit();
		new AlarmReceiver().onReceive(app, null);
		if (weekday()) {
			assertEquals(titles[0], posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(1, pref.getInt("counter", 0));
		} else {
			assertNull(posted());
			assertEquals(titles.length, pref.getInt("counter", 0));
		}
	}
}
