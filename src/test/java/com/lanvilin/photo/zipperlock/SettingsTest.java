/*
 * Exercises JeansSettingActivity: the lock, date, time and battery switches with their sliding
 * panels, the colour pickers, the font dialog and the photo picker. Each test checks the values
 * written to the SettingPreference file, and for fonts and photos also how a freshly opened
 * JeansScreenLockActivity shows them. Photo picking goes through Gallery, a provider registered
 * under the gallery authority that answers one row holding a file path, so the activity loads a
 * real PNG from the cache directory. Persistence is checked by opening a second settings screen
 * and reading its switches back.
 */
package com.lanvilin.photo.zipperlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same file name and mode the app's own code uses.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("SettingPreference", 0);

	private static int shown(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void lockSwitchStoresAndStartsOrStopsTheService() {
		JeansSettingActivity settings = Robolectric.setupActivity(JeansSettingActivity.class);
		// The first click turns the lock on: it stores checkbox=true, shows the unlock image and
		// starts the service. The second click reverses all three and stops the service.
		settings.findViewById(R.id.check_lock).performClick();
		assertTrue(prefs.getBoolean("checkbox", false));
		assertEquals(R.drawable.unlock, shown((ImageView) settings.findViewById(R.id.lockimg)));
		assertEquals(JeansLockScreenService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		settings.findViewById(R.id.check_lock).performClick();
		assertFalse(prefs.getBoolean("checkbox", true));
		assertEquals(R.drawable.lock, shown((ImageView) settings.findViewById(R.id.lockimg)));
		assertEquals(JeansLockScreenService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void displaySwitchesStoreSlideTheirPanelsAndComeBack() {
		JeansSettingActivity settings = Robolectric.setupActivity(JeansSettingActivity.class);
		View date = settings.findViewById(R.id.bottomdate), time = settings.findViewById(R.id.bottomtime);
		settings.findViewById(R.id.check_date).performClick();
		assertTrue(prefs.getBoolean("checkboxdate", false));
		assertEquals(View.VISIBLE, date.getVisibility());

		settings.findViewById(R.id.check_time).performClick();
		assertTrue(prefs.getBoolean("checkboxtime", false));
		assertEquals(View.VISIBLE, time.getVisibility());
		// Opening the time panel hid the date panel; the third child of a panel row closes that
		// panel.
		assertEquals(View.GONE, date.getVisibility());
		((ViewGroup) settings.findViewById(R.id.tlmain)).getChildAt(2).performClick();
		assertEquals(View.GONE, time.getVisibility());

		// Turning date off and then on again reopens its panel.
		settings.findViewById(R.id.check_date).performClick();
		settings.findViewById(R.id.check_date).performClick();
		assertEquals(View.VISIBLE, date.getVisibility());
		((ViewGroup) settings.findViewById(R.id.dlmain)).getChildAt(2).performClick();
		assertEquals(View.GONE, date.getVisibility());

		settings.findViewById(R.id.check_battery).performClick();
		assertTrue(prefs.getBoolean("checkboxbattery", false));

		// A new settings screen shows the stored switches: date, time and battery on, lock off.
		Activity again = Robolectric.setupActivity(JeansSettingActivity.class);
		assertTrue(((CompoundButton) again.findViewById(R.id.check_date)).isChecked());
		assertTrue(((CompoundButton) again.findViewById(R.id.check_time)).isChecked());
		assertTrue(((CompoundButton) again.findViewById(R.id.check_battery)).isChecked());
		assertFalse(((CompoundButton) again.findViewById(R.id.check_lock)).isChecked());
	}

	/**
	 * The colour button hides the panel row, and the looper is advanced 100 ms before the picker
	 * is touched. The picker is split into ten equal cells, and a tap at a cell's centre picks it
	 * and brings the row back; for a width of 500, cell 3 is tapped at x = 500 × 3.5 / 10 = 175, y
	 * = 5.
	 */
	private static void pick(Activity settings, int button, int row, int picker, int cell) {
		settings.findViewById(button).performClick();
		assertEquals(View.GONE, settings.findViewById(row).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View line = settings.findViewById(picker);
		float x = line.getWidth() * (cell + 0.5f) / 10;
		line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
		assertEquals(View.VISIBLE, settings.findViewById(row).getVisibility());
	}

	@Test
	public void colourButtonsSwapInThePickerWhichStoresThePick() {
		JeansSettingActivity settings = Robolectric.setupActivity(JeansSettingActivity.class);
		settings.findViewById(R.id.check_date).performClick();
		pick(settings, R.id.date_fontcolor, R.id.dlmain, R.id.datecolorpicker, 3);
		// Cell 3 of the date picker stores #4182b6, and cell 9, the last, of the time picker
		// stores white.
		assertEquals(Color.parseColor("#4182b6"), prefs.getInt("datecolor", 0));

		settings.findViewById(R.id.check_time).performClick();
		pick(settings, R.id.time_fontcolor, R.id.tlmain, R.id.timecolorpicker, 9);
		assertEquals(Color.WHITE, prefs.getInt("timecolor", 0));
	}

	private static void chooseFont(Activity settings, int button, int row) {
		settings.findViewById(button).performClick();
		Dialog fonts = ShadowDialog.getLatestDialog();
		// Every font dialog shows its textViewt3 sample in FONT2.ttf, and clicking a row dismisses
		// the dialog.
		assertEquals("FONT2.ttf", LockTest.font((TextView) fonts.findViewById(R.id.textViewt3)));
		fonts.findViewById(row).performClick();
		assertFalse(fonts.isShowing());
	}

	@Test
	public void dateFontIsStoredAsDatestyleAndShownOnTheLockScreen() {
		prefs.edit().putBoolean("checkboxdate", true).commit();
		JeansSettingActivity settings = Robolectric.setupActivity(JeansSettingActivity.class);
		// Row r4 stores FONT3.TTF as the date style and row r6 stores FONT5.TTF as the time style;
		// choosing the time font leaves the date style unchanged.
		chooseFont(settings, R.id.date_fontstyle, R.id.r4);
		assertEquals("FONT3.TTF", prefs.getString("datestyle", null));
		chooseFont(settings, R.id.time_fontstyle, R.id.r6);
		assertEquals("FONT5.TTF", prefs.getString("timestyle", null));
		assertEquals("FONT3.TTF", prefs.getString("datestyle", null));

		// A battery state is sent first because the lock screen is opened here outside LockTest's
		// @Before.
		LockTest.battery(50);
		Activity lock = Robolectric.setupActivity(JeansScreenLockActivity.class);
		assertEquals("FONT3.TTF", LockTest.font((TextView) lock.findViewById(R.id.textViewdate)));
	}

	/** The gallery's part: answers the picked image's file path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, because the provider instance is created by Robolectric; the test sets it before
		 * registering.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedPhotoIsScaledToTheScreenAndStored() throws Exception {
		// External storage is reported as mounted before the pick.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File photo = new File(app.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 400×300 image, which must be rescaled to the display size.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = photo.getPath();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		JeansSettingActivity settings = Robolectric.setupActivity(JeansSettingActivity.class);

		settings.findViewById(R.id.photoimg).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
		// The chooser is started with request code 1, and a cancelled result stores no IMG_SHOW.
		assertEquals(1, chooser.requestCode);
		shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertNull(prefs.getString("IMG_SHOW", null));

		settings.findViewById(R.id.itemButtons_photo).performClick();
		chooser = shadowOf(settings).getNextStartedActivityForResult();
		shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK,
				new android.content.Intent().setData(Uri.parse("content://gallery/images/1")));
		assertEquals("Photo Set Successfully", ShadowToast.getTextOfLatestToast());
		// The photo is stored as a Base64 string under IMG_SHOW, and once decoded it has exactly
		// the display's width and height.
		Bitmap stored = JeansScreenLockActivity.decodeBase64(prefs.getString("IMG_SHOW", null));
		assertEquals(settings.getWindowManager().getDefaultDisplay().getWidth(), stored.getWidth());
		assertEquals(settings.getWindowManager().getDefaultDisplay().getHeight(), stored.getHeight());

		LockTest.battery(50);
		ImageView shown = (ImageView) Robolectric.setupActivity(JeansScreenLockActivity.class)
				.findViewById(R.id.imageShowPhoto);
		// The lock screen shows the stored photo at the stored width.
		assertEquals(stored.getWidth(), ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void backFinishesWhenNoAdHasLoaded() {
		JeansSettingActivity settings = Robolectric.setupActivity(JeansSettingActivity.class);
		// With no ad loaded, back finishes the settings screen.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
	}
}
