package com.daldalin.launcher.data;

import java.util.ArrayList;

/**
 * One item of the layout: an installed app, a folder, or one of the launcher's own items.
 */
public class AppInfo {

	public static final int TYPE_APP = 0;
	public static final int TYPE_FOLDER = 1;
	public static final int TYPE_SYSTEM = 2;

	public int type = TYPE_APP;

	public String title = "";

	/** What the item does; for the launcher's own items it names the special handling */
	public String action = "";

	public String packageName = "";
	public String className = "";

	/** 1-based place on its page */
	public int position;

	/** Index of the page that holds the item */
	public int fragmentIndex;

	/** The pages of a folder */
	public ArrayList<PageData> folderPages = new ArrayList<PageData>();
}
