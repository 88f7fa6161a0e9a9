/*
 * Drives the Home activity under Robolectric with synthetic touch and drag events, checking edit
 * mode, reordering, folder creation, dock limits, edge paging and the persistence of an
 * arrangement. start builds and sets up a fresh Home. icon finds a view by title across the
 * application's page manager and then the dock. pickUp and dropOn replay the sequence of DragEvent
 * actions that a real drag delivers, and idle advances the paused main looper so that posted
 * animations and timers run. Every test first installs the app set from Phone.installSome, and the
 * titles and positions asserted below depend on that set.
 */
package com.daldalin.launcher.launch;

import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.daldalin.launcher.MyApplication;
import com.daldalin.launcher.Phone;
import com.daldalin.launcher.R;
import com.daldalin.launcher.common.ShakeAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DragTest {

	/**
	 * Kept between start calls so that a test can destroy the activity and then build a new one,
	 * as the restart test does.
	 */
	private ActivityController<Home> controller;
	private Home home;

	private void start() {
		controller = Robolectric.buildActivity(Home.class).setup();
		home = controller.get();
	}

	/**
	 * Reads from the application-wide page manager singleton rather than from the activity, so it
	 * reflects whichever Home was started last.
	 */
	private static AppsPage page(int index) {
		return MyApplication.getInstance().pageManager.getItem(index);
	}

	/**
	 * Pages are searched before the dock, so the first match wins. A null result means no icon has
	 * that title, and callers then fail on the dereference.
	 */
	private IconLayout icon(String title) {
		for (AppsPage page : MyApplication.getInstance().pageManager.pages) {
			for (IconLayout icon : page.icons) if (icon.appInfo.title.equals(title)) return icon;
		}
		for (IconLayout icon : home.dock.getApplications()) if (icon.appInfo.title.equals(title)) return icon;
		return null;
	}

	private static String titles(List<IconLayout> icons) {
		StringBuilder text = new StringBuilder();
		for (IconLayout icon : icons) text.append(icon.appInfo.title).append(',');
		return text.toString();
	}

	/**
	 * Robolectric's paused looper runs only tasks that fall due within the given span, so tests
	 * use values such as 599 and 600 to straddle a delay exactly.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void drag(View view, int action, float x, float y) {
		// Events carry no clip data, description or local state; only the action and the
		// coordinates vary between calls.
		view.dispatchDragEvent(DragEvent.obtain(action, x, y, 0, 0, 0, null, null, null, null, null, false));
	}

	/** A finger on the icon, held 300 ms, moves: the drag starts and every view hears of it */
	private void pickUp(IconLayout icon) {
		float[] at = Phone.centre(icon);
		Phone.touch(home.getWindow().getDecorView(), at[0], at[1], 300, 0, 100, false);
		// STARTED is sent to the decor view, which dispatches it down the whole tree, so every
		// potential drop target sees the drag begin.
		drag(home.getWindow().getDecorView(), DragEvent.ACTION_DRAG_STARTED, 0, 0);
	}

	private void dropOn(View target, float x, float y) {
		// Targets get ENTERED, LOCATION and DROP in that order. ENDED then goes to the decor view
		// so that all views hear of it, and the 300 ms idle lets delayed work posted by the drop
		// run before assertions.
		drag(target, DragEvent.ACTION_DRAG_ENTERED, x, y);
		drag(target, DragEvent.ACTION_DRAG_LOCATION, x, y);
		drag(target, DragEvent.ACTION_DROP, x, y);
		drag(home.getWindow().getDecorView(), DragEvent.ACTION_DRAG_ENDED, x, y);
		idle(300);
	}

	private void back() {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Before
	public void install() {
		Phone.installSome();
	}

	@Test
	public void longPressShakesIconsDeleteAsksUninstallBackLeaves() {
		start();
		IconLayout calculator = icon("Calculator");
		// Entering edit mode adds a trailing page, taking the count to 2. That page's container
		// already holds two child views while it has no icons.
		assertTrue(calculator.performLongClick());
		assertEquals(2, MyApplication.getInstance().pageManager.getPageCount());
		assertEquals(2, page(1).container.getChildCount());
		for (IconLayout icon : page(0).icons) {
			assertTrue(icon.getInnerWrapper().getAnimation() instanceof ShakeAnimation);
			assertEquals(View.VISIBLE, icon.deleteButton.getVisibility());
		}
		// Dock icons shake too, not only the icons on the pages.
		assertTrue(home.dock.getApplications().get(0).getInnerWrapper().getAnimation() instanceof ShakeAnimation);

		// The delete button asks to uninstall through an ACTION_DELETE intent whose data is the
		// package URI of the app.
		calculator.deleteButton.performClick();
		Intent uninstall = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.calculator", uninstall.getDataString());

		// Back leaves edit mode: the empty trailing page is removed, the delete buttons are hidden
		// and the shake animation is cleared.
		back();
		assertEquals(1, MyApplication.getInstance().pageManager.getPageCount());
		assertEquals(View.INVISIBLE, icon("Calculator").deleteButton.getVisibility());
		assertNull(icon("Calculator").getInnerWrapper().getAnimation());
	}

	@Test
	public void dragReordersMovesAcrossPagesAndThroughDock() {
		start();
		icon("Search").performLongClick();
		IconLayout offers = icon("Offers");
		pickUp(icon("Search"));
		// A drop two pixels inside Offers' right edge places Search after Offers, so App Store,
		// Boost and Offers each move up one slot.
		dropOn(offers, offers.getWidth() - 2, 10);
		assertEquals("App Store,Boost,Offers,Search,Games,", titles(page(0).icons.subList(0, 5)));

		pickUp(icon("Maps"));
		// Child 1 of the page container is the right edge strip. Holding a drag on it for 600 ms
		// turns the pager to page 1 while the drag is still in progress.
		drag(page(0).container.getChildAt(1), DragEvent.ACTION_DRAG_ENTERED, 2, 100);
		idle(600);
		assertEquals(1, Home.appPager.getCurrentItem());
		dropOn(page(1).container, 100, 100);
		assertEquals("Maps,", titles(page(1).icons));

		pickUp(icon("Music"));
		// Music starts in the dock. Moving it onto page 1 leaves three dock icons, and Clock,
		// dropped at the dock's right end, becomes the fourth.
		dropOn(page(1).container, 200, 20);
		assertEquals("Maps,Music,", titles(page(1).icons));
		assertEquals("Phone,Mail,Chrome,", titles(home.dock.getApplications()));
		// The pager returns to page 0 at once, with no scroll animation, before Clock is picked up
		// from that page.
		Home.appPager.setCurrentItem(0, false);
		pickUp(icon("Clock"));
		dropOn(home.dock, home.dock.getWidth() - 10, 20);
		assertEquals("Phone,Mail,Chrome,Clock,", titles(home.dock.getApplications()));
	}

	/**
	 * A folder icon's outer wrapper holds its IconPage as first child, and that page's folderPager
	 * holds the folder's own pages of icons.
	 */
	private static IconPage content(IconLayout folder) {
		return (IconPage) folder.outerWrapper.getChildAt(0);
	}

	@Test
	public void dropMakesFolderJoinsOpensAndCloses() {
		start();
		IconLayout calendar = icon("Calendar");
		pickUp(icon("Calculator"));
		// Dropping on the middle of Calendar (width / 2) merges the two apps into a folder that
		// takes Calendar's slot, index 5. Drops near an icon's edge reorder instead, as the other
		// tests show.
		dropOn(calendar, calendar.getWidth() / 2, 20);
		IconLayout folder = page(0).icons.get(5);
		assertTrue(folder.isFolder());
		pickUp(icon("Camera"));
		dropOn(folder, folder.getWidth() / 2, 20);
		AppsPage inside = content(folder).folderPager.getItem(0);
		assertEquals("Calendar,Calculator,Camera,", titles(inside.icons));
		TextView label = folder.findViewById(R.id.label);
		// A new folder is labelled "Folder", and its label sits below the icon container rather
		// than over it.
		assertEquals("Folder", label.getText().toString());
		assertTrue(label.getTop() >= folder.findViewById(R.id.icon_container).getBottom());

		// Opening a folder locks Home and turns off pager paging and dock dragging until the
		// folder closes.
		Phone.press(folder, 50);
		assertTrue(home.isLocked);
		assertFalse(Home.appPager.pagingEnabled);
		assertFalse(home.dock.canDrag());
		// Icons 1 and 2 inside the open folder are Calculator and Camera, following the merge
		// order Calendar, Calculator, then Camera.
		Phone.press(inside.icons.get(1), 50);
		assertEquals("com.example.calculator", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
		Phone.press(inside.icons.get(2), 50);
		assertEquals("com.example.camera", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
		View window = home.getWindow().getDecorView();
		int[] beside = new int[2];
		page(0).container.getLocationInWindow(beside);
		// The point lies 20 px inside the right edge of page 0's container and 3.6 cell heights
		// down. A touch there closes the folder and unlocks Home.
		beside[0] += page(0).container.getWidth() - 20;
		beside[1] += 3.6f * Home.getLauncherConfig().getCellHeight();
		Phone.touch(window, beside[0], beside[1], 50, 0, 0, true);
		assertFalse(home.isLocked);
		assertTrue(Home.appPager.pagingEnabled);

		Phone.press(folder, 50);
		IconLayout camera = inside.icons.get(2);
		float[] at = Phone.centre(camera);
		// A 600 ms hold without movement starts the drag from inside the reopened folder.
		Phone.touch(window, at[0], at[1], 600, 0, 0, false);
		drag(window, DragEvent.ACTION_DRAG_STARTED, 0, 0);
		int[] corner = new int[2];
		icon("Search").getLocationInWindow(corner);
		// Moving the drag over Search's corner takes it out of the folder: Home is already
		// unlocked before any drop happens.
		drag(window, DragEvent.ACTION_DRAG_LOCATION, corner[0] + 4, corner[1] + 4);
		assertFalse(home.isLocked);
		idle(100);
		drag(window, DragEvent.ACTION_DROP, beside[0], beside[1]);
		drag(window, DragEvent.ACTION_DRAG_ENDED, beside[0], beside[1]);
		// Camera leaves the folder and becomes the last icon of page 0, as the same IconLayout
		// instance.
		assertEquals("Calendar,Calculator,", titles(inside.icons));
		assertEquals(camera, page(0).icons.get(page(0).icons.size() - 1));
	}

	@Test
	public void reorderOnPageLeftEdgeAndPastLastIcon() {
		start();
		IconLayout boost = icon("Boost");
		pickUp(icon("Maps"));
		drag(boost, DragEvent.ACTION_DRAG_ENTERED, boost.getWidth() / 2, 20);
		drag(boost, DragEvent.ACTION_DRAG_LOCATION, boost.getWidth() / 2, 20);
		// After hovering over Boost's centre, the drop at x = 2 on Boost's left edge inserts Maps
		// before Boost instead of merging the two into a folder.
		dropOn(boost, 2, 10);
		assertEquals("Search,App Store,Maps,Boost,", titles(page(0).icons.subList(0, 4)));
		pickUp(icon("Search"));
		// A drop 20 px above the container's bottom lies below the last row, so Search goes to the
		// end: with ten icons it lands at index 9 and App Store shifts to index 0.
		dropOn(page(0).container, 100, page(0).container.getHeight() - 20);
		assertEquals("Search", page(0).icons.get(9).appInfo.title);
		assertEquals("App Store", page(0).icons.get(0).appInfo.title);
	}

	@Test
	public void dockRefusesFifthIconFromAFullPage() {
		// Six extra installs fill page 0, so Clock is dragged from a full page.
		for (int ii = 0; ii < 6; ++ii) Phone.install("com.example.y" + ii, "Y" + ii);
		start();
		IconLayout phone = icon("Phone");
		pickUp(icon("Clock"));
		// The dock already holds four icons, so neither the drop onto Phone nor the drop on the
		// dock's free end is taken, and Clock stays on page 0.
		dropOn(phone, phone.getWidth() - 2, 10);
		pickUp(icon("Clock"));
		dropOn(home.dock, home.dock.getWidth() - 10, home.dock.getHeight() - 2);
		assertEquals("Phone,Mail,Chrome,Music,", titles(home.dock.getApplications()));
		assertTrue(page(0).icons.contains(icon("Clock")));
	}

	@Test
	public void quickDragOntoAFullLastPagePushesItsLastOnInEditMode() {
		for (int ii = 0; ii < 6; ++ii) Phone.install("com.example.y" + ii, "Y" + ii);
		start();
		IconLayout sixteenth = page(0).icons.get(15);
		IconLayout search = icon("Search");
		pickUp(icon("Music"));
		// This drag has no ENTERED event and no idle before the drop; Music lands right after
		// Search.
		drag(search, DragEvent.ACTION_DRAG_LOCATION, search.getWidth() - 2, 10);
		drag(search, DragEvent.ACTION_DROP, search.getWidth() - 2, 10);
		drag(home.getWindow().getDecorView(), DragEvent.ACTION_DRAG_ENDED, 0, 0);
		// Right after the drop, page 0 briefly holds 17 icons. After 100 ms the sixteenth icon is
		// pushed onto page 1, so a page keeps 16.
		assertEquals(17, page(0).icons.size());
		idle(100);
		assertEquals("Search,Music,", titles(page(0).icons.subList(0, 2)));
		assertEquals(16, page(0).icons.size());
		assertEquals(List.of(sixteenth), page(1).icons);
		// Back stops every shake, including the shake on the icon pushed to the new page.
		back();
		for (IconLayout icon : page(0).icons) assertNull(icon.getInnerWrapper().getAnimation());
		assertNull(sixteenth.getInnerWrapper().getAnimation());
	}

	@Test
	public void folderHoldsNineANestsNothingAndBackClosesIt() {
		for (int ii = 0; ii < 6; ++ii) Phone.install("com.example.x" + ii, "X" + ii);
		start();
		IconLayout calendar = icon("Calendar");
		pickUp(icon("Calculator"));
		dropOn(calendar, calendar.getWidth() / 2, 20);
		IconLayout folder = page(0).icons.get(5);
		// Calendar and Calculator plus seven of these eight drops make nine, so the ninth drop,
		// X4, is refused and X4 stays on page 0.
		for (String title : new String[] {"Camera", "Clock", "Maps", "X0", "X1", "X2", "X3", "X4"}) {
			pickUp(icon(title));
			dropOn(folder, folder.getWidth() / 2, 20);
		}
		assertEquals(9, content(folder).folderPager.getItem(0).icons.size());
		assertEquals(1, content(folder).folderPager.getPageCount());
		assertTrue(page(0).icons.contains(icon("X4")));

		IconLayout x5 = icon("X5");
		pickUp(icon("X4"));
		// X4 dropped on X5 makes a second folder at index 6. Dropping that folder on the full
		// first folder is refused, so the second folder stays where it was.
		dropOn(x5, x5.getWidth() / 2, 20);
		IconLayout second = page(0).icons.get(6);
		pickUp(second);
		dropOn(folder, folder.getWidth() / 2, 20);
		assertEquals(9, content(folder).folderPager.getItem(0).icons.size());
		assertEquals(second, page(0).icons.get(6));

		// A click opens the folder and locks Home, and back closes it again.
		folder.performClick();
		assertTrue(home.isLocked);
		back();
		assertFalse(home.isLocked);
	}

	@Test
	public void edgeStripPagesAfter600msOnly() {
		start();
		icon("Maps").performLongClick();
		pickUp(icon("Maps"));
		View right = page(0).container.getChildAt(1);
		drag(right, DragEvent.ACTION_DRAG_ENTERED, 2, 100);
		// Leaving the strip after 599 ms cancels the pending page turn, so even a further 600 ms
		// idle leaves the pager on page 0.
		idle(599);
		drag(right, DragEvent.ACTION_DRAG_EXITED, 2, 100);
		idle(600);
		assertEquals(0, Home.appPager.getCurrentItem());
		// On re-entry the turn fires exactly at 600 ms: nothing happens at 599 ms and the pager is
		// on page 1 one millisecond later.
		drag(right, DragEvent.ACTION_DRAG_ENTERED, 2, 100);
		idle(599);
		assertEquals(0, Home.appPager.getCurrentItem());
		idle(1);
		assertEquals(1, Home.appPager.getCurrentItem());
		// Child 0 of page 1's container is the left edge strip, and it turns the pager back to
		// page 0.
		drag(page(1).container.getChildAt(0), DragEvent.ACTION_DRAG_ENTERED, 2, 100);
		idle(600);
		assertEquals(0, Home.appPager.getCurrentItem());
	}

	@Test
	public void backLeavesEditModeDroppingPagesLeftEmpty() {
		start();
		icon("Maps").performLongClick();
		pickUp(icon("Maps"));
		// Maps is moved onto the empty trailing page. Because that page is no longer empty, back
		// keeps it and the page count stays 2.
		dropOn(page(1).container, 100, 100);
		back();
		assertEquals(2, MyApplication.getInstance().pageManager.getPageCount());
		// Re-entering edit mode adds another empty trailing page, taking the count to 3.
		icon("Maps").performLongClick();
		assertEquals(3, MyApplication.getInstance().pageManager.getPageCount());
		pickUp(icon("Maps"));
		// Moving Maps back to the end of page 0 empties page 1, so back drops both empty pages and
		// Maps ends at index 9.
		dropOn(page(0).container, 100, page(0).container.getHeight() - 20);
		back();
		assertEquals(1, MyApplication.getInstance().pageManager.getPageCount());
		assertEquals("Maps", page(0).icons.get(9).appInfo.title);
	}

	@Test
	public void arrangementAfterDragsIsKeptAfterRestart() {
		start();
		IconLayout search = icon("Search");
		pickUp(icon("Maps"));
		dropOn(search, 2, 10);
		IconLayout calendar = icon("Calendar");
		pickUp(icon("Calculator"));
		dropOn(calendar, calendar.getWidth() / 2, 20);
		pickUp(icon("Music"));
		dropOn(page(0).container, 100, page(0).container.getHeight() - 20);
		// Destroying the activity and starting a new one must reload the reorder, the folder and
		// the page-end move, along with the untouched dock.
		controller.pause().stop().destroy();
		start();
		assertEquals("Maps,Search,App Store,Boost,Offers,Games,Folder,Camera,Clock,Music,", titles(page(0).icons));
		assertEquals("Calendar,Calculator,", titles(content(page(0).icons.get(6)).folderPager.getItem(0).icons));
		assertEquals("Phone,Mail,Chrome,", titles(home.dock.getApplications()));
	}
}
