/*
 * Shows the preference screen backed by home_prefs and acts on changes while it is in front.
 * Turning the lock option on disables the system keyguard and starts the lock service, and turning
 * it off does the reverse in the opposite order. The notification option starts or stops its
 * service. The animation choice is copied into AnimationPrefs.animationType, which AppsPage reads
 * only when a page is created. The listener lives from onResume to onPause, so changes made while
 * the screen is hidden are not acted on.
 */
package com.daldalin.launcher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.daldalin.launcher.common.AnimationPrefs;
import com.daldalin.launcher.lock.MainService;
import com.fixxed.NotificationService;

/**
 * Edits the launcher's and the lock screen's preferences (home_prefs).
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before addPreferencesFromResource so the preferences read and write
		// home_prefs, the file Storage also uses, rather than the default file.
		getPreferenceManager().setSharedPreferencesName("home_prefs");
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (getString(R.string.preferences_lock_enabled_key).equals(key)) {
			Intent service = new Intent(this, MainService.class);
			if (prefs.getBoolean(key, true)) {
				MyApplication.getInstance().getKeyguardLock().disableKeyguard();
				startService(service);
			} else {
				stopService(service);
				MyApplication.getInstance().getKeyguardLock().reenableKeyguard();
			}
		} else if (getString(R.string.preferences_launch_notification_key).equals(key)) {
			Intent service = new Intent(this, NotificationService.class);
			if (prefs.getBoolean(key, true)) {
				startService(service);
			} else {
				stopService(service);
			}
		} else if (getString(R.string.preferences_animation_key).equals(key)) {
			AnimationPrefs.animationType = prefs.getString(key, "value_shake");
		}
	}
}
