/*
 * Runs the launcher's home screen: it builds a pager of icon pages plus a dock from the
 * application's stored layout, sizes the grid from the screen, and writes the icon order back to
 * storage on pause and whenever edit mode removes pages. Edit mode is shared state: startEditMode
 * appends a spare page and tells every page, and endEditMode drops an empty last page, shifts
 * later indices and rebuilds. Lifecycle callbacks handle the wallpaper (system, bundled asset, or
 * a camera preview when set to transparent), the optional in-app status bar, ads, a nightly
 * calendar-icon refresh, receivers for wallpaper and package changes, a periodic store-listing
 * check and a rate prompt. Much of this state lives in static fields that onCreate sets, so it
 * reflects the most recently created instance.
 */
package com.daldalin.launcher.launch;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fixxed.BoostActivity;
import com.fixxed.MoreActivity;
import com.fixxed.NotificationService;
import com.flurry.android.FlurryAgent;
import com.ironsource.mobilcore.MobileCore;
import com.jirbo.adcolony.AdColony;
import com.daldalin.launcher.MyApplication;
import com.daldalin.launcher.R;
import com.daldalin.launcher.SettingsActivity;
import com.daldalin.launcher.common.AnimationPrefs;
import com.daldalin.launcher.common.BitmapUtils;
import com.daldalin.launcher.common.PageManager;
import com.daldalin.launcher.common.RestartService;
import com.daldalin.launcher.common.StatusBarController;
import com.daldalin.launcher.common.WallpaperDrawable;
import com.daldalin.launcher.data.AppInfo;
import com.daldalin.launcher.data.LauncherConfig;
import com.daldalin.launcher.data.LayoutData;
import com.daldalin.launcher.data.PageData;
import com.daldalin.launcher.launch.drag.IconLongClickListener;
import com.daldalin.launcher.lock.IphoneLockscreenActivity;
import com.daldalin.launcher.lock.MainService;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashHideListener;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.CustomViewPager;
import com.viewpagerindicator.PageIndicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 
 * Main activity of the launcher. Holds a ViewPager whose pages contain
 * the app icons, plus the dock below it.
 * 
 */

@SuppressLint("NewApi")
public class Home extends FragmentActivity {

	/**
	 * Private preferences file "home_prefs", opened in onCreate. It holds the current page, the
	 * pushed update link and the rate-prompt state, so methods that read it must run after
	 * onCreate.
	 */
	public SharedPreferences prefs;

	/**
	 * Set by PackageChangeReceiver on every package broadcast and cleared in onCreate.
	 */
	public static boolean packageChanged;

	public int pageIndex = 0;

	public IconPage openFolder = null;

	/** The running Home instance. */
	public static FragmentActivity instance;

	/** The currently focused layout */
	private static IconLayout focusedLayout = null;

	/**
	 * Shared pager of icon pages. It stays null until the first rebuildPages, and several
	 * callbacks check for that before using it.
	 */
	public static CustomViewPager appPager;

	/**
	 * Spare page appended at the end when edit mode starts. editModePageEmpty records that nothing
	 * was dropped on it, which lets startEditMode append the same object again instead of creating
	 * a new one.
	 */
	public static AppsPage editModePage;
	public static boolean editModePageEmpty;

	/**
	 * Reset to zero in onCreate.
	 */
	public static int pendingOffset = 0;

	public static int spareCounter = 0;

	/** Last applied wallpaper setting */
	private static String lastWallpaper;

	/**
	 * Sizes computed by computeLayoutSizes; each call replaces the whole object.
	 */
	public static LauncherConfig launcherConfig;

	public DockLayout dock;

	public IconLayout iconLayout;

	/**
	 * Bound to appPager in rebuildPages and refreshed whenever edit mode adds or removes a page.
	 */
	private static PageIndicator pageIndicator;

	/**
	 * onResume shifts this container's top margin by the status-bar height when the in-app status
	 * bar is shown.
	 */
	public static RelativeLayout folderLabelContainer;
	/**
	 * Both receivers are registered in registerReceivers and unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private final BroadcastReceiver packageReceiver = new PackageChangeReceiver();

	public boolean homeReady = false;
	/**
	 * Read in onPause to decide whether an open folder must be closed before edit mode ends.
	 */
	public boolean isLocked = false;
	public boolean spareFlag = false;

	/**
	 * Counts resumes for checkStoreListing. Starting at -3 puts the first check on the third
	 * resume and each later one on every fifth.
	 */
	int ratingCheckCounter = -3;
	/**
	 * Created in onCreate; unlockLauncher posts to it, so that method is only usable after
	 * onCreate.
	 */
	public Handler handler;
	/**
	 * False while the launcher is locked, and for 400 ms after unlocking.
	 */
	boolean interactive = true;

	private StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * Daily calendar refresh: the receiver, the broadcast it listens for and the alarm that fires
	 * it. All three are set up in onCreate and torn down in onDestroy.
	 */
	private BroadcastReceiver calendarReceiver;
	private PendingIntent alarmIntent;
	private AlarmManager alarmManager;

	// for showing rate popup
	boolean showRatePopup;
	/**
	 * Resumes counted toward the next rate prompt. Saved as "showRateCount" in onDestroy and read
	 * back in onCreate.
	 */
	int rateCount = 0;

	public static LauncherConfig getLauncherConfig() {
		return launcherConfig;
	}

	// status bar handler
	private StatusBarController statusBarController;

	/** Camera stuff */
	private Camera camera;
	/**
	 * Preview view placed in cameraContainer while the wallpaper setting is "transparent".
	 */
	private CameraPreview cameraPreview;
	private FrameLayout cameraContainer;
	/**
	 * Set by onResume from the wallpaper setting; true means the camera preview stands in for the
	 * background.
	 */
	private boolean transparentWallpaper;

