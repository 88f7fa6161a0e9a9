/*
 * Owns one page's icon views and keeps three things in step: the icons list, the container's
 * children, and each item's stored position and page index. insertIcon and detachIcon change the
 * list and call refresh, which places icon i at column i mod size and row i div size and rewrites
 * its AppInfo. Opening a folder sets shared state on Home and locks every pager page, and
 * closeFolder undoes it. Drags go to the dock's startDrag. The page size of 4 or 3 decides both
 * the layout and how many icons the page accepts.
 */
package com.daldalin.launcher.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldalin.launcher.MyApplication;
import com.daldalin.launcher.R;
import com.daldalin.launcher.common.AnimationPrefs;
import com.daldalin.launcher.data.AppInfo;
import com.daldalin.launcher.data.LauncherConfig;
import com.daldalin.launcher.data.PageData;
import com.daldalin.launcher.launch.drag.EdgeScrollListener;
import com.daldalin.launcher.launch.drag.FolderDragListener;
import com.daldalin.launcher.launch.drag.IconClickListener;
import com.daldalin.launcher.launch.drag.IconDragListener;
import com.daldalin.launcher.launch.drag.IconLongClickListener;
import com.daldalin.launcher.launch.drag.IconTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of icons: a 4x4 page of the pager, or a 3x3 page of a folder. Its view is container; a
 * pager page has an edge strip on each side that pages while an icon is dragged over it.
 */
public class AppsPage implements IconContainer {

	public int index;

	public final RelativeLayout container;

	public final ArrayList<IconLayout> icons = new ArrayList<IconLayout>();

	/** The open folder's name, shown above it */
	public final TextView label;

	/** Whether this page holds the open folder */
	public boolean holdsOpenFolder;

	/**
	 * This is read once when the page is created, so a later settings change does not reach pages
	 * that already exist.
	 */
	public String animationChoice = AnimationPrefs.animationType;
	public boolean popupChoice;

	/** Clicks on a locked page do nothing: a folder is open elsewhere */
	public boolean locked;

	/** Whether the edge strips page the open folder */
	public boolean pinned;

	/** The left edge strip */
	public final View leftEdge;

	/** The folder this page belongs to; null for the pager's pages */
	public IconPage folder;

