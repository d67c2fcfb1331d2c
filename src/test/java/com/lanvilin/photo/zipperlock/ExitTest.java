/*
 * Drives the exit screen, ExitActivity, against the local feed server that Feeds starts and points
 * the app's feed.server property at. Each test opens the screen in one of three network states:
 * both feeds answering, one feed closing its connection, or the device reported offline. It then
 * checks the promoted-app list, the fixed slot beside it, and the dialogs and intents that taps
 * raise. A started server is stopped in a finally block once the fetches have ended, which also
 * clears the property before the next test.
 */
package com.lanvilin.photo.zipperlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	/**
	 * Finds a TextView by id under any view and returns its text; it serves both for list rows and
	 * for the whole window's decor view.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Feeds.await idles the main looper between polls until both fetches have delivered, the
	 * fixed-slot data and the list view, so the server is stopped only after neither fetch still
	 * needs it.
	 */
	private static ExitActivity openOnline() throws Exception {
		HttpServer server = Feeds.start();
		try {
			ExitActivity exit = Robolectric.setupActivity(ExitActivity.class);
			Feeds.await(() -> exit.fixAdData != null && exit.listView != null);
			return exit;
		} finally {
			Feeds.stop(server);
		}
	}

	/** Opens the screen while one feed drops its connection, and lets both fetches end. */
	private static ExitActivity openWithDroppedFeed(String path) throws Exception {
		HttpServer server = Feeds.start();
		// Requests to this path get their exchange closed with no response, so only this feed's
		// fetch fails while the other path is still served.
		server.createContext(path, HttpExchange::close);
		try {
			ExitActivity exit = Robolectric.setupActivity(ExitActivity.class);
			// The fetches run one after the other on AsyncTask's serial executor.
			CountDownLatch done = new CountDownLatch(1);
			// A no-op queued on the serial executor runs only after the tasks queued before it, so
			// waiting for it (up to 20 seconds) means both fetches have ended, even the failed one
			// that would never satisfy a polled condition.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(20, TimeUnit.SECONDS));
			// AsyncTask delivers its results on the main looper, so one idle hands both results to
			// the screen before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			return exit;
		} finally {
			Feeds.stop(server);
		}
	}

	@Test
	public void failedFixedFeedLeavesTheFixedSlotEmpty() throws Exception {
		// With the fixed feed dropped, the exit feed still fills the list with 3 entries, while
		// fixAdData stays null and the fixed slot's name stays blank.
		ExitActivity exit = openWithDroppedFeed("/apps/PhotoZipperLock/photozipperlock.php");
		assertEquals(3, exit.listView.getAdapter().getCount());
		assertNull(exit.fixAdData);
		assertEquals("", text(exit.getWindow().getDecorView(), R.id.fix_appname));
	}

	@Test
	public void failedExitFeedLeavesTheListEmpty() throws Exception {
		// The reverse case: with the exit feed dropped the list is empty, but the fixed slot still
		// shows Block Puzzle from the fixed feed.
		ExitActivity exit = openWithDroppedFeed("/apps/exit.php");
		assertEquals(0, exit.listView.getAdapter().getCount());
		assertEquals("Block Puzzle", text(exit.getWindow().getDecorView(), R.id.fix_appname));
	}

	@Test
	public void onlineFillsTheListAndTheFixedSlotAndAsksBeforeTheStore() throws Exception {
		ExitActivity exit = openOnline();
		ListView list = (ListView) exit.findViewById(R.id.listView_new);
		ListAdapter adapter = list.getAdapter();
		// The served exit feed yields three rows with three distinct names, and none of them is
		// the app's own package.
		assertEquals(3, adapter.getCount());
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(text(adapter.getView(i, null, list), R.id.appname));
			assertTrue(!((TapToStartActivity.AdData) adapter.getItem(i)).getPackage_name()
					.equals("com.lanvilin.photo.zipperlock"));
		}
		assertEquals(3, names.size());
		assertEquals("Block Puzzle", text(exit.getWindow().getDecorView(), R.id.fix_appname));

		// Tapping row 2 first asks for confirmation, naming that row's app, rather than opening
		// the store at once.
		list.performItemClick(null, 2, 2);
		String picked = ((TapToStartActivity.AdData) adapter.getItem(2)).getApp_name();
		assertEquals("Are you sure you want to open " + picked + " in Play Store?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		exit.findViewById(R.id.fixlink_lay).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the fixed slot's dialog posts work, so the looper is idled before the started
		// market intent for the fixed app's package is read.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.example.blockpuzzle",
				shadowOf(exit).getNextStartedActivity().getData().toString());
	}

	@Test
	public void recycledRowShowsItsOwnEntry() throws Exception {
		ExitActivity exit = openOnline();
		ListView list = (ListView) exit.findViewById(R.id.listView_new);
		ListAdapter adapter = list.getAdapter();
		View first = adapter.getView(0, null, list);
		View second = adapter.getView(1, null, list);

		// Handing the first row back as convertView for position 2 must rebind it to the third
		// entry, while the second row, not reused, keeps its own name.
		adapter.getView(2, first, list);
		String third = ((TapToStartActivity.AdData) adapter.getItem(2)).getApp_name();
		String secondName = ((TapToStartActivity.AdData) adapter.getItem(1)).getApp_name();
		assertEquals(third, text(first, R.id.appname));
		assertEquals(secondName, text(second, R.id.appname));
	}

	@Test
	public void offlineShowsTheConnectionAlert() {
		// With no active network reported, opening the screen shows the connection alert.
		Feeds.offline();
		Robolectric.setupActivity(ExitActivity.class);
		assertEquals("Please Check Internet Connection!!!!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void cancelGoesBackHome() {
		Feeds.offline();
		ExitActivity exit = Robolectric.setupActivity(ExitActivity.class);
		// Cancel starts MainScreen and finishes the exit screen.
		exit.findViewById(R.id.app_exit_img_cancel).performClick();
		assertEquals(MainScreen.class.getName(),
				shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(exit.isFinishing());
	}
}
