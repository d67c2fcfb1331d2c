/*
 * Tests the home screen, MainScreen: the promoted-app grid filled from the local feed server, the
 * store hand-off with its confirmation dialog and its web-page fallback, the rate-us link, the
 * back key and the reminder alarm. A server is started before each test and stopped after it. This
 * also sets and clears the feed.server property the app reads, so every test sees the same served
 * feeds. Store intents are read from the application's started-activity queue once the looper has
 * run the work that the dialog's button posted.
 */
package com.lanvilin.photo.zipperlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	HttpServer server;

	@Before
	public void startFeeds() throws Exception {
		server = Feeds.start();
	}

	@After
	public void stopFeeds() {
		Feeds.stop(server);
	}

	/**
	 * Builds a fresh row with no convertView and no parent, so each call shows only that
	 * position's own binding.
	 */
	private static String name(ListAdapter adapter, int position) {
		View row = adapter.getView(position, null, null);
		return ((TextView) row.findViewById(R.id.appname)).getText().toString();
	}

	@Test
	public void promotedAppsFillTheGridAndOpenTheStore() throws Exception {
		MainScreen home = Robolectric.setupActivity(MainScreen.class);
		// The grid is polled for because it is present only once the fetched feed has been
		// applied; Feeds.await idles the looper between polls.
		Feeds.await(() -> home.findViewById(R.id.gridView1) != null);

		ListAdapter grid = ((GridView) home.findViewById(R.id.gridView1)).getAdapter();
		// The served feed gives two grid entries with different names, and the fixed ad area
		// becomes visible.
		assertEquals(2, grid.getCount());
		assertNotEquals(name(grid, 0), name(grid, 1));
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_fixad_layout).getVisibility());

		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to open " + name(grid, 0) + " in Play Store?",
				shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the store launch that the positive button posted; the market URI must name a
		// package starting with com.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(store.getData().toString().startsWith("market://details?id=com."));
	}

	@Test
	public void storeFallsBackToTheWebPageWithoutAMarketApp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("browser", "browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(browser);
		pm.addIntentFilterForActivity(browser, web);
		MainScreen home = Robolectric.setupActivity(MainScreen.class);
		Feeds.await(() -> home.findViewById(R.id.gridView1) != null);

		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(store.getData().toString().startsWith("https://play.google.com/store/apps/details?id=com."));
	}

	@Test
	public void offlineHomeFetchesNothing() throws Exception {
		Feeds.offline();
		MainScreen home = Robolectric.setupActivity(MainScreen.class);
		// Half a second plus an idle gives a fetch, had one been started, time to land; the fixed
		// ad area still stays GONE.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, home.findViewById(R.id.main_fixad_layout).getVisibility());
	}

	@Test
	public void rateUsOpensTheMarketOrSaysThereIsNone() {
		MainScreen home = Robolectric.setupActivity(MainScreen.class);
		// Without activity checking the market intent is just recorded. Once checking is on, the
		// same click cannot resolve it and shows the toast instead.
		home.findViewById(R.id.tvrateus).performClick();
		assertEquals("market://details?id=com.lanvilin.photo.zipperlock",
				shadowOf(home).getNextStartedActivity().getData().toString());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		home.findViewById(R.id.tvrateus).performClick();
		assertEquals("unable to find market app", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOpensTheExitScreen() {
		MainScreen home = Robolectric.setupActivity(MainScreen.class);
		// Both the down and the up event are dispatched; the screen then starts ExitActivity and
		// finishes itself.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(ExitActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void resumeSchedulesTheReminderAlarm() {
		Robolectric.setupActivity(MainScreen.class);
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The repeat interval is 43 hours in milliseconds, 43 × 60 × 60 × 1000 = 154,800,000, and
		// the alarm's PendingIntent targets AlarmReceiver.
		assertEquals(43L * 60 * 60 * 1000, alarm.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