	public AppsPage() {
		Home home = MyApplication.getInstance().home;
		container = new RelativeLayout(home);
		// This lets animated or moved icons draw past the page's bounds without being cut off.
		container.setClipChildren(false);
		container.setTag(this);
		container.setOnDragListener(new IconDragListener());
		// a tap beside the open folder closes it
		container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only pager pages react, since folder pages have folder set. Returning false
				// leaves the touch for the icons and other handlers.
				if (folder == null) closeFolder();
				return false;
			}
		});
		label = new TextView(home);
		label.setTextColor(0xFFFFFFFF);
		label.setTextSize(22);
		label.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		label.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		// Each strip is as wide as the container margin resource and spans the full height of the
		// page.
		int strip = (int) home.getResources().getDimension(R.dimen.launcher_container_margin);
		leftEdge = addEdgeStrip(home, strip, RelativeLayout.ALIGN_PARENT_LEFT);
		addEdgeStrip(home, strip, RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	private View addEdgeStrip(Context context, int width, int side) {
		View strip = new View(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(side);
		EdgeScrollListener listener = new EdgeScrollListener();
		listener.setPage(this);
		strip.setOnDragListener(listener);
		container.addView(strip, params);
		return strip;
	}

	/** Adds an icon for the item at the end of the page */
	public IconLayout addIcon(AppInfo info) {
		LauncherConfig config = Home.getLauncherConfig();
		// The icon is inflated against the container to get layout params but is not attached;
		// insertIcon adds it to the view tree.
		IconLayout icon = (IconLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.applicationnew, container, false);
		icon.cellWidth = config.getCellWidth();
		icon.cellHeight = config.getCellHeight();
		icon.iconWidth = icon.iconHeight = config.getIconSize();
		icon.setIconFragment(this);
		icon.bind(info);
		icon.setOnLongClickListener(new IconLongClickListener(this));
		icon.setOnDragListener(new FolderDragListener());
		icon.setOnTouchListener(new IconTouchListener());
		// Passing -1 appends the icon; insertIcon also sets the click listener and re-lays out the
		// page.
		insertIcon(icon, -1, false, true);
		return icon;
	}

	/** Edit mode starts: the icons shake and show their delete buttons */
	public void onEditModeStarted() {
		for (IconLayout icon : icons) {
			icon.playIdleAnimation();
			icon.positionDeleteButton();
		}
	}

	/** Edit mode ends */
	public void onEditModeEnded() {
		for (IconLayout icon : icons) {
			icon.hideDeleteButton();
			icon.getInnerWrapper().clearAnimation();
		}
	}

	public Activity getHostContext() {
		return MyApplication.getInstance().home;
	}

	public void startIntent(Intent intent) {
		getHostContext().startActivity(intent);
	}

	/** Lays the icons out in their cells, in list order */
	public void refresh() {
		LauncherConfig config = Home.getLauncherConfig();
		// Pager pages and folder pages both use the non-dock offset, which is the margin.
		int offset = config.computeOffset(false);
		int size = getFragmentSize();
		for (int ii = 0; ii < icons.size(); ++ii) {
			IconLayout icon = icons.get(ii);
			// On a 4-wide page, icon index 5 goes to column 1, row 1, that is offset + one cell in
			// each direction, and its stored position becomes 6.
			icon.setX(offset + (ii % size) * config.getCellWidth());
			icon.setY(offset + (ii / size) * config.getCellHeight());
			icon.appInfo.position = ii + 1;
			icon.appInfo.fragmentIndex = index;
			// A folder icon whose preview pager is flagged goes back to its first page without
			// animation, and the flag is cleared.
			if (icon.isFolder() && ((IconPage) icon.outerWrapper.getChildAt(0)).needsRefresh) {
				IconPage preview = (IconPage) icon.outerWrapper.getChildAt(0);
				preview.setCurrentItem(0, false);
				preview.needsRefresh = false;
			}
		}
	}

	/** Opens the folder icon, or closes the open folder */
	@Override
	public void toggleFolder(IconLayout icon) {
		Home home = MyApplication.getInstance().home;
		// A second toggle while any folder is open closes that folder instead of opening another.
		if (home.isLocked) {
			closeFolder();
			return;
		}
		home.isLocked = true;
		home.iconLayout = icon;
		home.openFolder = (IconPage) icon.outerWrapper.getChildAt(0);
		holdsOpenFolder = true;
		// All pager pages are locked, this one included, which also blocks drags through canDrag
		// until closeFolder runs.
		for (AppsPage page : MyApplication.getInstance().pageManager.pages) {
			page.locked = true;
		}
		home.lockLauncher();
		// The icon is brought to the front so the opening folder draws over the neighbouring
		// icons.
		icon.bringToFront();
		home.openFolder.setOpen(true);
		label.setText(icon.appInfo.title);
		// The label container is emptied first, so only the open folder's name is shown.
		Home.folderLabelContainer.removeAllViews();
		Home.folderLabelContainer.addView(label);
	}

	/** Closes the open folder, if there is one */
	public static void closeFolder() {
		Home home = MyApplication.getInstance().home;
		// When no folder is open this returns at once, so it can run on every touch of a pager
		// page.
		if (!home.isLocked) return;
		home.isLocked = false;
		home.openFolder.setOpen(false);
		// The flags are cleared on every page because holdsOpenFolder is the only record of which
		// page held the folder.
		for (AppsPage page : MyApplication.getInstance().pageManager.pages) {
			page.locked = false;
			page.holdsOpenFolder = false;
		}
		home.unlockLauncher();
		Home.folderLabelContainer.removeAllViews();
	}

	@Override
	public IconLayout mergeIcons(ArrayList<IconLayout> layouts) {
		// The first icon in the list is the merge target and the second is the dragged icon; their
		// items form the new folder's only page, with the target's item first.
		IconLayout target = layouts.get(0);
		IconLayout dropped = layouts.get(1);
		AppInfo folder = new AppInfo();
		folder.type = AppInfo.TYPE_FOLDER;
		folder.title = "Folder";
		folder.action = "folder";
		PageData page = new PageData();
		page.apps.add(target.appInfo);
		page.apps.add(dropped.appInfo);
		folder.folderPages.add(page);

		// The dragged icon is detached before the target's index is read. That way, if both icons
		// sit on this page, the index already reflects the removal and the folder lands exactly
		// where the target was.
		dropped.getIconFragment().detachIcon(dropped, false, true);
		int at = indexOfIcon(target);
		detachIcon(target, false, true);
		IconLayout created = addIcon(folder);
		// addIcon appends the folder, so it is moved back to the target's old index. With icons A
		// B T D and the dragged icon on another page, T is at 2, the list becomes A B D F, and F
		// moves to index 2.
		icons.add(at, icons.remove(icons.size() - 1));
		// Moving the list entry does not move any view, so the page is laid out again.
		refresh();
		return created;
	}

	@Override
	public List<IconLayout> getApplications() {
		return icons;
	}

	@Override
	public int indexOfIcon(IconLayout icon) {
		return icons.indexOf(icon);
	}

	public void detachIcon(IconLayout icon) {
		detachIcon(icon, false, true);
	}

	@Override
	public void detachIcon(IconLayout icon, Boolean animate, boolean autoArrange) {
		icons.remove(icon);
		container.removeView(icon);
		// A detached icon has no page until insertIcon gives it one.
		icon.setIconFragment(null);
		if (autoArrange) refresh();
	}

	/** Inserts the icon at index (at the end for -1) */
	@Override
	public void insertIcon(IconLayout icon, int index, Boolean animate, boolean redoDots) {
		// Any out-of-range index appends the icon, not just -1.
		if (index < 0 || index > icons.size()) index = icons.size();
		icons.add(index, icon);
		// A view can have only one parent, so an icon still attached somewhere else is removed
		// from there first.
		if (icon.getParent() != null) ((ViewGroup) icon.getParent()).removeView(icon);
		icon.setIconFragment(this);
		icon.setOnClickListener(new IconClickListener(this));
		container.addView(icon);
		icon.setCellSize(Home.getLauncherConfig().getCellWidth(), Home.getLauncherConfig().getCellHeight());
		// Labels depend on the page kind, hidden on folder pages, so this is set again on every
		// insert.
		icon.setLabelVisible(!hidesLabels());
		refresh();
	}

	@Override
	public void moveIcon(int from, int to) {
		refresh();
	}

	/** The same drag as the dock's */
	@Override
	public void startDrag(IconLayout icon) {
		MyApplication.getInstance().home.dock.startDrag(icon);
	}

	@Override
	public void closeOpenFolder() {
		closeFolder();
	}

	@Override
	public boolean canDrag() {
		return !locked;
	}

	@Override
	public boolean canAcceptDrop() {
		// A page is full at size squared: 16 icons on a pager page, 9 on a folder page.
		return icons.size() < getFragmentSize() * getFragmentSize();
	}

	@Override
	public boolean isActive() {
		// Pager pages are always active; a folder page is active only while its folder is the one
		// open.
		return folder == null || isOpenFolderPage();
	}

	@Override
	public boolean isFolderPage() {
		return folder != null;
	}

	@Override
	public boolean isDock() {
		return false;
	}

	@Override
	public boolean isMergeable() {
		return folder == null;
	}

	@Override
	public boolean isOpenFolderPage() {
		// The folder is compared with Home's openFolder by reference, and only while Home reports
		// a folder as open.
		return folder != null && MyApplication.getInstance().home.isLocked && folder == MyApplication.getInstance().home.openFolder;
	}

	@Override
	public boolean hidesLabels() {
		return folder != null;
	}

	@Override
	public int getFragmentSize() {
		return folder == null ? 4 : 3;
	}

	@Override
	public int getFragmentWidth() {
		// For example, with 80px cells a pager page is 320px wide and a folder page is 240px wide.
		return getFragmentSize() * Home.getLauncherConfig().getCellWidth();
	}

	@Override
	public int getFragmentHeight() {
		return getFragmentSize() * Home.getLauncherConfig().getCellHeight();
	}

	@Override
	public int getFragmentIndex() {
		return index;
	}

	@Override
	public Resources getResources() {
		return container.getResources();
	}
}
