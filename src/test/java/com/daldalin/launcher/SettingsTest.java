/*
 * Robolectric tests that open the settings screen from Home and check that each setting takes
 * effect: the lock screen's clock, the status bar, the icon animation, the lock service and the
 * notification service. Other tests fire the notification's shortcuts and the booster, and check
 * which activity each starts and how the boost icon changes over time. The helpers open settings
 * through Home's menu, start the notification service to read its actions, and read the next
 * started activity, which each read consumes.
 */
package com.daldalin.launcher;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldalin.launcher.common.ZoomAnimation;
import com.daldalin.launcher.launch.Home;
import com.daldalin.launcher.launch.IconLayout;
import com.daldalin.launcher.lock.IphoneLockscreenActivity;
import com.daldalin.launcher.lock.MainService;
import com.fixxed.BoostActivity;
import com.fixxed.MoreActivity;
import com.fixxed.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Presses the view with id Menu.FIRST + 2 for 50 ms, expects that to start SettingsActivity,
	 * and builds that activity from the intent Home sent.
	 */
	private SettingsActivity openSettings(Home home) {
		Phone.press(home.getWindow().getDecorView().findViewById(Menu.FIRST + 2), 50);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Starting the service posts the notification; its actions come in the order they were added:
	 * app store, boost, more.
	 */
	private Notification.Action[] notificationActions() {
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		return notifications().getAllNotifications().get(0).actions;
	}

	/**
	 * Returns null when nothing more was started; each call takes one intent off the recorded
	 * list.
	 */
	private String started(Home home) {
		Intent next = shadowOf(home).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void timeFormatSetInSettingsShowsAmPmOnLockScreen() {
		SettingsActivity settings = openSettings(Robolectric.buildActivity(Home.class).setup().get());
		((ListPreference) settings.findPreference(app.getString(R.string.preferences_time_format_key))).setValue("12");
		assertEquals("12", app.getSharedPreferences("home_prefs", 0).getString(app.getString(R.string.preferences_time_format_key), null));
		Robolectric.buildActivity(IphoneLockscreenActivity.class).setup();
		TextView period = IphoneLockscreenActivity.rootView.findViewById(R.id.period);
		assertEquals(View.VISIBLE, period.getVisibility());
		assertTrue(Arrays.asList("AM", "PM").contains(period.getText().toString()));
	}

	@Test
	public void launcherSettingsReachHomeAndTheLockService() {
		SharedPreferences prefs = app.getSharedPreferences("home_prefs", 0);
		// Lock starts off, so checking it below changes the stored value and starts the service.
		prefs.edit().putBoolean(app.getString(R.string.preferences_lock_enabled_key), false).commit();
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		SettingsActivity settings = openSettings(home.get());
		((ListPreference) settings.findPreference(app.getString(R.string.preferences_animation_key))).setValue("value_zoom");
		((CheckBoxPreference) settings.findPreference(app.getString(R.string.preferences_launch_status_bar_enabled_key))).setChecked(true);
		// Clears the services started so far, so the next one read is the one the lock checkbox
		// starts.
		shadowOf(app).clearStartedServices();
		((CheckBoxPreference) settings.findPreference(app.getString(R.string.preferences_lock_enabled_key))).setChecked(true);
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The pause and resume let Home pick up the status bar setting before its view is checked.
		home.pause().resume();
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.status_bar_ct).getVisibility());
		IconLayout icon = MyApplication.getInstance().pageManager.getItem(0).icons.get(0);
		// A 600 ms press is longer than the platform's long-press timeout; with the zoom setting,
		// the icon's inner wrapper should then run a ZoomAnimation.
		Phone.press(icon, 600);
		assertTrue(icon.getInnerWrapper().getAnimation() instanceof ZoomAnimation);
	}

	@Test
	public void notificationSettingOffRemovesTheNotification() {
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		SettingsActivity settings = openSettings(Robolectric.buildActivity(Home.class).setup().get());
		((CheckBoxPreference) settings.findPreference(app.getString(R.string.preferences_launch_notification_key))).setChecked(false);
		// Unchecking only asks for the service to stop; destroying the controller runs onDestroy,
		// which cancels the notification.
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEquals(0, notifications().size());
	}

	@Test
	public void boostShortcutOnRunningHomeStartsBoost() {
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		// Drops whatever Home started while setting up, so the check below sees only the
		// shortcut's result.
		shadowOf(home.get()).getNextStartedActivity();
		// Action 1 is the boost shortcut, delivered to the running Home as a new intent.
		home.newIntent(shadowOf(notificationActions()[1].actionIntent).getSavedIntent());
		assertEquals(BoostActivity.class.getName(), started(home.get()));
	}

	@Test
	public void eachShortcutStartsHomeToItsScreen() {
		Notification.Action[] actions = notificationActions();
		// The app store shortcut is expected to start nothing, and boost and more to start their
		// activities.
		String[] expected = {null, BoostActivity.class.getName(), MoreActivity.class.getName()};
		for (int i = 0; i < 3; i++) {
			Intent shortcut = shadowOf(actions[i].actionIntent).getSavedIntent();
			Home home = Robolectric.buildActivity(Home.class, shortcut).setup().get();
			// Runs work Home posted up to 200 ms ahead before the started activity is read.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
			assertEquals(expected[i], started(home));
		}
	}

	@Test
	public void boostKillsBackgroundAppsAndShowsResult() {
		ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		// One process holding two packages: BoostActivity kills each one, camera last, so the
		// shadow reports camera as the last background package and the text counts 2.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.example.maps", 42, new String[]{"com.example.maps", "com.example.camera"});
		am.setProcesses(Arrays.asList(process));
		BoostActivity boost = Robolectric.buildActivity(BoostActivity.class).setup().get();
		assertEquals("com.example.camera", am.getBackgroundPackage());
		// The content view's first child is the TextView that BoostActivity set.
		TextView result = (TextView) ((ViewGroup) boost.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(result.getText().toString(), result.getText().toString().contains("2 apps closed"));
	}

	@Test
	public void boostIconTurnsRedAfterCacheDelay() {
		// With a 5000 ms delay, the icon after boosting is still green at 4000 ms and red by 5000
		// ms.
		app.getSharedPreferences("CACHE", 0).edit().putLong("delay", 5000).commit();
		Robolectric.buildActivity(Home.class).setup();
		// Every start must resolve to a declared activity, so the click's intent is checked
		// against the manifest.
		shadowOf(app).checkActivities(true);
		IconLayout.boostIcon.performClick();
		// The click is expected to start BoostActivity within 3 seconds.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent boost = shadowOf(app).getNextStartedActivity();
		assertEquals(BoostActivity.class.getName(), boost.getComponent().getClassName());
		Robolectric.buildActivity(BoostActivity.class, boost).setup();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(R.drawable.booster_green, shadowOf(IconLayout.boostIcon.appIconView.getDrawable()).getCreatedFromResId());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(R.drawable.booster_red, shadowOf(IconLayout.boostIcon.appIconView.getDrawable()).getCreatedFromResId());
	}
}
