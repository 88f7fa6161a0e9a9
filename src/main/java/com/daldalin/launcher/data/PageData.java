package com.daldalin.launcher.data;

import java.util.ArrayList;

/**
 * The items of one page (or of the dock, or of a folder page).
 */
public class PageData {

	public ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

	public int index;
}