	/** Opens up the camera */
	public static Camera openCamera() {
		// Returns null when the camera cannot be opened, because every failure is swallowed and
		// callers get no other signal. The 90 degree display orientation turns the preview upright
		// on a portrait screen.
		Camera camera = null;
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
		}
		catch (Exception e) {
			// do nothing
		}
		return camera;
	}

	public static void showBoosterIcon() {

		// The delay comes from the "CACHE" preferences and defaults to 90000 ms (90 s).
		// Home.instance must be set, and IconLayout.boostIcon must exist when the runnable fires.
		// The new Handler binds to the calling thread's looper.
		final long delay = instance.getSharedPreferences("CACHE", 0).getLong("delay", 90000);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = instance.getResources().getDrawable(R.drawable.booster_red);
				IconLayout.boostIcon.appIconView.setImageDrawable(drawable);
			}
		}, delay);
	}

	/**
	 * Registers the wallpaper and package listeners.
	 */
	private void registerReceivers() {

		// Wallpaper changes are delivered to WallpaperChangeReceiver.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry the package as a "package:" data URI, so without this scheme
		// the filter would match none of them.
		packageFilter.addDataScheme("package");
		registerReceiver(packageReceiver, packageFilter);
	}

	private void initStatusBarHelper() {
		statusBarController = new StatusBarController(this);
	}

	/**
	 * create rate popup
	 */
	private void showRatePopup() {
		// The overlay is inflated without a parent and then added to the root container at full
		// size, so it covers the launcher.
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final RelativeLayout rateLayout = (RelativeLayout)inflater.inflate(R.layout.rate_layout, null);
		RelativeLayout parentLayout = (RelativeLayout)findViewById(R.id.parentcontainer);
		parentLayout.addView(rateLayout);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rateLayout.setLayoutParams(params);

		final View closeBtn = rateLayout.findViewById(R.id.closeBtn);
		final View box = rateLayout.findViewById(R.id.box);
		// Posting waits until the overlay has been laid out, because the box position and the
		// button sizes are zero before that. The close button then sits over the box's top-left
		// corner, pulled outward by 1/2.5 of its size: a 50 px button moves 20 px up and 20 px
		// left.
		rateLayout.post(new Runnable() {

			@Override
			public void run() {
				closeBtn.setX(box.getX() - closeBtn.getWidth() / 2.5f);
				closeBtn.setY(box.getY() - closeBtn.getHeight() / 2.5f);
				rateLayout.setVisibility(View.VISIBLE);
			}
		});

		// swallow touches so they do not reach the launcher below
		rateLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		rateLayout.findViewById(R.id.closeBtn).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The button dims to 60% alpha while pressed and is restored on release; only
				// ACTION_UP closes the overlay.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rateLayout.findViewById(R.id.closeBtn).setAlpha(0.6f);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					rateLayout.findViewById(R.id.closeBtn).setAlpha(1f);
					RelativeLayout parentLayout = (RelativeLayout)findViewById(R.id.parentcontainer);
					parentLayout.removeView(rateLayout);
				}
				return true;
			}
		});

		rateLayout.findViewById(R.id.okBtn).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rateLayout.findViewById(R.id.okBtn).setAlpha(0.6f);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					rateLayout.findViewById(R.id.okBtn).setAlpha(1f);
					// Accepting turns the prompt off for good by storing showRatePopup=false. It
					// then opens the app's store page and removes the overlay.
					showRatePopup = false;
					prefs.edit().putBoolean("showRatePopup", showRatePopup).commit();
					String url = (new StringBuilder("https://play.google.com/store/apps/details?id=")).append(getPackageName()).toString();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);

					RelativeLayout parentLayout = (RelativeLayout)findViewById(R.id.parentcontainer);
					parentLayout.removeView(rateLayout);
				}
				return true;
			}
		});
	}

	//
	// Move the dock up or down
	//
	public void animateDockIn(float start, float end) {

		dock.setVisibility(View.VISIBLE);
		AnimationSet up = new AnimationSet(false);
		// start and end are fractions of the dock's own height on the Y axis: (0, 1) slides it
		// down out of view, and (1, 0) brings it back.
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, start, Animation.RELATIVE_TO_SELF, end);
		up.setDuration(200);
		up.addAnimation(ta);
		// fillAfter holds the dock at the end position once the 200 ms animation finishes; the
		// view's layout position itself never moves.
		up.setFillAfter(true);
		dock.startAnimation(up);
	}

	//
	// Scroll the pages left or right
	//
	public void scrollPages(int direction) {
		final MyApplication app = MyApplication.getInstance();
		// Rejects moves past either end. On page 0 with direction -1 the wanted index is -1, so
		// nothing happens; on the last of 3 pages with +1 it is 3, equal to the count, and is also
		// rejected.
		int wantedIndex = appPager.getCurrentItem() + direction;
		if (wantedIndex < 0) return;
		if (wantedIndex >= app.pageManager.getPageCount()) return;
		appPager.setCurrentItem(appPager.getCurrentItem() + direction, true);
	}

	//
	// Set the focused layout
	//
	public void setFocusedLayout(IconLayout layout) {

		// Keeps the static focusedLayout and the instance field iconLayout in step.
		focusedLayout = layout;
		iconLayout = layout;
	}

	//
	// Start edit mode: add an empty page at the end and notify all pages
	//
	public void startEditMode(IconLayout layout, boolean poppingDown) {

		final MyApplication app = MyApplication.getInstance();

		// endEditMode and onPause test this application-wide flag.
		app.editMode = true;

		// A new spare page is made unless the previous one is still known to be empty; in that
		// case the same object is appended again.
		if ((editModePage == null) || (!editModePageEmpty)) {

			editModePage = new AppsPage();
			// Its index is the current page count, which is the slot it is about to fill. Its
			// animation and popup choices are then copied from page 0, so at least one page must
			// already exist.
			editModePage.index = app.pageManager.getPageCount();
			app.pageManager.addPage(editModePage);

			// use same animation choice as before
			editModePage.animationChoice = app.pageManager.getItem(0).animationChoice;

			// use same show popup choice as before
			editModePage.popupChoice = app.pageManager.getItem(0).popupChoice;

			editModePageEmpty = true;
		}
		else {

			app.pageManager.addPage(editModePage);
		}

		// The indicator learns of the extra page before the pages are told that edit mode started.
		pageIndicator.notifyDataSetChanged();

		// Every page, the new one included, is told that edit mode began; the dock then refreshes
		// for the given layout.
		for (int ii = 0; ii < app.pageManager.getPageCount(); ++ii) {

			app.pageManager.pages.get(ii).onEditModeStarted();
		}

		dock.refreshIcon(layout);
	}

	//
	// End edit mode
	//
	public void endEditMode(boolean showAnimation) {

		final MyApplication app = MyApplication.getInstance();
		// Does nothing when edit mode is off, so repeated calls from the back key and onPause
		// change nothing.
		if (app.editMode) {

			app.editMode = false;

			// A page whose container holds exactly two children is treated as empty. An empty last
			// page is removed; otherwise the spare page has received icons and editModePageEmpty
			// is cleared so it is not reused.
			if (app.pageManager.pages.get(app.pageManager.getPageCount() - 1).container.getChildCount() == 2) {
				app.pageManager.removePage(app.pageManager.getPageCount() - 1);
				pageIndicator.notifyDataSetChanged();
			}
			else {

				editModePageEmpty = false;
			}

			MyApplication.getInstance().editMode = false;
			boolean refreshApps = false;

			for (int ii = 0; ii < app.pageManager.getPageCount(); ++ii) {

				app.pageManager.pages.get(ii).onEditModeEnded();

				try {

					// For each empty page still in the list, the index of every later page, and
					// the fragmentIndex of its icons, drop by one. For example, an empty page at
					// index 1 of 4 moves pages 2 and 3 to indices 1 and 2. An exception for one
					// page is swallowed and the loop goes on.
					if (app.pageManager.pages.get(ii).container.getChildCount() == 2) {
						// shift the indices of the following pages down by one
						for (int jj = ii + 1; jj < app.pageManager.getPageCount(); ++jj) {
							app.pageManager.pages.get(jj).index -= 1;
							for (int kk = 0; kk < app.pageManager.pages.get(jj).icons.size(); ++kk) {
								app.pageManager.pages.get(jj).icons.get(kk).appInfo.fragmentIndex = app.pageManager.pages.get(jj).index;
							}
						}
						refreshApps = true;
					}
				}
				catch (Exception ex) {}
			}

			// When any empty page was found, the order is saved first. The pages are then rebuilt
			// from that saved layout, which saveAppOrder writes without empty pages.
			if (refreshApps) {

				//
				// save icons in apps page
				//
				saveAppOrder();

				editModePage = null;
				app.pageManager.clear();
				rebuildPages();
			}
			dock.showIcons();

			//
			// reset animation
			//
			AnimationPrefs.getInstance().reset();

			// An icon hidden by the long-click handler is made visible again and the selection is
			// cleared.
			if (IconLongClickListener.selectedLayout != null) {
				IconLongClickListener.selectedLayout.getInnerWrapper().setVisibility(View.VISIBLE);
				IconLongClickListener.selectedLayout = null;
			}
		}
	}

	//
	// Override KeyEvents
	//
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Every back key-down is consumed. An open folder on the current page is closed first;
		// otherwise edit mode ends. The activity therefore never finishes from back, and
		// onBackPressed is not reached by the back key. Errors such as an out-of-range page are
		// ignored.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: {
				try {
					if (appPager != null) {
						final AppsPage page = MyApplication.getInstance().pageManager.pages.get(appPager.getCurrentItem());
						if (page.holdsOpenFolder) {
							page.closeOpenFolder(); return true;
						}

						// leave edit mode
						endEditMode(false);
					}
				}
				catch (Exception ex) {}

				return true;
			}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	//
	// Compute screen, page, cell and icon sizes
	//
	public void computeLayoutSizes() {

		final LauncherConfig cl = new LauncherConfig();

		final Display display = getWindowManager().getDefaultDisplay();
		// Display.getSize needs API 13; older releases use getWidth and getHeight instead.
		if (Build.VERSION.SDK_INT >= 13) {

			Point sizeScreen = new Point();
			display.getSize(sizeScreen);

			cl.setScreenWidth(sizeScreen.x);
			cl.setScreenHeight(sizeScreen.y);
		}
		else {

			cl.setScreenWidth(display.getWidth());
			cl.setScreenHeight(display.getHeight());
		}

		// The pager height is the screen height minus the dock, status bar and indicator heights.
		float notificationBarSize = getResources().getDimension(R.dimen.dock_height) + getResources().getDimension(R.dimen.status_bar_height) + getResources().getDimension(R.dimen.indicator_height);

		final int margin = (int)getResources().getDimension(R.dimen.launcher_container_margin);

		cl.setPagerWidth(cl.getScreenWidth());
		cl.setPagerHeight((int)(cl.getScreenHeight() - notificationBarSize));
		// Icons are sized from a four-by-four grid inside the margins. For example, with a
		// 1080x1920 px screen, margin 20, dock 200, status bar 50 and indicator 40, the width
		// gives (1080-40)/4 = 260 and the height gives (1920-290-40)/4 = 397.
		int recommendedIconSizeW = (int)(cl.getScreenWidth() - getResources().getDimension(R.dimen.launcher_container_margin) * 2) / 4;
		int recommendedIconSizeH = (int)((cl.getScreenHeight() - getResources().getDimension(R.dimen.dock_height) - getResources().getDimension(R.dimen.status_bar_height) - getResources().getDimension(R.dimen.indicator_height) - getResources().getDimension(R.dimen.launcher_container_margin) * 2) / 4);

		// The icon size is the smallest of the dimension resource and 55% of either cell estimate.
		// With the numbers above, min(0.55*260=143, 0.55*397=218.35) = 143, unless the resource is
		// smaller.
		int baseIconSize = (int)Math.min(getResources().getDimension(R.dimen.launcher_app_icon_width), Math.min(recommendedIconSizeW * 0.55, recommendedIconSizeH * 0.55));
		cl.setIconWidth(baseIconSize);
		cl.setIconHeight(baseIconSize);

		cl.setMargin(margin);

		// Cell height uses the pager height rather than the screen height. In the example, a pager
		// height of 1920-290 = 1630 gives cells of 260 by (1630-40)/4 = 397.
		cl.setCellWidth((cl.getScreenWidth() - margin * 2) / 4);
		cl.setCellHeight((cl.getPagerHeight() - margin * 2) / 4);

		// Published only after every field has been filled.
		launcherConfig = cl;
	}

	//
	// Recreate the pages from the stored layout
	//
	public void rebuildPages() {

		// The dock reloads first. Pages are then recreated from the application's layout data, one
		// page per PageData and one icon per stored AppInfo.
		dock.reload();

		final MyApplication app = MyApplication.getInstance();

		int currentPage = 0;

		// A live pager keeps its current page; on the first build the page saved by onPause is
		// used instead.
		if (appPager != null) currentPage = appPager.getCurrentItem();
		else currentPage = prefs.getInt("currentPage", 0);

		appPager = (CustomViewPager)findViewById(R.id.all_apps);
		// A limit of 100 keeps pages attached rather than destroyed as the user swipes.
		appPager.setOffscreenPageLimit(100);

		// Replaces the previous PageManager together with its pages.
		app.pageManager = new PageManager(this, appPager, pageIndicator);
		for (int ii = 0; ii < app.getLayoutData().pages.size(); ++ii) {
			PageData group = app.getLayoutData().pages.get(ii);
			AppsPage created = app.pageManager.createPage(ii);
			for (int jj = 0; jj < group.apps.size(); ++jj) {
				created.addIcon(group.apps.get(jj));
			}
		}

		// The indicator is bound once the pages exist, and the saved page index is restored last.
		pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		pageIndicator.setViewPager(appPager);
		appPager.setCurrentItem(currentPage);
	}

	//
	// Disable paging and dragging
	//
	public void lockLauncher() {

		// Locking stops paging and icon drags, slides the dock out and hides the indicator;
		// unlockLauncher reverses each of these steps.
		interactive = false;
		appPager.pagingEnabled = false;

		animateDockIn(0.0f, 1.0f);
		dock.setCanDragIcons(false);
		instance.findViewById(R.id.indicator).setVisibility(View.GONE);
	}

	//
	// Enable paging and dragging again
	//
	public void unlockLauncher() {

		appPager.pagingEnabled = true;

		animateDockIn(1.0f, 0.0f);
		dock.setCanDragIcons(true);
		instance.findViewById(R.id.indicator).setVisibility(View.VISIBLE);

		// interactive is restored only after 400 ms, by which time the 200 ms dock animation has
		// finished.
		handler.postDelayed(new Runnable() {

			public void run() {

				interactive = true;
			}
		}, 400);
	}

	public IconLayout getFocusedLayout() {
		return focusedLayout;
	}

	//
	// save app orders
	//
	public void saveAppOrder() {

		// A fresh LayoutData is built from the live pages, so a failure part way leaves the stored
		// layout untouched: any exception returns before the application data changes.
		LayoutData layout = new LayoutData();
		try {

			int index = 0;

			for (int kk = 0; kk < MyApplication.getInstance().pageManager.getPageCount(); ++kk) {
				PageData page = new PageData();
				ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
				for (int jj = 0; jj < MyApplication.getInstance().pageManager.getItems().get(kk).icons.size(); ++jj) {

					// For a folder icon, the stored folderPages are rebuilt from the folder's own
					// pager, skipping folder pages with no icons. The folder view is the first
					// child of the icon's container.
					if (MyApplication.getInstance().pageManager.getItems().get(kk).icons.get(jj).isFolder()) {

						MyApplication.getInstance().pageManager.getItems().get(kk).icons.get(jj).appInfo.folderPages.clear();
						View container = MyApplication.getInstance().pageManager.getItems().get(kk).icons.get(jj).findViewById(R.id.icon_container);
						IconPage folder = (IconPage)((ViewGroup)container).getChildAt(0);
						for (int n = 0; n < folder.folderPager.getPageCount(); ++n) {

							if (folder.folderPager.pages.get(n).icons.size() != 0) {

								PageData folderPage = new PageData();

								MyApplication.getInstance().pageManager.getItems().get(kk).icons.get(jj).appInfo.folderPages.add(folderPage);

								for (int m = 0; m < folder.folderPager.pages.get(n).icons.size(); ++m) {
									folderPage.apps.add(folder.folderPager.pages.get(n).icons.get(m).appInfo);
								}
							}
						}
					}

					apps.add(MyApplication.getInstance().pageManager.getItems().get(kk).icons.get(jj).appInfo);
				}
				page.apps = apps;
				page.index = index;

				// don't add empty pages
				if (page.apps.size() > 0) {
					// Empty pages are dropped and the rest renumbered. For example, pages holding
					// 3, 0 and 5 icons are saved as indices 0 and 1.
					layout.pages.add(page);
					++index;
				}
			}

			// The dock is stored as a single page holding its icons in order.
			PageData page = new PageData();
			ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
			for (int jj = 0; jj < dock.getApplications().size(); ++jj) {
				apps.add(dock.getApplications().get(jj).appInfo);
			}
			page.apps = apps;

			layout.dock.add(page);
		}
		catch (Exception ex) {
			return;
		}

		// Nothing is written when no page survives or the first page has no apps, so an empty
		// result never overwrites the stored layout.
		if ((layout.pages == null) || (layout.pages.size() == 0)) return;
		if ((layout.pages.get(0).apps == null) || (layout.pages.get(0).apps.size() < 1)) return;

		// The application's layout data is replaced in place and then serialized under the
		// storage's layout key.
		MyApplication.getInstance().getLayoutData().dock.clear();
		MyApplication.getInstance().getLayoutData().pages.clear();
		MyApplication.getInstance().getLayoutData().pages.addAll(layout.pages);
		MyApplication.getInstance().getLayoutData().dock.add(layout.dock.get(0));

		MyApplication.getInstance().getStorage().save(MyApplication.getInstance().getStorage().layoutKey, MyApplication.getInstance().getLayoutData().serialize());
	}

	public void checkForUpdate() {

		// Runs on a background thread because it does network I/O; the dialog is posted back to
		// the UI thread.
		new Thread(new Runnable() {
			public void run() {
				URL latestPackage = null;
				InputStreamReader latestReader = null;
				BufferedReader latestIn = null;
				StringBuilder buff = new StringBuilder();

				try {
					String link = "https://pastebin.example/raw.php?i=update";
					latestPackage = new URL(link);
				}
				catch (Exception ex) {
					// do nothing
					return;
				}

				try {
					// If the stream fails to open, latestIn stays null, reading is skipped and the
					// stored link is used.
					latestReader = new InputStreamReader(latestPackage.openStream());
					latestIn = new BufferedReader(latestReader);
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
				if (latestIn != null) {
					try {
						String line = "";
						while ((line = latestIn.readLine()) != null) {
							buff.append(line + "\n");
						}

					}
					catch (IOException ex) {
						ex.printStackTrace();
						// A read error discards the partial body, so the stored link is used
						// instead.
						buff = null;
					}
					if (latestIn != null) {
						try {
							latestIn.close();
						}
						catch (IOException ex) {
							ex.printStackTrace();
							latestIn = null;
						}
					}
				}

				String link = "null";
				// A fetched body longer than 5 characters, newlines included, is trimmed and
				// stored as "pushlink"; otherwise the last stored value is used. For example,
				// "abc\n" is 4 characters and falls back. The string "null" means there is no
				// link.
				if ((latestIn != null) && (buff != null) && (buff.length() > 5)) {
					link = buff.toString();
					link = link.trim();
					prefs.edit().putString("pushlink", link).commit();
				}
				else link = prefs.getString("pushlink", "null");

				if (!link.equals("null")) {

					try {
						// Parsing only checks that the address is well formed; a malformed one
						// ends the thread without a dialog.
						new URL(link);
					}
					catch (Exception ex) {
						// malformedURLException, do nothing
						return;
					}
					// The dialog names the store, so only a store address is offered
					if (!link.startsWith("https://play.google.com/store/apps/")) return;
					// A final copy is needed so the UI runnable can use it.
					final String storeLink = link;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							AlertDialog d = new AlertDialog.Builder(Home.this).setTitle("NEW VERSION").setMessage("A new version of the app is available on Playstore.\nPlease install the updated version!").setPositiveButton("Install", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(storeLink));
									startActivity(browserIntent);
								}
							}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).setIcon(R.drawable.ic_launcher).setCancelable(false).create();
							// The message and title are centred after show(), because their views
							// exist only once the dialog has been created. The title id is looked
							// up among the platform's ids, and a missing title is skipped.
							d.show();
							((TextView)d.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
							int alertTitle = getResources().getIdentifier("alertTitle", "id", "android");
							TextView title = (TextView)d.findViewById(alertTitle);
							if (title != null) title.setGravity(Gravity.CENTER);
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		// Not reached by the back key, which dispatchKeyEvent consumes.
		super.onBackPressed();
	}

	/**
	 * Sets up the launcher.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final MyApplication app = MyApplication.getInstance();
		app.home = this;

		// A saved state with "restored" set, as written by onSaveInstanceState, marks a re-created
		// activity. That case starts RestartService and finishes this instance.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("restored", false)) {
				Intent service = new Intent(getApplicationContext(), RestartService.class);
				startService(service);
				finish();
			}
		}

		handler = new Handler();
		// Extras choose actions at launch: "appstore" 13 shows an ad after 100 ms, "boostintent"
		// 33 opens BoostActivity and "moreintent" 53 opens MoreActivity. onNewIntent handles the
		// same values for an instance that is already running.
		int extra = getIntent().getIntExtra("appstore", 0);
		if (extra == 13) {
			Runnable regAd = new Runnable() {
				@Override
				public void run() {
					try {
						startAppAd.showAd();
						startAppAd.loadAd();
					}
					catch (Exception ex) {}
				}
			};
			handler.postDelayed(regAd, 100);
		}

		int boostintent = getIntent().getIntExtra("boostintent", 0);
		if (boostintent == 33) startBoostActivity();

		int moreintent = getIntent().getIntExtra("moreintent", 0);
		if (moreintent == 53) startMoreActivity();

		prefs = getSharedPreferences("home_prefs", Context.MODE_PRIVATE);

		// The notification service runs unless this preference, which defaults to on, is turned
		// off.
		if (prefs.getBoolean(getString(R.string.preferences_launch_notification_key), true)) {
			Intent service = new Intent(getApplicationContext(), NotificationService.class);
			startService(service);
		}

		// Icon animation type, defaulting to "value_shake".
		AnimationPrefs.animationType = prefs.getString(getString(R.string.preferences_animation_key), "value_shake");

		// The ad SDKs are set up before the layout. When the splash shown here hides, it triggers
		// an interstitial.
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
		MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);
		StartAppAd.showSplash(this, savedInstanceState, new SplashConfig().setTheme(SplashConfig.Theme.OCEAN).setLogo(R.drawable.ic_launcher).setOrientation(SplashConfig.Orientation.PORTRAIT),
				new AdPreferences(), new SplashHideListener() {
					@Override
					public void splashHidden() {
						MobileCore.showInterstitial(Home.this, null);
					}
				});

		// app.init must run before computeLayoutSizes and rebuildPages, which read application
		// state.
		app.init();

		computeLayoutSizes();

		AnimationPrefs.getInstance();
		editModePage = null;
		editModePageEmpty = true;
		Home.packageChanged = false;

		Home.pendingOffset = 0;

		app.lockMode = 0;

		// With the lock preference on (the default), the system keyguard is disabled and
		// MainService is started.
		boolean lockEnabledFromPref = prefs.getBoolean(getString(R.string.preferences_lock_enabled_key), true);

		if (lockEnabledFromPref) {
			app.getKeyguardLock().disableKeyguard();
			Intent service = new Intent(this, MainService.class);
			startService(service);
		}

		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);

		// The views looked up below exist only after the content view is set.
		setContentView(R.layout.home);

		folderLabelContainer = (RelativeLayout)findViewById(R.id.bigfoldercontainer);

		registerReceivers();
		initStatusBarHelper();

		dock = (DockLayout)findViewById(R.id.faves_and_recents);

		//
		// Init AdColony SDK
		//
		String currentVersion = "1.0";
		try {
			// The version name is passed to AdColony; it stays "1.0" if the package lookup fails.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVersion = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException nnfEx) {}
		AdColony.configure(this, "version:" + currentVersion + "," + "store:" + "google", "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");

		cameraContainer = (FrameLayout)findViewById(R.id.camSurface);
		// Initialize the Flurry API
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

		// Must be set before rebuildPages and before anything that reaches it statically, such as
		// lockLauncher and showBoosterIcon.
		Home.instance = this;

		rebuildPages();

		// The alarm targets today at 23:59:59; if that time has already passed, AlarmManager.set
		// delivers the broadcast at once.
		Calendar calendarAlarm = Calendar.getInstance();
		calendarAlarm.set(Calendar.HOUR_OF_DAY, 23);
		calendarAlarm.set(Calendar.MINUTE, 59);
		calendarAlarm.set(Calendar.SECOND, 59);
		calendarReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// There is nothing to refresh when no calendar icon is on screen.
				if (AppIconView.calendarView == null) return;

				AppIconView.calendarView.drawable = Home.this.getApplicationContext().getResources().getDrawable(R.drawable.ic_calendar);

				Bitmap iconMask = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mask);

				// When the sizes differ, the mask is scaled to the icon's size and the unscaled
				// bitmap is recycled.
				if ((AppIconView.calendarView.iconWidth != iconMask.getWidth()) || (AppIconView.calendarView.iconHeight != iconMask.getHeight())) {
					Bitmap scaled = Bitmap.createScaledBitmap(iconMask, AppIconView.calendarView.iconWidth, AppIconView.calendarView.iconHeight, true);
					iconMask.recycle();
					iconMask = scaled;
				}

				AppIconView.calendarView.needsRefresh = false;

				AppIconView.calendarView.setIconBitmap(Home.this.getApplicationContext(), AppIconView.calendarView.iconWidth, AppIconView.calendarView.iconHeight, iconMask);

				AppIconView.calendarView.setImageDrawable(AppIconView.calendarView.drawable);
				AppIconView.calendarView.requestLayout();

				// Each firing moves the target one day forward from the previous one and re-arms
				// the same PendingIntent, so the refresh repeats nightly.
				calendarAlarm.add(Calendar.DATE, 1);
				Home.this.alarmManager.set(AlarmManager.RTC, calendarAlarm.getTimeInMillis(), Home.this.alarmIntent);
			}
		};
		// The receiver listens for the custom action that the alarm's PendingIntent broadcasts.
		registerReceiver(calendarReceiver, new IntentFilter("com.calendar.cucu"));
		Intent calendarIntent = new Intent("com.calendar.cucu");
		alarmIntent = PendingIntent.getBroadcast(this, 0, calendarIntent, 0);

		alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

		alarmManager.set(AlarmManager.RTC, calendarAlarm.getTimeInMillis(), alarmIntent);

		// The rate prompt stays enabled until the user accepts it.
		showRatePopup = prefs.getBoolean("showRatePopup", true);

		rateCount = prefs.getInt("showRateCount", 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		// Item ids run from Menu.FIRST+2 to Menu.FIRST+6 and are matched in onOptionsItemSelected.
		// systemPrefs carries an intent, so the framework starts system settings when it is
		// selected.
		MenuItem mainPref = menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, R.string.launchersettings);
		MenuItem systemPrefs = menu.add(Menu.NONE, Menu.FIRST + 3, Menu.NONE, R.string.systemsettings);
		systemPrefs.setIntent(new Intent(android.provider.Settings.ACTION_SETTINGS));
		menu.add(0, Menu.FIRST + 4, Menu.NONE, getString(R.string.preferences_more_apps_title));
		menu.add(0, Menu.FIRST + 5, Menu.NONE, getString(R.string.preferences_rate_title));
		menu.add(0, Menu.FIRST + 6, Menu.NONE, getString(R.string.preferences_feedback_title));

		// Settings appears as an always-visible action view.
		mainPref.setActionView(R.layout.pref_arrow);
		mainPref.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// an action view gets no click from the menu: a tap on it selects the item
		mainPref.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionsItemSelected(mainPref);
			}
		});

		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receivers and the alarm set up in onCreate are torn down, the static calendar view
		// is dropped and the rate counter is saved.
		unregisterReceiver(wallpaperReceiver);
		unregisterReceiver(packageReceiver);
		alarmManager.cancel(alarmIntent);
		unregisterReceiver(calendarReceiver);
		AppIconView.calendarView = null;
		prefs.edit().putInt("showRateCount", rateCount).commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		//
		// store via StartApp
		//

		super.onNewIntent(intent);

		// Extras may be null. Each block catches its own exception, so one failure does not skip
		// the others.
		Bundle extras = intent.getExtras();
		try {
			int appStoreIntent = extras.getInt("appstore");
			if (appStoreIntent == 13) {
				startAppAd.showAd();
				startAppAd.loadAd();
			}
		}
		catch (Exception e) {}

		//
		// mem booster
		//
		try {
			int boostintent = extras.getInt("boostintent");
			if (boostintent == 33) {
				startBoostActivity();
			}
		}
		catch (Exception e) {}

		//
		// more apps
		//
		try {
			int moreintent = extras.getInt("moreintent");
			if (moreintent == 53) {
				startMoreActivity();
			}
		}
		catch (Exception e) {}

		// A new ACTION_MAIN intent, such as pressing home while already on the home screen, closes
		// any open menus or panels.
		if (Intent.ACTION_MAIN.equals(intent.getAction())) {
			getWindow().closeAllPanels();
		}
	}

	//
	// onOptionsItemSelected
	//
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		MyApplication app = MyApplication.getInstance();
		switch (item.getItemId()) {

		case Menu.FIRST + 1: {
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), "pick wall"));
			return true;
		}

		case Menu.FIRST + 2: {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}

		case Menu.FIRST + 4: {
			startAppAd.showAd();
			startAppAd.loadAd();
			return true;
		}

		case Menu.FIRST + 5: {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String appPackage = getApplicationContext().getPackageName();
			try {
				intent.setData(Uri.parse("market://details?id=" + appPackage));
				startActivity(intent);
			}
			catch (ActivityNotFoundException notFoundEx) {
				intent.setData(Uri.parse(getString(R.string.playstore_url) + "?id=" + appPackage));
				startActivity(intent);
			}
			return true;
		}

		case Menu.FIRST + 6: {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			// Opens a mail composer with no recipient and an encoded subject of "Feedback "
			// followed by the app name.
			Uri data = Uri.parse("mailto:?subject=" + Uri.encode("Feedback " + getResources().getString(R.string.app_name)));
			intent.setData(data);
			startActivity(intent);
			return true;
		}

		}
		// Unmatched ids, the system-settings item included, go to the superclass; it returns
		// false, which lets the item's intent be started.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		//
		// start app ad
		//
		super.onPause();
		startAppAd.onPause();

		final MyApplication app = MyApplication.getInstance();

		//
		// remember current page
		//
		if (appPager != null) {
			// Saving the page here lets onResume and rebuildPages restore it.
			prefs.edit().putInt("currentPage", appPager.getCurrentItem()).commit();
		}

		//
		// status bar
		//
		if (statusBarController != null) {
			statusBarController.stop();
		}

		AdColony.pause();

		boolean isScreenOn = false;

		// The screen state decides below whether edit mode is left.
		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		isScreenOn = pm.isScreenOn();

		//
		// camera
		//
		if (camera != null) {
			// The camera is released on every pause so it is not held while the launcher is
			// hidden; onResume reopens it.
			camera.stopPreview();
			camera.release();
			camera = null;
			if (cameraPreview != null) {
				cameraContainer.removeView(cameraPreview);
			}
		}

		// Without a pager or a page manager there is nothing to end or save.
		if (appPager == null) return;
		if (app.pageManager == null) return;
		//
		// leave edit mode when the screen is off
		//
		if (isScreenOn == false) {

			// With the screen off, edit mode always ends; when the launcher is locked and in edit
			// mode, the current page's open folder is closed first.
			if (!isLocked) {
				endEditMode(false);
			}
			else {

				if (app.editMode) {
					final AppsPage page = MyApplication.getInstance().pageManager.pages.get(appPager.getCurrentItem());
					if (page.holdsOpenFolder) {
						page.closeOpenFolder();
					}
					endEditMode(false);
				}
				else {

					// leave edit mode
					endEditMode(false);
				}
			}
		}

		//
		// save the current icon order
		//
		saveAppOrder();
	}

	//
	// when re-creating activity, forget the applied wallpaper
	//
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		// Clearing the remembered wallpaper makes onResume apply it again.
		lastWallpaper = null;
	}

	//
	// read settings and prepare application icons in home activity
	//
	@Override
	protected void onResume() {

		//
		// start app ad
		//
		super.onResume();
		startAppAd.onResume();

		final MyApplication app = MyApplication.getInstance();

		//
		// lock
		//
		if (app.lockscreenPending) {

			// A pending lock shows the lock screen, clearing any copy of it above in the task.
			Intent intent = new Intent(this, IphoneLockscreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		if (appPager != null) {
			// Restores the page saved in onPause.
			appPager.setCurrentItem(prefs.getInt("currentPage", 0));
		}

		// show status bar?
		if (prefs.getBoolean(getString(R.string.preferences_launch_status_bar_enabled_key), false)) {
			// With the in-app status bar enabled, the window goes fullscreen to hide the system
			// bar, and the custom bar is started and given its height. The folder label container
			// moves down by the same amount. When the setting is off, the custom bar collapses to
			// zero height and the system bar returns.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			statusBarController.start();
			statusBarController.update();
			statusBarController.show();
			View status_bar_ct = findViewById(R.id.status_bar_ct);
			int height = (int)getResources().getDimension(R.dimen.status_bar_height);
			status_bar_ct.getLayoutParams().height = height;
			status_bar_ct.setVisibility(View.VISIBLE);
			((RelativeLayout.LayoutParams)folderLabelContainer.getLayoutParams()).topMargin = (int)getResources().getDimension(R.dimen.status_bar_height);
		}
		else {
			View status_bar_ct = findViewById(R.id.status_bar_ct);
			status_bar_ct.setVisibility(View.INVISIBLE);
			status_bar_ct.getLayoutParams().height = 0;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			((RelativeLayout.LayoutParams)folderLabelContainer.getLayoutParams()).topMargin = 0;
		}

		//
		// wallpaper setup: custom, transparent, or a bundled asset file
		//
		String wallpaperFile = prefs.getString(getString(R.string.preferences_launch_wallpaper_key), getString(R.string.preferences_launch_wallpaper_default));

		lastWallpaper = null;
		if (lastWallpaper == null || lastWallpaper != wallpaperFile) {

			// There are three wallpaper modes: "custom" uses the system wallpaper, "transparent"
			// shows the camera preview, and any other value names a file under assets/wallpapers.
			if (wallpaperFile.equals("custom")) {

				transparentWallpaper = false;
				Drawable wallpaper = peekWallpaper();
				// peekWallpaper returns null when there is no wallpaper to show. The system
				// wallpaper is then cleared and the bundled background is used.
				if (wallpaper == null) {
					try {
						clearWallpaper();
					}
					catch (IOException e) {
						Log.e("Home", "Failed to clear wallpaper " + e);
					}
					getWindow().setBackgroundDrawableResource(R.drawable.main_bg);
				}
				else {
					getWindow().setBackgroundDrawable(new WallpaperDrawable(wallpaper));
				}

			}
			else if (wallpaperFile.equals("transparent")) {

				transparentWallpaper = true;
			}
			else {

				transparentWallpaper = false;

				try {

					Display display = getWindowManager().getDefaultDisplay();
					// Decoding is bounded by the display's longer side and its pixel count; a
					// 1080x1920 display gives 1920 and 2,073,600. Any failure falls back to the
					// bundled background.
					int length = Math.max(display.getWidth(), display.getHeight());
					int maxSize = display.getWidth() * display.getHeight();
					Bitmap background = BitmapUtils.decodeStream(length, maxSize, getAssets().open("wallpapers/" + wallpaperFile), null);

					getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), background));
				}
				catch (Exception e) {
					getWindow().setBackgroundDrawableResource(R.drawable.main_bg);
				}
			}

			// Remembers which setting was applied.
			lastWallpaper = wallpaperFile;
		}

		//
		// AdColony on resume
		//
		AdColony.resume(this);

		//
		// for camera thing
		//
		if (camera == null && transparentWallpaper == true) {
			// Opened once per pause cycle, since onPause releases it. openCamera may return null,
			// and the preview is built with whatever it returned.
			camera = openCamera();
			cameraPreview = new CameraPreview(this, camera);
			cameraContainer.addView(cameraPreview);
		}

		// Counts this resume toward the periodic store check.
		checkStoreListing();

		new Handler().postDelayed(new Runnable() {

			public void run() {
				try {
					// Six seconds after each resume, the music player opens if a music icon
					// exists; failures are ignored.
					if (IconLayout.musicIcon != null) IconLayout.openMusicPlayer(IconLayout.musicIcon);
				}
				catch (Exception ex) {}
			}
		}, 6000);

		if (showRatePopup == true) {
			// While the prompt is enabled, every tenth resume shows it and restarts the count. The
			// count survives restarts through onDestroy and onCreate.
			rateCount += 1;
			if (rateCount == 10) {
				rateCount = 0;
				showRatePopup();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// Marks the state so that a re-created instance restarts through RestartService in
		// onCreate.
		outState.putBoolean("restored", true);
	}

	//
	// Flurry Agent
	//
	@Override
	protected void onStart() {
		// Each session started here is ended in onStop.
		super.onStart();
		// Start the flurry session
		FlurryAgent.onStartSession(this);
	}

	//
	// Flurry Agent
	//
	@Override
	protected void onStop() {
		super.onStop();
		// End flurry session
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Checks if network is available
	 * 
	 * @return true if there is an active, connected network
	 */
	public boolean isNetworkConnected() {

		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when no network is active; otherwise the network must
		// also be connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		}
		else return ni.isConnected();
	}

	/**
	 * check if package exists on playstore
	 */
	public void checkStoreListing() {

		// The counter runs -2, -1, 0 over the first three resumes and checks at 0, then at 5, 10
		// and so on. When offline, no check happens, but that resume still counts.
		this.ratingCheckCounter++;
		boolean checkIt = false;
		if (ratingCheckCounter % 5 == 0) {
			checkIt = true;
		}
		if (checkIt) {
			if (isNetworkConnected()) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Requests the app's store page with 100 s timeouts. A 404 starts
							// checkForUpdate, which runs on its own thread; errors end this thread
							// quietly.
							final String checkUrl = (new StringBuilder("https://play.google.com/store/apps/details?id=")).append(getPackageName()).toString();
							URL url = new URL(checkUrl);
							HttpURLConnection huc = (HttpURLConnection)url.openConnection();
							huc.setReadTimeout(100000);
							huc.setConnectTimeout(100000);
							huc.connect();
							int responseCode = huc.getResponseCode();

							if (responseCode == 404) {
								checkForUpdate();
							}
							huc.disconnect();
						}
						catch (Exception ex) {
							// malformedURLException or IO Error
							return;
						}
					}

				}).start();
			}
		}
	}

	//
	// onWallpaperChanged
	//
	private class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the "custom" setting follows system wallpaper changes; the other modes keep
			// their background.
			String wallpaperFile = prefs.getString(getString(R.string.preferences_launch_wallpaper_key), getString(R.string.preferences_launch_wallpaper_default));

			if (wallpaperFile.equals("custom")) {

				Home.this.getWindow().setBackgroundDrawable(new WallpaperDrawable(Home.this.getWallpaper()));
			}
		}
	}

	//
	// onPackageChanged
	//
	private class PackageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// packageChanged is set for every broadcast. A broadcast with the same action and
			// package as the last one handled is otherwise ignored.
			Home.packageChanged = true;
			if (Home.lastPackageData.equals(intent.getAction() + intent.getDataString())) return;

			// The storage reload waits 1.5 s on the looper of the thread running the receiver.
			new Handler().postDelayed(new Runnable() {

				public void run() {

					MyApplication.getInstance().getStorage().reload(true);
				}
			}, 1500);

			Home.lastPackageData = intent.getAction() + intent.getDataString();
		}
	}

	public void startBoostActivity() {
		startActivity(new Intent(this, BoostActivity.class));
	}

	public void startMoreActivity() {
		startActivity(new Intent(this, MoreActivity.class));
	}

	/**
	 * Action plus data string of the last package broadcast handled. It starts empty, so the first
	 * broadcast is never skipped as a duplicate.
	 */
	public static String lastPackageData = "";
}
