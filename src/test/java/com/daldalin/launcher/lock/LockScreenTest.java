/*
 * Tests the lock screen: a boot or screen-off broadcast leads MainService to start
 * IphoneLockscreenActivity. That activity shows a clock, the date, the weekday, a wallpaper and a
 * status bar, and offers slide-to-unlock, a PIN pad and a control centre dragged up from the
 * bottom. open writes preferences, starts the service, sends SCREEN_OFF, builds the activity from
 * the intent that broadcast started, and then reads the static rootView. Every gesture is
 * dispatched to that root or to one of its children. tearDown restores the locale and time zone
 * because some tests change the JVM defaults.
 */
package com.daldalin.launcher.lock;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldalin.launcher.MyApplication;
import com.daldalin.launcher.Phone;
import com.daldalin.launcher.R;
import com.daldalin.launcher.SettingsActivity;
import com.daldalin.launcher.launch.Home;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	/**
	 * Seven weekday slots in layout order. The tests expect Sunday in slot 0 under the default
	 * locale and Monday under Locale.UK, so a slot's id does not fix which day it shows.
	 */
	private static final int[] DAYS = {R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday, R.id.sunday};
	private final Application app = RuntimeEnvironment.getApplication();
	private final Locale locale = Locale.getDefault();
	private ActivityController<IphoneLockscreenActivity> controller;
	private IphoneLockscreenActivity lock;
	private ViewGroup root;

	@After
	public void tearDown() {
		if (lock != null) lock.finish();
		Locale.setDefault(locale);
		// null resets the default time zone to the system zone.
		TimeZone.setDefault(null);
	}

	/**
	 * Arguments alternate a key fragment and a value, each key becoming "preferences_" + fragment
	 * + "_key". For example, ("sound", true) stores a boolean under preferences_sound_key, while
	 * non-Boolean values are cast to String.
	 */
	private void open(Object... prefs) {
		SharedPreferences.Editor editor = app.getSharedPreferences("home_prefs", 0).edit();
		for (int i = 0; i < prefs.length; i += 2) {
			String key = "preferences_" + prefs[i] + "_key";
			if (prefs[i + 1] instanceof Boolean) editor.putBoolean(key, (Boolean) prefs[i + 1]);
			else editor.putString(key, (String) prefs[i + 1]);
		}
		editor.commit();
		Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		// The activity is built from the very intent started by the screen-off broadcast, so it
		// sees the same extras and flags.
		controller = Robolectric.buildActivity(IphoneLockscreenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		lock = controller.get();
		root = IphoneLockscreenActivity.rootView;
		ShadowLooper.idleMainLooper();
	}

	private View view(int id) {
		return root.findViewById(id);
	}

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void drag(float x0, float y0, float x1, float y1) {
		touch(root, MotionEvent.ACTION_DOWN, x0, y0);
		touch(root, MotionEvent.ACTION_MOVE, x1, y1);
		touch(root, MotionEvent.ACTION_UP, x1, y1);
	}

	private void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 1, 1);
		touch(v, MotionEvent.ACTION_UP, 1, 1);
	}

	/**
	 * Up to 500 rounds of a 10 ms real sleep plus 20 ms of looper time, then a final assertion so
	 * that a timeout fails the test.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(condition.getAsBoolean());
	}

	private int margin(int id, boolean top) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view(id).getLayoutParams();
		return top ? lp.topMargin : lp.leftMargin;
	}

	/**
	 * Messages such as "Wrong pin!" are read from the root's last child. The result is null when
	 * that child is not a TextView.
	 */
	private String message() {
		View last = root.getChildAt(root.getChildCount() - 1);
		return last instanceof TextView ? ((TextView) last).getText().toString() : null;
	}

	/**
	 * Exactly one slot may have its first sibling visible; a second hit fails the assertEquals.
	 * The marked day's typeface must also differ from the next slot's.
	 */
	private int markedDay() {
		int marked = -1;
		for (int i = 0; i < 7; i++) {
			if (((ViewGroup) view(DAYS[i]).getParent()).getChildAt(0).getVisibility() == View.VISIBLE) {
				assertEquals(-1, marked);
				marked = i;
			}
		}
		assertNotSame(((TextView) view(DAYS[(marked + 1) % 7])).getTypeface(), ((TextView) view(DAYS[marked])).getTypeface());
		return marked;
	}

	private Bitmap wallpaper() {
		return ((BitmapDrawable) view(R.id.inner_wrapper).getBackground()).getBitmap();
	}

	@Test
	public void bootAndScreenOffOpenTheLockScreen() {
		app.getSharedPreferences("home_prefs", 0).edit().putBoolean("preferences_lock_enabled_key", true).commit();
		// The boot broadcast is addressed to the app's own package. With the lock enabled, it
		// starts MainService.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), service.getComponent().getClassName());
		// Two start commands still leave exactly one screen-off receiver registered.
		Robolectric.buildService(MainService.class, service).create().startCommand(0, 1).startCommand(0, 2);
		int registered = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.broadcastReceiver instanceof Broadcast && w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)) registered++;
		assertEquals(1, registered);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertEquals(IphoneLockscreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Even with every preference cleared, setting up Home starts MainService.
		app.getSharedPreferences("home_prefs", 0).edit().clear().commit();
		Robolectric.buildActivity(Home.class).setup();
		boolean started = false;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
			started |= i.getComponent().getClassName().equals(MainService.class.getName());
		assertTrue(started);
	}

	@Test
	public void lockScreenShowsClockDateWeekdaysArrowsWallpaperAndStatusBar() throws Exception {
		open();
		TextView clock = (TextView) view(R.id.clock_big);
		await(() -> clock.getText().toString().equals(DateFormat.format("HH:mm", new Date()).toString()));
		assertEquals(View.GONE, view(R.id.period).getVisibility());
		assertEquals(DateFormat.format("MMMM d", new Date()).toString(), ((TextView) view(R.id.date)).getText().toString());
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, markedDay());
		ViewGroup arrows = (ViewGroup) view(R.id.anim_wrapper);
		Set<Bitmap> frames = new HashSet<>();
		for (int i = 0; i < arrows.getChildCount(); i++) frames.add(((BitmapDrawable) ((ImageView) arrows.getChildAt(i)).getDrawable()).getBitmap());
		assertEquals(17, frames.size());
		assertEquals(90, wallpaper().getWidth());
		ViewGroup bar = (ViewGroup) view(R.id.status_bar_ct);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertFalse(((TextView) bar.getChildAt(1)).getText().toString().isEmpty());
	}

	@Test
	public void settingsAndLocaleShapeTheLockScreen() throws Exception {
		// The offset equals 45,000,000 ms minus the time already elapsed in the UTC day, so local
		// time at the start of the test is 45,000,000 ms after midnight, which is 12:30.
		TimeZone.setDefault(new SimpleTimeZone((int) (45000000L - System.currentTimeMillis() % 86400000L), "12:30"));
		Locale.setDefault(Locale.UK);
		File file = new File(app.getCacheDir(), "wall.png");
		// A bundled wallpaper is copied into the cache directory and used as the custom lock
		// wallpaper, which the test later identifies by its 320 px width and by its path.
		Files.copy(app.getAssets().open("wallpapers/wallpaper1.png"), file.toPath());
		open("time_format", "12", "lock_wallpaper", "custom", "lock_wallpaper_custom", file.getPath(), "lock_status_bar_disabled", true);
		TextView clock = (TextView) view(R.id.clock_big);
		await(() -> clock.getText().toString().matches("12:3\\d"));
		assertEquals("PM", ((TextView) view(R.id.period)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.period).getVisibility());
		// Under Locale.UK, Monday (DAY_OF_WEEK 2) gives (2 + 5) % 7 = 0, and Sunday gives 6.
		assertEquals((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7, markedDay());
		assertEquals(320, wallpaper().getWidth());
		assertTrue(shadowOf(wallpaper()).getDescription().contains(file.getPath()));
		assertEquals(View.GONE, view(R.id.status_bar_ct).getVisibility());
	}

	@Test
	public void slidePastSixtyPercentUnlocks() {
		open();
		// A 193 px slide from x = 10 unlocks: the activity finishes, the root leaves the window,
		// and lockscreenActive is cleared.
		drag(10, 200, 203, 200);
		ShadowLooper.idleMainLooper();
		assertTrue(lock.isFinishing());
		assertFalse(root.isAttachedToWindow());
		assertFalse(MyApplication.getInstance().lockscreenActive);
	}

	@Test
	public void slideThresholdAndUnlockFeedbackAsSet() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Each media source reports a 100 ms duration, and the create listener collects every
		// player's shadow so that playback can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		open("sound", true);
		touch(root, MotionEvent.ACTION_DOWN, 10, 200);
		touch(root, MotionEvent.ACTION_MOVE, 201, 200);
		// While dragging, the lock view's left margin follows the finger: 201 - 10 = 191.
		assertEquals(191, margin(R.id.lockscreen, false));
		touch(root, MotionEvent.ACTION_UP, 201, 200);
		await(() -> margin(R.id.lockscreen, false) == 0);
		assertFalse(lock.isFinishing());
		// A 191 px slide springs back to 0, while 192 px unlocks.
		drag(10, 200, 202, 200);
		assertTrue(lock.isFinishing());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(R.raw.unlock, players.get(0).getSourceResId());
		assertFalse(shadowOf(vibrator).isVibrating());
		lock.finish();
		// With sound off and vibrate on, unlocking vibrates for 50 ms and creates no new player.
		open("sound", false, "vibrate", true);
		drag(10, 200, 202, 200);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
		assertEquals(1, players.size());
	}

	private View digit(String d) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, d, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) if (v instanceof Button) return v;
		throw new AssertionError(d);
	}

	@Test
	public void pinKeypadFollowsTheSwipeAndTheUntouchedPasscodeUnlocks() throws Exception {
		// SettingsActivity is set up before the lock screen opens, and with no PIN value stored,
		// 0000 unlocks.
		Robolectric.buildActivity(SettingsActivity.class).setup();
		open("lock_pin_enabled", true);
		// The PIN pad starts entirely off-screen to the left and follows the swipe until its
		// margin reaches 0 and the lock view's margin reaches 320.
		assertTrue(view(R.id.pin_container).getRight() <= 0);
		drag(10, 200, 300, 200);
		await(() -> margin(R.id.pin_container, false) == 0 && margin(R.id.lockscreen, false) == 320);
		assertFalse(lock.isFinishing());
		for (String d : new String[] {"0", "0", "0", "0"}) tap(digit(d));
		assertTrue(lock.isFinishing());
	}

	private boolean stepOn(int id) {
		// A step counts as lit when its drawable was created from pin_step_on.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId() == R.drawable.pin_step_on;
	}

	@Test
	public void wrongPinWarnsAndClearsAndCancelGoesBack() throws Exception {
		open("lock_pin_enabled", true, "lock_pin_value", "1234");
		drag(10, 200, 300, 200);
		await(() -> margin(R.id.pin_container, false) == 0);
		// Each digit entered lights one more step, so three digits light the first three steps.
		for (String d : new String[] {"1", "2", "3"}) tap(digit(d));
		assertTrue(stepOn(R.id.pin_step_1) && stepOn(R.id.pin_step_2) && stepOn(R.id.pin_step_3) && !stepOn(R.id.pin_step_4));
		// A wrong fourth digit keeps the lock open, shows "Wrong pin!" and clears all four steps.
		tap(digit("5"));
		assertFalse(lock.isFinishing());
		assertEquals("Wrong pin!", message());
		assertFalse(stepOn(R.id.pin_step_1) || stepOn(R.id.pin_step_2) || stepOn(R.id.pin_step_3) || stepOn(R.id.pin_step_4));
		// Cancel slides the lock view back to margin 0, after which a new swipe brings the pad
		// back for the correct 1234.
		Phone.press(view(R.id.cancel_btn), 0);
		await(() -> margin(R.id.lockscreen, false) == 0);
		drag(10, 200, 300, 200);
		await(() -> margin(R.id.pin_container, false) == 0);
		for (String d : new String[] {"1", "2", "3", "4"}) tap(digit(d));
		assertTrue(lock.isFinishing());
	}

	/**
	 * Every drag starts at y = 458, near the bottom edge, and moves straight up to the given y.
	 */
	private void dragControlCentreTo(int y) {
		drag(100, 458, 100, y);
	}

	@Test
	public void controlCentreTogglesAndLaunches() throws Exception {
		Phone.install("com.example.calculator", "Calculator");
		Phone.install("com.example.clock", "Clock");
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// Brightness mode is set to automatic before the lock screen opens, and the slider then
		// sets a manual brightness value.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		open();
		dragControlCentreTo(170);
		await(() -> margin(R.id.control_center_container, true) == 170);
		boolean wifiOn = wifi.isWifiEnabled();
		boolean btOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
		view(R.id.air_btn).performClick();
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		view(R.id.wifi_btn).performClick();
		assertEquals(!wifiOn, wifi.isWifiEnabled());
		view(R.id.bt_btn).performClick();
		assertEquals(!btOn, BluetoothAdapter.getDefaultAdapter().isEnabled());
		view(R.id.silent_btn).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		((SeekBar) view(R.id.brightness_slider)).setProgress(50);
		assertEquals(127, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		view(R.id.flash_btn).performClick();
		assertTrue(view(R.id.flash_btn).isSelected());
		// The camera is captured while the torch is on, so the test can check it is released when
		// the activity is destroyed.
		Camera torch = lock.camera;
		view(R.id.calc_btn).performClick();
		assertEquals("com.example.calculator", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		view(R.id.stopwatch_btn).performClick();
		assertEquals("com.example.clock", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		view(R.id.camera_btn2).performClick();
		assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(app).getNextStartedActivity().getAction());
		// Tearing down the activity must release the torch camera.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(torch).isReleased());
	}

	@Test
	public void controlCentreOpensPastSeventyPercentAndReportsWhatIsMissing() throws Exception {
		// These packages are installed with no activities, and no flash feature is declared.
		for (String name : new String[] {"com.example.calculatorwidget", "com.example.clockwidget"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		open();
		// A drag ending at 272 (186 px of travel) leaves the centre hidden and its button shown.
		dragControlCentreTo(272);
		await(() -> view(R.id.control_center_container).getVisibility() == View.GONE && view(R.id.control_center_btn).getVisibility() == View.VISIBLE);
		// A drag ending at 271 (187 px) opens the centre, and its top margin settles at 170.
		dragControlCentreTo(271);
		await(() -> margin(R.id.control_center_container, true) == 170);
		// Missing features are reported in the root's last TextView rather than by starting
		// anything.
		view(R.id.flash_btn).performClick();
		assertEquals("Flash not available", message());
		view(R.id.calc_btn).performClick();
		assertEquals("No calculator app found.", message());
		view(R.id.stopwatch_btn).performClick();
		assertEquals("No clock app found.", message());
	}

	@Test
	public void cameraButtonDraggedUpOpensTheCamera() {
		open();
		// Dragging the camera button up from (284, 434) to y = 204 starts IMAGE_CAPTURE and hides
		// the whole lock root.
		drag(284, 434, 284, 204);
		assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(View.INVISIBLE, root.getVisibility());
	}
}
