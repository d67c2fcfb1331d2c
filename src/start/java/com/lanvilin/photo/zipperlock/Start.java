package com.lanvilin.photo.zipperlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as its host, doing the system's part only: the battery state a
 * device always has, the launcher's start of the launcher activity, time passing, and the start of
 * each activity the app asks for. Each screen is written to target/screens/NAME.png and its texts
 * are printed. Run by: mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(app).checkActivities(true);

		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int screens = 0; next != null && screens < 10; screens++) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			// Lets time pass (the splash waits for its ad up to 15 s) and background fetches end.
			for (int second = 0; second < 16 && shadowOf(activity).peekNextStartedActivity() == null; second++) {
				Thread.sleep(200);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
			show(activity);
			next = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void show(Activity activity) throws IOException {
		String name = activity.getClass().getSimpleName();
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + name + " (" + file + ")");
		printTexts(root);
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
