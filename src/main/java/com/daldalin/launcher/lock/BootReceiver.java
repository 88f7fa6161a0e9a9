/*
 * Starts MainService on any broadcast it receives, without checking the intent's action, but only
 * when the lock-enabled flag in the private "home_prefs" preferences is true.
 */
package com.daldalin.launcher.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.daldalin.launcher.R;

public class BootReceiver extends BroadcastReceiver {

	private SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		preferences = context.getSharedPreferences("home_prefs", Context.MODE_PRIVATE);

		// A missing key reads as false, so the lock stays off until the flag is stored.
		boolean lockEnabled = preferences.getBoolean(context.getString(R.string.preferences_lock_enabled_key), false);
		if (lockEnabled) {
			Intent service = new Intent(context, MainService.class);
			context.startService(service);
		}
	}

}
