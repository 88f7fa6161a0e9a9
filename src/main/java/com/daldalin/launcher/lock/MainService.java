/*
 * Holds one Broadcast receiver for screen-off, registered by the first start command and
 * unregistered on destroy. START_STICKY asks the system to restart the service if killed.
 */
package com.daldalin.launcher.lock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class MainService extends Service {

	private BroadcastReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started again while running, it keeps the receiver it has.
		if (receiver != null) return START_STICKY;
		// Screen-off is delivered only to receivers registered at runtime, not to ones declared in
		// the manifest.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		receiver = new Broadcast();
		registerReceiver(receiver, filter);
		return START_STICKY;
	}

}
