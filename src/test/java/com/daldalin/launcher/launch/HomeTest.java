/*
 * Exercises Home's behaviour apart from dragging: page and dock layout, what tapping each icon
 * starts, layout persistence across restarts and package broadcasts, wallpaper and status bar
 * settings, options menu entries, the rate popup, the calendar alarm, restart after a restored
 * instance, the update dialog, the saved layout format, dock slots and the music fallback.
 * Settings are written straight into the "home_prefs" shared preferences before an activity is
 * built. Results are read from the Robolectric shadows' records of started activities, services
 * and alarms. waitFor polls with real sleeps while idling the main looper, for work that completes
 * off the main thread.
 */
package com.daldalin.launcher.launch;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldalin.launcher.MyApplication;
import com.daldalin.launcher.Phone;
import com.daldalin.launcher.R;
import com.daldalin.launcher.SettingsActivity;
import com.daldalin.launcher.common.RestartService;
import com.daldalin.launcher.common.WallpaperDrawable;
import com.daldalin.launcher.data.LayoutData;
import com.fixxed.BoostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static android.provider.MediaStore.INTENT_ACTION_MUSIC_PLAYER;
import static android.view.Menu.FIRST;
import static android.view.Window.FEATURE_OPTIONS_PANEL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The https store page for the launcher's own package. It is expected from the rate popup's ok
	 * button and from the rate menu item once a browser can handle https.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.daldalin.launcher";
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * commit writes synchronously, so the value is in place before the next activity or callback
	 * reads it.
	 */
	private void pref(String key, String value) {
		app.getSharedPreferences("home_prefs", 0).edit().putString(key, value).commit();
	}

	private static ActivityController<Home> start() {
		return Robolectric.buildActivity(Home.class).setup();
	}

	private static List<String> titles(List<IconLayout> icons) {
		return icons.stream().map(icon -> icon.appInfo.title).collect(Collectors.toList());
	}

	private static AppsPage page(int index) {
		return MyApplication.getInstance().pageManager.getItem(index);
	}

	/**
	 * The dock is searched before the pages, and the first icon whose title matches is returned,
	 * or null if none matches.
	 */
	private static IconLayout icon(Home home, String title) {
		return Stream.concat(home.dock.getApplications().stream(), MyApplication.getInstance().pageManager.pages.stream().flatMap(page -> page.icons.stream()))
				.filter(icon -> icon.appInfo.title.equals(title)).findFirst().orElse(null);
	}

	private static Intent tap(Home home, String title) {
		icon(home, title).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Runs up to 2000 rounds of a 10 ms real sleep plus a main-looper idle, about 20 s in all. It
	 * then asserts the condition once more, so a timeout fails the test.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 2000 && !done.call(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	/**
	 * Adds an https VIEW filter to Browser's main activity, so that an https store link can
	 * resolve once activity checking is turned on.
	 */
	private void installBrowser() {
		Phone.install("com.example.browser", "Browser");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.browser", "com.example.browser.Main"), filter);
	}

	private static void touch(View view) {
		// A down and an up at (0, 0) at time 0 form a tap for views that react to touch events
		// rather than to performClick.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static Intent menu(Home home, int id) {
		// Fires an options-menu item by id without showing the menu, then returns the next started
		// activity, or null if the item started none.
		home.getWindow().performPanelIdentifierAction(FEATURE_OPTIONS_PANEL, id, 0);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void homeShowsPagesDotsAndDockAndSwipes() {
		Phone.installSome();
		for (int i = 0; i < 10; i++) Phone.install("com.example.app" + i, "App " + i);
		Home home = start().get();
		// With ten extra apps, page 0 begins with the special items followed by App 0, and the
		// overflow (Calendar, Camera, Clock, Maps) fills page 1, giving two pages.
		assertEquals(List.of("Search", "App Store", "Boost", "Offers", "Games", "App 0"), titles(page(0).icons).subList(0, 6));
		assertEquals(List.of("Calendar", "Camera", "Clock", "Maps"), titles(page(1).icons));
		assertEquals(2, Home.appPager.getAdapter().getCount());
		assertEquals(List.of("Phone", "Mail", "Chrome", "Music"), titles(home.dock.getApplications()));
		// Scrolling forward twice from page 0 stops at the last page, index 1.
		home.scrollPages(1);
		home.scrollPages(1);
		assertEquals(1, Home.appPager.getCurrentItem());
	}

	@Test
	public void tappingIconsLaunchesAppsAndSpecialItems() throws Exception {
		Phone.installSome();
		installBrowser();
		pref("offers_string", "https://offer.example/a, https://offer.example/b");
		// offerLinks is static and survives between tests, so it is cleared to force a reload from
		// the new offers_string setting.
		IconLayout.offerLinks = null;
		Home home = start().get();
		assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"), tap(home, "Maps").getComponent());
		assertEquals("http://www.searchmobileonline.com/?pubid=YOUR_PUB_ID", tap(home, "Search").getDataString());
		assertEquals("https://play.google.com/store/apps/developer?id=Sample+Labs", tap(home, "App Store").getDataString());
		assertEquals("http://www.google.com", tap(home, "Chrome").getDataString());
		assertEquals(Intent.ACTION_DIAL, tap(home, "Phone").getAction());
		assertTrue(tap(home, "Mail").hasCategory(Intent.CATEGORY_APP_EMAIL));
		// The Music icon's launch intent is resolved later, so the test idles 6 s and then polls
		// until the action is the music player's.
		idle(6000);
		waitFor(() -> INTENT_ACTION_MUSIC_PLAYER.equals(icon(home, "Music").launchIntent.getAction()));
		assertEquals(INTENT_ACTION_MUSIC_PLAYER, tap(home, "Music").getAction());
		// With activity checking on, an intent that no activity can handle is not recorded, so
		// tapping Games yields null.
		shadowOf(app).checkActivities(true);
		assertNull(tap(home, "Games"));
		waitFor(() -> IconLayout.offerLinks != null);
		assertTrue(tap(home, "Offers").getDataString().matches("https://offer.example/[ab]"));
		// Boost starts nothing immediately. Its BoostActivity only starts after 2 s of looper
		// time.
		assertNull(tap(home, "Boost"));
		idle(2000);
		assertEquals(new ComponentName(home, BoostActivity.class), shadowOf(home).getNextStartedActivity().getComponent());
	}

	@Test
	public void layoutKeptAcrossRestartsAndFollowsInstalls() {
		Phone.installSome();
		for (int i = 0; i < 7; i++) Phone.install("com.example.app" + i, "App " + i);
		ActivityController<Home> first = start();
		IconLayout search = icon(first.get(), "Search");
		// Detaching Search and reinserting it at index 1 swaps it with App Store. That order and
		// the current page 1 must both survive a destroy and restart.
		page(0).detachIcon(search);
		page(0).insertIcon(search, 1, false, true);
		Home.appPager.setCurrentItem(1);
		first.pause().stop().destroy();
		Home home = start().get();
		assertEquals(List.of("App Store", "Search"), titles(page(0).icons).subList(0, 2));
		assertEquals(1, Home.appPager.getCurrentItem());
		Phone.install("com.example.notes", "Notes");
		// After PACKAGE_ADDED and 1.5 s of idling, Notes is appended to the last page after Maps.
		home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
		idle(1500);
		assertEquals(List.of("Maps", "Notes"), titles(page(1).icons));
		// Both the activity and the package are removed from the package manager before
		// PACKAGE_REMOVED is sent, so the reload finds Notes gone.
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.notes", "com.example.notes.Main"));
		shadowOf(app.getPackageManager()).removePackage("com.example.notes");
		home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
		idle(1500);
		assertEquals(List.of("Maps"), titles(page(1).icons));
	}

	/**
	 * Makes WallpaperManager.peekDrawable return an empty ColorDrawable for the wallpaper test
	 * below.
	 */
	@Implements(WallpaperManager.class)
	public static class SystemWallpaper {
		@Implementation
		protected Drawable peekDrawable() {
			return new ColorDrawable();
		}
	}

	@Test
	@Config(shadows = SystemWallpaper.class)
	public void wallpaperFollowsSetting() {
		ActivityController<Home> controller = start();
		Home home = controller.get();
		// With no setting, the decor background is a bitmap 90 px wide.
		assertEquals(90, ((BitmapDrawable) home.getWindow().getDecorView().getBackground()).getBitmap().getWidth());
		// A "custom" value takes effect on the next resume, swapping the background for a
		// WallpaperDrawable.
		pref("preferences_launch_wallpaper_key", "custom");
		controller.pause().resume();
		assertTrue(home.getWindow().getDecorView().getBackground() instanceof WallpaperDrawable);
		pref("preferences_launch_wallpaper_key", "transparent");
		// "transparent" with one camera registered puts a CameraPreview inside camSurface on the
		// next resume.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		controller.pause().resume();
		assertTrue(((ViewGroup) home.findViewById(R.id.camSurface)).getChildAt(0) instanceof CameraPreview);
	}

	@Test
	public void optionsMenuItems() {
		Home home = start().get();
		// Item ids FIRST + 2 to FIRST + 6 map to app settings, system settings, an item that
		// starts no activity, rate, and feedback mail.
		assertEquals(new ComponentName(home, SettingsActivity.class), menu(home, FIRST + 2).getComponent());
		assertEquals(android.provider.Settings.ACTION_SETTINGS, menu(home, FIRST + 3).getAction());
		assertNull(menu(home, FIRST + 4));
		assertEquals("mailto:?subject=Feedback%20Launcher", menu(home, FIRST + 6).getDataString());
		// Without activity checking, the market: link is recorded. After a browser is added and
		// checking is on, the same item starts the https store page instead.
		assertEquals("market://details?id=com.daldalin.launcher", menu(home, FIRST + 5).getDataString());
		installBrowser();
		shadowOf(app).checkActivities(true);
		assertEquals(STORE, menu(home, FIRST + 5).getDataString());
	}

	@Test
	public void ratePopupOnTenthResume() {
		ActivityController<Home> controller = start();
		Home home = controller.get();
		// Nine pause/resume cycles plus the resume in setup make ten resumes, which shows the
		// popup; closeBtn dismisses it.
		for (int i = 1; i < 10; i++) controller.pause().resume();
		touch(home.findViewById(R.id.closeBtn));
		assertNull(home.findViewById(R.id.closeBtn));
		// Ten more resumes show it again. Tapping ok removes it and opens the store page.
		for (int i = 0; i < 10; i++) controller.pause().resume();
		touch(home.findViewById(R.id.okBtn));
		assertNull(home.findViewById(R.id.okBtn));
		assertEquals(STORE, shadowOf(home).getNextStartedActivity().getDataString());
		// Once ok has been tapped, ten more resumes no longer bring the popup back.
		for (int i = 0; i < 10; i++) controller.pause().resume();
		assertNull(home.findViewById(R.id.okBtn));
	}

	@Test
	public void statusBarShownWhenSet() {
		app.getSharedPreferences("home_prefs", 0).edit().putBoolean("preferences_launch_status_bar_enabled_key", true).commit();
		Home home = start().get();
		ViewGroup bar = home.findViewById(R.id.status_bar_ct);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Child 1 of the bar holds the time, such as 9:05 followed by any suffix.
		assertTrue(((TextView) bar.getChildAt(1)).getText().toString().matches("\\d+:\\d\\d.*"));
	}

	@Test
	public void calendarIconRedrawnByAlarm() {
		Phone.installSome();
		Home home = start().get();
		AppIconView calendar = icon(home, "Calendar").appIconView;
		// The calendar icon's view is also kept in the static AppIconView.calendarView.
		assertSame(calendar, AppIconView.calendarView);
		Drawable before = calendar.getDrawable();
		ShadowAlarmManager alarms = shadowOf(home.getSystemService(AlarmManager.class));
		long first = alarms.peekNextScheduledAlarm().getTriggerAtMs();
		// The "com.calendar.cucu" broadcast redraws the icon with a new drawable and schedules the
		// next alarm later than the first one.
		home.sendBroadcast(new Intent("com.calendar.cucu"));
		ShadowLooper.idleMainLooper();
		assertNotSame(before, calendar.getDrawable());
		assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() > first);
	}

	@Test
	public void restoredInstanceRestartsHome() {
		Bundle saved = new Bundle();
		saved.putBoolean("restored", true);
		// A saved bundle with "restored" set makes onCreate finish at once and start
		// RestartService; running that service starts Home again.
		assertTrue(Robolectric.buildActivity(Home.class).create(saved).get().isFinishing());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, RestartService.class), service.getComponent());
		Robolectric.buildService(RestartService.class, service).create().startCommand(0, 1);
		assertEquals(new ComponentName(app, Home.class), shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void updateDialogOffersCachedLink() throws Exception {
		pref("pushlink", "https://update.example/launcher.apk");
		Home home = start().get();
		// Threads are recorded before the check, so that only threads started by checkForUpdate
		// are joined, for up to 20 s each.
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		home.checkForUpdate();
		for (Thread thread : Thread.getAllStackTraces().keySet()) if (!running.contains(thread)) thread.join(20000);
		ShadowLooper.idleMainLooper();
		// The first pushlink value leads to no dialog. The store link for another package below
		// does produce the "NEW VERSION" dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		String update = "https://play.google.com/store/apps/details?id=com.example.newlauncher";
		pref("pushlink", update);
		home.checkForUpdate();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("NEW VERSION", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(update, shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void saveAppOrderSkipsEmptyPages() throws Exception {
		Phone.installSome();
		Home home = start().get();
		// Builds a folder from Calculator and Clock, adds an empty second folder page and an empty
		// main page 1, and moves Maps onto a new page 2.
		IconLayout folder = page(0).mergeIcons(new ArrayList<IconLayout>(List.of(icon(home, "Calculator"), icon(home, "Clock"))));
		((IconPage) folder.outerWrapper.getChildAt(0)).folderPager.createPage(1);
		MyApplication.getInstance().pageManager.createPage(1);
		IconLayout maps = icon(home, "Maps");
		page(0).detachIcon(maps);
		MyApplication.getInstance().pageManager.createPage(2).insertIcon(maps, -1, false, true);
		home.saveAppOrder();
		LayoutData saved = LayoutData.parse(app.getSharedPreferences("home_prefs", 0).getString("layout", null));
		// The empty page 1 is skipped, so two pages are saved and Maps' page is stored with index
		// 1. The folder, at slot 5 of page 0, keeps only its non-empty page.
		assertEquals(2, saved.pages.size());
		assertEquals(1, saved.pages.get(1).index);
		assertEquals("Maps", saved.pages.get(1).apps.get(0).title);
		assertEquals(1, saved.pages.get(0).apps.get(5).folderPages.size());
		assertEquals(4, saved.dock.get(0).apps.size());
	}

	@Test
	public void dockHasFourSlots() {
		Home home = start().get();
		DockLayout dock = home.dock;
		// Four dock icons fill the dock. Removing Mail frees a slot, so the dock then accepts a
		// drop.
		assertFalse(dock.canAcceptDrop());
		dock.detachIcon(icon(home, "Mail"), false, true);
		assertTrue(dock.canAcceptDrop());
		idle(500);
		// Each slot is a quarter of the screen width. The icon at index 2 sits at cell / 2 + 2 *
		// cell; for example, a 320 px screen gives 80 px cells and an x of 200.
		int cell = Home.getLauncherConfig().getScreenWidth() / 4;
		assertEquals(cell / 2 + 2 * cell, dock.getApplications().get(2).getX(), 0.5);
	}

	@Test
	public void ratePopupCountSurvivesRestart() {
		ActivityController<Home> first = start();
		// Setup plus eight cycles is nine resumes, so there is no popup yet.
		for (int i = 1; i < 9; i++) first.pause().resume();
		assertNull(first.get().findViewById(R.id.okBtn));
		first.pause().stop().destroy();
		// The restarted activity's first resume is the tenth, so the popup appears only if the
		// count was kept across the restart.
		assertNotNull(start().get().findViewById(R.id.okBtn));
	}

	/**
	 * Clears launchIntent and waits for openMusicPlayer to set it again, since the intent is
	 * filled in asynchronously.
	 */
	private static Intent music(IconLayout icon) throws Exception {
		icon.launchIntent = null;
		IconLayout.openMusicPlayer(icon);
		waitFor(() -> icon.launchIntent != null);
		return icon.launchIntent;
	}

	@Test
	public void musicIconFallsBackToCachedApp() throws Exception {
		Phone.install("com.example.player", "Player");
		IconLayout icon = icon(start().get(), "Music");
		// When the cached package in music_link is installed, it is launched directly. When it is
		// absent, its market details page is opened instead.
		pref("music_link", "com.example.player");
		assertEquals("com.example.player", music(icon).getComponent().getPackageName());
		pref("music_link", "com.example.absent");
		assertEquals("market://details?id=com.example.absent", music(icon).getDataString());
	}
}
