/*
 * Posts one ongoing notification whose three actions each open Home with a different int extra,
 * and removes it when the service is destroyed. Each start rebuilds the notification and posts it
 * under the same id, so repeated starts replace it instead of adding more.
 */
package com.fixxed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.daldalin.launcher.R;
import com.daldalin.launcher.launch.Home;

/** Keeps an ongoing notification with shortcuts to the App Store, the booster and more apps. */
public class NotificationService extends Service {

	private static final int NOTIFICATION_ID = 1;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.notification_title))
				.setOngoing(true)
				.addAction(0, getString(R.string.notification_appstore), homeIntent("appstore", 13))
				.addAction(0, getString(R.string.notification_boost), homeIntent("boostintent", 33))
				.addAction(0, getString(R.string.notification_more), homeIntent("moreintent", 53))
				.build();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
		// START_STICKY has the system restart the service if it is killed.
		return START_STICKY;
	}

	/** Opens Home with one int extra; the value is also the request code. */
	private PendingIntent homeIntent(String extra, int value) {
		Intent intent = new Intent(this, Home.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(extra, value);
		// The value doubles as the request code, so the three PendingIntents stay distinct even
		// though their intents differ only in extras; FLAG_UPDATE_CURRENT refreshes the extras of
		// a matching one.
		return PendingIntent.getActivity(this, value, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onDestroy() {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
