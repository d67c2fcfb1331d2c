/*
 * Checks the splash-to-home hand-off. After 15 seconds of looper time, the splash starts
 * MainScreen, whose settings link opens JeansSettingActivity. A splash that is finished and
 * destroyed before that time starts nothing.
 */
package com.lanvilin.photo.zipperlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashHandsOverToHome() {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		// Fifteen seconds of main-looper time must be enough for the splash's delayed start to
		// have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
		// Home is built from the intent the splash started, as the system would do.
		MainScreen home = Robolectric.buildActivity(MainScreen.class, next).setup().get();
		assertEquals("Settings", ((TextView) home.findViewById(R.id.tvsettings)).getText().toString());
		assertNotNull(home.findViewById(R.id.main_adView_bottom));

		home.findViewById(R.id.tvsettings).performClick();
		assertEquals(JeansSettingActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashLeftBeforeTheHandOverOpensNothingLater() {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		splash.get().finish();
		// Running the full teardown before idling checks that the pending hand-off does nothing
		// once the splash is gone.
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
