/*
 * Shows a full-screen lock screen with a zipper image that the user drags down to dismiss, along
 * with the time, date, battery level and a saved photo. onCreate reads display settings from the
 * SettingPreference store, then initializeComponents binds the views and installs the touch
 * listener, and doWork fills in the clock and date. The touch listener maps finger height to one
 * of ten zipper frames through setImage, which keeps frameNumber one ahead of the frame index.
 * Releasing at the last frame finishes the activity. A phone-state listener finishes it when a
 * call goes off hook, and the static activeInstance points at the live instance until it is
 * destroyed.
 */
package com.lanvilin.photo.zipperlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
public class JeansScreenLockActivity extends Activity {

	/**
	 * Ten zipper frames from closed to open, indexed [theme][frame]; theme keeps its default 0
	 * here, which selects the only row.
	 */
	public static final int[][] IMAGE_UNZIP = new int[][] { { R.drawable.u1, R.drawable.u2,
			R.drawable.u3, R.drawable.u4, R.drawable.u5, R.drawable.u6,
			R.drawable.u7, R.drawable.u8, R.drawable.u9, R.drawable.u10} };

	private ImageView zipImageView;
	/**
	 * One more than the index of the frame last shown by setImage, so 10 means the fully open
	 * frame and 0 means reset.
	 */
	private int frameNumber = 0;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Horizontal bounds of the grab zone, which is the middle fifth of the zipper view's width,
	 * recomputed on each touch.
	 */
	private int mStartWidthRange;
	private int mEndWidthRange;
	/**
	 * Set once a gesture has touched the grab zone; only after that do later moves change frames.
	 */
	private boolean isDownFromStart = false;
	private int theme;
	TextView txtime, txdate, txtScTimeAm;
	ImageView imageShowPhoto;
	private Time time;
	String[] weekArray = { "Sunday", "Monday", "Tuesday", "Wednesday",
			"Thursday", "Friday", "Saturday" };
	private Handler mHandler;
	Handler handler;

	private ImageView battery;
	private TextView batteryPercent;
	/**
	 * Static reference to the running lock screen; onDestroy clears it only while it still points
	 * at that instance.
	 */
	public static Activity activeInstance = null;
	SharedPreferences prefs;
	private Typeface tfbattery;
	int datecolor, timecolor;
	Typeface datestyle, timestyle;

	String ds, ts;
	Boolean isdatevisible, istimevisible, isbatteryvisible;
	RelativeLayout relative_time;
	LinearLayout batterymain;

	AdView admob_banner_view_bottom;
	AdRequest banner_adRequest;
	StateListener callListener;

