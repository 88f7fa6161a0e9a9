/*
 * Starts the Home activity in a new task, which a service needs because it has no task of its own,
 * then stops itself at once. START_NOT_STICKY keeps the system from restarting it.
 */
package com.daldalin.launcher.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.daldalin.launcher.launch.Home;

/**
 * Brings the launcher back, then stops.
 */
public class RestartService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent home = new Intent(this, Home.class);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
