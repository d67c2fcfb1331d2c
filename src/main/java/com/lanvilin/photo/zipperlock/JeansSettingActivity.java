/*
 * Runs the settings screen for the lock-screen feature. Checkboxes turn the lock screen service
 * and the date, time and battery display on or off. Two colour pickers and two font dialogs choose
 * date and time styling, and a gallery pick with crop sets the background photo. Every choice is
 * committed at once to the "SettingPreference" file held in prefs, and the lock toggle also starts
 * or stops JeansLockScreenService. onCreate must run first because it loads the views, fonts,
 * preferences and ads every handler uses. The photo path runs openGallery, onActivityResult,
 * imageFromGallery, decodeFile and updateImageView, ending as a Base64 PNG under "IMG_SHOW".
 */
package com.lanvilin.photo.zipperlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import uz.shift.colorpicker.LineColorPicker;
import uz.shift.colorpicker.OnColorChangedListener;

/**
 * Acts as its own listener for checkbox changes and button clicks; onCheckedChanged and onClick
 * both dispatch on the id of the view that fired.
 */
public class JeansSettingActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	static boolean homeclick = true;

	CheckBox ch_lock, ch_date, ch_time, ch_battery;
	TextView title_setting, tvlock, datesettings, timesettings, batterysetting,
			photosettings;
	ImageView lockscreen;
	Display display;
	RelativeLayout r1, r2, r3, r4, r5, r6;

	Typeface typeface, t1, t2, t3, t4, t5, t6;
	LinearLayout datemain, datesub, timemain, timesub;
	RelativeLayout relativephoto, layoutdate, layouttime;
	TextView txt1, txt2, txt3, txt4, txt5, txt6;
	Button bt_date_color, bt_date_style, bt_time_color, bt_time_style;
	private LineColorPicker horizontalPicker;
	private LineColorPicker horizontalPickertime;
	SharedPreferences preferences, prefs;

	int datecolor, timecolor, selecteddatecolor, selectedtimecolor;
	/**
	 * Ten hex colours shared by both pickers. onCreate parses them in this order, so the first
	 * entry is the initial selection for both date and time.
	 */
	String[] palette = { "#b8c847", "#67bb43", "#41b691",
			"#4182b6", "#4149b6", "#7641b6", "#b741a7", "#c54657", "#d1694a",
			"#FFFFFF" };
	private Dialog dialog;
	View shapeview;
	/**
	 * Snapshot of the four stored checkbox flags, read once in onCreate; later toggles write prefs
	 * directly and do not update these fields.
	 */
	Boolean mDisplayLock, mDisplayBattery, mDisplaydate, mDisplayTime;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Each case commits the new state to prefs before acting on it; commit() writes
		// synchronously, so any later read of the same key sees the new value.
		switch (buttonView.getId()) {

		case R.id.check_lock:
			SharedPreferences.Editor editor2;
			editor2 = prefs.edit();
			editor2.putBoolean("checkbox", isChecked);
			editor2.commit();

			// The order matters: turnOnOffLockScreen re-reads the "checkbox" key committed just
			// above. It therefore starts the service in this branch and stops it in the else
			// branch. The try block keeps a failing startService from escaping the listener after
			// the image has already changed.
			if (isChecked) {
				lockscreen.setImageResource(R.drawable.unlock);
				try {
					startService(new Intent(JeansSettingActivity.this,
							JeansLockScreenService.class));
					turnOnOffLockScreen();
				} catch (Exception e) {
				}
			} else {
				lockscreen.setImageResource(R.drawable.lock);
				turnOnOffLockScreen();
			}
			break;
		case R.id.check_date:
			SharedPreferences.Editor editor;
			editor = prefs.edit();
			editor.putBoolean("checkboxdate", isChecked);
			editor.commit();

			// Opening the date panel hides the time panel first, so at most one bottom panel is
			// visible. datemain is set visible in case its colour row datesub was left open.
			if (isChecked) {
				layouttime.setVisibility(View.GONE);
				layoutdate.setVisibility(View.VISIBLE);
				layoutdate.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_in_bottom));
				datemain.setVisibility(View.VISIBLE);
			} else {
				layoutdate.setVisibility(View.GONE);
			}
			break;
		case R.id.check_time:
			SharedPreferences.Editor e;
			e = prefs.edit();
			e.putBoolean("checkboxtime", isChecked);
			e.commit();
			// Mirrors the date case: the date panel is hidden before the time panel slides in, and
			// the main time row is shown again.
			if (isChecked) {
				layoutdate.setVisibility(View.GONE);
				layouttime.setVisibility(View.VISIBLE);
				layouttime.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_in_bottom));
				timemain.setVisibility(View.VISIBLE);
			} else {
				layouttime.setVisibility(View.GONE);
			}
			break;
		// Only stores the battery flag; nothing on this screen changes with it.
		case R.id.check_battery:
			SharedPreferences.Editor ec;
			ec = prefs.edit();
			ec.putBoolean("checkboxbattery", isChecked);
			ec.commit();
			break;
		}
	}

	/**
	 * Copies of the stored date and time flags, used at the end of onCreate to restore ch_date and
	 * ch_time.
	 */
	Boolean flagdate = false, flagtime = false;

	/**
	 * Loads the six dialog fonts as t1 to t6, in the same order as the file names the dialog rows
	 * save. onCreate calls it before the click listeners are attached, so the fonts are loaded
	 * before a style dialog can open.
	 */
	public void inittypeface() {
		t1 = Typeface.createFromAsset(getAssets(), "Aller_Rg.ttf");
		t2 = Typeface.createFromAsset(getAssets(), "FONT1.TTF");
		t3 = Typeface.createFromAsset(getAssets(), "FONT2.ttf");
		t4 = Typeface.createFromAsset(getAssets(), "FONT3.TTF");
		t5 = Typeface.createFromAsset(getAssets(), "FONT4.TTF");
		t6 = Typeface.createFromAsset(getAssets(), "FONT5.TTF");
	}

	/**
	 * Hides the time panel with a slide-out animation; cancel_click below does the same for the
	 * date panel.
	 */
	public void cancel_click1(View v) {
		layouttime.setVisibility(View.GONE);
		layouttime.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.abc_slide_out_bottom));

	}

	public void cancel_click(View v) {
		layoutdate.setVisibility(View.GONE);
		layoutdate.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.abc_slide_out_bottom));
	}

	public void date_style(View v) {
	}

	/**
	 * Builds a fresh dialog from fontslayout on every call and reassigns the shared txt, r,
	 * shapeview and dialog fields. Each row shows a sample in its font. When a row is tapped, it
	 * commits that font's asset file name under "timestyle" and dismisses the dialog. Rows r1 to
	 * r6 map to t1 to t6 and to the file names loaded in inittypeface.
	 */
	private void createDialogTimeStyle() {
		shapeview = LayoutInflater.from(JeansSettingActivity.this).inflate(
				R.layout.fontslayout, null);
		dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(shapeview);
		txt1 = (TextView) shapeview.findViewById(R.id.textViewt1);
		txt2 = (TextView) shapeview.findViewById(R.id.textViewt2);
		txt3 = (TextView) shapeview.findViewById(R.id.textViewt3);
		txt4 = (TextView) shapeview.findViewById(R.id.textViewt4);
		txt5 = (TextView) shapeview.findViewById(R.id.textViewt5);
		txt6 = (TextView) shapeview.findViewById(R.id.textViewt6);
		r1 = (RelativeLayout) shapeview.findViewById(R.id.r1);
		r2 = (RelativeLayout) shapeview.findViewById(R.id.r2);
		r3 = (RelativeLayout) shapeview.findViewById(R.id.r3);
		r4 = (RelativeLayout) shapeview.findViewById(R.id.r4);
		r5 = (RelativeLayout) shapeview.findViewById(R.id.r5);
		r6 = (RelativeLayout) shapeview.findViewById(R.id.r6);
		txt1.setTypeface(t1);
		txt2.setTypeface(t2);
		txt3.setTypeface(t3);
		txt4.setTypeface(t4);
		txt5.setTypeface(t5);
		txt6.setTypeface(t6);
		r1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor e;
				String typeface = "Aller_Rg.ttf";
				e = prefs.edit();
				e.putString("timestyle", typeface);
				e.commit();
				dialog.dismiss();
			}
		});
		r2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor e;
				String typeface = "FONT1.TTF";
				e = prefs.edit();
				e.putString("timestyle", typeface);
				e.commit();
				dialog.dismiss();
			}
		});
		r3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor e;
				String typeface = "FONT2.ttf";
				e = prefs.edit();
				e.putString("timestyle", typeface);
				e.commit();
				dialog.dismiss();
			}
		});

		r4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor e;
				String typeface = "FONT3.TTF";
				e = prefs.edit();
				e.putString("timestyle", typeface);
				e.commit();
				dialog.dismiss();
			}
		});
		r5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor e;
				String typeface = "FONT4.TTF";
				e = prefs.edit();
				e.putString("timestyle", typeface);
				e.commit();
				dialog.dismiss();
			}
		});
		r6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor e;
				String typeface = "FONT5.TTF";
				e = prefs.edit();
				e.putString("timestyle", typeface);
				e.commit();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	int displayWidth, displayHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView; the window refuses
		// feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.settingpage);
		callListener = new StateListener();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		// LoadAd looks up the banner view by id, so it has to run after setContentView.
		LoadAd();
		typeface = Typeface.createFromAsset(getAssets(), "Parkvane.ttf");
		title_setting = (TextView) findViewById(R.id.title_setting);
		tvlock = (TextView) findViewById(R.id.tvlock);
		datesettings = (TextView) findViewById(R.id.datesettings);
		timesettings = (TextView) findViewById(R.id.timesettings);
		batterysetting = (TextView) findViewById(R.id.batterysetting);
		photosettings = (TextView) findViewById(R.id.tvimg);

		// Screen size in pixels, kept for updateImageView, which scales the chosen photo to
		// exactly these dimensions.
		display = getWindowManager().getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();

		title_setting.setTypeface(typeface);
		tvlock.setTypeface(typeface);
		datesettings.setTypeface(typeface);
		timesettings.setTypeface(typeface);
		batterysetting.setTypeface(typeface);
		photosettings.setTypeface(typeface);

		ch_lock = (CheckBox) findViewById(R.id.check_lock);
		ch_date = (CheckBox) findViewById(R.id.check_date);
		ch_time = (CheckBox) findViewById(R.id.check_time);
		ch_battery = (CheckBox) findViewById(R.id.check_battery);

		bt_date_color = (Button) findViewById(R.id.date_fontcolor);
		bt_date_style = (Button) findViewById(R.id.date_fontstyle);
		bt_time_color = (Button) findViewById(R.id.time_fontcolor);
		bt_time_style = (Button) findViewById(R.id.time_fontstyle);

		bt_date_color.setTypeface(typeface);
		bt_date_style.setTypeface(typeface);
		bt_time_color.setTypeface(typeface);
		bt_time_style.setTypeface(typeface);

		bt_date_color.setOnClickListener(this);
		bt_date_style.setOnClickListener(this);
		bt_time_color.setOnClickListener(this);
		bt_time_style.setOnClickListener(this);

		lockscreen = (ImageView) findViewById(R.id.lockimg);
		relativephoto = (RelativeLayout) findViewById(R.id.itemButtons_photo);

		imgphoto = (ImageView) findViewById(R.id.photoimg);

		datemain = (LinearLayout) findViewById(R.id.dlmain);
		datesub = (LinearLayout) findViewById(R.id.dlsub);
		timemain = (LinearLayout) findViewById(R.id.tlmain);
		timesub = (LinearLayout) findViewById(R.id.tlsub);

		/** COlorpicker date */
		horizontalPicker = (LineColorPicker) findViewById(R.id.datecolorpicker);
		horizontalPickertime = (LineColorPicker) findViewById(R.id.timecolorpicker);
		// Each hex string becomes an ARGB int; for example "#FFFFFF" parses to opaque white,
		// 0xFFFFFFFF.
		final int[] colors = new int[palette.length];
		for (int i = 0; i < colors.length; i++)
			colors[i] = Color.parseColor(palette[i]);

		horizontalPicker.setColors(colors);
		// The picker starts on the first palette colour. The stored "datecolor" is not read back
		// here, so the picker opens on that colour each time.
		horizontalPicker.setSelectedColor(colors[0]);
		selecteddatecolor = horizontalPicker.getColor();

		// Picking a colour commits it under "datecolor" and swaps the colour row datesub back to
		// the main row. prefs is assigned further down in onCreate; this works because the
		// listener only runs on a later user pick.
		horizontalPicker.setOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(int c) {
				selecteddatecolor = c;

				SharedPreferences.Editor ec = prefs.edit();
				ec.putInt("datecolor", selecteddatecolor);
				ec.commit();
				datemain.setVisibility(View.VISIBLE);
				datesub.setVisibility(View.GONE);
			}
		});

		horizontalPickertime.setColors(colors);
		horizontalPickertime.setSelectedColor(colors[0]);
		selectedtimecolor = horizontalPickertime.getColor();

		// Same as the date picker, storing the pick under "timecolor" and returning from timesub
		// to timemain.
		horizontalPickertime
				.setOnColorChangedListener(new OnColorChangedListener() {
					@Override
					public void onColorChanged(int c) {
						selectedtimecolor = c;

						SharedPreferences.Editor ec = prefs.edit();
						ec.putInt("timecolor", selectedtimecolor);
						ec.commit();
						timemain.setVisibility(View.VISIBLE);
						timesub.setVisibility(View.GONE);
					}
				});

		/** End */
		layoutdate = (RelativeLayout) findViewById(R.id.bottomdate);
		layouttime = (RelativeLayout) findViewById(R.id.bottomtime);

		/** get all check state */

		preferences = getSharedPreferences("AUTHENTICATION_FILE_NAME",
				Context.MODE_PRIVATE);
		prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);

		// Missing keys default to false, so on first launch every option starts unchecked.
		mDisplayLock = prefs.getBoolean("checkbox", false);
		mDisplayBattery = prefs.getBoolean("checkboxbattery", false);
		mDisplaydate = prefs.getBoolean("checkboxdate", false);
		mDisplayTime = prefs.getBoolean("checkboxtime", false);
		ch_lock.setChecked(mDisplayLock);
		ch_date.setChecked(mDisplaydate);
		ch_time.setChecked(mDisplayTime);
		ch_battery.setChecked(mDisplayBattery);

		flagdate = prefs.getBoolean("checkboxdate", false);
		flagtime = prefs.getBoolean("checkboxtime", false);
		/** End */

		inittypeface();
		// Repeats the restore above and also sets the lock image to match the stored state. This
		// runs before the listeners are attached.
		if (!prefs.getBoolean("checkbox", false)) {
			ch_lock.setChecked(false);
			lockscreen.setImageResource(R.drawable.lock);
		} else {
			ch_lock.setChecked(true);
			lockscreen.setImageResource(R.drawable.unlock);
		}
		if (!prefs.getBoolean("checkboxbattery", false)) {
			ch_battery.setChecked(false);

		} else {
			ch_battery.setChecked(true);

		}

		if (!flagdate) {
			ch_date.setChecked(false);
		} else {
			ch_date.setChecked(true);
		}

		if (!flagtime) {
			ch_time.setChecked(false);
		} else {
			ch_time.setChecked(true);
		}
		// Listeners are attached only after the saved states are restored. The setChecked calls
		// above therefore do not rewrite prefs or start or stop the service.
		ch_lock.setOnCheckedChangeListener(this);
		ch_date.setOnCheckedChangeListener(this);
		ch_time.setOnCheckedChangeListener(this);
		ch_battery.setOnCheckedChangeListener(this);
		relativephoto.setOnClickListener(this);
		imgphoto.setOnClickListener(this);
	}

	/**
	 * The stored value decides, not the checkbox: a true "checkbox" starts JeansLockScreenService
	 * and anything else stops it.
	 */
	public void turnOnOffLockScreen() {
		if (prefs.getBoolean("checkbox", false)) {
			startService(new Intent(JeansSettingActivity.this,
					JeansLockScreenService.class));
		} else {
			stopService(new Intent(JeansSettingActivity.this,
					JeansLockScreenService.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	StateListener callListener;

	/**
	 * Closes the activity when a call goes off hook.
	 **/
	class StateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			// Only the off-hook state is handled; ringing and idle states leave the activity open.
			switch (state) {

			case TelephonyManager.CALL_STATE_OFFHOOK:
				System.out.println("call Activity off hook");
				finish();
				break;

			}
		}
	}

	@Override
	protected void onPause() {
		// When another package's activity is the base of the top task, this finishes the activity
		// and ends the whole process with killProcess and System.exit. In that branch the
		// statements after those calls are not reached. Otherwise super.onPause runs as usual.
		if (isApplicationSentToBackground(getApplicationContext())) {
			moveTaskToBack(true);
			finish();
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
			System.exit(0);
		}
		super.onPause();
	}

	/**
	 * Asks ActivityManager for the single most recent task and compares its base activity's
	 * package with this app's. An empty list or any exception gives false, so pausing proceeds
	 * normally.
	 */
	public boolean isApplicationSentToBackground(final Context context) {
		try {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

			if (!tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).baseActivity;

				if (!topActivity.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.toString();

		}
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already finishes the activity. If the interstitial has loaded, it is
		// shown, and its onAdClosed listener calls finish; otherwise finish is called here
		// directly.
		if (admob_interstitial.isLoaded()) {
			// Display the interstitial ad
			admob_interstitial.show();
		}else {
			finish();			
		}
		
	}

	ImageView imgphoto;

	@Override
	public void onClick(View v) {
		// Routes clicks by view id. Both photo views open the gallery, the style buttons open font
		// dialogs, and the colour buttons swap the main row for the colour-picker row. Any
		// exception thrown by a handler is caught here and not reported.
		try {
			switch (v.getId()) {
			case R.id.itemButtons_photo:
				openGallery();
				break;
			case R.id.photoimg:
				openGallery();
				break;

			case R.id.date_fontstyle:
				createDialogDateStyle();
				break;
			case R.id.date_fontcolor:

				datemain.setVisibility(View.GONE);
				datesub.setVisibility(View.VISIBLE);
				break;
			case R.id.time_fontstyle:
				createDialogTimeStyle();
				break;
			case R.id.time_fontcolor:
				timemain.setVisibility(View.GONE);
				timesub.setVisibility(View.VISIBLE);
				break;
			}
		} catch (Exception e) {
			e.toString();

		}
	}

	/**
	 * Sent as extras by openGallery. return_data false asks the picker not to return the image in
	 * the result intent, leaving the output file as the way back.
	 */
	protected boolean return_data = false;
	protected boolean scale = true;
	protected boolean faceDetection = true;
	protected boolean circleCrop = false;

	/**
	 * Launches a chooser for picking an image, with crop extras (4:6 aspect, 400 by 500 output,
	 * JPEG) and an output file from getTempUri. Request code 1 is the one onActivityResult
	 * handles. getTempUri also sets f, which imageFromGallery uses as a fallback.
	 */
	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 6);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", scale);
		intent.putExtra("return-data", return_data);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(Intent.createChooser(intent, "Choose Image"), 1);
	}

	/**
	 * Static, so the last chosen bitmap is held beyond this activity instance. updateImageView
	 * replaces it with the screen-sized copy.
	 */
	public static Bitmap myBitmap;

	/**
	 * Builds a timestamped PNG path under DCIM on external storage, stores it in muri and returns
	 * it; no file is created on disk here.
	 */
	public Uri setImageUri() {

		// Store image in dcim
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/", "image" + new Date().getTime() + ".png");
		muri = Uri.fromFile(file);
		file.getAbsolutePath();
		return muri;
	}

	Uri screenshotUri, muri;

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	public static String TEMP_PHOTO_FILE1;

	File f = null;
	public static String path, TEMP_PHOTO_FILE;

	String save_location;

	String jj;

	/**
	 * Returns a new file in the EditedImage folder on external storage, creating the folder if
	 * needed, and keeps it in f and jj. Each call makes a new name from currentTimeMillis, such as
	 * croppedPhoto plus the milliseconds plus ".jpg". Unmounted storage gives null. If building
	 * the path throws, a toast is shown and whatever f held before is returned.
	 */
	private File getTempFile() {
		if (isSDCARDMounted()) {
			try {
				TEMP_PHOTO_FILE = "croppedPhoto"
						+ String.valueOf(System.currentTimeMillis()) + ".jpg";
				save_location = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/EditedImage";
				File dir = new File(save_location);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				f = new File(save_location, TEMP_PHOTO_FILE);
				jj = f.toString();
			} catch (Exception e) {
				Toast.makeText(this, "file not found", Toast.LENGTH_LONG)
						.show();
			}
			return f;
		}
		return null;
	}

	/**
	 * True only for the MEDIA_MOUNTED state, so read-only or removed storage counts as
	 * unavailable.
	 */
	private boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

	/**
	 * PNG is lossless, so the quality argument of 100 has no effect. The bytes are Base64-encoded
	 * with DEFAULT flags, which wrap the output with line breaks.
	 */
	public static String encodeToBase64(Bitmap bit) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] bytes = stream.toByteArray();
		String encImage = Base64.encodeToString(bytes, Base64.DEFAULT);
		return encImage;
	}

	int againCheck = 0;

	/**
	 * Stretches the bitmap to exactly the screen size without filtering, ignoring its aspect
	 * ratio, then commits it as Base64 under "IMG_SHOW". For example, a 340 by 500 pick on a 1080
	 * by 1920 screen is stored at 1080 by 1920.
	 */
	private void updateImageView(Bitmap bitmap) {
		myBitmap = Bitmap.createScaledBitmap(bitmap, displayWidth,
				displayHeight, false);
		SharedPreferences.Editor ec;
		ec = prefs.edit();
		ec.putString("IMG_SHOW", encodeToBase64(myBitmap));
		ec.commit();
		Toast.makeText(getApplicationContext(), "Photo Set Successfully", Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Resolves the picked URI to a file path through the MediaStore DATA column, then decodes a
	 * downsampled copy. If any step throws an Exception, it falls back to the crop output file f
	 * and decodes that at full size. One such case is decodeFile returning null so that scaling
	 * fails. Out-of-memory errors on either path only show a toast.
	 */
	private void imageFromGallery(int resultCode, Intent data) {
		try {
			Uri selectedImage = data.getData();
			String[] filePath = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(selectedImage, filePath,
					null, null, null);
			String picturePath;
			try {
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePath[0]);
				picturePath = c.getString(columnIndex);
			} finally {
				c.close();
			}
			path = picturePath;
			updateImageView(decodeFile(new File(path)));
		} catch (OutOfMemoryError op) {
			Toast.makeText(this,
					"Image Cann't load.Try Again!!", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			try {

				if (f != null) {
					path = f.getAbsolutePath();
					try {
						InputStream inputStream = new FileInputStream(new File(
								f.toString()));
						BufferedInputStream buf1 = new BufferedInputStream(
								inputStream);
						myBitmap = BitmapFactory.decodeStream(buf1);
						buf1.close();
						updateImageView(myBitmap);
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			} catch (OutOfMemoryError op) {
				Toast.makeText(this,
						"Image Cann't load.Try Again!!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, the second decodes with a
	 * power-of-two inSampleSize. scale doubles while both halved sides stay at least 340. For 1600
	 * by 1200, 800 and 600 pass, so scale becomes 2; then 400 and 300 fail, so the image decodes
	 * near 800 by 600. A missing file returns null.
	 */
	public Bitmap decodeFile(File f) {
		Bitmap b = null;
		int IMAGE_MAX_SIZE = 340;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			int scale = 1;
			while (o.outWidth / scale / 2 >= IMAGE_MAX_SIZE
					&& o.outHeight / scale / 2 >= IMAGE_MAX_SIZE) {
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			b = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		} catch (IOException e) {
		}
		return b;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 from openGallery is handled, and only when the picker returned
		// RESULT_OK; a cancelled pick changes nothing.
		switch (requestCode) {

		case 1:
			if (resultCode == RESULT_OK) {
				imageFromGallery(resultCode, data);
			}
			break;
		}
	}

	/**
	 * Same dialog as createDialogTimeStyle, rebuilt from fontslayout on each call. Each row commits
	 * its font's file name under "datestyle" and dismisses the dialog.
	 */
	private void createDialogDateStyle() {
		shapeview = LayoutInflater.from(JeansSettingActivity.this).inflate(
				R.layout.fontslayout, null);
		dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(shapeview);
		txt1 = (TextView) shapeview.findViewById(R.id.textViewt1);
		txt2 = (TextView) shapeview.findViewById(R.id.textViewt2);
		txt3 = (TextView) shapeview.findViewById(R.id.textViewt3);
		txt4 = (TextView) shapeview.findViewById(R.id.textViewt4);
		txt5 = (TextView) shapeview.findViewById(R.id.textViewt5);
		txt6 = (TextView) shapeview.findViewById(R.id.textViewt6);
		r1 = (RelativeLayout) shapeview.findViewById(R.id.r1);
		r2 = (RelativeLayout) shapeview.findViewById(R.id.r2);
		r3 = (RelativeLayout) shapeview.findViewById(R.id.r3);
		r4 = (RelativeLayout) shapeview.findViewById(R.id.r4);
		r5 = (RelativeLayout) shapeview.findViewById(R.id.r5);
		r6 = (RelativeLayout) shapeview.findViewById(R.id.r6);
		txt1.setTypeface(t1);
		txt2.setTypeface(t2);
		txt3.setTypeface(t3);
		txt4.setTypeface(t4);
		txt5.setTypeface(t5);
		txt6.setTypeface(t6);
		r1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			SharedPreferences.Editor e;
				String typeface = "Aller_Rg.ttf";
				e = prefs.edit();
				e.putString("datestyle", typeface);
				e.commit();
				dialog.dismiss();
			}
		});
		r2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			SharedPreferences.Editor e;
				String typeface = "FONT1.TTF";
				e = prefs.edit();
				e.putString("datestyle", typeface);
				e.commit();
				dialog.dismiss();
			}
		});
		r3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			SharedPreferences.Editor e;
				String typeface = "FONT2.ttf";
				e = prefs.edit();
				e.putString("datestyle", typeface);
				e.commit();
				dialog.dismiss();
			}
		});
		r4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			SharedPreferences.Editor e;
				String typeface = "FONT3.TTF";
				e = prefs.edit();
				e.putString("datestyle", typeface);
				e.commit();
				dialog.dismiss();
			}
		});
		r5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			SharedPreferences.Editor e;
				String typeface = "FONT4.TTF";
				e = prefs.edit();
				e.putString("datestyle", typeface);
				e.commit();
				dialog.dismiss();
			}
		});
		r6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			SharedPreferences.Editor e;
				String typeface = "FONT5.TTF";
				e = prefs.edit();
				e.putString("datestyle", typeface);
				e.commit();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Created in LoadAd during onCreate; onBackPressed checks isLoaded before showing it.
	 */
	InterstitialAd admob_interstitial;
	AdView admob_banner_view_bottom;
	AdRequest banner_adRequest, interstitial_adRequest;

	/**
	 * Loads the bottom banner, then starts loading the interstitial with the unit id from
	 * resources. Loading is asynchronous, so a back press before it completes takes the plain
	 * finish path. Once a shown ad is dismissed, onAdClosed finishes the activity.
	 */
	private void LoadAd() {

		admob_banner_view_bottom = (AdView) findViewById(R.id.main_adView_bottom);

		/* Banner ad */
		banner_adRequest = new AdRequest.Builder().build();
		admob_banner_view_bottom.loadAd(banner_adRequest);

		/* Interstitial ad */
		admob_interstitial = new InterstitialAd(this);
		admob_interstitial.setAdUnitId(getResources().getString(
				R.string.admob_interstial_ad_unit));
		interstitial_adRequest = new AdRequest.Builder().build();
		admob_interstitial.loadAd(interstitial_adRequest);

		admob_interstitial.setAdListener(new AdListener() {

			public void onAdLoaded() {
				Log.e("Ad mob", "Ad loading...");
			}

			public void onAdFailedToLoad(int errorcode) {
				Log.e("Ad mob", "Ad Failed to Load...");
			}

			public void onAdLeftApplication() {
			}

			public void onAdClosed() {
				finish();

			}
		});
	}

	@Override
	protected void onDestroy() {
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();

	}
}