	/**
	 * Shows frame position and sets frameNumber to position + 1; positions outside 0–9, such as a
	 * drag below the view, change nothing.
	 */
	private void setImage(int position) {
		switch (position) {
		case 0:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][0]);
			frameNumber = 1;
			break;
		case 1:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][1]);
			frameNumber = 2;
			break;
		case 2:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][2]);
			frameNumber = 3;
			break;
		case 3:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][3]);
			frameNumber = 4;
			break;
		case 4:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][4]);
			frameNumber = 5;
			break;
		case 5:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][5]);
			frameNumber = 6;
			break;
		case 6:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][6]);
			frameNumber = 7;
			break;
		case 7:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][7]);
			frameNumber = 8;
			break;
		case 8:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][8]);
			frameNumber = 9;
			break;
		case 9:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][9]);
			frameNumber = 10;
			break;
		default:
			break;
		}
	}

	/**
	 * Passing a null receiver returns the last sticky battery broadcast without registering
	 * anything; level is scaled with integer division, e.g. level 37 of scale 50 gives 74.
	 */
	public float getBatteryLevel() {
		Intent batteryIntent = registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		return level >= 0 && scale > 0 ? level * 100 / scale
				: 100.0f * (level / scale);
	}

	public void closeLockScreen() {
		setLockScreenHidden();
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Power, volume and home keys are reported as handled so they don't act while locked;
		// every other key returns false without going to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_POWER
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE
				|| event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
	 * returns null when the bytes aren't an image.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0,
				decodedByte.length);
	}

	/**
	 * Initialization component
	 */
	public void initializeComponents() {
		zipImageView = (ImageView) findViewById(R.id.zipImageView);

		txtime = (TextView) findViewById(R.id.textViewtime);
		txtScTimeAm = (TextView) findViewById(R.id.txtScTimeAm);
		txdate = (TextView) findViewById(R.id.textViewdate);

		imageShowPhoto = (ImageView) findViewById(R.id.imageShowPhoto);
		// IMG_SHOW holds a Base64-encoded image; with no saved value the photo view keeps its
		// layout content. prefs must already be loaded, so onCreate sets it before calling here.
		if (prefs.getString("IMG_SHOW", null) != null) {
			imageShowPhoto.setImageBitmap(decodeBase64(prefs.getString(
					"IMG_SHOW", null)));
		}

		battery = (ImageView) findViewById(R.id.ba_img);

		relative_time = (RelativeLayout) findViewById(R.id.relative_time);

		batteryPercent = (TextView) findViewById(R.id.percentage);
		tfbattery = Typeface.createFromAsset(this.getAssets(), "Parkvane.ttf");
		batteryPercent.setTypeface(tfbattery);
		int batteryLevel = (int) getBatteryLevel();

		batteryPercent.setText(String.valueOf(batteryLevel) + "%");
		// Four icon bands: below 25, 25–49, 50–74, and 75 up; e.g. 74% shows b_2.
		if (batteryLevel < 25) {
			battery.setImageResource(R.drawable.b_4);
		}
		if (batteryLevel >= 25 & batteryLevel < 50) {
			battery.setImageResource(R.drawable.b_3);
		}
		if (batteryLevel >= 50 & batteryLevel < 75) {
			battery.setImageResource(R.drawable.b_2);
		}
		if (batteryLevel >= 75) {
			battery.setImageResource(R.drawable.b_1);
		}

		zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][0]);

		txtime.setTextColor(timecolor);
		txdate.setTextColor(datecolor);

		// Sets the frame straight from msg.arg1, unlike setImage, so frameNumber here equals the
		// index rather than index + 1.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				zipImageView
						.setBackgroundResource(IMAGE_UNZIP[theme][msg.arg1]);
				frameNumber = msg.arg1;
				return false;
			}

		});

		zipImageView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Sizes are read on each event because a view's dimensions are known only after
				// layout; e.g. width 500 gives a grab zone from x 200 to 300.
				mScreenHeight = zipImageView.getHeight();
				mScreenWidth = zipImageView.getWidth();
				mStartWidthRange = mScreenWidth / 5 * 2;
				mEndWidthRange = mScreenWidth / 5 * 3;

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// No break: a press falls through to the move logic, so touching the grab zone
					// arms the gesture at once.
					isDownFromStart = false;
				case MotionEvent.ACTION_MOVE:

					// The grab zone is the top sixth of the view within the middle fifth; while
					// the finger stays there the frame doesn't change.
					if (event.getY() < mScreenHeight / 6
							&& event.getX() > mStartWidthRange
							&& event.getX() < mEndWidthRange) {
						isDownFromStart = true;
					} else if (isDownFromStart) {
						// Splits the height into ten bands: with height 1200 each band is 120, so
						// y 600 gives frame 5, and y 1080 or more gives frame 9, which sets
						// frameNumber to 10.
						int index = (int) (event.getY() / (mScreenHeight / 10));
						setImage(index);
					}
					break;
				case MotionEvent.ACTION_UP:
					// Only a release at the last frame unlocks; any other release falls through to
					// default and snaps the zipper closed.
					if (frameNumber >= 10) {
						frameNumber = 0;
						isDownFromStart = true;
						setLockScreenHidden();
						break;
					}
				// Also reached for cancel and any other action, each of which resets the zipper.
				default:
					frameNumber = 0;
					setImage(0);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Fills the clock and date once on the UI thread. Any exception is swallowed and leaves the
	 * previous text in place.
	 */
	public void doWork() {
		runOnUiThread(new Runnable() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				try {
					Date currentTime = new Date();
					int hours = currentTime.getHours();
					int minutes = currentTime.getMinutes();
					int seconds = currentTime.getSeconds();

					String show_time_ac_hh_mm = String.valueOf(hours) + ":"
							+ String.format("%02d", minutes);

					// A SET_TIME_FORMATE of 0, the default, shows 12-hour hh:mm with the AM/PM
					// marker beside it. Any other value shows 24-hour H:mm with seconds in the
					// side field; e.g. 9:05:07 shows 9:05 and 7.
					if (prefs.getInt("SET_TIME_FORMATE", 0) == 0) {

						SimpleDateFormat date = new SimpleDateFormat("hh:mm");
						String CurrentTime = date.format(Calendar
								.getInstance().getTime());
						SimpleDateFormat time = new SimpleDateFormat("a");
						String CurrentTime_AM = time.format(Calendar
								.getInstance().getTime());

						txtime.setText(CurrentTime);
						txtScTimeAm.setText(" " + CurrentTime_AM);
					} else {
						txtime.setText(show_time_ac_hh_mm);
						txtScTimeAm.setText(" " + seconds);
					}

					SimpleDateFormat date = new SimpleDateFormat(
							"EEE, d MMM, yyyy");
					String CurrentDate = date.format(Calendar.getInstance()
							.getTime());

					txdate.setText(CurrentDate);
				} catch (Exception ex) {
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.lockmainpage);

			// The call listener is registered before the steps that can throw.
			activeInstance = this;
			callListener = new StateListener();
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
					callListener, PhoneStateListener.LISTEN_CALL_STATE);

			admob_banner_view_bottom = (AdView) findViewById(R.id.main_adView_bottom);
			banner_adRequest = new AdRequest.Builder().build();
			admob_banner_view_bottom.loadAd(banner_adRequest);

			// Must load before initializeComponents, which reads IMG_SHOW, timecolor and
			// datecolor.
			prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);

			datecolor = prefs.getInt("datecolor", 0xFFFFFFFF);
			timecolor = prefs.getInt("timecolor", 0xFFFFFFFF);
			isdatevisible = prefs.getBoolean("checkboxdate", false);
			istimevisible = prefs.getBoolean("checkboxtime", false);
			isbatteryvisible = prefs.getBoolean("checkboxbattery", false);

			ds = prefs.getString("datestyle", "");
			ts = prefs.getString("timestyle", "");

			// An empty font name falls back to the bundled Parkvane.ttf; any other value is an
			// asset path, and a missing asset throws, which skips the rest of onCreate.
			if (ds.equalsIgnoreCase("")) {
				datestyle = Typeface.createFromAsset(this.getAssets(),
						"Parkvane.ttf");
			} else {
				datestyle = Typeface.createFromAsset(this.getAssets(), ds);
			}
			if (ts.equalsIgnoreCase("")) {
				timestyle = Typeface.createFromAsset(this.getAssets(),
						"Parkvane.ttf");
			} else {
				timestyle = Typeface.createFromAsset(this.getAssets(), ts);
			}

			batterymain = (LinearLayout) findViewById(R.id.by);

			initializeComponents();
			doWork();

			// txtScTimeAm is toggled by both settings; the time check runs second, so it decides
			// that field's visibility.
			if (isdatevisible) {
				txdate.setVisibility(View.VISIBLE);
				txtScTimeAm.setVisibility(View.VISIBLE);
			} else {
				txdate.setVisibility(View.GONE);
				txtScTimeAm.setVisibility(View.GONE);
			}
			if (istimevisible) {
				txtime.setVisibility(View.VISIBLE);
				relative_time.setVisibility(View.VISIBLE);
				txtScTimeAm.setVisibility(View.VISIBLE);
			} else {
				relative_time.setVisibility(View.GONE);
				txtime.setVisibility(View.GONE);
				txtScTimeAm.setVisibility(View.GONE);
			}
			if (isbatteryvisible) {
				batterymain.setVisibility(View.VISIBLE);
			} else {
				batterymain.setVisibility(View.GONE);
			}
			txdate.setTypeface(datestyle);
			txtime.setTypeface(timestyle);
			txtScTimeAm.setTypeface(timestyle);

			txdate.setTextColor(datecolor);
			txtime.setTextColor(timecolor);
			txtScTimeAm.setTextColor(timecolor);

		} catch (Exception e) {
			e.toString();
		}

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		// Rebinds the views, rereads the battery and resets the zipper to frame 0 each time the
		// activity returns to the foreground.
		initializeComponents();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the static reference, so it is cleared only
		// when it still points here.
		if (activeInstance == this) {
			activeInstance = null;
		}
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
				callListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/**
	 * Left empty so the Back key doesn't leave the lock screen.
	 */
	@Override
	public void onBackPressed() {

	}

	public void setLockScreenHidden() {
		this.finish();
	}

	class StateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			// Off hook means a call was answered or placed, so the lock screen closes.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				System.out.println("call Activity off hook");
				JeansScreenLockActivity.this.finish();
				break;

			}
		}
	}
}
