/*
 * Tests the lock side of the app. JeansLockScreenService opens JeansScreenLockActivity on
 * screen-off, and a boot broadcast starts that service or not according to the stored lock switch.
 * The lock screen is checked for its battery, clock, font and colour display, the zip drag that
 * unlocks it, its key handling and its reaction to phone calls. A 60% sticky battery broadcast is
 * sent before every test, since the lock screen's battery display depends on it. Settings are
 * written straight into the SettingPreference file, and drawables are identified by the resource
 * id they were created from.
 */
package com.lanvilin.photo.zipperlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLegacyTypeface;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The sticky battery broadcast a device's system always has sent. */
	static void battery(int level) {
		// Sticky, so anything registering for ACTION_BATTERY_CHANGED afterwards gets this last
		// value at once; with a scale of 100 the level is the percentage.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	/**
	 * Returns the family name that Robolectric's legacy typeface shadow recorded; the assertions
	 * compare it with the font file name, such as FONT2.ttf.
	 */
	static String font(TextView view) {
		Typeface typeface = view.getTypeface();
		return ((ShadowLegacyTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
	}

	private static int drawable(android.graphics.drawable.Drawable d) {
		// The resource id the drawable was inflated from, so icons compare as R.drawable ids.
		return shadowOf(d).getCreatedFromResId();
	}

	@Before
	public void batteryState() {
		battery(60);
	}

	@Test
	public void serviceOpensTheLockScreenOnScreenOffUntilStopped() {
		// Creating the service is enough for it to disable the keyguard and react to screen-off;
		// destroying it re-enables the keyguard and stops later screen-off broadcasts from opening
		// the lock.
		ServiceController<JeansLockScreenService> service = Robolectric.buildService(JeansLockScreenService.class).create();
		ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(
				((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test"));
		assertFalse(keyguard.isEnabled());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(JeansScreenLockActivity.class.getName(), lock.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		// Masking checks that NEW_TASK and CLEAR_TOP are both set, whatever other flags are
		// present.
		assertEquals(flags, lock.getFlags() & flags);

		service.destroy();
		assertTrue(keyguard.isEnabled());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bootStartsTheServiceOnlyWhenTheLockIsOn() {
		// commit writes synchronously, so the receiver sees the value. With the switch on, boot
		// starts the service; with it off, nothing is started.
		app.getSharedPreferences("SettingPreference", 0).edit().putBoolean("checkbox", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(JeansLockScreenService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		app.getSharedPreferences("SettingPreference", 0).edit().putBoolean("checkbox", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void lockScreenShowsTheStoredSettings() {
		// Date is shown in red and FONT3.TTF, the time block is hidden even though its font is
		// stored, and the battery row is shown; 60% maps to b_2.
		app.getSharedPreferences("SettingPreference", 0).edit().putBoolean("checkboxdate", true)
				.putBoolean("checkboxtime", false).putBoolean("checkboxbattery", true)
				.putInt("datecolor", Color.RED).putString("datestyle", "FONT3.TTF")
				.putString("timestyle", "FONT2.ttf").commit();
		JeansScreenLockActivity lock = Robolectric.setupActivity(JeansScreenLockActivity.class);

		assertEquals("60%", ((TextView) lock.findViewById(R.id.percentage)).getText().toString());
		assertEquals(R.drawable.b_2, drawable(((ImageView) lock.findViewById(R.id.ba_img)).getDrawable()));
		assertEquals(View.VISIBLE, lock.findViewById(R.id.by).getVisibility());
		TextView date = (TextView) lock.findViewById(R.id.textViewdate);
		assertEquals(View.VISIBLE, date.getVisibility());
		assertEquals(Color.RED, date.getCurrentTextColor());
		assertEquals("FONT3.TTF", font(date));
		assertEquals("FONT2.ttf", font((TextView) lock.findViewById(R.id.textViewtime)));
		assertEquals(View.GONE, lock.findViewById(R.id.relative_time).getVisibility());
	}

	@Test
	public void timeShowsTheTwelveHourClockWithItsHalfOfTheDay() {
		JeansScreenLockActivity lock = Robolectric.setupActivity(JeansScreenLockActivity.class);
		String time = ((TextView) lock.findViewById(R.id.textViewtime)).getText().toString();
		// The hour is zero-padded within 01–12, and the half of the day sits in its own view with
		// a leading space.
		assertTrue(time, time.matches("(0[1-9]|1[0-2]):[0-5][0-9]"));
		String half = ((TextView) lock.findViewById(R.id.txtScTimeAm)).getText().toString();
		assertTrue(half, half.matches(" (AM|PM)"));
	}

	@Test
	public void batteryIconFollowsItsQuarter() {
		// Each pair is a level and its icon: 24 gives b_4, 25 b_3, 74 b_2 and 75 b_1, so the icon
		// changes at 25 and at 75. A fresh lock screen is opened for each level so it sees the
		// newly sent broadcast.
		int[][] cases = { { 24, R.drawable.b_4 }, { 25, R.drawable.b_3 }, { 74, R.drawable.b_2 }, { 75, R.drawable.b_1 } };
		for (int[] c : cases) {
			battery(c[0]);
			Activity lock = Robolectric.setupActivity(JeansScreenLockActivity.class);
			assertEquals(c[1], drawable(((ImageView) lock.findViewById(R.id.ba_img)).getDrawable()));
		}
	}

	private static void touch(View view, int action, float x, float y) {
		// Coordinates are in the zip view's own space because the event is dispatched straight to
		// it.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void dragToTheBottomUnlocksAndAShortDragSnapsBack() {
		JeansScreenLockActivity lock = Robolectric.setupActivity(JeansScreenLockActivity.class);
		View zip = lock.findViewById(R.id.zipImageView);
		// The drag starts on the centre line near the top; for a height of 1200 it starts at 100,
		// passes 600 and ends at 1140, that is h − h/20.
		float x = zip.getWidth() / 2f, h = zip.getHeight();

		touch(zip, MotionEvent.ACTION_DOWN, x, h / 12);
		touch(zip, MotionEvent.ACTION_MOVE, x, h / 2);
		// Halfway down shows frame u6, and releasing there snaps back to u1 without finishing.
		assertEquals(R.drawable.u6, drawable(zip.getBackground()));
		touch(zip, MotionEvent.ACTION_UP, x, h / 2);
		assertEquals(R.drawable.u1, drawable(zip.getBackground()));
		assertFalse(lock.isFinishing());

		touch(zip, MotionEvent.ACTION_DOWN, x, h / 12);
		touch(zip, MotionEvent.ACTION_MOVE, x, h - h / 20);
		touch(zip, MotionEvent.ACTION_UP, x, h - h / 20);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void dragStartingAwayFromThePullDoesNothing() {
		JeansScreenLockActivity lock = Robolectric.setupActivity(JeansScreenLockActivity.class);
		View zip = lock.findViewById(R.id.zipImageView);
		float h = zip.getHeight();
		// Starting at a tenth of the width, away from the centre line, the same full-length drag
		// is ignored.
		touch(zip, MotionEvent.ACTION_DOWN, zip.getWidth() / 10f, h / 12);
		touch(zip, MotionEvent.ACTION_MOVE, zip.getWidth() / 10f, h - h / 20);
		touch(zip, MotionEvent.ACTION_UP, zip.getWidth() / 10f, h - h / 20);
		assertFalse(lock.isFinishing());
	}

	@Test
	public void keysAndBackAreSwallowed() {
		JeansScreenLockActivity lock = Robolectric.setupActivity(JeansScreenLockActivity.class);
		// The volume key is consumed, and neither the back key events nor onBackPressed finish the
		// screen.
		assertTrue(lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		lock.onBackPressed();
		assertFalse(lock.isFinishing());
	}

	@Test
	public void offHookCallClosesTheLockAndSettingsScreens() {
		// Screens already destroyed are created first, so the test can check that an off-hook call
		// finishes only the screens still open.
		Activity closedLock = Robolectric.buildActivity(JeansScreenLockActivity.class).setup().destroy().get();
		Activity closedSettings = Robolectric.buildActivity(JeansSettingActivity.class).setup().destroy().get();
		Activity lock = Robolectric.setupActivity(JeansScreenLockActivity.class);
		Activity settings = Robolectric.setupActivity(JeansSettingActivity.class);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing alone leaves both open; only the off-hook state, once the looper delivers it,
		// finishes them.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(lock.isFinishing() || settings.isFinishing());

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lock.isFinishing());
		assertTrue(settings.isFinishing());
		assertFalse(closedLock.isFinishing() || closedSettings.isFinishing());
	}
}
