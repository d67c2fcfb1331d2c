/*
 * Service that turns off the system keyguard for as long as it lives and listens for screen-on and
 * screen-off broadcasts through JeansScreen_StateReceiver. onDestroy undoes both steps.
 */
package com.lanvilin.photo.zipperlock;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class JeansLockScreenService extends Service {

	private BroadcastReceiver screenStateReceiver;
	private KeyguardManager.KeyguardLock mLock;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can be started but not bound.
		return null;
	}
	@Override
	public void onCreate() {
		KeyguardManager mKeyGuardManager  = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		mLock = mKeyGuardManager.newKeyguardLock("IN");
		// The keyguard stays disabled until reenableKeyguard runs in onDestroy.
		mLock.disableKeyguard();
		
		
		final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateReceiver = new JeansScreen_StateReceiver();
        registerReceiver(screenStateReceiver, filter);
		
	super.onCreate();
		
	}


	@Override
	public void onDestroy() {

		unregisterReceiver(screenStateReceiver);
		mLock.reenableKeyguard();
		super.onDestroy();
		
	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
	}
}
