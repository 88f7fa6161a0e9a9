package com.daldalin.launcher.launch;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * What holds icons: a page of the pager, a folder's page, or the dock.
 */
public interface IconContainer {

	List<IconLayout> getApplications();

	int indexOfIcon(IconLayout icon);

	void detachIcon(IconLayout icon, Boolean animate, boolean autoArrange);

	void insertIcon(IconLayout icon, int index, Boolean animate, boolean redoDots);

	/** Lays the icons out again after a move between from and to (the list already holds the new order) */
	void moveIcon(int from, int to);

	void startDrag(IconLayout icon);

	/** Makes one folder of the icons (the first is the target) and returns it */
	IconLayout mergeIcons(ArrayList<IconLayout> icons);

	/** Opens the folder icon, or closes it when it is the open one */
	void toggleFolder(IconLayout icon);

	/** Closes the open folder, if there is one */
	void closeOpenFolder();

	boolean canDrag();

	boolean canAcceptDrop();

	boolean isActive();

	/** Whether this is a folder's page */
	boolean isFolderPage();

	/** Whether this is the dock: its icons are spread in one row */
	boolean isDock();

	/** Whether an icon dropped on another makes a folder here */
	boolean isMergeable();

	/** Whether this is the open folder's page */
	boolean isOpenFolderPage();

	boolean hidesLabels();

	int getFragmentSize();

	int getFragmentWidth();

	int getFragmentHeight();

	int getFragmentIndex();

	Resources getResources();
}
